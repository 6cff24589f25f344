package com.daltetec.com.xichuangzhu.poetryweather;

/**
 * Weather condition groups that the texts, icons and quote keywords are chosen by
 * (WeatherTextFormatter.conditionFromWeatherCode maps the WMO weather codes onto them).
 */
public enum PoetryWeatherConditionKind {
    CLEAR,
    CLEAR_NIGHT,
    CLOUDY,
    RAIN,
    SNOW,
    THUNDERSTORM,
    FOG,
    WIND,
    UNKNOWN;

    /** The kind stored by name (PoetryWeatherSnapshot.conditionKind); null or an unknown name gives UNKNOWN. */
    public static PoetryWeatherConditionKind fromName(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        for (PoetryWeatherConditionKind kind : values()) {
            if (kind.name().equals(name)) {
                return kind;
            }
        }
        return UNKNOWN;
    }
}
