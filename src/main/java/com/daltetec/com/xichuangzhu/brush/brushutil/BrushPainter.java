/*
 * Base type for brush painters: subclasses render strokes in draw and may override handleTouch,
 * which by default consumes no event.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画笔的父类
 */

public abstract class BrushPainter {

    /**
     * 画画
     */
    public boolean handleTouch(MotionEvent event, Canvas canvas, View root) {
        return false;

    }

    /**
     * 渲染笔触
     */
    public abstract void draw(Canvas canvas);
}
