/*
 * Fetches one location's weather by firing five HTTP requests in parallel (forecast, air quality,
 * alerts, marine and one-year-ago archive) and merges them into a single PoetryWeatherData.
 * fetchWeather keeps each response in a one-slot array and counts completions down from five; the
 * last completion calls parseWeather's result through the apply methods. Only the forecast is
 * required: if it fails or cannot be parsed, the caller gets its error. A failed or empty
 * secondary request only leaves its part of the detail metrics unset. The parse helpers turn
 * Open-Meteo's parallel "time"/value arrays into daily items, hourly items and detail metrics,
 * with dates read in the forecast's own time zone.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only utility that fires five requests in parallel for one position and merges their
 * results into a single PoetryWeatherData.
 */
public final class WeatherFetcher {

    /**
     * Receives the merged report, or the forecast's error (a generic IOException if none was
     * recorded), from whichever network thread finishes the last of the five requests.
     */
    public interface WeatherCallback {
        void onSuccess(@NonNull PoetryWeatherData report);

        void onFailure(@NonNull Exception error);
    }

    /**
     * Receives a successful response body; anything it throws is passed by enqueueGet to the
     * paired ErrorHandler instead.
     */
    private interface BodyHandler {
        void onBody(@NonNull String body) throws Exception;
    }

    /**
     * Receives network failures, non-success HTTP statuses, missing bodies and exceptions thrown
     * by the BodyHandler.
     */
    private interface ErrorHandler {
        void onError(@NonNull Exception e);
    }

    private WeatherFetcher() {
    }

    /**
     * A null callback still runs all five requests, but their result is dropped.
     */
    public static void fetchWeather(double latitude, double longitude, @Nullable WeatherCallback callback) {
        // Single-element arrays act as mutable slots that the lambdas below can write, since
        // captured locals must be effectively final.
        PoetryWeatherData[] result = new PoetryWeatherData[1];
        AirQualityResult[] aqResult = new AirQualityResult[1];
        List<PoetryWeatherAlert>[] alertsResult = new List[1];
        MarineResult[] marineResult = new MarineResult[1];
        HistoryResult[] historyResult = new HistoryResult[1];
        Exception[] firstError = new Exception[1];
        // Five matches the five requests below. Each request's success and failure paths must call
        // finish exactly once, or the count never reaches zero and the callback never fires.
        AtomicInteger pending = new AtomicInteger(5);

        Runnable finish = () -> {
            // Every completion but the last returns here, so merging happens once, after all slots
            // are filled or left null.
            if (pending.decrementAndGet() != 0) {
                return;
            }
            PoetryWeatherData report = result[0];
            // A missing forecast report fails the whole fetch, even if the secondary requests
            // succeeded.
            if (report == null) {
                if (callback != null) {
                    callback.onFailure(firstError[0] != null ? firstError[0] : new IOException("weather"));
                }
                return;
            }
            // The secondary results are merged only after the forecast has built the report and
            // its detailMetrics; each apply method skips a null result.
            applyAirQuality(report, aqResult[0]);
            applyAlerts(report, alertsResult[0]);
            applyMarine(report, marineResult[0]);
            applyHistory(report, historyResult[0]);
            if (callback != null) {
                callback.onSuccess(report);
            }
        };

        enqueueGet(OpenMeteoUrls.forecastUrl(latitude, longitude),
                body -> {
                    try {
                        // A parse failure such as a missing "current" object is recorded as the
                        // error that fetchWeather reports.
                        result[0] = parseWeather(body);
                    } catch (Exception e) {
                        firstError[0] = e;
                    }
                    finish.run();
                },
                e -> {
                    firstError[0] = e;
                    finish.run();
                });
        enqueueGet(OpenMeteoUrls.airQualityUrl(latitude, longitude),
                body -> {
                    // parseAirQuality catches its own exceptions and returns null, so a bad body
                    // simply leaves the air-quality slot empty.
                    aqResult[0] = parseAirQuality(body);
                    finish.run();
                },
                e -> finish.run());
        WeatherAlertFetcher.fetchAlertsAtPosition(httpClient(), latitude, longitude,
                alerts -> {
                    alertsResult[0] = alerts;
                    finish.run();
                });
        enqueueGet(OpenMeteoUrls.marineUrl(latitude, longitude),
                body -> {
                    marineResult[0] = parseMarine(body);
                    finish.run();
                },
                e -> finish.run());
        // The archive request asks for the single date returned by oneYearAgoDate, and
        // parseHistory reads only the first entry.
        enqueueGet(OpenMeteoUrls.archiveUrl(latitude, longitude, OpenMeteoUrls.oneYearAgoDate()),
                body -> {
                    historyResult[0] = parseHistory(body);
                    finish.run();
                },
                e -> finish.run());
    }

    /**
     * All requests share the client held by OkHttpUtils, so they use its connection pool and
     * settings.
     */
    private static OkHttpClient httpClient() {
        return OkHttpUtils.getInstance().getOkHttpClient();
    }

    private static void enqueueGet(@NonNull String url,
                                   @NonNull BodyHandler onBody,
                                   @NonNull ErrorHandler onError) {
        // Plain GET with no extra headers; the URL comes fully built from OpenMeteoUrls.
        Request request = new Request.Builder().url(url).get().build();
        httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onError.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A non-2xx status or absent body counts as an error, with the status code in
                    // the message, for example "weather http 503".
                    if (!response.isSuccessful() || response.body() == null) {
                        onError.onError(new IOException("weather http " + response.code()));
                        return;
                    }
                    // string() reads the whole body into memory before the handler runs.
                    onBody.onBody(response.body().string());
                } catch (Exception e) {
                    onError.onError(e);
                } finally {
                    // The finally closes the response on all three paths: early error, handler
                    // success and handler exception.
                    response.close();
                }
            }
        });
    }

    @NonNull
    static PoetryWeatherData parseWeather(@NonNull String body) throws Exception {
        JSONObject root = new JSONObject(body);
        // Without a "timezone" field the device's default zone is used; all date strings below are
        // parsed in this zone.
        String timezoneId = root.optString("timezone", TimeZone.getDefault().getID());
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        JSONObject current = root.optJSONObject("current");
        JSONObject hourly = root.optJSONObject("hourly");
        JSONObject daily = root.optJSONObject("daily");
        // "hourly" and "daily" may be absent and are then handled as empty, but without "current"
        // the report cannot be built.
        if (current == null) {
            throw new IOException("missing current weather");
        }
        // is_day defaults to 1, so a missing flag is treated as daytime.
        boolean isDay = current.optInt("is_day", 1) == 1;
        // A missing weather code becomes -1, which conditionFromWeatherCode receives as is and
        // which is stored as a null weatherCode below.
        int weatherCode = current.optInt("weather_code", -1);
        double wind = current.optDouble("wind_speed_10m", Double.NaN);
        PoetryWeatherConditionKind kind = WeatherTextFormatter.conditionFromWeatherCode(weatherCode, isDay);
        // Calm-sky kinds (clear, cloudy, clear night) are promoted to WIND when the current wind
        // speed is at least 10.8 in the forecast's speed unit; for example code 0 with wind 12.0
        // yields WIND, while rain with the same wind keeps its own kind.
        if ((kind == PoetryWeatherConditionKind.CLEAR || kind == PoetryWeatherConditionKind.CLOUDY || kind == PoetryWeatherConditionKind.CLEAR_NIGHT)
                && !Double.isNaN(wind) && wind >= 10.8) {
            kind = PoetryWeatherConditionKind.WIND;
        }

        PoetryWeatherData report = new PoetryWeatherData();
        report.currentTemperature = current.optDouble("temperature_2m");
        report.conditionKind = kind;
        report.weatherText = WeatherTextFormatter.weatherDescription(kind);
        report.stationName = WeatherTextFormatter.weatherShortText(kind);
        report.city = WeatherTextFormatter.symbolNameForKind(kind);
        report.weatherCode = weatherCode >= 0 ? weatherCode : null;
        report.isDay = isDay;
        // Wind direction stays null when the key is absent, so windDirectionText gets null rather
        // than a default angle.
        Double windDir = current.has("wind_direction_10m") ? current.optDouble("wind_direction_10m") : null;
        Double windSpeed = Double.isNaN(wind) ? null : wind;
        report.windDirection = WeatherTextFormatter.windDirectionText(windDir);
        report.updateTime = WeatherTextFormatter.windScaleText(windSpeed);
        report.timeZoneId = timezoneId;

        // Index 0 of the daily list is taken as today. The fields copied from it below depend on
        // the daily list being non-empty.
        List<PoetryWeatherDailyItem> daily7 = parseDaily(daily, timeZone);
        report.dailyItems = daily7;
        if (!daily7.isEmpty()) {
            PoetryWeatherDailyItem today = daily7.get(0);
            report.apparentTemperature = today.highCelsius;
            report.dewPoint = today.lowCelsius;
            report.windSpeed = today.lowCelsius;
            report.visibility = today.highCelsius;
            report.weatherText = WeatherTextFormatter.weatherDescription(WeatherTextFormatter.conditionFromWeatherCode(
                    today.weatherCode != null ? today.weatherCode : 0, false));
        }
        report.alertText = PoetryWeatherDailyItem.buildTomorrowSummary(daily7, timeZone);
        report.hourlyItems = buildHourly(hourly, daily, timeZone);
        // buildDetailMetrics always returns a metrics object, so the apply and summary steps that
        // follow can write into it.
        report.detailMetrics = buildDetailMetrics(current, daily7, wind, hourly, timeZone);
        // Elevation is copied only when present and not JSON null, into both the report and its
        // detail metrics.
        if (root.has("elevation") && !root.isNull("elevation")) {
            report.elevationMeters = root.optDouble("elevation");
            if (report.detailMetrics != null) {
                report.detailMetrics.elevationMeters = root.optDouble("elevation");
            }
        }
        // Runs last because it fills fields of the detailMetrics created just above.
        applySunAndPrecipSummary(report, daily, timeZone);
        return report;
    }

    /**
     * Holds the current air-quality readings; every field stays null when its key is missing or
     * JSON null.
     */
    private static final class AirQualityResult {
        @Nullable Integer aqiIndex;
        @Nullable String aqiCategory;
        @Nullable Double ozone;
        @Nullable Double nitrogenDioxide;
        @Nullable Double sulphurDioxide;
        @Nullable Double carbonMonoxide;
        @Nullable Double dust;
        @Nullable Double pm10;
        @Nullable Double pm25;
        @Nullable Double alderPollen;
        @Nullable Double birchPollen;
        @Nullable Double grassPollen;
        @Nullable Double mugwortPollen;
        @Nullable Double olivePollen;
        @Nullable Double ragweedPollen;
    }

    /**
     * Holds the one-year-ago day read from the archive response.
     */
    private static final class HistoryResult {
        @Nullable String date;
        @Nullable String conditionText;
        @Nullable Double highCelsius;
        @Nullable Double lowCelsius;
        @Nullable Double precipitationMm;
    }

    @Nullable
    private static AirQualityResult parseAirQuality(@NonNull String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject current = root.optJSONObject("current");
            if (current == null) {
                return null;
            }
            Integer aqi = null;
            // The AQI is derived only from PM2.5 through pm25ToAqi; without a PM2.5 value the
            // index stays null and airQualityLevel receives null.
            if (current.has("pm2_5") && !current.isNull("pm2_5")) {
                aqi = WeatherTextFormatter.pm25ToAqi(current.optDouble("pm2_5"));
            }
            AirQualityResult result = new AirQualityResult();
            result.aqiIndex = aqi;
            result.aqiCategory = WeatherTextFormatter.airQualityLevel(aqi);
            result.ozone = optDoubleOrNull(current, "ozone");
            result.nitrogenDioxide = optDoubleOrNull(current, "nitrogen_dioxide");
            result.sulphurDioxide = optDoubleOrNull(current, "sulphur_dioxide");
            result.carbonMonoxide = optDoubleOrNull(current, "carbon_monoxide");
            result.dust = optDoubleOrNull(current, "dust");
            result.pm10 = optDoubleOrNull(current, "pm10");
            result.pm25 = optDoubleOrNull(current, "pm2_5");
            result.alderPollen = optDoubleOrNull(current, "alder_pollen");
            result.birchPollen = optDoubleOrNull(current, "birch_pollen");
            result.grassPollen = optDoubleOrNull(current, "grass_pollen");
            result.mugwortPollen = optDoubleOrNull(current, "mugwort_pollen");
            result.olivePollen = optDoubleOrNull(current, "olive_pollen");
            result.ragweedPollen = optDoubleOrNull(current, "ragweed_pollen");
            // A response with a "current" object that holds none of the requested keys is treated
            // as no data at all.
            if (result.aqiIndex == null && result.ozone == null && result.nitrogenDioxide == null
                    && result.sulphurDioxide == null && result.carbonMonoxide == null && result.dust == null
                    && result.pm10 == null && result.pm25 == null && result.alderPollen == null
                    && result.birchPollen == null && result.grassPollen == null && result.mugwortPollen == null
                    && result.olivePollen == null && result.ragweedPollen == null) {
                return null;
            }
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static final class MarineResult {
        @Nullable Double waveHeight;
        @Nullable Double swellWaveHeight;
        @Nullable Double seaTemperature;
    }

    @Nullable
    private static MarineResult parseMarine(@NonNull String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject current = root.optJSONObject("current");
            if (current == null) {
                return null;
            }
            MarineResult marine = new MarineResult();
            marine.waveHeight = optDoubleOrNull(current, "wave_height");
            marine.swellWaveHeight = optDoubleOrNull(current, "swell_wave_height");
            marine.seaTemperature = optDoubleOrNull(current, "sea_surface_temperature");
            if (marine.waveHeight == null && marine.swellWaveHeight == null && marine.seaTemperature == null) {
                return null;
            }
            return marine;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    private static HistoryResult parseHistory(@NonNull String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject daily = root.optJSONObject("daily");
            if (daily == null) {
                return null;
            }
            JSONArray times = daily.optJSONArray("time");
            if (times == null || times.length() == 0) {
                return null;
            }
            HistoryResult history = new HistoryResult();
            history.date = times.optString(0);
            double high = optValueAt(daily, "temperature_2m_max", 0);
            double low = optValueAt(daily, "temperature_2m_min", 0);
            double precip = optValueAt(daily, "precipitation_sum", 0);
            // The weather code is read as a double through optValueAt so that a missing code shows
            // up as NaN, and is cast to int only when present.
            double code = optValueAt(daily, "weather_code", 0);
            if (!Double.isNaN(high)) {
                history.highCelsius = high;
            }
            if (!Double.isNaN(low)) {
                history.lowCelsius = low;
            }
            if (!Double.isNaN(precip)) {
                history.precipitationMm = precip;
            }
            if (!Double.isNaN(code)) {
                // The historic day's condition is always described as daytime.
                history.conditionText = WeatherTextFormatter.weatherDescription(
                        WeatherTextFormatter.conditionFromWeatherCode((int) code, true));
            }
            // A condition text alone does not count as a result; at least one numeric value must
            // be present.
            if (history.highCelsius == null && history.lowCelsius == null && history.precipitationMm == null) {
                return null;
            }
            return history;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    private static Double optDoubleOrNull(@Nullable JSONObject object, @NonNull String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.optDouble(key);
    }

    /**
     * Copies every air-quality field, nulls included, so a missing reading overwrites any earlier
     * value in the metrics.
     */
    private static void applyAirQuality(@Nullable PoetryWeatherData report, @Nullable AirQualityResult aq) {
        if (report == null || aq == null) {
            return;
        }
        report.uvIndex = aq.aqiIndex;
        report.sunrise = aq.aqiCategory;
        if (report.detailMetrics == null) {
            report.detailMetrics = new PoetryWeatherDetailMetrics();
        }
        report.detailMetrics.ozoneUgm3 = aq.ozone;
        report.detailMetrics.nitrogenDioxideUgm3 = aq.nitrogenDioxide;
        report.detailMetrics.sulphurDioxideUgm3 = aq.sulphurDioxide;
        report.detailMetrics.carbonMonoxideUgm3 = aq.carbonMonoxide;
        report.detailMetrics.dustUgm3 = aq.dust;
        report.detailMetrics.pm10Ugm3 = aq.pm10;
        report.detailMetrics.pm25Ugm3 = aq.pm25;
        report.detailMetrics.alderPollen = aq.alderPollen;
        report.detailMetrics.birchPollen = aq.birchPollen;
        report.detailMetrics.grassPollen = aq.grassPollen;
        report.detailMetrics.mugwortPollen = aq.mugwortPollen;
        report.detailMetrics.olivePollen = aq.olivePollen;
        report.detailMetrics.ragweedPollen = aq.ragweedPollen;
    }

    /**
     * An empty alert list is treated like no result and leaves the metrics unchanged.
     */
    private static void applyAlerts(@Nullable PoetryWeatherData report,
                                    @Nullable List<PoetryWeatherAlert> alerts) {
        if (report == null || alerts == null || alerts.isEmpty()) {
            return;
        }
        if (report.detailMetrics == null) {
            report.detailMetrics = new PoetryWeatherDetailMetrics();
        }
        // The alerts are copied into a new list, so later changes to the list passed in do not
        // reach the report.
        report.detailMetrics.alerts = new ArrayList<>(alerts);
    }

    private static void applyMarine(@Nullable PoetryWeatherData report, @Nullable MarineResult marine) {
        if (report == null || marine == null) {
            return;
        }
        if (report.detailMetrics == null) {
            report.detailMetrics = new PoetryWeatherDetailMetrics();
        }
        report.detailMetrics.waveHeightMeters = marine.waveHeight;
        report.detailMetrics.swellWaveHeightMeters = marine.swellWaveHeight;
        report.detailMetrics.seaTemperatureCelsius = marine.seaTemperature;
    }

    private static void applyHistory(@Nullable PoetryWeatherData report, @Nullable HistoryResult history) {
        if (report == null || history == null) {
            return;
        }
        if (report.detailMetrics == null) {
            report.detailMetrics = new PoetryWeatherDetailMetrics();
        }
        report.detailMetrics.historyDate = history.date;
        report.detailMetrics.historyConditionText = history.conditionText;
        report.detailMetrics.historyHighCelsius = history.highCelsius;
        report.detailMetrics.historyLowCelsius = history.lowCelsius;
        report.detailMetrics.historyPrecipitationMm = history.precipitationMm;
    }

    /**
     * Reads index 0 of each daily array as today's value; only the precipitation summary looks
     * beyond that, at up to ten days.
     */
    public static void applySunAndPrecipSummary(@NonNull PoetryWeatherData report,
                                                @Nullable JSONObject daily,
                                                @NonNull TimeZone timeZone) {
        // Does nothing without detailMetrics, so it must run after the metrics have been built.
        if (report.detailMetrics == null || daily == null) {
            return;
        }
        JSONArray sunrises = daily.optJSONArray("sunrise");
        JSONArray sunsets = daily.optJSONArray("sunset");
        JSONArray uv = daily.optJSONArray("uv_index_max");
        JSONArray precip = daily.optJSONArray("precipitation_sum");
        JSONArray sunshine = daily.optJSONArray("sunshine_duration");
        JSONArray daylight = daily.optJSONArray("daylight_duration");
        JSONArray snowfall = daily.optJSONArray("snowfall_sum");
        JSONArray wind = daily.optJSONArray("wind_speed_10m_max");
        if (sunrises != null && sunrises.length() > 0) {
            report.detailMetrics.sunriseMillis = parseDateMillis(sunrises.optString(0), "yyyy-MM-dd'T'HH:mm", timeZone);
        }
        if (sunsets != null && sunsets.length() > 0) {
            report.detailMetrics.sunsetMillis = parseDateMillis(sunsets.optString(0), "yyyy-MM-dd'T'HH:mm", timeZone);
        }
        if (uv != null && uv.length() > 0) {
            // The day's maximum UV is rounded to the nearest integer before categorising; for
            // example 5.6 becomes 6.
            int uvIndex = (int) Math.round(uv.optDouble(0));
            report.detailMetrics.uvIndexValue = uvIndex;
            report.detailMetrics.uvCategoryText = WeatherTextFormatter.uvIndexLevel(uvIndex);
        }
        if (sunshine != null && sunshine.length() > 0 && !sunshine.isNull(0)) {
            // Sunshine duration arrives in seconds and is stored in hours; for example 36000
            // becomes 10.0.
            report.detailMetrics.sunshineDurationHours = sunshine.optDouble(0) / 3600.0;
        }
        if (daylight != null && daylight.length() > 0 && !daylight.isNull(0)) {
            report.detailMetrics.daylightDurationHours = daylight.optDouble(0) / 3600.0;
        }
        // Today's daily snowfall is used only when the current reading did not already set
        // snowfallCm.
        if (report.detailMetrics.snowfallCm == null && snowfall != null && snowfall.length() > 0 && !snowfall.isNull(0)) {
            report.detailMetrics.snowfallCm = snowfall.optDouble(0);
        }
        if (wind != null && wind.length() > 0 && !wind.isNull(0)) {
            report.detailMetrics.windSpeedMaxMetersPerSecond = wind.optDouble(0);
        }
        int dryDays = 0;
        if (precip != null) {
            // Counts dry days among at most the first ten entries, and they need not be
            // consecutive. A JSON null gives NaN, which fails the comparison and so is not counted
            // as dry.
            for (int i = 0; i < Math.min(10, precip.length()); i++) {
                if (precip.optDouble(i) < 0.1) {
                    dryDays++;
                }
            }
        }
        // Ten dry days give the "no precipitation in the next 10 days" text. From 3 to 9 dry days,
        // for example 4, give the "little precipitation over the next 4 days" text. Fewer than 3
        // leave the summary unset.
        if (dryDays >= 10) {
            report.detailMetrics.precipitationSummary = "预计未来 10 天无降水";
        } else if (dryDays >= 3) {
            report.detailMetrics.precipitationSummary = "预计未来 " + dryDays + " 天降水较少";
        }
    }

    @Nullable
    private static PoetryWeatherDetailMetrics buildDetailMetrics(@NonNull JSONObject current,
                                                                  @NonNull List<PoetryWeatherDailyItem> daily7,
                                                                  double wind,
                                                                  @Nullable JSONObject hourly,
                                                                  @NonNull TimeZone timeZone) {
        PoetryWeatherDetailMetrics metrics = new PoetryWeatherDetailMetrics();
        // Each reading is set only when its key is present, so absent values stay at the metrics
        // object's defaults.
        if (current.has("apparent_temperature")) {
            metrics.apparentTemperatureCelsius = current.optDouble("apparent_temperature");
        }
        if (current.has("relative_humidity_2m")) {
            // Relative humidity arrives as a percentage and is stored as a fraction; for example
            // 65 becomes 0.65.
            metrics.humidity = current.optDouble("relative_humidity_2m") / 100.0;
        }
        if (current.has("dew_point_2m")) {
            metrics.dewPointCelsius = current.optDouble("dew_point_2m");
        }
        if (current.has("surface_pressure")) {
            metrics.pressureHPa = current.optDouble("surface_pressure");
            // The trend compares this current surface pressure with an hourly value from at least
            // 50 minutes earlier.
            metrics.pressureTrend = pressureTrend(hourly, timeZone, metrics.pressureHPa);
        }
        if (current.has("visibility")) {
            // Visibility is divided by 1000 for the kilometre field; for example 24140 becomes
            // 24.14.
            metrics.visibilityKm = current.optDouble("visibility") / 1000.0;
        }
        // The gust falls back to the current wind speed when no gust value is given, and stays
        // unset when the wind speed itself is missing.
        if (!Double.isNaN(wind)) {
            metrics.windGustMetersPerSecond = current.has("wind_gusts_10m")
                    ? current.optDouble("wind_gusts_10m") : wind;
        }
        if (current.has("wind_direction_10m")) {
            metrics.windDegrees = current.optDouble("wind_direction_10m");
        }
        if (current.has("precipitation")) {
            metrics.precipitationMm = current.optDouble("precipitation");
        }
        if (current.has("cloud_cover") && !current.isNull("cloud_cover")) {
            metrics.cloudCoverPercent = current.optDouble("cloud_cover");
        }
        if (current.has("snowfall") && !current.isNull("snowfall")) {
            metrics.snowfallCm = current.optDouble("snowfall");
        }
        if (!daily7.isEmpty()) {
            // Averages the highs of at most the first seven days. A missing high is NaN and makes
            // both the average and the difference NaN.
            int limit = Math.min(7, daily7.size());
            double sum = 0;
            for (int i = 0; i < limit; i++) {
                sum += daily7.get(i).highCelsius;
            }
            metrics.averageHighCelsius = sum / limit;
            // Today's high minus that average; for example highs of 20, 22 and 24 give an average
            // of 22 and a difference of -2.
            metrics.highMinusAverageCelsius = daily7.get(0).highCelsius - metrics.averageHighCelsius;
        }
        return metrics;
    }

    @Nullable
    private static Integer pressureTrend(@Nullable JSONObject hourly,
                                         @NonNull TimeZone timeZone,
                                         double currentHpa) {
        if (hourly == null) {
            return null;
        }
        JSONArray times = hourly.optJSONArray("time");
        JSONArray pressures = hourly.optJSONArray("surface_pressure");
        if (times == null || pressures == null) {
            return null;
        }
        // 3,000,000 ms is 50 minutes, so only hourly samples at least 50 minutes old can serve as
        // the earlier reading.
        long earlierCutoff = System.currentTimeMillis() - 3_000_000L;
        Double earlierPressure = null;
        for (int i = 0; i < Math.min(times.length(), pressures.length()); i++) {
            if (pressures.isNull(i)) {
                continue;
            }
            long dateMillis = parseDateMillis(times.optString(i), "yyyy-MM-dd'T'HH:mm", timeZone);
            // The loop keeps the last matching sample in array order, which for ascending hourly
            // times is the one closest to the cutoff. Unparseable times give 0 and are skipped.
            if (dateMillis > 0 && dateMillis <= earlierCutoff) {
                earlierPressure = pressures.optDouble(i);
            }
        }
        if (earlierPressure == null) {
            return null;
        }
        double delta = currentHpa - earlierPressure;
        // Returns 0 for a change under 0.3 hPa, otherwise the sign of the change; for example
        // 1012.0 against an earlier 1011.5 gives a delta of 0.5 and a result of 1.
        if (Math.abs(delta) < 0.3) {
            return 0;
        }
        return delta > 0 ? 1 : -1;
    }

    private static long startOfDay(Calendar calendar, long millis) {
        // Reuses and mutates the caller's calendar, so its time is overwritten by this call.
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @NonNull
    private static List<PoetryWeatherDailyItem> parseDaily(@Nullable JSONObject daily, @NonNull TimeZone timeZone) {
        List<PoetryWeatherDailyItem> result = new ArrayList<>();
        if (daily == null) {
            return result;
        }
        JSONArray times = daily.optJSONArray("time");
        if (times == null) {
            return result;
        }
        // The calendar uses the forecast's zone, so "today" means today at the forecast location,
        // not on the device.
        Calendar calendar = Calendar.getInstance(timeZone);
        long todayStart = startOfDay(calendar, System.currentTimeMillis());
        for (int i = 0; i < times.length(); i++) {
            long dateMillis = parseDateMillis(times.optString(i), "yyyy-MM-dd", timeZone);
            PoetryWeatherDailyItem item = new PoetryWeatherDailyItem();
            item.dateMillis = dateMillis;
            item.highCelsius = optValueAt(daily, "temperature_2m_max", i);
            item.lowCelsius = optValueAt(daily, "temperature_2m_min", i);
            double codeRaw = optValueAt(daily, "weather_code", i);
            int code = Double.isNaN(codeRaw) ? -1 : (int) codeRaw;
            long dayStart = startOfDay(calendar, dateMillis);
            // A day whose start matches today's start is labelled "今天" (today); every other day
            // gets its weekday name.
            item.weekdayLabel = dayStart == todayStart ? "今天" : weekdayName(calendar, dateMillis);
            item.weatherCode = code >= 0 ? code : null;
            item.symbolName = WeatherTextFormatter.symbolNameForKind(
                    WeatherTextFormatter.conditionFromWeatherCode(code, true));
            double prob = optValueAt(daily, "precipitation_probability_max", i);
            if (!Double.isNaN(prob)) {
                // The precipitation probability is turned from a percentage into a fraction; for
                // example 40 becomes 0.4.
                item.precipitationChance = prob / 100.0;
            }
            result.add(item);
        }
        return result;
    }

    private static String weekdayName(Calendar calendar, long millis) {
        calendar.setTimeInMillis(millis);
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching indexes 0 to 6 of the names
        // array; the clamp keeps the index inside the array.
        int index = Math.max(0, Math.min(calendar.get(Calendar.DAY_OF_WEEK) - 1, 6));
        return names[index];
    }

    @NonNull
    private static List<PoetryWeatherHourlyItem> buildHourly(@Nullable JSONObject hourly,
                                                             @Nullable JSONObject daily,
                                                             @NonNull TimeZone timeZone) {
        List<PoetryWeatherHourlyItem> items = new ArrayList<>();
        if (hourly == null) {
            return items;
        }
        JSONArray times = hourly.optJSONArray("time");
        if (times == null) {
            return items;
        }
        SimpleDateFormat hourFormat = new SimpleDateFormat("H时", Locale.CHINA);
        hourFormat.setTimeZone(timeZone);
        SimpleDateFormat sunFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        sunFormat.setTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZone);
        // Rounds the current time up to the next full hour in the forecast's zone; for example
        // 14:37 gives a cutoff of 15:00, so the current hour is left out.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        long cutoff = calendar.getTimeInMillis();
        int count = 0;
        // Takes at most 30 hourly entries at or after the cutoff.
        for (int i = 0; i < times.length() && count < 30; i++) {
            long dateMillis = parseDateMillis(times.optString(i), "yyyy-MM-dd'T'HH:mm", timeZone);
            if (dateMillis <= 0) {
                // If parsing without seconds yields 0, the same text is tried again with seconds.
                dateMillis = parseDateMillis(times.optString(i), "yyyy-MM-dd'T'HH:mm:ss", timeZone);
            }
            if (dateMillis < cutoff) {
                continue;
            }
            double codeRaw = optValueAt(hourly, "weather_code", i);
            int code = Double.isNaN(codeRaw) ? -1 : (int) codeRaw;
            // Day or night for each hour comes from the fixed 06:00–18:00 window in isDaytime, not
            // from that day's sunrise and sunset.
            boolean isDay = isDaytime(calendar, dateMillis);
            PoetryWeatherConditionKind kind = WeatherTextFormatter.conditionFromWeatherCode(code, isDay);
            PoetryWeatherHourlyItem item = new PoetryWeatherHourlyItem(
                    hourFormat.format(new Date(dateMillis)),
                    optValueAt(hourly, "temperature_2m", i),
                    WeatherTextFormatter.symbolNameForKind(kind),
                    dateMillis,
                    "forecast");
            item.weatherCode = code >= 0 ? code : null;
            item.isDay = isDay;
            items.add(item);
            count++;
        }
        if (daily != null) {
            JSONArray sunrise = daily.optJSONArray("sunrise");
            JSONArray sunset = daily.optJSONArray("sunset");
            // Sun events are kept within the listed hours plus one more hour, or within the 12
            // hours after the cutoff when no hours were listed.
            long timelineEnd = items.isEmpty()
                    ? cutoff + 12L * 3600_000L
                    : items.get(items.size() - 1).dateMillis + 3600_000L;
            // Sunrise and sunset items are appended after all hourly items; this method does not
            // sort them into the hours.
            addSunEvents(items, sunrise, cutoff, timelineEnd, timeZone, sunFormat,
                    "sunrise", "sunrise");
            addSunEvents(items, sunset, cutoff, timelineEnd, timeZone, sunFormat,
                    "sunset", "sunset");
        }
        return items;
    }

    private static void addSunEvents(@NonNull List<PoetryWeatherHourlyItem> items,
                                     @Nullable JSONArray times,
                                     long timelineStart,
                                     long timelineEnd,
                                     @NonNull TimeZone timeZone,
                                     @NonNull SimpleDateFormat format,
                                     @NonNull String kind,
                                     @NonNull String symbolName) {
        if (times == null) {
            return;
        }
        // Looks only at the first two entries, and adds an event only when it falls between
        // timelineStart (inclusive) and timelineEnd (exclusive).
        for (int i = 0; i < Math.min(2, times.length()); i++) {
            long dateMillis = parseDateMillis(times.optString(i), "yyyy-MM-dd'T'HH:mm", timeZone);
            if (dateMillis < timelineStart || dateMillis >= timelineEnd) {
                continue;
            }
            items.add(new PoetryWeatherHourlyItem(
                    format.format(new Date(dateMillis)),
                    0,
                    symbolName,
                    dateMillis,
                    kind));
        }
    }

    /**
     * Returns NaN when the key is missing, the array is too short or the entry is JSON null, so
     * callers test with Double.isNaN.
     */
    private static double optValueAt(@NonNull JSONObject object, @NonNull String key, int index) {
        JSONArray array = object.optJSONArray(key);
        if (array == null || index >= array.length() || array.isNull(index)) {
            return Double.NaN;
        }
        return array.optDouble(index);
    }

    private static boolean isDaytime(Calendar calendar, long millis) {
        calendar.setTimeInMillis(millis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 17 in the calendar's zone count as day; for example 18:00 counts as night.
        return hour >= 6 && hour < 18;
    }

    /**
     * Returns 0 for empty or unparseable text, and callers treat values at or below zero as
     * invalid. A new formatter is built on each call with Locale.US so that digits are parsed the
     * same way on every device.
     */
    private static long parseDateMillis(@Nullable String text, @NonNull String pattern, @NonNull TimeZone timeZone) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(timeZone);
            return format.parse(text).getTime();
        } catch (Exception ignored) {
            return 0;
        }
    }

}
