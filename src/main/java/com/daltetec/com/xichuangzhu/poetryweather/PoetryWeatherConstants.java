package com.daltetec.com.xichuangzhu.poetryweather;

/**
 * Where the weather requests go. The Open-Meteo hosts (forecast, archive, air quality, geocoding,
 * marine) and the nmc.cn alert service are answered by the local stand-in server
 * (stubs/server/localserver/WeatherServer, port 8902), which serves the same paths.
 */
public final class PoetryWeatherConstants {

    /** Base address of every Open-Meteo request (OpenMeteoUrls.selectHost). */
    public static final String OPEN_METEO_BASE_URL = "http://127.0.0.1:8902";

    /** Base address of the nmc.cn alert requests (WeatherAlertFetcher): /rest/position, /rest/weather, /rest/findAlarm. */
    public static final String NMC_BASE_URL = "http://127.0.0.1:8902";
}
