/*
 * Robolectric tests for PreferenceCenterFragment, its consent bottom sheet, and the vendor list
 * and purpose filter sheets it opens. Each test writes JSON to preference_center_data.json in the
 * activity's files directory, shows the fragment and drains pending work before it looks at any
 * view. The tracker stores each UiEvent type in events, and filterListener stores each reported
 * code in results. Tests can therefore check which event codes fire and whether the sheet reports
 * 1, after a consent choice is saved, or 2, after it closes without saving. Saved consent is read
 * back from the ot_consent shared preferences.
 */
package app.onetrust.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import lib.privacy.sdk.core.util.event.EventTracker;
import lib.privacy.sdk.core.util.event.UiEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.privacy.sdk.core.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCenterTest {
    private final List<Integer> events = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();
    private Activity activity;

    /**
     * Two groups, C0001 and C0002, and two vendors each tied to one group, so filtering by
     * Performance leaves exactly one vendor. It also carries the texts and switches that
     * hidesWhatTheDataTurnsOff flips.
     */
    static JSONObject data() throws Exception {
        return new JSONObject("{\"Groups\":[{\"id\":\"C0001\",\"name\":\"Strictly Necessary\"},{\"id\":\"C0002\",\"name\":\"Performance\"}],"
                + "\"Vendors\":[{\"name\":\"Acme Ads\",\"purposes\":[\"C0002\"]},{\"name\":\"Basic Host\",\"purposes\":[\"C0001\"]}],"
                + "\"PcTextColor\":\"#111111\",\"PcBackgroundColor\":\"#FFFFFF\",\"PcButtonColor\":\"#0055AA\",\"PcButtonTextColor\":\"#FFFFFF\","
                + "\"PcLinksTextColor\":\"#0000EE\",\"PCenterApplyFiltersText\":\"Apply\",\"PCenterClearFiltersText\":\"Clear\","
                + "\"PCenterCancelFiltersText\":\"Cancel\",\"LegIntSettings\":{\"PAllowLI\":true},\"PCenterShowRejectAllButton\":true,"
                + "\"PCenterRejectAllButtonText\":\"Reject All\",\"ConfirmText\":\"Allow All\",\"ShowPreferenceCenterCloseButton\":true,"
                + "\"IsIabEnabled\":true,\"IabType\":\"IAB2\",\"AboutText\":\"Cookie Policy\",\"AboutLink\":\"https://example.org/cookies\","
                + "\"MainText\":\"Your Privacy\",\"MainInfoText\":\"We use <b>cookies</b>.\",\"PCenterVendorsListText\":\"View Vendors\","
                + "\"PreferenceCenterConfirmText\":\"Confirm My Choices\",\"PreferenceCenterManagePreferencesText\":\"Manage Preferences\"}");
    }

    /**
     * Each call builds a new activity, so events and results are the only state shared across
     * repeated shows in one test.
     */
    private PreferenceCenterFragment show(Object data) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // data can be a JSONObject or a raw String, because only its toString() is written in
        // UTF-8; this lets a test feed unparseable text.
        Files.write(new File(activity.getFilesDir(), "preference_center_data.json").toPath(), data.toString().getBytes("UTF-8"));
        PreferenceCenterFragment fragment = PreferenceCenterFragment.newInstance("PreferenceCenter", new EventTracker() {
            @Override
            public void track(UiEvent event) {
                events.add(event.type);
            }
        });
        // Every result code the fragment reports, 1 or 2, lands in results in order.
        fragment.filterListener = results::add;
        fragment.show(activity.getFragmentManager(), "PreferenceCenter");
        // Without draining here the dialog transaction would still be queued, and getView() and
        // getDialog() would not reflect the shown sheet.
        idle();
        return fragment;
    }

    private void idle() {
        // Queued fragment transactions run first, then the main looper's tasks, so dismissals
        // started by click handlers have finished before assertions.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheDataTextsAndOneRowPerGroup() throws Exception {
        PreferenceCenterFragment fragment = show(data());
        View root = fragment.getView();
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("Your Privacy", text(root, R.id.main_text));
        assertEquals("Reject All", text(root, R.id.btn_reject_PC));
        // Rows follow the order of Groups in the JSON, so index 1 is the second group.
        assertEquals(2, fragment.preferencesList.getChildCount());
        assertEquals("Performance", ((TextView) fragment.preferencesList.getChildAt(1)).getText().toString());
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private String savedConsent() {
        return activity.getSharedPreferences("ot_consent", 0).getString("interaction", null);
    }

    @Test
    public void consentButtonsSaveTrackAndReportOne() throws Exception {
        // buttons and labels are parallel arrays: button i must save labels[i] as the interaction.
        int[] buttons = {R.id.btn_allow_all, R.id.btn_reject_PC, R.id.btn_confirm_choices};
        String[] labels = {"Preference Center - Allow All", "Preference Center - Reject All", "Preference Center - Confirm"};
        for (int i = 0; i < buttons.length; i++) {
            // results is cleared each pass but events is not, so events ends with one code per
            // button in order: 8 allow all, 9 reject all, 10 confirm.
            results.clear();
            PreferenceCenterFragment fragment = show(data());
            click(fragment.getView(), buttons[i]);
            assertEquals(labels[i], savedConsent());
            assertEquals(Arrays.asList(1), results);
            assertFalse(fragment.isAdded());
        }
        assertEquals(Arrays.asList(8, 9, 10), events);
    }

    @Test
    public void closeBackAndHideReportTwoWithoutSaving() throws Exception {
        // The close button and the back button each dismiss a fresh sheet.
        for (int id : new int[] {R.id.close_pc, R.id.ot_back}) {
            PreferenceCenterFragment fragment = show(data());
            click(fragment.getView(), id);
            assertFalse(fragment.isAdded());
        }
        PreferenceCenterFragment fragment = show(data());
        // Both key-down and key-up are sent to the dialog, as a hardware back press delivers them.
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(fragment.isAdded());
        fragment = show(data());
        // Setting the behavior to STATE_HIDDEN counts as a dismissal too.
        BottomSheetBehavior.from(fragment.bottomSheetLayout).setState(BottomSheetBehavior.STATE_HIDDEN);
        idle();
        assertFalse(fragment.isAdded());
        // Four dismissals give four result 2s but only three tracked event 6s, and none of them
        // saves consent.
        assertEquals(Arrays.asList(6, 6, 6), events);
        assertEquals(Arrays.asList(2, 2, 2, 2), results);
        assertEquals(null, savedConsent());
    }

    @Test
    public void unreadableDataStillOpensASheetThatCloses() throws Exception {
        // "{" is not valid JSON; the sheet must still show and close, with the reject button
        // hidden because its text is missing.
        PreferenceCenterFragment fragment = show("{");
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.btn_reject_PC).getVisibility());
        click(fragment.getView(), R.id.close_pc);
        assertEquals(Arrays.asList(2), results);
    }

    @Test
    public void cookiePolicyLinkOpensAboutLink() throws Exception {
        PreferenceCenterFragment fragment = show(data());
        click(fragment.getView(), R.id.cookie_policy_link);
        // The link click starts a VIEW intent on the AboutLink URL, which the shadow records as
        // the next started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/cookies", intent.getDataString());
    }

    @Test
    public void hidesWhatTheDataTurnsOff() throws Exception {
        // An empty reject text, the close switch set to false and IsIabEnabled false each hide one
        // control; view_all_vendors depends on the IAB switch.
        JSONObject data = data().put("PCenterRejectAllButtonText", "").put("ShowPreferenceCenterCloseButton", false).put("IsIabEnabled", false);
        View root = show(data).getView();
        assertEquals(View.GONE, root.findViewById(R.id.btn_reject_PC).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.close_pc).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_all_vendors).getVisibility());
        data = data();
        // Removing the key entirely hides the reject button just as an empty value does, while the
        // other texts still load.
        data.remove("PCenterRejectAllButtonText");
        root = show(data).getView();
        assertEquals(View.GONE, root.findViewById(R.id.btn_reject_PC).getVisibility());
        assertEquals("Your Privacy", text(root, R.id.main_text));
    }

    /**
     * The vendor list is read from the fragment's vendorsListFragment field after the click, not
     * looked up by tag.
     */
    private VendorsListFragment openVendors(PreferenceCenterFragment fragment) {
        click(fragment.getView(), R.id.view_all_vendors);
        return fragment.vendorsListFragment;
    }

    @Test
    public void vendorListOpensUnfilteredSavesAndCloses() throws Exception {
        PreferenceCenterFragment fragment = show(data());
        VendorsListFragment vendors = openVendors(fragment);
        assertTrue(vendors.isAdded());
        assertFalse(vendors.filterApplied);
        assertEquals(2, vendors.vendorsList.getChildCount());
        // Only event 12 is tracked, so showing the sheet and opening the vendor list record
        // nothing else.
        assertEquals(Arrays.asList(12), events);
        click(vendors.getView(), R.id.close_vendors);
        assertFalse(vendors.isAdded());
        // After closing, the field holds a different instance, so the next open builds a new list
        // instead of re-adding the closed one.
        assertNotSame(vendors, fragment.vendorsListFragment);
        assertTrue(fragment.isAdded());
        vendors = openVendors(fragment);
        // Saving from the vendor list stores its own label, dismisses the parent preference center
        // too, and reports 1.
        click(vendors.getView(), R.id.btn_save_vendors);
        assertEquals("Vendors List - Save", savedConsent());
        assertFalse(fragment.isAdded());
        assertEquals(Arrays.asList(1), results);
    }

    private PurposeListFragment openFilter(VendorsListFragment vendors) {
        click(vendors.getView(), R.id.filter_vendors);
        // The filter sheet is not exposed through a field and is found by its fragment tag.
        return (PurposeListFragment) activity.getFragmentManager().findFragmentByTag("PurposeListFragment");
    }

    private static android.widget.CheckBox row(PurposeListFragment filter, int index) {
        // Filter rows are CheckBoxes in group order: 0 is Strictly Necessary and 1 is Performance.
        return (android.widget.CheckBox) filter.filterList.getChildAt(index);
    }

    @Test
    public void purposeFilterAppliesToTheVendorList() throws Exception {
        VendorsListFragment vendors = openVendors(show(data()));
        PurposeListFragment filter = openFilter(vendors);
        assertEquals("Performance", row(filter, 1).getText().toString());
        assertFalse(row(filter, 1).isChecked());
        // Checking Performance (C0002) and applying leaves only the vendor whose purposes list
        // C0002, and marks the filter button selected.
        row(filter, 1).performClick();
        click(filter.getView(), R.id.btn_apply_filter);
        assertFalse(filter.isAdded());
        assertTrue(vendors.filterApplied);
        assertTrue(vendors.filterButton.isSelected());
        assertEquals(1, vendors.vendorsList.getChildCount());
        assertEquals("Acme Ads", ((TextView) vendors.vendorsList.getChildAt(0)).getText().toString());
        // On reopening, the sheet shows the applied selection as checked.
        filter = openFilter(vendors);
        assertTrue(row(filter, 1).isChecked());
        row(filter, 1).performClick();
        // With the row unchecked, calling onResult(1) directly applies an empty selection, which
        // clears filterApplied and brings both vendors back.
        filter.onResult(1);
        idle();
        assertFalse(vendors.filterApplied);
        assertEquals(2, vendors.vendorsList.getChildCount());
    }

    @Test
    public void resetCancelBackAndHalfExpandedLeaveTheFilterAlone() throws Exception {
        VendorsListFragment vendors = openVendors(show(data()));
        PurposeListFragment filter = openFilter(vendors);
        // Applying Strictly Necessary (C0001) filters the list down to the vendor tied to C0001.
        row(filter, 0).performClick();
        click(filter.getView(), R.id.btn_apply_filter);
        filter = openFilter(vendors);
        // Reset unchecks the rows and empties the adapter's selection. Cancel then closes without
        // applying, so the earlier filter must survive.
        click(filter.getView(), R.id.ot_reset_filter);
        assertFalse(row(filter, 0).isChecked());
        assertTrue(filter.filterAdapter.getSelectedFilters().isEmpty());
        click(filter.getView(), R.id.ot_cancel_filter);
        assertFalse(filter.isAdded());
        filter = openFilter(vendors);
        // For this sheet a key-down alone is enough to dismiss it.
        filter.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(filter.isAdded());
        filter = openFilter(vendors);
        // Unlike the preference center, which was dismissed by STATE_HIDDEN, this sheet also
        // closes at STATE_HALF_EXPANDED.
        BottomSheetBehavior.from(filter.bottomSheetLayout).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        idle();
        assertFalse(filter.isAdded());
        // None of reset plus cancel, back or half-expanding changed the applied filter: one
        // selected purpose and the C0001 vendor first.
        assertTrue(vendors.filterApplied);
        assertEquals(1, vendors.selectedFilters.size());
        assertEquals("Basic Host", ((TextView) vendors.vendorsList.getChildAt(0)).getText().toString());
    }
}
