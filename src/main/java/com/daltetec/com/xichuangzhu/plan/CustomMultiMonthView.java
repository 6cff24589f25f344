package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MultiMonthView;

/**
 * Multi-select month view: each selected day is a circle, and adjacent selected days are joined by
 * bars reaching the shared cell edges.
 */
public class CustomMultiMonthView extends MultiMonthView {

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
    protected void h() {
        // Integer math divides before multiplying: min 99 gives 99 / 5 = 19, then 38, not 39.6.
        mRadius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void z(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2, y + p / 2, mRadius, h);
    }

    @Override
    protected void B(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        int baseLine = r + y;

        boolean isInRange = d(calendar);
        boolean isEnable = f(calendar);

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.z()), cx, baseLine, k);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.z()),
                    cx,
                    baseLine,
                    calendar.k0() ? l : calendar.l0() && isInRange && !isEnable ? j : c);
        } else {
            canvas.drawText(String.valueOf(calendar.z()),
                    cx,
                    baseLine,
                    calendar.k0() ? l : calendar.l0() && isInRange && !isEnable ? b : c);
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
    protected boolean A(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected, boolean isLeftSelect, boolean isRightSelected) {
        int cx = x + q / 2;
        int cy = y + p / 2;
        // With the left neighbour selected, the cell either ends the run (half bar plus circle) or
        // fills the full width when both neighbours are selected.
        if (isLeftSelect) {
            if (!isRightSelected) {
                // Bar height 2 * mRadius equals the circle diameter, so bar and circle edges line
                // up.
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, i);
                canvas.drawCircle(cx, cy, mRadius, i);
            } else {
                canvas.drawRect(x, cy - mRadius, x + q, cy + mRadius, i);
            }
        } else {
            // No selected left neighbour: the circle starts a run and gets a bar to the right edge
            // if the next day is also selected.
            if (isRightSelected) {
                canvas.drawRect(cx, cy - mRadius, x + q, cy + mRadius, i);
            }
            canvas.drawCircle(cx, cy, mRadius, i);
        }
        return false;
    }

}
