/*
 * Half the base width at rest.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.content.Context;

/**
 * 铅笔：笔宽几乎不变，只随速度略细一点。
 */
public class SwipeTracker extends CollectAction {

    public SwipeTracker(Context context) {
        super(context);
    }

    @Override
    protected float widthFor(float baseWidth, float velocity) {
        // Thinning caps at 30%. A base of 10 gives 5 at rest and 3.5 from 6 px/ms at factor 1; the
        // width never drops below 1px.
        float w = baseWidth * 0.5f * (1f - Math.min(0.3f, velocity * 0.05f * factor));
        return Math.max(1f, w);
    }
}
