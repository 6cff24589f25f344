/*
 * Reads screen measures in pixels from the context's resources: the screen height, the status bar
 * height, and dp converted to pixels.
 */
package com.drarovex.sdk.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures used by the word-search dialog.
 */
public class UIUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the status bar height resource is not found, the id is 0 and the height returned is
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
