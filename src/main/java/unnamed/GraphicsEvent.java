/*
 * Builds an "app/graphics" event. Callers fill its public data object directly, and the class only
 * stamps the creation time and serializes the data with its type.
 */
package unnamed;

import com.forter.mobile.fortersdk.api.ForterClientProxy;
import com.forter.mobile.fortersdk.interfaces.IForterCacheableEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphicsEvent implements IForterCacheableEvent {

  private long timestamp = -1L;
  /**
   * Written by callers. Serialization reads it as a string, so it must not be null at that point.
   */
  public JSONObject data;

  public GraphicsEvent() {
    this(System.currentTimeMillis());
  }

  private GraphicsEvent(long timestamp) {
    this(timestamp, new JSONObject());
  }

  private GraphicsEvent(final long timestamp, final JSONObject data) {
    this.timestamp = timestamp;
    this.data = data;
  }

  @Override
  public String getEventType() {
    return "app/graphics";
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public JSONObject getEventDataJSON() {
    try {
      // Returns an independent copy, or null after reporting the error if parsing fails.
      return new JSONObject(data.toString());
    } catch (JSONException e) {
      ForterClientProxy.getInstance().sendError(String.format("Failed converting to JSON event %s", "app/graphics"), e.toString());
    }

    return null;
  }

  @Override
  public JSONObject toCacheableJSON() {
    return toJSON();
  }

  @Override
  public JSONObject toJSON() {
    final JSONObject eventAsJson = new JSONObject();
    try {
      eventAsJson.put("type", getEventType());
      // A null data copy makes put leave out the "data" key.
      eventAsJson.put("data", getEventDataJSON());

    } catch (JSONException e) {
      ErrorReporter.report();
    }

    return eventAsJson;
  }
}
