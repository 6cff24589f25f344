/*
 * Names the festival for a calendar day. A traditional lunar festival, found through LunarUtil's
 * solar-to-lunar conversion, comes first; otherwise one of the 24 solar terms, whose dates are
 * computed astronomically. Each term is found by testing the 51 days around an estimated date and
 * keeping the one whose local noon is nearest the term's solar longitude. Each year's terms go
 * into a map keyed by year*10000+month*100+day, built once under a lock and cached for all
 * threads. Lookups also check the neighbouring years, because the search window can cross a year
 * boundary.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import androidx.annotation.Nullable;

import com.haibin.calendarview.LunarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** 公历定节气 + 农历传统节 */
public final class SolarTermFestivals {
    private static final String[] SOLAR_TERM_NAMES = {
            "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
            "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
            "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
    };

    /**
     * Target solar longitude in degrees for the name at the same index, every 15°, with 春分 at 0°.
     */
    private static final double[] SOLAR_TERM_LONGITUDES = {
            285, 300, 315, 330, 345, 0, 15, 30, 45, 60, 75, 90,
            105, 120, 135, 150, 165, 180, 195, 210, 225, 240, 255, 270
    };

    private static final Object LOCK = new Object();
    /**
     * Maps a year to its date keys and term names; guarded by LOCK and never cleared.
     */
    private static final Map<Integer, Map<Integer, String>> yearCache = new HashMap<>();

    private SolarTermFestivals() {
    }

    @Nullable
    public static String getFestivalName(@Nullable CalendarDay day) {
        if (day == null) {
            return null;
        }
        String traditional = getTraditionalFestival(day);
        if (traditional != null) {
            return traditional;
        }
        String solarTerm = findSolarTermName(day);
        if (solarTerm == null) {
            return null;
        }
        // Only 清明 gets the 节 suffix.
        return "清明".equals(solarTerm) ? "清明节" : solarTerm;
    }

    @Nullable
    private static String findSolarTermName(CalendarDay day) {
        int key = toDateKey(day.year, day.month, day.day);
        for (int year = day.year - 1; year <= day.year + 1; year++) {
            String name = getYearTerms(year).get(key);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * The map returned is the cached instance itself.
     */
    private static Map<Integer, String> getYearTerms(int year) {
        synchronized (LOCK) {
            Map<Integer, String> cached = yearCache.get(year);
            if (cached != null) {
                return cached;
            }
            Map<Integer, String> terms = new HashMap<>();
            for (int i = 0; i < SOLAR_TERM_NAMES.length; i++) {
                int[] date = findSolarTermDate(year, SOLAR_TERM_LONGITUDES[i]);
                if (date != null) {
                    terms.put(toDateKey(date[0], date[1], date[2]), SOLAR_TERM_NAMES[i]);
                }
            }
            yearCache.put(year, terms);
            return terms;
        }
    }

    @Nullable
    private static int[] findSolarTermDate(int year, double longitude) {
        int approximate;
        // Day-of-year estimate: 0° sits at day 80 and each degree adds 365.25/360 days, e.g. 90°
        // gives 91 + 80 = 171. 300° to 345° count back from day 80, e.g. 300° gives -60 + 80 = 20.
        // 270° and 285° get fixed values.
        if (longitude >= 270) {
            if (longitude == 270) {
                approximate = 355;
            } else if (longitude == 285) {
                approximate = 5;
            } else {
                approximate = (int) ((longitude - 360) / 360.0 * 365.25) + 80;
            }
        } else {
            approximate = (int) (longitude / 360.0 * 365.25) + 80;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        int startYear;
        int startMonth;
        int startDay;
        // 285° and 300° search around 1 January and 270° around 1 December, whatever the estimate
        // says; other terms start from the estimated day.
        if (longitude == 285 || longitude == 300) {
            startYear = year;
            startMonth = 1;
            startDay = 1;
        } else if (longitude == 270) {
            startYear = year;
            startMonth = 12;
            startDay = 1;
        } else {
            calendar.clear();
            calendar.set(year, Calendar.JANUARY, 1, 12, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DATE, Math.max(0, approximate - 1));
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            startDay = calendar.get(Calendar.DATE);
        }

        int[] best = null;
        double bestDiff = Double.POSITIVE_INFINITY;
        // Tests noons from 25 days before to 25 days after the start and keeps the nearest in
        // either direction; on a tie, the earlier day stays.
        for (int offset = -25; offset <= 25; offset++) {
            calendar.clear();
            calendar.set(startYear, startMonth - 1, startDay, 12, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DATE, offset);
            double apparent = sunApparentLongitude(toJulianDay(calendar));
            double diff = Math.abs(angleDifference(apparent, longitude));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = new int[] {
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE)
                };
            }
        }
        return best;
    }

    /**
     * Mean longitude plus the equation of centre, both in Julian centuries t counted from JD
     * 2451545.0, normalised to [0, 360).
     */
    private static double sunApparentLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double meanLongitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double meanAnomaly = 357.52911 + 35999.05029 * t - 0.0001537 * t * t;
        double angle = meanAnomaly * Math.PI / 180.0;
        double sunCenter = Math.sin(angle) * (1.914602 - 0.004817 * t - 0.000014 * t * t)
                + Math.sin(2 * angle) * (0.019993 - 0.000101 * t)
                + Math.sin(3 * angle) * 0.000289;
        return normalizeDegrees(meanLongitude + sunCenter);
    }

    private static double toJulianDay(Calendar calendar) {
        // Milliseconds since the Unix epoch become days, plus the epoch's Julian Day number.
        return calendar.getTimeInMillis() / 86_400_000.0 + 2440587.5;
    }

    private static double angleDifference(double left, double right) {
        // Wraps a signed difference into [-180, 180]; Java's % keeps the sign of the dividend, so
        // both corrections are needed. E.g. 359 against 1 gives 358, then -2.
        double diff = (left - right) % 360.0;
        if (diff > 180.0) {
            diff -= 360.0;
        }
        if (diff < -180.0) {
            diff += 360.0;
        }
        return diff;
    }

    private static double normalizeDegrees(double value) {
        double result = value % 360.0;
        return result < 0 ? result + 360.0 : result;
    }

    @Nullable
    private static String getTraditionalFestival(CalendarDay day) {
        // The eve falls on the day before the lunar new year.
        int[] next = getLunarParts(day.next());
        // If the day returned by next() is lunar 1/1, this day is the eve; it is checked before
        // anything else.
        if (next != null && next[1] == 1 && next[2] == 1) {
            return "除夕";
        }
        int[] lunar = getLunarParts(day);
        // No festival when the conversion fails or its fourth element is 1.
        if (lunar == null || lunar[3] == 1) {
            return null;
        }
        int month = lunar[1];
        int dayOfMonth = lunar[2];
        if (month == 1 && dayOfMonth == 1) {
            return "春节";
        }
        if (month == 1 && dayOfMonth == 15) {
            return "元宵节";
        }
        if (month == 3 && dayOfMonth == 3) {
            return "上巳节";
        }
        if (month == 5 && dayOfMonth == 5) {
            return "端午节";
        }
        if (month == 7 && dayOfMonth == 7) {
            return "七夕节";
        }
        if (month == 8 && dayOfMonth == 15) {
            return "中秋节";
        }
        if (month == 9 && dayOfMonth == 9) {
            return "重阳节";
        }
        if (month == 12 && dayOfMonth == 8) {
            return "腊八节";
        }
        return null;
    }

    @Nullable
    private static int[] getLunarParts(@Nullable CalendarDay day) {
        // Only years 1901 to 2099 go to LunarUtil; other years, null or short results, an
        // exception, and a month or day out of range all count as no lunar date.
        if (day == null || day.year < 1901 || day.year > 2099) {
            return null;
        }
        try {
            int[] parts = LunarUtil.solarToLunar(day.year, day.month, day.day);
            if (parts == null || parts.length < 4 || parts[1] < 1 || parts[1] > 12
                    || parts[2] < 1 || parts[2] > 30) {
                return null;
            }
            return parts;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static int toDateKey(int year, int month, int day) {
        // Month and day each take two decimal digits, so keys are unique and sort in date order.
        return year * 10000 + month * 100 + day;
    }
}
