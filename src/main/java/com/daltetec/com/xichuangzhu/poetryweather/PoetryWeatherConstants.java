package com.daltetec.com.xichuangzhu.poetryweather;

/**
 * Where the weather requests go. The system property xichuangzhu.weather.url points the Open-Meteo
 * hosts and the nmc.cn alert service at one other server (the tests: the local stand-in).
 */
public final class PoetryWeatherConstants {

    /** Replaces the Open-Meteo host that OpenMeteoUrls.selectHost picks; null: that host. */
    public static final String WEATHER_URL = System.getProperty("xichuangzhu.weather.url");

    /** Base address of the nmc.cn alert requests (WeatherAlertFetcher): /rest/position, /rest/weather, /rest/findAlarm. */
    public static final String NMC_BASE_URL = WEATHER_URL != null ? WEATHER_URL : "https://www.nmc.cn";
}
