/*
 * Stores the home navigation mode (auto, show or hide) as an int preference and combines it with
 * screen measurements to decide whether the navigation is shown. Out-of-range values are replaced
 * with auto both when read and when written, so callers only ever see the three constants. Hide
 * always gives false. Auto needs a wide screen plus a passing width check. Show differs from auto
 * only on narrow screens, where the tablet check decides instead of returning false.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;

public final class HomeNavModeUtils {
    public static final int MODE_AUTO = 0;
    public static final int MODE_SHOW = 1;
    public static final int MODE_HIDE = 2;

    public static final String NAV_MODE_KEY = "HOME_NAV_MODE";

    private HomeNavModeUtils() {
    }

    public static int getNavMode(Context context) {
        int mode = AppPrefs.getInt2(context, NAV_MODE_KEY, MODE_AUTO);
        // A stored value such as 7, or -1, reads back as MODE_AUTO, not as an error.
        if (mode < MODE_AUTO || mode > MODE_HIDE) {
            return MODE_AUTO;
        }
        return mode;
    }

    public static void setNavMode(Context context, int mode) {
        // Invalid input is stored as auto rather than rejected, so the stored value always stays
        // within 0..2.
        if (mode < MODE_AUTO || mode > MODE_HIDE) {
            mode = MODE_AUTO;
        }
        AppPrefs.putInt(context, NAV_MODE_KEY, mode);
    }

    public static boolean isNavVisible(Context context) {
        return isNavVisibleWithFlag(context, false);
    }

    public static boolean isNavVisibleWithFlag(Context context, boolean highWidth) {
        int mode = getNavMode(context);
        if (mode == MODE_HIDE) {
            return false;
        }

        boolean isWide = ScreenUtils2.isWideScreen(context);
        if (mode == MODE_SHOW) {
            // On wide screens, show and auto use the same width test: the dp width, highWidth, 640
            // and 560 are all passed to ScreenUtils2.isAtLeast.
            return isWide
                    ? ScreenUtils2.isAtLeast(ScreenUtils2.getScreenWidthDp(context), highWidth, 640, 560)
                    : ScreenUtils2.isTablet(context);
        }

        if (!isWide) {
            return false;
        }

        return ScreenUtils2.isAtLeast(ScreenUtils2.getScreenWidthDp(context), highWidth, 640, 560);
    }

    public static int getNavModeTitleRes(int mode) {
        // Any unrecognised mode gets the auto title through the shared default branch.
        switch (mode) {
            case MODE_SHOW:
                return R.string.pref_home_nav_mode_show;
            case MODE_HIDE:
                return R.string.pref_home_nav_mode_hide;
            case MODE_AUTO:
            default:
                return R.string.pref_home_nav_mode_auto;
        }
    }
}
