/*
 * Gathers a snapshot of the device's network state into org.json objects: per-network link data
 * (interface, addresses, DHCP server, proxy, DNS, private DNS, transports, capabilities, active
 * flag), raw interface addresses from java.net, cumulative traffic counters, the proxy setting,
 * and Wi-Fi connection, DHCP, scan and saved-network details. Each public method is independent
 * and keeps no state between calls. Callers pass a JSONObject of options whose boolean and array
 * keys switch optional fields on. Private helpers turn ProxyInfo, capability and transport lists
 * into JSON and trim SSIDs and IPv6 scope ids. Most collectors wrap their work in a catch-all and
 * return whatever was built before a failure, so they give back a possibly empty object instead of
 * throwing.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so it acts as a namespace and nothing in it needs an
 * instance.
 */
public abstract class NetworkInfoCollector {

    /**
     * Removes zone id from IPv6 address
     *
     * @param ipv6 address
     * @return trimmed IPv6 address
     */
    private static String trimScopeId(String ipv6) {
        // A null input yields index 0, which fails the check below and returns null unchanged.
        // Only a '%' after the first character counts: for "fe80::1%wlan0" the index is 7 and the
        // result is "fe80::1", while "%x" is returned as is.
        int scopeIdx = ipv6 != null ? ipv6.indexOf("%") : 0;
        if (scopeIdx > 0) {
            return ipv6.substring(0, scopeIdx);
        }
        return ipv6;
    }

    /**
     * Collect data about active network interfaces
     *
     * @param context activity's context
     * @return interfaces info list
     */
    @SuppressLint("MissingPermission")
    public static JSONArray getNetworksInfo(Context context, JSONObject options) {
        // Returns one JSON object per network and skips objects that ended up with no keys. Any
        // exception stops the walk and returns the networks gathered so far. On Lollipop and later
        // it walks getAllNetworks() and reads LinkProperties and NetworkCapabilities; on older
        // releases it falls back to connected NetworkInfo entries. The options object is read
        // without a null check, so a null one throws at the first option read and the catch
        // returns a truncated result.
        JSONArray nwArray = new JSONArray();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return nwArray;
            }

            // Read once and compared against every network below to decide the active flag; when
            // it is null, no entry is marked active in either branch.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();
                if (networks.length > 0) {
                    for (Network nw : networks) {
                        JSONObject nwObj = new JSONObject();

                        // LinkProperties can be null for a network that has gone away; then only
                        // capability and active data can be recorded for it.
                        LinkProperties linkProps = cm.getLinkProperties(nw);
                        if (linkProps != null) {
                            nwObj.put("iface", linkProps.getInterfaceName());

                            List<LinkAddress> addrList = linkProps.getLinkAddresses();
                            if (!NetworkUtils.isEmpty(addrList)) {
                                JSONArray addrArr = new JSONArray();
                                for (LinkAddress addr : addrList) {
                                    if (addr != null) {
                                        InetAddress inetAddr = addr.getAddress();
                                        if (inetAddr == null) {
                                            continue;
                                        }

                                        JSONObject addrObj = new JSONObject();

                                        String hostAddr = inetAddr.getHostAddress();
                                        // getCanonicalHostName may do a reverse DNS lookup, so
                                        // this loop can block on the network; when no name
                                        // resolves it returns the literal address, and the
                                        // hostname key is written only when the two differ.
                                        String canonicalHostName = inetAddr.getCanonicalHostName();
                                        if (!TextUtils.equals(canonicalHostName, hostAddr)) {
                                            addrObj.put("hostname", canonicalHostName);
                                        }

                                        addrObj.put("addr", hostAddr);

                                        if (options.optBoolean("prefixLen")) {
                                            int prefixLen = addr.getPrefixLength();
                                            addrObj.put("prefixLen", prefixLen);
                                        }
                                        addrArr.put(addrObj);
                                    }
                                }

                                // addrs is written even when every entry was skipped, as an empty
                                // array.
                                nwObj.put("addrs", addrArr);

                                // The DHCP server is read only when the interface has at least one
                                // address and the dhcpServer option is on, because this block sits
                                // inside the address check; getDhcpServerAddress exists from
                                // Android R.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                                        options.optBoolean("dhcpServer")) {
                                    Inet4Address dhcpServerAddr = linkProps.getDhcpServerAddress();
                                    if (dhcpServerAddr != null) {
                                        String dhcpHostAddress = dhcpServerAddr.getHostAddress();
                                        String dhcpCanonicalHostName = dhcpServerAddr.getCanonicalHostName();

                                        JSONObject dhcpObj = new JSONObject();

                                        if (!TextUtils.equals(dhcpCanonicalHostName, dhcpHostAddress)) {
                                            dhcpObj.put("hostname", dhcpCanonicalHostName);
                                        }

                                        dhcpObj.put("addr", dhcpHostAddress);
                                        nwObj.put("dhcp", dhcpObj);
                                    }
                                }
                            }

                            ProxyInfo httpProxy = linkProps.getHttpProxy();
                            if (httpProxy != null) {
                                JSONObject proxyObj = proxyInfoToJson(httpProxy);
                                nwObj.put("proxy", proxyObj);
                            } else {
                                // With no proxy in LinkProperties, the hidden getProxyForNetwork
                                // method is tried by reflection only when options.proxy.useRef is
                                // true. A missing method or a non-ProxyInfo result leaves the
                                // network without a proxy key, and errors are swallowed so the DNS
                                // and later fields are still written.
                                JSONObject proxyOptions = options.optJSONObject("proxy");
                                if (proxyOptions != null && proxyOptions.optBoolean("useRef")) {
                                    try {
                                        Method getProxyForNetwork = ConnectivityManager.class.getMethod("getProxyForNetwork", Network.class);
                                        Object proxyInfo = getProxyForNetwork.invoke(cm, nw);
                                        if (proxyInfo instanceof ProxyInfo) {
                                            JSONObject proxyObj = proxyInfoToJson((ProxyInfo) proxyInfo);
                                            nwObj.put("proxy", proxyObj);
                                        }
                                    } catch (Throwable ex) {
                                    }
                                }
                            }

                            List<InetAddress> dnsList = linkProps.getDnsServers();
                            if (!NetworkUtils.isEmpty(dnsList)) {
                                for (int dns = 0; dns < dnsList.size(); dns++) {
                                    InetAddress dnsSrv = dnsList.get(dns);
                                    if (dnsSrv != null) {
                                        JSONObject dnsObj = new JSONObject();

                                        String hostAddr = dnsSrv.getHostAddress();
                                        String canonicalHostName = dnsSrv.getCanonicalHostName();
                                        if (!TextUtils.equals(canonicalHostName, hostAddr)) {
                                            dnsObj.put("hostname", canonicalHostName);
                                        }

                                        dnsObj.put("addr", hostAddr);
                                        // Keys are numbered from the list position plus one, so
                                        // DNS servers [a, b] give dns1 and dns2; a null entry
                                        // leaves a gap, e.g. [a, null, c] gives dns1 and dns3.
                                        nwObj.put(String.format(Locale.ENGLISH, "dns%d", dns + 1), dnsObj);
                                    }
                                }
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // privateDnsActive is written only when true, and the server name
                                // only when it is non-empty.
                                if (linkProps.isPrivateDnsActive()) {
                                    nwObj.put("privateDnsActive", true);
                                }
                                String privateDns = linkProps.getPrivateDnsServerName();
                                if (!TextUtils.isEmpty(privateDns)) {
                                    nwObj.put("privateDnsName", privateDns);
                                }
                            }

                            String domains = linkProps.getDomains();
                            if (!TextUtils.isEmpty(domains)) {
                                nwObj.put("domains", domains);
                            }
                        }

                        // Transports and capabilities are reported only for the integer constants
                        // the caller lists in options.trans and options.caps; a missing array
                        // skips that part.
                        NetworkCapabilities nwCap = cm.getNetworkCapabilities(nw);
                        if (nwCap != null) {
                            JSONArray transports = options.optJSONArray("trans");
                            if (transports != null) {
                                putTransports(nwObj, nwCap, transports);
                            }

                            JSONArray capabilities = options.optJSONArray("caps");
                            if (capabilities != null) {
                                putCapabilities(nwObj, nwCap, capabilities);
                            }
                        }

                        // Tri-state: null when capability or active info is missing, false for a
                        // VPN that is not the active type, true on a match; only true produces an
                        // output key.
                        Boolean isActiveNetwork = null;
                        if (nwCap != null && activeNetwork != null) {
                            int activeNwType = activeNetwork.getType();
                            // VPN is tested first, so a VPN network whose capabilities also list
                            // another transport is judged only against the VPN type and never by
                            // the transport matches below.
                            if (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                // a VPN network is active only when the active network type is VPN
                                if (ConnectivityManager.TYPE_VPN == activeNwType) {
                                    isActiveNetwork = true;
                                } else {
                                    isActiveNetwork = false;
                                }
                            } else {
                                // Maps the legacy active type to a transport: an active TYPE_WIFI
                                // flags every non-VPN network with TRANSPORT_WIFI, so two such
                                // networks are both marked, and active types outside these four
                                // never match.
                                if ((activeNwType == ConnectivityManager.TYPE_MOBILE &&
                                        nwCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ||
                                        (activeNwType == ConnectivityManager.TYPE_WIFI &&
                                                nwCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ||
                                        (activeNwType == ConnectivityManager.TYPE_BLUETOOTH &&
                                                nwCap.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) ||
                                        (activeNwType == ConnectivityManager.TYPE_ETHERNET &&
                                                nwCap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                                    isActiveNetwork = true;
                                }
                            }
                        }
                        if (isActiveNetwork != null && isActiveNetwork == true) {
                            nwObj.put("active", true);
                        }

                        if (nwObj.length() > 0) {
                            nwArray.put(nwObj);
                        }
                    }
                }
            } else {
                // Pre-Lollipop path: only connected entries are reported, described by type and
                // subtype names instead of interface data.
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                if (networks.length > 0) {
                    for (NetworkInfo nwInfo : networks) {
                        if (nwInfo != null && nwInfo.isConnected()) {
                            JSONObject nwObj = new JSONObject();

                            String nwType = nwInfo.getTypeName();
                            if (!TextUtils.isEmpty(nwType)) {
                                nwObj.put("type", nwType);
                            }

                            String nwSubType = nwInfo.getSubtypeName();
                            if (!TextUtils.isEmpty(nwSubType)) {
                                nwObj.put("subtype", nwSubType);
                            }

                            if (options.optBoolean("state")) {
                                // getDetailedState returns an enum that is stored as an object;
                                // org.json serializes it through its toString, e.g. CONNECTED.
                                nwObj.put("state", nwInfo.getDetailedState());
                            }

                            if (options.optBoolean("reason")) {
                                String reason = nwInfo.getReason();
                                if (!TextUtils.isEmpty(reason)) {
                                    nwObj.put("reason", reason);
                                }
                            }

                            String extraInfo = nwInfo.getExtraInfo();
                            if (!TextUtils.isEmpty(extraInfo)) {
                                nwObj.put("extraInfo", extraInfo);
                            }

                            nwObj.put("roaming", nwInfo.isRoaming());

                            // Matched by legacy type only, so every connected entry sharing the
                            // active type is flagged. metered is added only on Jelly Bean and
                            // later with ACCESS_NETWORK_STATE granted, and it describes the active
                            // network as a whole.
                            if (activeNetwork != null && nwInfo.getType() == activeNetwork.getType()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (DeviceInfoCollector.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                                        nwObj.put("metered", cm.isActiveNetworkMetered());
                                    }
                                }
                                nwObj.put("active", true);
                            }

                            if (nwObj.length() > 0) {
                                nwArray.put(nwObj);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return nwArray;
    }

    /**
     * Converts saved Wi-Fi configurations into an array, one object per entry in list order.
     * options is the confNets sub-object, and getWifiInfo calls this only when
     * NetworkUtils.isEmpty returns false for the list. An exception outside the per-field try
     * blocks stops the loop and returns the entries collected so far.
     */
    @SuppressLint("MissingPermission")
    private static JSONArray getConfiguredNetworksInfo(List<android.net.wifi.WifiConfiguration> confNets, JSONObject options) {
        JSONArray nwsArr = new JSONArray();

        try {
            for (WifiConfiguration nwConf : confNets) {
                JSONObject nwConfObj = new JSONObject();
                // Saved SSIDs are usually wrapped in double quotes, so "\"Home\"" becomes Home; a
                // value not wrapped in quotes passes through unchanged.
                String ssid = stripQuotes(nwConf.SSID);
                nwConfObj.put("ssid", ssid);

                if (nwConf.hiddenSSID) {
                    nwConfObj.put("hidden", true);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // enterprise is true only when an enterprise config exists and its EAP method
                    // is anything other than NONE; before API 18 the key is omitted.
                    boolean enterprise = nwConf.enterpriseConfig != null && nwConf.enterpriseConfig.getEapMethod() != WifiEnterpriseConfig.Eap.NONE;
                    nwConfObj.put("enterprise", enterprise);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ProxyInfo proxy = nwConf.getHttpProxy();
                    if (proxy != null) {
                        JSONObject proxyObj = proxyInfoToJson(proxy);
                        nwConfObj.put("proxy", proxyObj);
                    }
                }

                JSONArray secs = new JSONArray();
                // Bit positions in allowedKeyManagement line up with indexes in KeyMgmt.strings,
                // so each set bit becomes its name; a config with no bits set yields an empty
                // security array.
                for (int sec = 0; sec < WifiConfiguration.KeyMgmt.strings.length; sec++) {
                    if (nwConf.allowedKeyManagement.get(sec)) {
                        secs.put(WifiConfiguration.KeyMgmt.strings[sec]);
                    }
                }

                nwConfObj.put("security", secs);

                // Unlike the proxy option in getNetworksInfo, useRef defaults to true here, so the
                // reflective reads run unless the caller sets it to false. Each field sits in its
                // own try block because any of them may be absent or inaccessible on a given
                // release, and one failure must not drop the others.
                if (options.optBoolean("useRef", true)) {
                    try {
                        Field creatorNameField = WifiConfiguration.class.getField("creatorName");
                        String creatorName = (String) creatorNameField.get(nwConf);

                        if (!TextUtils.isEmpty(creatorName)) {
                            // Creator names equal to the fixed system value or the literal text
                            // "null" are dropped, so only other creators are reported; the same
                            // filter applies to the modifier below.
                            if (!"android.uid.system:1000".equals(creatorName) &&
                                    !"null".equals(creatorName)) {
                                nwConfObj.put("creator", creatorName);
                            }
                        }
                    } catch (Throwable e) {
                    }

                    try {
                        Field lastUpdateNameField = WifiConfiguration.class.getField("lastUpdateName");
                        String lastUpdateName = (String) lastUpdateNameField.get(nwConf);

                        if (!TextUtils.isEmpty(lastUpdateName)) {
                            if (!"android.uid.system:1000".equals(lastUpdateName) &&
                                    !"null".equals(lastUpdateName)) {
                                nwConfObj.put("modifier", lastUpdateName);
                            }
                        }
                    } catch (Throwable e) {
                    }

                    try {
                        Field trustedField = WifiConfiguration.class.getField("trusted");
                        boolean trusted = trustedField.getBoolean(nwConf);
                        nwConfObj.put("trusted", trusted);
                    } catch (Throwable e) {
                    }

                    try {
                        Field validated = WifiConfiguration.class.getField("validatedInternetAccess");
                        boolean validatedInternetAccess = validated.getBoolean(nwConf);
                        nwConfObj.put("validated", validatedInternetAccess);
                    } catch (Throwable e) {
                    }

                    try {
                        Field dhcpServerField = WifiConfiguration.class.getField("dhcpServer");
                        String dhcpServer = (String) dhcpServerField.get(nwConf);
                        if (!TextUtils.isEmpty(dhcpServer)) {
                            nwConfObj.put("dhcpServer", dhcpServer);
                        }
                    } catch (Throwable e) {
                    }

                    try {
                        Field numAssocField = WifiConfiguration.class.getField("numAssociation");
                        int numAssoc = numAssocField.getInt(nwConf);
                        nwConfObj.put("assocs", numAssoc);
                    } catch (Throwable e) {
                    }

                    try {
                        Field meteredHintField = WifiConfiguration.class.getField("meteredHint");
                        boolean meteredHint = meteredHintField.getBoolean(nwConf);
                        nwConfObj.put("metered", meteredHint);
                    } catch (Throwable e) {
                    }
                }

                nwsArr.put(nwConfObj);
            }
        } catch (Throwable ignored) {
        }

        return nwsArr;
    }

    /**
     * Compute data transfer statistics
     *
     * @return data transfer statistics
     */
    public static JSONObject getTrafficStats() {
        // TrafficStats counters are cumulative since boot, and a device that cannot report them
        // returns UNSUPPORTED, which is stored as is without filtering.
        JSONObject statsObj = new JSONObject();

        long mobileTx = TrafficStats.getMobileTxBytes();
        long mobileRx = TrafficStats.getMobileRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();
        long totalRx = TrafficStats.getTotalRxBytes();
        try {
            statsObj.put("mobileTx", mobileTx);
            statsObj.put("mobileRx", mobileRx);

            statsObj.put("totalTx", totalTx);
            statsObj.put("totalRx", totalRx);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statsObj;
    }

    /**
     * Collect data about network proxy
     *
     * @param context activity's context
     * @return network proxy info
     */
    @SuppressLint("PrivateApi")
    public static JSONObject getProxyInfo(Context context) {
        // Tries sources in order and returns at the first that yields data: the hidden
        // ConnectivityManager.getProxy via reflection, then the http.proxyHost and http.proxyPort
        // system properties. The ProxySelector and Settings.Global lookups sit inside the catch of
        // the system-property step, so they run only if that step throws.
        JSONObject proxyObj = new JSONObject();

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return proxyObj;
        }
        try {
            // getProxy returns an instance of the hidden android.net.ProxyProperties class, so its
            // getters are also called by reflection. If the class or a getter is missing, keys
            // already put stay in proxyObj and the later steps may add to or overwrite them.
            Method getProxy = ConnectivityManager.class.getMethod("getProxy");
            Object proxyProperties = getProxy.invoke(cm);

            if (proxyProperties != null) {
                Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                Object host = proxyPropertiesClass.getMethod("getHost").invoke(proxyProperties);
                if (host instanceof String && ((String) host).length() > 0) {
                    proxyObj.put("host", host);
                }

                Object port = proxyPropertiesClass.getMethod("getPort").invoke(proxyProperties);
                proxyObj.put("port", port);

                Object exclusionList = proxyPropertiesClass.getMethod("getExclusionList").invoke(proxyProperties);
                if (exclusionList instanceof String && ((String) exclusionList).length() > 0) {
                    proxyObj.put("exclusionList", exclusionList);
                }

                // A non-null ProxyProperties ends the search even when the host was empty, so an
                // object holding only a port can be returned.
                return proxyObj;
            }
        } catch (Throwable ignored) {
        }

        try {
            // Both properties are strings, so port is stored as text here, whereas the other
            // sources store it as an int.
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");

            if (!TextUtils.isEmpty(proxyHost)) {
                proxyObj.put("host", proxyHost);
            }
            if (!TextUtils.isEmpty(proxyPort)) {
                proxyObj.put("port", proxyPort);
            }
        } catch (Throwable ignored1) {
            try {
                // The default ProxySelector is asked for a fixed HTTP URI, and the first
                // non-DIRECT entry with a socket address wins; a resolved address gives its
                // literal with any IPv6 scope id removed, an unresolved one gives its host name.
                List<Proxy> proxyList = ProxySelector.getDefault().select(new URI("http://www.google.com/"));
                for (Proxy proxy : proxyList) {
                    if (proxy.type() != Proxy.Type.DIRECT) {
                        SocketAddress sa = proxy.address();
                        if (sa instanceof InetSocketAddress) {
                            InetSocketAddress inetSock = (InetSocketAddress) sa;
                            InetAddress inetAddress = inetSock.getAddress();
                            String hostName;
                            if (inetAddress != null) {
                                hostName = inetAddress.getHostAddress();
                                if (inetAddress instanceof Inet6Address) {
                                    hostName = trimScopeId(hostName);
                                }
                            } else {
                                hostName = inetSock.getHostName();
                            }
                            proxyObj.put("host", hostName);
                            proxyObj.put("port", inetSock.getPort());
                            return proxyObj;
                        }
                    }
                }
            } catch (Throwable ignored2) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Reads the global HTTP proxy from Settings.Global by these keys. Port -1 is
                    // the default for an absent key, so only non-negative ports are written. Each
                    // key is written independently, so a host without a port is possible.
                    String globalProxyHost = Settings.Global.getString(cr, "global_http_proxy_host");
                    if (!TextUtils.isEmpty(globalProxyHost)) {
                        proxyObj.put("host", globalProxyHost);
                    }

                    int port = Settings.Global.getInt(cr, "global_http_proxy_port", -1);
                    if (port >= 0) {
                        proxyObj.put("port", port);
                    }

                    String exclusionList = Settings.Global.getString(cr, "global_http_proxy_exclusion_list");
                    if (!TextUtils.isEmpty(exclusionList)) {
                        proxyObj.put("exclusionList", exclusionList);
                    }
                } catch (Throwable ignored3) {
                }
            }
        }

        return proxyObj;
    }

    /**
     * Lets JSONException propagate to the callers' try blocks. Host and port are copied directly;
     * blank exclusion entries are dropped and the key is omitted when nothing is left, e.g. ["",
     * "*.local"] gives ["*.local"].
     */
    private static JSONObject proxyInfoToJson(ProxyInfo proxyInfo) throws JSONException {
        JSONObject proxyObj = new JSONObject();
        proxyObj.put("host", proxyInfo.getHost());
        proxyObj.put("port", proxyInfo.getPort());

        String[] exclusions = proxyInfo.getExclusionList();
        if (exclusions != null && exclusions.length > 0) {
            JSONArray exclusionArr = new JSONArray();
            for (String ex : exclusions) {
                if (!TextUtils.isEmpty(ex)) {
                    exclusionArr.put(ex);
                }
            }
            if (exclusionArr.length() > 0) {
                proxyObj.put("exclusionList", exclusionArr);
            }
        }
        return proxyObj;
    }

    /**
     * Collect non-loopback addresses of all network interfaces
     *
     * @return addresses keyed by interface name
     */
    public static JSONObject getInterfacesInfo(JSONObject options) {
        // Returns an object keyed by interface display name, each holding an addrs array. An
        // interface whose addresses are all loopback or null is left out, and a failure mid-walk
        // returns what was gathered.
        JSONObject ifacesObj = new JSONObject();
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces.hasMoreElements()) {
                while (ifaces.hasMoreElements()) {
                    NetworkInterface iface = ifaces.nextElement();
                    List<InterfaceAddress> ifaceAddrs = iface.getInterfaceAddresses();
                    if (!NetworkUtils.isEmpty(ifaceAddrs)) {
                        JSONObject ifaceObj = new JSONObject();
                        String displayName = iface.getDisplayName();
                        if (TextUtils.isEmpty(displayName)) {
                            // A blank display name is replaced by the current count of stored
                            // interfaces, e.g. "2" when two are already stored; interfaces sharing
                            // a name overwrite each other because the key is reused.
                            displayName = String.valueOf(ifacesObj.length());
                        }
                        JSONArray addrArr = new JSONArray();
                        for (InterfaceAddress ifaceAddr : ifaceAddrs) {
                            InetAddress inetAddr = ifaceAddr.getAddress();
                            if (inetAddr != null && !inetAddr.isLoopbackAddress()) {
                                JSONObject addrObj = new JSONObject();
                                String hostAddr = inetAddr.getHostAddress();
                                // The hostname comparison uses the untrimmed address, so for IPv6
                                // the scope id is still present when deciding whether a distinct
                                // name exists; only the stored addr is trimmed.
                                String canonicalHostName = inetAddr.getCanonicalHostName();
                                if (!TextUtils.equals(canonicalHostName, hostAddr)) {
                                    addrObj.put("hostname", canonicalHostName);
                                }
                                if (inetAddr instanceof Inet6Address) {
                                    hostAddr = trimScopeId(hostAddr);
                                }
                                addrObj.put("addr", hostAddr);
                                if (options.optBoolean("prefixLen")) {
                                    addrObj.put("prefixLen", ifaceAddr.getNetworkPrefixLength());
                                }
                                addrArr.put(addrObj);
                            }
                        }
                        if (addrArr.length() > 0) {
                            ifaceObj.put("addrs", addrArr);
                            ifacesObj.put(displayName, ifaceObj);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ifacesObj;
    }

    /**
     * Keeps each requested capability constant the network has, and derives metered from
     * NET_CAPABILITY_NOT_METERED when that constant is among the requested ones. Non-integer
     * entries read as -1 and are skipped.
     */
    private static void putCapabilities(JSONObject nwObj, NetworkCapabilities nwCap, JSONArray capabilities) throws JSONException {
        JSONArray capsArr = new JSONArray();
        Boolean metered = null;
        for (int i = 0; i < capabilities.length(); i++) {
            int cap = capabilities.optInt(i, -1);
            if (NetworkCapabilities.NET_CAPABILITY_NOT_METERED == cap) {
                // metered is the inverse of NOT_METERED: if the request lists it and the network
                // lacks it, metered is true; if the constant was not requested, metered is
                // omitted.
                metered = !nwCap.hasCapability(cap);
            }
            if (cap != -1 && nwCap.hasCapability(cap)) {
                capsArr.put(cap);
            }
        }
        // caps is always written, as an empty array when none of the requested capabilities are
        // present.
        nwObj.put("caps", capsArr);
        if (metered != null) {
            nwObj.put("metered", metered);
        }
    }

    /**
     * Removes surrounding double quotes from SSID
     */
    private static String stripQuotes(String ssid) {
        // The input must be non-null. Both ends must be quotes: "\"Home\"" gives Home, while
        // "Home" and "\"Home" are returned unchanged.
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * Collect data about current Wi-Fi connection, scan results and configured networks
     *
     * @param context activity's context
     * @return Wi-Fi info
     */
    @SuppressLint("MissingPermission")
    public static JSONObject getWifiInfo(Context context, JSONObject options) {
        // Builds one object from WifiManager: current SSID and IP, optional frequency, link speed
        // and signal, DHCP data, scan results and saved networks. dhcpInfo defaults to on, the
        // other boolean options default to off, and saved networks are read only when a confNets
        // object is given. An exception anywhere ends collection and returns the keys written so
        // far.
        JSONObject wifiObj = new JSONObject();
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return wifiObj;
            }

            WifiInfo connInfo = wm.getConnectionInfo();
            String ssid = connInfo.getSSID();
            // The unknown-SSID placeholder and empty values are skipped; quotes are stripped only
            // from Jelly Bean MR1 on, where getSSID returns UTF-8 names quoted.
            if (!"<unknown ssid>".equals(ssid) && !TextUtils.isEmpty(ssid)) {
                wifiObj.put("ssid", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? stripQuotes(ssid) : ssid);
            }

            int ipAddr = connInfo.getIpAddress();
            // Zero is treated as no address; otherwise the packed integer is converted by
            // NetworkUtils.intToIpAddress.
            if (ipAddr != 0) {
                wifiObj.put("ipAddr", NetworkUtils.intToIpAddress(ipAddr));
            }

            if (options.optBoolean("frequency") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = connInfo.getFrequency();
                if (frequency > 0) {
                    // Stored as text with units, e.g. 5180 gives "5180MHz" and a link speed of 433
                    // gives "433Mbps", whereas scan-result frequencies below stay plain integers.
                    wifiObj.put("freq", frequency + "MHz");
                }
            }

            if (options.optBoolean("linkSpeed")) {
                int linkSpeed = connInfo.getLinkSpeed();
                if (linkSpeed > 0) {
                    wifiObj.put("linkSpeed", linkSpeed + "Mbps");
                }
            }

            if (options.optBoolean("signalLevel")) {
                int rssi = connInfo.getRssi();
                // Readings at or below -127 are skipped; calculateSignalLevel maps the RSSI onto
                // 100 levels, 0 to 99.
                if (rssi > -127) {
                    wifiObj.put("signalLevel", WifiManager.calculateSignalLevel(rssi, 100));
                }
            }

            // DHCP fields are written even when zero; each packed integer is converted the same
            // way as ipAddr, and leaseDur is the raw lease duration.
            if (options.optBoolean("dhcpInfo", true)) {
                DhcpInfo dhcp = wm.getDhcpInfo();
                JSONObject dhcpObj = new JSONObject();
                dhcpObj.put("ipAddr", NetworkUtils.intToIpAddress(dhcp.ipAddress));
                dhcpObj.put("gw", NetworkUtils.intToIpAddress(dhcp.gateway));
                dhcpObj.put("nm", NetworkUtils.intToIpAddress(dhcp.netmask));
                dhcpObj.put("dns1", NetworkUtils.intToIpAddress(dhcp.dns1));
                dhcpObj.put("dns2", NetworkUtils.intToIpAddress(dhcp.dns2));
                dhcpObj.put("dhcpAddr", NetworkUtils.intToIpAddress(dhcp.serverAddress));
                dhcpObj.put("leaseDur", dhcp.leaseDuration);
                wifiObj.put("dhcp", dhcpObj);
            }

            // scan results need location permission on M+ (fine on Q+) and Wi-Fi state permission
            if (options.optBoolean("scanResults") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                    && (DeviceInfoCollector.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || DeviceInfoCollector.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DeviceInfoCollector.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && DeviceInfoCollector.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                // The gate above groups as: option on, and (before M, or M through P with coarse
                // or fine location, or Q and later with fine location), and ACCESS_WIFI_STATE
                // granted; on P with only coarse location it passes, on Q with only coarse
                // location it does not.
                List<ScanResult> scanResults = wm.getScanResults();
                JSONArray scanArr = new JSONArray();
                for (ScanResult result : scanResults) {
                    JSONObject resultObj = new JSONObject();
                    // The raw SSID is stored without quote stripping.
                    resultObj.put("ssid", result.SSID);
                    if (options.optBoolean("frequency")) {
                        resultObj.put("freq", result.frequency);
                    }
                    resultObj.put("caps", result.capabilities);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && options.optBoolean("channelWidth")) {
                        // channelWidth indexes a six-label table, e.g. 2 gives "80MHz"; an index
                        // outside it throws and ends the whole Wi-Fi collection through the outer
                        // catch, so later scan results and confNets are not added.
                        resultObj.put("channelWidth",
                                (new String[]{"20MHz", "40MHz", "80MHz", "160MHz", "80+80MHz", "320MHz"})[result.channelWidth]);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CharSequence venueName = result.venueName;
                        if (!TextUtils.isEmpty(venueName)) {
                            resultObj.put("venueName", venueName);
                        }
                    }
                    if (options.optBoolean("signalLevel")) {
                        // Unlike the connection RSSI above, scan levels are converted without the
                        // -127 filter.
                        resultObj.put("signalLevel", WifiManager.calculateSignalLevel(result.level, 100));
                    }
                    scanArr.put(resultObj);
                }
                wifiObj.put("scanResults", scanArr);
            }

            // The confNets object is passed down as that method's options; an empty resulting
            // array adds no key.
            JSONObject confNetsOptions = options.optJSONObject("confNets");
            if (confNetsOptions != null) {
                List<WifiConfiguration> confNets = wm.getConfiguredNetworks();
                if (!NetworkUtils.isEmpty(confNets)) {
                    JSONArray confNetsArr = getConfiguredNetworksInfo(confNets, confNetsOptions);
                    if (confNetsArr.length() > 0) {
                        wifiObj.put("confNets", confNetsArr);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return wifiObj;
    }

    /**
     * Mirrors putCapabilities without the metered step: only requested transport constants the
     * network has are kept, non-integer entries read as -1 are skipped, and trans is always
     * written, possibly empty.
     */
    private static void putTransports(JSONObject nwObj, NetworkCapabilities nwCap, JSONArray transports) throws JSONException {
        JSONArray transArr = new JSONArray();
        for (int i = 0; i < transports.length(); i++) {
            int transport = transports.optInt(i, -1);
            if (transport != -1 && nwCap.hasTransport(transport)) {
                transArr.put(transport);
            }
        }
        nwObj.put("trans", transArr);
    }
}
