/*
 * Stores the poetry calendar's fullscreen playback options in the app's default SharedPreferences:
 * whether playback is on, whether it loops, whether the collect control shows, and which year and
 * month to play. The year and month are clamped on both write and read. The range runs from the
 * fixed start date (2016, month 5, day 20) up to the current year, and a month of 0 means the
 * whole year. getFullscreenPlayLabel turns the clamped pair into a display string.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public final class FullscreenPlaySettings {

    /**
     * Earliest playable date, used as the lower bound for stored years and, in the start year, for
     * months.
     */
    public static final int START_YEAR = 2016;
    public static final int START_MONTH = 5;
    public static final int START_DAY = 20;

    private static final String fullscreenPlayKey = "poetryCalendarFullscreenPlay";
    private static final String fullscreenPlayYearKey = "poetryCalendarFullscreenPlayYear";
    private static final String fullscreenPlayMonthKey = "poetryCalendarFullscreenPlayMonth";
    private static final String fullscreenPlayLoopKey = "poetryCalendarFullscreenPlayLoop";
    private static final String fullscreenShowCollectKey = "poetryCalendarFullscreenShowCollect";

    private FullscreenPlaySettings() {
    }

    public static CalendarDay getCalendarStartDate() {
        return new CalendarDay(START_YEAR, START_MONTH, START_DAY);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(XichuangzhuApplication.appContext);
    }

    public static boolean isFullscreenPlay() {
        return getPreferences().getBoolean(fullscreenPlayKey, false);
    }

    public static boolean isFullscreenLoop() {
        return getPreferences().getBoolean(fullscreenPlayLoopKey, false);
    }

    public static int getFullscreenPlayYear() {
        SharedPreferences prefs = getPreferences();
        // A stored 0 means no year is saved yet, and a year after the current one is treated the
        // same way; both resolve to the current year.
        int year = prefs.getInt(fullscreenPlayYearKey, 0);
        int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        if (year <= 0 || year > currentYear) {
            return currentYear;
        }
        // Years before the start year are raised to it, e.g. a stored 2010 reads back as 2016.
        return year < START_YEAR ? START_YEAR : year;
    }

    public static int getFullscreenPlayMonth() {
        int month = getPreferences().getInt(fullscreenPlayMonthKey, 0);
        // Valid months are 0 to 12 with 0 meaning the whole year; anything else, e.g. 13 or -1,
        // reads as 0.
        return month >= 0 && month <= 12 ? month : 0;
    }

    public static String getFullscreenPlayLabel() {
        int year = getFullscreenPlayYear();
        int month = getFullscreenPlayMonth();
        // For example, year 2020 with month 0 gives "2020年", and month 3 gives "2020年3月".
        return month == 0 ? year + "年" : year + "年" + month + "月";
    }

    public static void setFullscreenPlay(boolean enabled) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit().putBoolean(fullscreenPlayKey, enabled);
        // On the first enable with no saved year, the current year with month 0 is seeded in the
        // same edit. Later enables keep the user's earlier choice.
        if (enabled && prefs.getInt(fullscreenPlayYearKey, 0) <= 0) {
            editor.putInt(fullscreenPlayYearKey,
                    java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
            editor.putInt(fullscreenPlayMonthKey, 0);
        }
        editor.apply();
    }

    public static void setFullscreenLoop(boolean enabled) {
        getPreferences().edit().putBoolean(fullscreenPlayLoopKey, enabled).apply();
    }

    public static void setFullscreenPlayDate(int year, int month) {
        int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        if (year < START_YEAR) {
            year = START_YEAR;
        }
        if (year > currentYear) {
            year = currentYear;
        }
        if (month < 0 || month > 12) {
            month = 0;
        }
        // Start-year months before START_MONTH are raised to it, so (2016, 3) is saved as (2016,
        // 5). A month of 0 stays 0, so a whole-year choice survives. For example, (2030, 13) is
        // saved as (current year, 0).
        if (year == START_YEAR && month > 0 && month < START_MONTH) {
            month = START_MONTH;
        }
        getPreferences().edit()
                .putInt(fullscreenPlayYearKey, year)
                .putInt(fullscreenPlayMonthKey, month)
                .apply();
    }

    public static void setFullscreenShowCollect(boolean enabled) {
        getPreferences().edit().putBoolean(fullscreenShowCollectKey, enabled).apply();
    }

    public static boolean isFullscreenShowCollect() {
        return getPreferences().getBoolean(fullscreenShowCollectKey, true);
    }
}
