package unnamed;

/**
 * One entry of a configuration section: its key and the String form of its value.
 */
public final class PropertyQuery {
    public final String name;
    public final String value;

    public PropertyQuery(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
