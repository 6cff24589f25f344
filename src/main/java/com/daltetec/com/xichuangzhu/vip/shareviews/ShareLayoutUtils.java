/*
 * Computes the share content width: the screen width minus 16dp padding on each side (five times
 * that on large screens), minus a further 12dp, never below 1. Example: 1080 px at density 3 gives
 * 1080 - 96 - 36 = 948.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public final class ShareLayoutUtils {

    private ShareLayoutUtils() {
    }

    public static int getContentWidth(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int horizontalPadding = CommonUtils2.dpToPx(context, 16);
        int horizontalMargin = CommonUtils2.dpToPx(context, 12);
        int padded = screenWidth - (horizontalPadding * (ScreenUtils.isLargeScreen(context) ? 5 : 1) * 2);
        return Math.max(1, padded - horizontalMargin);
    }
}
