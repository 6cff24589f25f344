/*
 * Static helpers that read window and display geometry from an Activity or Context. They cover the
 * content view and its visible frame, system bar heights taken from the platform's dimension
 * resources, the orientation, and the real display size. getCenteredRect combines the real size
 * with the orientation to place a box against one screen edge.
 */
package com.fenrerex.reader.notch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class NotchUtils {
    /**
     * 获取顶层布局
     */
    public static View getContentView(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * 获取可视区域
     */
    public static Rect getVisibleFrame(Activity activity) {
        View contentView = getContentView(activity);
        Rect rect = new Rect();
        // Fills rect with the visible display area of the window this view is attached to, so the
        // view must already be attached for the result to mean anything.
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int getContentHeight(Activity activity) {
        return getContentView(activity).getHeight();
    }

    /**
     * Looks the name up among the framework's "android" dimension resources. getIdentifier returns
     * 0 for an unknown name, so a missing resource yields 0 instead of an exception.
     */
    private static int getDimenPixelSize(Context context, String name) {
        int size = 0;
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        if (id > 0) {
            size = res.getDimensionPixelSize(id);
        }
        return size;
    }
    public static int getNavigationBarHeight(Context context) {
        return getDimenPixelSize(context, "navigation_bar_height");
    }
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * In portrait the box is centred horizontally and pinned to the top: with a 1080-wide screen
     * and width 600, left = 240, right = 840, top = 0, bottom = height. In landscape the two sizes
     * swap axes: with a screen height of 1080, top = 240, bottom = 840, left = 0, right = height.
     * Nothing is clamped, so a width larger than the screen gives a negative left or top.
     */
    public static Rect getCenteredRect(Context context, int width, int height) {
        int left;
        int top;
        int right;
        int bottom;

        int[] screenSize = NotchUtils.getRealScreenSize(context);

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        boolean isPortrait = NotchUtils.isPortrait(context);

        if (isPortrait) { // Portrait mode
            left = (screenWidth - width) / 2;
            top = 0;
            bottom = height;
            right = left + width;
        } else { // Landscape mode
            left = 0;
            top = (screenHeight - width) / 2;
            bottom = top + width;
            right = height;
        }

        return new Rect(left, top, right, bottom);
    }
    /**
     * Starts from getMetrics and then overwrites it with the reflective getRealSize result. Any
     * throwable from that call leaves the getMetrics values in place, so the method always returns
     * {width, height} in pixels.
     */
    public static int[] getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        try {
            java.lang.reflect.Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
            android.graphics.Point realSize = new android.graphics.Point();
            mGetRealSize.invoke(display, realSize);
            width = realSize.x;
            height = realSize.y;
        } catch (Throwable ignored) {
        }

        return new int[]{width, height};
    }
    public static int getStatusBarHeight(Context context) {
        return NotchUtils.getDimenPixelSize(context, "status_bar_height");
    }

}
