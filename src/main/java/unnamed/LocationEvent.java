/*
 * Builds an "app/location" event from a Location, or from placeholder values when location
 * permission is missing. Both filling methods read the "app/location" config entry, wrap it in a
 * PermissionChecker and write only the fields it reports as requested. Both then add the general
 * mock-location fields through addGeneralProperties. Errors are reported through the client proxy
 * instead of being thrown, and the methods return false only when the config refuses the event.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.forter.mobile.fortersdk.api.ForterClientProxy;
import com.forter.mobile.fortersdk.interfaces.IForterEvent;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationEvent implements IForterEvent {
  private long timestamp = -1L;
  private JSONObject data;

  public LocationEvent() {
    this(System.currentTimeMillis());
  }

  private LocationEvent(final long timestamp) {
    this(timestamp, new JSONObject());
  }

  private LocationEvent(final long timestamp, final JSONObject data) {
    this.timestamp = timestamp;
    this.data = data;
  }

  @Override
  public String getEventType() {
    return "app/location";
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }


  /**
   * These fields need no Location. The app count is stored as a string. An exception reports the
   * error and skips the remaining general fields.
   */
  private void addGeneralProperties(PermissionChecker checker, Context context) {
    try {

      if (checker.isRequested("mockLocationAppsCount")) {
        data.put("mockLocationAppsCount", Integer.toString(LocationUtils.countMockLocationApps(context)));
      }

      if (checker.isRequested("locationAccuracy")) {
        data.put("locationAccuracy", LocationUtils.getLocationAccuracy(context));
      }


      if (checker.isRequested("isMockedLocationAllowed")) {
        data.put("isMockedLocationAllowed", LocationUtils.isMockedLocationAllowed(context));
      }

    } catch (Throwable e) {
      ForterClientProxy.getInstance().sendError(String.format("Failed generating event %s's general properties", getEventType()), e.toString());
    }
  }


  public boolean addNoPermissionProperties(final Context context) {
    try {

      // The entry may be null. The checker is still built from it, and the blocked test runs only
      // for a non-null entry.
      ConfigEntry event = ConfigLookup.getEntry(getEventType());
      final PermissionChecker checker = new PermissionChecker(event);

      if (event != null && event.isBlocked()) {
        return false;
      }

      // The "-99" coordinates and "NO_PERMISSION" mark missing permission instead of real
      // readings.
      if (checker.isRequested("longitude")) {
        data.put("longitude", "-99");
      }

      if (checker.isRequested("latitude")) {
        data.put("latitude", "-99");
      }

      if (checker.isRequested("additionalInfo")) {
        data.put("additionalInfo", "NO_PERMISSION");
      }


      if (checker.isRequested("isMocked")) {
        data.put("isMocked", "N/A");
      }


      addGeneralProperties(checker, context);

    } catch (Throwable e) {
      ForterClientProxy.getInstance().sendError(String.format("Failed generating event %s's no permission event", getEventType()), e.toString());
    }

    return true;
  }

  public boolean addLocationProperties(final Context context, final Location location) {
    try {

      ConfigEntry event = ConfigLookup.getEntry(getEventType());
      final PermissionChecker checker = new PermissionChecker(event);

      // Returns false when ConfigUtils.isAllowed rejects the entry's permissions. A null entry
      // goes on.
      if (event != null && !ConfigUtils.isAllowed(event.permissions)) {
        return false;
      }


      // A null location returns true with nothing added, not even the general fields.
      if (location == null) {
        return true;
      }

      try {

        String city = null;
        String country = null;
        String zipcode = null;
        String additionalInfoThoroughfare = null;
        String additionalSubInfoThoroughfare = null;
        String isMockedLocation = "UNKNOWN";

        if (checker.isRequested("longitude")) {
          data.put("longitude", Double.toString(location.getLongitude()));
        }
        if (checker.isRequested("latitude")) {
          data.put("latitude", Double.toString(location.getLatitude()));
        }


        // Geocoding asks for at most one address. An IOException leaves every address field null,
        // and other exceptions jump to the inner catch and skip the remaining fields.
        if (checker.isRequested("geocodeing")) {
          try {
            final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            final List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (!NetworkUtils.isEmpty(addresses)) {
              Address address = addresses.get(0);
              if (address != null) {
                city = address.getLocality();
                country = address.getCountryName();
                zipcode = address.getPostalCode();
                additionalInfoThoroughfare = address.getThoroughfare();
                additionalSubInfoThoroughfare = address.getSubThoroughfare();
              }
            }

          } catch (final IOException ioException) {
          }
        }


        if (checker.isRequested("isMocked")) {
          try {
            // Below API 18 this reports the global mock-location setting, not this fix: "0" gives
            // "false", and any other value, null included, gives "true". On API 18 and up it asks
            // the Location itself, and any exception yields "FAILURE".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
              isMockedLocation = "0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)) ? String.valueOf(false) : String.valueOf(true);

            } else {
              isMockedLocation = Boolean.toString(location.isFromMockProvider());
            }

          } catch (final Throwable ignored) {
            isMockedLocation = "FAILURE";
          }
          data.put("isMocked", isMockedLocation);
        }


        if (checker.isRequested("city")) {
          // A null city, country or zipcode makes put drop the key, so these are missing when
          // geocoding was not requested or failed.
          data.put("city", city);
        }

        if (checker.isRequested("country")) {
          data.put("country", country);
        }

        if (checker.isRequested("zipcode")) {
          data.put("zipcode", zipcode);
        }

        if (checker.isRequested("additionalInfo")) {
          // Null parts print as "null", so the result reads, for example, "Main St|12" or
          // "null|null".
          data.put("additionalInfo", String.format(Locale.ENGLISH, "%s|%s", additionalInfoThoroughfare, additionalSubInfoThoroughfare));
        }


        addGeneralProperties(checker, context);

      } catch (Throwable e) {
        // This inner catch reports failures while filling fields, so the outer handler sees only
        // config lookup errors.
        ForterClientProxy.getInstance().sendError("ForterClient::onLocationChanged() failed with exception: " + e);
      }

    } catch (Throwable e) {
      ForterClientProxy.getInstance().sendError(String.format("Failed generating event %s", getEventType()), e.toString());
    }

    return true;
  }

  @Override
  public JSONObject getEventDataJSON() {
    try {
      // Returns an independent copy, or null after reporting the error if parsing fails.
      return new JSONObject(data.toString());
    } catch (JSONException e) {
      ForterClientProxy.getInstance().sendError(String.format("Failed converting to JSON event %s", getEventType()), e.toString());
    }
    return null;
  }

  @Override
  public JSONObject toJSON() {
    final JSONObject eventAsJson = new JSONObject();

    try {
      eventAsJson.put("type", getEventType());
      eventAsJson.put("data", getEventDataJSON());
      
    } catch (JSONException e) {
      ErrorReporter.report();
    }
    return eventAsJson;
  }
}
