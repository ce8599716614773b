/*
 * Looks up Android system properties by calling the hidden android.os.SystemProperties class
 * through reflection. There is an int form and a String form, and both return the caller's default
 * when the class or method can't be reached, when the call throws, or when the result has the
 * wrong type.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties) through reflection.
 */
public final class SystemPropertyReader {
    private static final String CLASS_NAME = "android.os.SystemProperties";

    private SystemPropertyReader() {
    }

    public static int getProperty(String key, int def) {
        try {
            Method getInt = Class.forName(CLASS_NAME).getMethod("getInt", String.class, int.class);
            Object value = getInt.invoke(null, key, def);
            return value instanceof Integer ? (Integer) value : def;
        } catch (Throwable t) {
            return def;
        }
    }

    public static String getProperty(String key, String def) {
        try {
            Method get = Class.forName(CLASS_NAME).getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, def);
            // An empty string counts as absent, so def comes back for it just as for null or a
            // non-String result.
            return value instanceof String && !TextUtils.isEmpty((String) value) ? (String) value : def;
        } catch (Throwable t) {
            return def;
        }
    }
}
