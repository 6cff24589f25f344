/*
 * Logs the action of every broadcast it receives. It then compares the action with the four action
 * constants by equals and writes one more log line when one matches. No playback or other state is
 * changed here.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class MyPlayerReceiver extends BroadcastReceiver {
    /**
     * Action strings matched in onReceive; a broadcast must carry one of them exactly to reach a
     * branch.
     */
    public static String XM_CLOSE = "com.app.xcz.android.Action_Close";
    public static String XM_PRE = "com.app.xcz.android.Action_PRE";
    public static String XM_PAUSE_START = "com.app.xcz.android.Action_Play_OR_Pause";
    public static String XM_NEXT = "com.app.xcz.android.Action_NEXT";
 @Override
 public void onReceive(Context context, Intent intent) {
     LogUtils.error("action==="+intent.getAction());
     if (intent.getAction().equals(XM_CLOSE)) {
         LogUtils.error("action===close");
     } else if (intent.getAction().equals(XM_PAUSE_START)) {
         LogUtils.error("action===pla");
     } else if (intent.getAction().equals(XM_NEXT)) {
         LogUtils.error("action===next");
     }else if (intent.getAction().equals(XM_PRE)){
         LogUtils.error("action===next");
     }
 }
}
