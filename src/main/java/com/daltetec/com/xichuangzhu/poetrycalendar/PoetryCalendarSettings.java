/*
 * Reads and writes the poetry calendar's display settings: card face, poem and note text size
 * levels, font, colour themes, excerpt background mode, per-mode image indexes and opacities.
 * Values live in the default SharedPreferences, partly through AppPrefs. Several setters post an
 * EventModel with code 6692 on EventBus so views can refresh: text-size setters attach
 * TEXT_SIZE_CHANGED and theme setters a boolean. Image indexes are checked against the counts in
 * the ExcerptBackgroundStore singleton. The switchTo*Mode methods either start
 * ExcerptBackgroundManager, select the mode, or open the managed-images screen, depending on how
 * many images exist. The loaded Typeface is kept in static fields keyed by font group and font id.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptManagedImagesActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager;
import com.daltetec.com.xichuangzhu.excerpt.menu.ExcerptMenuActions;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public final class PoetryCalendarSettings {

    /**
     * Payload of the event posted when a text size level changes, so listeners can tell it from
     * theme-change events, which carry a boolean instead.
     */
    public static final String TEXT_SIZE_CHANGED = "textSize";
    private static final String excerptModeKey = "poetryCalendarExcerptMode";
    private static final String photoOpacityKey = "poetryCalendarPhotoOpacity";
    private static final String cardOpacityKey = "poetryCalendarCardOpacity";
    private static final String wallpaperIndexKey = "poetryCalendarWallpaperIndex";
    private static final String randomIndexKey = "poetryCalendarRandomIndex";
    private static final String cardIndexKey = "poetryCalendarCardIndex";
    private static final String fontGroupKey = "poetryCalendarFontGroup";
    private static final String fontIdKey = "poetryCalendarFontId";
    private static final String legacyThemeKey = "poetryCalendarLegacyTheme";
    private static final String legacyThemesKey = "poetryCalendarLegacyThemes";
    /**
     * Base key; per-face levels are stored under this key plus ".year" or ".plain", and the bare
     * key is only read as a fallback.
     */
    private static final String poemTextSizeKey = "poetryCalendarPoemTextSize";
    private static final String noteTextSizeKey = "poetryCalendarNoteTextSize";
    private static final String legacyCardFaceKey = "poetryCalendarLegacyCardFace";
    private static final String legacyPatternKey = "poetryCalendarLegacyPattern";
    private static final String pageSoundKey = "poetryCalendarPageSound";
    public static final int CARD_FACE_0 = 0;
    public static final int CARD_FACE_1 = 1;
    public static final int CARD_FACE_2 = 2;
    public static final int CARD_FACE_3 = 3;
    public static final int CARD_FACE_4 = 4;
    /**
     * Legacy patterns are valid from 0 to 19; out-of-range stored or passed values become 0.
     */
    public static final int PATTERN_COUNT = 20;
    public static final int MAX_POEM_TEXT_SIZE = 8;
    public static final int MAX_NOTE_TEXT_SIZE = 5;
    private static final int DEFAULT_NOTE_TEXT_SIZE = 2;
    /**
     * Multiplier for note and card poem sizes, and the divisor in applyTextSize's width
     * calculation.
     */
    private static final int baseTextSize = 15;
    private static final int textWidthFactor = 52;
    private static final int POEM_SIZE_SCALE = 22;

    /**
     * getBackgroundResId falls back to entry 0 for any index outside this array.
     */
    private static final int[] cardBackgroundIds = new int[]{
            R.drawable.card_background_light_0,
            R.drawable.card_background_light_1,
            R.drawable.card_background_light_2,
            R.drawable.card_background_light_3,
            R.drawable.card_background_light_4,
            R.drawable.card_background_light_5,
            R.drawable.card_background_light_6,
            R.drawable.card_background_light_7,
            R.drawable.card_background_light_8,
            R.drawable.card_background_light_9,
            R.drawable.card_background_light_10,
            R.drawable.card_background_light_11,
            R.drawable.card_background_light_12,
            R.drawable.card_background_light_13,
            R.drawable.card_background_light_14,
            R.drawable.card_background_light_15,
            R.drawable.card_background_light_16,
            R.drawable.card_background_light_17,
            R.drawable.card_background_light_18,
            R.drawable.card_background_light_19
    };

    /**
     * setFont resets this to empty to force a reload, since any key built by getCachedTypeface
     * contains '|'.
     */
    private static String cachedFontKey = "";
    private static Typeface cachedTypeface = null;

    private PoetryCalendarSettings() {
    }

    private static Context getAppContext() {
        return XichuangzhuApplication.appContext;
    }

    public static boolean isCardFaceOne() {
        return getCardFace() == CARD_FACE_1;
    }

    public static boolean isCardFaceTwo() {
        return getCardFace() == CARD_FACE_2;
    }

    public static boolean isCardFaceThree() {
        return getCardFace() == CARD_FACE_3;
    }

    public static boolean isCardFaceFour() {
        return getCardFace() == CARD_FACE_4;
    }

    /**
     * Faces 2, 3 and 4 are the same set that usesYearTextSize groups under one stored poem size
     * level.
     */
    public static boolean isPhotoCardFace() {
        int cardFace = getCardFace();
        return cardFace == CARD_FACE_2 || cardFace == CARD_FACE_4 || cardFace == CARD_FACE_3;
    }

    private static boolean usesYearTextSize(int cardFace) {
        return cardFace == CARD_FACE_2 || cardFace == CARD_FACE_4 || cardFace == CARD_FACE_3;
    }

    /**
     * For example, face 4 maps to "poetryCalendarPoemTextSize.year" and face 1 to
     * "poetryCalendarPoemTextSize.plain". Faces 2, 3 and 4 therefore share one level, and faces 0
     * and 1 share another.
     */
    private static String getPoemTextSizeKey(int cardFace) {
        return poemTextSizeKey + (usesYearTextSize(cardFace) ? ".year" : ".plain");
    }

    private static int clampPoemTextSize(int level) {
        return Math.max(0, Math.min(MAX_POEM_TEXT_SIZE, level));
    }

    /**
     * Checks the per-face key first, then the older shared key, then falls back to level 2. Stored
     * values are clamped into 0..8 because prefs may hold anything.
     */
    private static int readPoemTextSize(int cardFace) {
        Context context = getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getPoemTextSizeKey(cardFace);
        if (prefs.contains(key)) {
            return clampPoemTextSize(prefs.getInt(key, DEFAULT_NOTE_TEXT_SIZE));
        }

        // Fall back to the single size key shared by all card faces.
        if (prefs.contains(poemTextSizeKey)) {
            return clampPoemTextSize(prefs.getInt(poemTextSizeKey, DEFAULT_NOTE_TEXT_SIZE));
        }

        return DEFAULT_NOTE_TEXT_SIZE;
    }

    public static int getPoemTextSizeLevel() {
        return readPoemTextSize(getCardFace());
    }

    /**
     * Uses scale 22 where getPoemTextSizeForCard uses 15 × 0.9. If the level maps to 100, this
     * gives 22 and the card variant gives 13.5.
     */
    public static float getPoemTextSize() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel()) * POEM_SIZE_SCALE / 100f;
    }

    public static float getNoteTextSize() {
        return ScreenUtils.levelToTextSize(getNoteTextSizeLevel()) * baseTextSize / 100f;
    }

    /**
     * Compares the unscaled value from ScreenUtils.levelToTextSize against 100, before any scale
     * factor is applied.
     */
    public static boolean isPoemTextSizeFull() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel()) >= 100;
    }

    public static float getPoemTextSizeForCard() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel()) * baseTextSize / 100f * 0.9f;
    }

    /**
     * Passes the mode's raw value as "pool_mode" and marks the launch with "for_calendar" so the
     * screen can tell calendar use apart.
     */
    private static void startManagedImagesActivity(FragmentActivity activity, ExcerptBackgroundMode mode) {
        activity.startActivity(new Intent(activity, ExcerptManagedImagesActivity.class)
                .putExtra("pool_mode", mode.rawValue)
                .putExtra("for_calendar", true));
    }

    /**
     * A missing key or any value outside 0..4 resolves to face 4, so callers only ever see 0 to 4.
     */
    public static int getCardFace() {
        Context context = getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(legacyCardFaceKey)) {
            return CARD_FACE_4;
        }
        int cardFace = prefs.getInt(legacyCardFaceKey, CARD_FACE_4);
        if (cardFace == CARD_FACE_0 || cardFace == CARD_FACE_1 ||
                cardFace == CARD_FACE_2 || cardFace == CARD_FACE_4 ||
                cardFace == CARD_FACE_3) {
            return cardFace;
        }
        return CARD_FACE_4;
    }

    /**
     * Clamps the level, e.g. 12 becomes 8. Writes only to the current face group's key, leaving
     * the other group and the older shared key as they were. Returns without writing or posting
     * when the same value is already stored, so repeated calls don't trigger refreshes.
     */
    public static void setPoemTextSize(int level) {
        int clamped = clampPoemTextSize(level);
        Context context = getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getPoemTextSizeKey(getCardFace());
        if (prefs.contains(key) && prefs.getInt(key, Integer.MIN_VALUE) == clamped) {
            return;
        }
        prefs.edit().putInt(key, clamped).apply();
        EventBus.getDefault().post(new EventModel(6692, TEXT_SIZE_CHANGED));
    }

    public static int getNoteTextSizeLevel() {
        Context context = getAppContext();
        int level = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(noteTextSizeKey, DEFAULT_NOTE_TEXT_SIZE);
        return Math.max(0, Math.min(MAX_NOTE_TEXT_SIZE, level));
    }

    public static void setNoteTextSize(int level) {
        int clamped = Math.max(0, Math.min(MAX_NOTE_TEXT_SIZE, level));
        Context context = getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer.MIN_VALUE as the default means a missing key never matches, so the first call
        // always writes and posts, even for level 2.
        if (prefs.getInt(noteTextSizeKey, Integer.MIN_VALUE) == clamped) {
            return;
        }
        prefs.edit().putInt(noteTextSizeKey, clamped).apply();
        EventBus.getDefault().post(new EventModel(6692, TEXT_SIZE_CHANGED));
    }

    /**
     * Invalid faces are saved as 4. A theme-change event is posted rather than a text-size one,
     * even though switching between face groups can change the poem size level read back.
     */
    public static void setLegacyCardFace(int cardFace) {
        int validCardFace = cardFace == CARD_FACE_0 || cardFace == CARD_FACE_1 ||
                cardFace == CARD_FACE_2 || cardFace == CARD_FACE_4 ||
                cardFace == CARD_FACE_3
                ? cardFace
                : CARD_FACE_4;
        AppPrefs.putInt(getAppContext(), legacyCardFaceKey, validCardFace);
        postThemeChanged(false);
    }

    public static boolean isPageSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getBoolean(pageSoundKey, true);
    }

    /**
     * Returns early when unchanged, and posts no event, unlike the text-size and theme setters.
     */
    public static void setPageSound(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        if (prefs.getBoolean(pageSoundKey, true) == enabled) {
            return;
        }
        prefs.edit().putBoolean(pageSoundKey, enabled).apply();
    }

    public static int getLegacyPattern() {
        int pattern = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getInt(legacyPatternKey, 0);
        return pattern >= 0 && pattern < PATTERN_COUNT ? pattern : 0;
    }

    public static void setLegacyPattern(int pattern) {
        AppPrefs.putInt(getAppContext(), legacyPatternKey,
                pattern >= 0 && pattern < PATTERN_COUNT ? pattern : 0);
        postThemeChanged(false);
    }

    public static int getCardIndex() {
        return AppPrefs.getDefaultedInt(getAppContext(), cardIndexKey);
    }

    public static int getRandomIndex() {
        return AppPrefs.getDefaultedInt(getAppContext(), randomIndexKey);
    }

    public static int getWallpaperIndex() {
        return AppPrefs.getDefaultedInt(getAppContext(), wallpaperIndexKey);
    }

    public static int getBackgroundResId(int index) {
        if (index >= 0 && index < cardBackgroundIds.length) {
            return cardBackgroundIds[index];
        }
        return cardBackgroundIds[0];
    }

    /**
     * Returns null when the store has no card images; an out-of-range index falls back to image 0.
     */
    public static Bitmap getCardBitmap(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getCardCount() <= 0) {
            return null;
        }
        return store.getCardBitmap(clampIndex(index, store.getCardCount()));
    }

    public static Bitmap getRandomBitmap(int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getRandomCount() <= 0) {
            return null;
        }
        return store.getRandomBitmap(clampIndex(index, store.getRandomCount()));
    }

    /**
     * Uses the saved wallpaper index rather than a parameter, clamped to the current wallpaper
     * count.
     */
    public static Bitmap getWallpaperBitmap() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getWallpaperCount() <= 0) {
            return null;
        }
        return store.getWallpaperBitmap(clampIndex(getWallpaperIndex(), store.getWallpaperCount()));
    }

    public static int getQuoteTemplateIndex(Context context) {
        return AppPrefs.getDefaultedInt(context, "poetry_calendar_quote_template");
    }

    /**
     * Out-of-range indexes reset to 0 rather than to the nearest valid index, e.g. index 7 with
     * count 5 gives 0.
     */
    private static int clampIndex(int index, int count) {
        if (count <= 0) {
            return 0;
        }
        return index >= 0 && index < count ? index : 0;
    }

    /**
     * With no images the saved index is forced to 0, so the index is valid once images are added.
     */
    private static void saveClampedIndex(String key, int index, int count) {
        if (count <= 0) {
            AppPrefs.putInt(getAppContext(), key, 0);
            return;
        }
        AppPrefs.putInt(getAppContext(), key, clampIndex(index, count));
    }

    /**
     * Modes other than WALLPAPER, RANDOM and CARD have no saved index and are ignored here, and
     * getIndexForMode returns 0 for them.
     */
    public static void setIndexForMode(ExcerptBackgroundMode mode, int index) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        switch (mode) {
            case WALLPAPER:
                saveClampedIndex(wallpaperIndexKey, index, store.getWallpaperCount());
                break;
            case RANDOM:
                saveClampedIndex(randomIndexKey, index, store.getRandomCount());
                break;
            case CARD:
                saveClampedIndex(cardIndexKey, index, store.getCardCount());
                break;
            default:
                break;
        }
    }

    public static int getIndexForMode(ExcerptBackgroundMode mode) {
        switch (mode) {
            case WALLPAPER:
                return getWallpaperIndex();
            case RANDOM:
                return getRandomIndex();
            case CARD:
                return getCardIndex();
            default:
                return 0;
        }
    }

    /**
     * Re-saves the mode's index against the store's current count, e.g. after images are deleted.
     * If the active mode can no longer be shown it falls back to DEFAULT. Wallpaper needs at least
     * one image, random at least two, and card whatever ExcerptBackgroundPolicy.hasAtLeastOne
     * accepts.
     */
    public static void clampIndexForMode(ExcerptBackgroundMode mode) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        switch (mode) {
            case WALLPAPER:
                saveClampedIndex(wallpaperIndexKey, getWallpaperIndex(), store.getWallpaperCount());
                if (store.getWallpaperCount() <= 0 && getExcerptMode() == ExcerptBackgroundMode.WALLPAPER) {
                    setExcerptMode(ExcerptBackgroundMode.DEFAULT);
                }
                break;
            case RANDOM:
                saveClampedIndex(randomIndexKey, getRandomIndex(), store.getRandomCount());
                if (store.getRandomCount() < 2 && getExcerptMode() == ExcerptBackgroundMode.RANDOM) {
                    setExcerptMode(ExcerptBackgroundMode.DEFAULT);
                }
                break;
            case CARD:
                saveClampedIndex(cardIndexKey, getCardIndex(), store.getCardCount());
                if (!ExcerptBackgroundPolicy.hasAtLeastOne(store.getCardCount()) && getExcerptMode() == ExcerptBackgroundMode.CARD) {
                    setExcerptMode(ExcerptBackgroundMode.DEFAULT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * getCardFace only returns 0 to 4, so the final else branch covers face 0.
     */
    public static String getCardFaceName(Context context) {
        int cardFace = getCardFace();
        int nameRes;
        if (cardFace == CARD_FACE_1) {
            nameRes = R.string.poetry_calendar_card_face_1;
        } else if (cardFace == CARD_FACE_2) {
            nameRes = R.string.poetry_calendar_card_face_2;
        } else if (cardFace == CARD_FACE_4) {
            nameRes = R.string.poetry_calendar_card_face_4;
        } else if (cardFace == CARD_FACE_3) {
            nameRes = R.string.poetry_calendar_card_face_3;
        } else {
            nameRes = R.string.poetry_calendar_card_face_0;
        }
        return context.getString(nameRes);
    }

    /**
     * An empty or missing stored group id resolves to a fixed built-in group id, which
     * loadTypeface and getFontDisplayName also handle.
     */
    public static String getFontGroupId(Context context) {
        String fontGroupId = AppPrefs.getString(context, fontGroupKey);
        if (TextUtils.isEmpty(fontGroupId)) {
            return "5c00a330808ca400729ac8d9";
        }
        return fontGroupId;
    }

    /**
     * Three built-in group ids map to fixed names. Any other id is looked up in
     * FontManager.fontGroups, and a missing group, font or name falls back to the same name as the
     * default group.
     */
    public static String getFontDisplayName(Context context) {
        String fontGroupId = getFontGroupId(context);
        if ("5c0b87a9303f39005f7233e5".equals(fontGroupId)) {
            return "系统字体";
        }
        if ("5c00a330808ca400729ac8d9".equals(fontGroupId)) {
            return "文悦古体仿宋";
        }
        if ("5bfff9a344d904005f8eaf50".equals(fontGroupId)) {
            return "思源宋体";
        }
        LinkedHashMap<String, FontGroup> groups = FontManager.fontGroups;
        if (groups != null) {
            FontGroup group = groups.get(fontGroupId);
            if (group != null && group.getFont() != null && !TextUtils.isEmpty(group.getFont().getName())) {
                return group.getFont().getName();
            }
        }
        return "文悦古体仿宋";
    }

    /**
     * Saves the group and font id, then clears the cached typeface so the next getCachedTypeface
     * call reloads, and posts a theme change.
     */
    public static void setFont(Context context, Font font) {
        if (context == null || font == null) {
            return;
        }
        AppPrefs.putString(context, fontGroupKey, font.getGroupId());
        AppPrefs.putString(context, fontIdKey, font.getObjectId());
        cachedFontKey = "";
        cachedTypeface = null;
        postThemeChanged(false);
    }

    /**
     * Builds a key such as groupId + "|" + fontId and loads the typeface only when that key
     * differs from the cached one. The font id may be empty, in which case loadTypeface uses its
     * asset fallback for non-built-in groups.
     */
    public static Typeface getCachedTypeface(Context context) {
        String groupId = getFontGroupId(context);
        String fontId = AppPrefs.getString(context, fontIdKey);
        String key = groupId + "|" + fontId;
        if (key.equals(cachedFontKey)) {
            return cachedTypeface;
        }
        cachedFontKey = key;
        cachedTypeface = loadTypeface(context, groupId, fontId);
        return cachedTypeface;
    }

    /**
     * The three built-in group ids map to the system default or to bundled assets. Other groups
     * load the downloaded file named by the font id from the font directory when it exists, else
     * the bundled default asset. Any exception from loading yields Typeface.DEFAULT.
     */
    private static Typeface loadTypeface(Context context, String groupId, String fontId) {
        try {
            if ("5c0b87a9303f39005f7233e5".equals(groupId)) {
                return Typeface.DEFAULT;
            }
            if ("5c00a330808ca400729ac8d9".equals(groupId)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf");
            }
            if ("5bfff9a344d904005f8eaf50".equals(groupId)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
            }
            // The path is built before the emptiness check; with an empty font id it names only
            // the directory, which is why the id is checked before the exists call.
            String fontPath = FileUtils.getFontDirectory() + fontId;
            if (!TextUtils.isEmpty(fontId) && FileUtils.exists(fontPath)) {
                return Typeface.createFromFile(fontPath);
            }
            return Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf");
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * PAINTING is read back as DEFAULT, matching setExcerptMode, which stores DEFAULT for PAINTING
     * or null.
     */
    public static ExcerptBackgroundMode getExcerptMode() {
        ExcerptBackgroundMode mode = ExcerptBackgroundMode.fromRawValue(
                AppPrefs.getString(getAppContext(), excerptModeKey));
        return mode == ExcerptBackgroundMode.PAINTING ? ExcerptBackgroundMode.DEFAULT : mode;
    }

    public static void setExcerptMode(ExcerptBackgroundMode mode) {
        AppPrefs.putString(getAppContext(), excerptModeKey,
                (mode == null || mode == ExcerptBackgroundMode.PAINTING
                        ? ExcerptBackgroundMode.DEFAULT : mode).rawValue);
    }

    /**
     * A stored value of 0 or below, including a missing key if AppPrefs returns 0, reads as the
     * default 0.8. Larger values are limited by ExcerptBackgroundPolicy.clampUnit.
     */
    public static float getPhotoOpacity() {
        float opacity = AppPrefs.getFloat(getAppContext(), photoOpacityKey);
        if (opacity <= 0f) return 0.8f;
        return ExcerptBackgroundPolicy.clampUnit(opacity);
    }

    /**
     * Same rule as photo opacity, with 0.4 as the default.
     */
    public static float getCardOpacity() {
        float opacity = AppPrefs.getFloat(getAppContext(), cardOpacityKey);
        if (opacity <= 0f) return 0.4f;
        return ExcerptBackgroundPolicy.clampUnit(opacity);
    }

    public static void setPhotoOpacity(float opacity) {
        AppPrefs.putFloat(getAppContext(), photoOpacityKey, ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static void setCardOpacity(float opacity) {
        AppPrefs.putFloat(getAppContext(), cardOpacityKey, ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static boolean isCardModeAvailable() {
        return ExcerptBackgroundPolicy.isCardWithCount(
                getExcerptMode(), ExcerptBackgroundStore.getInstance().getCardCount());
    }

    /**
     * Passes whether any wallpaper exists and the random image count to
     * ExcerptBackgroundPolicy.isRevealable along with the current mode, which makes the decision.
     */
    public static boolean isWallpaperOrRandomAvailable() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        return ExcerptBackgroundPolicy.isRevealable(
                getExcerptMode(),
                store.getWallpaperCount() > 0,
                store.getRandomCount(),
                false
        );
    }

    /**
     * A null day uses index 0. Otherwise the date is folded into one seed, e.g. year 2016, month
     * 5, day 20 gives 2016 × 372 + 5 × 31 + 20 = 750127.
     */
    public static String getThemeForDate(CalendarDay day) {
        if (day == null) {
            return getThemeForIndex(0);
        }
        int seed = day.year * 372 + day.month * 31 + day.day;
        return getThemeForIndex(seed);
    }

    /**
     * No themes gives an empty string, which getColorForTheme turns into a resource colour, and
     * one theme is always returned as is. Otherwise the index is mixed and reduced with floorMod.
     * For example, index 10 with 3 themes gives 310 + 1 = 311, and 311 mod 3 is 2. floorMod keeps
     * the result in range even when index * 31 overflows or the index is negative.
     */
    public static String getThemeForIndex(int index) {
        ArrayList<String> themes = getLegacyThemes(getAppContext());
        if (themes.isEmpty()) {
            return "";
        }
        if (themes.size() == 1) {
            return themes.get(0);
        }
        int shuffled = index * 31 + (index >>> 3);
        return themes.get(Math.floorMod(shuffled, themes.size()));
    }

    /**
     * Reads the newline-separated list and falls back to the single older theme key only when the
     * list is empty. Empty entries and white themes are dropped on every read; setLegacyThemes
     * does not filter white themes.
     */
    public static ArrayList<String> getLegacyThemes(Context context) {
        ArrayList<String> themes = new ArrayList<>();
        String savedThemes = AppPrefs.getString(context, legacyThemesKey);
        if (!TextUtils.isEmpty(savedThemes)) {
            for (String theme : savedThemes.split("\n")) {
                if (!TextUtils.isEmpty(theme) && !ColorTheme.isWhiteTheme(theme)) {
                    themes.add(theme);
                }
            }
        } else {
            String savedTheme = AppPrefs.getString(context, legacyThemeKey);
            if (!TextUtils.isEmpty(savedTheme) && !ColorTheme.isWhiteTheme(savedTheme)) {
                themes.add(savedTheme);
            }
        }
        return themes;
    }

    /**
     * Joins the non-empty themes with newlines and blanks the single older key. Without that,
     * saving an empty list would let getLegacyThemes fall back to an old single theme.
     */
    public static void setLegacyThemes(Context context, ArrayList<String> themes) {
        StringBuilder saved = new StringBuilder();
        if (themes != null) {
            for (String theme : themes) {
                if (TextUtils.isEmpty(theme)) {
                    continue;
                }
                if (saved.length() > 0) {
                    saved.append('\n');
                }
                saved.append(theme);
            }
        }
        AppPrefs.putString(context, legacyThemesKey, saved.toString());
        AppPrefs.putString(context, legacyThemeKey, "");
        postThemeChanged(false);
    }

    public static int getTextColorForDate(Context context, CalendarDay day) {
        return getColorForTheme(context, getThemeForDate(day), R.color.circleText);
    }

    public static int getTextColor(Context context, int index) {
        return getColorForTheme(context, getThemeForIndex(index), R.color.circleText);
    }

    public static int getNoteColorForDate(Context context, CalendarDay day) {
        return getColorForTheme(context, getThemeForDate(day), R.color.promptText);
    }

    public static int getNoteColor(Context context, int index) {
        return getColorForTheme(context, getThemeForIndex(index), R.color.promptText);
    }

    public static int getCardColorForDate(Context context, CalendarDay day) {
        return getColorForTheme(context, getThemeForDate(day), R.color.cardViewColor);
    }

    public static int getCardColor(Context context, int index) {
        return getColorForTheme(context, getThemeForIndex(index), R.color.cardViewColor);
    }

    /**
     * Once a theme exists, the fallback resource is ignored and the theme's accent is returned.
     * Text, note and card colours for the same theme are then all the same accent.
     */
    private static int getColorForTheme(Context context, String theme, int fallbackColorRes) {
        if (TextUtils.isEmpty(theme)) {
            return context.getResources().getColor(fallbackColorRes);
        }
        return ColorTheme.resolve(theme).accent;
    }

    public static void switchToDefaultMode(FragmentActivity activity) {
        setExcerptMode(ExcerptBackgroundMode.DEFAULT);
        postThemeChanged(false);
    }

    /**
     * Binds image callbacks to the activity before any branch. With no wallpapers it hands off to
     * ExcerptBackgroundManager. If wallpapers exist but another mode is active, it only selects
     * wallpaper mode. If wallpaper mode is already active, it opens the managed-images screen.
     */
    public static void switchToWallpaperMode(FragmentActivity activity) {
        ExcerptMenuActions.bindImageCallbacks(activity);
        if (ExcerptBackgroundStore.getInstance().getWallpaperCount() == 0) {
            ExcerptBackgroundManager.getInstance().startMode(ExcerptBackgroundMode.WALLPAPER);
        } else if (getExcerptMode() != ExcerptBackgroundMode.WALLPAPER) {
            setExcerptMode(ExcerptBackgroundMode.WALLPAPER);
            postThemeChanged(false);
        } else {
            startManagedImagesActivity(activity, ExcerptBackgroundMode.WALLPAPER);
        }
    }

    public static void switchToRandomMode(FragmentActivity activity) {
        ExcerptMenuActions.bindImageCallbacks(activity);
        // Random mode needs at least two images, the same threshold clampIndexForMode uses to fall
        // back to DEFAULT.
        if (ExcerptBackgroundStore.getInstance().getRandomCount() < 2) {
            ExcerptBackgroundManager.getInstance().startMode(ExcerptBackgroundMode.RANDOM);
        } else if (getExcerptMode() != ExcerptBackgroundMode.RANDOM) {
            setExcerptMode(ExcerptBackgroundMode.RANDOM);
            postThemeChanged(false);
        } else {
            startManagedImagesActivity(activity, ExcerptBackgroundMode.RANDOM);
        }
    }

    public static void switchToCardMode(FragmentActivity activity) {
        ExcerptMenuActions.bindImageCallbacks(activity);
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        // Seeds the default cards when none exist, then checks the count again. The manager is
        // started only if the count after seeding still fails the policy.
        if (store.getCardCount() == 0) {
            store.initDefaultCards();
        }
        if (!ExcerptBackgroundPolicy.hasAtLeastOne(store.getCardCount())) {
            ExcerptBackgroundManager.getInstance().startMode(ExcerptBackgroundMode.CARD);
        } else if (getExcerptMode() != ExcerptBackgroundMode.CARD) {
            setExcerptMode(ExcerptBackgroundMode.CARD);
            postThemeChanged(false);
        } else {
            startManagedImagesActivity(activity, ExcerptBackgroundMode.CARD);
        }
    }

    /**
     * Posts event code 6692 with a boolean; text-size changes use the same code with
     * TEXT_SIZE_CHANGED instead.
     */
    public static void postThemeChanged(boolean triggerPopup) {
        EventBus.getDefault().post(new EventModel(6692, triggerPopup));
    }

    public static void applyPoemTextSize(TextView text, TextView quoteLine) {
        applyTextSize(text, quoteLine, getPoemTextSizeForCard());
    }

    public static void applyNoteTextSize(TextView note, TextView quoteLine) {
        applyTextSize(note, quoteLine, getNoteTextSize());
    }

    /**
     * The quote line only gets the size, while the main text also gets a width that scales with
     * the size. The width is written back only when it differs, since setLayoutParams asks for a
     * new layout.
     */
    private static void applyTextSize(TextView text, TextView quoteLine, float textSize) {
        if (quoteLine != null) {
            quoteLine.setTextSize(textSize);
        }
        if (text == null) {
            return;
        }
        text.setTextSize(textSize);

        ViewGroup.LayoutParams params = text.getLayoutParams();
        if (params == null) {
            return;
        }
        // For example, density 3 and size 13.5 give 52 × 3 × 13.5 / 15 = 140.4, rounded to 140
        // pixels.
        int width = Math.round(52f * text.getResources().getDisplayMetrics().density
                * textSize / baseTextSize);
        if (params.width != width) {
            params.width = width;
            text.setLayoutParams(params);
        }
    }
}
