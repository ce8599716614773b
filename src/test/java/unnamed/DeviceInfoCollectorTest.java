/*
 * Robolectric tests for DeviceInfoCollector's device probes. Each test arranges a framework
 * shadow, a custom shadow or a content provider, then checks the JSON or string the probe returns.
 * Several probes return the string FAILURE when a value can't be read, and some depend on
 * permissions or on the SDK level, which tests exercise by granting permissions or overriding
 * Build.VERSION.SDK_INT. Custom shadows and a test KeyStore provider model behavior the default
 * shadows lack: a camera that can't be opened twice, per-package input method subtypes, and a CA
 * store loaded from a JKS resource.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;


import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buildAndOsInfo() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // Both values are system properties set through ShadowSystemProperties, so the collector
        // must read them from there rather than from Build fields.
        ShadowSystemProperties.override("ro.product.first_api_level", "30");
        ShadowSystemProperties.override("ril.sales_code", "XEU");
        JSONObject build = DeviceInfoCollector.getBuildInfo();
        assertEquals(30, build.getInt("FIRST_SDK_INT"));
        assertEquals("XEU", build.getString("SALES_CODE"));
        // 35 is the SDK the runner uses by default; camera() restores this value after overriding
        // it.
        assertEquals(35, build.getInt("VERSION_SDK_INT"));
        JSONObject os = DeviceInfoCollector.getOsInfo();
        assertFalse(os.getString("architecture").isEmpty());
        assertTrue(os.has("version"));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void display() throws Exception {
        // At mdpi one dp is one pixel, so 400 by 700 dp gives "400,700", written as width then
        // height.
        assertEquals("400,700", DeviceInfoCollector.getScreenResolution(DeviceInfoCollector.getRealDisplayMetrics(app)));
        assertEquals(400, DeviceInfoCollector.getDisplayMetrics(app).widthPixels);
        // Only the added display appears, keyed by its id as a string, so the default display is
        // not listed.
        int id = ShadowDisplayManager.addDisplay("w100dp-h200dp", "Cast");
        JSONObject names = DeviceInfoCollector.getDisplayNames(app);
        assertEquals(1, names.length());
        assertEquals("Cast", names.getString(String.valueOf(id)));
    }

    /** Like a device's camera, it cannot be opened again until it is released. */
    @Implements(Camera.class)
    public static class LockingCamera extends ShadowCamera {
        /**
         * Static so that open() and release() on any instance see the same flag. If the collector
         * leaves a camera open, the next open throws.
         */
        static boolean inUse;

        @Implementation
        protected static Camera open(int cameraId) {
            if (inUse) {
                throw new RuntimeException("camera in use");
            }
            inUse = true;
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void release() {
            super.release();
            inUse = false;
        }
    }

    @Test
    @Config(shadows = LockingCamera.class)
    public void camera() throws Exception {
        // On the camera2 path, LENS_FACING and the focal lengths are read from
        // CameraCharacteristics; focal lengths are joined with commas.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(chars);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.2f, 6.0f});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", chars);
        JSONObject cam = DeviceInfoCollector.getCameraInfo(app).getJSONObject(0);
        assertEquals("0", cam.getString("id"));
        assertEquals(CameraCharacteristics.LENS_FACING_BACK, cam.getInt("lensFacing"));
        assertEquals("4.2,6.0", cam.getString("focal"));
        // No aperture was set on the characteristics, so that field reports FAILURE.
        assertEquals("FAILURE", cam.getString("aperture"));

        // Arranges the legacy android.hardware.Camera path: a front-facing camera 0 with a
        // focal-length parameter, and the CAMERA permission that opening it requires.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera setup = Camera.open(0);
        Camera.Parameters params = setup.getParameters();
        params.set("focal-length", "4.2");
        setup.setParameters(params);
        // Releasing here clears LockingCamera.inUse so the collector can open the camera itself.
        setup.release();
        // SDK 20 sends getCameraInfo down the legacy Camera path; the finally block puts 35 back
        // even when the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
        try {
            // The first result is thrown away. The second call can open the camera only if the
            // first one released it, because LockingCamera rejects a second open.
            DeviceInfoCollector.getCameraInfo(app);
            cam = DeviceInfoCollector.getCameraInfo(app).getJSONObject(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cam.getInt("lensFacing"));
        // The legacy path reports resolution as width x height and focal as a number parsed from
        // the focal-length parameter.
        assertTrue(cam.getString("resolution").matches("\\d+x\\d+"));
        assertEquals(4.2, cam.getDouble("focal"), 0.001);
    }

    @Test
    public void sensor() throws Exception {
        // Name, type and maximum range are set on the shadow sensor, and the collector must copy
        // each of them.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setName("Accel");
        shadowOf(sensor).setMaximumRange(19.5f);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(sensor);
        JSONArray sensors = DeviceInfoCollector.getSensorInfo(app);
        assertEquals(1, sensors.length());
        assertEquals("Accel", sensors.getJSONObject(0).getString("name"));
        assertEquals(Sensor.TYPE_ACCELEROMETER, sensors.getJSONObject(0).getInt("type"));
        assertEquals(19.5, sensors.getJSONObject(0).getDouble("maxRange"), 0.001);
    }

    @Test
    public void battery() throws Exception {
        // A sticky broadcast is what the collector reads the battery state from.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        JSONObject battery = DeviceInfoCollector.getBatteryInfo(app);
        // level is scaled to a percentage: 50 of a scale of 200 gives 25. A USB plug makes
        // isCharging true.
        assertEquals(25, battery.getInt("level"));
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, battery.getInt("health"));
        assertTrue(battery.getBoolean("isCharging"));
    }

    @Test
    public void systemFeatures() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        // Adds a non-android feature, an android.hardware feature and a nameless entry that
        // carries only reqGlEsVersion.
        for (String name : new String[]{"com.acme.pen", "android.hardware.camera", null}) {
            FeatureInfo fi = new FeatureInfo();
            fi.name = name;
            fi.reqGlEsVersion = 0x30000;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(fi);
        }
        String features = DeviceInfoCollector.getSystemFeatures(app).toString();
        assertTrue(features.contains("\"com.acme.pen\""));
        // The nameless entry is written as reqGlEsVersion in hex, so 0x30000 becomes 30000.
        // android.hardware names are left out.
        assertTrue(features.contains("\"reqGlEsVersion=30000\""));
        assertFalse(features.contains("android.hardware.camera"));
        // The result is the String "true", not a boolean, with the manufacturer set to the name
        // that the first feature's package contains.
        assertEquals("true", DeviceInfoCollector.hasManufacturerFeature(app));
    }

    @Test
    public void storageAndMemory() {
        // registerStats takes total, free and available block counts, here 100, 20 and 10.
        ShadowStatFs.registerStats("/data", 100, 20, 10);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, DeviceInfoCollector.getTotalStorageBytes("/data"));
        // Available storage uses the available count of 10, not the free count of 20.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, DeviceInfoCollector.getAvailableStorageBytes("/data"));
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3221225472 bytes, stored as totalMem and returned unchanged.
        mem.totalMem = 3L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        assertEquals(3L << 30, DeviceInfoCollector.getTotalMemory(app));
        assertEquals(android.os.Environment.getExternalStorageDirectory().getPath(), DeviceInfoCollector.getExternalStoragePath(app));
    }

    @Test
    public void user() throws Exception {
        // isDemoUser comes back as a String while isAMonkey is a boolean, and userCount equals the
        // number of profiles listed.
        shadowOf(app.getSystemService(UserManager.class)).setIsDemoUser(true);
        JSONObject user = DeviceInfoCollector.getUserInfo(app);
        assertEquals("true", user.getString("isDemoUser"));
        assertFalse(user.getBoolean("isAMonkey"));
        assertEquals(user.getInt("userCount"), user.getJSONArray("profiles").length());
        assertTrue(user.getInt("userCount") > 0);
    }

    @Test
    public void unknownSourcesSettingIsGoneAtSdk35() {
        // At SDK 35 this setting can't be read, so the collector reports FAILURE.
        assertEquals("FAILURE", DeviceInfoCollector.getUnknownSourcesSetting(app));
    }

    /**
     * Ringtone content provider for the ringtone test.
     */
    public static class Tones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Returns one row in whatever projection is asked for, titled "Chime " plus the URI's
            // last segment, so each ringtone URI maps to a distinct title.
            c.addRow(new Object[]{"Chime " + u.getLastPathSegment()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ringtone() throws Exception {
        Robolectric.setupContentProvider(Tones.class, "tones");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://tones/1"));
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, Uri.parse("content://tones/2"));
        JSONObject tones = DeviceInfoCollector.getRingtoneInfo(app);
        assertEquals("Chime 1", tones.getString("default"));
        assertEquals("Chime 2", tones.getString("alarm"));
        // The ringtone is reported under default. No notification sound was set, so that key
        // reports FAILURE.
        assertEquals("FAILURE", tones.getString("notification"));
    }

    @Test
    public void wallpaper() throws Exception {
        // Both ids are present or both are absent, and isLive is false or missing.
        JSONObject wp = DeviceInfoCollector.getWallpaperInfo(app);
        // WallpaperManager cannot load in Robolectric 4.18.1 at sdk 35: the collector must swallow that
        assertEquals(wp.has("sysId"), wp.has("lockId"));
        assertFalse(wp.optBoolean("isLive"));
    }

    @Test
    public void screenLock() {
        // The result follows KeyguardManager.isDeviceSecure.
        assertFalse(DeviceInfoCollector.isScreenLockEnabled(app));
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        assertTrue(DeviceInfoCollector.isScreenLockEnabled(app));
    }

    @Test
    public void accountsNeedPermission() throws Exception {
        // Without GET_ACCOUNTS the list is empty even though an account exists.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.acme"));
        assertEquals(0, DeviceInfoCollector.getAccountTypes(app).length());
        // Once the permission is granted, only account types are listed, not account names.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals("[\"com.acme\"]", DeviceInfoCollector.getAccountTypes(app).toString());
    }

    @Implements(InputMethodManager.class)
    public static class ImeShadow extends ShadowInputMethodManager {
        /**
         * Gives one package three subtypes and every other package two, mixing keyboard and voice
         * modes.
         */
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean implicit) {
            if (imi.getPackageName().equals("com.acme.kb")) {
                return List.of(subtype("keyboard", "en-GB"), subtype("voice", "de"), subtype("keyboard", "fr-FR"));
            }
            return List.of(subtype("keyboard", "de-DE"), subtype("voice", "es"));
        }

        private static InputMethodSubtype subtype(String mode, String tag) {
            return new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode(mode).setLanguageTag(tag).build();
        }
    }

    @Test
    @Config(shadows = ImeShadow.class)
    public void inputMethods() {
        InputMethodInfo ime = new InputMethodInfo("com.acme.kb", "com.acme.kb.Ime", "Kb", null);
        InputMethodInfo other = new InputMethodInfo("org.other.kb", "org.other.kb.Ime", "Other", null);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(ime, other));
        // Only keyboard-mode subtypes are kept, joined with ";" in input method order: en-GB and
        // fr-FR from the first, then de-DE from the second.
        assertEquals("en-GB;fr-FR;de-DE", DeviceInfoCollector.getInputMethods(app));
    }

    @Test
    public void currencyFollowsTheSimCountry() {
        Locale before = Locale.getDefault();
        try {
            // The default locale is US while the SIM country is gb, so GBP shows the currency
            // comes from the SIM. The finally block restores the locale for later tests.
            Locale.setDefault(Locale.US);
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
            assertEquals("GBP", DeviceInfoCollector.getCurrencyCode(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void userAgents() {
        // getUserAgent reads the WebView default agent, while getHttpAgent reads the http.agent
        // system property.
        ShadowWebSettings.setDefaultUserAgent("Agent/1.0");
        assertEquals("Agent/1.0", DeviceInfoCollector.getUserAgent(app));
        System.setProperty("http.agent", "Dalvik/2.1.0");
        assertEquals("Dalvik/2.1.0", DeviceInfoCollector.getHttpAgent());
        // The property is cleared so that later tests see no http.agent.
        System.clearProperty("http.agent");
    }

    /** Test-side AndroidCAStore over ca-store.jks: user:a, user:b (no KeyUsage), user:c and system:d, made with keytool. */
    public static class CaStore extends KeyStoreSpi {
        /**
         * Registered under the KeyStore type AndroidCAStore. Reads delegate to a JKS store loaded
         * from ca-store.jks next to this class.
         */
        private final KeyStore store = KeyStore.getInstance("JKS");

        /**
         * The store is loaded here, with no password, so engineLoad can ignore what it is given.
         */
        public CaStore() throws Exception {
            try (InputStream in = CaStore.class.getResourceAsStream("ca-store.jks")) {
                store.load(in, null);
            }
        }

        /**
         * Lets read() take KeyStore calls that throw the checked KeyStoreException.
         */
        private interface Read<T> {
            T from(KeyStore store) throws KeyStoreException;
        }

        private <T> T read(Read<T> read) {
            try {
                return read.from(store);
            } catch (KeyStoreException e) {
                // The engine methods can't throw KeyStoreException, so it is wrapped in an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override public void engineLoad(InputStream stream, char[] password) {}
        @Override public Enumeration<String> engineAliases() { return read(KeyStore::aliases); }
        @Override public boolean engineContainsAlias(String alias) { return read(s -> s.containsAlias(alias)); }
        @Override public int engineSize() { return read(KeyStore::size); }
        @Override public boolean engineIsKeyEntry(String alias) { return read(s -> s.isKeyEntry(alias)); }
        @Override public boolean engineIsCertificateEntry(String alias) { return read(s -> s.isCertificateEntry(alias)); }
        @Override public Certificate engineGetCertificate(String alias) { return read(s -> s.getCertificate(alias)); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return read(s -> s.getCertificateChain(alias)); }
        @Override public String engineGetCertificateAlias(Certificate cert) { return read(s -> s.getCertificateAlias(cert)); }
        @Override public Date engineGetCreationDate(String alias) { return read(s -> s.getCreationDate(alias)); }
        /**
         * No keys are exposed, and every write operation below throws, so the store is read-only.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    @Test
    public void userCertificates() throws Exception {
        // Before the provider is registered there is no AndroidCAStore, and the collector returns
        // an empty array.
        assertEquals(0, DeviceInfoCollector.getUserCertificates().length());
        // Maps KeyStore.AndroidCAStore to CaStore; the finally block removes the provider so later
        // tests see no CA store.
        Provider provider = new Provider("TestCaStore", "1", "AndroidCAStore over ca-store.jks") {};
        provider.put("KeyStore.AndroidCAStore", CaStore.class.getName());
        Security.addProvider(provider);
        try {
            JSONArray certificates = DeviceInfoCollector.getUserCertificates();
            // A TreeMap orders entries by issuer, so the string compared below doesn't depend on
            // the order certificates are collected in.
            Map<String, String> byIssuer = new TreeMap<>();
            for (int i = 0; i < certificates.length(); i++) {
                JSONObject certificate = certificates.getJSONObject(i);
                byIssuer.put(certificate.getString("issuer"), certificate.get("usages") + " " + certificate.get("creationDate"));
            }
            // Only the three user: entries appear, not system:d. User B, which has no KeyUsage,
            // gets an empty usages array, and creationDate is the entry's date in epoch
            // milliseconds.
            assertEquals("{CN=User A=[\"digitalSignature\",\"keyEncipherment\"] 1797597012030, CN=User B=[] 1797597012291, "
                    + "CN=User C=[\"keyCertSign\",\"cRLSign\"] 1797597012569}", byIssuer.toString());
        } finally {
            Security.removeProvider(provider.getName());
        }
    }
}
