/*
 * Month view for multi-day selection in the haibin CalendarView. Scheme days get an outlined
 * circle. Day numbers are coloured by selection, today, scheme, and whether the day belongs to the
 * current month, lies in range and is not intercepted. Selected days are joined into strips: half
 * or full rectangles are drawn toward selected neighbours, and circles round off the ends.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MultiMonthView;

public class CustomMultiMonthView extends MultiMonthView {

    /**
     * Set in onPreviewHook from the cell size; every circle and the strip height use it.
     */
    private int mRadius;

    /**
     * 构造
     *
     * @param context context
     */
    public CustomMultiMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer maths, so for example a 100 by 120 px cell gives 100 / 5 * 2 = 40 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // Stroke style makes scheme marks outlines rather than filled discs.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        float baseLine = mTextBaseLine + y;

        boolean isInRange = isInRange(calendar);
        // onCalendarIntercept returning true marks the day as intercepted; such days, days out of
        // range and other-month days all use mOtherMonthTextPaint.
        boolean isEnable = onCalendarIntercept(calendar);

        // Selection takes priority, then today's paint, then the scheme or plain paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && !isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && !isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

    }

    /**
     * @param canvas          canvas
     * @param calendar        日历
     * @param x               日历的x坐标
     * @param y               日历的y坐标
     * @param isSelected      是否选中
     * @param isLeftSelect    是否是左边的选中状态
     * @param isRightSelected 是否是右边的选中状态
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected, boolean isLeftSelect, boolean isRightSelected) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Neighbour selected on the left only: a rectangle from the left edge to the centre plus a
        // circle gives a rounded right end.
        if (isLeftSelect) {
            if (!isRightSelected) {
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            } else {
                // Both neighbours selected: a full-width rectangle continues the strip with no
                // circle.
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            }
        } else {
            // Left neighbour not selected: a half rectangle toward a selected right neighbour,
            // then a circle, gives a rounded left end or a lone round day.
            if (isRightSelected) {
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }
        return false;
    }

}
