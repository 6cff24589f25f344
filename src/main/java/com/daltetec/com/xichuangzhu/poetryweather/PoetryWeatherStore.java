/*
 * Holds the app-wide weather state: one current snapshot for the manually chosen city or the
 * located position, plus a map of snapshots for other browsed cities. A refresh resolves a
 * location, fetches weather, loads a quote matched to the condition and builds a snapshot from the
 * pair. Network callbacks are posted to the main-thread handler, and primary results carry a
 * request id so only the newest refresh can write. Each stored result ends with a posted listener
 * notification and an app-wide broadcast. initialize must run first; until it does, refresh and
 * refreshCities do nothing and requestQuote answers null.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** 天气快照的共享状态 */
public final class PoetryWeatherStore {

    /** 天气数据更新广播 */
    public static final String ACTION_WEATHER_UPDATED =
            "com.daltetec.xcz.POETRY_WEATHER_UPDATED";

    public interface StoreListener {
        void onStoreUpdated();
    }

    public interface QuoteCallback {
        void onQuote(PoetryWeatherQuoteSnippet quote);
    }

    /**
     * A single shared instance holds all state, so every screen reads and updates the same
     * snapshots.
     */
    private static final PoetryWeatherStore INSTANCE = new PoetryWeatherStore();
    /**
     * Network callbacks and notifications are posted through this handler, so the unsynchronized
     * fields below are changed on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until initialize runs and doubles as the initialized flag, so a second initialize
     * call is a no-op.
     */
    private Context appContext;
    /**
     * The current primary snapshot. It may be a loading placeholder, an empty-weather result or a
     * complete one, and storeSnapshot reassigns it.
     */
    private PoetryWeatherSnapshot snapshot;
    private final CopyOnWriteArrayList<StoreListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Keys follow two schemes: cacheKey's "name|lat|lng" string and a city option's browseKey. The
     * same snapshot can therefore sit under several keys at once.
     */
    private final Map<String, PoetryWeatherSnapshot> snapshotsByKey = new HashMap<>();
    /**
     * Browse keys whose weather fetch is in flight; refreshCities skips a key already present here
     * so a city is never fetched twice at the same time.
     */
    private final Set<String> pendingKeys = new HashSet<>();

    /**
     * True from the start of a primary refresh until its success or failure is handled; it blocks
     * further non-forced refreshes in the meantime.
     */
    private boolean loading;
    /**
     * Incremented on every primary refresh that gets past the early returns. Callbacks compare the
     * id they captured against it and drop stale results, so an older, slower request cannot
     * overwrite a newer one.
     */
    private int requestId;
    /**
     * Ids of quotes already shown, passed to loadSnippetForKind so requestQuote avoids repeating
     * them; fetchQuote clears the set once no unused quote is left.
     */
    private final Set<Integer> usedQuoteIds = new HashSet<>();

    private PoetryWeatherStore() {}

    public static PoetryWeatherStore getInstance() {
        return INSTANCE;
    }

    /**
     * Restores the persisted primary snapshot only if it has valid weather, then merges the stored
     * browse previews. An entry already loaded under the same key is not overwritten by a preview.
     */
    public void initialize(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        PoetryWeatherSnapshot cached = PoetryWeatherCache.getSnapshot(appContext);
        if (cached != null && cached.hasValidWeather) {
            snapshot = cached;
            if (cached.quote != null) {
                usedQuoteIds.add(cached.quote.quoteId);
            }
            snapshotsByKey.put(cacheKey(cached), cached);
        }
        for (Map.Entry<String, PoetryWeatherSnapshot> e :
                PoetryWeatherCache.getBrowsePreviews(appContext).entrySet()) {
            if (!snapshotsByKey.containsKey(e.getKey())) {
                snapshotsByKey.put(e.getKey(), e.getValue());
            }
        }
    }

    public void addListener(StoreListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StoreListener listener) {
        listeners.remove(listener);
    }

    public PoetryWeatherSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Looks up the browse key only and, unlike findSnapshot, never falls back to the current
     * snapshot.
     */
    public PoetryWeatherSnapshot getCachedSnapshot(PoetryWeatherCityOption liked) {
        return snapshotsByKey.get(liked.browseKey());
    }

    /**
     * Prefers data in four steps: the current snapshot if it matches the city and is complete and
     * not loading; then the keyed entry under the same conditions; then a matching current
     * snapshot that is still loading but holds weather; and finally the keyed entry as it stands,
     * which may be null or incomplete.
     */
    public PoetryWeatherSnapshot findSnapshot(PoetryWeatherCityOption city) {
        if (city == null) {
            return null;
        }
        PoetryWeatherSnapshot byKey = snapshotsByKey.get(city.browseKey());
        if (snapshot != null && matchesCity(snapshot, city) && !snapshot.isLoading
                && snapshot.hasValidWeather && snapshot.temperatureCelsius != null) {
            return snapshot;
        }
        if (byKey != null && !byKey.isLoading && byKey.hasValidWeather && byKey.temperatureCelsius != null) {
            return byKey;
        }
        if (snapshot != null && matchesCity(snapshot, city)
                && snapshot.hasValidWeather && snapshot.temperatureCelsius != null) {
            return snapshot;
        }
        return byKey;
    }

    /**
     * Ensures the store is initialized before reading the saved city list, because refreshCities
     * returns early while appContext is null.
     */
    public void refreshFromPreferences(Context context) {
        initialize(context);
        List<PoetryWeatherCityOption> cities =
                PoetryWeatherPreferences.getCityOptions(appContext, 1);
        refreshCities(cities);
    }

    public void refreshDefault(boolean force, boolean ignoreLocationCache, boolean allowSilent) {
        // A null context makes resolveLocation fall back to the application context.
        refresh(null, force, ignoreLocationCache, allowSilent);
    }

    public void refresh(Context context, boolean force, boolean ignoreLocationCache, boolean allowSilent) {
        if (appContext == null) {
            return;
        }
        // When a non-forced refresh finds fresh data, it re-stores the snapshot instead of
        // fetching, so it is re-indexed and listeners are still notified.
        if (!force && snapshot != null && PoetryWeatherCache.isFresh(snapshot)) {
            storeSnapshot(snapshot);
            return;
        }
        if (loading && !force) {
            return;
        }
        loading = true;
        // Claims a new request id before any asynchronous work starts, so every earlier in-flight
        // callback becomes stale.
        int id = ++requestId;

        // A loading placeholder is shown only when there is no usable temperature to keep on
        // screen. The city label comes from the current snapshot, then the manual city, then the
        // last cached city; the fallback flag is true only when neither a snapshot nor a last city
        // exists.
        if (snapshot == null || !snapshot.hasValidWeather || snapshot.temperatureCelsius == null) {
            String cityName = snapshot != null ? snapshot.cityName : null;
            if (cityName == null) {
                PoetryWeatherCityOption manual = PoetryWeatherPreferences.getManualCity(appContext);
                cityName = manual != null ? manual.name : PoetryWeatherCache.getLastCity(appContext);
            }
            boolean fallback = snapshot != null ? snapshot.isFallbackLocation : PoetryWeatherCache.getLastCity(appContext) == null;
            storeSnapshot(PoetryWeatherSnapshot.loading(cityName,
                    snapshot != null ? snapshot.latitude : null,
                    snapshot != null ? snapshot.longitude : null,
                    fallback));
        }

        resolveLocation(context, ignoreLocationCache, location -> onLocationResolved(id, location));
    }

    private void resolveLocation(Context context, boolean ignoreCache, PoetryWeatherLocator.LocationCallback callback) {
        // A saved manual city skips location lookup entirely and is reported with fromCache false,
        // so snapshots built from it are never marked as a fallback location.
        PoetryWeatherCityOption manual = PoetryWeatherPreferences.getManualCity(appContext);
        if (manual != null) {
            callback.onLocation(new PoetryWeatherLocator.LocationResult(
                    manual.name, manual.latitude, manual.longitude, false));
            return;
        }
        PoetryWeatherLocator.locate(context != null ? context : appContext, ignoreCache, callback);
    }

    private void onLocationResolved(int id, PoetryWeatherLocator.LocationResult location) {
        if (id != requestId) {
            return;
        }
        fetchLocationWeather(location, id);
    }

    private void fetchLocationWeather(PoetryWeatherLocator.LocationResult location, int id) {
        // Both outcomes are posted to the main handler before any state is touched, and each
        // re-checks the request id there in case a newer refresh started during the network call.
        WeatherFetcher.fetchWeather(location.latitude, location.longitude,
                new WeatherFetcher.WeatherCallback() {
                    @Override
                    public void onSuccess(PoetryWeatherData weather) {
                        mainHandler.post(() -> handleSuccess(id, location, weather));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(() -> handleFailure(id, location));
                    }

                    private void handleSuccess(int reqId, PoetryWeatherLocator.LocationResult loc,
                                               PoetryWeatherData data) {
                        if (reqId != requestId) {
                            return;
                        }
                        fetchWeatherForLocation(loc, data, reqId);
                    }

                    private void handleFailure(int reqId, PoetryWeatherLocator.LocationResult loc) {
                        if (reqId != requestId) {
                            return;
                        }
                        loading = false;
                        // On failure, the last good cached weather for the same place is kept and
                        // relabelled with the resolved city; otherwise an empty-weather snapshot is
                        // stored.
                        PoetryWeatherSnapshot prev = PoetryWeatherCache.getSnapshot(appContext);
                        // Same place means either an identical city name or latitude and longitude
                        // each within 0.01 degrees. For example, a cached point at 30.005, 120.0
                        // matches a resolved point at 30.0, 120.004.
                        if (prev != null && prev.hasValidWeather && prev.temperatureCelsius != null
                                && ((loc.city != null && loc.city.equals(prev.cityName))
                                || (prev.latitude != null && prev.longitude != null
                                && Math.abs(prev.latitude - loc.latitude) < 0.01
                                && Math.abs(prev.longitude - loc.longitude) < 0.01))) {
                            storeSnapshot(withCity(prev, prev.quote, loc.city, loc.fromCache));
                        } else {
                            storeSnapshot(PoetryWeatherSnapshot.emptyWeather(
                                    loc.city, loc.latitude, loc.longitude, loc.fromCache, null));
                        }
                    }
                });
    }

    private void fetchWeatherForLocation(PoetryWeatherLocator.LocationResult location,
                                         PoetryWeatherData weather, int id) {
        // The primary quote is chosen with an empty exclusion set, so usedQuoteIds affects only
        // requestQuote, not refreshes.
        QuoteFinder.loadQuoteSnippet(appContext,
                WeatherTextFormatter.weatherKeywords(weather.conditionKind),
                new HashSet<>(), null, false,
                quote -> onWeatherFetched(id, location, weather, quote));
    }

    private void onWeatherFetched(int id, PoetryWeatherLocator.LocationResult location,
                                  PoetryWeatherData weather, PoetryWeatherQuoteSnippet quote) {
        if (id != requestId) {
            return;
        }
        if (quote != null) {
            usedQuoteIds.add(quote.quoteId);
        }
        // Only a result whose request id is current reaches here. loading is cleared before
        // storeSnapshot so that listeners notified afterwards see it cleared, and the snapshot is
        // also persisted as the primary cache.
        PoetryWeatherSnapshot built = createSnapshot(location, weather, quote);
        loading = false;
        storeSnapshot(built);
        PoetryWeatherCache.saveSnapshot(appContext, built);
    }

    public void refreshCities(List<PoetryWeatherCityOption> cities) {
        if (appContext == null) {
            return;
        }
        if (cities == null || cities.isEmpty()) {
            return;
        }
        // The primary location is refreshed first without forcing, so fresh data is reused and an
        // in-flight refresh is not restarted.
        refresh(null, false, false, false);
        // A complete primary snapshot is copied under the browse key of the first city it matches,
        // so that city needs no separate fetch.
        if (snapshot != null && snapshot.hasValidWeather && !snapshot.isLoading) {
            for (PoetryWeatherCityOption city : cities) {
                if (matchesCity(snapshot, city)) {
                    snapshotsByKey.put(city.browseKey(), snapshot);
                    PoetryWeatherCache.saveBrowsePreview(appContext, snapshot, city.browseKey());
                    break;
                }
            }
        }
        for (PoetryWeatherCityOption city : cities) {
            // Any city matching the current snapshot, even a loading placeholder, is left to the
            // primary refresh.
            if (snapshot != null && matchesCity(snapshot, city)) {
                continue;
            }
            String key = city.browseKey();
            PoetryWeatherSnapshot existing = snapshotsByKey.get(key);
            // An existing entry is kept if it is fresh or was fetched within the last 120000 ms (2
            // × 60 × 1000). This stops rapid repeat calls from refetching cities whose cached data
            // has gone stale.
            if (existing != null && (PoetryWeatherCache.isFresh(existing)
                    || System.currentTimeMillis() - existing.fetchedAt < 2 * 60 * 1000L)) {
                continue;
            }
            // Set.add returns false when the key is already pending, which is how a duplicate
            // in-flight fetch is avoided.
            if (!pendingKeys.add(key)) {
                continue;
            }
            WeatherFetcher.fetchWeather(city.latitude, city.longitude,
                    new WeatherFetcher.WeatherCallback() {
                        @Override
                        public void onSuccess(PoetryWeatherData weather) {
                            mainHandler.post(() -> fetchCityWeather(city, weather, key));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            mainHandler.post(() -> handleFailure(key, city));
                        }

                        private void handleFailure(String cityKey, PoetryWeatherCityOption failedCity) {
                            // The pending mark is cleared first so a later refreshCities can retry
                            // this city.
                            pendingKeys.remove(cityKey);
                            PoetryWeatherSnapshot prev = snapshotsByKey.get(cityKey);
                            // An earlier valid entry survives a failed fetch unchanged and without
                            // a notification; only a city with no good data gets an empty-weather
                            // placeholder.
                            if (prev != null && prev.hasValidWeather) {
                                return;
                            }
                            snapshotsByKey.put(cityKey, PoetryWeatherSnapshot.emptyWeather(
                                    failedCity.name, failedCity.latitude, failedCity.longitude, false, null));
                            scheduleNotify();
                        }
                    });
        }
    }

    /**
     * Browsed cities are fixed coordinates, so the snapshot is built with fromCache false and
     * never counts as a fallback location.
     */
    private void fetchCityWeather(PoetryWeatherCityOption city, PoetryWeatherData weather, String cityKey) {
        PoetryWeatherLocator.LocationResult location =
                new PoetryWeatherLocator.LocationResult(city.name, city.latitude, city.longitude, false);
        QuoteFinder.loadQuoteSnippet(appContext,
                WeatherTextFormatter.weatherKeywords(weather.conditionKind),
                new HashSet<>(), null, false,
                quote -> onCityWeatherFetched(cityKey, location, weather, quote));
    }

    private void onCityWeatherFetched(String cityKey, PoetryWeatherLocator.LocationResult location,
                                      PoetryWeatherData weather, PoetryWeatherQuoteSnippet quote) {
        // City results carry no request id and always land in the map, but they never replace the
        // current primary snapshot.
        pendingKeys.remove(cityKey);
        PoetryWeatherSnapshot built = createSnapshot(location, weather, quote);
        snapshotsByKey.put(cityKey, built);
        PoetryWeatherCache.saveBrowsePreview(appContext, built, cityKey);
        scheduleNotify();
    }

    /**
     * 切换手动城市并强制刷新天气。
     */
    public void selectCity(Context context, PoetryWeatherCityOption city) {
        // selectCity can run before initialize when given a context; with neither, it does
        // nothing.
        if (appContext == null && context != null) {
            initialize(context);
        }
        if (appContext == null) {
            return;
        }
        // The previous manual city is read before it is overwritten, so the loading placeholder is
        // shown only when the choice actually changes. Passing null clears the manual city, and
        // the forced refresh then goes through the locator.
        PoetryWeatherCityOption previous = PoetryWeatherPreferences.getManualCity(appContext);
        PoetryWeatherPreferences.setManualCity(appContext, city);
        if (city != null) {
            PoetryWeatherSnapshot cached = findSnapshot(city);
            // Complete cached weather for the chosen city is shown at once while the forced
            // refresh still runs behind it.
            if (cached != null && cached.hasValidWeather && cached.temperatureCelsius != null) {
                snapshot = cached;
                storeSnapshot(cached);
            } else if (previous == null || !PoetryWeatherCityOption.isSame(previous, city)) {
                storeSnapshot(PoetryWeatherSnapshot.loading(city.name, city.latitude, city.longitude, false));
            }
        }
        refresh(context, true, false, true);
    }

    public void selectCityNoContext(PoetryWeatherCityOption city) {
        selectCity(null, city);
    }

    public void requestQuote(QuoteCallback callback) {
        // The callback gets null, instead of silence, whenever no settled weather is available or
        // the full quote library is switched off.
        if (appContext == null || snapshot == null || !snapshot.hasValidWeather || snapshot.isLoading) {
            if (callback != null) {
                callback.onQuote(null);
            }
            return;
        }
        if (!PoetryWeatherPreferences.isFullQuoteLibraryEnabled(appContext)) {
            if (callback != null) {
                callback.onQuote(null);
            }
            return;
        }
        QuoteFinder.loadSnippetForKind(appContext, snapshot.quote, snapshot.kind(), usedQuoteIds,
                snippet -> fetchQuote(callback, snippet));
    }

    private void fetchQuote(QuoteCallback callback, PoetryWeatherQuoteSnippet newQuote) {
        if (newQuote != null) {
            usedQuoteIds.add(newQuote.quoteId);
            snapshot = withCity(snapshot, newQuote, snapshot.cityName, snapshot.isFallbackLocation);
            PoetryWeatherCache.saveSnapshot(appContext, snapshot);
            storeSnapshot(snapshot);
            if (callback != null) {
                callback.onQuote(newQuote);
            }
            return;
        }
        // A null result means no quote outside the used set matched, so the set is cleared and one
        // retry is made over the whole pool. applyQuote then reports whatever that retry yields,
        // null included.
        usedQuoteIds.clear();
        QuoteFinder.loadSnippetForKind(appContext, snapshot.quote, snapshot.kind(), usedQuoteIds,
                quote -> applyQuote(callback, quote));
    }

    private void applyQuote(QuoteCallback callback, PoetryWeatherQuoteSnippet quote) {
        if (quote != null) {
            usedQuoteIds.add(quote.quoteId);
            snapshot = withCity(snapshot, quote, snapshot.cityName, snapshot.isFallbackLocation);
            PoetryWeatherCache.saveSnapshot(appContext, snapshot);
            storeSnapshot(snapshot);
        }
        if (callback != null) {
            callback.onQuote(quote);
        }
    }

    private PoetryWeatherSnapshot withCity(PoetryWeatherSnapshot previous,
                                           PoetryWeatherQuoteSnippet quote,
                                           String cityName,
                                           boolean fallbackLocation) {
        // Null coordinates become 0 only so a LocationResult can be built. The originals are
        // restored below: for a previous latitude of null, the location gets 0, but next.latitude
        // is set back to null.
        PoetryWeatherLocator.LocationResult location = new PoetryWeatherLocator.LocationResult(
                cityName,
                previous.latitude != null ? previous.latitude : 0,
                previous.longitude != null ? previous.longitude : 0,
                fallbackLocation
        );
        PoetryWeatherData data = toResult(previous);
        PoetryWeatherSnapshot next = createSnapshot(location, data, quote);
        // createSnapshot stamps the current time, so fetchedAt is restored here; otherwise
        // swapping the quote would make old weather look freshly fetched and skip refreshes.
        next.fetchedAt = previous.fetchedAt;
        next.hasValidWeather = previous.hasValidWeather;
        next.timeZoneIdentifier = previous.timeZoneIdentifier;
        next.latitude = previous.latitude;
        next.longitude = previous.longitude;
        return next;
    }

    /**
     * Apart from precipitation, each assignment pairs with one in createSnapshot with the sides
     * swapped. That way withCity can rebuild a snapshot through createSnapshot and keep its
     * fields, so a field added on one side needs its pair on the other.
     */
    private PoetryWeatherData toResult(PoetryWeatherSnapshot snap) {
        PoetryWeatherData data = new PoetryWeatherData();
        data.currentTemperature = snap.temperatureCelsius != null ? snap.temperatureCelsius : 0;
        data.apparentTemperature = snap.highCelsius;
        data.dewPoint = snap.lowCelsius;
        data.conditionKind = snap.kind();
        data.stationName = snap.conditionText;
        data.province = snap.conditionCharacter;
        data.city = snap.symbolName;
        data.weatherCode = snap.weatherCode;
        data.isDay = snap.isDay;
        data.windDirection = snap.windDirectionText;
        data.updateTime = snap.windScaleText;
        data.weatherText = snap.tonightConditionText;
        data.windSpeed = snap.tonightLowCelsius;
        data.visibility = snap.tonightHighCelsius;
        data.uvIndex = snap.aqiValue;
        data.sunrise = snap.aqiCategoryText;
        data.alertText = snap.forecastHint;
        data.hourlyItems = snap.hourly;
        data.dailyItems = snap.daily;
        data.detailMetrics = snap.details;
        data.timeZoneId = snap.timeZoneIdentifier;
        data.precipitation = snap.details != null ? snap.details.elevationMeters : null;
        return data;
    }

    private String cacheKey(PoetryWeatherSnapshot snap) {
        String name = snap.cityName != null ? snap.cityName : "";
        double lat = snap.latitude != null ? snap.latitude : 0;
        double lng = snap.longitude != null ? snap.longitude : 0;
        // Locale.US keeps the decimal point fixed whatever the device locale is. A null name,
        // latitude 30.123456 and longitude 120.5 give "|30.1235|120.5000".
        return String.format(Locale.US, "%s|%.4f|%.4f", name, lat, lng);
    }

    private boolean matchesCity(PoetryWeatherSnapshot snap, PoetryWeatherCityOption city) {
        // An equal name matches regardless of coordinates. Otherwise both coordinates must be
        // present and each within 0.01 degrees; a snapshot with a null coordinate and a different
        // name never matches.
        if (snap.cityName != null && snap.cityName.equals(city.name)) {
            return true;
        }
        return snap.latitude != null && snap.longitude != null
                && Math.abs(snap.latitude - city.latitude) < 0.01
                && Math.abs(snap.longitude - city.longitude) < 0.01;
    }

    private void storeSnapshot(PoetryWeatherSnapshot snap) {
        // The current snapshot is replaced whatever its state. Only complete, non-loading
        // snapshots are indexed and saved as previews, under both the cacheKey and the manual
        // city's browse key when they match, so getCachedSnapshot finds them for that city.
        snapshot = snap;
        if (snap.hasValidWeather && !snap.isLoading) {
            snapshotsByKey.put(cacheKey(snap), snap);
            PoetryWeatherCache.saveBrowsePreview(appContext, snap, cacheKey(snap));
            PoetryWeatherCityOption manual = PoetryWeatherPreferences.getManualCity(appContext);
            if (manual != null && matchesCity(snap, manual)) {
                snapshotsByKey.put(manual.browseKey(), snap);
                PoetryWeatherCache.saveBrowsePreview(appContext, snap, manual.browseKey());
            }
        }
        scheduleNotify();
    }

    private void scheduleNotify() {
        // Notification is always posted rather than run inline, so listeners run on the main
        // thread after the current store has finished.
        mainHandler.post(this::notifyListeners);
    }

    private void notifyListeners() {
        // The copy-on-write list lets a listener remove itself during this loop without a
        // ConcurrentModificationException.
        for (StoreListener listener : listeners) {
            listener.onStoreUpdated();
        }
        if (appContext != null) {
            appContext.sendBroadcast(new Intent(ACTION_WEATHER_UPDATED));
        }
    }

    private PoetryWeatherSnapshot createSnapshot(PoetryWeatherLocator.LocationResult location,
                                                  PoetryWeatherData weather,
                                                  PoetryWeatherQuoteSnippet quote) {
        PoetryWeatherSnapshot snap = new PoetryWeatherSnapshot();
        snap.cityName = location.city;
        snap.latitude = location.latitude;
        snap.longitude = location.longitude;
        snap.timeZoneIdentifier = weather.timeZoneId;

        // A NaN temperature becomes null, and hasValidWeather below is derived from that, so a
        // fetch without a temperature yields a snapshot without valid weather.
        snap.temperatureCelsius = Double.isNaN(weather.currentTemperature)
                ? null : weather.currentTemperature;
        snap.highCelsius = weather.apparentTemperature;
        snap.lowCelsius = weather.dewPoint;
        snap.conditionKind = weather.conditionKind.name();
        snap.conditionText = weather.stationName;
        snap.conditionCharacter = weather.province;
        snap.symbolName = weather.city;
        snap.weatherCode = weather.weatherCode;
        snap.isDay = weather.isDay;
        snap.windDirectionText = weather.windDirection;
        snap.windScaleText = weather.updateTime;
        snap.tonightConditionText = weather.weatherText;
        snap.tonightLowCelsius = weather.windSpeed;
        snap.tonightHighCelsius = weather.visibility;
        snap.aqiValue = weather.uvIndex;
        snap.aqiCategoryText = weather.sunrise;
        snap.forecastHint = weather.alertText;
        // Null hourly and daily lists are replaced by empty ones, so readers of a snapshot built
        // here can iterate them without a null check.
        snap.hourly = weather.hourlyItems != null ? weather.hourlyItems : new ArrayList<>();
        snap.daily = weather.dailyItems != null ? weather.dailyItems : new ArrayList<>();
        snap.details = weather.detailMetrics;
        if (snap.details != null) {
            // The moon phase is written into the details object for the current time, each time a
            // snapshot is built.
            MoonPhaseCalculator.computeMoonPhase(snap.details, System.currentTimeMillis());
        }
        snap.quote = quote;
        snap.fetchedAt = System.currentTimeMillis();
        snap.isFallbackLocation = location.fromCache;
        snap.isLoading = false;
        snap.hasValidWeather = snap.temperatureCelsius != null;
        return snap;
    }
}
