/*
 * Holds an immutable year, 1-based month and day, built from a Calendar or from epoch millis in
 * the default time zone. Ordering and equality compare the three fields in turn. The day-stepping
 * methods and the formatters all go through a cleared Calendar, so month ends, year ends and leap
 * days come from Calendar's own arithmetic rather than from code here.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * 一个公历日期（年、月、日）。
 *
 * <pre>
 * - year  : 年份
 * - month : 1-12（与 {@link Calendar#MONTH} 0-based 不同，外部统一是 1-12）
 * - day   : 1-31
 * </pre>
 *
 * 对比是完整日期级别：1月5日 与 1月6日 不等；与同天不同年也不等。
 */
public final class CalendarDay implements Comparable<CalendarDay> {

    public final int year;
    public final int month; // 1-12
    public final int day;

    /**
     * No range check is made here; next() and previous() rebuild through a lenient Calendar, so
     * their results are real dates even when this one is not.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    private static final String[] CHINESE_MONTH_NAMES = {
        "一月", "二月", "三月", "四月", "五月", "六月",
        "七月", "八月", "九月", "十月", "十一月", "十二月"
    };

    // ---------- 工厂 ----------

    public static CalendarDay today() {
        return fromCalendar(Calendar.getInstance());
    }

    public static CalendarDay fromCalendar(Calendar c) {
        // Calendar.MONTH is 0-based, so January (0) becomes month 1 here, and toCalendar subtracts
        // the 1 again.
        return new CalendarDay(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)
        );
    }

    public static CalendarDay fromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return fromCalendar(c);
    }

    public String getWeekdayLabel() {
        return new SimpleDateFormat("M月d日·EEEE", Locale.CHINA).format(toCalendar().getTime());
    }

    public String toChineseDateString() {
        return year + "年" + month + "月" + day + "日";
    }

    // ---------- 比较 ----------

    @Override
    public int compareTo(CalendarDay other) {
        // Year decides first, then month, then day, so 2023-12-31 sorts before 2024-01-01 even
        // though its month and day are larger.
        if (year != other.year) return Integer.compare(year, other.year);
        if (month != other.month) return Integer.compare(month, other.month);
        return Integer.compare(day, other.day);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, month, day);
    }

    // ---------- 判断 ----------

    public boolean isAfter(CalendarDay other) {
        return compareTo(other) > 0;
    }

    public String getChineseMonthName() {
        // A month outside 1-12 gives an empty string instead of an index error.
        if (month >= 1 && month <= CHINESE_MONTH_NAMES.length) {
            return CHINESE_MONTH_NAMES[month - 1];
        }
        return "";
    }

    // ---------- 导航 ----------

    public CalendarDay next() {
        Calendar c = toCalendar();
        // Calendar carries the overflow: 2024-02-28 becomes 2024-02-29 (leap year), and 2024-12-31
        // becomes 2025-01-01.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return fromCalendar(c);
    }

    public CalendarDay previous() {
        Calendar c = toCalendar();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return fromCalendar(c);
    }

    /** 转为 Calendar，时分秒归零 */
    public Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        // Without clear() the hour, minute and millisecond of the current moment would stay in the
        // instance, so two calls for the same day could give different times.
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
