/*
 * Turns Date values and millisecond timestamps into Chinese display strings: relative ages such as
 * 刚刚 or 3小时前, today and yesterday labels, and fixed patterns such as yyyy-MM-dd. The age-based
 * methods read the current time themselves and use the default time zone, so their output depends
 * on when and where they run. The short public names formatTimeAgo, format and formatTimestamp
 * only delegate to other methods here. The timestamp path runs through formatTimestampMinute,
 * parses that text back to a Date, then labels it with formatSmartDateTime. No state is kept; each
 * call builds its own Calendar and SimpleDateFormat.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    private static final long SECONDS_PER_MINUTE = 60;
    private static final long SECONDS_PER_HOUR = 60 * 60;
    private static final long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    /**
     * These are fixed spans, not calendar lengths: in the relative labels a month counts as 30
     * days and a year as 360 days (31,104,000 seconds).
     */
    private static final long SECONDS_PER_MONTH = SECONDS_PER_DAY * 30;
    private static final long SECONDS_PER_YEAR = SECONDS_PER_DAY * 360;



    /**
     * 格式化显示为相对时间 如 3分钟前
     * @param date 时间
     * @return 时间转换为“刚刚”、“*分钟前”等
     */
    public static String formatTimeAgo(Date date) {
        return formatRelativeTime(date);

    }

    /** The date as a Chinese date (formatChineseDate). */
    public static String format(Date date) {
        return formatChineseDate(date);
    }

    /** A millisecond timestamp as today, yesterday or the date with the time. */
    public static String formatTimestamp(long timestamp) {
        return formatRelativeTimestamp(timestamp);
    }

    /**
     * 格式化为中文日期
     * @param date 时间
     * @return 中文的日期
     */
    public static String formatChineseDate(Date date) {
        if(date == null){
            return "";
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            long year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1; neither month nor day is zero-padded.
            int month = calendar.get(Calendar.MONTH) + 1;
            // The year is printed only when the date falls in an earlier year than now. For
            // example, 2023-03-05 seen in 2024 gives 2023年3月5日, seen in 2023 it gives 3月5日, and a
            // date in a later year also shows no year.
            if(year < Calendar.getInstance().get(Calendar.YEAR)){
                return year + "年" +  month +"月"+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
            }else {
                return month + "月"+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
            }

        }

    }

    /**
     * 格式化为中式日期
     * @param date 时间
     * @return 中式日期
     */
    public static String formatChineseFullDate(Date date) {
        if (date == null) {
            return "未知";
        }
        // Month and day are zero-padded here, e.g. 2024年03月05日, unlike formatChineseDate, and null
        // gives 未知 rather than an empty string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(date);
    }

    /**
     * 格式化为西方日期
     * @param date 时间
     * @return 西式标准时间
     */
    public static String formatIsoDate(Date date) {
        if (date == null) {
            return "未知";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }


    //时间戳返回字符串，精确到分
    public static String formatTimestampMinute(long timestamp)
    {
        // 进行转化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds, so the
        // seconds and milliseconds are simply left out of the text, which is in the default time
        // zone.
        String date = sdf.format(timestamp);
        return date;

    }

    /**
     * 显示时间是今天还是昨天
     * @param date 时间
     * @return 显示时间标签，如今天、昨天，或格式化显示时间
     */
    public static String formatDayLabel(Date date){

        // Expects a non-null date. Year, month and day-of-month are compared separately through
        // the Date getters, so 昨天 only appears when both dates share a month; on the 1st, the last
        // day of the previous month falls through to formatChineseDate.
        Date now = new Date();
        if(date.getYear() == now.getYear() && date.getMonth() == now.getMonth()){
            if(date.getDate() == now.getDate()){
                return "今天";
            }else if(date.getDate() - now.getDate() == -1){
                return "昨天";
            }else{
                return formatChineseDate(date);
            }
        }else{
            return formatChineseDate(date);
        }

    }

    /**
     * 显示一天时间
     * @param date 时间
     * @return 格式化后的每天显示时间
     */
    public static String formatDayTime(Date date)  {
        if(date == null){
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Locale.US keeps the digits ASCII; the hour is on a 24-hour clock and both fields are
        // zero-padded.
        String dayRaw = String.format(Locale.US, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        // isSameDay compares year and day of year, so the test holds across month ends.
        if (DateTimeUtils.isSameDay(calendar, Calendar.getInstance())) {
            return "今天 " + dayRaw;
        }
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so 23:05 on Jan 31 viewed on
        // Feb 1 gives 昨天 23:05.
        yesterday.add(Calendar.DATE, -1);
        if (DateTimeUtils.isSameDay(calendar, yesterday)) {
            return "昨天 " + dayRaw;
        }
        // Older dates, and later days such as tomorrow, show month and day without a year, e.g.
        // 3月5日 08:07.
        return (calendar.get(Calendar.MONTH) + 1) + "月" +
                calendar.get(Calendar.DAY_OF_MONTH) + "日" + " " + dayRaw;

    }

    /**
     * 时间戳转为显示时间
     * @param timestamp 时间
     * @return 今天、昨天或日期加时间的显示
     */
    public static String formatRelativeTimestamp(long timestamp) {

        //进行时间的格式转换
        String dateString = formatTimestampMinute(timestamp);

        String strTime = "";
        Date specifiedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            // Parsing the minute-precision text with the same pattern floors the timestamp to the
            // whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, before formatSmartDateTime
            // labels it.
            specifiedDate = sdf.parse(dateString);
            strTime = formatSmartDateTime(specifiedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            c.setTime(specifiedDate);


            long c1 = specifiedDate.getTime();
            long nowTime = new Date().getTime();
            long interval = (nowTime / 1000) - (c1 / 1000);

            if (interval <= SECONDS_PER_HOUR) {
                long min = interval / SECONDS_PER_MINUTE;
                if (min <= 0) {
                    strTime = "刚刚";
                } else
                    strTime = min + "分钟前";
            } else if (interval <= SECONDS_PER_DAY) {
                long hour = interval / SECONDS_PER_HOUR;
                long min = (interval - hour * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
                strTime = hour + "小时" + min + "分钟前";

            } else if (interval <= SECONDS_PER_DAY * 2) {
                strTime = "昨天" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分";
            } else if (interval <= SECONDS_PER_DAY * 3) {
                strTime = "前天" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分";
            } else if (interval <= SECONDS_PER_MONTH) {
                long day = interval / SECONDS_PER_DAY;
                strTime = day + "天前" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分";
            } else if (interval <= SECONDS_PER_YEAR) {
                long month = interval / SECONDS_PER_MONTH;
                long day = (interval - month * SECONDS_PER_MONTH) / SECONDS_PER_DAY;
                strTime = month + "个月" + day + "天前" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分";
            } else {
                long year = interval / SECONDS_PER_YEAR;
                strTime = year + "年前" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
            }

            return strTime;
        }

        return strTime;
    }

    /**
     * @param date 时间格式
     * @return date相对现在的时间描述
     */
    public static String formatRelativeTime(Date date) {
        if(date == null){
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String strTime;
        long c1 = date.getTime();
        long nowTime = new Date().getTime();
        // Each time is cut to whole seconds before subtracting. A future date gives a negative
        // interval and so lands in the first branch as 刚刚.
        long interval = (nowTime / 1000) - (c1 / 1000);

        // Bounds are inclusive: 59 s gives 刚刚, 3600 s gives 60分钟前, 3601 s gives 1小时前 and 86400 s
        // gives 24小时前.
        if (interval <= SECONDS_PER_HOUR) {
            long min = interval / SECONDS_PER_MINUTE;
            if (min <= 0) {
                strTime = "刚刚";
            } else
                strTime = min + "分钟前";
        } else if (interval <= SECONDS_PER_DAY) {
            long hour = interval / SECONDS_PER_HOUR;
            strTime = hour + "小时前";

        } else if (interval <= SECONDS_PER_DAY * 2) {
            strTime = "昨天";
        } else if (interval <= SECONDS_PER_MONTH) {
            long day = interval / SECONDS_PER_DAY;
            strTime = day + "天前";
        } else if (interval <= SECONDS_PER_YEAR) {
            // Between 30 and 360 days no age is stated; the date's own month and day are shown
            // without a year.
            strTime = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
        } else {
            // Whole 360-day years are counted: 400 days is 34,560,000 s, and dividing by
            // 31,104,000 gives 1年前.
            long year = interval / SECONDS_PER_YEAR;
            strTime = year + "年前";
        }
        return strTime;
    }

    /**
     * Picks a pattern by where time falls against the start of today. From then on, including
     * later days, it shows HH:mm. Earlier in the same year it shows 昨天 HH:mm if the time is after
     * yesterday's start, otherwise MM-dd HH:mm. Another year is compared with a cutoff moved to
     * year 0, which gives yyyy-MM-dd HH:mm.
     */
    private static String formatSmartDateTime(Date time) {
        if (time == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(time);

        Date now = new Date();
        Calendar today = Calendar.getInstance();  //today
        today.setTime(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        String rst;
        if (c.after(today)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            rst = format.format(time);
        } else {
            // The year test runs before stepping back a day, so Dec 31 23:00 seen on Jan 1 takes
            // the other-year branch and shows the full date, not 昨天.
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                today.add(Calendar.DAY_OF_MONTH, -1);  //yesterday
                if (c.after(today)) {
                    // SimpleDateFormat copies non-ASCII pattern characters literally, so only HH
                    // and mm are replaced.
                    SimpleDateFormat format = new SimpleDateFormat("昨天 HH:mm");
                    rst = format.format(time);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    rst = format.format(time);
                }
            } else {
                today.set(Calendar.YEAR, 0);
                if (c.after(today)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    rst = format.format(time);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    rst = format.format(time);
                }
            }
        }
        return rst;
    }



    /**
     * Year plus day of year identifies one calendar day, each taken in that Calendar's own time
     * zone.
     */
    private static boolean isSameDay(Calendar calA, Calendar calB) {
        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);
    }

    private static int daysFromNow(Date date) {
        Date now = new Date();
        return (int) ((date.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
    }


}
