/*
 * Draws each day cell of a calendarview month grid. A selected day gets a filled inner circle and
 * a blurred outer ring, plus a one-character label instead of its number. Days for which
 * onCalendarIntercept is true get a grey diagonal slash over the text. The paints are set up once
 * in the constructor, and onPreviewHook recomputes the radii from the current cell size before the
 * cells are drawn.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SingleMonthView extends MonthView {

    private int innerRadius;
    private int outerRadius;

    private Paint blurPaint = new Paint();
    private Paint slashPaint = new Paint();
    private int slashInset;

    public SingleMonthView(Context context) {
        super(context);

        blurPaint.setAntiAlias(true);
        // The scheme paint's color is copied once here, so later changes to mSchemePaint do not
        // reach the ring.
        blurPaint.setColor(mSchemePaint.getColor());
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeWidth(dpToPx(context, 1));
        // A software layer is set so that the blur mask filter on blurPaint is applied when
        // drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, blurPaint);
        BlurMaskFilter blur = new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID);
        blurPaint.setMaskFilter(blur);

        slashPaint.setColor(0xFF9F9F9F);
        slashPaint.setAntiAlias(true);
        slashPaint.setStrokeWidth(dpToPx(context, 2));
        slashPaint.setFakeBoldText(true);
        slashInset = dpToPx(context, 18);
    }

    private static int dpToPx(Context context, float dp) {
        // The value is rounded to the nearest pixel, so 18 dp at density 2.75 gives 49.5 + 0.5,
        // which is 50.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Dividing before multiplying truncates: a 100×120 cell gives an inner radius of 100/6*2 =
        // 32 and an outer radius of 100/5*2 = 40.
        innerRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
        outerRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSelectTextPaint.setTextSize(dpToPx(getContext(), 17));
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, innerRadius, mSelectedPaint);
        canvas.drawCircle(cx, cy, outerRadius, blurPaint);

        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // The baseline is raised by 1 dp from the library's computed baseline.
        final float baselineY = mTextBaseLine + y - dpToPx(getContext(), 1);
        int cx = x + mItemWidth / 2;

        if (isSelected) {
            // A selected cell never shows its number; the current day gets a different character
            // from other days.
            canvas.drawText(calendar.isCurrentDay() ? "今" : "选", cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()),
                    cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(calendar.isCurrentDay() ? "今" : String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        // The slash is drawn after the text, inset 18 dp from the corners, and appears whether or
        // not the day is selected.
        if (onCalendarIntercept(calendar)) {
            canvas.drawLine(x + slashInset, y + slashInset,
                    x + mItemWidth - slashInset, y + mItemHeight - slashInset,
                    slashPaint);
        }
    }

}
