/*
 * report logs the class and method that called it by reading the current stack; init only fetches
 * the client's shared instance.
 */
package unnamed;

import android.util.Log;

import com.forter.mobile.fortersdk.api.ForterClient;

/**
 * Notes errors the collectors swallow: one line in the Android log.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report() {
        // Element 0 is report itself, and element 1 is its caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Falls back to "unknown" when the stack holds no caller frame.
        String where = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "unknown";
        Log.w(TAG, "Error reported from " + where);
    }

    public static void init() {
        ForterClient.getInstance();
    }
}
