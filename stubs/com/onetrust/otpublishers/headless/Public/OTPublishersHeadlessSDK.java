// Stand-in for the consent SDK, whose real one downloads its data from a consent server that is
// not here. It serves the preference-center data that the host app stored in its files folder as
// preference_center_data.json, and records each saved consent in the SharedPreferences "ot_consent"
// ("interaction": the label, "time": when, in milliseconds).
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private final Context context;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context;
    }

    public JSONObject getPreferenceCenterData() throws JSONException {
        String text = "";
        try {
            File file = new File(context.getFilesDir(), "preference_center_data.json");
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // nothing stored: the empty text below is no JSON either
        }
        return new JSONObject(text);
    }

    public void saveConsent(String interaction) {
        context.getSharedPreferences("ot_consent", Context.MODE_PRIVATE).edit()
                .putString("interaction", interaction)
                .putLong("time", System.currentTimeMillis())
                .apply();
    }
}
