/*
 * Static helpers for empty-text checks and for opening a URL.
 */
package lib.privacy.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SdkUtils {
    private SdkUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // Opens the URL in a browser.
    public static void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Required when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
