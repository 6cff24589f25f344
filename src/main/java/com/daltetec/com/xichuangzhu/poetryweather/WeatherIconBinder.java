/*
 * Maps a weather state to a drawable and puts it on an ImageView. The three set*Icon entry points
 * unpack a daily item, an hourly item or a snapshot into a code, a day flag and a symbol name, and
 * each passes them to applyIcon, which resolves the drawable through iconResForState.
 * iconResForState lets a sunrise or sunset symbol win first, then uses the numeric code with a day
 * or night variant, and only matches substrings of the symbol name when the code is null or
 * negative. iconResForKind reaches that same fallback through the names from
 * WeatherTextFormatter.symbolNameForKind.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.R;

/**
 * 根据天气代码或符号名为 ImageView 设置天气图标。
 */
public final class WeatherIconBinder {

    private WeatherIconBinder() {
    }

    /**
     * Daily items always get the daytime variant because Boolean.TRUE is passed whatever the item
     * holds; a null item gets the partly cloudy icon through the null fallback.
     */
    public static void setDailyIcon(ImageView view, PoetryWeatherDailyItem item) {
        if (item == null) {
            applyIcon(view, null, null, null);
            return;
        }
        applyIcon(view, item.weatherCode, Boolean.TRUE, item.symbolName);
    }

    public static void setHourlyIcon(ImageView view, PoetryWeatherHourlyItem item) {
        if (item == null) {
            applyIcon(view, null, null, null);
            return;
        }
        // A null isDay is treated as day by iconResForState.
        applyIcon(view, item.weatherCode, item.isDay, item.symbolName);
    }

    public static void setSnapshotIcon(ImageView view, PoetryWeatherSnapshot snapshot) {
        if (snapshot == null) {
            applyIcon(view, null, null, null);
            return;
        }
        applyIcon(view, snapshot.weatherCode, snapshot.isDay, snapshot.symbolName);
    }

    /**
     * A null view is ignored. After the resource is set, any color filter or tint already on the
     * view is removed so it cannot recolor the new drawable.
     */
    public static void applyIcon(ImageView view, Integer weatherCode, Boolean isDay, String symbolName) {
        if (view == null) {
            return;
        }
        view.setImageResource(iconResForState(weatherCode, isDay, symbolName));
        view.clearColorFilter();
        view.setImageTintList(null);
    }

    public static void applySymbolIcon(ImageView view, String symbolName) {
        applyIcon(view, null, null, symbolName);
    }

    /**
     * The code passed is null, so the result always comes from the symbol-name fallback: RAIN
     * gives "cloud.rain", which contains "rain" and yields the rain icon, while CLOUDY, UNKNOWN or
     * null give "cloud" and the partly cloudy icon.
     */
    public static int iconResForKind(PoetryWeatherConditionKind kind) {
        return iconResForState(null, null, WeatherTextFormatter.symbolNameForKind(kind));
    }

    public static int iconResForState(Integer weatherCode, Boolean isDay, String symbolName) {
        // This is checked before the code, so a sunrise or sunset symbol overrides any weather
        // code.
        if (symbolName != null) {
            if (symbolName.contains("sunrise")) {
                return R.drawable.poetry_weather_xiezhen_sunrise;
            }
            if (symbolName.contains("sunset")) {
                return R.drawable.poetry_weather_xiezhen_sunset;
            }
        }

        // Negative codes count as absent: (-1, true, "cloud.snow") returns the snow icon from the
        // fallback.
        if (weatherCode == null || weatherCode < 0) {
            return fallbackIconRes(symbolName);
        }

        // 未知昼夜时按白天处理
        boolean isNight = isDay != null && !isDay;
        return iconResForWeatherCode(weatherCode, !isNight);
    }

    public static int iconResForSymbol(String symbolName) {
        return iconResForState(null, null, symbolName);
    }

    /**
     * The order of the checks settles overlaps. "cloud.rain" and "cloud.bolt" both contain "cloud"
     * but reach rain and thunderstorm first, and "moon.stars" matches before the "sun" or "clear"
     * test. Null or unmatched names get the partly cloudy icon.
     */
    private static int fallbackIconRes(String symbolName) {
        if (symbolName == null) {
            return R.drawable.poetry_weather_xiezhen_partly_cloudy;
        }
        if (symbolName.contains("thunder") || symbolName.contains("bolt")) {
            return R.drawable.poetry_weather_xiezhen_thunderstorms;
        }
        if (symbolName.contains("snow")) {
            return R.drawable.poetry_weather_xiezhen_snow;
        }
        if (symbolName.contains("rain") || symbolName.contains("drizzle")) {
            return R.drawable.poetry_weather_xiezhen_rain;
        }
        if (symbolName.contains("sleet")) {
            return R.drawable.poetry_weather_xiezhen_sleet;
        }
        if (symbolName.contains("fog") || symbolName.contains("haze")) {
            return R.drawable.poetry_weather_xiezhen_fog;
        }
        if (symbolName.contains("wind")) {
            return R.drawable.poetry_weather_xiezhen_wind;
        }
        if (symbolName.contains("moon") || symbolName.contains("star")) {
            return R.drawable.poetry_weather_xiezhen_clear_night;
        }
        if (symbolName.contains("partly") || symbolName.contains("cloud")) {
            return R.drawable.poetry_weather_xiezhen_partly_cloudy;
        }
        if (symbolName.contains("sun") || symbolName.contains("clear")) {
            return R.drawable.poetry_weather_xiezhen_clear;
        }
        return R.drawable.poetry_weather_xiezhen_partly_cloudy;
    }

    /**
     * Only codes 0, 1, 2, 45 and 48 have day and night variants. Code 3 and any unlisted code fall
     * to the generic partly cloudy icon. For example, (0, false) returns the clear-night icon.
     */
    static int iconResForWeatherCode(int weatherCode, boolean isDay) {
        switch (weatherCode) {
            case 0:
                return isDay
                        ? R.drawable.poetry_weather_xiezhen_clear
                        : R.drawable.poetry_weather_xiezhen_clear_night;
            case 1:
            case 2:
                return isDay
                        ? R.drawable.poetry_weather_xiezhen_partly_cloudy_day
                        : R.drawable.poetry_weather_xiezhen_partly_cloudy_night;
            case 45:
            case 48:
                return isDay
                        ? R.drawable.poetry_weather_xiezhen_fog_day
                        : R.drawable.poetry_weather_xiezhen_fog_night;
            case 51:
            case 53:
            case 55:
                return R.drawable.poetry_weather_xiezhen_drizzle;
            case 56:
            case 57:
            case 66:
            case 67:
                return R.drawable.poetry_weather_xiezhen_sleet;
            case 61:
            case 63:
            case 65:
            case 80:
            case 81:
            case 82:
                return R.drawable.poetry_weather_xiezhen_rain;
            case 71:
            case 73:
            case 75:
            case 77:
            case 85:
            case 86:
                return R.drawable.poetry_weather_xiezhen_snow;
            case 95:
                return R.drawable.poetry_weather_xiezhen_thunderstorms;
            case 96:
            case 99:
                return R.drawable.poetry_weather_xiezhen_thunderstorms_rain;
            default:
                return R.drawable.poetry_weather_xiezhen_partly_cloudy;
        }
    }
}
