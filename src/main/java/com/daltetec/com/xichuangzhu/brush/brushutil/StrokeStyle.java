/*
 * Declares the base type for stroke drawers: subclasses must implement draw, and the default
 * onTouch ignores input and returns false.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public abstract class StrokeStyle {
    public boolean onTouch(MotionEvent event, Canvas canvas, View v) {
        return false;
    }

    public abstract void draw(Canvas canvas);
}
