package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import cn.leancloud.LCUser;

/**
 * Membership checks and sizes for the audio album screens; the work is CommonUtils2's.
 */
public class VipUtil {

    /** A members-only feature: open to members. */
    public static boolean canUseFeature(LCUser user) {
        return CommonUtils2.isMember(user);
    }

    public static int dipToPx(Context context, float dp) {
        return CommonUtils2.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtils2.getScreenWidth(context);
    }

    public static String resizeImageUrl(String url, int width) {
        return CommonUtils2.resizeImageUrl(url, width);
    }

    /** Seconds as "1'05\"". */
    public static String formatDurationWithMarks(int seconds) {
        return CommonUtils2.formatDurationQuote(seconds);
    }
}
