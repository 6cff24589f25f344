/*
 * Keeps the excerpt background settings in AppPrefs: the mode, a selected index for each of
 * wallpaper, random and card, and the photo and card opacities. It also holds one cached bitmap
 * for the current selection. Mode and index setters check their input first: painting and default
 * are saved as wallpaper, and an index the store's count rejects is dropped. The refresh and
 * preload methods run the bitmap load on a single worker thread and store the result through
 * setCachedBitmap. They then post postBackgroundChanged to the main thread so listeners redraw.
 * getCurrentBitmap only reads the cache and never loads.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.EventModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public final class ExcerptBackgroundManager2 {

    /**
     * Preference keys for the stored mode, the two opacities and one selected index per mode.
     */
    public static final String BACKGROUND_MODE_KEY = "playerExcerptBackgroundMode";
    public static final String PHOTO_OPACITY_KEY = "playerExcerptPhotoOpacity";
    public static final String CARD_OPACITY_KEY = "playerExcerptCardOpacity";
    public static final String WALLPAPER_INDEX_KEY = "playerExcerptWallpaperSelectedIndex";
    public static final String RANDOM_INDEX_KEY = "playerExcerptRandomCurrentIndex";
    public static final String CARD_INDEX_KEY = "playerExcerptCardCurrentIndex";

    /**
     * Used to send the change event and to reset the loading flag on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs loads one at a time in the order they are queued, so a later
     * refresh's result always overwrites an earlier one's.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The painting gallery: its current item gives the painting cache key, and a non-empty gallery
     * makes a painting background count as available.
     */
    private static final ExcerptGallery paintingCache = new ExcerptGallery();

    /**
     * cachedBitmap and cachedKey are replaced together only in setCachedBitmap. A cached bitmap is
     * served only while its key equals the key built from the current preferences, so changing the
     * mode or index makes it stale without clearing it.
     */
    private static Bitmap cachedBitmap;
    private static String cachedKey;
    /**
     * Set while a preload task is queued or running. preloadBackground and preloadRandomBackground
     * share it, so at most one preload from either method is pending at a time.
     */
    private static boolean loading;
    /**
     * Supplied from outside through setPaintingBitmap; it is not persisted.
     */
    private static Bitmap paintingBitmap;

    private ExcerptBackgroundManager2() {
    }

    public static ExcerptBackgroundMode getBackgroundMode() {
        // Normalizing on read as well as on write means callers see wallpaper even if a painting
        // or default value is already stored.
        return normalizeStoredBackgroundMode(
                ExcerptBackgroundMode.fromRawValue(AppPrefs.getString(getContext(), BACKGROUND_MODE_KEY)));
    }

    public static void setBackgroundMode(ExcerptBackgroundMode mode) {
        ExcerptBackgroundMode normalized = normalizeStoredBackgroundMode(mode);
        AppPrefs.putString(getContext(), BACKGROUND_MODE_KEY, normalized.rawValue);
    }

    // Painting and default modes are never stored; they fall back to wallpaper.
    private static ExcerptBackgroundMode normalizeStoredBackgroundMode(ExcerptBackgroundMode mode) {
        if (mode == ExcerptBackgroundMode.PAINTING || mode == ExcerptBackgroundMode.DEFAULT) {
            return ExcerptBackgroundMode.WALLPAPER;
        }
        return mode;
    }

    /**
     * Returns the raw stored index without range checks, or -1 for painting and default, which
     * keep no index.
     */
    public static int getIndex(ExcerptBackgroundMode mode) {
        switch (mode) {
            case WALLPAPER:
                return getWallpaperIndex();
            case RANDOM:
                return getRandomIndex();
            case CARD:
                return getCardIndex();
            case PAINTING:
                return -1;
            case DEFAULT:
            default:
                return -1;
        }
    }

    /**
     * Painting and default have no stored index, so setting one for them is silently ignored.
     */
    public static void setIndex(ExcerptBackgroundMode mode, int index) {
        switch (mode) {
            case WALLPAPER:
                setWallpaperIndex(index);
                return;
            case RANDOM:
                setRandomIndex(index);
                return;
            case CARD:
                setCardIndex(index);
                return;
            case PAINTING:
            case DEFAULT:
                return;
        }
    }

    public static int getWallpaperIndex() {
        // Not checked against the current wallpaper count; loadBitmap and getCurrentKey pass it
        // through safeIndex before use.
        return AppPrefs.getInt(getContext(), WALLPAPER_INDEX_KEY);
    }

    public static void setWallpaperIndex(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        Integer validIndex = ExcerptBackgroundPolicy.validIndexOrNull(index, store.getWallpaperCount());
        // A rejected index leaves the stored value unchanged rather than being clamped.
        if (validIndex == null) return;
        AppPrefs.putInt(getContext(), WALLPAPER_INDEX_KEY, validIndex);
    }

    public static int getRandomIndex() {
        return AppPrefs.getInt(getContext(), RANDOM_INDEX_KEY);
    }

    public static void setRandomIndex(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        Integer validIndex = ExcerptBackgroundPolicy.validIndexOrNull(index, store.getRandomCount());
        if (validIndex == null) return;
        AppPrefs.putInt(getContext(), RANDOM_INDEX_KEY, validIndex);
    }

    public static int getCardIndex() {
        return AppPrefs.getInt(getContext(), CARD_INDEX_KEY);
    }

    public static void setCardIndex(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        Integer validIndex = ExcerptBackgroundPolicy.validIndexOrNull(index, store.getCardCount());
        if (validIndex == null) return;
        AppPrefs.putInt(getContext(), CARD_INDEX_KEY, validIndex);
    }

    public static float getPhotoOpacity() {
        float saved = AppPrefs.getFloat(getContext(), PHOTO_OPACITY_KEY);
        // A saved value of zero or below is treated as unset and gives 0.8, so an opacity of
        // exactly 0 reads back as 0.8; other values pass through clampUnit.
        if (saved <= 0) {
            return 0.8f;
        }
        return ExcerptBackgroundPolicy.clampUnit(saved);
    }

    public static void setPhotoOpacity(float opacity) {
        AppPrefs.putFloat(getContext(), PHOTO_OPACITY_KEY, ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static float getCardOpacity() {
        float saved = AppPrefs.getFloat(getContext(), CARD_OPACITY_KEY);
        // Same rule as the photo opacity, but the default is 0.4.
        if (saved <= 0) {
            return 0.4f;
        }
        return ExcerptBackgroundPolicy.clampUnit(saved);
    }

    public static void setCardOpacity(float opacity) {
        AppPrefs.putFloat(getContext(), CARD_OPACITY_KEY, ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static boolean hasAvailableBackground() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        // Wallpaper counts as present if the store reports one or has a positive count. Painting
        // counts if a bitmap was set or the gallery is non-empty. The mode then decides which of
        // these applies.
        return ExcerptBackgroundPolicy.isRevealable(getBackgroundMode(),
                store.hasWallpaper() || store.getWallpaperCount() > 0, store.getRandomCount(),
                paintingBitmap != null || paintingCache.getCount() > 0);
    }

    public static boolean hasCardBackground() {
        return ExcerptBackgroundPolicy.isCardWithCount(getBackgroundMode(),
                ExcerptBackgroundStore.getInstance().getCardCount());
    }

    /**
     * Only random and card modes advance; for any other mode, or when nothing is available, the
     * method returns without queuing a reload. After advancing, the bitmap is reloaded off the
     * main thread and the event is posted with force set to true.
     */
    public static void refreshBackground() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (mode == ExcerptBackgroundMode.RANDOM && hasAvailableBackground()) {
            Integer nextIndex = ExcerptBackgroundPolicy.nextIndex(getRandomIndex(), store.getRandomCount());
            // A null next index leaves the stored index as it is, but the reload below is still
            // queued.
            if (nextIndex != null) {
                AppPrefs.putInt(getContext(), RANDOM_INDEX_KEY, nextIndex);
            }
        } else if (mode == ExcerptBackgroundMode.CARD && hasCardBackground()) {
            Integer nextIndex = ExcerptBackgroundPolicy.nextIndex(getCardIndex(), store.getCardCount());
            if (nextIndex != null) {
                AppPrefs.putInt(getContext(), CARD_INDEX_KEY, nextIndex);
            }
        } else {
            return;
        }

        executor.execute(() -> {
            // The key and bitmap are computed when the task runs on the worker thread, so they
            // reflect the preferences at that moment, not at call time.
            setCachedBitmap(getCurrentKey(), loadBitmap());
            mainHandler.post(() -> postBackgroundChanged(true));
        });
    }

    public static synchronized Bitmap getCurrentBitmap() {
        String key = getCurrentKey();
        // A recycled bitmap counts as a miss even when the key matches.
        if (key != null && key.equals(cachedKey) && cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        if (getBackgroundMode() == ExcerptBackgroundMode.PAINTING
                && paintingBitmap != null && !paintingBitmap.isRecycled()) {
            // In painting mode the externally supplied bitmap is cached under the current painting
            // key, so the next call hits the first branch.
            setCachedBitmap(key, paintingBitmap);
            return paintingBitmap;
        }
        return null;
    }

    /**
     * Does nothing if the current bitmap is already cached or a preload is pending. Otherwise it
     * loads in the background and posts the event with force set to false.
     */
    public static void preloadBackground() {
        if (getCurrentBitmap() != null || loading) {
            return;
        }
        loading = true;
        executor.execute(() -> {
            try {
                setCachedBitmap(getCurrentKey(), loadBitmap());
                mainHandler.post(() -> postBackgroundChanged(false));
            } finally {
                // In finally so the flag is cleared even if loadBitmap throws; the reset goes
                // through the main handler.
                mainHandler.post(() -> loading = false);
            }
        });
    }

    /**
     * Advances the random index whatever the current mode is, and caches the new bitmap under the
     * random key without going through loadBitmap. If nextIndex gives null, nothing is saved or
     * queued.
     */
    public static void refreshRandomBackground() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        Integer nextIndex = ExcerptBackgroundPolicy.nextIndex(getRandomIndex(), store.getRandomCount());
        if (nextIndex == null) return;
        AppPrefs.putInt(getContext(), RANDOM_INDEX_KEY, nextIndex);

        executor.execute(() -> {
            // The key format "player-random:<index>" is the one getRandomBitmap looks up, for
            // example "player-random:3".
            setCachedBitmap("player-random:" + nextIndex,
                    store.getRandomBitmap(nextIndex));
            mainHandler.post(() -> postBackgroundChanged(true));
        });
    }

    /**
     * Only a cache lookup under the random key with a range-checked index; it never loads and
     * returns null on a miss or an empty store.
     */
    public static synchronized Bitmap getRandomBitmap() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getRandomCount() < 1) {
            return null;
        }
        String key = "player-random:" + safeIndex(getRandomIndex(), store.getRandomCount());
        if (key.equals(cachedKey) && cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        return null;
    }

    public static void preloadRandomBackground() {
        if (getRandomBitmap() != null || loading) {
            return;
        }
        loading = true;
        executor.execute(() -> {
            try {
                ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
                if (store.getRandomCount() < 1) {
                    // Returning inside try still runs the finally block, so the loading flag is
                    // reset on this path too.
                    return;
                }
                int index = safeIndex(getRandomIndex(), store.getRandomCount());
                setCachedBitmap("player-random:" + index,
                        store.getRandomBitmap(index));
                mainHandler.post(() -> postBackgroundChanged(false));
            } finally {
                mainHandler.post(() -> loading = false);
            }
        });
    }

    /**
     * Runs synchronously; in this class it is called only from worker-thread tasks. Each stored
     * index goes through safeIndex, so an out-of-range value loads the first item instead.
     */
    public static Bitmap loadBitmap() {
        ExcerptBackgroundStore library = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = getBackgroundMode();
        switch (mode) {
            case WALLPAPER:
                return library.getWallpaperBitmap(safeIndex(getWallpaperIndex(), library.getWallpaperCount()));
            case RANDOM:
                return library.getRandomBitmap(safeIndex(getRandomIndex(), library.getRandomCount()));
            case CARD:
                return library.getCardBitmap(safeIndex(getCardIndex(), library.getCardCount()));
            case PAINTING:
                return paintingBitmap;
            case DEFAULT:
            default:
                return null;
        }
    }

    /**
     * Builds the cache key for the current selection, or null in default mode, which never matches
     * the cache. For example, wallpaper mode with stored index 2 and five wallpapers gives
     * "player-" + rawValue + ":2".
     */
    private static String getCurrentKey() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.DEFAULT) {
            return null;
        }
        if (mode == ExcerptBackgroundMode.PAINTING) {
            ExcerptGallery cache = paintingCache;
            ExcerptGallery.ExcerptImageItem current = cache.getCurrent();
            if (current == null) {
                return "player-painting";
            }
            // Uses the image if it is non-empty, otherwise the cover. If both are missing, the
            // gallery's current index becomes the key suffix.
            Object stableId = current.image == null || current.image.isEmpty()
                    ? current.cover : current.image;
            if (stableId == null) {
                stableId = cache.getCurrentIndex();
            }
            return "player-painting:" + stableId;
        }
        ExcerptBackgroundStore library = ExcerptBackgroundStore.getInstance();
        int index;
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            index = safeIndex(getWallpaperIndex(), library.getWallpaperCount());
        } else if (mode == ExcerptBackgroundMode.CARD) {
            index = safeIndex(getCardIndex(), library.getCardCount());
        } else {
            // Covers random mode and any mode not handled above.
            index = safeIndex(getRandomIndex(), library.getRandomCount());
        }
        return "player-" + mode.rawValue + ":" + index;
    }

    // Out-of-range indexes fall back to the first item.
    private static int safeIndex(int index, int count) {
        // An empty collection also yields 0. For example, safeIndex(2, 3) is 2, while safeIndex(5,
        // 3) and safeIndex(-1, 3) are both 0.
        if (count <= 0) {
            return 0;
        }
        if (index >= 0 && index < count) {
            return index;
        }
        return 0;
    }

    public static ExcerptGallery getPaintingCache() {
        return paintingCache;
    }

    /**
     * Always stores the bitmap, and null is accepted. The cache is updated right away only in
     * painting mode, so getCurrentBitmap can serve it without a load.
     */
    public static void setPaintingBitmap(Bitmap bitmap) {
        paintingBitmap = bitmap;
        if (getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            setCachedBitmap(getCurrentKey(), bitmap);
        }
    }

    public static Bitmap getPaintingBitmap() {
        return paintingBitmap;
    }

    /**
     * Random mode needs at least two items; wallpaper and card need one. Below that, the index is
     * reset and the mode moves to wallpaper if it was the active one.
     */
    public static void clampIndex(ExcerptBackgroundMode mode) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        switch (mode) {
            case WALLPAPER:
                clampStoredIndex(WALLPAPER_INDEX_KEY, store.getWallpaperCount(),
                        ExcerptBackgroundMode.WALLPAPER, 1);
                break;
            case RANDOM:
                clampStoredIndex(RANDOM_INDEX_KEY, store.getRandomCount(),
                        ExcerptBackgroundMode.RANDOM, 2);
                break;
            case CARD:
                clampStoredIndex(CARD_INDEX_KEY, store.getCardCount(),
                        ExcerptBackgroundMode.CARD, 1);
                break;
            case PAINTING:
            case DEFAULT:
                break;
        }
    }

    public static void clampCardIndex() {
        clampIndex(ExcerptBackgroundMode.CARD);
    }

    // With too few items the index is reset and the mode leaves to wallpaper;
    // otherwise an out-of-range index is moved to the last item.
    private static void clampStoredIndex(String key, int count,
                                         ExcerptBackgroundMode mode, int minCount) {
        if (count < minCount) {
            AppPrefs.putInt(getContext(), key, 0);
            if (getBackgroundMode() == mode) {
                setBackgroundMode(ExcerptBackgroundMode.WALLPAPER);
            }
            return;
        }

        int currentIndex = AppPrefs.getInt(getContext(), key);
        // Unlike safeIndex, this moves the index to the last item. For example, count 3 with a
        // stored 7 or -1 both become 2.
        if (currentIndex < 0 || currentIndex >= count) {
            AppPrefs.putInt(getContext(), key, count - 1);
        }
    }

    private static Context getContext() {
        // The application context must already be set before any method here reads or writes
        // preferences.
        return XichuangzhuApplication.appContext;
    }

    public static void postBackgroundChanged(boolean force) {
        // Sends an EventModel carrying the force flag on the default EventBus. Refresh paths pass
        // true and preload paths pass false.
        EventBus.getDefault().post(new EventModel(6691, force));
    }

    /**
     * Synchronized with getCurrentBitmap and getRandomBitmap, so a reader never sees one load's
     * key paired with another load's bitmap.
     */
    private static synchronized void setCachedBitmap(String key, Bitmap bitmap) {
        cachedKey = key;
        cachedBitmap = bitmap;
    }
}
