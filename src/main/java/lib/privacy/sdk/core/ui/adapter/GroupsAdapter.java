/*
 * Adapter over a JSON array of groups. Each row is a NameHolder bound by position to that entry's
 * "name". The text and background colours are parsed again at each bind.
 */
package lib.privacy.sdk.core.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import lib.privacy.sdk.core.ui.ResultListener;
import lib.privacy.sdk.core.util.event.EventTracker;

import org.json.JSONArray;

import res.privacy.sdk.core.R;

/**
 * The preference center's list: one row per group, showing the group's "name" in the text colour
 * on the background colour.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.NameHolder> {
    private final JSONArray groups;
    private final String backgroundColor;
    private final String textColor;

    public interface Listener {
    }

    /**
     * Stores only the groups and the two colour strings.
     */
    public GroupsAdapter(JSONArray groups, Listener listener, Context context, String backgroundColor, String textColor, boolean legIntAllowed, OTPublishersHeadlessSDK headlessSdk, EventTracker eventTracker, ResultListener resultListener) {
        this.groups = groups;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(parent);
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        // optString yields an empty string when the group has no "name".
        holder.name.setText(groups.optJSONObject(position).optString("name"));
        // The colour strings must be in a form Color.parseColor accepts, such as "#222222".
        holder.name.setTextColor(Color.parseColor(textColor));
        holder.name.setBackgroundColor(Color.parseColor(backgroundColor));
    }

    @Override
    public int getItemCount() {
        // The row count follows the array length, so every entry gets a row.
        return groups.length();
    }

    /**
     * A row that shows one name, made for the given list.
     */
    public static class NameHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        /**
         * Inflates with the parent for layout parameters but does not attach, because RecyclerView
         * adds the row itself. The cast requires the layout's root view to be a TextView.
         */
        public NameHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.ot_list_item, parent, false));
            this.name = (TextView) itemView;
        }
    }
}
