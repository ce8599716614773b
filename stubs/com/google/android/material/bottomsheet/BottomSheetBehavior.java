// Stand-in for the bottom-sheet behavior: one per sheet view, holding its state and peek height,
// and telling its callbacks when the state changes.
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    private static final Map<View, BottomSheetBehavior> BEHAVIORS = new WeakHashMap<>();

    private final View sheet;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = STATE_COLLAPSED;
    private int peekHeight;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View view, int state);

        public abstract void onSlide(View view, float offset);
    }

    private BottomSheetBehavior(View sheet) {
        this.sheet = sheet;
    }

    /**
     * Here any view gets a behavior, created on the first call and kept for that view. The
     * material library's from() throws IllegalArgumentException unless the view's
     * CoordinatorLayout params carry a BottomSheetBehavior.
     */
    public static BottomSheetBehavior from(View view) {
        BottomSheetBehavior behavior = BEHAVIORS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior(view);
            BEHAVIORS.put(view, behavior);
        }
        return behavior;
    }

    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(sheet, newState);
        }
    }

    public void setPeekHeight(int height) {
        peekHeight = height;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }
}
