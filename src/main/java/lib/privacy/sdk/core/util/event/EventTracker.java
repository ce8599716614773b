package lib.privacy.sdk.core.util.event;

import android.util.Log;

/**
 * Receives the screens' UI events. This one writes each event's type to the Android log; a host
 * that wants the events passes its own tracker to newInstance.
 */
public class EventTracker {
    public void track(UiEvent event) {
        Log.d("EventTracker", "UI event " + event.type);
    }
}
