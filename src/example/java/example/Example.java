/*
 * Robolectric test that runs the collectors and then the preference center inside one host
 * activity. It first hands ConfigLookup a JSON configuration, then prints the OS, build,
 * device-id, environment and file-existence results read under it. Next it writes
 * preference-center JSON to the activity's files directory and only after that creates and shows
 * the fragment. Pending fragment transactions and main-looper tasks are flushed before the view
 * tree is read, and print walks that tree to list the visible text.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.onetrust.ui.preference.PreferenceCenterFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.privacy.sdk.core.util.event.EventTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ConfigLookup;
import unnamed.DeviceIds;
import unnamed.DeviceInfoCollector;
import unnamed.FilesEvent;

/**
 * The host's part, under Robolectric: it hands the collectors a configuration and prints what a few
 * of them collect, then stores preference-center data for the consent SDK stand-in, shows the
 * preference center from a host activity and prints what the sheet shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Each top-level key is a section that ConfigLookup reads. A non-string value inside a section
     * reaches the collectors as its JSON text, so "identifiers" arrives as the text of that array
     * and ConfigUtils.getArray parses it back.
     */
    private static final String CONFIGURATION = "{"
            + "\"deviceUIDs\": {\"identifiers\": [{\"name\": \"installation\"}, {\"name\": \"android\", \"hashType\": \"MD5\"}]},"
            + "\"sysEnviron\": {\"keys\": [\"PATH\", \"HOME\"]},"
            + "\"app/files\": {\"su\": [\"/system/bin/su\", \"/system/xbin/su\"], \"shell\": [\"/bin/sh\"]}}";

    /**
     * Holds the keys VendorsListFragment reads: "Vendors" plus the text, background and button
     * colours. The one vendor lists only purpose "C0002", so VendorsAdapter shows it with no
     * filter or with a filter that contains "C0002".
     */
    private static final String PREFERENCE_CENTER_DATA = "{"
            + "\"Groups\": [{\"id\": \"C0001\", \"name\": \"Strictly Necessary\"}, {\"id\": \"C0002\", \"name\": \"Performance\"}],"
            + "\"Vendors\": [{\"name\": \"Acme Analytics\", \"purposes\": [\"C0002\"]}],"
            + "\"PcTextColor\": \"#222222\", \"PcBackgroundColor\": \"#FFFFFF\", \"PcButtonColor\": \"#1565C0\","
            + "\"PcButtonTextColor\": \"#FFFFFF\", \"PcLinksTextColor\": \"#0D47A1\","
            + "\"LegIntSettings\": {\"PAllowLI\": false}, \"PCenterShowRejectAllButton\": true,"
            + "\"PCenterRejectAllButtonText\": \"Reject All\", \"ConfirmText\": \"Allow All\","
            + "\"ShowPreferenceCenterCloseButton\": true, \"IsIabEnabled\": true, \"IabType\": \"IAB2\","
            + "\"AboutText\": \"Cookie Policy\", \"AboutLink\": \"https://example.org/cookies\","
            + "\"MainText\": \"Your Privacy\", \"MainInfoText\": \"We use <b>cookies</b> to run this app.\","
            + "\"PCenterVendorsListText\": \"List of vendors\", \"PreferenceCenterConfirmText\": \"Confirm My Choices\","
            + "\"PreferenceCenterManagePreferencesText\": \"Manage Consent Preferences\"}";

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show a dialog fragment.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();

        // Must come before the collectors, because ConfigLookup returns null for every section
        // while no configuration is set.
        ConfigLookup.setConfiguration(new JSONObject(CONFIGURATION));
        System.out.println("OS info: " + DeviceInfoCollector.getOsInfo());
        System.out.println("Build info: " + DeviceInfoCollector.getBuildInfo());
        System.out.println("Device ids: " + DeviceIds.collectDeviceIds(context));
        System.out.println("Environment: " + DeviceInfoCollector.getEnvironmentVariables());
        FilesEvent files = new FilesEvent();
        files.collectFileExistence();
        System.out.println("Files event: " + files.toJSON());

        File data = new File(activity.getFilesDir(), "preference_center_data.json");
        Files.write(data.toPath(), PREFERENCE_CENTER_DATA.getBytes(StandardCharsets.UTF_8));
        PreferenceCenterFragment preferenceCenter = PreferenceCenterFragment.newInstance("PreferenceCenter", new EventTracker());
        preferenceCenter.show(activity.getFragmentManager(), "PreferenceCenter");
        // Commits the show transaction now instead of leaving it queued.
        activity.getFragmentManager().executePendingTransactions();
        // Runs the tasks queued on the main looper, so work posted while showing is finished
        // before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Preference center sheet:");
        print(preferenceCenter.getView(), "  ");
    }

    /**
     * Depth-first walk that returns at a view that is not VISIBLE, so the whole subtree under it
     * is skipped. Children keep the caller's indent, so every line carries the same prefix.
     * Buttons and check boxes are TextViews and print under their own class name; other views
     * print only when they have a content description.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "Image: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
