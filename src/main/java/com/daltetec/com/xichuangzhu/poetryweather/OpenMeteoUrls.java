/*
 * Builds request URLs for the Open-Meteo forecast, archive, air-quality, marine and geocoding
 * services. Each builder picks a base with selectHost, appends a fixed path and query, and passes
 * the result through appendApiKey. Host choice and key handling therefore follow the same
 * isApiKeySet test everywhere. Coordinates are concatenated with Java's default double formatting,
 * which does not depend on the device locale, and timezone=auto asks for times local to the
 * coordinates.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class OpenMeteoUrls {
    private OpenMeteoUrls() {
    }

    static String airQualityUrl(double lat, double lng) {
        String host = selectHost("https://customer-air-quality-api.open-meteo.com",
                "https://air-quality-api.open-meteo.com");
        return appendApiKey(host + "/v1/air-quality?latitude=" + lat + "&longitude=" + lng
                + "&current=pm2_5,pm10,ozone,nitrogen_dioxide,sulphur_dioxide,carbon_monoxide,dust,alder_pollen,birch_pollen,grass_pollen,mugwort_pollen,olive_pollen,ragweed_pollen"
                + "&timezone=auto");
    }

    /**
     * When a key is present it is URL-encoded as UTF-8 and added as apikey; if encoding throws,
     * the raw key is appended instead.
     */
    private static String appendApiKey(String url) {
        if (!isApiKeySet()) {
            return url;
        }
        String key = "YOUR_OPEN_METEO_API_KEY";
        try {
            key = URLEncoder.encode("YOUR_OPEN_METEO_API_KEY", "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return url + "&apikey=" + key;
    }

    /**
     * oneYearAgo is used for both start_date and end_date, so the archive request covers a single
     * day; oneYearAgoDate supplies that string.
     */
    static String archiveUrl(double lat, double lng, String oneYearAgo) {
        String host = selectHost("https://customer-archive-api.open-meteo.com",
                "https://archive-api.open-meteo.com");
        return appendApiKey(host + "/v1/archive?latitude=" + lat + "&longitude=" + lng
                + "&start_date=" + oneYearAgo + "&end_date=" + oneYearAgo
                + "&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_sum"
                + "&timezone=auto");
    }

    /**
     * Requests current conditions, plus hourly and daily series for ten days, with wind speeds in
     * metres per second.
     */
    static String forecastUrl(double lat, double lng) {
        String host = selectHost("https://customer-api.open-meteo.com",
                "https://api.open-meteo.com");
        return appendApiKey(host
                + "/v1/forecast?latitude=" + lat
                + "&longitude=" + lng
                + "&current="
                + "temperature_2m,relative_humidity_2m,apparent_temperature,is_day,precipitation,weather_code,"
                + "surface_pressure,wind_speed_10m,wind_direction_10m,wind_gusts_10m,visibility,"
                + "dew_point_2m,cloud_cover,snowfall"
                + "&hourly=temperature_2m,weather_code,precipitation_probability,surface_pressure"
                + "&daily=weather_code,temperature_2m_max,temperature_2m_min,sunrise,sunset,"
                + "uv_index_max,precipitation_sum,precipitation_probability_max,"
                + "sunshine_duration,daylight_duration,snowfall_sum,"
                + "wind_speed_10m_max"
                + "&timezone=auto"
                + "&forecast_days=10"
                + "&wind_speed_unit=ms");
    }

    static String buildGeocodeUrl(String query) {
        return buildGeocodeUrlWithCountry(query, null);
    }

    /**
     * Asks for at most eight Chinese-language results; the country filter is added only when
     * countryCode is non-empty.
     */
    static String buildGeocodeUrlWithCountry(String query, String countryCode) {
        String host = selectHost("https://customer-geocoding-api.open-meteo.com",
                "https://geocoding-api.open-meteo.com");
        String url = host + "/v1/search?name=" + query + "&count=8&language=zh&format=json";
        if (!TextUtils.isEmpty(countryCode)) {
            url += "&countryCode=" + countryCode;
        }
        return appendApiKey(url);
    }

    /**
     * Tests the key literal itself, so the result is fixed by that literal and not by any runtime
     * setting.
     */
    private static boolean isApiKeySet() {
        return !TextUtils.isEmpty("YOUR_OPEN_METEO_API_KEY");
    }

    /**
     * Picks the commercial host when isApiKeySet is true and the free host otherwise, unless the
     * setting PoetryWeatherConstants.WEATHER_URL names another.
     */
    private static String selectHost(String commercialBase, String freeBase) {
        // The override is one base shared by all five services, so each service's path is sent to
        // that same host.
        if (PoetryWeatherConstants.WEATHER_URL != null) {
            return PoetryWeatherConstants.WEATHER_URL;
        }
        return isApiKeySet() ? commercialBase : freeBase;
    }

    /**
     * Subtracts one calendar year from the current time in the device's default zone; Locale.US
     * keeps the yyyy-MM-dd digits ASCII whatever the device locale.
     */
    static String oneYearAgoDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    static String marineUrl(double lat, double lng) {
        String host = selectHost("https://customer-marine-api.open-meteo.com",
                "https://marine-api.open-meteo.com");
        return appendApiKey(host + "/v1/marine?latitude=" + lat + "&longitude=" + lng
                + "&current=wave_height,swell_wave_height,sea_surface_temperature"
                + "&timezone=auto");
    }
}
