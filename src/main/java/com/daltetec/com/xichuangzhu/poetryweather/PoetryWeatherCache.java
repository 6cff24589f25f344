/*
 * Persists weather data as JSON strings in a private SharedPreferences file through GsonUtil: one
 * current snapshot, a map of browse-city snapshots under caller-supplied keys, and the last city
 * name and coordinates. Both save methods also record the last city and coordinates, which
 * getLastCity and getLastLocation read back. Writes use apply, so they are queued in memory and
 * written to disk asynchronously. isFresh decides whether a read snapshot is recent enough by
 * comparing its fetchedAt with cacheTtlMillis.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valdafen.commonlib.okhttp.GsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 天气快照持久化缓存。
 * 30 分钟内视为有效。
 */
public final class PoetryWeatherCache {
    private PoetryWeatherCache() {}

    private static final String PREFS_NAME = "poetry_weather_cache";
    private static final String snapshotKey = "PoetryWeather.snapshot.v4";
    private static final String lastCityKey = "PoetryWeather.lastCity.v1";
    private static final String lastLatKey = "PoetryWeather.lastLat.v1";
    private static final String lastLonKey = "PoetryWeather.lastLon.v1";
    private static final String browsePreviewsKey = "PoetryWeather.browsePreviews.v1";

    /** 缓存快照是否仍在有效期内（30 分钟内 = 新鲜）。 */
    public static boolean isFresh(PoetryWeatherSnapshot snapshot) {
        // Fresh means valid weather with a temperature and an age in milliseconds below the
        // 30-minute TTL; a snapshot fetched 29 minutes ago is fresh, one fetched exactly 30
        // minutes ago is not.
        return snapshot != null
                && snapshot.hasValidWeather
                && snapshot.temperatureCelsius != null
                && System.currentTimeMillis() - snapshot.fetchedAt < PoetryWeatherDefaults.cacheTtlMillis;
    }

    /** 上次定位的城市名。*/
    public static String getLastCity(Context context) {
        return prefs(context).getString(lastCityKey, null);
    }

    /** 上次定位坐标 [lat, lon]；无缓存返回 null。*/
    public static double[] getLastLocation(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.contains(lastLatKey) && prefs.contains(lastLonKey)) {
            // Coordinates are stored as raw long bits because SharedPreferences has no double
            // type, and converting back gives the exact double; the 0 defaults never apply since
            // both keys were checked first.
            double lat = Double.longBitsToDouble(prefs.getLong(lastLatKey, 0));
            double lon = Double.longBitsToDouble(prefs.getLong(lastLonKey, 0));
            return new double[]{lat, lon};
        }
        return null;
    }

    /** 读取浏览城市的快照缓存。*/
    public static Map<String, PoetryWeatherSnapshot> getBrowsePreviews(Context context) {
        String json = prefs(context).getString(browsePreviewsKey, null);
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        // TypeToken keeps the generic map type so Gson builds PoetryWeatherSnapshot values rather
        // than plain maps.
        Type type = new TypeToken<HashMap<String, PoetryWeatherSnapshot>>() {}.getType();
        Map<String, PoetryWeatherSnapshot> result = GsonUtil.fromJsonType(json, type);
        // A null parse result becomes an empty mutable map, so saveBrowsePreview can put into it.
        return result != null ? result : new HashMap<>();
    }

    /** 读取缓存的天气快照。*/
    public static PoetryWeatherSnapshot getSnapshot(Context context) {
        String json = prefs(context).getString(snapshotKey, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.fromJsonPrintStack(json, PoetryWeatherSnapshot.class);
    }

    private static SharedPreferences prefs(Context context) {
        // Always uses the application context and MODE_PRIVATE, so every call reaches the same
        // private file whatever context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 按城市 key 存浏览快照，并同步记录上次城市与坐标。 */
    public static void saveBrowsePreview(Context context, PoetryWeatherSnapshot snapshot, String browseKey) {
        if (snapshot == null || TextUtils.isEmpty(browseKey)) {
            return;
        }
        // Read-modify-write of the whole map: an entry with the same browseKey is replaced and all
        // others are kept.
        Map<String, PoetryWeatherSnapshot> previews = getBrowsePreviews(context);
        previews.put(browseKey, snapshot);
        prefs(context).edit().putString(browsePreviewsKey, GsonUtil.toJson2(previews)).apply();
        // Unlike saveSnapshot, the last city and coordinates change only when name and both
        // coordinates are present together, through a second editor applied after the map.
        if (!TextUtils.isEmpty(snapshot.cityName) && snapshot.latitude != null && snapshot.longitude != null) {
            prefs(context).edit()
                    .putString(lastCityKey, snapshot.cityName)
                    .putLong(lastLatKey, Double.doubleToRawLongBits(snapshot.latitude))
                    .putLong(lastLonKey, Double.doubleToRawLongBits(snapshot.longitude))
                    .apply();
        }
    }

    /** 保存天气快照，并记录城市名与坐标。*/
    public static void saveSnapshot(Context context, PoetryWeatherSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs(context).edit();
        edit.putString(snapshotKey, GsonUtil.toJson2(snapshot));
        // City and coordinates are written independently here, so a snapshot without coordinates
        // still updates the city and leaves the old coordinates in place.
        if (!TextUtils.isEmpty(snapshot.cityName)) {
            edit.putString(lastCityKey, snapshot.cityName);
        }
        if (snapshot.latitude != null && snapshot.longitude != null) {
            edit.putLong(lastLatKey, Double.doubleToRawLongBits(snapshot.latitude));
            edit.putLong(lastLonKey, Double.doubleToRawLongBits(snapshot.longitude));
        }
        // One apply writes the snapshot and location keys together.
        edit.apply();
    }
}
