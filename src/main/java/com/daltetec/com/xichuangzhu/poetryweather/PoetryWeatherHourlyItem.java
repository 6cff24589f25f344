/*
 * Represents one entry of an hourly forecast, which can also mark a sunrise or sunset through
 * kind. nextHours chooses the entries to show. It keeps items at or after the next full hour in
 * the given zone, sorts them by time and caps the count. When nothing dated lies ahead, it falls
 * back to all non-null items.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/** 逐小时天气项。 */
public final class PoetryWeatherHourlyItem implements Serializable {
    public String hourLabel;
    public double temperatureCelsius;
    public String symbolName;
    /** 该小时的时间戳，可为空。 */
    public Long dateMillis;
    /** {@link #KIND_FORECAST} / {@link #KIND_SUNRISE} / {@link #KIND_SUNSET}；为空时视为 {@link #KIND_FORECAST}。 */
    public String kind;
    /** 该小时是否为白天。 */
    public Boolean isDay;
    /** 该小时的天气代码。 */
    public Integer weatherCode;

    public static final String KIND_FORECAST = "forecast";
    public static final String KIND_SUNRISE = "sunrise";
    public static final String KIND_SUNSET = "sunset";

    public PoetryWeatherHourlyItem() {
    }

    public PoetryWeatherHourlyItem(String hourLabel, double temperatureCelsius, String symbolName, Long dateMillis, String kind) {
        this.hourLabel = hourLabel;
        this.temperatureCelsius = temperatureCelsius;
        this.symbolName = symbolName;
        this.dateMillis = dateMillis;
        this.kind = kind;
    }

    /**
     * Read the kind through this method, since a null field stands for a forecast hour.
     */
    public String getKind() {
        return kind != null ? kind : KIND_FORECAST;
    }

    /**
     * 取下一个整点（含）之后的最多 {@code maxCount} 项，按时间升序；无时间戳的项保留，
     * 若所有项都无时间戳则取全部项。
     */
    public static List<PoetryWeatherHourlyItem> nextHours(List<PoetryWeatherHourlyItem> hourly, int maxCount, TimeZone zone) {
        if (hourly == null || hourly.isEmpty()) return Collections.emptyList();
        TimeZone tz = zone != null ? zone : TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        // Truncates the current time to the hour and adds one, so 14:35 becomes 15:00; an item at
        // 15:00 is kept and one at 14:00 is dropped.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        long nextHour = cal.getTimeInMillis();

        List<PoetryWeatherHourlyItem> withDates = new ArrayList<>();
        boolean hasAnyDate = false;
        for (PoetryWeatherHourlyItem item : hourly) {
            if (item == null) continue;
            if (item.dateMillis != null) {
                hasAnyDate = true;
                if (item.dateMillis >= nextHour) {
                    withDates.add(item);
                }
            } else {
                // Undated items pass the filter, and the comparator gives them the key 0, so they
                // sort ahead of every dated item.
                withDates.add(item);
            }
        }
        // With no dates at all, every non-null item of the input is used.
        if (!hasAnyDate) {
            withDates = new ArrayList<>(hourly);
            withDates.removeAll(Collections.singleton(null));
        }
        // Collections.sort is stable, so items with equal keys, including all undated ones, keep
        // their input order.
        Collections.sort(withDates, new Comparator<PoetryWeatherHourlyItem>() {
            @Override
            public int compare(PoetryWeatherHourlyItem a, PoetryWeatherHourlyItem b) {
                long ta = a.dateMillis != null ? a.dateMillis : 0L;
                long tb = b.dateMillis != null ? b.dateMillis : 0L;
                return Long.compare(ta, tb);
            }
        });

        // Reached when every dated item is before the next hour; all non-null items are then
        // shown, oldest first, instead of an empty list.
        if (withDates.isEmpty()) {
            withDates = new ArrayList<>();
            for (PoetryWeatherHourlyItem item : hourly) {
                if (item != null) withDates.add(item);
            }
            Collections.sort(withDates, new Comparator<PoetryWeatherHourlyItem>() {
                @Override
                public int compare(PoetryWeatherHourlyItem a, PoetryWeatherHourlyItem b) {
                    long ta = a.dateMillis != null ? a.dateMillis : 0L;
                    long tb = b.dateMillis != null ? b.dateMillis : 0L;
                    return Long.compare(ta, tb);
                }
            });
        }

        // Only the first maxCount items after sorting are returned; maxCount must not be negative.
        if (withDates.size() > maxCount) {
            return new ArrayList<>(withDates.subList(0, maxCount));
        }
        return withDates;
    }
}
