package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;

/**
 * Called before super.onCreate: the window draws behind the system bars and the bars follow the
 * day or night theme.
 */
public class ActivitySetup {

    public static void prepare(Activity activity) {
        ThemeHelper.applyTheme(activity);
    }
}
