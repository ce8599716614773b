package lib.privacy.sdk.core.ui.helper;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHelper {
    /**
     * The groups offered as purpose filters: those of the preference-center groups that have both
     * an "id" and a "name".
     */
    public JSONArray extractGroups(JSONArray groups) {
        JSONArray filters = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group != null && !group.optString("id").isEmpty() && !group.optString("name").isEmpty()) {
                filters.put(group);
            }
        }
        return filters;
    }

    // Sets text that may hold HTML.
    public void setText(Context context, TextView textView, String text) {
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
