/*
 * Searches an offline list of Chinese places, loaded once from a bundled JSON asset, and turns
 * matches into PoetryWeatherCityOption values. searchCities and findBestCity both call
 * ensureLoaded and normalize the query by trimming it, stripping one administrative suffix and
 * lower-casing it. They then score every record with scoreCity, which takes the best matchScore
 * over the record's name, province and city. searchCities returns a ranked, capped list, while
 * findBestCity accepts only exact field matches and returns one option or null.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.presenter.AssetFileReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线城市索引, 用于城市搜索和匹配.
 */
final class CityIndex {

    /**
     * Asset read through AssetFileReader on first use; its root object must hold an array under
     * "c" whose rows are [name, province, city, latitude, longitude].
     */
    private static final String CITY_FILE_NAME = "poetry_weather_china_cities.json";
    private static final int MAX_RESULTS = 80;

    private static final Object lock = new Object();
    /**
     * Null until the first ensureLoaded finishes, then never reset; volatile so the unlocked null
     * check in ensureLoaded sees a fully built list.
     */
    private static volatile List<CityRecord> cities;

    private CityIndex() {
    }

    /**
     * Strips one suffix but, unlike normalizeKey, neither trims first nor lower-cases;
     * toCityOption uses it to compare a record's name with its city column.
     */
    static String normalizeName(String name) {
        return stripAdminSuffix(name);
    }

    private static void ensureLoaded() {
        if (cities != null) {
            return;
        }
        synchronized (lock) {
            if (cities != null) {
                return;
            }
            Context ctx = XichuangzhuApplication.appContext;
            // If the application context is not yet set, an empty list is stored, and because
            // cities is then non-null, later calls do not retry the load.
            if (ctx == null) {
                cities = Collections.emptyList();
                return;
            }
            String json = new AssetFileReader().readAsset(ctx, CITY_FILE_NAME);
            cities = parseCities(json);
        }
    }

    private static int scoreCity(CityRecord record, String queryNorm) {
        String name    = normalizeKey(record.name);
        String province = normalizeKey(record.province);
        String city    = normalizeKey(record.city);

        int score = 0;
        score = Math.max(score, matchScore(name, queryNorm));
        score = Math.max(score, matchScore(province, queryNorm));
        score = Math.max(score, matchScore(city, queryNorm));

        if (queryNorm.length() >= 2
                && (province.equals(queryNorm)
                    || province.startsWith(queryNorm)
                    || queryNorm.startsWith(province))
                && (name.endsWith("市") || record.name.endsWith("市"))) {
            score = Math.max(score, 55);
        }

        return score;
    }

    private static String normalizeKey(String raw) {
        if (raw == null) {
            return "";
        }
        return stripAdminSuffix(raw.trim()).toLowerCase(Locale.ROOT);
    }

    private static List<CityRecord> parseCities(String json) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.optJSONArray("c");
            if (arr == null) {
                return Collections.emptyList();
            }
            List<CityRecord> list = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONArray row = arr.optJSONArray(i);
                // Rows that are not arrays, have fewer than five entries or lack a name are
                // skipped; missing coordinates become NaN through optDouble.
                if (row == null || row.length() < 5) {
                    continue;
                }
                String name = row.optString(0);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                list.add(new CityRecord(
                        name,
                        row.optString(1),
                        row.optString(2),
                        row.optDouble(3),
                        row.optDouble(4)));
            }
            return list;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    static PoetryWeatherCityOption findBestCity(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        ensureLoaded();
        List<CityRecord> list = cities;
        if (list == null) {
            return null;
        }

        CityRecord best = null;
        int bestScore = 0;

        for (CityRecord record : list) {
            // Only a score of 100 is accepted, meaning an exact match on name, province or city
            // after normalization; for example, a query 北京市 and a record named 北京 both normalize
            // to 北京.
            int score = scoreCity(record, normalizeKey(query));
            if (score < 100) {
                continue;
            }
            // Strict comparison keeps the earliest record in file order when several score 100.
            if (score > bestScore) {
                bestScore = score;
                best = record;
            }
        }

        return best == null ? null : best.toCityOption();
    }

    /**
     * Scores 100 for equality, 80 when either string is a prefix of the other and 60 when either
     * contains the other; the checks run in that order, so the highest applicable tier wins.
     */
    private static int matchScore(String field, String queryNorm) {
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(queryNorm)) {
            return 0;
        }
        if (field.equals(queryNorm)) {
            return 100;
        }
        if (field.startsWith(queryNorm) || queryNorm.startsWith(field)) {
            return 80;
        }
        if (field.contains(queryNorm) || queryNorm.contains(field)) {
            return 60;
        }
        return 0;
    }

    static List<PoetryWeatherCityOption> searchCities(String query) {
        ensureLoaded();
        String queryNorm = normalizeKey(query);
        if (queryNorm.isEmpty()) {
            return Collections.emptyList();
        }
        List<ScoredCity> scored = new ArrayList<>();
        List<CityRecord> list = cities;
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        for (CityRecord record : list) {
            int score = scoreCity(record, queryNorm);
            if (score > 0) {
                scored.add(new ScoredCity(score, record));
            }
        }
        // Orders by score descending, then shorter name, then name in natural string order; of two
        // records scoring 80, one with a two-character name sorts before one with three.
        scored.sort(Comparator.comparingInt((ScoredCity sc) -> sc.score).reversed()
                .thenComparing(sc -> sc.record.name.length())
                .thenComparing(sc -> sc.record.name));
        List<PoetryWeatherCityOption> out = new ArrayList<>();
        for (int i = 0; i < scored.size() && i < MAX_RESULTS; i++) {
            out.add(scored.get(i).record.toCityOption());
        }
        return out;
    }

    private static String stripAdminSuffix(String name) {
        String s = name;
        // Longer suffixes come first, so 新疆维吾尔自治区 loses the whole 维吾尔自治区 and 浦东新区 becomes 浦东
        // rather than 浦东新; the break removes at most one suffix.
        String[] suffixes = {
                "维吾尔自治区",
                "壮族自治区",
                "回族自治区",
                "自治区",
                "特别行政区",
                "新区", "省", "市", "县", "区", "旗", "盟", "州"
        };
        for (String suffix : suffixes) {
            // The length check leaves a name that is nothing but a suffix, such as 市 alone,
            // unchanged.
            if (s.endsWith(suffix) && s.length() > suffix.length()) {
                s = s.substring(0, s.length() - suffix.length());
                break;
            }
        }
        return s.trim();
    }

    private static final class CityRecord {
        final String name;
        final String province;
        final String city;
        final double latitude;
        final double longitude;

        CityRecord(String name, String province, String city,
                   double latitude, double longitude) {
            this.name = name;
            this.province = province;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Builds the label as the name, then " · province" and " · city" only when they add
         * something; with name 朝阳, province 北京 and city 北京, the city repeats the province and the
         * label is 朝阳 · 北京.
         */
        PoetryWeatherCityOption toCityOption() {
            StringBuilder displayName = new StringBuilder(name);
            if (!TextUtils.isEmpty(province)
                    && !province.equals(name)
                    && !name.contains(province)) {
                displayName.append(" · ").append(province);
            }
            if (!TextUtils.isEmpty(city)
                    && !city.equals(province)
                    && !name.contains(city)
                    && !normalizeName(name).equals(city)) {
                displayName.append(" · ").append(city);
            }
            return new PoetryWeatherCityOption(name, latitude, longitude, displayName.toString());
        }
    }

    private static final class ScoredCity {
        final int score;
        final CityRecord record;

        ScoredCity(int score, CityRecord record) {
            this.score = score;
            this.record = record;
        }
    }
}
