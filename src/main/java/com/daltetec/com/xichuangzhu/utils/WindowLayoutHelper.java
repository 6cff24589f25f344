/*
 * Tracks folding features for one activity at a time through the Jetpack WindowManager callback
 * adapter. Each layout update caches its first FoldingFeature in a volatile static and notifies
 * registered listeners on that activity's UI thread. start stops any earlier tracking before
 * subscribing for a new activity, and stop clears all tracking state. The query methods read only
 * the cached feature. Listeners live in their own list, unaffected by start and stop.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Rect;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WindowLayoutHelper {

    public interface LayoutListener {
        void onLayoutChanged();
    }

    /**
     * A copy-on-write list lets listeners add or remove themselves while notifyListeners is
     * iterating.
     */
    private static final CopyOnWriteArrayList<LayoutListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds a static reference to the tracked activity until stop clears it.
     */
    private static Activity activity;
    private static WindowInfoTrackerCallbackAdapter layoutTracker;
    private static Consumer<WindowLayoutInfo> layoutConsumer;
    /**
     * The feature is volatile because it is written in UI-thread callbacks and may be read from
     * any thread. Readers copy it to a local so null checks and later calls see the same object.
     */
    private static volatile FoldingFeature foldingFeature;

    private WindowLayoutHelper() {
    }

    public static void addListener(LayoutListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void start(Activity nextActivity) {
        if (nextActivity == null) {
            return;
        }
        try {
            Activity current = activity;
            // Calling start again for the activity already tracked, with a tracker present, does
            // nothing.
            if (current != nextActivity || layoutTracker == null) {
                // When current is null, stop still clears every field, because a null argument
                // never returns early.
                stop(current);
                activity = nextActivity;
                layoutTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(nextActivity));
                layoutConsumer = info -> {
                    try {
                        List<DisplayFeature> displayFeatures = info.getDisplayFeatures();
                        FoldingFeature nextFeature = null;
                        // Only the first FoldingFeature is kept. A layout without one sets the
                        // cache to null, and hasFoldingFeature then returns false.
                        for (int i = 0; i < displayFeatures.size(); i++) {
                            DisplayFeature feature = displayFeatures.get(i);
                            if (feature instanceof FoldingFeature) {
                                nextFeature = (FoldingFeature) feature;
                                break;
                            }
                        }
                        foldingFeature = nextFeature;
                        // Listeners are notified after every layout update, even when the feature
                        // has not changed.
                        notifyListeners();
                    } catch (Throwable ignored) {
                        foldingFeature = null;
                    }
                };
                // The executor reposts each callback onto the activity's UI thread, so the
                // consumer and the listeners run there.
                layoutTracker.addWindowLayoutInfoListener(nextActivity, runnable -> nextActivity.runOnUiThread(runnable), layoutConsumer);
            }
        } catch (Throwable ignored) {
            foldingFeature = null;
            layoutTracker = null;
            activity = null;
        }
    }

    /**
     * Returns a copy of the fold's bounds that callers may modify. Returns null when there is no
     * fold or its bounds are empty.
     */
    public static Rect getFoldingBounds() {
        FoldingFeature feature = foldingFeature;
        if (feature == null) {
            return null;
        }
        Rect bounds = new Rect(feature.getBounds());
        if (bounds.isEmpty()) {
            return null;
        }
        return bounds;
    }

    public static void stop(Activity nextActivity) {
        try {
            // A stop call from an activity other than the tracked one is ignored; passing null
            // stops tracking unconditionally.
            if (nextActivity != null && activity != nextActivity) {
                return;
            }
            if (layoutTracker != null && layoutConsumer != null) {
                layoutTracker.removeWindowLayoutInfoListener(layoutConsumer);
            }
        } catch (Throwable ignored) {
        }
        // These fields are cleared even when unregistering the consumer threw.
        layoutTracker = null;
        activity = null;
        layoutConsumer = null;
        foldingFeature = null;
    }

    private static void notifyListeners() {
        for (LayoutListener listener : listeners) {
            try {
                // Exceptions from one listener are swallowed so the remaining listeners still run.
                listener.onLayoutChanged();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean hasFoldingFeature() {
        return foldingFeature != null;
    }

    /**
     * True only while the cached fold is half opened with a vertical orientation. The horizontal
     * variant below differs only in the orientation it tests.
     */
    public static boolean isHalfOpenedVertical() {
        FoldingFeature feature = foldingFeature;
        return feature != null
                && feature.getState() == FoldingFeature.State.HALF_OPENED
                && feature.getOrientation() == FoldingFeature.Orientation.VERTICAL;
    }

    public static boolean isHalfOpenedHorizontal() {
        FoldingFeature feature = foldingFeature;
        return feature != null
                && feature.getState() == FoldingFeature.State.HALF_OPENED
                && feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
    }

    /**
     * Removes the listener if present; removing a listener that is absent changes nothing.
     */
    public static void removeListener(LayoutListener listener) {
        listeners.remove(listener);
    }
}
