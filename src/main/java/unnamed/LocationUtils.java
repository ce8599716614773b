package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

/**
 * Location settings of the device and the apps that may fake a location.
 */
public final class LocationUtils {
    private static final String MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";

    private LocationUtils() {
    }

    // Installed packages, other than this app, that request the mock location permission.
    public static int countMockLocationApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        int count = 0;
        for (PackageInfo info : packages) {
            if (info == null || info.requestedPermissions == null || context.getPackageName().equals(info.packageName)) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (MOCK_LOCATION_PERMISSION.equals(permission)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    public static String getLocationAccuracy(Context context) {
        try {
            return String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE));
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    // Whether the "mock_location" setting is on (anything but "0"); an absent setting is off.
    public static String isMockedLocationAllowed(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String value = Settings.Secure.getString(resolver, "mock_location");
        return String.valueOf(value != null && !"0".equals(value));
    }
}
