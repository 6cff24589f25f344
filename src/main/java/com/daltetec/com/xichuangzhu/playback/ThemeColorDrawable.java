/*
 * A ColorDrawable that defaults to PRIMARY_COLOR, plus static helpers that apply background colors
 * to views and windows. setViewBackground leaves a view alone when it already has a ColorDrawable
 * of the same color. setWindowStyle sets the window background, makes the status bar and
 * navigation bar transparent (and the bar divider on Android 9 and later), and passes false to
 * ThemeHelper.setLightSystemBars.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class ThemeColorDrawable extends ColorDrawable {
    public static final int PRIMARY_COLOR = 0xFF2C1010;
    public static final int DARK_COLOR = 0xFF2A2430;

    public ThemeColorDrawable() {
        this(PRIMARY_COLOR);
    }

    public static void setViewDefaultBackground(View view) {
        setViewBackground(view, PRIMARY_COLOR);
    }

    public static void setViewBackground(View view, int color) {
        // Skips a redundant setBackgroundColor when the color is already applied.
        if (view == null || hasBackgroundColor(view, color)) {
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setWindowDefaultStyle(Window window) {
        setWindowStyle(window, PRIMARY_COLOR);
    }

    public static void setWindowStyle(Window window, int color) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(color));
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(Color.TRANSPARENT);
        }
        ThemeHelper.setLightSystemBars(window, false);
    }

    public static boolean hasBackgroundColor(View view, int color) {
        if (view == null) {
            return false;
        }
        Drawable background = view.getBackground();
        // Only ColorDrawable backgrounds, including this subclass, can match; any other drawable
        // returns false and gets replaced.
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == color;
    }

    public ThemeColorDrawable(int color) {
        super(color);
    }
}
