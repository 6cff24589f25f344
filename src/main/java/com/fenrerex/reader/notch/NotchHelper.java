package com.fenrerex.reader.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout (notch): lets a window draw into it and remembers its height, which the reader
 * keeps free at the top of a page.
 */
public class NotchHelper {
    private static final NotchHelper INSTANCE = new NotchHelper();

    private int notchHeight;

    private NotchHelper() {
    }

    public static NotchHelper getInstance() {
        return INSTANCE;
    }

    public static NotchHelper instance() {
        return INSTANCE;
    }

    /** Lets the window draw into the cutout (call before setContentView) and reads the cutout's height. */
    public void setup(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        readCutout(window.getDecorView());
    }

    /** Same as setup for a screen that is already shown. */
    public void adaptNotch(Activity activity) {
        setup(activity);
    }

    private void readCutout(View decor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets != null) {
            update(insets);
            return;
        }
        decor.post(() -> {
            WindowInsets later = decor.getRootWindowInsets();
            if (later != null) {
                update(later);
            }
        });
    }

    private void update(WindowInsets insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        notchHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** Height of the cutout at the top of the screen in px, 0 when there is none. */
    public int getNotchHeight() {
        return notchHeight;
    }

    public int notchHeight() {
        return notchHeight;
    }
}
