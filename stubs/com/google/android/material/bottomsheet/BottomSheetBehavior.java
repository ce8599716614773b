// Stand-in for the bottom-sheet behavior: one per sheet view, holding its state and peek height,
// and telling its callbacks when the state changes (3 expanded, 5 hidden, 6 half expanded).
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior {
    private static final Map<View, BottomSheetBehavior> BEHAVIORS = new WeakHashMap<>();

    private final View sheet;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = 4;
    private int peekHeight;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View view, int state);

        public abstract void onSlide(View view, float offset);
    }

    private BottomSheetBehavior(View sheet) {
        this.sheet = sheet;
    }

    public static BottomSheetBehavior from(View view) {
        BottomSheetBehavior behavior = BEHAVIORS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior(view);
            BEHAVIORS.put(view, behavior);
        }
        return behavior;
    }

    public void e(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(sheet, newState);
        }
    }

    public void c(int height) {
        peekHeight = height;
    }

    public void a(BottomSheetCallback callback) {
        callbacks.add(callback);
    }
}
