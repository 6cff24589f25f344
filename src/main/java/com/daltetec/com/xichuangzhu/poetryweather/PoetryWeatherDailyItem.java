/*
 * Turns a list of daily forecast items into what the screen shows from today on. filterUpcoming
 * does the main work: it copies dated items from today's start onward, relabels them and sorts
 * them, and for a fully undated list it drops the item labelled 「今天」 instead. buildTomorrowSummary
 * and takeUpcoming both start from its result: the first compares today's and tomorrow's highs,
 * and the second keeps only days after today. Day boundaries come from the current clock in the
 * given zone, or in the device default zone when the zone is null.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** 每日天气项 */
public final class PoetryWeatherDailyItem implements Serializable {
    public String weekdayLabel;
    public double lowCelsius;
    public double highCelsius;
    public String symbolName;
    public Integer weatherCode;
    public Double precipitationChance;
    /** 当日时间戳；为空时按 weekdayLabel 回退处理。 */
    public Long dateMillis;

    /**
     * 选取「今天（含）之后」的项，按日期升序，并重新设置 weekdayLabel（今天为「今天」，其余为周几）。
     * <p>若所有项都没有 <code>dateMillis</code>，则排除 weekdayLabel 为「今天」的项；排除后为空时返回全部项。</p>
     */
    public static List<PoetryWeatherDailyItem> filterUpcoming(List<PoetryWeatherDailyItem> daily, TimeZone zone) {
        if (daily == null || daily.isEmpty()) return Collections.emptyList();
        TimeZone tz = zone != null ? zone : TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        // Midnight of the current day in tz; an item on the same calendar day gets the same value,
        // which is how 「今天」 is detected below.
        long todayStart = startOfDayMillis(cal, System.currentTimeMillis());

        List<PoetryWeatherDailyItem> withDates = new ArrayList<>();
        boolean anyWithDate = false;
        for (PoetryWeatherDailyItem item : daily) {
            if (item == null) continue;
            if (item.dateMillis != null) {
                anyWithDate = true;
                // The one Calendar is reused: startOfDayMillis and weekdayName both overwrite its
                // time, so each call sets what it needs before reading.
                long dayStart = startOfDayMillis(cal, item.dateMillis);
                if (dayStart >= todayStart) {
                    // Copies are relabelled so the caller's items keep their original
                    // weekdayLabel.
                    PoetryWeatherDailyItem cp = copyItem(item);
                    cp.weekdayLabel = dayStart == todayStart ? "今天" : weekdayName(cal, item.dateMillis, zone);
                    withDates.add(cp);
                }
            }
        }
        if (anyWithDate) {
            Collections.sort(withDates, new Comparator<PoetryWeatherDailyItem>() {
                @Override
                public int compare(PoetryWeatherDailyItem a, PoetryWeatherDailyItem b) {
                    // Every item in withDates has a dateMillis, so both values unbox.
                    return Long.compare(a.dateMillis, b.dateMillis);
                }
            });
            // Once any item has a date, undated items are dropped entirely, and the list is empty
            // if every date is before today.
            return withDates;
        }

        // On the undated path the original items are returned, not copies, in input order.
        List<PoetryWeatherDailyItem> legacy = new ArrayList<>();
        for (PoetryWeatherDailyItem item : daily) {
            if (item != null && !"今天".equals(item.weekdayLabel)) {
                legacy.add(item);
            }
        }
        if (legacy.isEmpty()) {
            // Reached when every non-null item is labelled 「今天」 or the input holds only nulls; the
            // whole input is then returned rather than nothing.
            return new ArrayList<>(daily);
        }
        return legacy;
    }

    private static PoetryWeatherDailyItem copyItem(PoetryWeatherDailyItem source) {
        PoetryWeatherDailyItem cp = new PoetryWeatherDailyItem();
        cp.weekdayLabel = source.weekdayLabel;
        cp.lowCelsius = source.lowCelsius;
        cp.highCelsius = source.highCelsius;
        cp.symbolName = source.symbolName;
        cp.weatherCode = source.weatherCode;
        cp.precipitationChance = source.precipitationChance;
        cp.dateMillis = source.dateMillis;
        return cp;
    }

    /**
     * 明天最高气温摘要：取筛选后的第二项（无日期时先补回「今天」项），比第一项高时注明升温；不足两项返回 null。
     */
    public static String buildTomorrowSummary(List<PoetryWeatherDailyItem> daily, TimeZone zone) {
        List<PoetryWeatherDailyItem> upcoming = filterUpcoming(daily, zone);
        // On the undated path filterUpcoming removed the 「今天」 item, so the first one from the
        // input is put back at index 0 and index 1 stays tomorrow; a new list is made before
        // inserting.
        if (!upcoming.isEmpty() && upcoming.get(0) != null && upcoming.get(0).dateMillis == null
                && !"今天".equals(upcoming.get(0).weekdayLabel)) {
            for (PoetryWeatherDailyItem item : daily) {
                if (item != null && "今天".equals(item.weekdayLabel)) {
                    upcoming = new ArrayList<>(upcoming);
                    upcoming.add(0, item);
                    break;
                }
            }
        }
        if (upcoming.size() < 2) return null;
        // Example: highs 21.4 and 23.6 round to 21 and 24, giving 「明天天气升温，最高气温 24°」; with 25.0
        // then 24.5 both round to 25, which is not higher, giving 「明天最高气温 25°」.
        int todayHigh = (int) Math.round(upcoming.get(0).highCelsius);
        int tomorrowHigh = (int) Math.round(upcoming.get(1).highCelsius);
        String prefix = todayHigh < tomorrowHigh ? "明天天气升温，最高气温 " : "明天最高气温 ";
        return prefix + tomorrowHigh + "°";
    }

    private static long startOfDayMillis(Calendar calendar, long timeMillis) {
        // Moves the shared calendar to timeMillis and clears the time of day, so the result is
        // local midnight in the calendar's zone.
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 取晚于今天的最多 {@code takeCount} 项：
     * - 有 dateMillis：仅取日期晚于今天的项；
     * - 无 dateMillis：排除 weekdayLabel 为「今天」的项。
     */
    public static List<PoetryWeatherDailyItem> takeUpcoming(List<PoetryWeatherDailyItem> daily, TimeZone zone, int takeCount) {
        // filterUpcoming has already sorted and relabelled the items; this pass drops today
        // itself, by the strict > for dated items and by label for undated ones.
        List<PoetryWeatherDailyItem> upcoming = filterUpcoming(daily, zone);
        TimeZone tz = zone != null ? zone : TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        long todayStart = startOfDayMillis(cal, System.currentTimeMillis());

        List<PoetryWeatherDailyItem> headOnly = new ArrayList<>();
        for (PoetryWeatherDailyItem item : upcoming) {
            if (item.dateMillis != null) {
                if (startOfDayMillis(cal, item.dateMillis) > todayStart) {
                    headOnly.add(item);
                }
            } else if (!"今天".equals(item.weekdayLabel)) {
                headOnly.add(item);
            }
        }
        // takeCount is expected to be zero or more; a longer list is trimmed to its first
        // takeCount days.
        if (headOnly.size() > takeCount) {
            return new ArrayList<>(headOnly.subList(0, takeCount));
        }
        return headOnly;
    }

    private static String weekdayName(Calendar calendar, long timeMillis, TimeZone zone) {
        calendar.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        calendar.setTimeInMillis(timeMillis);
        String[] names = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes names; a
        // Wednesday gives 4 − 1 = 3, 「周三」.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index >= 0 && index < names.length) return names[index];
        return String.format(Locale.CHINA, "周%d", index);
    }
}
