package com.forter.mobile.fortersdk.api;

import android.util.Log;

/**
 * The client the collectors report their errors to: it writes each error to the Android log.
 */
public final class ForterClient {
    private static final String TAG = "SdkClient";
    private static final ForterClient INSTANCE = new ForterClient();

    private ForterClient() {
    }

    public static ForterClient getInstance() {
        return INSTANCE;
    }

    public void sendError(String message, String details) {
        if (details == null) {
            Log.e(TAG, String.valueOf(message));
        } else {
            Log.e(TAG, message + ": " + details);
        }
    }
}
