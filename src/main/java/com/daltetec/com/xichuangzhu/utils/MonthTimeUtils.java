/*
 * Turns a year and a 1-based month into Unix timestamps, in seconds and in the default time zone,
 * for the first and the last second of that month. main prints both values for March 2024 and
 * converts them back to dates to check them.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.util.Calendar;

public class MonthTimeUtils {

    // 获取月份第一天第一秒的时间戳
    public static long getMonthStartSeconds(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months start at 0, so month 3 becomes 2, which is March.
        cal.set(Calendar.MONTH, month - 1);  // 月份从0开始
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);  // 秒级时间戳，毫秒置0

        // Milliseconds were zeroed, so dividing by 1000 gives an exact second count with nothing
        // truncated.
        return cal.getTimeInMillis() / 1000;
    }

    // 获取月份最后一天最后一秒的时间戳
    public static long getMonthEndSeconds(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month changes. Otherwise a current day such as 31,
        // combined with February 2024, would roll over into March, and getActualMaximum would
        // report 31 instead of 29.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // 获取当月最后一天
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // The 999 milliseconds are dropped by the division below, so the result is the 23:59:59
        // second itself.
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis() / 1000;
    }

    // 测试方法
    public static void main(String[] args) {
        int year = 2024;
        int month = 3;
        long startTime = getMonthStartSeconds(year, month);
        long endTime = getMonthEndSeconds(year, month);

        System.out.println(year + "年" + month + "月第一天第一秒时间戳: " + startTime);
        System.out.println(year + "年" + month + "月最后一天最后一秒时间戳: " + endTime);

        // 验证
        Calendar cal = Calendar.getInstance();
        // The stored value is in seconds and setTimeInMillis needs milliseconds, hence the factor
        // of 1000.
        cal.setTimeInMillis(startTime * 1000);
        System.out.println("第一天第一秒: " + cal.getTime());

        cal.setTimeInMillis(endTime * 1000);
        System.out.println("最后一天最后一秒: " + cal.getTime());
    }
}
