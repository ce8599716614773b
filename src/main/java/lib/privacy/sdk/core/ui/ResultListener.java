package lib.privacy.sdk.core.ui;

/**
 * Told how a sheet ended: 1 consent saved, 2 closed without saving, 3 vendor list closed.
 */
public interface ResultListener {
    void onResult(int result);
}
