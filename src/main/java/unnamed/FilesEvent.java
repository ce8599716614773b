/*
 * Builds an "app/files" event that records, for each configured entry, whether any of its listed
 * file paths exists. collectFileExistence must run before serialization to fill the data. It
 * parses each PropertyQuery value from the "app/files" config as a JSON array of paths and stores
 * a boolean under the query's name. getEventDataJSON hands out a copy made by a string round-trip,
 * and toJSON wraps that copy with the event type.
 */
package unnamed;

import android.text.TextUtils;

import com.forter.mobile.fortersdk.api.ForterClientProxy;
import com.forter.mobile.fortersdk.interfaces.IForterCacheableEvent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilesEvent implements IForterCacheableEvent {
    private final JSONObject data;
    /**
     * Set at construction to the creation time in milliseconds.
     */
    private long timestamp = -1L;

    public FilesEvent() {
        this(System.currentTimeMillis());
    }

    private FilesEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private FilesEvent(final long timestamp, final JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public String getEventType() {
        return "app/files";
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public boolean collectFileExistence() {
        final PropertyQuery[] files = ConfigLookup.getProperties("app/files");
        // Returns false only when the config section is missing. Otherwise it returns true, even
        // if some entries failed.
        if (files == null) {
            return false;
        }
        try {
            for (PropertyQuery file : files) {
                String key = file.name;

                try {
                    // A value that is not a JSON array is skipped without a key. For ["/a","/b"]
                    // the result is true if either path exists, and an empty array gives false.
                    final JSONArray filesPaths = new JSONArray(file.value);
                    boolean exist = false;
                    for (int i = 0; i < filesPaths.length(); i++) {
                        // Null and empty paths are skipped, so they never count as existing.
                        String path = filesPaths.optString(i, null);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            exist = true;
                            break;
                        }
                    }
                    data.put(key, exist);
                } catch (Exception ignored) {
                }
            }

        } catch (Throwable e) {
            // A failure outside an entry is reported, any remaining entries are lost, and the
            // method still returns true.
            ForterClientProxy.getInstance().sendError(String.format("Failed generating event %s", "app/files"), e.toString());
        }

        return true;
    }

    @Override
    public JSONObject getEventDataJSON() {
        try {
            // Rebuilding from the string gives an independent copy, so later changes to data do
            // not reach the caller.
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            ForterClientProxy.getInstance().sendError(String.format("Failed converting to JSON event %s", "app/files"), e.toString());
        }

        return null;
    }

    @Override
    public JSONObject toJSON() {
        final JSONObject eventAsJson = new JSONObject();
        try {
            eventAsJson.put("type", getEventType());
            // When getEventDataJSON returns null, put drops the "data" key instead of storing
            // null.
            eventAsJson.put("data", getEventDataJSON());

        } catch (JSONException e) {
            ErrorReporter.report();
        }

        return eventAsJson;
    }

    @Override
    public JSONObject toCacheableJSON() {
        // The cached form is the same as the sent form.
        return toJSON();
    }
}
