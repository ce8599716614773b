/*
 * Immutable pair of a label and a boxed timestamp, either of which may be null.
 */
package unnamed;

public final class TimestampedLabel {
    public final String label;
    public final Long timestamp;

    public TimestampedLabel(Long timestamp, String label) {
        this.timestamp = timestamp;
        this.label = label;
    }
}
