/*
 * Draws month cells for the haibin CalendarView. Days that carry a scheme get a pale filled
 * circle, and the selected day gets a filled circle in the library's selected paint. Day numbers
 * turn blue when a scheme is present. onDrawScheme, onDrawSelected and onDrawText share
 * isFutureDate and getCircleRadius, so marks, selection and text are filtered and sized the same
 * way. isFutureDate reads the device clock on every call.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * Draws marks and day numbers only for days whose isCurrentMonth() is true and that are not after today; other
 * cells stay blank.
 */
public class BudakaMonthView extends MonthView {

    private static final int CHECKED_COLOR = 0xFFE3EFFD;
    private static final int TEXT_COLOR = 0xFF377AF6;
    /**
     * Paint used for the numbers of scheme days. Its size is copied from mCurMonthTextPaint in the
     * constructor and again before each draw, so a text size set later on the library paint
     * carries over.
     */
    private final Paint textPaint = new Paint();

    public BudakaMonthView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(mCurMonthTextPaint.getTextSize());
    }

    private int dp2px(int dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 6 dp at density 2.75 gives 16.5 + 0.5, which
        // truncates to 17.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compares year, then month, then day against the device's current date. The month is 1-based
     * to match calendar.getMonth(). An equal date counts as not future, so today is drawn.
     */
    private boolean isFutureDate(Calendar calendar) {
        // Example: when the year and month match, a cell for day 11 against today's day 10 returns
        // true, and day 10 returns false.
        java.util.Calendar today = java.util.Calendar.getInstance();
        int todayYear = today.get(java.util.Calendar.YEAR);
        int todayMonth = today.get(java.util.Calendar.MONTH) + 1;
        int todayDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        if (calendar.getYear() != todayYear) {
            return calendar.getYear() > todayYear;
        }
        if (calendar.getMonth() != todayMonth) {
            return calendar.getMonth() > todayMonth;
        }
        return calendar.getDay() > todayDay;
    }

    private float getCircleRadius() {
        // Keeps a 6 dp margin inside the smaller side of the cell. A 120 by 100 px cell at density
        // 2 gives 50 - 12 = 38 px.
        return Math.min(mItemWidth, mItemHeight) / 2f - dp2px(6);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        if (!calendar.isCurrentMonth() || isFutureDate(calendar)) {
            return;
        }
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(CHECKED_COLOR);
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, getCircleRadius(), mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        if (calendar.isCurrentMonth() && !isFutureDate(calendar)) {
            mSelectedPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, getCircleRadius(), mSelectedPaint);
        }
        // Returning false tells MonthView not to go on and draw onDrawScheme for this selected
        // cell, so the pale mark never covers the selection circle.
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        if (!calendar.isCurrentMonth() || isFutureDate(calendar)) {
            return;
        }
        // Re-synced on each draw, so later size changes on mCurMonthTextPaint also apply to scheme
        // numbers.
        textPaint.setTextSize(mCurMonthTextPaint.getTextSize());
        float cx = x + mItemWidth / 2f;
        float baseline = mTextBaseLine + y;
        // Selection wins over scheme. A selected day uses mSelectTextPaint, an unselected scheme
        // day uses the blue textPaint, and any other day uses mCurMonthTextPaint.
        Paint paint = isSelected ? mSelectTextPaint : (hasScheme ? textPaint : mCurMonthTextPaint);
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baseline, paint);
    }
}
