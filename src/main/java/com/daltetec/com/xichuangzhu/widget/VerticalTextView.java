/*
 * Shows a TextView's text turned a quarter turn, in a font loaded from the app assets. onMeasure
 * and setFrame swap width and height, so the parent lays out a tall box while the text still lays
 * out in a wide one, and draw then rotates the canvas to fit the wide drawing into the tall box.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 竖向文字显示控件
 */

public class VerticalTextView extends TextView {
    /**
     * 显示顺序: false 由左向右竖向显示, true : 由右向左竖向显示
     */
    final boolean rotate90;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //使用自定义字体
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/wyue.otf"));

        int gravity = getGravity();
        // Bottom gravity becomes top, keeping the horizontal bits, and picks the counter-clockwise
        // turn; every other gravity turns clockwise.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotate90 = false;
        } else {
            rotate90 = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotate90) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal TextView with the specs swapped, then reports the result
        // swapped back: text measured 300 by 40 is reported as 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The frame from the parent has its width and height swapped back, so getWidth() is the
        // text length.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }
}
