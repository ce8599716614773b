package lib.privacy.sdk.core.util.event;

/**
 * A user action on a preference-center screen, such as 6 close, 8 allow all, 9 reject all,
 * 10 confirm choices and 12 view all vendors.
 */
public class UiEvent {
    public final int type;

    public UiEvent(int type) {
        this.type = type;
    }
}
