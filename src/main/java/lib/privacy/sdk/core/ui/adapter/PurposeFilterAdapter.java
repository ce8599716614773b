/*
 * Checkbox rows over purpose groups. selectedIds starts as a copy of the map given to the
 * constructor and changes as boxes are checked, leaving the caller's map untouched.
 * getSelectedFilters hands out another copy. LinkedHashMap keeps the ids in the order they were
 * added.
 */
package lib.privacy.sdk.core.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import res.privacy.sdk.core.R;

/**
 * One checkable row per purpose group, checked while the group's id is in selectedIds.
 */
public class PurposeFilterAdapter extends RecyclerView.Adapter<PurposeFilterAdapter.FilterHolder> {
    private final JSONArray groups;
    private final String textColor;
    /**
     * The checked groups, id to name.
     */
    public final Map<String, String> selectedIds = new LinkedHashMap<>();

    public interface Listener {
    }

    /**
     * A null selection starts with nothing checked.
     */
    public PurposeFilterAdapter(JSONArray groups, Context context, String textColor, Map<String, String> selected) {
        this.groups = groups;
        this.textColor = textColor;
        if (selected != null) {
            selectedIds.putAll(selected);
        }
    }

    /**
     * Returns a copy, so later checking does not change a map that was already returned.
     */
    public Map<String, String> getSelectedFilters() {
        return new LinkedHashMap<>(selectedIds);
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder((CheckBox) LayoutInflater.from(parent.getContext()).inflate(R.layout.ot_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        JSONObject group = groups.optJSONObject(position);
        String id = group.optString("id");
        String name = group.optString("name");
        // A recycled holder still carries the listener of its previous row. Removing it first
        // stops setChecked from adding or removing that row's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(name);
        holder.checkBox.setTextColor(Color.parseColor(textColor));
        // Checked state comes from the map by id, so it survives scrolling and recycling.
        holder.checkBox.setChecked(selectedIds.containsKey(id));
        // Captures this row's id and name, so a toggle edits only this group's entry.
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.put(id, name);
            } else {
                selectedIds.remove(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.length();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        FilterHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
