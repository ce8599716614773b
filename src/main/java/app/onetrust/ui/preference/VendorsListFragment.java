/*
 * Vendor list sheet that takes the consent SDK from headlessSdk, or creates one in onCreate when
 * none was injected. onCreateView builds the list from the SDK's preference-center data, passing
 * the filters only while filterApplied is true. The filter button opens PurposeListFragment and
 * hands it this fragment's own selectedFilters map and SDK. Save and close dismiss the sheet
 * before the result is reported. onFilterStateChanged and refreshList need the views from
 * onCreateView.
 */
package app.onetrust.ui.preference;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lib.logging.support.text.LogHelper;
import lib.privacy.sdk.core.ui.ResultListener;
import lib.privacy.sdk.core.ui.adapter.VendorsAdapter;
import lib.privacy.sdk.core.util.event.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import res.privacy.sdk.core.R;

/**
 * Bottom-sheet list of the vendors in the preference center data's "Vendors", filtered by purpose
 * through PurposeListFragment. It reports 1 to resultListener after consent is saved and 3 when
 * closed.
 */
public class VendorsListFragment extends BottomSheetDialogFragment implements PurposeListFragment.FilterResultListener, View.OnClickListener {
    /**
     * May be set by the caller before onCreate; onCreate creates one only while this is null.
     */
    public OTPublishersHeadlessSDK headlessSdk;
    /**
     * Optional; while null, results are dismissed without being reported.
     */
    public ResultListener resultListener;
    public EventTracker eventTracker = new EventTracker();
    /**
     * The purpose filters, group id to name, applied while filterApplied is true.
     */
    public Map<String, String> selectedFilters = new HashMap<>();
    /**
     * While false, the adapter receives null filters and lists every vendor.
     */
    public boolean filterApplied = false;
    public VendorsAdapter vendorsAdapter;
    public RecyclerView vendorsList;
    public Button filterButton;

    /**
     * Only FRAGMENT_TAG is stored, so "IS_FILTERED_VENDOR_LIST" reads as false and onCreate resets
     * the filters.
     */
    public static VendorsListFragment newInstance(String fragmentTag, EventTracker tracker) {
        VendorsListFragment vendorsListFragment = new VendorsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TAG", fragmentTag);
        vendorsListFragment.setArguments(bundle);
        vendorsListFragment.eventTracker = tracker;
        return vendorsListFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance and its fields, including the injected SDK and filters, across
        // configuration changes.
        setRetainInstance(true);
        if (getContext() != null && this.headlessSdk == null) {
            this.headlessSdk = new OTPublishersHeadlessSDK(getContext());
        }
        // Filters survive only when the arguments carry "IS_FILTERED_VENDOR_LIST" set to true;
        // otherwise each creation starts unfiltered.
        if (getArguments() != null && !getArguments().getBoolean("IS_FILTERED_VENDOR_LIST")) {
            this.selectedFilters = new HashMap<>();
            this.filterApplied = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ot_vendors_list, viewGroup, false);
        this.vendorsList = view.findViewById(R.id.vendors_list);
        this.vendorsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.filterButton = view.findViewById(R.id.filter_vendors);
        Button saveButton = view.findViewById(R.id.btn_save_vendors);
        this.filterButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.close_vendors).setOnClickListener(this);
        try {
            JSONObject data = this.headlessSdk.getPreferenceCenterData();
            // With filterApplied true and selectedFilters {"C0002": "Performance"}, only vendors
            // whose "purposes" include "C0002" are listed.
            this.vendorsAdapter = new VendorsAdapter(data.getJSONArray("Vendors"), data.getString("PcTextColor"), this.filterApplied ? this.selectedFilters : null);
            this.vendorsList.setAdapter(this.vendorsAdapter);
            view.setBackgroundColor(Color.parseColor(data.getString("PcBackgroundColor")));
            ((TextView) view.findViewById(R.id.vendors_title)).setTextColor(Color.parseColor(data.getString("PcTextColor")));
            saveButton.setBackgroundColor(Color.parseColor(data.getString("PcButtonColor")));
            saveButton.setTextColor(Color.parseColor(data.getString("PcButtonTextColor")));
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.message("error while populating vendor list: "), "VendorsList");
        }
        // Shows the current filter state on the button once it exists.
        onFilterStateChanged();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.filter_vendors) {
            PurposeListFragment purposeListFragment = new PurposeListFragment();
            purposeListFragment.filterListener = this;
            // Passes this map object itself, not a copy.
            purposeListFragment.selectedFilters = this.selectedFilters;
            purposeListFragment.headlessSdk = this.headlessSdk;
            // requireNonNull throws when the fragment is no longer attached to an activity.
            purposeListFragment.show(Objects.requireNonNull(getActivity()).getFragmentManager(), "PurposeListFragment");
        } else if (id == R.id.btn_save_vendors) {
            // Consent is saved before the sheet closes and reports 1.
            this.headlessSdk.saveConsent("Vendors List - Save");
            dismissWithResult(1);
        } else if (id == R.id.close_vendors) {
            dismissWithResult(3);
        }
    }

    /**
     * A back press or a tap outside the sheet reports 3, the same result as the close button.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.resultListener != null) {
            this.resultListener.onResult(3);
        }
    }

    /**
     * The sheet is dismissed first and the listener is told afterwards.
     */
    private void dismissWithResult(int result) {
        dismiss();
        if (this.resultListener != null) {
            this.resultListener.onResult(result);
        }
    }

    // Marks the filter control as selected while a filter is applied.
    public void onFilterStateChanged() {
        // Requires filterButton, which onCreateView sets.
        this.filterButton.setSelected(this.filterApplied);
    }

    /**
     * Requires vendorsAdapter, which onCreateView sets after the data has been read.
     */
    public void refreshList() {
        this.vendorsAdapter.notifyDataSetChanged();
    }
}
