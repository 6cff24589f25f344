/*
 * colorNow is overridden, so strokes use penColor, not the paint's colour.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.content.Context;

/**
 * 毛笔：慢时粗、快时细（factor 放大速度的影响），颜色单独保存。
 */
public class PenTracker extends CollectAction {

    private int penColor = 0xff000000;

    public PenTracker(Context context) {
        super(context);
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    @Override
    protected int colorNow() {
        return penColor;
    }

    @Override
    protected float widthFor(float baseWidth, float velocity) {
        // With factor 1: 0 px/ms gives 1.2x base, 2 px/ms gives 0.7x, and 4 px/ms is clamped to
        // 0.25x. A factor below 0.1 counts as 0.1.
        float scale = 1.2f - velocity * 0.25f * Math.max(0.1f, factor);
        return baseWidth * Math.max(0.25f, Math.min(1.2f, scale));
    }
}
