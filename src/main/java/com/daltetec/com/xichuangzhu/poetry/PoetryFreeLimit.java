/*
 * Decides which pager positions a non-premium user may open, maps pager positions to page indexes,
 * and picks the calendar title from the saved calendar style.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStyle;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public final class PoetryFreeLimit {
    public static final int FREE_PAGE_LIMIT = 3;

    /**
     * Premium members pass for any position, even a negative one; everyone else passes only for
     * positions 0 through 2.
     */
    public static boolean isWithinFreeLimit(int pagerPosition) {
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return true;
        }
        return pagerPosition >= 0 && pagerPosition < FREE_PAGE_LIMIT;
    }

    /**
     * Clamps to the free range and shifts down by one: 0 or less gives 0, 1 gives 0, 2 gives 1,
     * and 5 gives 2.
     */
    public static int toPageIndex(int pagerPosition) {
        if (pagerPosition <= 0) {
            return 0;
        }
        int clamped = Math.min(FREE_PAGE_LIMIT, pagerPosition) - 1;
        return clamped;
    }

    public static boolean isLegacyStyle(Context context) {
        return PoetryCalendarStyle.loadStyle(context) == PoetryCalendarStyle.LEGACY;
    }

    /**
     * A null context yields an empty title; the legacy style uses a fixed string resource, and
     * every other style uses the current excerpt mode's title.
     */
    public static String getCalendarTitle(Context context) {
        if (context == null) {
            return "";
        }
        if (isLegacyStyle(context)) {
            return context.getString(R.string.poetry_calendar_style_legacy);
        }
        return PoetryCalendarSettings.getExcerptMode().getTitle();
    }

    private PoetryFreeLimit() {
    }
}
