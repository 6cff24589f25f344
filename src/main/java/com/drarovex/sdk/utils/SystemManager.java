package com.drarovex.sdk.utils;

import android.os.Build;

/**
 * Device description sent with each request (x-jd-device).
 */
public class SystemManager {

    public static String getUserDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
