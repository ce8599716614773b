package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers the collectors share: emptiness checks, masking, hashing and formatting.
 */
public final class NetworkUtils {
    private static final String INSTALLATION_ID_KEY = "installation_id";

    private NetworkUtils() {
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    // Keeps the last 4 characters and replaces the others with '*'; 4 or fewer are all masked.
    public static String mask(String s) {
        if (s == null) {
            return null;
        }
        int keep = s.length() > 4 ? 4 : 0;
        StringBuilder masked = new StringBuilder(s.length());
        for (int i = 0; i < s.length() - keep; i++) {
            masked.append('*');
        }
        return masked.append(s, s.length() - keep, s.length()).toString();
    }

    // Makes a URL or a body fit for one log line.
    public static String sanitize(String s) {
        if (s == null) {
            return "";
        }
        return s.replace('\r', ' ').replace('\n', ' ');
    }

    // The installation id, created and stored on first read.
    public static synchronized String readContextValue(Context context) {
        try {
            SharedPreferences prefs = DeviceInfoCollector.getSdkPreferences(context);
            String id = prefs.getString(INSTALLATION_ID_KEY, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(INSTALLATION_ID_KEY, id).apply();
            }
            return id;
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    public static String hash(String value) {
        return hash(value, "SHA-256");
    }

    // Lowercase hex digest of the UTF-8 bytes; null for an unknown algorithm.
    public static String hash(String value, String algorithm) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // A /proc/cpuinfo key as the configuration names it: "model name" -> "model_name".
    public static String toKey(String s) {
        if (s == null) {
            return null;
        }
        return s.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
    }

    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    // Android keeps IPv4 addresses as little-endian ints.
    public static String intToIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }
}
