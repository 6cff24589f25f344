/*
 * Stores the user's day/night choice (MODE_DAY, MODE_NIGHT or MODE_SYSTEM) as an int under
 * "NIGHT_MODEL" and maps it to AppCompat's night modes. applyDefaultNightMode applies the saved
 * choice at startup. applyNightMode saves a new choice, applies it globally, and then refreshes
 * the given activity: a BaseMainActivity refreshes itself, while any other activity gets its skin
 * mode, window background and status bar updated here. Night checks read the context's current
 * configuration, not the saved preference. nightModeInitialized is a process-wide flag set by
 * markInitialized and cleared by resetInitialized.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatDelegate;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.BaseMainActivity;

import xyz.lorvavo.skinsprite.app.SkinnableActivity;

/**
 * 处理夜间模式
 */
public class NightModeUtils {
    /**
     * volatile, so a write on one thread is seen by reads on any other.
     */
    private static volatile boolean nightModeInitialized;

    /**
     * These values are what gets saved. Renumbering them changes the meaning of choices already
     * stored.
     */
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;
    public static final int MODE_SYSTEM = 2;

    /**
     * AppCompat applies the default mode to activities created afterwards and recreates running
     * ones when it changes, so call this before the first screen appears.
     */
    public static void applyDefaultNightMode(Context context) {
        int nightMode = getSavedNightMode(context);
        AppCompatDelegate.setDefaultNightMode(toAppCompatMode(nightMode));
    }

    public static void applyNightMode(Activity activity, int nightMode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // When the choice is unchanged, nothing is saved, applied or refreshed.
        if (getSavedNightMode(activity) == nightMode) {
            return;
        }
        AppPrefs.putInt(activity, "NIGHT_MODEL", nightMode);
        int appCompatMode = toAppCompatMode(nightMode);
        AppCompatDelegate.setDefaultNightMode(appCompatMode);

        // This path returns before markInitialized, so the flag is not set when the activity is a
        // BaseMainActivity.
        if (activity instanceof BaseMainActivity) {
            ((BaseMainActivity) activity).applyNightMode(appCompatMode);
            return;
        }
        markInitialized();
        if (activity instanceof SkinnableActivity) {
            ((SkinnableActivity) activity).setDayNightMode(appCompatMode);
        }
        // Runs after the skin switch, so the window background is read from the updated theme
        // before the status bar is adjusted.
        applyWindowBackground(activity);
        applyThemeStyle(activity);
    }

    public static void setNightMode(Activity activity, boolean isNight) {
        applyNightMode(activity, isNight ? MODE_NIGHT : MODE_DAY);
    }

    public static void applyThemeStyle(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The night configuration clears the dark status-bar setting, and a day configuration sets
        // it.
        if (isSystemNightOn(activity)) {
            StatusBarDarkMode.clearDarkStatusBar(activity);
        } else {
            StatusBarDarkMode.setDarkStatusBar(activity);
        }
    }

    public static void applyWindowBackground(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        // Resolves the current theme's windowBackground. The TypedArray must be recycled once the
        // drawable has been read.
        TypedArray windowBackgroundArray = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        Drawable windowBackground = windowBackgroundArray.getDrawable(0);
        windowBackgroundArray.recycle();
        if (windowBackground != null) {
            activity.getWindow().setBackgroundDrawable(windowBackground);
        }
    }

    public static void resetInitialized() {
        nightModeInitialized = false;
    }

    /**
     * Flips from what is shown now, not from the saved choice. Example: saved MODE_SYSTEM with the
     * system in night gives isSystemNightOn true, so MODE_DAY is saved.
     */
    public static void toggleNightMode(Activity activity) {
        boolean isSystemNightOn = isSystemNightOn(activity);
        boolean isNightMode = !isSystemNightOn;
        setNightMode(activity, isNightMode);
    }

    public static int getUiModeBits(Context context) {
        if (context == null) {
            // Returns 0, the value of UI_MODE_NIGHT_UNDEFINED, when there is no context.
            return 0;
        }
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }


    public static int getSavedNightMode(Context context) {
        return AppPrefs.getDefaultedInt(context, "NIGHT_MODEL");
    }

    public static String getNightModeName(Context context, int nightMode) {
        // Any value other than 1 or 2 falls through to the day label.
        switch (nightMode) {
            case MODE_DAY:
            default:
                return context.getString(2131952821);
            case MODE_NIGHT:
                return context.getString(2131952819);
            case MODE_SYSTEM:
                return context.getString(2131952820);
        }
    }

    /** Whether the app shows night colours now (the configuration's night bit). */
    public static boolean isNightMode(Context context) {
        return context != null && isSystemNightOn(context);
    }

    /**
     * Needs a non-null context; isNightMode is the null-tolerant form.
     */
    public static boolean isSystemNightOn(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isInitialized() {
        return nightModeInitialized;
    }

    public static void markInitialized() {
        nightModeInitialized = true;
    }

    public static int toAppCompatMode(int nightMode) {
        // Unknown values map to MODE_NIGHT_NO. For example, toAppCompatMode(5) returns
        // MODE_NIGHT_NO.
        switch (nightMode) {
            case MODE_DAY:
            default:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case MODE_NIGHT:
                return AppCompatDelegate.MODE_NIGHT_YES;
            case MODE_SYSTEM:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

}
