/*
 * Sends every call through write, which checks ENABLED, uses TAG in place of a null tag, and turns
 * the message into text with String.valueOf, so a null message prints as "null" and any object
 * uses its toString. The public names are aliases over four levels only: debug, info, warn and
 * error.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.util.Log;

/**
 * The app's log: every method takes a message, or a tag and a message, and writes it to logcat
 * under its level. Nothing is written when ENABLED is false.
 */
public class LogUtils {
    public static final String TAG = "xcz";
    /**
     * Public and not final, so it can be switched at run time; it is checked on every call, so a
     * change applies from the next message.
     */
    public static boolean ENABLED = true;

    private static void write(int level, String tag, Object msg) {
        if (!ENABLED) {
            return;
        }
        // Log.println takes the priority as an int, so one method serves every level.
        Log.println(level, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void d(Object msg) { write(Log.DEBUG, TAG, msg); }
    public static void d(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void debug(Object msg) { write(Log.DEBUG, TAG, msg); }
    public static void debug(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void log(Object msg) { write(Log.DEBUG, TAG, msg); }
    public static void log(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void logWithTag(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void logTagged(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void logMessage(Object msg) { write(Log.DEBUG, TAG, msg); }
    public static void print(Object msg) { write(Log.DEBUG, TAG, msg); }
    public static void printWithTag(String tag, Object msg) { write(Log.DEBUG, tag, msg); }
    public static void i(Object msg) { write(Log.INFO, TAG, msg); }
    public static void i(String tag, Object msg) { write(Log.INFO, tag, msg); }
    public static void info(Object msg) { write(Log.INFO, TAG, msg); }
    public static void info(String tag, Object msg) { write(Log.INFO, tag, msg); }
    /**
     * f writes at INFO, the same level as i and info.
     */
    public static void f(Object msg) { write(Log.INFO, TAG, msg); }
    public static void f(String tag, Object msg) { write(Log.INFO, tag, msg); }
    public static void warn(Object msg) { write(Log.WARN, TAG, msg); }
    public static void warn(String tag, Object msg) { write(Log.WARN, tag, msg); }
    public static void e(Object msg) { write(Log.ERROR, TAG, msg); }
    public static void e(String tag, Object msg) { write(Log.ERROR, tag, msg); }
    public static void error(Object msg) { write(Log.ERROR, TAG, msg); }
    public static void error(String tag, Object msg) { write(Log.ERROR, tag, msg); }
    public static void logError(Object msg) { write(Log.ERROR, TAG, msg); }
    public static void logError(String tag, Object msg) { write(Log.ERROR, tag, msg); }
}
