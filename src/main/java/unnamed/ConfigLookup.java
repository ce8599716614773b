/*
 * The configuration sits in one volatile static field, so a set on one thread is seen by later
 * reads on others. getProperties turns a section's entries into name/value pairs. getEntry reads a
 * section's "blocked" flag and "permissions" array. Both return null while no configuration is
 * set, for a null name, or when the section is missing or not an object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the configuration the caller hands in and reads its sections.
 * The top-level keys of the configuration are section names.
 */
public final class ConfigLookup {
    private static volatile JSONObject configuration;

    private ConfigLookup() {
    }

    public static void setConfiguration(JSONObject configuration) {
        ConfigLookup.configuration = configuration;
    }

    /**
     * Same result as getProperties.
     */
    public static PropertyQuery[] find(String name) {
        return getProperties(name);
    }

    public static PropertyQuery[] getProperties(String name) {
        JSONObject section = getSection(name);
        if (section == null) {
            // A missing section gives null, while an empty section gives an empty array.
            return null;
        }

        List<PropertyQuery> queries = new ArrayList<>();
        for (Iterator<String> keys = section.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object entry = section.opt(key);
            // A non-string value is kept as its JSON text. For example, "su" holding an array
            // becomes a query whose value is that array's text; a JSON null becomes "null".
            String value = entry instanceof String ? (String) entry : String.valueOf(entry);
            queries.add(new PropertyQuery(key, value));
        }
        return queries.toArray(new PropertyQuery[0]);
    }

    public static ConfigEntry getEntry(String eventType) {
        JSONObject section = getSection(eventType);
        if (section == null) {
            return null;
        }
        // A missing "blocked" reads as false. A missing "permissions" becomes an empty array
        // inside ConfigEntry.
        return new ConfigEntry(section.optBoolean("blocked"), section.optJSONArray("permissions"));
    }

    private static JSONObject getSection(String name) {
        // Reads the volatile field once, so the null check and the lookup use the same
        // configuration.
        JSONObject config = configuration;
        if (config == null || name == null) {
            return null;
        }
        return config.optJSONObject(name);
    }
}
