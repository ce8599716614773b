package unnamed;

import org.json.JSONArray;

/**
 * The configuration of one event type: whether it is blocked and which properties it may add.
 */
public final class ConfigEntry {
    private final boolean blocked;
    public final JSONArray permissions;

    public ConfigEntry(boolean blocked, JSONArray permissions) {
        this.blocked = blocked;
        this.permissions = permissions != null ? permissions : new JSONArray();
    }

    public boolean isBlocked() {
        return blocked;
    }
}
