package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

/**
 * Draws each week day with paints that are shared by every cell, so any paint whose colour depends
 * on the day is reset on every draw call.
 */
public class CustomWeekView extends WeekView {

    private Paint textPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Paint dotPaint = new Paint();
    private Paint selectedCirclePaint = new Paint();
    private Paint currentDayPaint = new Paint();
    private float markRadius;
    private int markPadding;
    private float dotRadius;
    private float markTextBaseline;
    private int circleRadius;

    public CustomWeekView(Context context) {
        super(context);

        // Mark text is 8dp. The paint's size is fixed here, while selectedTextPaint gets its size
        // later in h().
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

        // dpToPx rounds to whole pixels, so markRadius keeps no fraction even though it is a
        // float. For example, 7dp at density 2.75 gives 19.25 + 0.5 = 19.
        markRadius = CustomWeekView.dpToPx(getContext(), 7f);
        markPadding = CustomWeekView.dpToPx(getContext(), 3f);
        dotRadius = CustomWeekView.dpToPx(context, 2f);

        Paint.FontMetrics currentDayMetrics = currentDayPaint.getFontMetrics();
        // Baseline offset for the mark text, measured from markPadding. It comes from
        // currentDayPaint's metrics at its default text size, plus 1dp.
        markTextBaseline = (markRadius - currentDayMetrics.descent) + (currentDayMetrics.bottom - currentDayMetrics.top)/2 + CustomWeekView.dpToPx(getContext(), 1f);
    }

    /**
     * Rounds to the nearest pixel. The cast truncates, and the +0.5 turns that into rounding for
     * positive values.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void h() {
        selectedTextPaint.setTextSize(d.getTextSize());
        // Integer division happens before the multiply. A minimum of 110 gives 110 / 11 * 5 = 50,
        // while 100 gives 9 * 5 = 45, not 45.45.
        circleRadius = Math.min(q, p) / 11 * 5;
    }

    @Override
    protected void w(Canvas canvas, Calendar calendar, int x) {

        // dotPaint is shared, so its colour is set on every call rather than once in the
        // constructor.
        if (e(calendar)) {
            dotPaint.setColor(Color.WHITE);
        } else {
            dotPaint.setColor(Color.GRAY);
        }

        canvas.drawCircle(x + q /2,
                p - 3*markPadding,
                dotRadius,
                dotPaint);
    }

    @Override
    protected boolean x(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        canvas.drawCircle(x + q / 2,
                p / 2,
                circleRadius,
                this.i);

        // Returning true follows the drawn circle. This method draws the same-sized circle as y(),
        // but with this.i.
        return true;
    }

    @Override
    protected void y(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // top is negative, so the first line sits above r and the second below it. With p = 120,
        // the offsets are -20 and +12.
        int top = -p / 6;
        int cy = p / 2;
        // Skipped when selected, so this fill does not cover what x() drew.
        if (calendar.k0() && !isSelected) {
            canvas.drawCircle(
                    cx,
                    cy,
                    circleRadius,
                    this.selectedCirclePaint);
        }

        if (hasScheme) {
            canvas.drawCircle(x + q - markPadding - markRadius / 2f,
                    markPadding + markRadius,
                    markRadius,
                    this.currentDayPaint);

            textPaint.setColor(calendar.O());
            canvas.drawText(calendar.N(),
                    x + q - markPadding - markRadius,
                    markPadding + markTextBaseline,
                    this.textPaint);
        }

        // Every paint is recoloured on both branches. Setting only the blue case would leave the
        // previous day's colours on the shared paints. This must run before the drawText calls
        // below.
        if (calendar.t0() && calendar.l0()) {
            b.setColor(0xff489dff);
            d.setColor(0xff489dff);
            j.setColor(0xff489dff);
            g.setColor(0xff489dff);
            this.f.setColor(0xff489dff);
            c.setColor(0xff489dff);
        } else {
            b.setColor(0xff333333);
            d.setColor(0xffcfcfcf);
            j.setColor(0xff333333);
            g.setColor(0xffcfcfcf);
            c.setColor(0xffe1e1e1);
            this.f.setColor(0xffe1e1e1);
        }

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.z()), cx, r + top, k);
            canvas.drawText(calendar.F(), cx, r + p / 10, e);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.z()), cx, r + top, calendar.l0() ? j : c);
            canvas.drawText(calendar.F(), cx, r + p / 10, !TextUtils.isEmpty(calendar.c0()) ? selectedTextPaint : g);
        } else {
            canvas.drawText(String.valueOf(calendar.z()), cx, r + top, calendar.k0() ? l : calendar.l0() ? b : c);
            canvas.drawText(calendar.F(), cx, r + p / 10, calendar.k0() ? m : !TextUtils.isEmpty(calendar.c0()) ? selectedTextPaint : calendar.l0() ? d : this.f);
        }
    }
}
