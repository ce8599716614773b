package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void configurationLookup() throws Exception {
        assertNull(ConfigLookup.find("s"));
        configure("{\"s\":{\"str\":\"x\",\"arr\":[1,\"a\"],\"obj\":{\"k\":1},\"num\":5},\"flat\":3}");
        PropertyQuery[] found = ConfigLookup.find("s");
        PropertyQuery[] props = ConfigLookup.getProperties("s");
        assertEquals(4, found.length);
        assertEquals(4, props.length);
        assertEquals("str=x arr=[1,\"a\"] obj={\"k\":1} num=5", found[0].name + "=" + found[0].value + " "
                + found[1].name + "=" + found[1].value + " " + found[2].name + "=" + found[2].value + " "
                + props[3].name + "=" + props[3].value);
        assertNull(ConfigLookup.find("missing"));
        assertNull(ConfigLookup.getProperties("flat"));
        assertEquals(2, ConfigUtils.getArray(found, "arr").length());
        assertEquals(1, ConfigUtils.findObject(found, "obj").getInt("k"));
        assertNull(ConfigUtils.findArray(found, "str"));
        assertNull(ConfigUtils.getArray(found, "missing"));
        assertNull(ConfigUtils.getObject(found, "arr"));
        assertNull(ConfigUtils.findObject(found, "missing"));
        ConfigLookup.setConfiguration(null);
        assertNull(ConfigLookup.getProperties("s"));
    }

    @Test
    public void cpuInfoAndEnvironmentFromTheConfiguration() throws Exception {
        assertNull(DeviceInfoCollector.getCpuInfo());
        assertNull(DeviceInfoCollector.getEnvironmentVariables());
        configure("{\"cpuInfo\":{\"struct\":{\"keys\":[\"processor\",\"no_such_key\"],\"getAllKeys\":true}},"
                + "\"sysEnviron\":{\"keys\":[\"PATH\",\"NO_SUCH_VARIABLE_42\"]}}");
        JSONObject cpu = DeviceInfoCollector.getCpuInfo();
        assertTrue(cpu.has("processor"));
        assertFalse(cpu.has("no_such_key"));
        assertTrue(("," + cpu.getString("keys") + ",").contains(",processor,"));
        JSONObject env = DeviceInfoCollector.getEnvironmentVariables();
        assertEquals(System.getenv().getOrDefault("PATH", "").trim(), env.getString("PATH"));
        assertEquals("", env.getString("NO_SUCH_VARIABLE_42"));
    }

    @Test
    public void deviceIdsAreHashed() throws Exception {
        assertNull(DeviceIds.collectDeviceIds(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        configure("{\"deviceUIDs\":{\"identifiers\":[{\"name\":\"android\"},"
                + "{\"name\":\"android\",\"key\":\"md5\",\"hashType\":\"MD5\"},"
                + "{\"name\":\"android\",\"key\":\"bad\",\"hashType\":\"NO-SUCH\"},"
                + "{\"name\":\"android\",\"key\":\"old\",\"maxSdk\":34},"
                + "{\"name\":\"android\",\"key\":\"new\",\"minSdk\":36},"
                + "{\"name\":\"installation\",\"hash\":false},"
                + "{\"name\":\"telephony\",\"def\":\"none\"},{\"name\":\"serial\"}]}}");
        JSONObject ids = DeviceIds.collectDeviceIds(app);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ids.getString("android"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ids.getString("md5"));
        assertEquals("", ids.getString("bad"));
        assertEquals("none", ids.getString("telephony"));
        assertFalse(ids.has("old") || ids.has("new") || ids.has("serial"));
        String installation = ids.getString("installation");
        assertEquals(36, installation.length());
        assertEquals(installation, DeviceIds.collectDeviceIds(app).getString("installation"));
        assertEquals(installation, DeviceInfoCollector.getSdkPreferences(app).getString("installation_id", null));
    }

    @Test
    public void drmInfoHasOnlyTheConfiguredSchemes() throws Exception {
        assertNull(DrmInfo.collectDrmInfo());
        configure("{\"dri\":{\"wV\":{\"props\":[{\"name\":\"vendor\",\"type\":\"str\"}],"
                + "\"securityLevels\":[\"L1\",\"L3\"]},\"pR\":{}}}");
        JSONObject drm = DrmInfo.collectDrmInfo();
        // Robolectric's MediaDrm supports no scheme
        assertEquals("{\"wV\":{\"error\":\"not supported\"},\"pR\":{\"error\":\"not supported\"}}", drm.toString());
        assertEquals(0, DrmInfo.getDrmEngines(app).length());
    }

    @Test
    public void propertyRules() throws Exception {
        assertTrue(PropertyRules.isValid(new JSONObject("{\"minSdk\":35,\"maxSdk\":35}")));
        assertTrue(PropertyRules.isValid(new JSONObject()));
        assertFalse(PropertyRules.isValid(new JSONObject("{\"minSdk\":36}")));
        assertFalse(PropertyRules.isValid(new JSONObject("{\"maxSdk\":34}")));
        JSONObject data = new JSONObject();
        PropertyRules.applyRule("vendor", "Acme", "str", "L1", new JSONObject(), data);
        PropertyRules.applyRule("vendor", "Acme3", "str", "L3", new JSONObject(), data);
        PropertyRules.applyRule("version", "1", "str", null, new JSONObject(), data);
        assertEquals("{\"vendor\":{\"L1\":\"Acme\",\"L3\":\"Acme3\"},\"version\":\"1\"}", data.toString());
    }

    @Test
    public void masking() {
        assertEquals("*****6789", NetworkUtils.mask("123456789"));
        assertEquals("****", NetworkUtils.mask("1234"));
        assertNull(NetworkUtils.mask(null));
    }
}
