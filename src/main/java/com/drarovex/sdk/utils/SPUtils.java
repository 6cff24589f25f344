/*
 * Stores and reads string, boolean and int settings, each call opening the same private
 * preferences file through the application context, so a value set in one place is read back the
 * same everywhere.
 */
package com.drarovex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings store of the dictionary SDK (one SharedPreferences file).
 */
public class SPUtils {
    private static final String FILE_NAME = "judian_sdk";

    private static SharedPreferences prefs(Context context) {
        // Any Context passed in, whether an activity or the application, resolves to the same file
        // because the application context is used.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, and a get right after it already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
