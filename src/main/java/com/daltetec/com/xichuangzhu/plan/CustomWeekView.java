/*
 * Draws each day cell of a week row in the calendar view. A filled circle sits behind the selected
 * day (onDrawSelected) or today (onDrawText), and days with a scheme get a small dot near the
 * bottom (onDrawScheme) plus a top-right badge with the scheme text. Each cell also shows the day
 * number and the lunar line. onPreviewHook must run before drawing, because it sets the circle
 * radius and the solar-term paint size from the cell size and the base lunar paint. onDrawText
 * recolors the base class's shared text paints on every call, based on weekend and month.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class CustomWeekView extends WeekView {

    /**
     * Paint for the badge's scheme text; its color is reset per cell to the calendar's scheme
     * color.
     */
    private Paint textPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    /**
     * Its color is overwritten on every onDrawScheme call, so the constructor's red is never what
     * gets drawn.
     */
    private Paint dotPaint = new Paint();
    private Paint selectedCirclePaint = new Paint();
    /**
     * Despite its name, this white fill paints the badge circle behind the scheme text, not
     * today's highlight.
     */
    private Paint currentDayPaint = new Paint();
    private float markRadius;
    private int markPadding;
    private float dotRadius;
    private float markTextBaseline;
    /**
     * Set in onPreviewHook and shared by the selected-day and today circles, so both are the same
     * size.
     */
    private int circleRadius;

    public CustomWeekView(Context context) {
        super(context);

        // Mark text is 8dp. The paint's size is fixed here, while selectedTextPaint gets its size
        // later in onPreviewHook().
        textPaint.setTextSize(dpToPx(context, 8));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);

        selectedTextPaint.setColor(0xff489dff);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);

        currentDayPaint.setAntiAlias(true);
        currentDayPaint.setStyle(Paint.Style.FILL);
        currentDayPaint.setTextAlign(Paint.Align.CENTER);
        currentDayPaint.setFakeBoldText(true);
        currentDayPaint.setColor(0xffffffff);

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.RED);

        selectedCirclePaint.setAntiAlias(true);
        selectedCirclePaint.setStyle(Paint.Style.FILL);
        selectedCirclePaint.setColor(0xffeaeaea);

        markRadius = CustomWeekView.dpToPx(getContext(), 7f);
        markPadding = CustomWeekView.dpToPx(getContext(), 3f);
        dotRadius = CustomWeekView.dpToPx(context, 2f);

        Paint.FontMetrics currentDayMetrics = currentDayPaint.getFontMetrics();
        // Vertical offset of the badge text from the badge's top: radius minus descent, plus half
        // the full line height, plus 1dp. The metrics come from currentDayPaint, whose text size
        // is never set here.
        markTextBaseline = (markRadius - currentDayMetrics.descent) + (currentDayMetrics.bottom - currentDayMetrics.top)/2 + CustomWeekView.dpToPx(getContext(), 1f);
    }

    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 7dp at density
        // 2.75 gives 19.25 + 0.5 = 19.75, which becomes 19.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        selectedTextPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        // Integer division runs before the multiply, so for a 110px cell the radius is 110 / 11 *
        // 5 = 50, and for 100px it is 9 * 5 = 45.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        if (isSelected(calendar)) {
            dotPaint.setColor(Color.WHITE);
        } else {
            dotPaint.setColor(Color.GRAY);
        }

        // The dot is centered horizontally and sits three mark paddings above the cell's bottom.
        canvas.drawCircle(x + mItemWidth /2,
                mItemHeight - 3*markPadding,
                dotRadius,
                dotPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2,
                mItemHeight / 2,
                circleRadius,
                mSelectedPaint);

        // Returning true follows the drawn circle. This method draws the same-sized circle as onDrawText(),
        // but with mSelectedPaint.
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // For a 120px-high cell, the day number's baseline is lifted by 20px, while the lunar line
        // below is lowered by 120 / 10 = 12px.
        int top = -mItemHeight / 6;
        int cy = mItemHeight / 2;
        // Skipped when selected, so this fill does not cover what onDrawSelected() drew.
        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(
                    cx,
                    cy,
                    circleRadius,
                    this.selectedCirclePaint);
        }

        if (hasScheme) {
            // The badge circle's center is half a radius further right than where the scheme text
            // starts drawing.
            canvas.drawCircle(x + mItemWidth - markPadding - markRadius / 2f,
                    markPadding + markRadius,
                    markRadius,
                    this.currentDayPaint);

            textPaint.setColor(calendar.getSchemeColor());
            canvas.drawText(calendar.getScheme(),
                    x + mItemWidth - markPadding - markRadius,
                    markPadding + markTextBaseline,
                    this.textPaint);
        }

        // These paints belong to the base class and are shared by every cell, so both branches set
        // every color; otherwise a weekend's blue would carry into the next weekday.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mCurMonthTextPaint.setColor(0xff489dff);
            mCurMonthLunarTextPaint.setColor(0xff489dff);
            mSchemeTextPaint.setColor(0xff489dff);
            mSchemeLunarTextPaint.setColor(0xff489dff);
            mOtherMonthLunarTextPaint.setColor(0xff489dff);
            mOtherMonthTextPaint.setColor(0xff489dff);
        } else {
            mCurMonthTextPaint.setColor(0xff333333);
            mCurMonthLunarTextPaint.setColor(0xffcfcfcf);
            mSchemeTextPaint.setColor(0xff333333);
            mSchemeLunarTextPaint.setColor(0xffcfcfcf);
            mOtherMonthTextPaint.setColor(0xffe1e1e1);
            mOtherMonthLunarTextPaint.setColor(0xffe1e1e1);
        }

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            // Lunar text on a solar-term day uses selectedTextPaint, which is blue and sized from
            // the lunar paint in onPreviewHook.
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, !TextUtils.isEmpty(calendar.getSolarTerm()) ? selectedTextPaint : mSchemeLunarTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            // The checks run in order: today's paint first, then solar term, then current or other
            // month.
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, calendar.isCurrentDay() ? mCurDayLunarTextPaint : !TextUtils.isEmpty(calendar.getSolarTerm()) ? selectedTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }
}
