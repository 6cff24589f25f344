/*
 * Static lookups for the main and splash activity classes, plus explicit intents that launch them.
 * The Context argument is used only to build the intents, and every method returns a fixed class.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.Intent;

public final class ActivityRouter {

    private ActivityRouter() {}

    public static Class<? extends BaseMainActivity> getMainActivityClass(Context context) {
        return MainActivity.class;
    }

    public static Intent newMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Class<? extends SplashActivity> getSplashActivityClass(Context context) {
        return SplashActivity.class;
    }

    public static Intent newSplashIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }
}
