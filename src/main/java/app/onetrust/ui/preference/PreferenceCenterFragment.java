/*
 * Shows the preference center as a full-height bottom sheet whose texts, colors and visible
 * buttons come from the JSON that the headless SDK returns from getPreferenceCenterData().
 * onCreate creates the SDK if none was assigned, along with a vendor list fragment that shares it.
 * onCreateView binds and fills the views, and the show listener then sizes and locks the sheet.
 * Each exit (the four buttons, the back key, hiding the sheet, result 1 from the vendor list) goes
 * through dismissWithResult. That method reports 1 after consent is saved or forwarded, and 2
 * after close or back. The vendor list reports back through onResult.
 */
package app.onetrust.ui.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.Objects;

import lib.logging.support.text.LogHelper;
import lib.privacy.sdk.core.ui.ResultListener;
import lib.privacy.sdk.core.ui.adapter.GroupsAdapter;
import lib.privacy.sdk.core.ui.helper.ViewHelper;
import lib.privacy.sdk.core.util.SdkUtils;
import lib.privacy.sdk.core.util.event.EventTracker;
import lib.privacy.sdk.core.util.event.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

import res.privacy.sdk.core.R;

/**
 * Serves as the click listener for its own views, as the listener handed to GroupsAdapter, and as
 * the ResultListener of the vendor list it opens.
 */
public class PreferenceCenterFragment extends BottomSheetDialogFragment implements GroupsAdapter.Listener, View.OnClickListener, ResultListener {
    public Button allowAllButton;
    public BottomSheetDialog bottomSheetDialog;
    public ImageView closeImage;
    public Button confirmButton;
    public Context context;
    public String cookiePolicyUrl;
    public TextView cookiePolicyLink;
    public RelativeLayout footerLayout;
    public OTPublishersHeadlessSDK headlessSdk;
    public ImageView backImage;
    /**
     * Starts as an empty object, so if loading the SDK data fails, the later lookups throw
     * JSONException inside their try blocks instead of hitting a null reference.
     */
    public JSONObject preferenceCenterData = new JSONObject();
    public RecyclerView preferencesList;
    public Button rejectAllButton;
    /**
     * Created in onCreate and replaced in onResult on code 3. Both instances share this fragment's
     * SDK and tracker.
     */
    public VendorsListFragment vendorsListFragment;
    public GroupsAdapter groupsAdapter;
    public TextView mainInfoText;
    public TextView mainText;
    public RelativeLayout pcLayout;
    public TextView preferencesHeader;
    public TextView otPcTitle;
    public TextView viewAllVendorsText;
    public BottomSheetBehavior bottomSheetBehavior;
    public FrameLayout bottomSheetLayout;
    /**
     * Receives codes 1 and 2 from dismissWithResult. The caller sets it; nothing in this class
     * assigns it.
     */
    public ResultListener filterListener;
    /**
     * The default instance covers construction without newInstance. newInstance overwrites it with
     * the caller's tracker.
     */
    public EventTracker eventTracker = new EventTracker();
    /**
     * Stays false unless LegIntSettings.PAllowLI is true. It is handed to GroupsAdapter.
     */
    public boolean legIntAllowed = false;

    /**
     * The tag goes into the arguments bundle. The tracker is set directly on the field, so it
     * lives only on this instance, which onCreate retains.
     */
    public static PreferenceCenterFragment newInstance(String fragmentTag, EventTracker tracker) {
        PreferenceCenterFragment preferenceCenterFragment = new PreferenceCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TAG", fragmentTag);
        preferenceCenterFragment.setArguments(bundle);
        preferenceCenterFragment.eventTracker = tracker;
        return preferenceCenterFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining the instance keeps fields that are not in the arguments, such as headlessSdk,
        // eventTracker and filterListener, across configuration changes.
        setRetainInstance(true);
        this.context = getContext();
        // A caller-assigned SDK is kept. A new one is built only when none is set and a context is
        // available.
        if (this.context != null && this.headlessSdk == null) {
            this.headlessSdk = new OTPublishersHeadlessSDK(this.context);
        }
        // Built up front so the vendors link can show it at once. It receives the same SDK so both
        // screens work on the same consent state.
        this.vendorsListFragment = VendorsListFragment.newInstance("VendorsListFragment", this.eventTracker);
        this.vendorsListFragment.headlessSdk = this.headlessSdk;
    }

    public void dismissWithResult(int result) {
        // dismiss() runs before the listener is told. With no listener set, the result is dropped.
        dismiss();
        if (this.filterListener != null) {
            this.filterListener.onResult(result);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Sheet sizing and locking are deferred until the dialog is actually shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                PreferenceCenterFragment.this.setupBottomSheet(dialogInterface);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each consent button saves with its own label, tracks its event,
        // then dismisses with 1. Close and back both track event 6 and dismiss with 2.
        int id = view.getId();
        if (id == R.id.btn_allow_all) {
            this.headlessSdk.saveConsent("Preference Center - Allow All");
            this.eventTracker.track(new UiEvent(8));
            dismissWithResult(1);
            return;
        }
        if (id == R.id.btn_confirm_choices) {
            this.headlessSdk.saveConsent("Preference Center - Confirm");
            this.eventTracker.track(new UiEvent(10));
            dismissWithResult(1);
            return;
        }
        if (id == R.id.close_pc) {
            this.eventTracker.track(new UiEvent(6));
            dismissWithResult(2);
            return;
        }
        if (id == R.id.btn_reject_PC) {
            this.headlessSdk.saveConsent("Preference Center - Reject All");
            this.eventTracker.track(new UiEvent(9));
            dismissWithResult(1);
            return;
        }
        // Opens the vendor list as a separate dialog, unfiltered, with this fragment as its result
        // listener, so its codes come back through onResult.
        if (id == R.id.view_all_vendors) {
            // While the vendor list is added, the tap does nothing.
            if (this.vendorsListFragment.isAdded()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_FILTERED_VENDOR_LIST", false);
            this.vendorsListFragment.setArguments(bundle);
            this.vendorsListFragment.resultListener = this;
            // requireNonNull throws when getActivity() returns null rather than passing null on.
            this.vendorsListFragment.show(Objects.requireNonNull(getActivity()).getFragmentManager(), this.vendorsListFragment.getTag());
            this.eventTracker.track(new UiEvent(12));
            return;
        }
        // cookiePolicyUrl is set at the end of onCreateView. If an earlier step in that block
        // threw, it is still null here.
        if (id == R.id.cookie_policy_link) {
            SdkUtils.openUrl(this.context, this.cookiePolicyUrl);
            return;
        }
        if (id == R.id.ot_back) {
            this.eventTracker.track(new UiEvent(6));
            dismissWithResult(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Population runs in three try blocks, so a failure in one stage does not stop the next.
        // Within a block, the first missing key skips the remaining lines. For example, if
        // ShowPreferenceCenterCloseButton is absent, getBoolean throws and the vendors link keeps
        // its layout visibility.
        View view = layoutInflater.inflate(R.layout.fragment_ot_pc, viewGroup, false);
        this.preferencesList = view.findViewById(R.id.preferences_list);
        this.preferencesList.setHasFixedSize(true);
        this.preferencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.pcLayout = view.findViewById(R.id.pc_layout);
        this.footerLayout = view.findViewById(R.id.footer_layout);
        this.otPcTitle = view.findViewById(R.id.ot_pc_title);
        this.mainText = view.findViewById(R.id.main_text);
        this.preferencesHeader = view.findViewById(R.id.preferences_header);
        this.confirmButton = view.findViewById(R.id.btn_confirm_choices);
        this.mainInfoText = view.findViewById(R.id.main_info_text);
        this.closeImage = view.findViewById(R.id.close_pc);
        this.viewAllVendorsText = view.findViewById(R.id.view_all_vendors);
        this.rejectAllButton = view.findViewById(R.id.btn_reject_PC);
        this.allowAllButton = view.findViewById(R.id.btn_allow_all);
        this.cookiePolicyLink = view.findViewById(R.id.cookie_policy_link);
        this.backImage = view.findViewById(R.id.ot_back);
        // Every clickable view routes to onClick, which tells them apart by id.
        this.allowAllButton.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.rejectAllButton.setOnClickListener(this);
        this.cookiePolicyLink.setOnClickListener(this);
        this.viewAllVendorsText.setOnClickListener(this);
        this.backImage.setOnClickListener(this);
        try {
            this.preferenceCenterData = this.headlessSdk.getPreferenceCenterData();
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.message("Error in PC data initialization. Error msg = "), "PreferenceCenter");
        }
        try {
            // The key must be present and non-null. Otherwise legIntAllowed keeps its false
            // default.
            if (this.preferenceCenterData.has("LegIntSettings") && !this.preferenceCenterData.isNull("LegIntSettings")) {
                this.legIntAllowed = this.preferenceCenterData.getJSONObject("LegIntSettings").getBoolean("PAllowLI");
            }
            // optBoolean yields false for a missing flag, which hides the button without throwing.
            // Because of short-circuiting, the text key is read only when the flag is true.
            if (!this.preferenceCenterData.optBoolean("PCenterShowRejectAllButton") || SdkUtils.isNullOrEmpty(this.preferenceCenterData.getString("PCenterRejectAllButtonText"))) {
                this.rejectAllButton.setVisibility(View.GONE);
            } else {
                this.rejectAllButton.setVisibility(View.VISIBLE);
                this.rejectAllButton.setText(this.preferenceCenterData.getString("PCenterRejectAllButtonText"));
                this.rejectAllButton.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonColor")));
                this.rejectAllButton.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonTextColor")));
            }
            // ConfirmText drives both this visibility and the allow-all label set further down.
            if (SdkUtils.isNullOrEmpty(this.preferenceCenterData.getString("ConfirmText"))) {
                this.allowAllButton.setVisibility(View.GONE);
            } else {
                this.allowAllButton.setVisibility(View.VISIBLE);
            }
            // Unlike the reject flag, this uses getBoolean, so a missing key throws and skips the
            // rest of this block.
            if (this.preferenceCenterData.getBoolean("ShowPreferenceCenterCloseButton")) {
                this.closeImage.setVisibility(View.VISIBLE);
            } else {
                this.closeImage.setVisibility(View.GONE);
            }
            // The vendors link appears only when IsIabEnabled is true and IabType is a non-empty
            // string.
            if (!this.preferenceCenterData.getBoolean("IsIabEnabled") || this.preferenceCenterData.getString("IabType").equals("")) {
                this.viewAllVendorsText.setVisibility(View.GONE);
            } else {
                this.viewAllVendorsText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.message("error in configuring PC: "), "PreferenceCenter");
        }
        // This block catches Exception, so an unparsable color string from Color.parseColor also
        // ends here, leaving every later field, the adapter and cookiePolicyUrl unset.
        try {
            this.cookiePolicyLink.setText(this.preferenceCenterData.getString("AboutText"));
            this.cookiePolicyLink.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcLinksTextColor")));
            this.mainText.setText(this.preferenceCenterData.getString("MainText"));
            new ViewHelper().setText(this.context, this.mainInfoText, this.preferenceCenterData.getString("MainInfoText"));
            this.viewAllVendorsText.setText(this.preferenceCenterData.getString("PCenterVendorsListText"));
            this.allowAllButton.setText(this.preferenceCenterData.getString("ConfirmText"));
            this.confirmButton.setText(this.preferenceCenterData.getString("PreferenceCenterConfirmText"));
            this.preferencesHeader.setText(this.preferenceCenterData.getString("PreferenceCenterManagePreferencesText"));
            this.viewAllVendorsText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcLinksTextColor")));
            this.pcLayout.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcBackgroundColor")));
            this.footerLayout.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcBackgroundColor")));
            this.mainText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.mainInfoText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.preferencesHeader.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.preferencesList.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcBackgroundColor")));
            this.confirmButton.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonColor")));
            this.confirmButton.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonTextColor")));
            this.allowAllButton.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonColor")));
            this.allowAllButton.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonTextColor")));
            this.otPcTitle.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            // The groups adapter is built late in the block, so a failure on any earlier line here
            // leaves the list without an adapter. It shares the SDK, tracker and leg-int flag with
            // this screen.
            this.groupsAdapter = new GroupsAdapter(this.preferenceCenterData.getJSONArray("Groups"), this, getContext(), this.preferenceCenterData.getString("PcBackgroundColor"), this.preferenceCenterData.getString("PcTextColor"), this.legIntAllowed, this.headlessSdk, this.eventTracker, this);
            this.preferencesList.setAdapter(this.groupsAdapter);
            this.cookiePolicyUrl = this.preferenceCenterData.getString("AboutLink");
        } catch (Exception e) {
            LogHelper.logError(e, LogHelper.message("error while populating  PC fields"), "PreferenceCenter");
        }
        return view;
    }

    // Expands the sheet to full screen height and locks it against outside dismissal.
    private void setupBottomSheet(DialogInterface dialogInterface) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog in
        // onCreateDialog.
        this.bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        this.bottomSheetLayout = this.bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (this.bottomSheetLayout != null) {
            this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
            ViewGroup.LayoutParams layoutParams = this.bottomSheetLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) Objects.requireNonNull(this.context)).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (layoutParams != null) {
                layoutParams.height = displayMetrics.heightPixels;
            }
            this.bottomSheetLayout.setLayoutParams(layoutParams);
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Looks the container up again by the Material library's id. When found, it replaces the
        // layout and behavior from the first lookup, and the peek height and callback below use
        // this pair.
        this.bottomSheetLayout = this.bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (this.bottomSheetLayout != null) {
            this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
        }
        // With cancel disabled, neither back nor an outside tap closes the dialog by itself. Back
        // reaches handleBackKey through the key listener instead.
        this.bottomSheetDialog.setCancelable(false);
        this.bottomSheetDialog.setCanceledOnTouchOutside(false);
        // Setting the peek to the sheet's measured height keeps the sheet showing its full
        // measured height when collapsed.
        this.bottomSheetBehavior.setPeekHeight(this.bottomSheetLayout.getMeasuredHeight());
        this.bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                return PreferenceCenterFragment.this.handleBackKey(dialog, keyCode, keyEvent);
            }
        });
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
            }

            @Override
            public void onStateChanged(View view, int newState) {
                // Dragging the sheet away reports 2, like the close button, but tracks no event.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    PreferenceCenterFragment.this.dismissWithResult(2);
                }
            }
        });
    }

    private boolean handleBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acting on the release only, one press closes the sheet once. Returning false leaves
        // every key event unconsumed, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.eventTracker.track(new UiEvent(6));
            dismissWithResult(2);
            return false;
        }
        return false;
    }

    @Override
    public void onResult(int result) {
        // Code 1 from the vendor list closes this sheet too and forwards 1. Any other code is
        // ignored, except 3.
        if (result == 1) {
            dismissWithResult(result);
        }
        if (result == 3) {
            // Code 3 swaps in a fresh vendor list fragment, so the next vendors tap shows a new
            // instance with the same SDK and tracker.
            this.vendorsListFragment = VendorsListFragment.newInstance("VendorsListFragment", this.eventTracker);
            this.vendorsListFragment.headlessSdk = this.headlessSdk;
        }
    }
}
