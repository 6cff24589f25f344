/*
 * Each GET is answered from seed data read once in the constructor into the shared cities and
 * alarms lists. handle splits the query string, picks a builder by path, and sends the returned
 * map through Json.write. Coordinates are first resolved to the nearest seed city. A null result
 * becomes 400, and any RuntimeException becomes 500. Times come from the clock on every request,
 * so the same seed gives different dates each day.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the weather services that the poetry weather screen (poetryweather: WeatherFetcher,
 * OpenMeteoUrls, WeatherAlertFetcher, PoetryWeatherCitySearch) calls. The app reaches it through
 * PoetryWeatherConstants (http://127.0.0.1:8902). Weather comes from seed/weather.json, for the
 * seed city nearest to the latitude/longitude asked; dates are today's in the city's time zone.
 *
 * <p>Open-Meteo (same paths and JSON shapes):
 * <ul>
 * <li>GET /v1/forecast?latitude=&amp;longitude=: {latitude, longitude, elevation, timezone, current: {time,
 * is_day, temperature_2m, relative_humidity_2m, apparent_temperature, precipitation, weather_code,
 * surface_pressure, wind_speed_10m, wind_direction_10m, wind_gusts_10m, visibility, dew_point_2m,
 * cloud_cover, snowfall}, hourly: {time[48] yyyy-MM-ddTHH:mm, temperature_2m, weather_code,
 * precipitation_probability, surface_pressure}, daily: {time[10] yyyy-MM-dd, weather_code,
 * temperature_2m_max/min, sunrise, sunset, uv_index_max, precipitation_sum,
 * precipitation_probability_max, sunshine_duration, daylight_duration, snowfall_sum,
 * wind_speed_10m_max}};</li>
 * <li>GET /v1/archive?latitude=&amp;longitude=&amp;start_date=: daily {time[1], weather_code,
 * temperature_2m_max/min, precipitation_sum} (the seed's "last_year");</li>
 * <li>GET /v1/air-quality: current {time, pm2_5, pm10, ozone, nitrogen_dioxide, sulphur_dioxide,
 * carbon_monoxide, dust, the six pollens (null: no pollen season)};</li>
 * <li>GET /v1/marine: current {time, wave_height, swell_wave_height, sea_surface_temperature}, nulls
 * for an inland city;</li>
 * <li>GET /v1/search?name=&amp;count=&amp;countryCode=: {results: [{id, name, latitude, longitude, elevation,
 * feature_code, country_code, country, admin1, timezone}]} for the seed cities whose name contains
 * the query (or the query contains); no "results" when none matches, as Open-Meteo does.</li>
 * </ul>
 * nmc.cn:
 * <ul>
 * <li>GET /rest/position?lon=&amp;lat=: {province, city, code (station id), url};</li>
 * <li>GET /rest/weather?stationid=: {code: 0, msg, data: {real: {station: {code, province, city}, warn:
 * {alert, signaltype, signallevel, issuecontent, issuetime}}}} ("9999" = no warning);</li>
 * <li>GET /rest/findAlarm: {code: 0, msg, data: {page: {list: [{title, issuetime}], pageNo, pageSize,
 * totalCount}}}.</li>
 * </ul>
 * Other paths: 404 {"error": true, "reason": ...}.
 */
public class WeatherServer implements HttpHandler {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    private final List<Map<String, Object>> cities = new ArrayList<>();
    private final List<Object> alarms;

    @SuppressWarnings("unchecked")
    public WeatherServer() throws IOException {
        File seed = new File(Ports.seedDir(), "weather.json");
        Map<String, Object> root = Json.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) root.get("cities")) {
            cities.add((Map<String, Object>) o);
        }
        alarms = (List<Object>) root.get("alarms");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, error("only GET"));
                return;
            }
            Object answer;
            switch (path) {
                case "/v1/forecast":
                    answer = forecast(nearest(params, "latitude", "longitude"));
                    break;
                case "/v1/archive":
                    answer = archive(nearest(params, "latitude", "longitude"), params.get("start_date"));
                    break;
                case "/v1/air-quality":
                    answer = airQuality(nearest(params, "latitude", "longitude"));
                    break;
                case "/v1/marine":
                    answer = marine(nearest(params, "latitude", "longitude"));
                    break;
                case "/v1/search":
                    answer = search(params.get("name"), params.get("countryCode"), params.get("count"));
                    break;
                case "/rest/position":
                    answer = position(nearest(params, "lat", "lon"));
                    break;
                case "/rest/weather":
                    answer = stationWeather(params.get("stationid"));
                    break;
                case "/rest/findAlarm":
                    answer = findAlarm();
                    break;
                default:
                    send(ex, 404, error("unknown path " + path));
                    return;
            }
            if (answer == null) {
                send(ex, 400, error("missing or bad parameters"));
                return;
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    // ---------- Open-Meteo ----------

    @SuppressWarnings("unchecked")
    private Map<String, Object> forecast(Map<String, Object> city) {
        if (city == null) {
            return null;
        }
        ZoneId zone = ZoneId.of((String) city.get("timezone"));
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate today = now.toLocalDate();
        double lat = num(city.get("latitude"));
        double lng = num(city.get("longitude"));
        List<Object> days = (List<Object>) city.get("daily");

        Map<String, Object> root = head(city);
        Map<String, Object> current = new LinkedHashMap<>((Map<String, Object>) city.get("current"));
        double[] sun = sunTimes(lat, lng, zone, today);
        double hourNow = now.getHour() + now.getMinute() / 60.0;
        // Open-Meteo reports times in GMT unless a timezone parameter is given. This stub ignores
        // that parameter and always uses the city's local time, rounded down to the quarter hour.
        current.put("time", now.toLocalDateTime().withMinute(now.getMinute() / 15 * 15).format(MINUTE));
        current.put("interval", 900);
        current.put("is_day", hourNow >= sun[0] && hourNow < sun[1] ? 1 : 0);
        Map<String, Object> withTime = new LinkedHashMap<>();
        withTime.put("time", current.remove("time"));
        withTime.put("interval", current.remove("interval"));
        withTime.putAll(current);
        root.put("current", withTime);

        List<Object> hTime = new ArrayList<>(), hTemp = new ArrayList<>(), hCode = new ArrayList<>(),
                hProb = new ArrayList<>(), hPressure = new ArrayList<>();
        double pressure = num(((Map<String, Object>) city.get("current")).get("surface_pressure"));
        // Always 48 hours, whatever forecast_days or forecast_hours asks for. Open-Meteo's default
        // is seven days of hourly data. The hourly values are derived from the seed's daily min,
        // max and code, not stored per hour.
        for (int h = 0; h < 48; h++) {
            Map<String, Object> day = (Map<String, Object>) days.get(Math.min(h / 24, days.size() - 1));
            LocalDateTime t = today.atStartOfDay().plusHours(h);
            hTime.add(t.format(MINUTE));
            hTemp.add(round1(hourTemperature(num(day.get("min")), num(day.get("max")), h % 24)));
            hCode.add(((Number) day.get("weather_code")).intValue());
            hProb.add(((Number) day.get("prob")).intValue());
            hPressure.add(round1(pressure + Math.sin(h / 8.0) * 1.5));
        }
        Map<String, Object> hourly = new LinkedHashMap<>();
        hourly.put("time", hTime);
        hourly.put("temperature_2m", hTemp);
        hourly.put("weather_code", hCode);
        hourly.put("precipitation_probability", hProb);
        hourly.put("surface_pressure", hPressure);
        root.put("hourly", hourly);

        String[] keys = {"weather_code", "temperature_2m_max", "temperature_2m_min", "sunrise", "sunset",
                "uv_index_max", "precipitation_sum", "precipitation_probability_max", "sunshine_duration",
                "daylight_duration", "snowfall_sum", "wind_speed_10m_max"};
        String[] seedKeys = {"weather_code", "max", "min", null, null, "uv", "precip", "prob", "sunshine", null, "snow", "wind"};
        Map<String, Object> daily = new LinkedHashMap<>();
        List<Object> dTime = new ArrayList<>();
        daily.put("time", dTime);
        for (String k : keys) {
            daily.put(k, new ArrayList<>());
        }
        // The number of days returned is simply the number of seed entries, and any forecast_days
        // parameter is ignored.
        for (int i = 0; i < days.size(); i++) {
            Map<String, Object> day = (Map<String, Object>) days.get(i);
            LocalDate date = today.plusDays(i);
            double[] s = sunTimes(lat, lng, zone, date);
            dTime.add(date.format(DAY));
            for (int k = 0; k < keys.length; k++) {
                Object v;
                if ("sunrise".equals(keys[k])) {
                    v = date.atStartOfDay().plusMinutes(Math.round(s[0] * 60)).format(MINUTE);
                } else if ("sunset".equals(keys[k])) {
                    v = date.atStartOfDay().plusMinutes(Math.round(s[1] * 60)).format(MINUTE);
                } else if ("daylight_duration".equals(keys[k])) {
                    v = Math.round((s[1] - s[0]) * 3600);
                } else {
                    v = day.get(seedKeys[k]);
                }
                ((List<Object>) daily.get(keys[k])).add(v);
            }
        }
        root.put("daily", daily);
        return root;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> archive(Map<String, Object> city, String date) {
        if (city == null) {
            return null;
        }
        if (date == null || date.isEmpty()) {
            date = LocalDate.now(ZoneId.of((String) city.get("timezone"))).minusYears(1).format(DAY);
        }
        Map<String, Object> last = (Map<String, Object>) city.get("last_year");
        Map<String, Object> root = head(city);
        Map<String, Object> daily = new LinkedHashMap<>();
        // Always one day, and end_date is never read. Open-Meteo's archive requires both
        // start_date and end_date and returns every day in that range. Here a missing start_date
        // falls back to the same day one year ago.
        daily.put("time", list(date));
        daily.put("weather_code", list(last.get("weather_code")));
        daily.put("temperature_2m_max", list(last.get("max")));
        daily.put("temperature_2m_min", list(last.get("min")));
        daily.put("precipitation_sum", list(last.get("precip")));
        root.put("daily", daily);
        return root;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> airQuality(Map<String, Object> city) {
        if (city == null) {
            return null;
        }
        Map<String, Object> root = head(city);
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("time", nowMinute(city));
        current.put("interval", 3600);
        // Any requested variable list (current=...) is ignored, and every seed key is returned.
        // Open-Meteo returns only the variables asked for.
        current.putAll((Map<String, Object>) city.get("air"));
        for (String pollen : new String[]{"alder_pollen", "birch_pollen", "grass_pollen", "mugwort_pollen",
                "olive_pollen", "ragweed_pollen"}) {
            current.putIfAbsent(pollen, null);
        }
        root.put("current", current);
        return root;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> marine(Map<String, Object> city) {
        if (city == null) {
            return null;
        }
        Map<String, Object> root = head(city);
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("time", nowMinute(city));
        current.put("interval", 3600);
        Map<String, Object> m = (Map<String, Object>) city.get("marine");
        current.put("wave_height", m == null ? null : m.get("wave_height"));
        current.put("swell_wave_height", m == null ? null : m.get("swell_wave_height"));
        current.put("sea_surface_temperature", m == null ? null : m.get("sea_surface_temperature"));
        root.put("current", current);
        return root;
    }

    private Map<String, Object> search(String name, String countryCode, String count) {
        Map<String, Object> root = new LinkedHashMap<>();
        if (name == null || name.trim().isEmpty()) {
            root.put("generationtime_ms", 0.1);
            return root;
        }
        String q = name.trim();
        int max = 10;
        try {
            max = count == null ? 10 : Integer.parseInt(count);
        } catch (NumberFormatException ignored) {
        }
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> c : cities) {
            String cityName = (String) c.get("name");
            String admin1 = (String) c.get("admin1");
            boolean match = cityName.contains(q) || q.contains(cityName) || admin1.contains(q);
            if (!match || (countryCode != null && !countryCode.isEmpty()
                    && !countryCode.equalsIgnoreCase((String) c.get("country_code")))) {
                continue;
            }
            if (results.size() >= max) {
                break;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", c.get("id"));
            r.put("name", cityName);
            r.put("latitude", c.get("latitude"));
            r.put("longitude", c.get("longitude"));
            r.put("elevation", c.get("elevation"));
            // A fixed code for every result. Open-Meteo gives each place its own GeoNames feature
            // code.
            r.put("feature_code", "PPLA");
            r.put("country_code", c.get("country_code"));
            r.put("country", c.get("country"));
            r.put("admin1", admin1);
            r.put("timezone", c.get("timezone"));
            results.add(r);
        }
        if (!results.isEmpty()) {
            root.put("results", results);
        }
        root.put("generationtime_ms", 0.1);
        return root;
    }

    // ---------- nmc.cn ----------

    private Map<String, Object> position(Map<String, Object> city) {
        if (city == null) {
            return null;
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("code", city.get("station"));
        root.put("province", city.get("admin1"));
        root.put("city", city.get("name"));
        root.put("url", "/publish/forecast/" + city.get("station") + ".html");
        return root;
    }

    private Map<String, Object> stationWeather(String stationId) {
        Map<String, Object> city = null;
        for (Map<String, Object> c : cities) {
            if (String.valueOf(c.get("station")).equals(stationId)) {
                city = c;
            }
        }
        if (city == null) {
            return nmc(null);
        }
        Map<String, Object> station = new LinkedHashMap<>();
        station.put("code", city.get("station"));
        station.put("province", city.get("admin1"));
        station.put("city", city.get("name"));
        Map<String, Object> real = new LinkedHashMap<>();
        real.put("station", station);
        real.put("publish_time", nowMinute(city).replace('T', ' '));
        real.put("warn", city.get("warn"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("real", real);
        return nmc(data);
    }

    private Map<String, Object> findAlarm() {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", alarms);
        page.put("pageNo", 1);
        page.put("pageSize", 80);
        page.put("totalCount", alarms.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        return nmc(data);
    }

    private static Map<String, Object> nmc(Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("msg", "success");
        root.put("code", 0);
        root.put("data", data);
        return root;
    }

    // ---------- helpers ----------

    /** The seed city nearest to the coordinates of the two parameters; null when they are missing or not numbers. */
    private Map<String, Object> nearest(Map<String, String> params, String latKey, String lngKey) {
        double lat, lng;
        try {
            lat = Double.parseDouble(params.get(latKey));
            lng = Double.parseDouble(params.get(lngKey));
        } catch (RuntimeException e) {
            return null;
        }
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            double dLat = num(c.get("latitude")) - lat;
            double dLng = (num(c.get("longitude")) - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static Map<String, Object> head(Map<String, Object> city) {
        ZoneId zone = ZoneId.of((String) city.get("timezone"));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("latitude", city.get("latitude"));
        root.put("longitude", city.get("longitude"));
        // A constant here, whereas Open-Meteo measures the real generation time.
        root.put("generationtime_ms", 0.1);
        root.put("utc_offset_seconds", ZonedDateTime.now(zone).getOffset().getTotalSeconds());
        root.put("timezone", city.get("timezone"));
        // Fixed for every zone. Open-Meteo gives the abbreviation of the actual timezone, so a
        // city outside UTC+8 gets a wrong label here even though utc_offset_seconds is right.
        root.put("timezone_abbreviation", "GMT+8");
        root.put("elevation", city.get("elevation"));
        return root;
    }

    private static String nowMinute(Map<String, Object> city) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of((String) city.get("timezone")));
        // Truncated to the whole hour, matching the 3600-second interval that the air-quality and
        // marine answers declare.
        return now.toLocalDateTime().withMinute(0).format(MINUTE);
    }

    /** Lowest at 05:00, highest at 14:00, a cosine in between. */
    private static double hourTemperature(double min, double max, int hour) {
        double phase;
        if (hour >= 5 && hour <= 14) {
            phase = (hour - 5) / 9.0;
        } else {
            int since = hour > 14 ? hour - 14 : hour + 10;
            phase = 1 - since / 15.0;
        }
        return min + (max - min) * (1 - Math.cos(Math.PI * phase)) / 2;
    }

    /** Sunrise and sunset as local hours of the day (simple declination formula). */
    private static double[] sunTimes(double lat, double lng, ZoneId zone, LocalDate date) {
        int doy = date.getDayOfYear();
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.0));
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        cosH = Math.max(-1, Math.min(1, cosH));
        double halfDay = Math.toDegrees(Math.acos(cosH)) / 15.0;
        double offsetHours = zone.getRules().getOffset(date.atStartOfDay(zone).toInstant()).getTotalSeconds() / 3600.0;
        double noon = 12 + (offsetHours * 15 - lng) / 15.0;
        return new double[]{noon - halfDay, noon + halfDay};
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static List<Object> list(Object v) {
        List<Object> l = new ArrayList<>();
        l.add(v);
        return l;
    }

    private static Map<String, Object> error(String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", true);
        m.put("reason", reason);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
