/*
 * Robolectric tests for collectors driven by the global configuration in ConfigLookup: CPU info
 * and environment variables, hashed device identifiers, and DRM properties. Each test first checks
 * that a collector returns null with no configuration, then sets JSON through configure and checks
 * the output shape. The @After hook resets the configuration to null so one test's settings never
 * reach the next.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.media.MediaDrm;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class ConfiguredCollectorsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void configure(String json) throws Exception {
        ConfigLookup.setConfiguration(new JSONObject(json));
    }

    @After
    public void clearConfiguration() {
        ConfigLookup.setConfiguration(null);
    }

    @Test
    public void cpuInfoAndEnvironmentFromTheConfiguration() throws Exception {
        // With no configuration set, both collectors return null rather than an empty object.
        assertNull(DeviceInfoCollector.getCpuInfo());
        assertNull(DeviceInfoCollector.getEnvironmentVariables());
        // When struct is an array instead of an object, the result is an empty object rather than
        // an error.
        configure("{\"cpuInfo\":{\"struct\":[\"processor\"]}}");
        assertEquals("{}", DeviceInfoCollector.getCpuInfo().toString());
        // Only keys actually found are added, so no_such_key is absent. getAllKeys adds a "keys"
        // string of the found names joined by commas, which is why the check wraps it in commas to
        // match processor as a whole entry.
        configure("{\"cpuInfo\":{\"struct\":{\"keys\":[\"processor\",\"no_such_key\"],\"getAllKeys\":true}},"
                + "\"sysEnviron\":{\"keys\":[\"PATH\",\"NO_SUCH_VARIABLE_42\"]}}");
        JSONObject cpu = DeviceInfoCollector.getCpuInfo();
        assertTrue(cpu.has("processor"));
        assertFalse(cpu.has("no_such_key"));
        assertTrue(("," + cpu.getString("keys") + ",").contains(",processor,"));
        JSONObject env = DeviceInfoCollector.getEnvironmentVariables();
        // Environment values are trimmed, and a missing variable is reported as "" rather than
        // left out.
        assertEquals(System.getenv().getOrDefault("PATH", "").trim(), env.getString("PATH"));
        assertEquals("", env.getString("NO_SUCH_VARIABLE_42"));
    }

    @Test
    public void deviceIdsAreHashed() throws Exception {
        assertNull(DeviceIds.collectDeviceIds(app));
        // When identifiers is a string instead of an array, the result is an empty object.
        configure("{\"deviceUIDs\":{\"identifiers\":\"android\"}}");
        assertEquals("{}", DeviceIds.collectDeviceIds(app).toString());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // name picks the source and key overrides the output key, which otherwise is the name.
        // hashType picks the digest, minSdk and maxSdk drop entries outside the running SDK, hash
        // false stores the raw value, and def is used when the source gives nothing.
        configure("{\"deviceUIDs\":{\"identifiers\":[{\"name\":\"android\"},"
                + "{\"name\":\"android\",\"key\":\"md5\",\"hashType\":\"MD5\"},"
                + "{\"name\":\"android\",\"key\":\"bad\",\"hashType\":\"NO-SUCH\"},"
                + "{\"name\":\"android\",\"key\":\"old\",\"maxSdk\":34},"
                + "{\"name\":\"android\",\"key\":\"new\",\"minSdk\":36},"
                + "{\"name\":\"installation\",\"hash\":false},"
                + "{\"name\":\"telephony\",\"def\":\"none\"},{\"name\":\"serial\"}]}}");
        JSONObject ids = DeviceIds.collectDeviceIds(app);
        // The android entry with no hashType gets the default digest of "abc" in hex, and the MD5
        // entry gets a 32-hex-digit digest of the same value.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ids.getString("android"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ids.getString("md5"));
        // An unknown hashType yields "" under its key instead of failing the whole collection.
        assertEquals("", ids.getString("bad"));
        assertEquals("none", ids.getString("telephony"));
        // With maxSdk 34 and minSdk 36 both excluding the running SDK, and serial yielding nothing
        // without a def, none of these keys appear.
        assertFalse(ids.has("old") || ids.has("new") || ids.has("serial"));
        String installation = ids.getString("installation");
        // The installation id is 36 characters long and unhashed. It stays the same across calls
        // because it is kept in the SDK preferences as installation_id.
        assertEquals(36, installation.length());
        assertEquals(installation, DeviceIds.collectDeviceIds(app).getString("installation"));
        assertEquals(installation, DeviceInfoCollector.getSdkPreferences(app).getString("installation_id", null));
    }

    /** Test-side MediaDrm: Widevine only, at security levels L1 (the default) and L3. */
    @Implements(MediaDrm.class)
    public static class WidevineShadow {
        /**
         * Shared by getPropertyString and setPropertyString, so setting securityLevel changes what
         * the other properties report.
         */
        private String level = "L1";

        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return DrmInfo.WIDEVINE_UUID.equals(uuid);
        }

        @Implementation
        protected String getPropertyString(String name) {
            // securityLevel returns the current level and vendor a fixed value. Any other name
            // returns "16." plus the level, so version differs between L1 and L3.
            return name.equals("securityLevel") ? level : name.equals("vendor") ? "Acme" : "16." + level;
        }

        @Implementation
        protected void setPropertyString(String name, String value) {
            level = value;
        }
    }

    @Test
    @Config(shadows = WidevineShadow.class)
    public void drmInfoPerSecurityLevel() throws Exception {
        assertNull(DrmInfo.collectDrmInfo());
        // A dri value that is not an object yields null.
        configure("{\"dri\":3}");
        assertNull(DrmInfo.collectDrmInfo());
        configure("{\"dri\":{\"wV\":{\"props\":[{\"name\":\"vendor\",\"type\":\"str\"},{\"name\":\"version\",\"type\":\"str\"}],"
                + "\"securityLevels\":[\"L1\",\"L3\"],\"cleanProps\":true},\"pR\":{}}}");
        // cleanProps stores vendor once because it is the same at L1 and L3, while version differs
        // and is kept per level. pR reports "not supported" because the shadow supports only the
        // Widevine UUID.
        assertEquals("{\"wV\":{\"vendor\":\"Acme\",\"version\":{\"L1\":\"16.L1\",\"L3\":\"16.L3\"}},"
                + "\"pR\":{\"error\":\"not supported\"}}", DrmInfo.collectDrmInfo().toString());
        // No DRM engines are listed for the application in this environment.
        assertEquals(0, DrmInfo.getDrmEngines(app).length());
    }
}
