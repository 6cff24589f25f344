/*
 * Turns dates into Chinese display strings. fromTodayString, also reached through convertDataTime,
 * picks a relative label from the seconds elapsed since the date; for earlier years or more than
 * 30 days it switches to an absolute date. fromToday cuts a millisecond time to whole minutes, and
 * getTime then picks a clock-only, yesterday or month-day pattern. dateFormat and dateToStr give
 * absolute dates, and dateToStrLong gives a timestamp to the minute.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类:用于将日期格式化
 */
public class DateTimeFormat {
    private static final long ONE_MINUTE = 60L;
    private static final long ONE_HOUR = 3600L;
    private static final long ONE_DAY = 86400L;
    /**
     * These are fixed approximations, not calendar lengths: a month is 30 days (2,592,000 s) and a
     * year is 12 of those, 360 days.
     */
    private static final long ONE_MONTH = 30 * ONE_DAY;
    private static final long ONE_YEAR = 12 * ONE_MONTH;


    public static String convertDataTime(Date targetDate) {
        return fromTodayString(targetDate);
    }

    //比较两个时间的差值
    private static int isYesterday(Date oldDate) {
        Date currentDate = new Date();
        long time = (oldDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24);
        return (int) time;
    }

    /**
     * The year is kept only for dates in an earlier year (Y年M月D日). Dates in the current or a later
     * year show just M月D日, with no zero padding.
     */
    public static String dateFormat(Date date) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        long yearl = c.get(Calendar.YEAR);
        int monthl = c.get(Calendar.MONTH) + 1;
        long dayl = c.get(Calendar.DAY_OF_MONTH);

        Calendar cnow = Calendar.getInstance();
        long year = cnow.get(Calendar.YEAR);
        if (yearl < year) {
            return "" + yearl + "年" + monthl + "月" + dayl + "日";
        }
        return "" + monthl + "月" + dayl + "日";

    }

    /**
     * Null gives 未知; otherwise single-digit months and days are zero-padded, so month 3 prints as
     * 03.
     */
    public static String dateToStr(Date inputDate) {
        String formatDate = "未知";
        if (inputDate == null) {
            return "未知";
        }
        SimpleDateFormat fomat_date = new SimpleDateFormat("yyyy年MM月dd日");
        formatDate = fomat_date.format(inputDate);
        return formatDate;
    }

    /**
     * Formats epoch milliseconds in the default time zone, down to the minute with no seconds.
     */
    public static String dateToStrLong(long dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(dateDate);
        return dateString;
    }

    public static String fromToday(
            long dateDate) {
        // Formatting to minute precision and parsing back gives a Date with its seconds and
        // milliseconds cut off before getTime compares it.
        String createtime = dateToStrLong(dateDate);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        String time = "";
        try {
            date = sd.parse(createtime);
            time = getTime(date);
        } catch (ParseException e) {
            e.printStackTrace();

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            long time_today = date.getTime() / 1000;
            long time_now = (new Date()).getTime() / 1000;
            long time_minus = time_now - time_today;

            if (time_minus <= ONE_HOUR) {
                if (time_minus / ONE_MINUTE <= 0) {
                    return "刚刚";
                }
                return time_minus / (ONE_MINUTE) + "分钟前";
            } else if (time_minus <= ONE_DAY) {
                return (time_minus / ONE_HOUR) + "小时" + (time_minus % ONE_HOUR / ONE_MINUTE) + "分钟前";
            } else if (time_minus <= (ONE_DAY * 2L)) {
                return "昨天" + (c.get(Calendar.HOUR_OF_DAY)) + "点" + c.get(Calendar.MINUTE) + "分";
            } else if (time_minus <= (ONE_DAY * 3L)) {
                return "前天" + (c.get(Calendar.HOUR_OF_DAY)) + "点" + c.get(Calendar.MINUTE) + "分";

            } else if (time_minus <= ONE_MONTH) {
                long day = time_minus / ONE_DAY;
                return day + "天前" + (c.get(Calendar.HOUR_OF_DAY)) + "点" + c.get(Calendar.MINUTE) + "分";
            } else if (time_minus <= ONE_YEAR) {
                long month = time_minus / ONE_MONTH;
                long day = time_minus % ONE_MONTH / ONE_DAY;
                return month + "个月" + day + "天前" + (c.get(Calendar.HOUR_OF_DAY)) + "点" + c.get(Calendar.MINUTE) + "分";

            } else {
                long yearN = time_minus / ONE_YEAR;
                int month = (c.get(Calendar.MONTH) + 1);
                long day = c.get(Calendar.DAY_OF_MONTH);
                return yearN + "年前" + month + "月" + day + "日";
            }
        }
        return time;
    }

    public static String fromTodayString(
            Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        long yearl = c.get(Calendar.YEAR);

        Calendar cnow = Calendar.getInstance();
        long year = cnow.get(Calendar.YEAR);
        // The year is checked first, so a date late in the previous year shows as a full date even
        // if it was only minutes ago.
        if (yearl < year) {
            int monthl = (c.get(Calendar.MONTH) + 1);
            long dayl = c.get(Calendar.DAY_OF_MONTH);
            return yearl + "年" + monthl + "月" + dayl + "日";
        }

        // Worked values: 59 s elapsed gives 59/60 = 0 and 刚刚; 5400 s gives 1小时前; 100,000 s falls
        // in the two-day band as 昨天; 864,000 s gives 10天前. A date later than now gives a negative
        // difference, which also lands on 刚刚.
        long time_today = date.getTime() / 1000;
        long time_now = (new Date()).getTime() / 1000;
        long time_minus = time_now - time_today;

        if (time_minus <= ONE_HOUR) {
            if (time_minus / ONE_MINUTE <= 0) {
                return "刚刚";
            }
            return time_minus / (ONE_MINUTE) + "分钟前";
        } else if (time_minus <= ONE_DAY) {
            return (time_minus / ONE_HOUR) + "小时前";
        } else if (time_minus <= (ONE_DAY * 2L)) {
            return "昨天";
        } else if (time_minus <= ONE_MONTH) {
            long day = time_minus / ONE_DAY;
            return day + "天前";
        } else {
            // Past 30 days within the same year, only the month and day are shown.
            long month = (c.get(Calendar.MONTH) + 1);
            long day = c.get(Calendar.DAY_OF_MONTH);
            return month + "月" + day + "日";
        }
    }


    /**
     * Compares against today's calendar with its hour and minute set to zero. A date after it
     * formats as HH:mm, and a same-year date after the day before formats as 昨天 HH:mm. Other
     * same-year dates format as MM-dd HH:mm.
     */
    private static String getTime(Date date) {
        String todySDF = "HH:mm";
        String yesterDaySDF = "昨天 HH:mm";
        String otherSDF = "MM-dd HH:mm";
        String oldSDF = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sfd;
        Calendar dateCalendar = Calendar.getInstance();
        Date now = new Date();
        dateCalendar.setTime(date);
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        String time;
        if (dateCalendar.after(targetCalendar)) {
            // 当天
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
        } else {
            if (dateCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
                targetCalendar.add(Calendar.DATE, -1);
                if (dateCalendar.after(targetCalendar)) {
                    // 昨天
                    sfd = new SimpleDateFormat(yesterDaySDF);
                    time = sfd.format(date);
                    return time;
                }
            } else {
                targetCalendar.set(Calendar.YEAR, 0);
                if (dateCalendar.after(targetCalendar)) {
                    // 往年，显示完整日期
                    sfd = new SimpleDateFormat(oldSDF);
                    time = sfd.format(date);
                    return time;
                }
            }
            sfd = new SimpleDateFormat(otherSDF);
            time = sfd.format(date);
        }
        return time;
    }
}
