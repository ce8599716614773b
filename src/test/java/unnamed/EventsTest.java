/*
 * Robolectric tests for the event classes. Each test sets ConfigLookup's configuration, device
 * settings or a failing Context, then builds an event and checks the JSON it produces or the log
 * lines it writes. The configuration is keyed by event type, such as app/files or app/location,
 * and it is cleared after each test.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;


import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The configuration is set through a static call. Without this reset, a configuration set in
     * one test would still apply to the tests run after it.
     */
    @After
    public void clearConfiguration() {
        ConfigLookup.setConfiguration(null);
    }

    @Test
    public void filesEvent() throws Exception {
        // No configuration is set yet, so collectFileExistence is expected to return false.
        assertFalse(new FilesEvent().collectFileExistence());
        File present = File.createTempFile("event", ".txt");
        present.deleteOnExit();
        // Each name under app/files maps to a list of paths. The JSON asserted below marks a name
        // true when one of its paths exists. hosts lists one missing file and one real file, so it
        // is true; su lists only a missing file, so it is false.
        ConfigLookup.setConfiguration(new JSONObject().put("app/files", new JSONObject()
                .put("hosts", new org.json.JSONArray().put("/no/such/file").put(present.getPath()))
                .put("su", new org.json.JSONArray().put("/no/such/su"))));
        FilesEvent event = new FilesEvent();
        assertTrue(event.collectFileExistence());
        // The slash in the type is written as \/ because org.json's toString escapes forward
        // slashes.
        assertEquals("{\"type\":\"app\\/files\",\"data\":{\"hosts\":true,\"su\":false}}", event.toJSON().toString());
    }

    @Test
    public void graphicsEvent() throws Exception {
        GraphicsEvent event = new GraphicsEvent();
        // data is filled in directly, so this test checks only how toCacheableJSON wraps it under
        // the type app/graphics.
        event.data.put("renderer", "Soft");
        assertEquals("{\"type\":\"app\\/graphics\",\"data\":{\"renderer\":\"Soft\"}}", event.toCacheableJSON().toString());
    }

    @Test
    public void locationEventWithoutConfiguration() throws Exception {
        // No configuration is set in this test. The test sets up the device state that the
        // asserted fields report: one installed package requests ACCESS_MOCK_LOCATION
        // (mockLocationAppsCount 1), the secure setting mock_location is 1
        // (isMockedLocationAllowed true), and LOCATION_MODE is 2 (locationAccuracy 2).
        PackageInfo mocker = new PackageInfo();
        mocker.packageName = "com.acme.mocker";
        mocker.requestedPermissions = new String[]{"android.permission.ACCESS_MOCK_LOCATION"};
        shadowOf(app.getPackageManager()).installPackage(mocker);
        Settings.Secure.putInt(app.getContentResolver(), "mock_location", 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 2);
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.25);
        location.setMock(true);
        LocationEvent event = new LocationEvent();
        assertTrue(event.addLocationProperties(app, location));
        JSONObject data = event.toJSON().getJSONObject("data");
        assertEquals("-0.25", data.getString("longitude"));
        assertEquals("51.5", data.getString("latitude"));
        assertEquals("true", data.getString("isMocked"));
        // additionalInfo is expected as two parts joined by |, and both parts are null for this
        // Location.
        assertEquals("null|null", data.getString("additionalInfo"));
        assertEquals("1", data.getString("mockLocationAppsCount"));
        assertEquals("true", data.getString("isMockedLocationAllowed"));
        assertEquals("2", data.getString("locationAccuracy"));
        assertEquals("app/location", event.toJSON().getString("type"));
    }

    @Test
    public void locationEventBlockedOrWithoutPermission() throws Exception {
        // With blocked true, addNoPermissionProperties returns false and leaves the event data
        // empty.
        ConfigLookup.setConfiguration(new JSONObject("{\"app/location\":{\"blocked\":true,\"permissions\":[\"longitude\"]}}"));
        LocationEvent blocked = new LocationEvent();
        assertFalse(blocked.addNoPermissionProperties(app));
        assertEquals(0, blocked.getEventDataJSON().length());

        // Without blocked, only the fields listed under permissions are written, each with a
        // placeholder: -99 for longitude and NO_PERMISSION for additionalInfo.
        ConfigLookup.setConfiguration(new JSONObject("{\"app/location\":{\"permissions\":[\"longitude\",\"additionalInfo\"]}}"));
        LocationEvent noPermission = new LocationEvent();
        assertTrue(noPermission.addNoPermissionProperties(app));
        assertEquals("{\"longitude\":\"-99\",\"additionalInfo\":\"NO_PERMISSION\"}", noPermission.getEventDataJSON().toString());

        // An empty permissions list makes addLocationProperties return false, even for a real
        // Location.
        ConfigLookup.setConfiguration(new JSONObject("{\"app/location\":{\"permissions\":[]}}"));
        assertFalse(new LocationEvent().addLocationProperties(app, new Location("gps")));
    }

    @Test
    public void errorsAreLogged() {
        // This Context returns null for every system service and for its package manager, so both
        // calls below fail and log instead of throwing.
        Context broken = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }

            @Override
            public PackageManager getPackageManager() {
                return null;
            }
        };
        // The log is reset so that the count of 2 below covers only the two calls that follow.
        ShadowLog.reset();
        // getSensorInfo is expected to return an empty result and log one warning naming itself.
        // addNoPermissionProperties then logs one error that carries the NullPointerException. The
        // two log entries follow the order of these calls.
        assertEquals(0, DeviceInfoCollector.getSensorInfo(broken).length());
        new LocationEvent().addNoPermissionProperties(broken);
        assertEquals(2, ShadowLog.getLogs().size());
        ShadowLog.LogItem warning = ShadowLog.getLogs().get(0);
        assertEquals(Log.WARN, warning.type);
        assertTrue(warning.msg.contains("getSensorInfo"));
        ShadowLog.LogItem error = ShadowLog.getLogs().get(1);
        assertEquals(Log.ERROR, error.type);
        assertTrue(error.msg.startsWith("Failed generating event app/location's general properties: java.lang.NullPointerException"));
    }
}
