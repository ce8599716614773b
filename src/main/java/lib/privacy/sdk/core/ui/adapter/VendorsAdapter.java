/*
 * Vendor list adapter. The constructor and updateFilters rebuild the shown list from the vendor
 * array, and rows bind by position from shown. Only updateFilters changes what is shown; the
 * caller must then notify the adapter.
 */
package lib.privacy.sdk.core.ui.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vendor list: one row per vendor, showing its "name". With purpose filters, only the vendors
 * with one of the filtered group ids among their "purposes" are shown.
 */
public class VendorsAdapter extends RecyclerView.Adapter<GroupsAdapter.NameHolder> {
    private final JSONArray vendors;
    private final String textColor;
    /**
     * The vendors that passed the current filters, in array order.
     */
    private final List<JSONObject> shown = new ArrayList<>();

    public VendorsAdapter(JSONArray vendors, String textColor, Map<String, String> filters) {
        this.vendors = vendors;
        this.textColor = textColor;
        updateFilters(filters);
    }

    // Takes new filters; refreshing the list shows them.
    public void updateFilters(Map<String, String> filters) {
        // Rebuilds from the full array, so filters replace each other and do not stack.
        shown.clear();
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.optJSONObject(i);
            // Non-object entries are skipped. Null or empty filters show every vendor. With
            // filters {"C0002": …}, a vendor with purposes ["C0002"] is shown and one with
            // ["C0001"] is hidden.
            if (vendor != null && (filters == null || filters.isEmpty() || servesAny(vendor, filters))) {
                shown.add(vendor);
            }
        }
    }

    /**
     * Stops at the first purpose that is a filter key. A vendor without a "purposes" array never
     * matches.
     */
    private static boolean servesAny(JSONObject vendor, Map<String, String> filters) {
        JSONArray purposes = vendor.optJSONArray("purposes");
        for (int i = 0; purposes != null && i < purposes.length(); i++) {
            if (filters.containsKey(purposes.optString(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public GroupsAdapter.NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the group row layout, whose root must be a TextView.
        return new GroupsAdapter.NameHolder(parent);
    }

    @Override
    public void onBindViewHolder(GroupsAdapter.NameHolder holder, int position) {
        holder.name.setText(shown.get(position).optString("name"));
        holder.name.setTextColor(Color.parseColor(textColor));
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered vendors.
        return shown.size();
    }
}
