/*
 * Shows a bottom sheet of purpose groups from the preference-center JSON, used as filters for the
 * vendor list. The caller must set headlessSdk before onCreate and supplies filterListener and
 * selectedFilters. onCreateView builds a PurposeFilterAdapter seeded with selectedFilters.
 * Applying writes the adapter's selection into the vendor list fragment and refreshes it. Reset
 * clears only the adapter. Cancel, back and dragging to half height dismiss without applying.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.Map;
import java.util.Objects;

import lib.logging.support.text.LogHelper;
import lib.privacy.sdk.core.ui.ResultListener;
import lib.privacy.sdk.core.ui.adapter.PurposeFilterAdapter;
import lib.privacy.sdk.core.ui.helper.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

import res.privacy.sdk.core.R;

/**
 * Handles its own clicks, and takes results through onResult, where code 1 applies the filters.
 */
public class PurposeListFragment extends BottomSheetDialogFragment implements PurposeFilterAdapter.Listener, View.OnClickListener, ResultListener {
    public Button applyFilterButton;
    public TextView cancelFilterText;
    public BottomSheetDialog bottomSheetDialog;
    public Context context;
    public RelativeLayout filterLayout;
    public RecyclerView filterList;
    public OTPublishersHeadlessSDK headlessSdk;
    public TextView resetFilterText;
    public JSONObject preferenceCenterData = new JSONObject();
    public TextView filterTitleText;
    public RelativeLayout footerLayout;
    public PurposeFilterAdapter filterAdapter;
    /**
     * FilterResultListener declares no methods, so this is used only through the cast in
     * applyFilters, and it must be a VendorsListFragment.
     */
    public FilterResultListener filterListener;
    /**
     * Initial selection handed to the adapter, and the fallback result of applyFilters when no
     * adapter was built.
     */
    public Map<String, String> selectedFilters;
    public BottomSheetBehavior bottomSheetBehavior;
    public FrameLayout bottomSheetLayout;

    /**
     * Has no members; it only types filterListener.
     */
    public interface FilterResultListener {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining the instance keeps the caller-assigned fields, such as headlessSdk,
        // filterListener and selectedFilters, across configuration changes.
        setRetainInstance(true);
        this.context = getContext();
        // headlessSdk must be assigned before this runs. When it is still null, the sheet is
        // dismissed here.
        if (this.headlessSdk == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                PurposeListFragment.this.setupBottomSheet(dialogInterface);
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
        int id = view.getId();
        if (id == R.id.btn_apply_filter) {
            applyFilters();
        } else if (id == R.id.ot_reset_filter) {
            // Clears only the adapter's selection and redraws it. The vendor list is untouched
            // until apply is pressed.
            if (this.filterAdapter != null) {
                this.filterAdapter.selectedIds.clear();
                this.filterAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.ot_cancel_filter) {
            // Cancel leaves the vendor list's filters exactly as they were.
            dismiss();
        }
    }

    public void applyFilters() {
        // The selection is read from the adapter after dismiss() returns.
        dismiss();
        // With no filter list (data without groups or text color) the current filters stay.
        Map<String, String> filters = this.filterAdapter != null ? this.filterAdapter.getSelectedFilters() : this.selectedFilters;
        // The cast throws ClassCastException if filterListener is any other listener type.
        VendorsListFragment vendorsListFragment = (VendorsListFragment) this.filterListener;
        vendorsListFragment.selectedFilters = filters;
        // An empty map, for example after reset and then apply, sets filterApplied to false. One
        // or more entries set it to true.
        if (vendorsListFragment.selectedFilters.size() > 0) {
            vendorsListFragment.filterApplied = true;
        } else {
            vendorsListFragment.filterApplied = false;
        }
        vendorsListFragment.onFilterStateChanged();
        // The vendor list's own adapter is updated and redrawn only when that adapter already
        // exists. The filter flag above is set in either case.
        if (vendorsListFragment.vendorsAdapter != null) {
            vendorsListFragment.vendorsAdapter.updateFilters(filters);
            vendorsListFragment.refreshList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ot_purpose_list, viewGroup, false);
        this.filterList = view.findViewById(R.id.filter_list);
        this.filterList.setHasFixedSize(true);
        this.filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.cancelFilterText = view.findViewById(R.id.ot_cancel_filter);
        this.footerLayout = view.findViewById(R.id.footer_layout);
        this.resetFilterText = view.findViewById(R.id.ot_reset_filter);
        // Reset starts hidden, and nothing in this class shows it again.
        this.resetFilterText.setVisibility(View.GONE);
        this.filterTitleText = view.findViewById(R.id.ot_filter_title);
        this.applyFilterButton = view.findViewById(R.id.btn_apply_filter);
        this.footerLayout = view.findViewById(R.id.footer_layout);
        this.filterLayout = view.findViewById(R.id.filter_layout);
        this.applyFilterButton.setOnClickListener(this);
        this.resetFilterText.setOnClickListener(this);
        this.cancelFilterText.setOnClickListener(this);
        try {
            // If the data, Groups or PcTextColor fails to load, filterAdapter stays null, but the
            // color and text block below is still attempted.
            this.preferenceCenterData = this.headlessSdk.getPreferenceCenterData();
            this.filterAdapter = new PurposeFilterAdapter(new ViewHelper().extractGroups(this.preferenceCenterData.getJSONArray("Groups")), this.context, this.preferenceCenterData.getString("PcTextColor"), this.selectedFilters);
            this.filterList.setAdapter(this.filterAdapter);
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.message("Error in PC data initialization. Error msg = "), "OTPurposeListFragment");
        }
        try {
            // Each missing key throws and skips the rest of this block. For example, without
            // PcButtonColor, the apply button keeps its layout color and its text.
            this.filterTitleText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.cancelFilterText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.resetFilterText.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcTextColor")));
            this.footerLayout.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcBackgroundColor")));
            this.filterLayout.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcBackgroundColor")));
            this.applyFilterButton.setBackgroundColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonColor")));
            this.applyFilterButton.setTextColor(Color.parseColor(this.preferenceCenterData.getString("PcButtonTextColor")));
            this.applyFilterButton.setText(this.preferenceCenterData.getString("PCenterApplyFiltersText"));
            this.resetFilterText.setText(this.preferenceCenterData.getString("PCenterClearFiltersText"));
            this.cancelFilterText.setText(this.preferenceCenterData.getString("PCenterCancelFiltersText"));
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.message("error while parsing "), "OneTrust");
        }
        return view;
    }

    // Sizes the sheet to two thirds of the screen height and locks it against outside dismissal.
    private void setupBottomSheet(DialogInterface dialogInterface) {
        this.bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        this.bottomSheetLayout = this.bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (this.bottomSheetLayout != null) {
            this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
            ViewGroup.LayoutParams layoutParams = this.bottomSheetLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) Objects.requireNonNull(getContext())).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (layoutParams != null) {
                // Integer division sets the sheet to two thirds of the display. For example, 2340
                // px gives 4680 / 3 = 1560 px.
                layoutParams.height = (displayMetrics.heightPixels * 2) / 3;
            }
            this.bottomSheetLayout.setLayoutParams(layoutParams);
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Repeats the lookup by the Material library's id. When found, it replaces the layout and
        // behavior used for the peek height and the callback below.
        this.bottomSheetLayout = this.bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (this.bottomSheetLayout != null) {
            this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
        }
        // With cancel disabled, back and outside taps do not close the dialog by themselves. Back
        // is routed to handleBackKey instead.
        this.bottomSheetDialog.setCancelable(false);
        this.bottomSheetDialog.setCanceledOnTouchOutside(false);
        // Setting the peek to the measured height keeps the collapsed sheet at its full measured
        // size.
        this.bottomSheetBehavior.setPeekHeight(this.bottomSheetLayout.getMeasuredHeight());
        this.bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                return PurposeListFragment.this.handleBackKey(dialog, keyCode, keyEvent);
            }
        });
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
            }

            @Override
            public void onStateChanged(View view, int newState) {
                // Dragging down to half height dismisses the sheet without applying the selection.
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    PurposeListFragment.this.dismiss();
                }
            }
        });
    }

    private boolean handleBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Keys other than back pass through. Back calls dismiss() and is still reported as
        // unconsumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        dismiss();
        return false;
    }

    @Override
    public void onResult(int result) {
        // Code 1 applies the current selection, just like the apply button. Other codes are
        // ignored.
        if (result == 1) {
            applyFilters();
        }
    }
}
