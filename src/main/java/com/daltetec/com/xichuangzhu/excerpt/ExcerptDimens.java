/*
 * Holds the excerpt view's spacing values in dp and converts them to pixels. The gap getters use
 * ScreenUtils.dpToPx and the padding getters use ScreenUtils.scaleToPx, so the two groups go
 * through different conversions.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public final class ExcerptDimens {

    public static final float CARD_PADDING_DP = 25f;
    public static final float PADDING_DP = 20f;
    public static final float SMALL_PADDING_DP = 10f;
    /**
     * Same value as PADDING_DP, so the secondary and default paddings come out equal.
     */
    public static final float PADDING_ALT_DP = 20f;
    public static final float MEDIUM_GAP_DP = 23f;
    public static final float LARGE_GAP_DP = 28f;
    public static final float TINY_GAP_DP = 8f;

    private ExcerptDimens() {
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int getTinySpacing(Context context) {
        return dpToPx(context, TINY_GAP_DP);
    }

    public static int getLargeSpacing(Context context) {
        return dpToPx(context, LARGE_GAP_DP);
    }

    /**
     * Uses LARGE_GAP_DP, so it returns the same value as getLargeSpacing.
     */
    public static int getMarginPx(Context context) {
        return dpToPx(context, LARGE_GAP_DP);
    }

    public static int getCardPaddingPx(Context context) {
        return ScreenUtils.scaleToPx(context, CARD_PADDING_DP);
    }

    public static int getPaddingPx(Context context) {
        return ScreenUtils.scaleToPx(context, PADDING_DP);
    }

    public static int getSmallPaddingPx(Context context) {
        return ScreenUtils.scaleToPx(context, SMALL_PADDING_DP);
    }

    public static int getSecondaryPaddingPx(Context context) {
        return ScreenUtils.scaleToPx(context, PADDING_ALT_DP);
    }

    public static int getDefaultPaddingPx(Context context) {
        return getPaddingPx(context);
    }
}
