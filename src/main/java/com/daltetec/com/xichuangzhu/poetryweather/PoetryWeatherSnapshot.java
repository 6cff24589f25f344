/*
 * Holds the serializable weather state that the poetry-weather screen displays for one location.
 * It covers the current conditions, temperatures, wind, air quality, hourly and daily forecasts,
 * an optional quote and detail metrics. The two factory methods build placeholder snapshots that
 * have no valid weather, one for an empty result and one for a fetch in progress. The condition
 * kind is stored as an enum name string and converted back through kind().
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PoetryWeatherSnapshot implements Serializable {
    public String cityName;
    /**
     * Coordinates are boxed and may be null. getCityOptions uses a snapshot's city only when both
     * are non-null and the name is non-empty.
     */
    public Double latitude;
    public Double longitude;
    public String timeZoneIdentifier;
    /**
     * Holds a PoetryWeatherConditionKind name; kind() turns it back into the enum.
     */
    public String conditionKind;
    public String conditionText;
    public String conditionCharacter;
    public Integer weatherCode;
    public Double temperatureCelsius;
    public Double highCelsius;
    public Double lowCelsius;
    public Double tonightHighCelsius;
    public Double tonightLowCelsius;
    public String windScaleText;
    public String windDirectionText;
    public Integer aqiValue;
    public String aqiCategoryText;
    /**
     * Both forecast lists start as empty ArrayLists, so a new instance never holds a null list.
     */
    public List<PoetryWeatherHourlyItem> hourly = new ArrayList<>();
    public List<PoetryWeatherDailyItem> daily = new ArrayList<>();
    public String symbolName;
    public String forecastHint;
    public String tonightConditionText;
    public boolean hasValidWeather;
    /**
     * Set from System.currentTimeMillis() when a factory creates the snapshot.
     */
    public long fetchedAt;
    public boolean isFallbackLocation;
    public boolean isLoading;
    /**
     * Boxed, so null can be kept separate from an explicit day or night value.
     */
    public Boolean isDay;
    public PoetryWeatherQuoteSnippet quote;
    public PoetryWeatherDetailMetrics details;

    /**
     * A null city name falls back to "上海市". Unlike loading, this also records the time zone id;
     * hasValidWeather and isLoading are both false.
     */
    public static PoetryWeatherSnapshot emptyWeather(String cityName, Double lat, Double lon, boolean fallback, String timeZoneIdentifier) {
        PoetryWeatherSnapshot snap = new PoetryWeatherSnapshot();
        snap.cityName = cityName != null ? cityName : "上海市";
        snap.latitude = lat;
        snap.longitude = lon;
        snap.timeZoneIdentifier = timeZoneIdentifier;
        snap.conditionKind = PoetryWeatherConditionKind.UNKNOWN.name();
        snap.conditionText = "";
        snap.conditionCharacter = "天";
        snap.fetchedAt = System.currentTimeMillis();
        snap.isFallbackLocation = fallback;
        snap.isLoading = false;
        snap.hasValidWeather = false;
        return snap;
    }

    /**
     * Matches emptyWeather, except that isLoading is true and timeZoneIdentifier is left null.
     */
    public static PoetryWeatherSnapshot loading(String cityName, Double lat, Double lon, boolean fallback) {
        PoetryWeatherSnapshot snap = new PoetryWeatherSnapshot();
        snap.cityName = cityName != null ? cityName : "上海市";
        snap.latitude = lat;
        snap.longitude = lon;
        snap.conditionKind = PoetryWeatherConditionKind.UNKNOWN.name();
        snap.conditionText = "";
        snap.conditionCharacter = "天";
        snap.fetchedAt = System.currentTimeMillis();
        snap.isFallbackLocation = fallback;
        snap.isLoading = true;
        snap.hasValidWeather = false;
        return snap;
    }

    public boolean hasTemperature() {
        return temperatureCelsius != null;
    }

    public PoetryWeatherConditionKind kind() {
        // The factories store UNKNOWN.name(), so a placeholder snapshot converts back to UNKNOWN
        // here.
        return PoetryWeatherConditionKind.fromName(conditionKind);
    }
}
