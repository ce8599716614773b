// Stand-in for the list view library's LinearLayoutManager: RecyclerView's stand-in always lays
// its rows out top to bottom, so this only marks that choice.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
