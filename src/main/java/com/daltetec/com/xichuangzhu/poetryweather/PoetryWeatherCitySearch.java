/*
 * Finds city options for a keyword by combining a built-in coordinate table, CityIndex lookups
 * and, for keywords of two or more characters, a remote geocoding request. searchCities runs
 * synchronously. It collects CityIndex matches, adds table entries whose normalized name or full
 * name overlaps the keyword, and sorts the result by relevance. searchCitiesRemote starts from
 * those local results and queries the geocoding endpoint through the shared OkHttp client. It
 * converts each returned JSON city into an option, drops duplicates and, for Chinese keywords,
 * entries CityIndex already resolves, then passes the sorted merge to a callback. Normalization
 * removes the characters 市 and 省, trims, and lowercases the text before any comparison.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PoetryWeatherCitySearch {
    /**
     * Matches a single Han-script character. containsChinese uses find, so one such character
     * anywhere is enough.
     */
    private static final Pattern HAN_PATTERN = Pattern.compile("\\p{Script=Han}");
    /**
     * Static table searched by substring in searchCities. Its entries are added after the
     * CityIndex results, and only when isSame finds no equal option already present.
     */
    private static final PoetryWeatherCityOption[] CITY_OPTIONS = new PoetryWeatherCityOption[]{
            new PoetryWeatherCityOption("北京市", 39.9042, 116.4074),
            new PoetryWeatherCityOption("东城区", 39.9289, 116.4163),
            new PoetryWeatherCityOption("西城区", 39.9123, 116.3659),
            new PoetryWeatherCityOption("朝阳区", 39.9219, 116.4436),
            new PoetryWeatherCityOption("海淀区", 39.9599, 116.2981),
            new PoetryWeatherCityOption("上海市", 31.2304, 121.4737),
            new PoetryWeatherCityOption("黄浦区", 31.2316, 121.4844),
            new PoetryWeatherCityOption("徐汇区", 31.1880, 121.4365),
            new PoetryWeatherCityOption("浦东新区", 31.2215, 121.5443),
            new PoetryWeatherCityOption("广州市", 23.1291, 113.2644),
            new PoetryWeatherCityOption("天河区", 23.1246, 113.3614),
            new PoetryWeatherCityOption("深圳市", 22.5431, 114.0579),
            new PoetryWeatherCityOption("南山区", 22.5312, 113.9305),
            new PoetryWeatherCityOption("福田区", 22.5410, 114.0557),
            new PoetryWeatherCityOption("杭州市", 30.2741, 120.1551),
            new PoetryWeatherCityOption("西湖区", 30.2592, 120.1302),
            new PoetryWeatherCityOption("成都市", 30.5728, 104.0668),
            new PoetryWeatherCityOption("武侯区", 30.6417, 104.0430),
            new PoetryWeatherCityOption("天津市", 39.3434, 117.3616),
            new PoetryWeatherCityOption("重庆市", 29.5630, 106.5516),
            new PoetryWeatherCityOption("西安市", 34.3416, 108.9398),
            new PoetryWeatherCityOption("南京市", 32.0603, 118.7969),
            new PoetryWeatherCityOption("武汉市", 30.5928, 114.3055),
            new PoetryWeatherCityOption("苏州市", 31.2989, 120.5853),
            new PoetryWeatherCityOption("长沙市", 28.2282, 112.9388),
            new PoetryWeatherCityOption("郑州市", 34.7466, 113.6254),
            new PoetryWeatherCityOption("青岛市", 36.0671, 120.3826),
            new PoetryWeatherCityOption("厦门市", 24.4798, 118.0894),
            new PoetryWeatherCityOption("大连市", 38.9140, 121.6147),
            new PoetryWeatherCityOption("哈尔滨市", 45.8038, 126.5350),
            new PoetryWeatherCityOption("昆明市", 25.0389, 102.7183),
            new PoetryWeatherCityOption("福州市", 26.0745, 119.2965),
            new PoetryWeatherCityOption("济南市", 36.6512, 117.1201),
            new PoetryWeatherCityOption("合肥市", 31.8206, 117.2272),
            new PoetryWeatherCityOption("南昌市", 28.6820, 115.8579),
            new PoetryWeatherCityOption("石家庄市", 38.0428, 114.5149),
            new PoetryWeatherCityOption("太原市", 37.8706, 112.5489),
            new PoetryWeatherCityOption("南宁市", 22.8170, 108.3669),
            new PoetryWeatherCityOption("海口市", 20.0440, 110.1999),
            new PoetryWeatherCityOption("兰州市", 36.0611, 103.8343),
            new PoetryWeatherCityOption("银川市", 38.4872, 106.2309),
            new PoetryWeatherCityOption("西宁市", 36.6171, 101.7782),
            new PoetryWeatherCityOption("乌鲁木齐市", 43.8256, 87.6168),
            new PoetryWeatherCityOption("拉萨市", 29.6520, 91.1721),
            new PoetryWeatherCityOption("呼和浩特市", 40.8424, 111.7498),

            new PoetryWeatherCityOption("香港", 22.3193, 114.1694, "香港 Hong Kong"),
            new PoetryWeatherCityOption("澳门", 22.1987, 113.5439, "澳门 Macao"),
            new PoetryWeatherCityOption("台北", 25.0330, 121.5654, "台北 Taipei"),
            new PoetryWeatherCityOption("东京", 35.6762, 139.6503, "东京 Tokyo, 日本"),
            new PoetryWeatherCityOption("京都", 35.0116, 135.7681, "京都 Kyoto, 日本"),
            new PoetryWeatherCityOption("大阪", 34.6937, 135.5023, "大阪 Osaka, 日本"),
            new PoetryWeatherCityOption("首尔", 37.5665, 126.9780, "首尔 Seoul, 韩国"),
            new PoetryWeatherCityOption("新加坡", 1.3521, 103.8198, "新加坡 Singapore"),
            new PoetryWeatherCityOption("纽约", 40.7128, -74.0060, "纽约 New York, 美国"),
            new PoetryWeatherCityOption("洛杉矶", 34.0522, -118.2437, "洛杉矶 Los Angeles, 美国"),
            new PoetryWeatherCityOption("旧金山", 37.7749, -122.4194, "旧金山 San Francisco, 美国"),
            new PoetryWeatherCityOption("伦敦", 51.5074, -0.1278, "伦敦 London, 英国"),
            new PoetryWeatherCityOption("巴黎", 48.8566, 2.3522, "巴黎 Paris, 法国"),
            new PoetryWeatherCityOption("柏林", 52.5200, 13.4050, "柏林 Berlin, 德国"),
            new PoetryWeatherCityOption("罗马", 41.9028, 12.4964, "罗马 Rome, 意大利"),
            new PoetryWeatherCityOption("悉尼", -33.8688, 151.2093, "悉尼 Sydney, 澳大利亚"),
            new PoetryWeatherCityOption("墨尔本", -37.8136, 144.9631, "墨尔本 Melbourne, 澳大利亚"),
            new PoetryWeatherCityOption("多伦多", 43.6532, -79.3832, "多伦多 Toronto, 加拿大"),
            new PoetryWeatherCityOption("温哥华", 49.2827, -123.1207, "温哥华 Vancouver, 加拿大"),
            new PoetryWeatherCityOption("曼谷", 13.7563, 100.5018, "曼谷 Bangkok, 泰国"),
            new PoetryWeatherCityOption("吉隆坡", 3.1390, 101.6869, "吉隆坡 Kuala Lumpur, 马来西亚")
    };

    /**
     * Called once per search. It runs on the caller's thread when searchCitiesRemote answers
     * straight away, and on an OkHttp worker thread after a network request.
     */
    public interface CityResultCallback {
        void onResult(@NonNull List<PoetryWeatherCityOption> results);
    }

    private static void addIfNotPresent(
            @NonNull List<PoetryWeatherCityOption> results,
            @NonNull PoetryWeatherCityOption city
    ) {
        // Linear scan, so the first equal option wins and the list keeps its existing order.
        for (PoetryWeatherCityOption existing : results) {
            if (PoetryWeatherCityOption.isSame(existing, city)) {
                return;
            }
        }
        results.add(city);
    }

    private PoetryWeatherCitySearch() {
    }

    private static OkHttpClient httpClient() {
        // Reuses the OkHttpUtils singleton's client rather than building a new one for each
        // request.
        return OkHttpUtils.getInstance().getOkHttpClient();
    }

    private static boolean containsChinese(@Nullable String text) {
        return text != null && HAN_PATTERN.matcher(text).find();
    }

    private static boolean isChinaLocation(@Nullable String countryCode, @Nullable String country) {
        // equalsIgnoreCase returns false for a null countryCode, so only the country text is
        // checked in that case.
        if ("CN".equalsIgnoreCase(countryCode)) {
            return true;
        }
        if (country == null) {
            return false;
        }
        return country.contains("中国") || country.contains("China");
    }

    @NonNull
    public static List<PoetryWeatherCityOption> searchCities(@Nullable String keyword) {
        List<PoetryWeatherCityOption> results = new ArrayList<>();
        String safeKeyword = keyword == null ? "" : keyword.trim();
        if (safeKeyword.isEmpty()) {
            return results;
        }
        // CityIndex matches go in first, so they win the isSame duplicate checks over table
        // entries.
        results.addAll(CityIndex.searchCities(safeKeyword));
        String normalizedKeyword = normalizeName(keyword);
        for (PoetryWeatherCityOption option : CITY_OPTIONS) {
            String name = normalizeName(option.name);
            String fullName = normalizeName(option.fullName);
            // Matching works both ways, so a longer keyword that contains a name also matches.
            // Example: 北京天气 contains 北京, which is the normalized form of 北京市.
            if (name.contains(normalizedKeyword)
                    || normalizedKeyword.contains(name)
                    || fullName.contains(normalizedKeyword)
                    || normalizedKeyword.contains(fullName)) {
                addIfNotPresent(results, option);
            }
        }
        return sortByRelevance(results, safeKeyword);
    }

    private static int relevanceScore(@NonNull PoetryWeatherCityOption option, @NonNull String normalizedKeyword) {
        // Takes the better of the name score and the full-name score, so a match on the longer
        // display name still ranks the entry.
        return Math.max(
                matchScore(normalizeName(option.name), normalizedKeyword),
                matchScore(normalizeName(option.fullName), normalizedKeyword)
        );
    }

    @NonNull
    private static String normalizeName(@Nullable String name) {
        if (name == null) {
            return "";
        }
        // replace removes every occurrence, not only a trailing one; for example 石家庄市 becomes 石家庄.
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        return name.replace("市", "")
                .replace("省", "")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    @Nullable
    private static PoetryWeatherCityOption buildCityOption(
            @NonNull JSONObject city,
            boolean chinaOnly
    ) {
        // optString returns an empty string for a missing key, so a result with no name is
        // rejected.
        String name = city.optString("name");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String countryCode = city.optString("country_code");
        String country = city.optString("country");
        String admin1 = city.optString("admin1");
        if (chinaOnly && !isChinaLocation(countryCode, country)) {
            return null;
        }
        // When CityIndex resolves the name, its own option is returned instead of one built from
        // the JSON fields.
        PoetryWeatherCityOption localMatch = CityIndex.findBestCity(normalizeName(name));
        if (localMatch != null) {
            return localMatch;
        }
        // Example: name Paris, admin1 Île-de-France and country France give "Paris · Île-de-France
        // · France". admin1 is skipped when it equals the name.
        StringBuilder fullName = new StringBuilder(name);
        if (!TextUtils.isEmpty(admin1) && !admin1.equals(name)) {
            fullName.append(" ").append("·").append(" ").append(admin1);
        }
        if (!TextUtils.isEmpty(country)) {
            fullName.append(" ").append("·").append(" ").append(country);
        }
        // optDouble yields NaN when latitude or longitude is missing; no check is made here.
        return new PoetryWeatherCityOption(
                name,
                city.optDouble("latitude"),
                city.optDouble("longitude"),
                fullName.toString()
        );
    }

    /**
     * Ranks exact equality at 100, a prefix in either direction at 80, and containment in either
     * direction at 60. Example: keyword "hong" scores 60 against "香港 hong kong" and 0 against
     * "香港".
     */
    private static int matchScore(@NonNull String name, @NonNull String keyword) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword)) {
            return 0;
        }
        if (name.equals(keyword)) {
            return 100;
        }
        if (name.startsWith(keyword) || keyword.startsWith(name)) {
            return 80;
        }
        if (name.contains(keyword) || keyword.contains(name)) {
            return 60;
        }
        return 0;
    }

    public static void searchCitiesRemote(
            @Nullable String keyword,
            @NonNull CityResultCallback callback
    ) {
        String safeKeyword = keyword == null ? "" : keyword.trim();
        List<PoetryWeatherCityOption> localResults = searchCities(safeKeyword);
        // Keywords shorter than two characters get only the local results, and the callback runs
        // synchronously before this method returns.
        if (safeKeyword.isEmpty() || safeKeyword.length() < 2) {
            callback.onResult(localResults);
            return;
        }

        String encodedKeyword;
        try {
            // If encoding throws, the raw keyword is placed in the URL unencoded.
            encodedKeyword = URLEncoder.encode(safeKeyword, "UTF-8");
        } catch (Exception e) {
            encodedKeyword = safeKeyword;
        }

        // Chinese keywords are restricted to results inside China
        boolean chinaOnly = containsChinese(safeKeyword);
        // Chinese keywords use the geocoding URL with the country code CN, and all other keywords
        // use the unrestricted URL.
        String url = chinaOnly
                ? OpenMeteoUrls.buildGeocodeUrlWithCountry(encodedKeyword, "CN")
                : OpenMeteoUrls.buildGeocodeUrl(encodedKeyword);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns straight away, and the callback methods below run later on OkHttp's
        // worker threads.
        httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On network failure the caller receives the local results, which searchCities has
                // already sorted.
                callback.onResult(localResults);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Starts from a copy of the local results, so local entries win the duplicate
                // checks against remote ones.
                List<PoetryWeatherCityOption> merged = new ArrayList<>(localResults);
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject payload = new JSONObject(response.body().string());
                        JSONArray results = payload.optJSONArray("results");
                        if (results != null) {
                            for (int index = 0; index < results.length(); index++) {
                                JSONObject city = results.optJSONObject(index);
                                if (city == null) {
                                    continue;
                                }
                                PoetryWeatherCityOption option = buildCityOption(city, chinaOnly);
                                // Skips cities that are rejected, outside China for a Chinese
                                // keyword, or already resolvable by CityIndex when the keyword is
                                // Chinese.
                                if (option == null || isLocalMatch(option, chinaOnly)) {
                                    continue;
                                }
                                addIfNotPresent(merged, option);
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The response is closed whether parsing succeeds or fails. A parse error
                    // part-way keeps any cities added before it.
                    response.close();
                }
                // Runs exactly once per successful HTTP exchange, even when the body is empty or
                // cannot be parsed.
                callback.onResult(sortByRelevance(merged, safeKeyword));
            }
        });
    }

    private static boolean isLocalMatch(@NonNull PoetryWeatherCityOption option, boolean chinaOnly) {
        // Only Chinese-keyword searches drop remote cities that CityIndex can resolve.
        if (!chinaOnly) {
            return false;
        }
        return CityIndex.findBestCity(normalizeName(option.name)) != null;
    }

    @NonNull
    private static List<PoetryWeatherCityOption> sortByRelevance(
            @NonNull List<PoetryWeatherCityOption> cities,
            @NonNull String keyword
    ) {
        // An empty input list is returned as the same instance. Otherwise a new sorted copy is
        // returned and the input is left unchanged.
        if (cities.isEmpty()) {
            return cities;
        }
        String normalizedKeyword = normalizeName(keyword);
        List<PoetryWeatherCityOption> sorted = new ArrayList<>(cities);
        // Sorts by descending relevance and breaks ties by name in ascending order, with a null
        // name treated as empty.
        sorted.sort(
                Comparator.comparingInt((PoetryWeatherCityOption option) -> relevanceScore(option, normalizedKeyword))
                        .reversed()
                        .thenComparing(option -> option.name == null ? "" : option.name)
        );
        return sorted;
    }
}
