/*
 * Reads and writes the poetry-weather settings in a private SharedPreferences file, always opened
 * through the application context. The settings cover the colour theme, a custom theme hex,
 * calendar mode, the full quote library switch, location prompt flags, the font choice, a manually
 * chosen city and a JSON list of custom cities. The theme, calendar and library setters broadcast
 * an action intent after writing, so listeners can reload. Premium-only options are checked
 * against the current LeanCloud user each time they are read. The typeface is cached in static
 * fields keyed by the stored font choice, and the city picker list merges several sources, removes
 * duplicates and stops at a size limit.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import cn.leancloud.LCUser;

import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.valdafen.commonlib.okhttp.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class PoetryWeatherPreferences {
    /**
     * All keys below live in this one preferences file, separate from the app-wide AppPrefs store.
     */
    private static final String PREFS_NAME = "poetry_weather_prefs";
    private static final String MANUAL_CITY_NAME_KEY = "PoetryWeather.manualCityName.v1";
    private static final String MANUAL_CITY_FULL_NAME_KEY = "PoetryWeather.manualCityFullName.v1";
    private static final String MANUAL_CITY_LAT_KEY = "PoetryWeather.manualCityLat.v1";
    private static final String MANUAL_CITY_LON_KEY = "PoetryWeather.manualCityLon.v1";
    private static final String CUSTOM_CITIES_KEY = "PoetryWeather.customCities.v1";
    private static final String THEME_KEY = "PoetryWeather.theme.v1";
    private static final String CUSTOM_THEME_HEX_KEY = "PoetryWeather.customThemeHex.v1";
    private static final String FULL_QUOTE_LIBRARY_KEY = "PoetryWeather.fullQuoteLibrary.v1";
    private static final String CALENDAR_DISPLAY_KEY = "PoetryWeather.calendarDisplay.v1";
    private static final String LOCATION_PROMPT_DECLINED_KEY = "PoetryWeather.locationPromptDeclined.v1";
    private static final String LOCATION_SYSTEM_REQUESTED_KEY = "PoetryWeather.locationSystemRequested.v1";
    private static final String FONT_GROUP_KEY = "PoetryWeather.fontGroup.v1";
    private static final String FONT_ID_KEY = "PoetryWeather.fontId.v1";
    /**
     * These three action strings are broadcast after the theme, calendar and library settings
     * change; the font and location setters send no broadcast.
     */
    public static final String THEME_ACTION = "com.daltetec.xcz.POETRY_WEATHER_THEME";
    public static final String CALENDAR_ACTION = "com.daltetec.xcz.POETRY_WEATHER_CALENDAR";
    public static final String LIBRARY_ACTION = "com.daltetec.xcz.POETRY_WEATHER_LIBRARY";

    /**
     * Static cache that getTypeface reuses only while lastFontCacheKey still equals the current
     * "group|font" key. It is shared by every caller in the process.
     */
    private static Typeface cachedTypeface;
    private static String lastFontCacheKey = "";

    /**
     * Preset cities come last in getCityOptions, after the manual or current city and the custom
     * cities, so they only fill slots that are left over.
     */
    public static final PoetryWeatherCityOption[] PRESET_CITIES = {
            new PoetryWeatherCityOption("北京市", 39.9042, 116.4074),
            new PoetryWeatherCityOption("上海市", 31.2304, 121.4737),
            new PoetryWeatherCityOption("天津市", 39.3434, 117.3616),
            new PoetryWeatherCityOption("重庆市", 29.5630, 106.5516),
            new PoetryWeatherCityOption("广州市", 23.1291, 113.2644),
            new PoetryWeatherCityOption("深圳市", 22.5431, 114.0579),
            new PoetryWeatherCityOption("杭州市", 30.2741, 120.1551),
            new PoetryWeatherCityOption("成都市", 30.5728, 104.0668),
            new PoetryWeatherCityOption("西安市", 34.3416, 108.9398),
            new PoetryWeatherCityOption("南京市", 32.0603, 118.7969),
            new PoetryWeatherCityOption("武汉市", 30.5928, 114.3055),
            new PoetryWeatherCityOption("苏州市", 31.2989, 120.5853)
    };

    private PoetryWeatherPreferences() {
    }

    public static ColorTheme getTheme(Context context) {
        // With nothing stored, the key defaults to "frostBlue". A theme that is not featured falls
        // back to the default palette for users who are not premium members, but the stored key is
        // left as it is, so the theme returns if membership becomes active.
        ColorTheme theme = ColorTheme.findByKey(getPreferences(context).getString(THEME_KEY, "frostBlue"));
        if (!theme.featured && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return ColorTheme.defaultPalette();
        }
        return theme;
    }

    /**
     * A stored custom hex takes priority over the named theme. A user who is not premium and has a
     * custom hex gets the default palette, not their stored named theme.
     */
    public static ColorTheme getEffectiveTheme(Context context) {
        String customHex = getCustomThemeHex(context);
        if (!TextUtils.isEmpty(customHex)) {
            if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                return ColorTheme.parseCustom(customHex);
            }
            return ColorTheme.defaultPalette();
        }
        return getTheme(context);
    }

    public static void setTheme(Context context, ColorTheme theme) {
        if (theme == null) return;
        // Choosing a named theme also deletes any custom hex, because getEffectiveTheme would
        // otherwise keep returning the custom colour.
        getPreferences(context).edit()
                .putString(THEME_KEY, theme.key)
                .remove(CUSTOM_THEME_HEX_KEY)
                .apply();
        // apply() updates the in-memory preferences at once, so receivers of this broadcast
        // already read the new theme even before it reaches disk.
        context.sendBroadcast(new Intent(THEME_ACTION));
    }

    public static String getCustomThemeHex(Context context) {
        // A missing or empty value returns null, which getEffectiveTheme reads as no custom
        // colour. Any other value is passed through normalizeHex again on read.
        String hex = getPreferences(context).getString(CUSTOM_THEME_HEX_KEY, null);
        if (TextUtils.isEmpty(hex)) return null;
        return ColorPalette.normalizeHex(hex);
    }

    public static void setCustomThemeHex(Context context, String hex) {
        // A null or empty hex clears the custom colour. Both branches broadcast, so clearing
        // refreshes listeners too.
        if (TextUtils.isEmpty(hex)) {
            getPreferences(context).edit().remove(CUSTOM_THEME_HEX_KEY).apply();
        } else {
            getPreferences(context).edit().putString(CUSTOM_THEME_HEX_KEY, ColorPalette.normalizeHex(hex)).apply();
        }
        context.sendBroadcast(new Intent(THEME_ACTION));
    }

    // Copies the app-wide font choice into these preferences the first time
    private static void migrateFontPreferences(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The presence of the group key marks migration as done. setFont also writes that key, so
        // once either has run, the app-wide values are never copied again.
        if (prefs.contains(FONT_GROUP_KEY)) {
            return;
        }
        String groupId = AppPrefs.getString3(context, "FONT_GROUP");
        String fontId = AppPrefs.getString3(context, "FONT_ID");
        if (TextUtils.isEmpty(groupId)) {
            // When there is no app-wide group, the fixed default group id is stored instead, and a
            // null font id is stored as "".
            groupId = "5c00a330808ca400729ac8d9";
        }
        prefs.edit()
                .putString(FONT_GROUP_KEY, groupId)
                .putString(FONT_ID_KEY, fontId == null ? "" : fontId)
                .apply();
    }

    public static String getFontGroupId(Context context) {
        // Runs the migration first, so later reads of FONT_ID_KEY in this class also see the
        // migrated value. After the first call the migration only performs a contains check.
        migrateFontPreferences(context);
        String groupId = getPreferences(context).getString(FONT_GROUP_KEY, "");
        return TextUtils.isEmpty(groupId) ? "5c00a330808ca400729ac8d9" : groupId;
    }

    public static String getFontName(Context context) {
        String groupId = getFontGroupId(context);
        // These three fixed group ids match the ones in loadTypeface. Any other group is looked up
        // by id in FontManager.fontGroups, and the default font name is returned if the lookup
        // finds no name.
        if ("5c0b87a9303f39005f7233e5".equals(groupId)) {
            return "系统字体";
        }
        if ("5c00a330808ca400729ac8d9".equals(groupId)) {
            return "文悦古体仿宋";
        }
        if ("5bfff9a344d904005f8eaf50".equals(groupId)) {
            return "思源宋体";
        }
        LinkedHashMap<String, FontGroup> fontGroups = FontManager.fontGroups;
        if (fontGroups != null) {
            FontGroup group = fontGroups.get(groupId);
            if (group != null && group.getFont() != null && !TextUtils.isEmpty(group.getFont().getName())) {
                return group.getFont().getName();
            }
        }
        return "文悦古体仿宋";
    }

    public static Typeface getTypeface(Context context) {
        String groupId = getFontGroupId(context);
        // This is read after getFontGroupId, so the migration has already filled in the font id.
        String fontId = getPreferences(context).getString(FONT_ID_KEY, "");
        // Cache key example: group "g1" with an empty font id gives "g1|". Changing either stored
        // value produces a different key and forces a reload.
        String key = groupId + "|" + fontId;

        // A cached typeface is reused when the key is unchanged. For the system-font group the
        // cache is reused on a key match even when no typeface object is held.
        if (key.equals(lastFontCacheKey) && (cachedTypeface != null || "5c0b87a9303f39005f7233e5".equals(groupId))) {
            return cachedTypeface;
        }

        // The key is recorded together with whatever loadTypeface returns, including its
        // Typeface.DEFAULT fallback, so a failed load is not retried until the key changes.
        lastFontCacheKey = key;
        cachedTypeface = loadTypeface(context, groupId, fontId);
        return cachedTypeface;
    }

    /**
     * A null context or font is ignored. Clearing both cache fields makes the next getTypeface
     * call load the new font; no broadcast is sent.
     */
    public static void setFont(Context context, Font font) {
        if (context == null || font == null) return;
        getPreferences(context).edit()
                .putString(FONT_GROUP_KEY, font.getGroupId())
                .putString(FONT_ID_KEY, font.getObjectId())
                .apply();
        lastFontCacheKey = "";
        cachedTypeface = null;
    }

    /**
     * Checks run in this order: the system group gives Typeface.DEFAULT; two groups map to bundled
     * asset fonts; any other group uses a downloaded file named after the font id, if that file
     * exists; otherwise the bundled default asset is used. Any exception along the way, such as an
     * unreadable file, returns Typeface.DEFAULT.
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

            // The path is built by plain string concatenation of the font directory and the font
            // id.
            String fileName = FileUtils.getFontDir() + fontId;
            if (!TextUtils.isEmpty(fontId) && FileUtils.fileExists(fileName)) {
                return Typeface.createFromFile(fileName);
            }
            return Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf");
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static boolean isLunarCalendar(Context context) {
        // Only the exact string "lunar" selects the lunar calendar. A missing value defaults to
        // "gregorian", and any other string also counts as Gregorian.
        return "lunar".equals(getPreferences(context).getString(CALENDAR_DISPLAY_KEY, "gregorian"));
    }

    public static void setLunarCalendar(Context context, boolean lunar) {
        getPreferences(context).edit()
                .putString(CALENDAR_DISPLAY_KEY, lunar ? "lunar" : "gregorian")
                .apply();
        context.sendBroadcast(new Intent(CALENDAR_ACTION));
    }

    public static boolean isFullQuoteLibraryEnabled(Context context) {
        // Users who are not premium always get false, whatever value is stored.
        if (!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return false;
        }
        // A premium user who has never set this option gets the full library by default.
        if (!getPreferences(context).contains(FULL_QUOTE_LIBRARY_KEY)) {
            return true;
        }
        return getPreferences(context).getBoolean(FULL_QUOTE_LIBRARY_KEY, true);
    }

    public static void setFullQuoteLibrary(Context context, boolean enabled) {
        getPreferences(context).edit()
                .putBoolean(FULL_QUOTE_LIBRARY_KEY, enabled)
                .apply();
        context.sendBroadcast(new Intent(LIBRARY_ACTION));
    }

    /**
     * Both location flags default to false and are independent of each other. Their setters write
     * without broadcasting.
     */
    public static boolean isLocationPromptDeclined(Context context) {
        return getPreferences(context).getBoolean(LOCATION_PROMPT_DECLINED_KEY, false);
    }

    public static boolean isLocationSystemRequested(Context context) {
        return getPreferences(context).getBoolean(LOCATION_SYSTEM_REQUESTED_KEY, false);
    }

    public static void setLocationSystemRequested(Context context, boolean requested) {
        getPreferences(context).edit()
                .putBoolean(LOCATION_SYSTEM_REQUESTED_KEY, requested)
                .apply();
    }

    public static void setLocationPromptDeclined(Context context, boolean declined) {
        getPreferences(context).edit()
                .putBoolean(LOCATION_PROMPT_DECLINED_KEY, declined)
                .apply();
    }

    /**
     * Returns null unless a non-empty name and both coordinate keys are present, so a partly
     * written city is treated as no manual city at all.
     */
    public static PoetryWeatherCityOption getManualCity(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String name = prefs.getString(MANUAL_CITY_NAME_KEY, null);
        if (TextUtils.isEmpty(name) || !prefs.contains(MANUAL_CITY_LAT_KEY) || !prefs.contains(MANUAL_CITY_LON_KEY)) {
            return null;
        }
        // Coordinates are stored as raw double bits in long preferences
        return new PoetryWeatherCityOption(
                name,
                Double.longBitsToDouble(prefs.getLong(MANUAL_CITY_LAT_KEY, 0L)),
                Double.longBitsToDouble(prefs.getLong(MANUAL_CITY_LON_KEY, 0L)),
                prefs.getString(MANUAL_CITY_FULL_NAME_KEY, name)
        );
    }

    public static void setManualCity(Context context, PoetryWeatherCityOption option) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null option removes all four keys in one edit, which leaves getManualCity no partial
        // state to read.
        if (option == null) {
            editor.remove(MANUAL_CITY_NAME_KEY)
                    .remove(MANUAL_CITY_FULL_NAME_KEY)
                    .remove(MANUAL_CITY_LAT_KEY)
                    .remove(MANUAL_CITY_LON_KEY);
        } else {
            editor.putString(MANUAL_CITY_NAME_KEY, option.name)
                    .putString(MANUAL_CITY_FULL_NAME_KEY, option.fullName)
                    .putLong(MANUAL_CITY_LAT_KEY, Double.doubleToRawLongBits(option.latitude))
                    .putLong(MANUAL_CITY_LON_KEY, Double.doubleToRawLongBits(option.longitude));
        }
        editor.apply();
    }

    public static List<PoetryWeatherCityOption> getCustomCities(Context context) {
        String json = getPreferences(context).getString(CUSTOM_CITIES_KEY, null);
        // A missing or empty value, or a parse that returns null, yields a new empty ArrayList, so
        // callers can always add to the result.
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        List<PoetryWeatherCityOption> list = GsonUtil.fromJsonType(json,
                new TypeToken<ArrayList<PoetryWeatherCityOption>>() {}.getType());
        return list == null ? new ArrayList<PoetryWeatherCityOption>() : list;
    }

    public static void saveCustomCities(Context context, List<PoetryWeatherCityOption> cities) {
        getPreferences(context).edit()
                .putString(CUSTOM_CITIES_KEY, GsonUtil.toJson2(cities))
                .apply();
    }

    public static void addCustomCity(Context context, PoetryWeatherCityOption city) {
        if (city == null) return;
        List<PoetryWeatherCityOption> cities = getCustomCities(context);
        List<PoetryWeatherCityOption> next = new ArrayList<>();
        // The new city goes first and earlier matches by isSame are dropped, so re-adding moves a
        // city to the front. For example, [A, B] plus B becomes [B, A].
        next.add(city);
        for (PoetryWeatherCityOption item : cities) {
            if (!PoetryWeatherCityOption.isSame(item, city)) {
                next.add(item);
            }
        }
        saveCustomCities(context, next);
    }

    public static void removeCustomCity(Context context, PoetryWeatherCityOption city) {
        List<PoetryWeatherCityOption> cities = getCustomCities(context);
        List<PoetryWeatherCityOption> next = new ArrayList<>();
        for (PoetryWeatherCityOption item : cities) {
            // Every stored entry that matches by isSame is dropped, not just the first.
            if (!PoetryWeatherCityOption.isSame(item, city)) {
                next.add(item);
            }
        }
        saveCustomCities(context, next);
        PoetryWeatherCityOption manual = getManualCity(context);
        // If the removed city is also the manual city, the manual choice is cleared so that it
        // does not survive its deletion.
        if (manual != null && PoetryWeatherCityOption.isSame(manual, city)) {
            setManualCity(context, null);
        }
    }

    /**
     * Builds the list in priority order: the manual city if set; otherwise the cached snapshot's
     * city, if it has a name and both coordinates; otherwise the last cached city name and
     * location. Custom cities follow, then the presets, and each goes through addCityWithLimit.
     * Example: manual X, custom [Y], maxCount 3 gives [X, Y, 北京市].
     */
    public static List<PoetryWeatherCityOption> getCityOptions(Context context, int maxCount) {
        ArrayList<PoetryWeatherCityOption> result = new ArrayList<>();
        // A zero or negative limit returns an empty list without reading any preferences.
        if (maxCount <= 0) return result;

        PoetryWeatherCityOption manual = getManualCity(context);
        if (manual != null) {
            addCityWithLimit(result, manual, maxCount);
        } else {
            PoetryWeatherSnapshot current = PoetryWeatherCache.getSnapshot(context);
            // The null checks come before the boxed latitude and longitude are unboxed into the
            // constructor.
            if (current != null
                    && current.latitude != null
                    && current.longitude != null
                    && !TextUtils.isEmpty(current.cityName)) {
                addCityWithLimit(result, new PoetryWeatherCityOption(
                        current.cityName,
                        current.latitude,
                        current.longitude
                ), maxCount);
            } else {
                String cachedCity = PoetryWeatherCache.getLastCity(context);
                double[] cachedLocation = PoetryWeatherCache.getLastLocation(context);
                if (!TextUtils.isEmpty(cachedCity) && cachedLocation != null) {
                    // The cached location array is read as [latitude, longitude].
                    addCityWithLimit(result, new PoetryWeatherCityOption(
                            cachedCity,
                            cachedLocation[0],
                            cachedLocation[1]
                    ), maxCount);
                }
            }
        }

        for (PoetryWeatherCityOption item : getCustomCities(context)) {
            addCityWithLimit(result, item, maxCount);
        }

        for (PoetryWeatherCityOption item : PRESET_CITIES) {
            addCityWithLimit(result, item, maxCount);
        }
        return result;
    }

    private static void addCityWithLimit(List<PoetryWeatherCityOption> list, PoetryWeatherCityOption item, int maxCount) {
        // The size cap is checked first, so once the list is full, later items are skipped without
        // the duplicate scan. Items that match an existing entry by isSame are never added twice.
        if (list.size() >= maxCount || item == null) return;
        for (PoetryWeatherCityOption existing : list) {
            if (PoetryWeatherCityOption.isSame(existing, item)) return;
        }
        list.add(item);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Using the application context gives the same preferences file whichever Activity or
        // Service context is passed in.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
