package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * Draws marks and day numbers only for days whose l0() is true and that are not after today; other
 * cells stay blank.
 */
public class BudakaMonthView extends MonthView {

    private static final int CHECKED_COLOR = 0xFFE3EFFD;
    private static final int TEXT_COLOR = 0xFF377AF6;
    private final Paint textPaint = new Paint();

    public BudakaMonthView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(b.getTextSize());
    }

    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5 = 17px.
     */
    private int dp2px(int dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compares year, then month, then day against the device's current date. The month is 1-based
     * to match calendar.M(). An equal date counts as not future, so today is drawn.
     */
    private boolean isFutureDate(Calendar calendar) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        int todayYear = today.get(java.util.Calendar.YEAR);
        int todayMonth = today.get(java.util.Calendar.MONTH) + 1;
        int todayDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        if (calendar.G() != todayYear) {
            return calendar.G() > todayYear;
        }
        if (calendar.M() != todayMonth) {
            return calendar.M() > todayMonth;
        }
        return calendar.z() > todayDay;
    }

    /**
     * Half the smaller of q and p, minus 6dp of padding; e.g. min 120 at density 2 gives 60 - 12 =
     * 48.
     */
    private float getCircleRadius() {
        return Math.min(q, p) / 2f - dp2px(6);
    }

    @Override
    protected void w(Canvas canvas, Calendar calendar, int x, int y) {
        if (!calendar.l0() || isFutureDate(calendar)) {
            return;
        }
        h.setStyle(Paint.Style.FILL);
        h.setColor(CHECKED_COLOR);
        canvas.drawCircle(x + q / 2f, y + p / 2f, getCircleRadius(), h);
    }

    @Override
    protected boolean x(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        if (calendar.l0() && !isFutureDate(calendar)) {
            this.i.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + q / 2f, y + p / 2f, getCircleRadius(), this.i);
        }
        return false;
    }

    @Override
    protected void y(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        if (!calendar.l0() || isFutureDate(calendar)) {
            return;
        }
        // Re-read on every draw so textPaint keeps the same size as b.
        textPaint.setTextSize(b.getTextSize());
        float cx = x + q / 2f;
        float baseline = r + y;
        Paint paint = isSelected ? k : (hasScheme ? textPaint : b);
        canvas.drawText(String.valueOf(calendar.z()), cx, baseline, paint);
    }
}
