/*
 * Decides whether dialog-style window sizes apply on foldable devices and sizes such windows,
 * using fold state from WindowLayoutHelper and screen sizes from ScreenUtils2.
 * shouldUseDialogSize() and isWideScreen() answer layout questions, and applyDialogSize() changes
 * an existing window's attributes. Every method returns false or does nothing when there is no
 * folding feature.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 折叠屏和大屏的窗口尺寸判断。
 */
public final class WindowSizeHelper {
    private WindowSizeHelper() {
    }

    /**
     * 有折叠特征且未半折叠时，按屏幕宽度断点判断是否使用弹窗尺寸。
     */
    public static boolean shouldUseDialogSize(Context context, boolean landscape) {
        if (context == null || !WindowLayoutHelper.hasFoldingFeature()) {
            return false;
        }
        // Any half-opened posture rules out dialog size, as does a window that ScreenUtils2 does
        // not report as large. Only after those checks is the width in dp compared against 720 or
        // 640, chosen by landscape.
        if (WindowLayoutHelper.isHalfOpenedVertical()
                || WindowLayoutHelper.isHalfOpenedHorizontal()) {
            return false;
        }
        if (!ScreenUtils2.isLargeWindow(context)) {
            return false;
        }
        return ScreenUtils2.isAtLeast(
                ScreenUtils2.getScreenWidthDp(context),
                landscape,
                720,
                640);
    }

    /** 按折叠区域限制弹窗窗口的高度和宽度。 */
    public static void applyDialogSize(Activity activity, Window window) {
        if (activity == null || window == null || !WindowLayoutHelper.hasFoldingFeature()) {
            return;
        }
        // Any error is swallowed. Attributes take effect only at the final setAttributes() call,
        // so an earlier failure leaves the window unchanged.
        try {
            Rect rect = WindowLayoutHelper.getFoldingBounds();
            float density = activity.getResources().getDisplayMetrics().density;
            if (density <= 0) return;
            // Converts dp to pixels and keeps each value at least 1. For example, 800dp at density
            // 2 gives 1600px and a height cap of 1120px.
            int screenHeight = Math.max(1, Math.round(ScreenUtils2.getScreenHeightDp(activity) * density));
            int screenWidth = Math.max(1, Math.round(ScreenUtils2.getScreenWidthDp(activity) * density));
            int maxDialogHeight = Math.max(1, Math.round(screenHeight * 0.7f));
            if (WindowLayoutHelper.isHalfOpenedHorizontal() && rect != null) {
                // In a horizontal half-open posture, the height is limited to the area below the
                // fold.
                maxDialogHeight = Math.max(1, screenHeight - rect.bottom);
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            // A positive height already set is kept if it is under the cap. MATCH_PARENT and
            // WRAP_CONTENT are negative, so they are replaced by the cap.
            int dialogHeight = attrs.height > 0 ? attrs.height : maxDialogHeight;
            attrs.height = Math.min(dialogHeight, maxDialogHeight);
            if (WindowLayoutHelper.isHalfOpenedVertical() && rect != null) {
                // In a vertical half-open posture the dialog takes the wider side of the fold. For
                // example, a width of 2000 with the fold from 980 to 1020 leaves 980 on each side,
                // and START wins the tie.
                int leftWidth = Math.max(0, rect.left);
                int rightWidth = Math.max(0, screenWidth - rect.right);
                int targetWidth = Math.max(leftWidth, rightWidth);
                if (targetWidth > 0) {
                    attrs.width = targetWidth;
                    attrs.gravity = leftWidth >= rightWidth ? Gravity.START : Gravity.END;
                }
            }
            window.setAttributes(attrs);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gives the same result as isWideScreen().
     */
    public static boolean isTabletScreen(Context context) {
        return isWideScreen(context);
    }

    /** 非平板、有折叠特征且屏幕宽度不小于 600dp。 */
    public static boolean isWideScreen(Context context) {
        // Excludes devices that ScreenUtils2 counts as smallest-width tablets, so only foldables
        // at 600dp or wider pass.
        return context != null
                && !ScreenUtils2.isSmallestWidthTablet(context)
                && WindowLayoutHelper.hasFoldingFeature()
                && ScreenUtils2.getScreenWidthDp(context) >= 600;
    }

    /**
     * Gives the same result as isWideScreen().
     */
    public static boolean isTabletLayout(Context context) {
        return isWideScreen(context);
    }
}
