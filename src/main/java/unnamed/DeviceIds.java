/*
 * Gathers device identifiers into a JSON object. The "deviceUIDs" config section decides which
 * identifiers are collected and under which keys. collectDeviceIds walks its "identifiers" array
 * and keeps entries named telephony, widevine, android or installation that pass
 * PropertyRules.isValid. For each kept entry it calls the matching getter; each getter swallows
 * failures and returns null. An empty value falls back to the entry's "def" string; any other
 * value is hashed unless the entry turns hashing off. The result is null when the config section
 * is absent and an empty object when it lists no identifiers.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceIds {

  /**
   * Returns the IMEI on API 26 and up and the legacy device id below that. It returns null when
   * there is no telephony service or when the call throws for any reason, such as a missing
   * permission.
   */
  @SuppressLint({"MissingPermission", "HardwareIds"})
  public static String getDeviceId(final Context context) {
    try {

      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (manager != null) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          return manager.getImei();
        } else {
          return manager.getDeviceId();
        }
      }

    } catch (Throwable t) {
    }

    return null;
  }


  @SuppressLint("HardwareIds")
  public static String getAndroidId(final Context context) {
    // Any failure while reading the secure setting is swallowed, and the method returns null.
    try {

      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    } catch (Throwable t) {
    }

    return null;
  }


  public static String getInstallationId(final Context context) {
    String value = NetworkUtils.readContextValue(context);

    // The "FAILURE" marker from NetworkUtils.readContextValue is turned into null, so
    // collectDeviceIds falls back to the entry's "def" value.
    if ("FAILURE".equals(value)) {
      return null;
    }

    return value;
  }


  public static JSONObject collectDeviceIds(final Context context) {
    JSONObject data = new JSONObject();

    try {

      PropertyQuery[] deviceUIDs = ConfigLookup.getProperties("deviceUIDs");
      // A null result here means the config section is missing, which is kept apart from an empty
      // object, meaning the section exists but requests nothing.
      if (deviceUIDs == null) {
        return null;
      }

      JSONArray ids = ConfigUtils.findArray(deviceUIDs, "identifiers");
      if (NetworkUtils.isEmpty(ids)) {
        return data;
      }

      for (int i = 0, length = ids.length(); i < length; i++) {
        JSONObject uid = ids.optJSONObject(i);
        if (uid == null) {
          continue;
        }


        String name = uid.optString("name");
        // Unknown names are skipped before the switch, so value is set by exactly one of the four
        // cases.
        boolean valid = "telephony".equals(name) ||
            "widevine".equals(name) ||
            "android".equals(name) ||
            "installation".equals(name);

        if (!valid) {
          continue;
        }

        if (!PropertyRules.isValid(uid)) {
          continue;
        }

        String value = null;
        switch (name) {

          case "telephony":
            value = getDeviceId(context);
            break;

          case "widevine":
            // Below API 18 the "widevine" entry reports the Android ID instead of the DRM device
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
              value = DrmInfo.getDeviceUniqueId();
            } else {
              value = getAndroidId(context);
            }
            break;

          case "android":
            value = getAndroidId(context);
            break;

          case "installation":
            value = getInstallationId(context);
            break;
        }

        // The output key defaults to the entry name: {"name":"android","key":"a"} is stored under
        // "a", while {"name":"android"} is stored under "android".
        String key = uid.optString("key", name);
        try {
          // Hashing is on by default. An empty hashType uses NetworkUtils.hash's default form, and
          // a null hash result is stored as an empty string.
          if (TextUtils.isEmpty(value)) {
            value = uid.optString("def", "");

          } else if (uid.optBoolean("hash", true)) {

            String hashType = uid.optString("hashType");
            if (TextUtils.isEmpty(hashType)) {
              value = NetworkUtils.hash(value);
            } else {
              value = NetworkUtils.hash(value, hashType);
            }

            if (value == null) {
              value = "";
            }
          }

          // A JSONException loses only this entry. Any other Throwable ends the loop, and the
          // entries gathered so far are returned.
          data.put(key, value);
        } catch (JSONException ignored) {
        }
      }

    } catch (Throwable ignored) {
    }

    return data;
  }
}
