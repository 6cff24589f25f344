/*
 * Stores the excerpt page's background choice and the images behind it. For the wallpaper, card
 * and random modes, it keeps a JSON list of image names in AppPrefs, a parallel JSON list of pay
 * kinds and a selected index. Names that are policy background keys resolve to drawable resources;
 * all other names are JPEG files in filesDir/QuoteExcerptBackground. Painting mode lives only in
 * memory: a gallery plus one bitmap, dropped at construction if painting was the saved mode. Two
 * in-memory slots, keyed by "mode:name" strings, hold the current image and a prefetched next
 * image. Card and random modes also keep a pending next index, which commitIndex persists.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 摘抄背景本地存储单例。
 * 轻量选择状态委托 AppPrefs；背景图片文件落盘到 filesDir/QuoteExcerptBackground/。
 */
public class ExcerptBackgroundStore {

    // 偏好键
    public static final String KEY_BACKGROUND_MODE = "quoteExcerptBackgroundMode";
    /**
     * Stored as the strings "1" and "0" rather than as a boolean.
     */
    public static final String KEY_LEGACY = "quoteExcerptLegacy";
    public static final String KEY_PHOTO_OPACITY = "quoteExcerptPhotoOpacity";
    public static final String KEY_CARD_OPACITY = "quoteExcerptCardOpacity";
    /**
     * Each *FileNames key holds a JSON array of names. The matching *PayKinds key holds a JSON int
     * array in the same order, and loadPayKinds pads or trims it to the name count.
     */
    public static final String KEY_RANDOM_FILE_NAMES = "quoteExcerptRandomFileNames";
    public static final String KEY_RANDOM_CURRENT_INDEX = "quoteExcerptRandomCurrentIndex";
    public static final String KEY_CARD_FILE_NAMES = "quoteExcerptCardFileNames";
    public static final String KEY_CARD_CURRENT_INDEX = "quoteExcerptCardCurrentIndex";
    public static final String KEY_WALLPAPER_FILE_NAMES = "quoteExcerptWallpaperFileNames";
    public static final String KEY_WALLPAPER_SELECTED_INDEX = "quoteExcerptWallpaperSelectedIndex";
    public static final String KEY_WALLPAPER_PAY_KINDS = "quoteExcerptWallpaperPayKinds";
    public static final String KEY_RANDOM_PAY_KINDS = "quoteExcerptRandomPayKinds";
    public static final String KEY_CARD_PAY_KINDS = "quoteExcerptCardPayKinds";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ExcerptBackgroundStore instance;

    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclasses keep the generic element type, so Gson builds a
     * List<String> or List<Integer> instead of raw maps or doubles.
     */
    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {
    }.getType();
    private static final Type INT_LIST_TYPE = new TypeToken<List<Integer>>() {
    }.getType();

    /**
     * Always the application context, so this long-lived singleton holds no reference to the
     * component that created it.
     */
    private final Context appContext;
    /**
     * Lives under getFilesDir, not the system cache, so stored backgrounds persist until deleted
     * here.
     */
    private final File cacheDir;

    /** 画作图库 */
    private final ExcerptGallery paintings = new ExcerptGallery();
    /**
     * Only read and written through its getter and setter; the setter floors it at 0.
     */
    private int paintingCount;
    private Bitmap paintingBitmap;
    /**
     * Pending "next" indices for random and card mode. Null means not yet computed. They are
     * cleared whenever the list, the current index or the mode changes, so resolveIndex draws a
     * fresh candidate.
     */
    private Integer randomIndex;
    private Integer cardIndex;

    /** 主缓存：当前选中背景的结果图。 */
    private String primaryKey;
    /**
     * Key and bitmap always change together through cachePrimaryBitmap, which refuses null or
     * recycled bitmaps.
     */
    private Bitmap primaryBitmap;
    /** 次缓存：下一页结果图（预取用）。 */
    private String secondaryKey;
    /**
     * Filled by callers with the image for getCurrentItemKey. cachedBitmapFor can copy it into the
     * primary slot.
     */
    private Bitmap secondaryBitmap;

    /**
     * Makes the storage directory before any write. resetPaintingMode runs last, because it reads
     * prefs through appContext, which must already be set.
     */
    ExcerptBackgroundStore(Context context) {
        appContext = context.getApplicationContext();
        cacheDir = new File(appContext.getFilesDir(), "QuoteExcerptBackground");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        resetPaintingMode();
    }

    /**
     * Double-checked locking. XichuangzhuApplication.appContext must be set before the first call.
     */
    public static ExcerptBackgroundStore getInstance() {
        if (instance == null) {
            synchronized (ExcerptBackgroundStore.class) {
                if (instance == null) {
                    instance = new ExcerptBackgroundStore(XichuangzhuApplication.appContext);
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return appContext;
    }

    /** 底部导航栏的高度（px），卡片的下边距要让出这一段；取不到时为 0。 */
    public int getBottomInset() {
        // Looks up the platform's own dimension by name in the "android" package. getIdentifier
        // returns 0 when it is absent, which gives the 0 fallback.
        int id = appContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public ExcerptGallery getPaintings() {
        return paintings;
    }

    public Bitmap getPaintingBitmap() {
        return paintingBitmap;
    }

    /**
     * Besides storing the bitmap, makes it the primary cache entry under the key for the gallery's
     * current index. A null or recycled bitmap clears the field but leaves the caches alone.
     */
    public void setPaintingBitmap(Bitmap bitmap) {
        paintingBitmap = bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            String selectedKey = itemKey(ExcerptBackgroundMode.PAINTING, paintings.getCurrentIndex());
            cachePrimaryBitmap(selectedKey, bitmap);
        }
    }

    public void setPaintingCount(int count) {
        // Negative counts are stored as 0.
        paintingCount = Math.max(0, count);
    }

    public int getPaintingCount() {
        return paintingCount;
    }

    public boolean hasPaintingBitmap() {
        Bitmap bitmap = paintingBitmap;
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Drops only the cache slots whose keys itemKey built for painting mode (the "painting:"
     * prefix); wallpaper, card and random entries stay cached.
     */
    public void clearPainting() {
        paintings.clear();
        paintingBitmap = null;
        if (primaryKey != null && primaryKey.startsWith("painting:")) {
            primaryKey = null;
            primaryBitmap = null;
        }
        if (secondaryKey != null && secondaryKey.startsWith("painting:")) {
            secondaryKey = null;
            secondaryBitmap = null;
        }
    }

    public boolean isLegacy() {
        // Anything other than "1", including a missing value, reads as false.
        return "1".equals(AppPrefs.getString(getContext(), KEY_LEGACY));
    }

    public void setLegacy(boolean legacy) {
        AppPrefs.putString(getContext(), KEY_LEGACY, legacy ? "1" : "0");
    }

    public float getPhotoOpacity() {
        float value = AppPrefs.getFloat(getContext(), KEY_PHOTO_OPACITY);
        // A missing or non-positive stored value yields the default 0.8; any other value is passed
        // through the policy's clampUnit.
        if (value <= 0) {
            return 0.8f;
        }
        return ExcerptBackgroundPolicy.clampUnit(value);
    }

    public void setPhotoOpacity(float value) {
        AppPrefs.putFloat(getContext(), KEY_PHOTO_OPACITY, ExcerptBackgroundPolicy.clampUnit(value));
    }

    public float getCardOpacity() {
        float value = AppPrefs.getFloat(getContext(), KEY_CARD_OPACITY);
        // Same rule as the photo opacity, with a default of 0.4.
        if (value <= 0) {
            return 0.4f;
        }
        return ExcerptBackgroundPolicy.clampUnit(value);
    }

    public void setCardOpacity(float value) {
        AppPrefs.putFloat(getContext(), KEY_CARD_OPACITY, ExcerptBackgroundPolicy.clampUnit(value));
    }

    public ExcerptBackgroundMode getBackgroundMode() {
        return ExcerptBackgroundMode.fromRawValue(AppPrefs.getString(getContext(), KEY_BACKGROUND_MODE));
    }

    public void setBackgroundMode(ExcerptBackgroundMode mode) {
        // Any mode change discards both pending indices, since they belong to the previous list.
        AppPrefs.putString(getContext(), KEY_BACKGROUND_MODE, mode.rawValue);
        clearIndices();
    }

    /**
     * Every call parses the JSON again and returns a separate list, so callers such as
     * removeItemAt may change it without touching the stored value.
     */
    public List<String> getWallpaperFileNames() {
        return loadNameList(KEY_WALLPAPER_FILE_NAMES);
    }

    public List<String> getCardFileNames() {
        return loadNameList(KEY_CARD_FILE_NAMES);
    }

    public List<String> getRandomFileNames() {
        return loadNameList(KEY_RANDOM_FILE_NAMES);
    }

    /**
     * The counts parse the whole list each time, so loops that call them repeatedly pay for a
     * parse per call.
     */
    public int getWallpaperCount() {
        return getWallpaperFileNames().size();
    }

    public int getCardCount() {
        return getCardFileNames().size();
    }

    public int getRandomCount() {
        return getRandomFileNames().size();
    }

    /**
     * The stored indices are returned as they are, with no range check; loadCurrentBitmap and the
     * policy calls deal with out-of-range values.
     */
    public int getWallpaperIndex() {
        return AppPrefs.getInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX);
    }

    public int getCardCurrentIndex() {
        return AppPrefs.getInt(getContext(), KEY_CARD_CURRENT_INDEX);
    }

    public int getRandomIndex() {
        return AppPrefs.getInt(getContext(), KEY_RANDOM_CURRENT_INDEX);
    }

    public void setWallpaperIndex(int index) {
        // The write happens only when the policy accepts the index for the current count; a null
        // result leaves the stored selection unchanged.
        Integer clamped = ExcerptBackgroundPolicy.validIndexOrNull(index, getWallpaperCount());
        if (clamped != null) {
            AppPrefs.putInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX, clamped.intValue());
        }
    }

    public void setCardIndex(int index) {
        Integer clamped = ExcerptBackgroundPolicy.validIndexOrNull(index, getCardCount());
        if (clamped != null) {
            AppPrefs.putInt(getContext(), KEY_CARD_CURRENT_INDEX, clamped.intValue());
            // Clears the pending card index so it is recomputed against the new current index
            // instead of perhaps equalling it.
            clearIndexFor(ExcerptBackgroundMode.CARD);
        }
    }

    public void setRandomIndex(int index) {
        Integer clamped = ExcerptBackgroundPolicy.validIndexOrNull(index, getRandomCount());
        if (clamped != null) {
            AppPrefs.putInt(getContext(), KEY_RANDOM_CURRENT_INDEX, clamped.intValue());
            clearIndexFor(ExcerptBackgroundMode.RANDOM);
        }
    }

    /**
     * An out-of-range index falls back to item 0. With 3 names and index 5, item 0 is checked. A
     * policy key counts as present when a drawable of that name exists, and a file name when the
     * file exists in cacheDir.
     */
    private boolean hasItemAt(List<String> fileNames, int index) {
        if (fileNames == null || fileNames.isEmpty()) {
            return false;
        }
        int clamped = index;
        if (clamped < 0 || clamped >= fileNames.size()) {
            clamped = 0;
        }
        String name = fileNames.get(clamped);
        if (ExcerptBackgroundPolicy.isPolicyBackgroundKey(name)) {
            return resourceId(name) != 0;
        }
        return new File(cacheDir, name).exists();
    }

    public int countFor(ExcerptBackgroundMode mode) {
        return getFileNamesFor(mode).size();
    }

    /**
     * Painting and default modes keep no stored index here and report -1.
     */
    public int getIndexFor(ExcerptBackgroundMode mode) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return getWallpaperIndex();
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return getCardCurrentIndex();
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return getRandomIndex();
        }
        return -1;
    }

    public void setIndexFor(ExcerptBackgroundMode mode, int index) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            setWallpaperIndex(index);
        } else if (mode == ExcerptBackgroundMode.CARD) {
            setCardIndex(index);
        } else if (mode == ExcerptBackgroundMode.RANDOM) {
            setRandomIndex(index);
        }
    }

    /**
     * Any other mode gets a fresh empty list, so counts for it are 0.
     */
    public List<String> getFileNamesFor(ExcerptBackgroundMode mode) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return getWallpaperFileNames();
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return getCardFileNames();
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return getRandomFileNames();
        }
        return new ArrayList<>();
    }

    public int getBackgroundCount() {
        return countFor(getBackgroundMode());
    }

    /**
     * Returns null for out-of-range indices and for entries backed by a drawable resource.
     */
    public File getBackgroundFile(int index) {
        Object source = getBackgroundSource(getBackgroundMode(), index);
        return source instanceof File ? (File) source : null;
    }

    /**
     * The result is an Integer drawable id for a policy key, a File for a stored image, or null.
     * For example, a key with no matching drawable, or a file that no longer exists, gives null
     * rather than a broken reference.
     */
    public Object getBackgroundSource(ExcerptBackgroundMode mode, int index) {
        List<String> fileNames = getFileNamesFor(mode);
        if (index < 0 || index >= fileNames.size()) {
            return null;
        }
        String name = fileNames.get(index);
        if (ExcerptBackgroundPolicy.isPolicyBackgroundKey(name)) {
            int resId = resourceId(name);
            return resId != 0 ? resId : null;
        }
        File file = new File(cacheDir, name);
        return file.exists() ? file : null;
    }

    /**
     * Out-of-range indices, and modes without a list, report pay kind 0.
     */
    public int getPayKind(ExcerptBackgroundMode mode, int index) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return payKindAtIndex(KEY_WALLPAPER_PAY_KINDS, getWallpaperCount(), index);
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return payKindAtIndex(KEY_CARD_PAY_KINDS, getCardCount(), index);
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return payKindAtIndex(KEY_RANDOM_PAY_KINDS, getRandomCount(), index);
        }
        return 0;
    }

    public int getPayKindAt(int index) {
        return getPayKind(getBackgroundMode(), index);
    }

    /**
     * Tries the in-memory slots first. On a miss it decodes the current item from disk or
     * resources and stores it as primary under getCurrentKey. cachePrimaryBitmap ignores a null
     * result, so a failed decode is retried on the next call.
     */
    public Bitmap getBackgroundBitmap() {
        Bitmap active = getActiveBitmap();
        if (active != null) {
            return active;
        }
        Bitmap bitmap = loadCurrentBitmap();
        cachePrimaryBitmap(getCurrentKey(), bitmap);
        return bitmap;
    }

    /**
     * For card and random, currentSelectionIndex gives the pending next index, not the stored
     * current one, so this decodes the upcoming image. Nothing here is cached.
     */
    public Bitmap getSelectedBitmap() {
        Integer index = currentSelectionIndex();
        if (index == null) {
            return null;
        }
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return getWallpaperBitmap(index);
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return getCardBitmap(index);
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return getRandomBitmap(index);
        }
        return null;
    }

    /**
     * The key of the pending next item, which getSecondaryBitmap uses to find a prefetched image.
     */
    public String getCurrentItemKey() {
        Integer index = currentSelectionIndex();
        return index == null ? null : itemKey(getBackgroundMode(), index);
    }

    /**
     * Replaces whatever the slot held without recycling it; the earlier bitmap may still be shown
     * elsewhere.
     */
    public void cachePrimaryBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        primaryKey = key;
        primaryBitmap = bitmap;
    }

    public void cacheSecondaryBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        secondaryKey = key;
        secondaryBitmap = bitmap;
    }

    /**
     * In painting mode, a live painting bitmap wins over the key cache. Otherwise a lookup by the
     * current key moves a secondary hit into the primary slot.
     */
    public Bitmap getActiveBitmap() {
        if (getBackgroundMode() == ExcerptBackgroundMode.PAINTING && hasPaintingBitmap()) {
            return paintingBitmap;
        }
        return cachedBitmapFor(getCurrentKey(), true);
    }

    public Bitmap getSecondaryBitmap() {
        // Looks up the next item's key without promotion, so the primary slot stays untouched.
        return cachedBitmapFor(getCurrentItemKey(), false);
    }

    /**
     * Card and random fall back to item 0 when the stored index is out of range. Wallpaper passes
     * its index through, so an out-of-range wallpaper index gives null.
     */
    public Bitmap loadCurrentBitmap() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return getSelectedWallpaperBitmap();
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            int index = getCardCurrentIndex();
            return getCardBitmap(index >= 0 && index < getCardCount() ? index : 0);
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            int index = getRandomIndex();
            return getRandomBitmap(index >= 0 && index < getRandomCount() ? index : 0);
        }
        if (mode == ExcerptBackgroundMode.PAINTING) {
            return paintingBitmap;
        }
        return null;
    }

    public Bitmap getSelectedWallpaperBitmap() {
        return getWallpaperBitmap(getWallpaperIndex());
    }

    public Bitmap getWallpaperBitmap(int index) {
        return loadBitmapAt(getWallpaperFileNames(), index);
    }

    public Bitmap getCardBitmap(int index) {
        return loadBitmapAt(getCardFileNames(), index);
    }

    public Bitmap getRandomBitmap(int index) {
        return loadBitmapAt(getRandomFileNames(), index);
    }

    /**
     * Combines the two readiness checks below into the policy's page-canvas state.
     */
    public ExcerptBackgroundPolicy.PageCanvas getCanvasState() {
        return ExcerptBackgroundPolicy.pageCanvasFor(isCanvasReady(), isCardModeReady());
    }

    /**
     * Wallpaper readiness uses hasWallpaper, which checks that the selected file or resource
     * really exists, not just that the list is non-empty.
     */
    public boolean isCanvasReady() {
        return ExcerptBackgroundPolicy.isRevealable(
                getBackgroundMode(),
                hasWallpaper(),
                getRandomCount(),
                hasPaintingBitmap()
        );
    }

    public boolean isCardModeReady() {
        return ExcerptBackgroundPolicy.isCardWithCount(getBackgroundMode(), getCardCount());
    }

    public boolean hasWallpaper() {
        return hasItemAt(getWallpaperFileNames(), getWallpaperIndex());
    }

    /**
     * Writes the pending candidate as the new current index and clears it. The second resolveIndex
     * then draws a fresh candidate, which isUsableIndex requires to differ from the new current
     * whenever there are two or more items. Returns null outside card and random mode, or when no
     * candidate resolves.
     */
    public Integer commitIndex() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode != ExcerptBackgroundMode.CARD && mode != ExcerptBackgroundMode.RANDOM) {
            return null;
        }
        Integer index = resolveIndex(mode);
        if (index == null) {
            return null;
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            AppPrefs.putInt(getContext(), KEY_CARD_CURRENT_INDEX, index.intValue());
            cardIndex = null;
        } else {
            AppPrefs.putInt(getContext(), KEY_RANDOM_CURRENT_INDEX, index.intValue());
            randomIndex = null;
        }
        // 预先生成下一个候选索引
        resolveIndex(mode);
        return index;
    }

    /**
     * An existing card list is left as it is and reported as success. Otherwise the policy's
     * built-in keys become the card list, but only when there are at least 24 of them.
     */
    public boolean initDefaultCards() {
        if (getCardCount() > 0) {
            return true;
        }
        List<String> names = new ArrayList<>(Arrays.asList(ExcerptBackgroundPolicy.BACKGROUND_KEYS));
        if (names.size() < 24) {
            return false;
        }
        saveNameList(KEY_CARD_FILE_NAMES, names);
        // An empty pay-kind list is enough, because loadPayKinds pads it with 0 for every card.
        saveIntList(KEY_CARD_PAY_KINDS, new ArrayList<Integer>());
        AppPrefs.putInt(getContext(), KEY_CARD_CURRENT_INDEX, 0);
        clearIndexFor(ExcerptBackgroundMode.CARD);
        return true;
    }

    public boolean replaceCardBitmaps(List<Bitmap> bitmaps, int minCount) {
        return replaceCardBitmapsWithPayKinds(bitmaps, minCount, null);
    }

    public boolean replaceCardBitmapsWithPayKinds(List<Bitmap> bitmaps, int minCount, List<Integer> payKinds) {
        // Keeps at most 100 usable bitmaps. The minCount check here stops early, before any file
        // is written.
        BitmapBatch incoming = collectBitmaps(bitmaps, payKinds, 100);
        if (incoming.bitmaps.size() < minCount) {
            return false;
        }
        List<String> saved = new ArrayList<>();
        List<Integer> savedKinds = new ArrayList<>();
        int sequence = 0;
        for (int i = 0; i < incoming.bitmaps.size(); i++) {
            // sequence grows only after a successful write, so the saved names are numbered 0, 1,
            // 2… with no gaps. The UUID keeps each name unique against earlier batches.
            String fileName = "card-" + sequence + "-" + UUID.randomUUID().toString() + ".jpg";
            if (saveBitmapFile(incoming.bitmaps.get(i), fileName)) {
                saved.add(fileName);
                savedKinds.add(incoming.payKinds.get(i));
                sequence++;
            }
        }
        // A batch that writes too few files is removed from disk, and the stored list is left
        // unchanged.
        if (saved.size() < minCount) {
            deleteStoredFiles(saved);
            return false;
        }
        // The new list is saved before the old files are deleted. The UUID names never collide, so
        // deleting the previous files cannot remove anything just written.
        List<String> previous = getCardFileNames();
        saveNameList(KEY_CARD_FILE_NAMES, saved);
        deleteStoredFiles(previous);
        saveIntList(KEY_CARD_PAY_KINDS, savedKinds);
        // The new list starts at its first entry, and the stale pending index is dropped.
        AppPrefs.putInt(getContext(), KEY_CARD_CURRENT_INDEX, 0);
        clearIndexFor(ExcerptBackgroundMode.CARD);
        return true;
    }

    /**
     * Writes the given bytes as they are, without decoding or re-encoding, then swaps the list the
     * same way replaceCardBitmapsWithPayKinds does.
     */
    public boolean replaceCardBytes(List<byte[]> originals, int minCount, List<Integer> payKinds) {
        List<String> saved = new ArrayList<>();
        List<Integer> savedKinds = new ArrayList<>();
        if (!saveImageBatch(originals, payKinds, 100, minCount, "card-", saved, savedKinds)) {
            return false;
        }
        List<String> previous = getCardFileNames();
        saveNameList(KEY_CARD_FILE_NAMES, saved);
        deleteStoredFiles(previous);
        saveIntList(KEY_CARD_PAY_KINDS, savedKinds);
        AppPrefs.putInt(getContext(), KEY_CARD_CURRENT_INDEX, 0);
        clearIndexFor(ExcerptBackgroundMode.CARD);
        return true;
    }

    public boolean replaceRandomBitmaps(List<Bitmap> bitmaps, int minCount) {
        return replaceRandomBitmapsWithPayKinds(bitmaps, minCount, null);
    }

    /**
     * Same flow as the card replacement, with "random-" names and the random keys.
     */
    public boolean replaceRandomBitmapsWithPayKinds(List<Bitmap> bitmaps, int minCount, List<Integer> payKinds) {
        BitmapBatch incoming = collectBitmaps(bitmaps, payKinds, 100);
        if (incoming.bitmaps.size() < minCount) {
            return false;
        }
        List<String> saved = new ArrayList<>();
        List<Integer> savedKinds = new ArrayList<>();
        int sequence = 0;
        for (int i = 0; i < incoming.bitmaps.size(); i++) {
            String fileName = "random-" + sequence + "-" + UUID.randomUUID().toString() + ".jpg";
            if (saveBitmapFile(incoming.bitmaps.get(i), fileName)) {
                saved.add(fileName);
                savedKinds.add(incoming.payKinds.get(i));
                sequence++;
            }
        }
        if (saved.size() < minCount) {
            deleteStoredFiles(saved);
            return false;
        }
        List<String> previous = getRandomFileNames();
        saveNameList(KEY_RANDOM_FILE_NAMES, saved);
        deleteStoredFiles(previous);
        saveIntList(KEY_RANDOM_PAY_KINDS, savedKinds);
        AppPrefs.putInt(getContext(), KEY_RANDOM_CURRENT_INDEX, 0);
        clearIndexFor(ExcerptBackgroundMode.RANDOM);
        return true;
    }

    /**
     * The random-list counterpart of replaceCardBytes.
     */
    public boolean replaceRandomBytes(List<byte[]> originals, int minCount, List<Integer> payKinds) {
        List<String> saved = new ArrayList<>();
        List<Integer> savedKinds = new ArrayList<>();
        if (!saveImageBatch(originals, payKinds, 100, minCount, "random-", saved, savedKinds)) {
            return false;
        }
        List<String> previous = getRandomFileNames();
        saveNameList(KEY_RANDOM_FILE_NAMES, saved);
        deleteStoredFiles(previous);
        saveIntList(KEY_RANDOM_PAY_KINDS, savedKinds);
        AppPrefs.putInt(getContext(), KEY_RANDOM_CURRENT_INDEX, 0);
        clearIndexFor(ExcerptBackgroundMode.RANDOM);
        return true;
    }

    public boolean saveBitmaps(ExcerptBackgroundMode mode, List<Bitmap> bitmaps) {
        return saveBitmapsWithPayKinds(mode, bitmaps, null);
    }

    /**
     * Appends to the mode's existing list. Any mode other than WALLPAPER or CARD goes to the
     * random list and its keys.
     */
    public boolean saveBytes(ExcerptBackgroundMode mode, List<byte[]> originals, List<Integer> payKinds) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return saveWallpaperBytes(originals, payKinds, false);
        }
        String prefix = mode == ExcerptBackgroundMode.CARD ? "card-" : "random-";
        String key = mode == ExcerptBackgroundMode.CARD ? KEY_CARD_FILE_NAMES : KEY_RANDOM_FILE_NAMES;
        String payKindsKey = payKindsKeyFor(key);
        List<String> current = new ArrayList<>(loadNameList(key));
        // Pay kinds are aligned to the current name count first, so the kinds appended for new
        // files line up with their names.
        List<Integer> currentKinds = loadPayKinds(payKindsKey, current.size());
        // The room left under the 100-item cap is the limit. With 97 stored and 5 offered, at most
        // 3 are written; with 100 or more the limit is at most 0 and nothing is saved.
        int added = saveBytesBatch(originals, payKinds, 100 - current.size(), prefix, current, currentKinds);
        // saveBytesBatch reports 1 for success and 0 for failure, not how many were added.
        if (added <= 0) {
            return false;
        }
        saveNameList(key, current);
        saveIntList(payKindsKey, currentKinds);
        // Only the pending index is cleared. Appending never moves existing entries, so the stored
        // current index stays valid.
        clearIndexFor(mode);
        return true;
    }

    /**
     * The bitmap form of saveBytes. Here the file names carry no sequence number, and success
     * means at least one bitmap was written.
     */
    public boolean saveBitmapsWithPayKinds(ExcerptBackgroundMode mode, List<Bitmap> bitmaps, List<Integer> payKinds) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return saveWallpaperBitmapsWithPayKinds(bitmaps, payKinds, false);
        }
        String prefix = mode == ExcerptBackgroundMode.CARD ? "card-" : "random-";
        String key = mode == ExcerptBackgroundMode.CARD ? KEY_CARD_FILE_NAMES : KEY_RANDOM_FILE_NAMES;
        String payKindsKey = payKindsKeyFor(key);
        List<String> current = new ArrayList<>(loadNameList(key));
        List<Integer> currentKinds = loadPayKinds(payKindsKey, current.size());
        BitmapBatch incoming = collectBitmaps(bitmaps, payKinds, 100 - current.size());
        if (incoming.bitmaps.isEmpty()) {
            return false;
        }
        int before = current.size();
        for (int i = 0; i < incoming.bitmaps.size(); i++) {
            String fileName = prefix + UUID.randomUUID().toString() + ".jpg";
            if (saveBitmapFile(incoming.bitmaps.get(i), fileName)) {
                current.add(fileName);
                currentKinds.add(incoming.payKinds.get(i));
            }
        }
        if (current.size() <= before) {
            return false;
        }
        saveNameList(key, current);
        saveIntList(payKindsKey, currentKinds);
        clearIndexFor(mode);
        return true;
    }

    /**
     * Appends under the same 100-item cap. With select, the first new item becomes the selection.
     * Otherwise an old selection past the end is reset to 0.
     */
    public boolean saveWallpaperBytes(List<byte[]> originals, List<Integer> payKinds, boolean select) {
        int before = getWallpaperCount();
        List<String> current = new ArrayList<>(getWallpaperFileNames());
        List<Integer> currentKinds = loadPayKinds(KEY_WALLPAPER_PAY_KINDS, current.size());
        // Captured before the append, so it is the index of the first newly added file.
        int firstNewIndex = current.size();
        int added = saveBytesBatch(originals, payKinds, 100 - before, "wallpaper-", current, currentKinds);
        if (added <= 0) {
            return false;
        }
        saveNameList(KEY_WALLPAPER_FILE_NAMES, current);
        saveIntList(KEY_WALLPAPER_PAY_KINDS, currentKinds);
        if (select) {
            AppPrefs.putInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX, firstNewIndex);
        } else if (getWallpaperIndex() >= current.size()) {
            AppPrefs.putInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX, 0);
        }
        return true;
    }

    public boolean saveWallpaperBitmaps(List<Bitmap> bitmaps, boolean select) {
        return saveWallpaperBitmapsWithPayKinds(bitmaps, null, select);
    }

    /**
     * The bitmap form of saveWallpaperBytes. Only bitmaps that compress and write count toward
     * added.
     */
    public boolean saveWallpaperBitmapsWithPayKinds(List<Bitmap> bitmaps, List<Integer> payKinds, boolean select) {
        int before = getWallpaperCount();
        BitmapBatch incoming = collectBitmaps(bitmaps, payKinds, 100 - before);
        if (incoming.bitmaps.isEmpty()) {
            return false;
        }
        List<String> current = new ArrayList<>(getWallpaperFileNames());
        List<Integer> currentKinds = loadPayKinds(KEY_WALLPAPER_PAY_KINDS, current.size());
        int firstNewIndex = current.size();
        int added = 0;
        for (int i = 0; i < incoming.bitmaps.size(); i++) {
            String fileName = "wallpaper-" + UUID.randomUUID().toString() + ".jpg";
            if (saveBitmapFile(incoming.bitmaps.get(i), fileName)) {
                current.add(fileName);
                currentKinds.add(incoming.payKinds.get(i));
                added++;
            }
        }
        if (added <= 0) {
            return false;
        }
        saveNameList(KEY_WALLPAPER_FILE_NAMES, current);
        saveIntList(KEY_WALLPAPER_PAY_KINDS, currentKinds);
        if (select) {
            AppPrefs.putInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX, firstNewIndex);
        } else if (getWallpaperIndex() >= current.size()) {
            AppPrefs.putInt(getContext(), KEY_WALLPAPER_SELECTED_INDEX, 0);
        }
        return true;
    }

    public ExcerptBackgroundMode removeBackgrounds(Collection<Integer> indices) {
        return removeItemsFor(getBackgroundMode(), indices, true);
    }

    public ExcerptBackgroundMode removeBackgroundAt(int index) {
        return removeItemFor(getBackgroundMode(), index, true);
    }

    /**
     * Removes the largest index first, so earlier removals never shift the positions still to be
     * removed. For example, {1, 3} on five items removes 3 and then 1. Null entries are skipped,
     * and the loop stops once the list has emptied into DEFAULT.
     */
    public ExcerptBackgroundMode removeItemsFor(
            ExcerptBackgroundMode mode,
            Collection<Integer> indices,
            boolean updateCurrentMode
    ) {
        if (indices == null || indices.isEmpty()) {
            return mode;
        }
        List<Integer> sorted = new ArrayList<>(indices);
        Collections.sort(sorted, Collections.reverseOrder());
        ExcerptBackgroundMode nextMode = mode;
        for (Integer index : sorted) {
            if (index == null) {
                continue;
            }
            nextMode = removeItemFor(mode, index.intValue(), updateCurrentMode);
            if (nextMode == ExcerptBackgroundMode.DEFAULT) {
                break;
            }
        }
        return nextMode;
    }

    /**
     * Dispatches to removeItemAt with the list and keys of the given mode. Painting and default
     * modes are returned unchanged.
     */
    public ExcerptBackgroundMode removeItemFor(ExcerptBackgroundMode mode, int index, boolean updateCurrentMode) {
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return removeItemAt(getWallpaperFileNames(), index, KEY_WALLPAPER_FILE_NAMES,
                    KEY_WALLPAPER_SELECTED_INDEX, mode, updateCurrentMode);
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return removeItemAt(getCardFileNames(), index, KEY_CARD_FILE_NAMES,
                    KEY_CARD_CURRENT_INDEX, mode, updateCurrentMode);
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return removeItemAt(getRandomFileNames(), index, KEY_RANDOM_FILE_NAMES,
                    KEY_RANDOM_CURRENT_INDEX, mode, updateCurrentMode);
        }
        return mode;
    }

    /**
     * A candidate is usable when it lies in [0, count) and differs from current. With a single
     * item it may equal current, since there is no other choice.
     */
    private boolean isUsableIndex(Integer value, int current, int count) {
        if (value == null || count < 1) {
            return false;
        }
        int index = value.intValue();
        if (index < 0 || index >= count) {
            return false;
        }
        return count <= 1 || index != current;
    }

    /**
     * Keeps the cached candidate while it is still usable. Otherwise it caches whatever
     * nextRandomIndex returns, null included, and returns it.
     */
    private Integer resolveIndex(ExcerptBackgroundMode mode) {
        int current = mode == ExcerptBackgroundMode.CARD ? getCardCurrentIndex() : getRandomIndex();
        int count = mode == ExcerptBackgroundMode.CARD ? getCardCount() : getRandomCount();
        Integer candidate = mode == ExcerptBackgroundMode.CARD ? cardIndex : randomIndex;
        if (isUsableIndex(candidate, current, count)) {
            return candidate;
        }
        Integer next = ExcerptBackgroundPolicy.nextRandomIndex(current, count);
        if (mode == ExcerptBackgroundMode.CARD) {
            cardIndex = next;
        } else {
            randomIndex = next;
        }
        return next;
    }

    /**
     * Wallpaper and default modes have no "next" selection and yield null.
     */
    private Integer currentSelectionIndex() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.CARD
                || mode == ExcerptBackgroundMode.RANDOM) {
            return resolveIndex(mode);
        }
        if (mode == ExcerptBackgroundMode.PAINTING) {
            return ExcerptBackgroundPolicy.nextIndex(paintings.getCurrentIndex(), paintings.getCount());
        }
        return null;
    }

    /**
     * Unlike currentSelectionIndex, this returns the stored current index of every mode, and 0 for
     * default.
     */
    private int currentIndex() {
        ExcerptBackgroundMode mode = getBackgroundMode();
        if (mode == ExcerptBackgroundMode.WALLPAPER) {
            return getWallpaperIndex();
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            return getCardCurrentIndex();
        }
        if (mode == ExcerptBackgroundMode.RANDOM) {
            return getRandomIndex();
        }
        if (mode == ExcerptBackgroundMode.PAINTING) {
            return paintings.getCurrentIndex();
        }
        return 0;
    }

    public String getCurrentKey() {
        return itemKey(getBackgroundMode(), currentIndex());
    }

    /**
     * Keys are "painting:" plus the item's image, else its cover, else the index. Other modes use
     * "<rawValue>:<fileName>". Because they are keyed by file name, a cached bitmap still names
     * the same image after a removal shifts positions. An out-of-range index falls back to
     * "<rawValue>:<index>".
     */
    private String itemKey(ExcerptBackgroundMode mode, int index) {
        if (mode == ExcerptBackgroundMode.DEFAULT) {
            return null;
        }
        if (mode == ExcerptBackgroundMode.PAINTING) {
            ExcerptGallery.ExcerptImageItem item = paintings.getItem(index);
            if (item == null) {
                return "painting:" + index;
            }
            Object id = item.image != null && !item.image.isEmpty() ? item.image : item.cover;
            if (id == null) {
                id = index;
            }
            return "painting:" + String.valueOf(id);
        }
        // Any mode that reaches here and is neither wallpaper nor card reads the random list.
        List<String> names = mode == ExcerptBackgroundMode.WALLPAPER
                ? getWallpaperFileNames()
                : mode == ExcerptBackgroundMode.CARD
                ? getCardFileNames()
                : getRandomFileNames();
        if (index >= 0 && index < names.size()) {
            return mode.rawValue + ":" + names.get(index);
        }
        return mode.rawValue + ":" + index;
    }

    /**
     * The primary slot is checked first. A secondary hit is either returned as it is or copied
     * into the primary slot. The secondary slot keeps the same bitmap either way, so both slots
     * may then share it.
     */
    private Bitmap cachedBitmapFor(String key, boolean promoteToPrimary) {
        if (key == null) {
            return null;
        }
        if (key.equals(primaryKey) && primaryBitmap != null && !primaryBitmap.isRecycled()) {
            return primaryBitmap;
        }
        if (key.equals(secondaryKey) && secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
            if (promoteToPrimary) {
                cachePrimaryBitmap(key, secondaryBitmap);
                return primaryBitmap;
            }
            return secondaryBitmap;
        }
        return null;
    }

    // ========== 私有辅助 ==========

    private Bitmap loadBitmapAt(List<String> fileNames, int index) {
        // Resource and file decode failures both become null, so callers only have to handle a
        // missing bitmap.
        if (index < 0 || index >= fileNames.size()) {
            return null;
        }
        String fileName = fileNames.get(index);
        if (ExcerptBackgroundPolicy.isPolicyBackgroundKey(fileName)) {
            try {
                return decodeResourceBitmap(fileName);
            } catch (Exception e) {
                return null;
            }
        }
        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            return decodeFileBitmap(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes in two passes: bounds only, then a power-of-two sampled decode, then an exact
     * downscale to the policy's screen-based size. inScaled is false so density scaling does not
     * change the measured bounds.
     */
    private Bitmap decodeResourceBitmap(String name) {
        int resId = resourceId(name);
        if (resId == 0) {
            return null;
        }
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int targetSize = ExcerptBackgroundPolicy.computeBitmapSize(metrics.widthPixels, metrics.heightPixels);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        bounds.inScaled = false;
        BitmapFactory.decodeResource(appContext.getResources(), resId, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = calcSampleSize(bounds.outWidth, bounds.outHeight, targetSize);
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId, options);
        return downscaleBitmap(bitmap, targetSize);
    }

    /**
     * The same two-pass decode for a stored file. File decoding applies no density scaling, so
     * inScaled is not needed here.
     */
    private Bitmap decodeFileBitmap(File file) {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int targetSize = ExcerptBackgroundPolicy.computeBitmapSize(metrics.widthPixels, metrics.heightPixels);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = calcSampleSize(bounds.outWidth, bounds.outHeight, targetSize);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return downscaleBitmap(bitmap, targetSize);
    }

    /**
     * Doubles the sample while the sampled size stays above twice the target, up to 32. With
     * maxDim 4000 and target 1080, the threshold is 2160, so it stops at 2. The decode is then
     * about 2000 px, and downscaleBitmap brings it to 1080. Unknown bounds (0 or less) give 1.
     */
    private static int calcSampleSize(int w, int h, int target) {
        int maxDim = Math.max(w, h);
        if (maxDim <= 0 || target <= 0 || maxDim <= target) {
            return 1;
        }
        int sample = 1;
        int threshold = target * 2;
        while (sample < 32 && maxDim / sample > threshold) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 用 createScaledBitmap 缩到 maxSize 以内；生成新图时回收原图。
     */
    private static Bitmap downscaleBitmap(Bitmap bitmap, int maxSize) {
        // For example, 2000×1000 with maxSize 1080 gives a scale of 0.54 and a 1080×540 result.
        // The input is recycled when a new bitmap is made, so callers must use only the returned
        // one.
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxDim <= maxSize || maxDim <= 0) {
            return bitmap;
        }
        float scale = (float) maxSize / (float) maxDim;
        int newW = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newH = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Looks the name up as a drawable of this app; 0 means there is no such resource.
     */
    private int resourceId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    /**
     * Empty or null data writes nothing and reports failure. An existing file with the same name
     * is overwritten.
     */
    private boolean writeFile(byte[] data, String fileName) {
        if (data == null || data.length == 0) {
            return false;
        }
        FileOutputStream stream = null;
        try {
            File file = new File(cacheDir, fileName);
            stream = new FileOutputStream(file);
            stream.write(data);
            stream.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    /**
     * Compresses to JPEG at quality 95. Returns null for a missing or recycled bitmap, or when
     * compression fails.
     */
    public byte[] compressJpeg(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
            return null;
        }
        return stream.toByteArray();
    }

    /**
     * The stream is opened twice, because the bounds-only pass consumes it. The first stream is
     * closed and set to null, so the finally block closes only the second.
     */
    public Bitmap decodeUriBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream stream = null;
        try {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            int targetSize = ExcerptBackgroundPolicy.computeBitmapSize(metrics.widthPixels, metrics.heightPixels);

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            stream = appContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, bounds);
            if (stream != null) {
                stream.close();
                stream = null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calcSampleSize(bounds.outWidth, bounds.outHeight, targetSize);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            stream = appContext.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            return downscaleBitmap(bitmap, targetSize);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    private boolean saveBitmapFile(Bitmap bitmap, String fileName) {
        byte[] data = compressJpeg(bitmap);
        return writeFile(data, fileName);
    }

    /**
     * New names and pay kinds are appended straight into the caller's lists. limit counts only
     * successful writes. Pay kinds are read by the original position i, so skipped empty entries
     * do not shift the kinds of later ones. If fewer than minSuccess are written, those files are
     * deleted and their names taken back out of current.
     */
    private boolean saveImageBatch(
            List<byte[]> originals,
            List<Integer> payKinds,
            int limit,
            int minSuccess,
            String prefix,
            List<String> current,
            List<Integer> currentKinds
    ) {
        if (originals == null || limit <= 0) {
            return false;
        }
        List<String> savedFiles = new ArrayList<>();
        for (int i = 0; i < originals.size() && savedFiles.size() < limit; i++) {
            byte[] data = originals.get(i);
            if (data == null || data.length == 0) {
                continue;
            }
            String fileName = prefix + UUID.randomUUID().toString() + ".jpg";
            if (writeFile(data, fileName)) {
                savedFiles.add(fileName);
                current.add(fileName);
                currentKinds.add(readPayKind(payKinds, i));
            }
        }
        if (savedFiles.size() < minSuccess) {
            for (int i = 0; i < savedFiles.size(); i++) {
                new File(cacheDir, savedFiles.get(i)).delete();
                current.remove(savedFiles.get(i));
            }
            return false;
        }
        return true;
    }

    private int saveBytesBatch(
            List<byte[]> originals,
            List<Integer> payKinds,
            int limit,
            String prefix,
            List<String> current,
            List<Integer> currentKinds
    ) {
        // Requires at least one successful write and turns the boolean into 1 or 0.
        return saveImageBatch(originals, payKinds, limit, 1, prefix, current, currentKinds) ? 1 : 0;
    }

    /**
     * A missing list, an out-of-range position or a null entry all give pay kind 0.
     */
    private static int readPayKind(List<Integer> values, int index) {
        if (values == null || index < 0 || index >= values.size() || values.get(index) == null) {
            return 0;
        }
        return values.get(index).intValue();
    }

    /**
     * Two parallel lists: payKinds.get(i) belongs to bitmaps.get(i).
     */
    private static class BitmapBatch {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Integer> payKinds = new ArrayList<>();
    }

    /**
     * Skips null and recycled bitmaps but reads each pay kind by its original position. With
     * bitmaps [a, null, c] and kinds [1, 2, 3], the batch is a→1 and c→3.
     */
    private static BitmapBatch collectBitmaps(List<Bitmap> values, List<Integer> payKinds, int limit) {
        BitmapBatch batch = new BitmapBatch();
        if (values == null || limit <= 0) {
            return batch;
        }
        for (int i = 0; i < values.size() && batch.bitmaps.size() < limit; i++) {
            Bitmap bitmap = values.get(i);
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            batch.bitmaps.add(bitmap);
            batch.payKinds.add(readPayKind(payKinds, i));
        }
        return batch;
    }

    /**
     * Policy keys name bundled drawables, not files, so they are never deleted.
     */
    private void deleteStoredFiles(List<String> names) {
        for (String name : names) {
            if (name != null && !ExcerptBackgroundPolicy.isPolicyBackgroundKey(name)) {
                new File(cacheDir, name).delete();
            }
        }
    }

    private void saveNameList(String key, List<String> values) {
        AppPrefs.putString(getContext(), key, GSON.toJson(values));
    }

    private void saveIntList(String key, List<Integer> values) {
        AppPrefs.putString(getContext(), key, GSON.toJson(values));
    }

    /**
     * Empty or malformed JSON reads as an empty list, so a corrupt pref looks like "no items"
     * instead of throwing.
     */
    private List<String> loadNameList(String key) {
        String raw = AppPrefs.getString(getContext(), key);
        if (TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }
        try {
            List<String> values = GSON.fromJson(raw, STRING_LIST_TYPE);
            return values == null ? new ArrayList<String>() : values;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private List<Integer> loadIntList(String key) {
        String raw = AppPrefs.getString(getContext(), key);
        if (TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }
        try {
            List<Integer> values = GSON.fromJson(raw, INT_LIST_TYPE);
            return values == null ? new ArrayList<Integer>() : values;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Pads with 0 or trims to count. With 4 names and stored kinds [2], the result is [2, 0, 0,
     * 0].
     */
    private List<Integer> loadPayKinds(String key, int count) {
        List<Integer> values = loadIntList(key);
        while (values.size() < count) {
            values.add(0);
        }
        if (values.size() > count) {
            return new ArrayList<>(values.subList(0, count));
        }
        return values;
    }

    /**
     * Any key other than the wallpaper or card name key maps to the random pay-kind key.
     */
    private static String payKindsKeyFor(String fileKey) {
        if (KEY_WALLPAPER_FILE_NAMES.equals(fileKey)) {
            return KEY_WALLPAPER_PAY_KINDS;
        }
        if (KEY_CARD_FILE_NAMES.equals(fileKey)) {
            return KEY_CARD_PAY_KINDS;
        }
        return KEY_RANDOM_PAY_KINDS;
    }

    /**
     * Loads the whole padded list just to read one entry.
     */
    private int payKindAtIndex(String key, int count, int index) {
        if (index < 0 || index >= count) {
            return 0;
        }
        Integer value = loadPayKinds(key, count).get(index);
        return value == null ? 0 : value.intValue();
    }

    /**
     * Changes the given list, which is a fresh copy from a getter, then deletes the backing file
     * unless the entry is a resource key, and saves the shorter list.
     */
    private ExcerptBackgroundMode removeItemAt(
            List<String> fileNames,
            int index,
            String fileKey,
            String selectedIndexKey,
            ExcerptBackgroundMode mode,
            boolean updateCurrentMode
    ) {
        if (index < 0 || index >= fileNames.size()) {
            return mode;
        }
        String fileName = fileNames.remove(index);
        if (!ExcerptBackgroundPolicy.isPolicyBackgroundKey(fileName)) {
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        saveNameList(fileKey, fileNames);

        // Read without padding, so a kind is removed only when the stored list reaches this index.
        List<Integer> payKinds = loadIntList(payKindsKeyFor(fileKey));
        if (index < payKinds.size()) {
            payKinds.remove(index);
            saveIntList(payKindsKeyFor(fileKey), payKinds);
        }

        // Keeps the selection on the same item where it can. With 5 items, selected 3 and index 1
        // removed, selection becomes 2. With selected 4 and index 4 removed, it clamps to 3. An
        // empty list resets it to 0.
        int selected = AppPrefs.getInt(getContext(), selectedIndexKey);
        if (fileNames.isEmpty()) {
            AppPrefs.putInt(getContext(), selectedIndexKey, 0);
        } else if (selected >= fileNames.size()) {
            AppPrefs.putInt(getContext(), selectedIndexKey, fileNames.size() - 1);
        } else if (selected > index) {
            AppPrefs.putInt(getContext(), selectedIndexKey, selected - 1);
        }
        clearIndexFor(mode);

        // When the policy reports the list as emptied into default, the page switches to DEFAULT,
        // but only if asked to and this mode is the active one.
        ExcerptBackgroundPolicy.RemovalOutcome outcome = ExcerptBackgroundPolicy.removalOutcomeFor(fileNames.size());
        if (outcome == ExcerptBackgroundPolicy.RemovalOutcome.EMPTY_DEFAULT) {
            if (updateCurrentMode && getBackgroundMode() == mode) {
                setBackgroundMode(ExcerptBackgroundMode.DEFAULT);
            }
            return ExcerptBackgroundMode.DEFAULT;
        }
        // Setting the same mode again clears both pending indices through setBackgroundMode.
        if (updateCurrentMode && getBackgroundMode() == mode) {
            setBackgroundMode(mode);
        }
        return mode;
    }

    private void clearIndices() {
        randomIndex = null;
        cardIndex = null;
    }

    private void clearIndexFor(ExcerptBackgroundMode mode) {
        if (mode == ExcerptBackgroundMode.CARD) {
            cardIndex = null;
        } else if (mode == ExcerptBackgroundMode.RANDOM) {
            randomIndex = null;
        }
    }

    /**
     * The painting bitmap lives only in memory, so a saved painting mode cannot be restored. It is
     * cleared and the mode falls back to DEFAULT.
     */
    private void resetPaintingMode() {
        if (getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            clearPainting();
            setBackgroundMode(ExcerptBackgroundMode.DEFAULT);
        }
    }
}
