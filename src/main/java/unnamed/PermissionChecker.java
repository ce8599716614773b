package unnamed;

/**
 * Tells whether an event may add a property: with no configuration for the event everything is
 * allowed, otherwise only the properties its entry lists.
 */
public final class PermissionChecker {
    private final ConfigEntry entry;

    public PermissionChecker(ConfigEntry entry) {
        this.entry = entry;
    }

    public boolean isRequested(String property) {
        if (entry == null) {
            return true;
        }
        for (int i = 0; i < entry.permissions.length(); i++) {
            if (property != null && property.equals(entry.permissions.optString(i, null))) {
                return true;
            }
        }
        return false;
    }
}
