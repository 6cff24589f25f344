// Stand-in for haibin CalendarView (not served here): one week.
package com.haibin.calendarview;

import android.content.Context;

public abstract class BaseWeekView extends BaseView {
    BaseMonthView.OnDayClickListener dayClickListener;

    public BaseWeekView(Context context) {
        super(context);
    }

    /** Lays out the week that holds the day. */
    final void setup(Calendar day) {
        mItems.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - mDelegate.weekStart + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < 7; i++) {
            mItems.add(mDelegate.createDay(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH), day.getYear(), day.getMonth()));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mItemHeight);
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth <= 0) return -1;
        int col = (int) ((x - getPaddingLeft()) / mItemWidth);
        return col < 0 || col > 6 ? -1 : col;
    }

    @Override
    void onDayClick(Calendar calendar) {
        if (dayClickListener != null) dayClickListener.onDayClick(calendar);
    }
}
