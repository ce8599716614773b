/*
 * Robolectric tests for NetworkInfoCollector and RequestInterceptor. Each test fakes some network
 * state through Robolectric shadows or system properties, calls one static collector, and checks
 * the fields of the JSON it returns. The JSONObject of options passed in turns optional fields on
 * or off and lists which transport and capability codes may be reported.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import java.net.InetAddress;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networksAndInterfaces() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("wlan9");
        // A loopback address with prefix length 8 is attached to the active network. The collected
        // entry can then be found by its interface name, wlan9.
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        lp.addDnsServer(InetAddress.getByName("127.0.0.1"));
        lp.setDomains("lan");
        shadowOf(cm).setLinkProperties(network, lp);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // The options ask for prefix lengths, allow transports 0 and 1, and allow capabilities 11
        // and 12. The network has transport 1 (TRANSPORT_WIFI) and capability 11
        // (NET_CAPABILITY_NOT_METERED). So trans and caps are expected to hold only [1] and [11]:
        // the codes that are both allowed and present.
        JSONArray networks = NetworkInfoCollector.getNetworksInfo(app,
                new JSONObject("{\"prefixLen\":true,\"trans\":[0,1],\"caps\":[11,12]}"));
        JSONObject nw = null;
        // The result may hold networks other than the one set up here, so the entry is picked by
        // interface name. If no entry matches, nw stays null and the first assertion throws.
        for (int i = 0; i < networks.length(); i++) {
            if ("wlan9".equals(networks.getJSONObject(i).optString("iface"))) {
                nw = networks.getJSONObject(i);
            }
        }
        assertEquals("127.0.0.1", nw.getJSONArray("addrs").getJSONObject(0).getString("addr"));
        assertEquals(8, nw.getJSONArray("addrs").getJSONObject(0).getInt("prefixLen"));
        assertEquals("127.0.0.1", nw.getJSONObject("dns1").getString("addr"));
        assertEquals("lan", nw.getString("domains"));
        assertEquals("[1]", nw.getJSONArray("trans").toString());
        assertEquals("[11]", nw.getJSONArray("caps").toString());
        // The capabilities include NOT_METERED, and metered is expected to be false.
        assertFalse(nw.getBoolean("metered"));

        // Whatever interfaces getInterfacesInfo returns with empty options, each must list at
        // least one address, and its first address must not be loopback. An empty result passes
        // this loop.
        JSONObject ifaces = NetworkInfoCollector.getInterfacesInfo(new JSONObject());
        for (java.util.Iterator<String> it = ifaces.keys(); it.hasNext(); ) {
            JSONArray addrs = ifaces.getJSONObject(it.next()).getJSONArray("addrs");
            assertTrue(addrs.length() > 0);
            assertFalse(InetAddress.getByName(addrs.getJSONObject(0).getString("addr")).isLoopbackAddress());
        }
    }

    @Test
    public void wifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.200"));
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setLinkSpeed(300);
        WifiManager wm = app.getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway int is read low byte first. 0x0102000A gives the bytes 0A, 00, 02, 01, which
        // is 10, 0, 2, 1, so the expected gateway is 10.0.2.1.
        dhcp.gateway = 0x0102000A;
        dhcp.leaseDuration = 3600;
        shadowOf(wm).setDhcpInfo(dhcp);
        // With the frequency and linkSpeed options on, freq and linkSpeed appear as the raw values
        // with MHz and Mbps appended: 5180 becomes 5180MHz and 300 becomes 300Mbps.
        JSONObject wifi = NetworkInfoCollector.getWifiInfo(app, new JSONObject("{\"frequency\":true,\"linkSpeed\":true}"));
        assertEquals("Home", wifi.getString("ssid"));
        assertEquals("192.0.2.200", wifi.getString("ipAddr"));
        assertEquals("5180MHz", wifi.getString("freq"));
        assertEquals("300Mbps", wifi.getString("linkSpeed"));
        assertEquals("10.0.2.1", wifi.getJSONObject("dhcp").getString("gw"));
        assertEquals(3600, wifi.getJSONObject("dhcp").getInt("leaseDur"));

        // A single scan result on 6115 MHz with a 320 MHz channel width. Its channelWidth is
        // expected as the text 320MHz.
        ScanResult scan = ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:01", "[ESS]", -50, 6115);
        scan.channelWidth = ScanResult.CHANNEL_WIDTH_320MHZ;
        shadowOf(wm).setScanResults(Arrays.asList(scan));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // With the scanResults and channelWidth options on, the first entry of scanResults is
        // expected to be the one scan set above.
        JSONObject scanned = NetworkInfoCollector.getWifiInfo(app, new JSONObject("{\"scanResults\":true,\"channelWidth\":true}"))
                .getJSONArray("scanResults").getJSONObject(0);
        assertEquals("Cafe", scanned.getString("ssid"));
        assertEquals("320MHz", scanned.getString("channelWidth"));
    }

    @Test
    public void proxyAndTrafficStats() throws Exception {
        // The proxy is expected to come from the http.proxyHost and http.proxyPort system
        // properties, with the port returned as a string. The finally block clears both properties
        // so that later tests in the same JVM do not see them.
        System.setProperty("http.proxyHost", "proxy.test");
        System.setProperty("http.proxyPort", "3128");
        try {
            JSONObject proxy = NetworkInfoCollector.getProxyInfo(app);
            assertEquals("proxy.test", proxy.getString("host"));
            assertEquals("3128", proxy.getString("port"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Each traffic counter gets a distinct value, so the expected JSON shows which counter
        // lands in which key.
        ShadowTrafficStats.setMobileTxBytes(1);
        ShadowTrafficStats.setMobileRxBytes(2);
        ShadowTrafficStats.setTotalTxBytes(3);
        ShadowTrafficStats.setTotalRxBytes(4);
        assertEquals("{\"mobileTx\":1,\"mobileRx\":2,\"totalTx\":3,\"totalRx\":4}",
                NetworkInfoCollector.getTrafficStats().toString());
    }

    @Test
    public void requestInterceptorReportsAndDropsTheRequest() {
        ShadowLog.reset();
        // A URL ending in a newline makes process return null and log two ErrorReporter entries. A
        // body ending in CR LF also drops the request and adds three more entries. The counts add
        // up from the reset above, giving 5.
        assertNull(new RequestInterceptor().process(new Request("https://x.test/a\n", "t")));
        assertEquals(2, ShadowLog.getLogsForTag("ErrorReporter").size());
        assertNull(new RequestInterceptor().process(new BodyRequest("https://x.test/b", "t", "{}\r\n")));
        assertEquals(5, ShadowLog.getLogsForTag("ErrorReporter").size());
    }
}
