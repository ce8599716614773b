/*
 * Static helpers that collect device, OS, hardware, user and environment attributes and return
 * them as JSON values, strings or numbers for the rest of the SDK. Most methods catch their own
 * failures and return a fallback instead of throwing: "FAILURE", "UNKNOWN", -2, an empty JSON
 * value, or null. Several collectors read configuration through ConfigLookup and ConfigUtils, so
 * which cpuinfo fields and environment variables are gathered depends on that config, and those
 * methods return null when it is absent. Hook-framework detection combines class loading, a
 * call-stack probe and a scan of the process memory map. The methods share no mutable state and
 * need no particular call order, though most need a Context.
 */
package unnamed;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.display.DisplayManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.system.Os;
import android.system.StructUtsname;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.forter.mobile.fortersdk.api.ForterClient;
import com.forter.mobile.fortersdk.api.ForterClientProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and made only of static members, so it cannot be instantiated directly and is used only
 * through its static methods.
 */
public abstract class DeviceInfoCollector {
    /**
     * Builds an array holding "xposed", "cydia", both or neither. Checks run from cheapest to most
     * expensive: class lookups first, then a call-stack probe, then a scan of /proc/self/maps.
     * Each later stage runs only while at least one framework is still undetected. Once found, a
     * flag is never cleared.
     */
    public static JSONArray getHookFrameworks() {
        JSONArray frameworks = new JSONArray();
        // Stays null if getSystemClassLoader throws. The two helpers then skip the loader lookup
        // and rely only on Class.forName and the class path.
        ClassLoader classLoader = null;
        try {
            classLoader = ClassLoader.getSystemClassLoader();
        } catch (Throwable t) {
            // ignore
        }

        boolean hasXposed = false;
        boolean hasCydia = false;
        // Any Throwable in a later stage lands in the outer catch. Flags already set are kept, so
        // a failing maps read still reports what the class checks found.
        try {
            hasXposed = isXposedLoaded(classLoader);
            hasCydia = isSubstrateLoaded(classLoader);
            BufferedReader br = null;
            try {
                if (!hasXposed || !hasCydia) {
                    try {
                        // Throwing and immediately catching a local exception is a simple way to
                        // capture the current thread's call stack without extra APIs.
                        throw new Exception("probe");
                    } catch (Exception ex) {
                        // hook frameworks leave their own frames on the call stack
                        int zygoteInitCount = 0;
                        for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                            final String clsName = stackTraceElement.getClassName();
                            // Each loop breaks early only once both flags are set. Otherwise it
                            // keeps scanning, so the remaining framework can still be found in the
                            // same pass.
                            if ("de.robv.android.xposed.XposedBridge".equals(clsName)) {
                                hasXposed = true;
                                if (hasCydia) {
                                    break;
                                }
                            } else if ((clsName != null && clsName.startsWith("com.saurik.substrate")) || ("com.android.internal.os.ZygoteInit".equals(clsName) && ++zygoteInitCount == 2)) {
                                hasCydia = true;
                                if (hasXposed) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!hasXposed || !hasCydia) {
                    // /proc/self/maps lists this process's memory mappings, and file-backed lines
                    // end with the mapped file's path, which is why the checks below use endsWith.
                    br = new BufferedReader(new FileReader("/proc/self/maps"));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Any one of these file names marks the first framework; the list in the
                        // else-branch marks the second. A line is tested against the first list
                        // before the second.
                        if (line.endsWith("app_process32_xposed") || line.endsWith("app_process64_xposed") || line.endsWith("libxposed_art.so") || line.endsWith("libxposed_dalvik.so") || line.endsWith("XposedBridge.jar")) {
                            hasXposed = true;
                            if (hasCydia) {
                                break;
                            }
                        } else if (line.endsWith("libsubstrate.so") || line.endsWith("libsubstrate-dvm.so") || line.endsWith("libDalvikLoader.cy.so") || line.endsWith("libAndroidLoader.so") || line.endsWith("libAndroidCydia.cy.so") || line.endsWith("libAndroidBootstrap0.so")) {
                            hasCydia = true;
                            if (hasXposed) {
                                break;
                            }
                        }
                    }
                }
            } finally {
                // Closing happens in finally so the reader is released even when a readLine fails.
                // A failure on close is swallowed, so it cannot hide flags already set.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        // Results are appended in a fixed order, "xposed" before "cydia", so the array reads the
        // same way whenever both are present.
        if (hasXposed) {
            frameworks.put("xposed");
        }

        if (hasCydia) {
            frameworks.put("cydia");
        }
        return frameworks;
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is "cpu" followed by digits.
     * For example, cpu0 through cpu7 give 8, while cpufreq and cpuidle are rejected because
     * matches() needs the full name to fit. The method returns 1 when listing fails or any
     * Throwable occurs.
     */
    public static int getCpuCount() {
        try {
            File cpusPath = new File("/sys/devices/system/cpu/");
            final Pattern cpuPattern = Pattern.compile("cpu[0-9]+");
            File[] cpus = cpusPath.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname != null && cpuPattern.matcher(pathname.getName()).matches();
                }
            });

            // listFiles returns null when the path is not a readable directory, and that case
            // falls back to 1 rather than 0.
            return cpus != null ? cpus.length : 1;
        } catch (Throwable t) {
            // ignore
        }
        return 1;
    }

    /**
     * Treats null, an empty string and "unknown" in any letter case as missing, so "Unknown" and
     * "UNKNOWN" both count.
     */
    private static boolean isUnknownValue(String s) {
        return (s == null || s.length() <= 0 || "unknown".equalsIgnoreCase(s));
    }

    /**
     * Copies Build constants into one JSON object. The API 23 fields sit in their own try, so a
     * failure there is reported through sendError and collection goes on. A JSONException anywhere
     * else stops filling, and the object is returned with whatever keys were added before it.
     */
    @SuppressLint({"NewApi", "HardwareIds"})
    public static JSONObject getBuildInfo() {
        final JSONObject build = new JSONObject();
        try {
            build.put("ID", Build.ID);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    build.put("VERSION_BASE_OS", Build.VERSION.BASE_OS);
                    build.put("VERSION_PREVIEW_SDK_INT", Build.VERSION.PREVIEW_SDK_INT);
                    build.put("VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
                }
            } catch (Throwable t) {
                ForterClientProxy.getInstance()
                        .sendError("OSUtils => Failed collecting API>22 params: ".concat(String.valueOf(t)));
            }
            //noinspection deprecation
            build.put("VERSION_CODENAME", Build.VERSION.CODENAME);
            //noinspection deprecation
            build.put("VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
            build.put("VERSION_RELEASE", Build.VERSION.RELEASE);
            build.put("VERSION_SDK_INT", Build.VERSION.SDK_INT);
            // Reads the device's first API level from a system property, passing 0 as the default.
            build.put("FIRST_SDK_INT", SystemPropertyReader.getProperty("ro.product.first_api_level", 0));

            build.put("BOARD", Build.BOARD);
            build.put("BRAND", Build.BRAND);
            build.put("BOOTLOADER", Build.BOOTLOADER);
            build.put("DEVICE", Build.DEVICE);
            build.put("DISPLAY", Build.DISPLAY);
            build.put("FINGERPRINT", Build.FINGERPRINT);
            build.put("HARDWARE", Build.HARDWARE);
            build.put("MANUFACTURER", Build.MANUFACTURER);
            build.put("MODEL", Build.MODEL);
            build.put("PRODUCT", Build.PRODUCT);

            // SERIAL is taken from TelephonyInfo.getSerial rather than from the Build class.
            build.put("SERIAL", TelephonyInfo.getSerial());
            build.put("TAGS", Build.TAGS);
            build.put("TYPE", Build.TYPE);
            build.put("TIME", Build.TIME);

            build.put("USER", Build.USER);
            build.put("HOST", Build.HOST);

            // Uses getRadioVersion on API 14 and above, and the older static Build.RADIO field
            // below that.
            build.put("RADIO", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Build.getRadioVersion() : Build.RADIO);

            build.put("CPU_ABI", getCpuAbi());

            final String manufacturer = Build.MANUFACTURER;

            // Only an exact lowercase "samsung" manufacturer adds SALES_CODE. The nested lookup
            // passes ro.csc.sales_code as the default for ril.sales_code, and "unknown" as the
            // default for that.
            if ("samsung".equals(manufacturer)) {
                build.put("SALES_CODE", SystemPropertyReader.getProperty(
                        "ril.sales_code",
                        SystemPropertyReader.getProperty("ro.csc.sales_code", "unknown")));
            }
        } catch (JSONException je) {
            // ignore
        }
        return build;
    }

    /**
     * Copies selected fields from /proc/cpuinfo according to the "struct" object of the "cpuInfo"
     * config. Its "keys" array names the fields to copy, and "getAllKeys" additionally records
     * every field name seen under the result key "keys". Requested values are stored under their
     * normalized key names.
     */
    public static JSONObject getCpuInfo() {
        final JSONObject res = new JSONObject();
        try {
            final PropertyQuery[] cpuInfoConfig = ConfigLookup.find("cpuInfo");
            if (cpuInfoConfig == null) {
                // Returning null here, rather than an empty object, lets callers tell "no config"
                // apart from "config present but nothing matched".
                return null;
            }

            final JSONObject struct = ConfigUtils.getObject(
                    cpuInfoConfig,
                    "struct");

            if (NetworkUtils.isEmpty(struct)) {
                return res;
            }

            final JSONArray keysArr = struct.optJSONArray("keys");
            final Set<String> keys;
            if (!NetworkUtils.isEmpty(keysArr)) {
                keys = new HashSet<>();
                for (int i = 0; i < keysArr.length(); ++i) {
                    final String key = keysArr.optString(i);
                    if (!TextUtils.isEmpty(key)) {
                        keys.add(key);
                    }
                }
            } else {
                // A missing or empty "keys" array leaves keys null, so no values are copied; only
                // the all-keys listing can then produce output.
                keys = null;
            }

            final boolean searchForAllKeys = struct.optBoolean("getAllKeys");

            final Set<String> collectedKeys;
            if (searchForAllKeys) {
                collectedKeys = new HashSet<>();
            } else {
                collectedKeys = null;
            }

            // The file is opened only when there is something to look for: a requested key or the
            // all-keys listing.
            if (!NetworkUtils.isEmpty(keys) || searchForAllKeys) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/cpuinfo"));
                    String line;
                    // The delimiter takes tabs before the colon and whitespace after it. So "model
                    // name\t: ARMv7" splits into "model name" and "ARMv7", and the limit of 2
                    // keeps any later colons inside the value.
                    final Pattern delim = Pattern.compile("\\t*:\\s*");
                    while ((line = br.readLine()) != null) {
                        if (line.contains(":")) {
                            String[] entry = delim.split(line, 2);
                            if (entry.length > 0) {
                                // Both the collected names and the lookup in keys use
                                // NetworkUtils.toKey output, so config keys only match if they are
                                // written in that normalized form.
                                final String key = NetworkUtils.toKey(entry[0]);
                                if (!TextUtils.isEmpty(key)) {
                                    if (collectedKeys != null) {
                                        collectedKeys.add(key);
                                    }

                                    if (keys != null && keys.contains(key)) {
                                        final String value = (entry.length > 1) ? entry[1] : "N/A";
                                        try {
                                            res.put(key, value);
                                            // Removing a found key means only its first occurrence
                                            // is copied. Later blocks that repeat the same field,
                                            // as per-processor sections do, are ignored. When the
                                            // last requested key is found and no full listing is
                                            // wanted, reading stops early.
                                            keys.remove(key);
                                            if (!searchForAllKeys && keys.size() <= 0) {
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            // ignore
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Throwable t) {
                    // ignore
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ioe) {
                        // ignore
                    }
                }
            }

            // Names are joined with commas in HashSet iteration order, so the order in "keys" is
            // not stable and should not be relied on.
            if (searchForAllKeys && collectedKeys != null) {
                if (collectedKeys.size() > 0) {
                    res.put("keys", TextUtils.join(",", collectedKeys));
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return res;
    }

    /**
     * Fills metrics for the default display through the given context's WindowManager, using
     * getMetrics. Compare getRealDisplayMetrics, which asks for the real metrics and may report a
     * larger size. Returns null when the service is missing or any exception occurs.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics;
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Goes through the application context, unlike getDisplayMetrics, so the WindowManager
            // is not tied to the caller's own context.
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
                return metrics;
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * Reports kernel architecture and release. On API 21 and above it prefers Os.uname, but only
     * when both machine and release are non-empty. Otherwise it falls back to the os.arch and
     * os.version system properties, either of which may be null and is passed through normalize.
     */
    public static JSONObject getOsInfo() {
        final JSONObject inf = new JSONObject();
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                final StructUtsname uname = Os.uname();
                if (uname != null) {
                    final String arch = uname.machine;
                    final String version = uname.release;

                    if (!TextUtils.isEmpty(arch) && !TextUtils.isEmpty(version)) {
                        putArchVersion(inf, arch, version);
                        // Returning here keeps the uname values from being overwritten by the
                        // fallback properties below.
                        return inf;
                    }
                }
            }

            String arch = null;
            String version = null;
            try {
                arch = System.getProperty("os.arch");
            } catch (SecurityException se) {
                // leave it null
            }
            try {
                version = System.getProperty("os.version");
            } catch (SecurityException se) {
                // leave it null
            }

            putArchVersion(inf, arch, version);
        } catch (Throwable t) {
            // ignore
        }
        return inf;
    }

    /**
     * Both values go through NetworkUtils.normalize. A JSONException on the second put leaves
     * "architecture" set without "version".
     */
    private static void putArchVersion(JSONObject inf, String arch, String version) {
        try {
            inf.put("architecture", NetworkUtils.normalize(arch));
            inf.put("version", NetworkUtils.normalize(version));
        } catch (JSONException jse) {
            // ignore
        }
    }

    /**
     * Lists only non-standard system features: names under the android.hardware and
     * android.software prefixes are skipped. A null array entry is recorded as the string "null".
     * An entry with a null name carries the OpenGL ES version instead, written in hex: 196610
     * gives "reqGlEsVersion=30002".
     */
    public static JSONArray getSystemFeatures(Context context) {
        final JSONArray res = new JSONArray();
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return res;
            }

            final FeatureInfo[] supportedFeatures = pm.getSystemAvailableFeatures();
            if (NetworkUtils.isEmpty(supportedFeatures)) {
                return res;
            }

            for (FeatureInfo fi : supportedFeatures) {
                if (fi == null) {
                    res.put("null");
                } else {
                    final String name = fi.name;
                    if (name != null) {
                        if (name.startsWith("android.hardware") || name.startsWith("android.software")) {
                            continue;
                        }

                        res.put(name);
                    } else {
                        res.put(String.format(Locale.ENGLISH, "reqGlEsVersion=%s",
                                Integer.toHexString(fi.reqGlEsVersion)));
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return res;
    }

    /**
     * Returns "true", "false" or "FAILURE" as strings. The result is "true" when any non-standard
     * feature name has a dot-separated segment equal, ignoring case, to the manufacturer or brand.
     * For manufacturer "acme", the name "com.acme.feature.pen" splits into com, acme, feature and
     * pen, and matches on acme.
     */
    public static String hasManufacturerFeature(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String brand = Build.BRAND;

            // If the manufacturer is unknown, only the brand is compared, and the result is
            // "FAILURE" when the brand is unknown too. A brand equal to the manufacturer is
            // cleared so each segment is compared only once.
            if (isUnknownValue(manufacturer)) {
                if (isUnknownValue(brand)) {
                    return "FAILURE";
                } else {
                    manufacturer = null;
                }
            } else if (manufacturer.equalsIgnoreCase(brand)) {
                brand = null;
            }
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return "FAILURE";
            }

            final FeatureInfo[] supportedFeatures = pm.getSystemAvailableFeatures();
            if (NetworkUtils.isEmpty(supportedFeatures)) {
                // No feature list at all counts as "false", not "FAILURE".
                return Boolean.FALSE.toString();
            }

            for (FeatureInfo fi : supportedFeatures) {
                final String name = fi.name;
                if (name != null) {
                    if (name.startsWith("android.hardware") || name.startsWith("android.software")) {
                        continue;
                    }

                    final String[] bits = name.split("\\.");
                    for (String bit : bits) {
                        if ((manufacturer != null && manufacturer.equalsIgnoreCase(bit)) ||
                                (brand != null && brand.equalsIgnoreCase(bit))) {
                            return Boolean.TRUE.toString();
                        }
                    }
                }
            }
            return Boolean.FALSE.toString();
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /**
     * Asks the context about this process's own pid and uid. The result is
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, which callers compare against
     * GRANTED.
     */
    public static int hasPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * On API 17 and above, reads the default user agent statically without creating a WebView.
     * Older versions build a temporary WebView and destroy it in finally, even after the return
     * value is computed. Any Throwable gives "UNKNOWN".
     */
    public static String getUserAgent(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return WebSettings.getDefaultUserAgent(context);
            } else {
                WebView wb = null;
                try {
                    wb = new WebView(context);
                    return wb.getSettings().getUserAgentString();

                } finally {
                    if (wb != null) {
                        wb.destroy();
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return "UNKNOWN";
    }

    /**
     * Returns whatever the http.agent property holds, which may be null. "UNKNOWN" is returned
     * only when reading the property throws.
     */
    public static String getHttpAgent() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * Gives the primary ABI. Below API 21 it reads the deprecated CPU_ABI field; from 21 it takes
     * the first SUPPORTED_ABIS entry, which is the most preferred, or an empty string when the
     * list is empty.
     */
    private static String getCpuAbi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            return Build.CPU_ABI;
        } else {
            if (Build.SUPPORTED_ABIS.length > 0) {
                return Build.SUPPORTED_ABIS[0];
            } else {
                return "";
            }
        }
    }

    /**
     * Free bytes available to the app, computed as block size times available blocks. The result
     * is -2 on any failure, such as a path StatFs rejects.
     */
    public static long getAvailableStorageBytes(String path) {
        try {
            final StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            }
            //noinspection deprecation
            return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Exception e) {
            return -2L;
        }
    }

    /**
     * Total bytes of the filesystem holding the path, computed as block size times block count. It
     * uses the same long-safe arithmetic as getAvailableStorageBytes and returns -2 on failure.
     */
    public static long getTotalStorageBytes(String path) {
        try {
            final StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            }

            //noinspection deprecation
            return (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception e) {
            return -2L;
        }
    }

    /**
     * Returns total RAM in bytes. On API 16 and above it uses ActivityManager.MemoryInfo.totalMem.
     * Otherwise, or when the service is missing, it parses the first line of /proc/meminfo. Any
     * exception, including a parse error, gives -2.
     */
    public static long getTotalMemory(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo memInf = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memInf);
                    return memInf.totalMem;
                }
            }
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String memTotalLine;
            try {
                // For a first line such as "MemTotal:     1882844 kB", splitting on " kB" keeps
                // "MemTotal:     1882844". The next split on spaces makes the number the last
                // token.
                memTotalLine = reader.readLine().split(" kB")[0];
            } finally {
                reader.close();
            }
            String[] memComponents = memTotalLine.split(" ");
            // The kB figure is parsed as an int and then multiplied by 1024L, so the product is a
            // long: 1882844 becomes 1,928,032,256 bytes.
            return Integer.parseInt(memComponents[memComponents.length - 1]) * 1024L;
        } catch (Exception e) {
            return -2L;
        }
    }

    /**
     * Joins, with ";", the language of every keyboard-mode subtype of every enabled input method,
     * including implicitly enabled subtypes because the second argument is true. For example, two
     * keyboards give "en-US;fr-FR". Duplicates are kept. The result is an empty string when there
     * are none, and "FAILURE" when the service is missing or a call throws.
     */
    public static String getInputMethods(Context context) {
        final InputMethodManager ims = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ims == null) {
            return "FAILURE";
        }

        try {
            final List<InputMethodInfo> inputMethodInfos = ims.getEnabledInputMethodList();
            StringBuilder builder = new StringBuilder();
            for (InputMethodInfo method : inputMethodInfos) {
                final List<InputMethodSubtype> enabledSubtypes = ims.getEnabledInputMethodSubtypeList(method, true);
                for (int i = 0; i < enabledSubtypes.size(); i++) {
                    final InputMethodSubtype subtype = enabledSubtypes.get(i);
                    if (subtype.getMode().equals("keyboard")) {
                        String inputLanguage = "";
                        // The BCP-47 language tag is only available from API 24. When it is absent
                        // or empty, the older locale string is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            inputLanguage = subtype.getLanguageTag();
                        }
                        if (TextUtils.isEmpty(inputLanguage)) {
                            inputLanguage = subtype.getLocale();
                        }

                        // A separator is added only before the second and later entries, so there
                        // is no leading or trailing ";".
                        if (builder.length() > 0) {
                            builder.append(";");
                        }
                        builder.append(inputLanguage);
                    }
                }
            }
            return builder.toString();

        } catch (Exception e) {
            // ignore
        }
        return "FAILURE";
    }

    /**
     * Returns the app-private SharedPreferences file with this fixed name, so every caller reads
     * and writes the same store.
     */
    public static SharedPreferences getSdkPreferences(Context context) {
        return context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the install-from-unknown-sources setting: from Settings.Global on API 17 to 20, and
     * from Settings.Secure below 17 and on 21 to 25. On API 26 and above, neither branch runs and
     * the result is "FAILURE". The setting's value itself may be null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getUnknownSourcesSetting(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Settings.Global.getString(resolver, Settings.Global.INSTALL_NON_MARKET_APPS);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return Settings.Secure.getString(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS);
            }

        } catch (Exception e) {
            // ignore
        }
        return "FAILURE";
    }

    /**
     * Returns the TITLE column of the first row the URI resolves to. "FAILURE" stands in for a
     * null cursor, an empty result, a null title or any exception, so callers always get a
     * non-null string.
     */
    private static String getRingtoneTitle(ContentResolver resolver, Uri uri) {
        String title = null;
        try {

            final String[] titleProp = new String[]{MediaStore.MediaColumns.TITLE};
            Cursor rtCursor = resolver.query(uri, titleProp, null, null, null);

            if (rtCursor != null) {
                if (rtCursor.moveToFirst()) {
                    title = rtCursor.getString(0);
                }
                rtCursor.close();
            }
        } catch (Exception e) {
            /* leave it null */
        }

        if (title == null) {
            title = "FAILURE";
        }

        return title;
    }

    /**
     * Formats the size as "width,height", for example "1080,2340". A null metrics object gives
     * "FAILURE".
     */
    public static String getScreenResolution(DisplayMetrics dm) {
        if (dm != null) {
            return dm.widthPixels + "," + dm.heightPixels;
        }

        return "FAILURE";
    }

    /**
     * On API 17 and above, returns every display known to DisplayManager. Earlier versions only
     * expose the default display, wrapped in a one-element array. Returns null when the service is
     * missing or any Throwable occurs.
     */
    private static Display[] getDisplays(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager != null) {
                    return displayManager.getDisplays();
                }
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    return new Display[]{windowManager.getDefaultDisplay()};
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return null;
    }

    /**
     * Maps each non-default display's id, as a string, to its name: a second display with id 2
     * gives {"2": name}. Below API 17, or when only the default display exists, the object stays
     * empty.
     */
    @SuppressLint("NewApi")
    public static JSONObject getDisplayNames(Context context) {
        final JSONObject res = new JSONObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Display[] displays = getDisplays(context);
                if (displays != null && displays.length > 0) {
                    for (Display display : displays) {
                        if (display == null) {
                            continue;
                        }

                        final int id = display.getDisplayId();
                        if (id == Display.DEFAULT_DISPLAY) {
                            continue;
                        }

                        final String name = display.getName();
                        res.put(String.valueOf(id), name);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return res;
    }

    /**
     * Looks up the variable names listed in the "sysEnviron" config "keys" array. The result is
     * null when the config is missing and empty when the list is empty. Each found name is stored
     * with its value passed through normalize, so variables that are not set are still recorded.
     */
    public static JSONObject getEnvironmentVariables() {
        final JSONObject res = new JSONObject();
        final PropertyQuery[] sysEnvironConfig = ConfigLookup.find("sysEnviron");
        if (sysEnvironConfig == null) {
            return null;
        }

        final JSONArray keysArr = ConfigUtils.getArray(
                sysEnvironConfig,
                "keys");

        if (NetworkUtils.isEmpty(keysArr)) {
            return res;
        }

        Map<String, String> environmentVariables = null;
        try {
            environmentVariables = System.getenv();
        } catch (SecurityException seE) {
            // we are ignoring this
        }

        for (int i = 0; i < keysArr.length(); ++i) {
            // Passing null as the fallback means missing entries come back as null and are skipped
            // by the isEmpty check.
            final String key = keysArr.optString(i, null);
            if (NetworkUtils.isEmpty(key)) {
                continue;
            }

            try {
                String val = null;
                // The System.getenv snapshot is preferred. Os.getenv is used only when that map is
                // unavailable or empty on API 21 and above. Otherwise the key is skipped entirely
                // rather than stored with an empty value.
                if (environmentVariables != null && environmentVariables.size() > 0) {
                    val = environmentVariables.get(key);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val = Os.getenv(key);
                } else {
                    continue;
                }

                val = NetworkUtils.normalize(val);
                res.put(key, val);
            } catch (Throwable t) {
                // ignore
            }
        }
        return res;
    }

    /**
     * Lists the type of every account visible to the app, and only when GET_ACCOUNTS is granted;
     * without it the array stays empty. Types are not de-duplicated, so two accounts of the same
     * type add that type twice.
     */
    public static JSONArray getAccountTypes(Context context) {
        final JSONArray res = new JSONArray();
        try {
            if (DeviceInfoCollector
                    .hasPermission(
                            context,
                            Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                final AccountManager manager = AccountManager.get(context);
                final Account[] accounts = manager.getAccounts();
                for (Account account : accounts) {
                    res.put(account.type);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return res;
    }

    /**
     * Calls ErrorReporter.init before sending, then passes the prefix and the error's message as
     * separate arguments to sendError.
     */
    private static void reportAssertionError(AssertionError ae, String prefix) {
        ErrorReporter.init();
        ForterClient.getInstance().sendError(prefix, ae.getMessage());
    }

    /**
     * Runs the runnable inline when already on the main thread, so it finishes before this
     * returns. From any other thread it is posted to the main looper and runs later, without the
     * caller waiting.
     */
    public static void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == Looper.myLooper()) {
            runnable.run();
            return;
        }
        new Handler(mainLooper).post(runnable);
    }

    /**
     * Looks for storage that is not emulated. On API 21 and above, it returns the path of the
     * first such OBB directory, which is an app-specific folder on that volume rather than its
     * root. Otherwise it returns the primary external storage directory when that is not emulated.
     * Returns null when all storage is emulated or a call throws.
     */
    public static String getExternalStoragePath(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final File[] paths = context.getObbDirs();
                if (paths != null) {
                    for (File path : paths) {
                        if (path != null) {
                            if (!Environment.isExternalStorageEmulated(path)) {
                                return path.getPath();
                            }
                        }
                    }
                }
            }

            final File primaryExternalStorage = Environment.getExternalStorageDirectory();
            if (primaryExternalStorage != null) {
                if (!Environment.isExternalStorageEmulated()) {
                    return primaryExternalStorage.getPath();
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }

    public static JSONObject getBatteryInfo(Context context) {
        final JSONObject res = new JSONObject();
        try {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, so no unregister is needed.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                final int level = batteryStatus.getIntExtra(
                        BatteryManager.EXTRA_LEVEL,
                        -1);

                final int scale = batteryStatus.getIntExtra(
                        BatteryManager.EXTRA_SCALE,
                        0);

                final int health = batteryStatus.getIntExtra(
                        BatteryManager.EXTRA_HEALTH,
                        -1);

                final int isPlugged = batteryStatus.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED,
                        -1);

                // The scale default of 0 guards the division. The percentage is truncated: level
                // 57 of 100 gives 57, while level 3 of 7 gives 42.857, stored as 42.
                if (level != -1 && scale != 0) {
                    res.put("level", (int) ((level / (double) scale) * 100.0));
                }

                if (health != -1) {
                    // Health is stored as the raw BatteryManager constant, not as a name.
                    res.put("health", health);
                }

                if (isPlugged != -1) {
                    // Any non-zero plug type counts as charging. A missing extra (-1) leaves the
                    // key out rather than storing false.
                    res.put("isCharging", (isPlugged != 0));
                }
            }

        } catch (Throwable t) {
            // ignore
        }
        return res;
    }

    public static JSONObject getRingtoneInfo(Context context) {
        final JSONObject res = new JSONObject();
        try {
            ContentResolver resolver = context.getContentResolver();
            // The helper turns a null URI or a failed lookup into "FAILURE", so all three keys are
            // normally present even when no ringtone is set.
            res.put("default", getRingtoneTitle(resolver, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)));
            res.put("notification", getRingtoneTitle(resolver, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION)));
            res.put("alarm", getRingtoneTitle(resolver, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)));
        } catch (Exception e) {
            // ignore
        }
        return res;
    }

    /**
     * Collects user and profile flags, and only on API 21 and above. Flags unavailable on the
     * running API level are stored as the string "FAILURE", and creation time as -1. Each profile
     * adds one object with creationTime and quiet mode, the latter stored under the key
     * "quiteMode". A JSONException midway leaves a partial object.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static JSONObject getUserInfo(Context context) {
        final JSONObject res = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                final boolean isAMonkey = ActivityManager.isUserAMonkey();
                res.put("isAMonkey", isAMonkey);
                if (um != null) {
                    String isDemoUser = "FAILURE";
                    String isSystemUser = "FAILURE";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        isDemoUser = String.valueOf(um.isDemoUser());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isSystemUser = String.valueOf(um.isSystemUser());
                    }

                    res.put("isDemoUser", isDemoUser);
                    res.put("isSystemUser", isSystemUser);

                    final JSONArray profiles = new JSONArray();
                    for (UserHandle user : um.getUserProfiles()) {
                        final JSONObject profileInfo = new JSONObject();

                        long creationTime = -1;
                        String isQuietMode = "FAILURE";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            creationTime = um.getUserCreationTime(user);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            isQuietMode = String.valueOf(um.isQuietModeEnabled(user));
                        }

                        profileInfo.put("creationTime", creationTime);
                        profileInfo.put("quiteMode", isQuietMode);
                        profiles.put(profileInfo);
                    }

                    res.put("profiles", profiles);
                    // userCount comes from a second getUserProfiles call rather than from the size
                    // of the profiles array built above.
                    res.put("userCount", um.getUserProfiles().size());
                }
            }

        } catch (Exception e) {
            // ignore
        }
        return res;
    }

    /**
     * On API 24 and above, records the wallpaper ids for the home and lock screens. isLive is true
     * when getWallpaperInfo returns a live-wallpaper description. Any Throwable leaves whatever
     * keys were already added.
     */
    public static JSONObject getWallpaperInfo(Context context) {
        final JSONObject res = new JSONObject();
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int sysWpId = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                int lockWpId = wm.getWallpaperId(WallpaperManager.FLAG_LOCK);
                res.put("sysId", sysWpId);
                res.put("lockId", lockWpId);
            }

            res.put("isLive", wm.getWallpaperInfo() != null);
        } catch (Throwable t) {
            // ignore
        }
        return res;
    }

    /**
     * Calls a static isRooted(Context) method by reflection, so the class only needs to exist at
     * run time. The result is null, not false, when the class or method is missing or the call
     * fails.
     */
    public static Boolean isRootedByFabric(Context context) {
        try {
            Class clazz = Class.forName("io.fabric.sdk.android.services.common.CommonUtils");
            Method m = clazz.getMethod("isRooted", Context.class);

            return (Boolean) m.invoke(null, context);
        } catch(Throwable t) {
            // ignore
        }
        return null;
    }

    /**
     * Describes every camera. Below API 21, the legacy Camera API gives the index and lens facing,
     * and each camera is opened to read picture size and focal length when CAMERA is granted. From
     * API 21, camera2 characteristics are read without opening any device. Fields that cannot be
     * read are stored as "FAILURE" or -1.
     */
    @SuppressWarnings("MissingPermission")
    public static JSONArray getCameraInfo(Context context) {
        final JSONArray cameras = new JSONArray();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; ++i) {
                    final JSONObject camera = new JSONObject();
                    try {
                        camera.put("id", i);
                    } catch (JSONException e) {
                        // ignore
                    }

                    try {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);
                        try {
                            camera.put("lensFacing", info.facing);
                        } catch (JSONException je) {
                            // ignore
                        }
                    } catch (Exception e) {}

                    if (DeviceInfoCollector
                            .hasPermission(
                                    context,
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Camera openedCamera = null;
                        try {
                            // Opening can fail, for example when another app holds the camera. The
                            // entry is then still added, just without resolution and focal length,
                            // and release in finally frees any camera that did open.
                            openedCamera = Camera.open(i);
                            Camera.Parameters params = openedCamera.getParameters();
                            Camera.Size pictureSize = params.getPictureSize();

                            String resolution = pictureSize != null ? pictureSize.width + "x" + pictureSize.height : null;
                            float focalLength = params.getFocalLength();

                            if (resolution == null) {
                                resolution = "FAILURE";
                            }

                            try {
                                camera.put("resolution", resolution);
                                camera.put("focal", focalLength);
                            } catch (JSONException jse) {
                                // ignore
                            }
                        } catch (Exception e) {
                            // camera unavailable, keep the entry without its parameters
                        } finally {
                            if (openedCamera != null) {
                                openedCamera.release();
                            }
                        }
                    }
                    cameras.put(camera);
                }
            } else {
                CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (cm == null) {
                    return cameras;
                }

                String[] cameraIds = null;
                try {
                    cameraIds = cm.getCameraIdList();
                } catch (AssertionError ae){
                    reportAssertionError(ae, "Got AssertionErr while getting camera ID list");
                }
                if (cameraIds != null) {
                    for (String cameraId : cameraIds) {
                        try {
                            CameraCharacteristics cameraCharacteristics = cm.getCameraCharacteristics(cameraId);

                            Size pixelArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                            Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                            float[] apertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

                            // Values are joined with commas and no trailing separator: apertures
                            // {1.8, 2.4} become "1.8,2.4". An empty builder later turns into
                            // "FAILURE".
                            StringBuilder aperturesStrBuilder = new StringBuilder();
                            if (apertures != null && apertures.length > 0) {
                                for (int i = 0; i < apertures.length; ++i) {
                                    aperturesStrBuilder.append(apertures[i]);
                                    if (i != apertures.length - 1) {
                                        aperturesStrBuilder.append(",");
                                    }
                                }
                            }

                            float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

                            StringBuilder focalLengthsStrBuilder = new StringBuilder();
                            if (focalLengths != null && focalLengths.length > 0) {
                                for (int i = 0; i < focalLengths.length; ++i) {
                                    focalLengthsStrBuilder.append(focalLengths[i]);
                                    if (i != focalLengths.length - 1) {
                                        focalLengthsStrBuilder.append(",");
                                    }
                                }
                            }

                            int[] caps = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

                            ColorSpaceTransform transform = null;
                            if (DeviceInfoCollector
                                    .hasPermission(
                                            context,
                                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                // The calibration transform is read only when CAMERA is granted;
                                // otherwise "transformation" is stored as "FAILURE".
                                transform = cameraCharacteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
                            }

                            final JSONObject camera = new JSONObject();
                            camera.put("id", cameraId);
                            // caps stores only how many capabilities are listed, not which ones.
                            camera.put("caps", caps != null ? caps.length : 0);
                            camera.put("lensFacing", lensFacing != null ? lensFacing.intValue() : -1);
                            camera.put("resolution", pixelArraySize != null ? pixelArraySize.toString() : "FAILURE");
                            camera.put("aperture", aperturesStrBuilder.length() > 0 ? aperturesStrBuilder.toString() : "FAILURE");
                            camera.put("focal", focalLengthsStrBuilder.length() > 0 ? focalLengthsStrBuilder.toString() : "FAILURE");
                            camera.put("transformation", transform != null ? transform.toString() : "FAILURE");
                            cameras.put(camera);
                        } catch (JSONException e) {
                            // ignore error
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        } catch (AssertionError ae) {
            reportAssertionError(ae, "Got AssertionErr while generating camera info");
        } catch (Exception e) {
            ErrorReporter.report();
        }
        return cameras;
    }

    /**
     * Adds one object per sensor of every type, with name, vendor, version, type, range,
     * resolution, power and minimum delay. A missing service or a JSON failure is reported, and
     * the array collected up to that point is returned.
     */
    public static JSONArray getSensorInfo(Context context) {
        final JSONArray sensorsArr = new JSONArray();
        try {
            SensorManager sensorMgr =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ALL);

            for (Sensor sensor: sensors) {
                final JSONObject sensorInfo = new JSONObject();
                sensorInfo.put("name", sensor.getName());
                sensorInfo.put("vendor", sensor.getVendor());
                sensorInfo.put("version", sensor.getVersion());
                sensorInfo.put("type", sensor.getType());
                sensorInfo.put("maxRange", sensor.getMaximumRange());
                sensorInfo.put("resolution", sensor.getResolution());
                sensorInfo.put("power", sensor.getPower());
                sensorInfo.put("minDelay", sensor.getMinDelay());
                sensorsArr.put(sensorInfo);
            }
        } catch (Exception e) {
            ErrorReporter.report();
        }
        return sensorsArr;
    }

    /**
     * From API 23, uses isDeviceSecure. On API 16 to 22, or on 23+ without the service, it uses
     * isKeyguardSecure, which yields false when the service is null. Below 16 it reads a legacy
     * secure setting, where any value above 0 counts as locked. Any exception gives false.
     */
    public static boolean isScreenLockEnabled(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && km != null) {
                return km.isDeviceSecure();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return km != null && km.isKeyguardSecure();
            } else {
                ContentResolver resolver = context.getContentResolver();
                return Settings.Secure.getInt(resolver, "lockscreen.password_type", -1) > 0;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Derives an ISO 4217 code from the SIM country, for example "de" becoming "DE" and then
     * "EUR". If that throws, as with a null or unrecognized country, the default locale's country
     * is tried instead. The result is "FAILURE" when that has no country or also fails.
     */
    public static String getCurrencyCode(Context context) {
        try {
            TelephonyManager telephonyManager  = TelephonyInfo.getTelephonyManager(context);
            // A missing TelephonyManager returns immediately, without trying the default-locale
            // fallback below.
            if (telephonyManager == null) {
                return "FAILURE";
            }

            String simCountryCode = telephonyManager.getSimCountryIso();
            Currency currency = Currency.getInstance(new Locale("", simCountryCode.toUpperCase(Locale.ROOT)));

            return currency.getCurrencyCode();
        } catch(Exception e1) {
            try {
                Locale defaultLocale = Locale.getDefault();
                if (TextUtils.isEmpty(defaultLocale.getCountry())) {
                    return "FAILURE";
                }

                Currency currency = Currency.getInstance(defaultLocale); // `getInstance()` can throw IllegalArgumentException
                return currency.getCurrencyCode();
            } catch(Exception e2) {
                // ignore
            }
        }
        return "FAILURE";
    }

    /**
     * Reports a match when either of two class names can be loaded. Around loadClass only
     * ClassNotFoundException is caught, so other errors from the loader reach the caller's catch.
     * The Class.forName attempt swallows every Throwable.
     */
    private static boolean isSubstrateLoaded(ClassLoader classLoader) {
        if (classLoader != null) {
            try {
                classLoader.loadClass("com.saurik.substrate.SubstrateClassLoader");
                return true;
            } catch (ClassNotFoundException e) {
                // ignore
            }
        }

        try {
            Class.forName("com.saurik.substrate.MS");
            return true;
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }

    /**
     * Checks three signs in order: a specific jar on the java.class.path list, split with
     * File.pathSeparator; the bridge class through the given loader; and a helper class through
     * Class.forName. A null class path makes StringTokenizer throw, which is caught, and the class
     * checks still run.
     */
    private static boolean isXposedLoaded(ClassLoader classLoader) {
        try {
            StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
            while (st.hasMoreTokens()) {
                if ("/system/framework/XposedBridge.jar".equals(st.nextToken())) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        if (classLoader != null) {
            try {
                classLoader.loadClass("de.robv.android.xposed.XposedBridge");
                return true;
            } catch (ClassNotFoundException e) {
                // ignore
            }
        }

        try {
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }

    /**
     * Lists user-installed CA certificates from the AndroidCAStore key store, whose user entries
     * carry the "user:" alias prefix. Each gives an object with issuer DN ("n/a" when absent),
     * named key usages and creation time. Any Throwable stops the scan and returns the entries
     * gathered so far.
     */
    public static JSONArray getUserCertificates() {
        final JSONArray result = new JSONArray();
        try {
            final KeyStore cas = KeyStore.getInstance("AndroidCAStore");
            if (cas != null) {
                // The key store must be loaded before aliases can be listed; null arguments load
                // it with no input stream or password.
                cas.load(null, null);
                Enumeration<String> aliases = cas.aliases();
                if (aliases != null) {
                    while (aliases.hasMoreElements()) {
                        final String alias = aliases.nextElement();
                        if (alias != null) {
                            boolean isUserCert = false;
                            try {
                                isUserCert = cas.isCertificateEntry(alias);
                            } catch (KeyStoreException se) {
                                // An alias whose entry type cannot be read is skipped, and the
                                // loop moves on to the next.
                                continue;
                            }

                            if (isUserCert && alias.startsWith("user:")) {
                                Certificate cert = cas.getCertificate(alias);
                                JSONObject certInfo = new JSONObject();
                                // Non-X.509 certificates still add an object, with only
                                // creationDate, when the store gives a date.
                                if (cert instanceof X509Certificate) {
                                    String issuer = "n/a";
                                    Principal p = ((X509Certificate) cert).getIssuerDN();
                                    if (p != null) {
                                        final String pName = p.getName();
                                        if (pName != null) {
                                            issuer = pName;
                                        }
                                    }

                                    certInfo.put("issuer", issuer);

                                    JSONArray certUsages = new JSONArray();
                                    boolean[] usages = ((X509Certificate) cert).getKeyUsage();
                                    for (int i = 0; usages != null && i < usages.length; ++i) {
                                        if (usages[i]) {
                                            String usageName = null;
                                            // Indices follow the X.509 KeyUsage bit order. For
                                            // example, a usage array of [true, false, true] gives
                                            // ["digitalSignature", "keyEncipherment"].
                                            switch (i) {
                                                case 0: {
                                                    usageName = "digitalSignature";
                                                    break;
                                                }
                                                case 1: {
                                                    usageName = "nonRepudiation";
                                                    break;
                                                }
                                                case 2: {
                                                    usageName = "keyEncipherment";
                                                    break;
                                                }
                                                case 3: {
                                                    usageName = "dataEncipherment";
                                                    break;
                                                }
                                                case 4: {
                                                    usageName = "keyAgreement";
                                                    break;
                                                }
                                                case 5: {
                                                    usageName = "keyCertSign";
                                                    break;
                                                }
                                                case 6: {
                                                    usageName = "cRLSign";
                                                    break;
                                                }
                                                case 7: {
                                                    usageName = "encipherOnly";
                                                    break;
                                                }
                                                case 8: {
                                                    usageName = "decipherOnly";
                                                    break;
                                                }
                                            }

                                            certUsages.put(usageName);
                                        }
                                    }

                                    certInfo.put("usages", certUsages);
                                }

                                Date creationDate = cas.getCreationDate(alias);
                                if (creationDate != null) {
                                    // Stored as milliseconds since the epoch from Date.getTime,
                                    // not as formatted text.
                                    certInfo.put("creationDate", creationDate.getTime());
                                }
                                result.put(certInfo);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return result;
    }
}
