// Stand-in for haibin CalendarView (not served here): the row of weekday names above the month.
// A subclass fills itself; the plain bar makes seven labels.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekBar extends LinearLayout {
    private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    CalendarViewDelegate mDelegate;

    public WeekBar(Context context) {
        super(context);
        if (getClass() == WeekBar.class) {
            for (int i = 0; i < 7; i++) {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(12);
                t.setTextColor(0xFF333333);
                t.setPadding(0, 12, 0, 12);
                addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    void setup(CalendarViewDelegate delegate) {
        mDelegate = delegate;
        onWeekStartChange(delegate.weekStart);
    }

    /** A day was selected. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** Names the days for the first weekday (1 Sunday, 2 Monday, 7 Saturday). */
    protected void onWeekStartChange(int weekStart) {
        if (getClass() != WeekBar.class) return;
        for (int i = 0; i < getChildCount() && i < 7; i++) {
            ((TextView) getChildAt(i)).setText(NAMES[(i + weekStart - 1) % 7]);
        }
    }

    /** The column of the day in this bar. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        int week = calendar.getWeek();
        return (week - (weekStart - 1) + 7) % 7;
    }
}
