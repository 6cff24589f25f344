/*
 * Turns display metrics into size classes and pixel measurements for layout decisions. Dp sizes
 * divide the window's pixel size by the system density, falling back to the window density, and
 * most checks compare those values or a smallest-width figure with the 600dp breakpoint.
 * isWideLayout drives getMaxWidthPx and getColumnWidth, while getContentWidth subtracts 15dp
 * margins from getMaxWidthPx. All methods are static and the class holds no state beyond its
 * constants.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils2 {

    private ScreenUtils2() {
    }

    // 屏幕断点
    public static final int BREAKPOINT_600 = 600;

    public static final int BREAKPOINT_840 = 840;

    public static final int BREAKPOINT_640 = 640;

    public static final int BREAKPOINT_560 = 560;

    public static final int BREAKPOINT_720 = 720;

    public static final int BREAKPOINT_640_WIDTH = 640;

    public static int getScreenWidthDp(Context context) {
        return getDpSize(context, true);
    }

    /**
     * Returns 0 for a null context or a non-positive density. Pixels come from the context's
     * metrics but density from the system first; for example 1080px at density 2.75 gives 392.7,
     * rounded to 393dp.
     */
    private static int getDpSize(Context context, boolean forWidth) {
        if (context == null) return 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int px = forWidth ? dm.widthPixels : dm.heightPixels;
        float density = getDensity();
        if (density <= 0f) {
            density = dm.density;
        }
        if (density <= 0f) return 0;
        return Math.round(px / density);
    }

    public static int getScreenHeightDp(Context context) {
        return getDpSize(context, false);
    }

    public static int getMaxWidthPx(Context context) {
        if (context == null) return 0;
        DisplayMetrics contextDm = context.getResources().getDisplayMetrics();
        DisplayMetrics systemDm = Resources.getSystem().getDisplayMetrics();
        // On wide layouts use the larger of window and system width, otherwise the window width.
        if (isWideLayout(context)) {
            return Math.max(contextDm.widthPixels, systemDm.widthPixels);
        }
        return contextDm.widthPixels;
    }

    /**
     * 屏幕宽度不小于 840dp 为 X-large。
     */
    public static boolean isXLarge(Context context) {
        return getScreenWidthDp(context) >= BREAKPOINT_840;
    }

    /**
     * 是否是宽屏
     */
    public static boolean isWideScreen(Context context) {
        // True only when width strictly exceeds height in dp, so a square window does not count as
        // wide.
        return getScreenWidthDp(context) > getScreenHeightDp(context);
    }


    /**
     * 是否是平板
     */
    public static boolean isTablet(Context context) {
        return getScreenWidthDp(context) >= BREAKPOINT_600;
    }


    /**
     * 是否是平板（smallest width）
     */
    public static boolean isSmallestWidthTablet(Context context) {
        return getSmallestWidthDp(context) >= BREAKPOINT_600;
    }

    /** Large screens (tablets) show no ads. */
    public static boolean isAdFree(Context context) {
        return isTablet(context);
    }

    /** The app's window is large: at least 600dp wide. */
    public static boolean isLargeWindow(Context context) {
        return getScreenWidthDp(context) >= BREAKPOINT_600;
    }

    /** A desktop (PC) window mode, where the app runs in a resizable window. */
    public static boolean isPcMode(Context context) {
        // Needs a non-null context, unlike the dp-based checks, which return 0 for null.
        return context.getPackageManager().hasSystemFeature("android.hardware.type.pc");
    }

    /** The bottom tabs' bubbles get extra padding on tablets. */
    public static boolean needsTabPadding(Context context) {
        return isTablet(context);
    }

    /**
     * 列数
     */
    public static int getColumnCount(Context context) {
        // Uses an 800dp threshold rather than a named breakpoint: a 900dp-wide window gets 6
        // columns, a 600dp one gets 2.
        if (getScreenWidthDp(context) >= 800) {
            return 6;
        } else {
            return 2;
        }
    }

    /**
     * 网格的 span 值
     */
    public static int getGridSpan(Context context) {
        // Non-tablets by smallest width get span 1; tablets get 4 when wider than tall and 3
        // otherwise.
        if (!isSmallestWidthTablet(context)) return 1;
        return isWideScreen(context) ? 4 : 3;
    }


    /**
     * 获取 16dp 的水平 padding 值
     */
    public static int getHorizontalPadding(Context context) {
        return Math.round(16 * getDensity());
    }

    /**
     * 获取 12dp
     */
    public static int getPadding12(Context context) {
        return Math.round(12 * getDensity());
    }


    /**
     * 获取 15dp
     */
    public static int getMargin15(Context context) {
        return Math.round(15 * getDensity());
    }

    /**
     * 最大条目数
     */
    public static int getMaxItems(Context context) {
        return isSmallestWidthTablet(context) ? 9 : 4;
    }

    /**
     * 获取 item 宽度
     */
    public static int getColumnWidth(Context context) {
        // Example: a max width of 1600px at density 2 leaves 1600 - 2*30 = 1540px of content, so a
        // wide layout gives 770px per column; the result is never below 1.
        return Math.max(1, Math.round(getContentWidth(context) * (isWideLayout(context) ? 0.5f : 1f)));
    }

    public static boolean isDualPane(Context context) {
        return isWideLayout(context);
    }

    public static int getPanelCount(Context context) {
        return isSmallestWidthTablet(context) ? 2 : 1;
    }

    public static boolean isWideLayout(Context context) {
        // Any one of three tests makes the layout wide: the resolved smallest width, the system's
        // computed smallest width, or a window at least 600dp in both directions.
        if (getSmallestWidthDp(context) >= BREAKPOINT_600) return true;
        if (getSystemSmallestWidthDp() >= BREAKPOINT_600) return true;
        int w = getScreenWidthDp(context);
        int h = getScreenHeightDp(context);
        return w >= BREAKPOINT_600 && h >= BREAKPOINT_600;
    }

    public static int getContentWidth(Context context) {
        int h = getMargin15(context);
        // Removes a 15dp margin on each side and clamps to 1, so a tiny or zero max width still
        // yields a positive width.
        return Math.max(1, getMaxWidthPx(context) - h * 2);
    }

    /**
     * prefer640 picks which minimum applies; for example width 600 passes with minValue560 of 560
     * but fails against minValue640 of 640 when prefer640 is true.
     */
    public static boolean isAtLeast(int width, boolean prefer640, int minValue560, int minValue640) {
        if (prefer640) {
            return width >= minValue640;
        }
        return width >= minValue560;
    }


    private static float getDensity() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Resolution order: the system configuration's smallest width if already 600 or more; else the
     * shorter system pixel side over system density; then the configured value if positive;
     * finally the context's configuration. Example: configured 411 with a 1080px short side at
     * density 2.625 computes 411.4 and returns 411.
     */
    private static int getSmallestWidthDp(Context context) {
        int swDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;
        if (swDp >= BREAKPOINT_600) return swDp;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int minPx = Math.min(dm.widthPixels, dm.heightPixels);
        if (minPx > 0 && dm.density > 0f) {
            int computed = Math.round(minPx / dm.density);
            if (computed > 0) {
                return computed;
            }
        }
        if (swDp > 0) return swDp;
        if (context == null) return 0;
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    private static int getSystemSmallestWidthDp() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int minPx = Math.min(dm.widthPixels, dm.heightPixels);
        // Unusable metrics give 0, which can never reach the 600dp breakpoint in isWideLayout.
        if (minPx <= 0 || dm.density <= 0f) return 0;
        return Math.round(minPx / dm.density);
    }

}
