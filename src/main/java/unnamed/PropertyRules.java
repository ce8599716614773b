package unnamed;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules for the properties the configuration asks for: which SDK levels they apply to, and
 * where a read value is stored.
 */
public final class PropertyRules {

    private PropertyRules() {
    }

    // A property may carry "minSdk" and/or "maxSdk"; a missing bound is no bound.
    public static boolean isValid(JSONObject property) {
        int sdk = Build.VERSION.SDK_INT;
        if (property.has("minSdk") && sdk < property.optInt("minSdk")) {
            return false;
        }
        if (property.has("maxSdk") && sdk > property.optInt("maxSdk")) {
            return false;
        }
        return true;
    }

    // Stores value at data[key], or at data[key][level] when a level is given.
    public static void applyRule(String key, Object value, String type, String level, JSONObject property, JSONObject data) {
        try {
            if (TextUtils.isEmpty(level)) {
                data.put(key, value);
                return;
            }

            JSONObject levels = data.optJSONObject(key);
            if (levels == null) {
                levels = new JSONObject();
                data.put(key, levels);
            }
            levels.put(level, value);
        } catch (JSONException ignored) {
        }
    }
}
