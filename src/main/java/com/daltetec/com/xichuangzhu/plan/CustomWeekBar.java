/*
 * Week header for CalendarView, inflated from view_week_bar. It relabels its TextView children
 * when the first weekday changes and moves the selected state to the column of the chosen date.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.daltetec.com.xichuangzhu.R;

public class CustomWeekBar extends WeekBar {
    /**
     * Column last marked selected. It starts at 0, so the first selection clears column 0.
     */
    private int currentIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_week_bar, this, true);
        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void onWeekStartChange(int firstDayFlag) {
        // Every child is cast to TextView, so the inflated layout may hold only TextViews.
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setText(getWeekString(i, firstDayFlag));
        }
    }

    @Override
    protected void onDateSelected(Calendar calendar, int type, boolean isCurrent) {
        getChildAt(currentIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, type);
        getChildAt(index).setSelected(true);
        currentIndex = index;
    }

    /**
     * firstDay 1 uses the array order as it is. firstDay 2 shifts by one, so column 0 gets entry 1
     * and column 6 wraps to entry 0. Any other value shifts the other way, so column 0 gets entry
     * 6.
     */
    private String getWeekString(int dayOfWeek, int firstDay) {
        String[] WEEK_STR_ARRAY = getContext().getResources().getStringArray(R.array.week_string_array);
        if (firstDay == 1) {
            return WEEK_STR_ARRAY[dayOfWeek];
        } else if (firstDay == 2) {
            return dayOfWeek == 6 ? WEEK_STR_ARRAY[0] : WEEK_STR_ARRAY[dayOfWeek + 1];
        } else {
            return dayOfWeek == 0 ? WEEK_STR_ARRAY[6] : WEEK_STR_ARRAY[dayOfWeek - 1];
        }
    }
}
