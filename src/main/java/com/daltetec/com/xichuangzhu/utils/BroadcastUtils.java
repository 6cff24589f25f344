package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's own broadcasts (e.g. "com.main.receiver") to this package only.
 */
public class BroadcastUtils {

    public static void send(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        send(context, intent);
    }
}
