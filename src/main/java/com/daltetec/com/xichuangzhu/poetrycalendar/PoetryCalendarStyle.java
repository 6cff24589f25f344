/*
 * Stores the chosen poetry calendar style as a string preference and reads it back, treating a
 * null context as DEFAULT.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;

import com.daltetec.com.xichuangzhu.AppPrefs;

public enum PoetryCalendarStyle {
    DEFAULT,
    LEGACY;

    private static final String KEY = "poetry_calendar_style";

    public static PoetryCalendarStyle loadStyle(Context context) {
        if (context == null) {
            return DEFAULT;
        }
        String value = AppPrefs.getString3(context, KEY);
        // Any other stored value, including none, reads as DEFAULT.
        return "legacy".equals(value) ? LEGACY : DEFAULT;
    }

    public void saveStyle(Context context) {
        if (context == null) {
            return;
        }
        AppPrefs.putString(context, KEY, this == LEGACY ? "legacy" : "default");
    }
}
