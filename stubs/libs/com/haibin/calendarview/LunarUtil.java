// Stand-in for haibin CalendarView (not served here): solar to lunar conversion for 1900-2100,
// from the usual table of lunar month lengths and leap months.
package com.haibin.calendarview;

public final class LunarUtil {
    /**
     * Per year from 1900: bits 0-3 the leap month (0 = none), bits 4-15 the months 12..1 (1 = 30
     * days), bit 16 the length of the leap month (1 = 30 days).
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    private static final String[] MONTH_STR = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
            "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_STR = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八",
            "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一",
            "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private LunarUtil() {
    }

    /** The leap month of the lunar year, 0 for none. */
    public static int leapMonth(int year) {
        return LUNAR_INFO[year - 1900] & 0xf;
    }

    private static int leapDays(int year) {
        return leapMonth(year) == 0 ? 0 : ((LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29);
    }

    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((LUNAR_INFO[year - 1900] & i) != 0) sum++;
        }
        return sum + leapDays(year);
    }

    /**
     * The lunar date of a solar date: {lunar year, lunar month, lunar day, 1 if the month is a
     * leap month else 0}.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        java.util.Calendar base = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, 0, 31);
        java.util.Calendar date = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month - 1, day);
        int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86_400_000L);
        int y = 1900;
        for (; y < 2101 && offset >= yearDays(y); y++) offset -= yearDays(y);
        int leap = leapMonth(y);
        boolean isLeap = false;
        int m = 1;
        for (; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) break;
            offset -= days;
            if (m == leap) {
                if (offset < leapDays(y)) {
                    isLeap = true;
                    break;
                }
                offset -= leapDays(y);
            }
        }
        return new int[]{y, m, offset + 1, isLeap ? 1 : 0};
    }

    /** The lunar text of a day: the month name on its first day, else the day name. */
    static String getLunarText(int[] lunar) {
        if (lunar[2] == 1) return (lunar[3] == 1 ? "闰" : "") + MONTH_STR[lunar[1] - 1];
        return DAY_STR[lunar[2] - 1];
    }

    static String getTraditionFestival(int[] lunar, int year, int month, int day) {
        if (lunar[3] == 1) return "";
        int m = lunar[1], d = lunar[2];
        if (m == 1 && d == 1) return "春节";
        if (m == 1 && d == 15) return "元宵";
        if (m == 5 && d == 5) return "端午";
        if (m == 7 && d == 7) return "七夕";
        if (m == 8 && d == 15) return "中秋";
        if (m == 9 && d == 9) return "重阳";
        if (m == 12 && d == 8) return "腊八";
        if (m == 12 && (d == 30 || (d == 29 && monthDays(lunar[0], 12) == 29))) return "除夕";
        return "";
    }

    /**
     * Only three Gregorian festivals are named in this stub; the library's table holds many more.
     */
    static String getGregorianFestival(int month, int day) {
        if (month == 1 && day == 1) return "元旦";
        if (month == 5 && day == 1) return "劳动节";
        if (month == 10 && day == 1) return "国庆";
        return "";
    }

    /** Fills in the lunar fields of a day. */
    static void setupLunarCalendar(Calendar calendar) {
        int year = calendar.getYear();
        if (year < 1900 || year > 2100) return;
        int[] lunar = solarToLunar(year, calendar.getMonth(), calendar.getDay());
        Calendar l = new Calendar();
        l.setYear(lunar[0]);
        l.setMonth(lunar[1]);
        l.setDay(lunar[2]);
        calendar.setLunarCalendar(l);
        calendar.setLeapMonth(lunar[3] == 1 ? lunar[1] : 0);
        calendar.setTraditionFestival(getTraditionFestival(lunar, year, calendar.getMonth(), calendar.getDay()));
        calendar.setGregorianFestival(getGregorianFestival(calendar.getMonth(), calendar.getDay()));
        // This stub falls back from festivals straight to the lunar month or day name, while the
        // library also shows the 24 solar terms, which are never computed here.
        String text = !calendar.getTraditionFestival().isEmpty() ? calendar.getTraditionFestival()
                : !calendar.getGregorianFestival().isEmpty() ? calendar.getGregorianFestival() : getLunarText(lunar);
        calendar.setLunar(text);
    }
}
