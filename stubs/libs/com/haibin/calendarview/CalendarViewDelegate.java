// Stand-in for haibin CalendarView (not served here): the settings and state that the calendar
// shares with its month views and week bar.
package com.haibin.calendarview;

import android.content.Context;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

final class CalendarViewDelegate {
    static final int SELECT_MODE_DEFAULT = 0;
    static final int SELECT_MODE_SINGLE = 1;
    /**
     * The library's range selection mode has no constant and no handling in this stub, so only the
     * default, single and multi modes exist.
     */
    static final int SELECT_MODE_MULTI = 3;
    static final int WEEK_START_WITH_SUN = 1;

    int currentMonthTextColor = 0xFF111111;
    int otherMonthTextColor = 0xFFE1E1E1;
    int currentMonthLunarTextColor = 0xFFE1E1E1;
    int otherMonthLunarTextColor = 0xFFE1E1E1;
    int selectedLunarTextColor = 0xFF111111;
    int schemeLunarTextColor = 0xFFE1E1E1;
    int schemeTextColor = 0xFF111111;
    int schemeThemeColor = 0x50CFCFCF;
    int selectedThemeColor = 0x50CFCFCF;
    int selectedTextColor = 0xFF111111;
    int currentDayTextColor = 0xFFFF0000;
    int currentDayLunarTextColor = 0xFFFF0000;
    float dayTextSize;
    float lunarTextSize;
    int calendarItemHeight;
    int weekStart = WEEK_START_WITH_SUN;
    int selectMode = SELECT_MODE_DEFAULT;
    int minYear = 1971, minYearMonth = 1, minYearDay = 1;
    int maxYear = 2055, maxYearMonth = 12, maxYearDay = 31;
    final Calendar currentDate = new Calendar();
    Calendar selectedCalendar;
    Map<String, Calendar> schemeDatesMap = new HashMap<>();
    final Map<String, Calendar> selectedCalendars = new HashMap<>();
    CalendarView.OnCalendarSelectListener calendarSelectListener;
    CalendarView.OnCalendarInterceptListener calendarInterceptListener;
    CalendarView.OnCalendarMultiSelectListener calendarMultiSelectListener;

    CalendarViewDelegate(Context context) {
        dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        lunarTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        calendarItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        java.util.Calendar now = java.util.Calendar.getInstance();
        currentDate.setYear(now.get(java.util.Calendar.YEAR));
        currentDate.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        currentDate.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        currentDate.setCurrentDay(true);
        LunarUtil.setupLunarCalendar(currentDate);
    }

    private static int key(int y, int m, int d) {
        return (y * 100 + m) * 100 + d;
    }

    boolean isInRange(Calendar c) {
        int k = key(c.getYear(), c.getMonth(), c.getDay());
        return k >= key(minYear, minYearMonth, minYearDay) && k <= key(maxYear, maxYearMonth, maxYearDay);
    }

    boolean isMonthInRange(int year, int month) {
        int k = year * 100 + month;
        return k >= minYear * 100 + minYearMonth && k <= maxYear * 100 + maxYearMonth;
    }

    boolean isIntercepted(Calendar c) {
        return calendarInterceptListener != null && calendarInterceptListener.onCalendarIntercept(c);
    }

    /** Builds the day with the flags and marks it has in this calendar. */
    Calendar createDay(int year, int month, int day, int shownYear, int shownMonth) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        c.setCurrentMonth(year == shownYear && month == shownMonth);
        c.setCurrentDay(c.equals(currentDate));
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(year, month - 1, day);
        int week = j.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        c.setWeek(week);
        c.setWeekend(week == 0 || week == 6);
        c.setLeapYear((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
        LunarUtil.setupLunarCalendar(c);
        Calendar scheme = schemeDatesMap == null ? null : schemeDatesMap.get(c.toString());
        if (scheme != null) c.mergeScheme(scheme, "");
        return c;
    }
}
