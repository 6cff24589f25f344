/*
 * Computes the pixel width and height left for the excerpt area by subtracting fixed paddings,
 * margins and system bars from the screen size.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.content.res.Resources;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public final class ExcerptLayoutUtils {

    private ExcerptLayoutUtils() {
    }

    // 返回 {宽, 高}
    public static int[] computeSize(Context context) {
        Resources resources = context.getResources();

        int padding16 = resources.getDimensionPixelSize(R.dimen.space_16);
        int margin20 = ScreenUtils.dpToPx(context, 20f);
        int ct16 = ScreenUtils.dpToPx(context, 16f);
        int et16 = ScreenUtils.dpToPx(context, 16f);
        int cb56 = ScreenUtils.dpToPx(context, 56f);
        int svMarginTop55 = ScreenUtils.dpToPx(context, 55f);
        int svMarginBot56 = ScreenUtils.dpToPx(context, 56f);

        int screenW = ScreenUtils.getScreenWidth(context);
        int screenH = ScreenUtils.getRealHeight(context);
        int statusBar = ScreenUtils.getMinStatusBarHeight(context);
        int navBar = ScreenUtils.getNavigationBarHeight(context);

        int bgHeight = ExcerptBackgroundStore.getInstance().getPaintingCount();
        // When the store reports 0 or less, the bottom band becomes the navigation bar height plus
        // 56dp.
        if (bgHeight <= 0) {
            bgHeight = navBar + svMarginBot56;
        }

        int width = Math.max(1, screenW - 2 * padding16);
        int height = Math.max(1,
                screenH - statusBar
                - ct16 - cb56
                - svMarginTop55 - bgHeight
                - et16 - margin20);
        return new int[]{width, height};
    }
}
