/*
 * Stores the fullscreen play settings in the app's default SharedPreferences: an on/off flag, a
 * loop flag and a target year and month. Readers clamp what they load and writers clamp what they
 * save, so callers get a year between MIN_PLAY_YEAR and the current year and a month from 0 to 12.
 * A month of 0 means the whole year. Every call reads or writes through getPrefs, so the
 * application context must be set before first use.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.Calendar;

public final class FullscreenPlayPrefs {
    public static final int MIN_PLAY_YEAR = 2016;

    private static final String KEY_PLAY_ENABLED = "quoteFullscreenPlay";
    private static final String KEY_PLAY_YEAR = "quoteFullscreenPlayYear";
    private static final String KEY_PLAY_MONTH = "quoteFullscreenPlayMonth";
    private static final String KEY_PLAY_LOOP = "quoteFullscreenPlayLoop";

    private FullscreenPlayPrefs() {
    }

    public static boolean isPlayEnabled() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(KEY_PLAY_ENABLED, false);
    }

    public static boolean isPlayLoopEnabled() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(KEY_PLAY_LOOP, false);
    }

    /**
     * A saved year that is missing (0), negative or later than now falls back to the current year,
     * and an older one is raised to 2016. For example, a saved 2010 gives 2016.
     */
    public static int getPlayYear() {
        SharedPreferences prefs = getPrefs();
        int savedYear = prefs.getInt(KEY_PLAY_YEAR, 0);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (savedYear <= 0 || savedYear > currentYear) {
            return currentYear;
        }
        return savedYear < MIN_PLAY_YEAR ? MIN_PLAY_YEAR : savedYear;
    }

    public static int getPlayMonth() {
        SharedPreferences prefs = getPrefs();
        int month = prefs.getInt(KEY_PLAY_MONTH, 0);
        if (month < 0 || month > 12) {
            return 0;
        }
        return month;
    }

    /**
     * Builds the label from the clamped values: year 2020 with month 3 gives "2020年3月", and month
     * 0 gives just "2020年".
     */
    public static String getPlayDateLabel() {
        int year = getPlayYear();
        int month = getPlayMonth();
        if (month == 0) {
            return year + "年";
        }
        return year + "年" + month + "月";
    }

    /**
     * Turning play on with no year saved yet also stores the current year and month 0 in the same
     * edit, so the date starts as the whole current year. Turning it off leaves the saved date as
     * it is.
     */
    public static void setPlayEnabled(boolean enabled) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_PLAY_ENABLED, enabled);
        if (enabled && prefs.getInt(KEY_PLAY_YEAR, 0) <= 0) {
            editor.putInt(KEY_PLAY_YEAR, Calendar.getInstance().get(Calendar.YEAR));
            editor.putInt(KEY_PLAY_MONTH, 0);
        }
        editor.apply();
    }

    public static void setPlayLoopEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_PLAY_LOOP, enabled).apply();
    }

    /**
     * Clamps before saving: year 2000 becomes 2016, a future year becomes the current year, and
     * month 13 becomes 0 (whole year).
     */
    public static void setPlayDate(int year, int month) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int targetYear = Math.max(MIN_PLAY_YEAR, year);
        if (targetYear > currentYear) {
            targetYear = currentYear;
        }
        int targetMonth = month < 0 || month > 12 ? 0 : month;
        getPrefs().edit()
                .putInt(KEY_PLAY_YEAR, targetYear)
                .putInt(KEY_PLAY_MONTH, targetMonth)
                .apply();
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(XichuangzhuApplication.appContext);
    }
}
