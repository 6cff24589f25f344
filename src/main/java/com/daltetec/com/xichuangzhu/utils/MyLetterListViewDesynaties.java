/*
 * Draws a fixed column of fourteen dynasty names, each in an equal slot of the view's height, and
 * reports the name under the finger as it is pressed or dragged. dispatchTouchEvent turns the
 * touch y into an index, stores it in selectedIndex and calls invalidate, and onDraw then paints
 * that entry red. Lifting the finger clears the selection back to -1. The index is only stored
 * when a listener has been set.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义朝代展示控件
 */
public class MyLetterListViewDesynaties extends View {
    OnTouchingLetterChangedListener listener;
    String[] dynasties = new String[]{"宋", "周", "唐", "明", "清", "元", "汉", "三国",
            "晋","南北朝","商", "五代十国", "现代", "金"};//十四个朝代
    /**
     * A value of -1 means nothing is highlighted; onDraw compares each index with it.
     */
    int selectedIndex = -1;//选中标识
    Paint paint = new Paint();
    /**
     * Set on press and cleared on release; onDraw reads it.
     */
    boolean isTouching = false;

    public MyLetterListViewDesynaties(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyLetterListViewDesynaties(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MyLetterListViewDesynaties(Context context) {
        super(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldindex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Maps y to an entry; e.g. height 700, y 120: 120 / 700 × 14 = 2.4, cast to 2
        // gives index 2. The top fourteenth gives index 0.
        final int index = (int) (y / getHeight() * dynasties.length);
        // Down and move both notify only when the slot changes, so dragging within one name fires
        // once. Positions above or below the view give an index out of range and are ignored.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                if (oldindex != index) {
                    if (null != listener && index >= 0 && index < dynasties.length) {
                        listener.onLetterChanged(dynasties[index]);
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldindex != index) {
                    if (null != listener && index >= 0 && index < dynasties.length) {
                        listener.onLetterChanged(dynasties[index]);
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                selectedIndex = -1;
                invalidate();
                break;
        }
        // Returns true for every event so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isTouching) {
            canvas.drawColor(Color.parseColor("#00000000"));
        }
        int heignt = getHeight();
        int width = getWidth();
        // Integer division: a height of 700 gives slots of 50 px, and any remainder is left empty
        // at the bottom.
        int singleHeight = heignt / dynasties.length;
        for (int i = 0; i < dynasties.length; i++) {
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            paint.setTextSize(16.0f);
            if (i == selectedIndex)
                paint.setColor(Color.parseColor("#ff0033"));//选中项颜色
            float xPos = width / 2 - paint.measureText(dynasties[i]) / 2;
            // The baseline sits at the bottom of slot i; with slots of 50, entry 2 is drawn at y
            // 150.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(dynasties[i], xPos, yPos, paint);
            // Clears all paint settings, so each pass sets colour, bold, anti-aliasing and size
            // again.
            paint.reset();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onLetterChanged(String s);
    }
}
