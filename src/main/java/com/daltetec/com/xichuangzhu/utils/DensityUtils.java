/*
 * Converts dp and sp to pixels and reads the screen width and the status bar height. The dp
 * helpers use the given context's metrics, while sp2px and statusBarHeight use the system
 * resources and need no context.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp to pixels, screen width and the status bar's height.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** sp to pixels with the system's metrics (no context needed). */
    public static int sp2px(float sp) {
        // System resources give the device's own display metrics and font scale, not any override
        // in an app context's configuration.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int statusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Finds the platform dimen named status_bar_height and returns 0 when the lookup gives no
        // id.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
