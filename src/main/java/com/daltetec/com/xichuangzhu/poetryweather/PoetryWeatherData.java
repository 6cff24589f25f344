/*
 * Holds one location's weather as public mutable fields that parsers fill and views read. Boxed
 * types such as Integer and Double let a missing reading stay null, while the hourly and daily
 * lists start empty and conditionKind starts as UNKNOWN.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class PoetryWeatherData {
    public String stationName;
    public String province;
    public String city;
    public String updateTime;
    public String timeZoneId;
    public double currentTemperature;
    public Integer weatherCode;
    public Boolean isDay;
    public Double apparentTemperature;
    public Double windSpeed;
    public String windDirection;
    public Integer uvIndex;
    public String sunrise;
    public Double precipitation;
    public Double visibility;
    public Double dewPoint;
    public String alertText;
    public Double elevationMeters;
    public String weatherText;
    public PoetryWeatherConditionKind conditionKind = PoetryWeatherConditionKind.UNKNOWN;
    public PoetryWeatherDetailMetrics detailMetrics;
    public List<PoetryWeatherHourlyItem> hourlyItems = new ArrayList<>();
    public List<PoetryWeatherDailyItem> dailyItems = new ArrayList<>();

    public TimeZone getTimeZone() {
        if (timeZoneId == null || timeZoneId.isEmpty()) {
            return TimeZone.getDefault();
        }
        // TimeZone.getTimeZone returns GMT for an unrecognized id rather than null, so only an
        // empty or null id falls back to the device default.
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        return tz != null ? tz : TimeZone.getDefault();
    }
}
