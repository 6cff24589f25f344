/*
 * Gathers weather alerts for a place from the NMC REST service through asynchronous OkHttp calls
 * and reports a short merged list through AlertCallback. fetchAlertsAtPosition first resolves
 * coordinates to a province, city and station code. fetchAlertsAndWeather then requests the
 * national alarm list, plus the station's current warning when a station code exists. A shared
 * counter runs mergeAlerts and the callback once every request has finished, whether it succeeded
 * or failed. Network and parse failures are not passed to the caller; they only shrink the result.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class WeatherAlertFetcher {
    private WeatherAlertFetcher() {
    }

    static void fetchAlertsForLocation(
            OkHttpClient client, String province, String city, String stationCode,
            AlertCallback callback) {
        fetchAlertsAndWeather(client, province, city, stationCode, callback);
    }

    /**
     * Skips entries that are not objects or have no title; issuedAt comes from issuetime and stays
     * null when that key is absent.
     */
    private static void addAlertsFromArray(List<PoetryWeatherAlert> out, JSONArray arr) {
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String title = item.optString("title", "");
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            PoetryWeatherAlert alert = new PoetryWeatherAlert();
            alert.title = title;
            alert.issuedAt = item.optString("issuetime", null);
            out.add(alert);
        }
    }

    /**
     * A needle shorter than two characters never matches, so an empty name, or a one-character
     * name left after suffix stripping, matches nothing.
     */
    private static boolean containsKeyword(String haystack, String needle) {
        return !TextUtils.isEmpty(needle) && needle.length() >= 2 && haystack.contains(needle);
    }

    static void fetchAlertsAtPosition(
            final OkHttpClient client, double lat, double lng, final AlertCallback callback) {
        String positionUrl = PoetryWeatherConstants.NMC_BASE_URL + "/rest/position?lon=" + lng + "&lat=" + lat;
        client.newCall(buildRequest(positionUrl)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When the lookup fails, the fetch still proceeds with no place and no station, so
                // only the national list is requested. Because empty names match nothing, only
                // alerts accepted by isCmaWarning survive the merge.
                fetchAlertsForLocation(client, "", "", null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String province = "";
                String city = "";
                String stationCode = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject o = new JSONObject(response.body().string());
                        province = o.optString("province", "");
                        city = o.optString("city", "");
                        stationCode = o.optString("code", null);
                        // A literal "null" string in the code field is treated the same as a
                        // missing code.
                        if (TextUtils.isEmpty(stationCode) || "null".equals(stationCode)) {
                            stationCode = null;
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    response.close();
                }
                // Runs after close even on a non-success status or bad JSON, using whatever fields
                // were read before the failure.
                fetchAlertsForLocation(client, province, city, stationCode, callback);
            }
        });
    }

    private static void fetchAlertsAndWeather(
            OkHttpClient client, String province, String city, String stationCode,
            AlertCallback callback) {
        final PoetryWeatherAlert[] current = new PoetryWeatherAlert[1];
        final List<PoetryWeatherAlert>[] national = new List[1];
        // Counts outstanding requests: 2 with a station code and 1 without, matching the number of
        // requests enqueued below.
        final AtomicInteger pending = new AtomicInteger(stationCode != null ? 2 : 1);
        final Runnable finish = () -> {
            // Each request calls finish exactly once, from onFailure or from the finally block, so
            // only the last one merges; the atomic decrement also makes the other thread's write
            // to current or national visible here.
            if (pending.decrementAndGet() != 0) {
                return;
            }
            callback.onAlertsLoaded(mergeAlerts(current[0], national[0], province, city));
        };
        if (stationCode != null) {
            String weatherUrl = PoetryWeatherConstants.NMC_BASE_URL + "/rest/weather?stationid=" + stationCode;
            client.newCall(buildRequest(weatherUrl)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish.run();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            current[0] = parseCurrentWarning(response.body().string());
                        }
                    } catch (Exception ignored) {
                    } finally {
                        response.close();
                        finish.run();
                    }
                }
            });
        }
        // Only the first page of at most 80 national alarms is fetched.
        String alarmUrl = PoetryWeatherConstants.NMC_BASE_URL + "/rest/findAlarm?pageNo=1&pageSize=80";
        client.newCall(buildRequest(alarmUrl)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish.run();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        national[0] = parseAlarmList(response.body().string());
                    }
                } catch (Exception ignored) {
                } finally {
                    response.close();
                    finish.run();
                }
            }
        });
    }

    /**
     * Titles from 中央气象台 about typhoon, rainstorm, cold wave, blizzard or severe convection pass
     * mergeAlerts regardless of location.
     */
    static boolean isCmaWarning(String title) {
        if (title == null || !title.contains("中央气象台")) {
            return false;
        }
        return title.contains("台风") || title.contains("暴雨") || title.contains("寒潮")
                || title.contains("暴雪") || title.contains("强对流");
    }

    /**
     * Empty, "9999" and "null" all count as no value for the warn fields.
     */
    private static boolean isPlaceholder(String value) {
        return TextUtils.isEmpty(value) || "9999".equals(value) || "null".equals(value);
    }

    /**
     * Tries the names as given, then with administrative words removed; for city 西安市, a title
     * naming only 西安 fails the first check and matches the second.
     */
    static boolean matchesLocation(String title, String province, String city) {
        if (containsKeyword(title, city) || containsKeyword(title, province)) {
            return true;
        }
        String cityNorm = stripAdminSuffixes(city);
        String provinceNorm = stripAdminSuffixes(province);
        return containsKeyword(title, cityNorm) || containsKeyword(title, provinceNorm);
    }

    static List<PoetryWeatherAlert> mergeAlerts(
            PoetryWeatherAlert currentWarning,
            List<PoetryWeatherAlert> nationalAlerts,
            String province,
            String city) {
        // Insertion order puts the station's current warning first; a national alert with the same
        // title replaces its value but keeps its original place, since re-putting a key does not
        // reorder a LinkedHashMap.
        LinkedHashMap<String, PoetryWeatherAlert> merged = new LinkedHashMap<>();
        if (currentWarning != null && !TextUtils.isEmpty(currentWarning.title)) {
            merged.put(currentWarning.title, currentWarning);
        }
        if (nationalAlerts != null) {
            for (PoetryWeatherAlert alert : nationalAlerts) {
                if (alert == null || TextUtils.isEmpty(alert.title)) {
                    continue;
                }
                if (matchesLocation(alert.title, province, city) || isCmaWarning(alert.title)) {
                    merged.put(alert.title, alert);
                }
            }
        }
        List<PoetryWeatherAlert> result = new ArrayList<>(merged.values());
        // Keeps the first five in that order and copies them, so the result does not share the
        // subList view.
        if (result.size() > 5) {
            return new ArrayList<>(result.subList(0, 5));
        }
        return result;
    }

    /**
     * Every NMC request sends the same browser-style User-Agent, a Referer of the NMC base URL and
     * an Accept header that prefers JSON.
     */
    private static Request buildRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36")
                .header("Referer", PoetryWeatherConstants.NMC_BASE_URL + "/")
                .header("Accept", "application/json,text/plain,*/*")
                .build();
    }

    static List<PoetryWeatherAlert> parseAlarmList(String body) {
        List<PoetryWeatherAlert> alerts = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return alerts;
            }
            JSONObject page = data.optJSONObject("page");
            if (page != null) {
                // Items from data.page.list come before data.provinceAlarms; if parsing fails
                // partway, the alerts already added are still returned.
                addAlertsFromArray(alerts, page.optJSONArray("list"));
            }
            addAlertsFromArray(alerts, data.optJSONArray("provinceAlarms"));
        } catch (Exception ignored) {
        }
        return alerts;
    }

    static PoetryWeatherAlert parseCurrentWarning(String body) {
        try {
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONObject real = data.optJSONObject("real");
            JSONObject warn = real == null ? null : real.optJSONObject("warn");
            if (warn == null) {
                return null;
            }
            String alert = warn.optString("alert", "");
            String signalType = warn.optString("signaltype", "");
            String signalLevel = warn.optString("signallevel", "");
            String issueContent = warn.optString("issuecontent", "");
            // A warning exists when alert, signaltype or issuecontent holds a real value;
            // signallevel alone does not count.
            boolean hasWarning = !isPlaceholder(alert) || !isPlaceholder(signalType)
                    || !isPlaceholder(issueContent);
            if (!hasWarning) {
                return null;
            }
            PoetryWeatherAlert result = new PoetryWeatherAlert();
            result.type = isPlaceholder(signalType) ? null : signalType;
            result.level = isPlaceholder(signalLevel) ? null : signalLevel;
            result.issuedAt = warn.optString("issuetime", null);
            // The title prefers issuecontent, then type plus level plus 预警, then type plus 预警;
            // with type 暴雨 and level 红色 the title is 暴雨红色预警. With neither issuecontent nor type,
            // null is returned even when alert holds a value.
            if (!isPlaceholder(issueContent) && !TextUtils.isEmpty(issueContent)) {
                result.title = issueContent;
            } else if (!TextUtils.isEmpty(result.type)) {
                String suffix = TextUtils.isEmpty(result.level) ? "" : result.level + "预警";
                result.title = result.type + (suffix.isEmpty() ? "预警" : suffix);
            } else {
                return null;
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Unlike CityIndex.stripAdminSuffix, removes every listed word wherever it occurs in the name,
     * not just one trailing suffix; 广西壮族自治区 becomes 广西.
     */
    private static String stripAdminSuffixes(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        return name.replace("特别行政区", "")
                .replace("自治区", "")
                .replace("维吾尔", "")
                .replace("壮族", "")
                .replace("回族", "")
                .replace("省", "")
                .replace("市", "")
                .replace("县", "")
                .replace("区", "");
    }

    /**
     * Called once per fetch, on an OkHttp callback thread rather than the main thread.
     */
    interface AlertCallback {
        void onAlertsLoaded(List<PoetryWeatherAlert> alerts);
    }
}
