/*
 * Finds a query by name and parses its value as a JSON array or object. A null query array, a null
 * name, no match or an unparseable value each give null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads typed values out of the entries of a configuration section.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * Same result as getArray.
     */
    public static JSONArray findArray(PropertyQuery[] queries, String name) {
        return getArray(queries, name);
    }

    public static JSONArray getArray(PropertyQuery[] queries, String name) {
        String value = getValue(queries, name);
        if (value == null) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same result as getObject.
     */
    public static JSONObject findObject(PropertyQuery[] queries, String name) {
        return getObject(queries, name);
    }

    public static JSONObject getObject(PropertyQuery[] queries, String name) {
        String value = getValue(queries, name);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True only for a non-null array that has at least one element.
     */
    public static boolean isAllowed(JSONArray permissions) {
        return !NetworkUtils.isEmpty(permissions);
    }

    private static String getValue(PropertyQuery[] queries, String name) {
        if (queries == null || name == null) {
            return null;
        }
        // With duplicate names, the first match wins; null entries are skipped.
        for (PropertyQuery query : queries) {
            if (query != null && name.equals(query.name)) {
                return query.value;
            }
        }
        return null;
    }
}
