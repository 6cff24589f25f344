package com.daltetec.com.xichuangzhu.utils;

/**
 * State shared between screens for the running app: planChanged is set when a study plan's works
 * change, so that plan lists know to reload.
 */
public class AppState {
    public static boolean planChanged;
}
