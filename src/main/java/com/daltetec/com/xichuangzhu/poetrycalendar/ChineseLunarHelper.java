/*
 * Converts a Gregorian CalendarDay into a lunar month-and-day label and a stem-branch year, month
 * and day string with the zodiac animal. buildLunarInfo takes the lunar month, day and leap flag
 * from LunarUtil.solarToLunar. It takes the cyclic year from the Start of Spring term date, the
 * month branch from the latest principal solar term, and the day from a Julian day number. Solar
 * term dates come from getSolarTermDate, and all helpers are static with no shared mutable state.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import com.haibin.calendarview.LunarUtil;

import java.util.Calendar;
import java.util.TimeZone;

final class ChineseLunarHelper {
    private static final String[] heavenlyStems = new String[]{"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] earthlyBranches = new String[]{"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] zodiacAnimals = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] lunarMonthNames = new String[]{"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    // Minutes from the start of the tropical year to each of the 24 solar terms
    private static final int[] termOffsets = new int[]{0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149, 195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224, 483532, 504758};
    /**
     * Parallel to termMonths: the principal term at termIndexes[i] opens the month with branch
     * termMonths[i]. For example, term 2 (Start of Spring) maps to branch 2 and term 22 maps to
     * branch 0.
     */
    private static final int[] termIndexes = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 0};
    private static final int[] termMonths = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1};

    private ChineseLunarHelper() {
    }

    private static String cyclicName(int stem, int branch) {
        return heavenlyStems[stem] + earthlyBranches[branch];
    }

    private static int toJulianDay(int year, int month, int day) {
        // Standard integer Julian day number formula. For 2000-01-01, adjust is 1, shiftedYear is
        // 6799 and the result is 2451545.
        int adjust = (14 - month) / 12;
        int shiftedYear = year + 4800 - adjust;
        return day + (153 * (month + 12 * adjust - 3) + 2) / 5 + 365 * shiftedYear + shiftedYear / 4 - shiftedYear / 100 + shiftedYear / 400 - 32045;
    }

    private static String lunarDayName(int day) {
        String[] digits = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        // Maps 1..10 to 初x, 11..19 to 十x (15 gives 十五), 20 to 二十, 21..29 to 二十x, and 30 or more to
        // 三十.
        if (day <= 10) {
            return "初" + digits[day - 1];
        } else if (day < 20) {
            return "十" + digits[day - 11];
        } else if (day == 20) {
            return "二十";
        } else {
            return day < 30 ? "二十" + digits[day - 21] : "三十";
        }
    }

    // Branch index of the month, taken from the latest principal solar term on or before the date
    private static int getLunarMonthNumber(CalendarDay date) {
        int dateKey = toDateKey(date.year, date.month, date.day);
        int latestKey = Integer.MIN_VALUE;
        int monthBranch = 2;

        // Scanning the previous year too lets a January date find the prior December's term 22. If
        // no term precedes the date, branch 2 is kept.
        for(int year = date.year - 1; year <= date.year; ++year) {
            for(int index = 0; index < termIndexes.length; ++index) {
                int[] termDate = getSolarTermDate(year, termIndexes[index]);
                int termKey = toDateKey(termDate[0], termDate[1], termDate[2]);
                if (termKey <= dateKey && termKey > latestKey) {
                    monthBranch = termMonths[index];
                    latestKey = termKey;
                }
            }
        }

        return monthBranch;
    }

    static LunarInfo buildLunarInfo(CalendarDay date) {
        // Returns null for a null date, a year outside 1900..2100, or a lunar month or day outside
        // 1..12 or 1..30.
        if (date != null && date.year >= 1900 && date.year <= 2100) {
            int[] lunar = LunarUtil.solarToLunar(date.year, date.month, date.day);
            if (lunar == null) {
                return null;
            } else if (lunar[1] >= 1 && lunar[1] <= 12) {
                if (lunar[2] >= 1 && lunar[2] <= 30) {
                    // The year 2024 gives 2020, so the stem is 0 and the branch is 4 (甲辰). Before
                    // Start of Spring the previous year is used.
                    int cycleYear = getSolarTermYear(date) - 4;
                    int yearStem = Math.floorMod(cycleYear, 10);
                    int yearBranch = Math.floorMod(cycleYear, 12);
                    int monthBranch = getLunarMonthNumber(date);
                    // The month stem follows from the year stem. A year stem of 0 with branch 2
                    // gives (0+2+0)%10 = 2, so 丙寅.
                    int monthStem = (yearStem % 5 * 2 + 2 + Math.floorMod(monthBranch - 2, 12)) % 10;
                    // For 2000-01-01, (2451545+49) mod 60 is 54, giving stem 4 and branch 6 (戊午).
                    int dayCycle = Math.floorMod(toJulianDay(date.year, date.month, date.day) + 49, 60);
                    // lunar[3] equal to 1 marks a leap month and prepends 闰.
                    String lunarDate = (lunar[3] == 1 ? "闰" : "") + lunarMonthNames[lunar[1] - 1] + "月" + lunarDayName(lunar[2]);
                    String ganZhiText = cyclicName(yearStem, yearBranch) + "年 " + cyclicName(monthStem, monthBranch) + "月 " + cyclicName(dayCycle % 10, dayCycle % 12) + "日〔属" + zodiacAnimals[yearBranch] + "〕";
                    return new LunarInfo(lunarDate, ganZhiText);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private static int toDateKey(int year, int month, int day) {
        // Packs a date into one int so that plain integer comparison orders dates. For example,
        // 2024-02-04 becomes 20240204.
        return year * 10000 + month * 100 + day;
    }

    // The cyclic year changes at the Start of Spring solar term
    private static int getSolarTermYear(CalendarDay date) {
        int[] springStart = getSolarTermDate(date.year, 2);
        int dateKey = toDateKey(date.year, date.month, date.day);
        int springKey = toDateKey(springStart[0], springStart[1], springStart[2]);
        return dateKey >= springKey ? date.year : date.year - 1;
    }

    private static int[] getSolarTermDate(int year, int termIndex) {
        // Whole years times a fixed tropical-year length in milliseconds, plus the term's minute
        // offset.
        double offsetMillis = (double)(year - 1900) * 3.15569259747E10D + (double)termOffsets[termIndex] * 60000.0D;
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the milliseconds and other fields so the base instant is exact.
        base.clear();
        base.set(1900, 0, 6, 2, 5, 0);
        int[] result = new int[3];
        // The term instant is read in GMT+8, so the calendar date reflects that zone rather than
        // UTC.
        Calendar termCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        termCalendar.setTimeInMillis(base.getTimeInMillis() + (long)offsetMillis);
        result[0] = termCalendar.get(Calendar.YEAR);
        result[1] = termCalendar.get(Calendar.MONTH) + 1;
        result[2] = termCalendar.get(Calendar.DATE);
        return result;
    }

    static final class LunarInfo {
        final String lunarDate;
        final String ganZhiText;

        LunarInfo(String lunarDate, String ganZhiText) {
            this.lunarDate = lunarDate;
            this.ganZhiText = ganZhiText;
        }
    }
}
