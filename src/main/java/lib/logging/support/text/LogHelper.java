package lib.logging.support.text;

import android.util.Log;

/**
 * Error logging for the preference-center screens.
 */
public final class LogHelper {
    private LogHelper() {
    }

    // The text that the exception's own message is appended to.
    public static String message(String prefix) {
        return prefix;
    }

    public static void logError(Exception exception, String message, String tag) {
        Log.e(tag, message + exception.getMessage());
    }
}
