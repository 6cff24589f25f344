// Stand-in for haibin CalendarView (not served here): a month of six weeks.
package com.haibin.calendarview;

import android.content.Context;

public abstract class BaseMonthView extends BaseView {
    protected int mYear;
    protected int mMonth;
    /**
     * This stub always shows six rows, while the library counts rows from the month and its show
     * mode, so only its all-month mode matches.
     */
    protected int mLineCount = 6;
    OnDayClickListener dayClickListener;

    interface OnDayClickListener {
        void onDayClick(Calendar calendar);
    }

    public BaseMonthView(Context context) {
        super(context);
    }

    /** Lays out the weeks of a month (year, month 1-12). */
    final void initMonthWithDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mItems.clear();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int lead = (first.get(java.util.Calendar.DAY_OF_WEEK) - mDelegate.weekStart + 7) % 7;
        first.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < mLineCount * 7; i++) {
            mItems.add(mDelegate.createDay(first.get(java.util.Calendar.YEAR),
                    first.get(java.util.Calendar.MONTH) + 1, first.get(java.util.Calendar.DAY_OF_MONTH), year, month));
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                mItemHeight * mLineCount);
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) return -1;
        int col = (int) ((x - getPaddingLeft()) / mItemWidth);
        int row = (int) (y / mItemHeight);
        if (col < 0 || col > 6 || row < 0 || row >= mLineCount) return -1;
        return row * 7 + col;
    }

    @Override
    void onDayClick(Calendar calendar) {
        if (dayClickListener != null) dayClickListener.onDayClick(calendar);
    }
}
