/*
 * Holds the sizes and helper methods that the poetry-weather screen layout uses. Column count
 * depends on the screen class reported by ScreenUtils2. The dimension constants are in dp and are
 * turned into pixels through toDp before they reach LinearLayout parameters. The class cannot be
 * instantiated and keeps no state.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

/**
 * 诗意天气页布局常量与辅助方法。
 */
final class PoetryWeatherLayout {

    // ==================== 网格列数 ====================
    // 手机 6 列，平板 9 列，宽屏平板 12 列
    static int getColumnCount(Context context) {
        // Phones return before the wide-screen check, so that check only decides between 9 and 12
        // columns on tablets.
        if (!ScreenUtils2.isSmallestWidthTablet(context)) return 6;
        return ScreenUtils2.isWideScreen(context) ? 12 : 9;
    }

    /**
     * Despite its name, this returns pixels: a dp count goes through DensityUtils for the
     * context's density, and both fixed-width helpers route their widths through here.
     */
    static int toDp(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }

    // ==================== 尺寸（dp）====================
    static final int CELL_SIZE = 36;
    /**
     * The square, wide and tall cell variants all hold the same 36dp value.
     */
    static final int CELL_SIZE_WIDE = 36;
    static final int CELL_SIZE_TALL = 36;

    static final int ICON_SIZE = 34;

    // ==================== 间距（dp）====================
    static final int GAP_SMALL = 8;
    static final int GAP_LARGE = 8;
    static final int SPACING_SMALL = 6;
    static final int SPACING_MEDIUM = 9;
    static final int SPACING_LARGE = 12;

    static final int PADDING_SMALL = 12;
    static final int PADDING_LARGE = 12;

    // ==================== 布局辅助方法 ====================

    /** 创建固定宽度的 LinearLayout.LayoutParams */
    static LinearLayout.LayoutParams createFixedWidthParams(Context context, int widthDp) {
        return new LinearLayout.LayoutParams(toDp(context, widthDp), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** 创建权重 1 的 LinearLayout.LayoutParams（均分宽度） */
    static LinearLayout.LayoutParams createWeightedParams() {
        // Width 0 with weight 1 makes LinearLayout share out the leftover width by weight, so two
        // children built this way each get half.
        return new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        );
    }

    /** 创建固定宽度、高 1 像素的 LinearLayout.LayoutParams */
    static LinearLayout.LayoutParams createFixedHeightParams(Context context, int widthDp) {
        // The width is converted from dp, but the height of 1 goes in unconverted as raw pixels.
        return new LinearLayout.LayoutParams(toDp(context, widthDp), 1);
    }

    /** 私有构造函数，防止实例化 */
    private PoetryWeatherLayout() {
    }
}
