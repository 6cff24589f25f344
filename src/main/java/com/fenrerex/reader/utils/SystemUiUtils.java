/*
 * Each method gets the window's insets controller from the activity's window and decor view, then
 * shows or hides one group of bars through it. The hide methods first set swipe-to-reveal
 * behaviour so that a hidden bar can come back briefly. restoreBars resets that behaviour and
 * shows every system bar.
 */
package com.fenrerex.reader.utils;

import android.app.Activity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Shows and hides the status and navigation bars of the reader's window.
 */
public class SystemUiUtils {

    private static WindowInsetsControllerCompat controller(Activity activity) {
        return WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
    }

    public static void showSystemBars(Activity activity) {
        // Shows only the status bars. The navigation bar keeps whatever state it had.
        controller(activity).show(WindowInsetsCompat.Type.statusBars());
    }

    public static void hideSystemBars(Activity activity) {
        WindowInsetsControllerCompat c = controller(activity);
        // Set before hiding so that an edge swipe shows the bars for a moment without undoing the
        // hide.
        c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        c.hide(WindowInsetsCompat.Type.statusBars());
    }

    public static void showNavigationBar(Activity activity) {
        controller(activity).show(WindowInsetsCompat.Type.navigationBars());
    }

    public static void hideNavigationBar(Activity activity) {
        WindowInsetsControllerCompat c = controller(activity);
        c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        c.hide(WindowInsetsCompat.Type.navigationBars());
    }

    /** Back to the normal window: both bars shown. */
    public static void restoreBars(Activity activity) {
        WindowInsetsControllerCompat c = controller(activity);
        c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
        c.show(WindowInsetsCompat.Type.systemBars());
    }
}
