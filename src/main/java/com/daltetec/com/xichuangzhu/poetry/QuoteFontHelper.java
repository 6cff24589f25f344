/*
 * Picks the typeface for quote text from saved font preferences and applies it to a view tree. It
 * falls back to older preference keys and then to a fixed default group. getTypeface resolves the
 * group and font id, builds the face through createTypeface and keeps it in one static cache keyed
 * by both values. saveFont writes new preferences and clears that cache. getFontDisplayName maps
 * the same group to a label, using FontManager's loaded groups for any group outside the three
 * fixed ones.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;

import java.util.LinkedHashMap;

public final class QuoteFontHelper {
    /**
     * Preference keys for the quote font; the unprefixed FONT_GROUP and FONT_ID keys are read only
     * as fallbacks.
     */
    private static final String FONT_GROUP_KEY = "quoteDetailFontGroup";
    private static final String FONT_ID_KEY = "quoteDetailFontId";

    /**
     * Single shared cache entry holding the group|fontId key and the typeface built for it. The
     * empty initial key can never match, because every key that getTypeface builds contains a bar.
     */
    private static String cacheKey = "";

    private static Typeface cachedTypeface = null;

    /**
     * Prefers the quote-specific group, then the FONT_GROUP key, then a fixed group that
     * createTypeface maps to the bundled wyue.otf asset.
     */
    public static String getFontGroup(Context context) {
        String group = AppPrefs.getString3(context, FONT_GROUP_KEY);
        if (!TextUtils.isEmpty(group)) {
            return group;
        }
        String legacy = AppPrefs.getString3(context, "FONT_GROUP");
        if (!TextUtils.isEmpty(legacy)) {
            return legacy;
        }
        return "5c00a330808ca400729ac8d9";
    }

    /**
     * The FONT_ID fallback is used only when no quote-specific group is saved, so a saved quote
     * group is never paired with an id from the other key; in that case an empty id is returned.
     */
    private static String getFontId(Context context) {
        String fontId = AppPrefs.getString3(context, FONT_ID_KEY);
        if (!TextUtils.isEmpty(fontId)) {
            return fontId;
        }
        if (TextUtils.isEmpty(AppPrefs.getString3(context, FONT_GROUP_KEY))) {
            return AppPrefs.getString3(context, "FONT_ID");
        }
        return "";
    }

    /**
     * Three fixed groups map to the platform default face or to bundled assets. Any other group
     * loads the downloaded file named by the font id from the font directory. An empty id or a
     * missing file falls back to wyue.otf, and any exception while loading yields
     * Typeface.DEFAULT.
     */
    private static Typeface createTypeface(Context context, String fontGroup, String fontId) {
        try {
            if ("5c0b87a9303f39005f7233e5".equals(fontGroup)) {
                return Typeface.DEFAULT;
            }
            if ("5c00a330808ca400729ac8d9".equals(fontGroup)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf");
            }
            if ("5bfff9a344d904005f8eaf50".equals(fontGroup)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
            }
            String fontPath = FileUtils.getFontDir() + fontId;
            if (!TextUtils.isEmpty(fontId) && FileUtils.fileExists(fontPath)) {
                return Typeface.createFromFile(fontPath);
            }
            return Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf");
        } catch (Exception ignore) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Labels follow the same three fixed groups. Other groups take the font name from
     * FontManager's loaded map, and a null map, a missing entry or an empty name falls back to the
     * default group's label.
     */
    public static String getFontDisplayName(Context context) {
        String fontGroup = getFontGroup(context);
        if ("5c0b87a9303f39005f7233e5".equals(fontGroup)) {
            return "系统字体";
        }
        if ("5c00a330808ca400729ac8d9".equals(fontGroup)) {
            return "文悦古体仿宋";
        }
        if ("5bfff9a344d904005f8eaf50".equals(fontGroup)) {
            return "思源宋体";
        }
        LinkedHashMap<String, FontGroup> fontGroups = FontManager.fontGroups;
        if (fontGroups != null) {
            FontGroup item = fontGroups.get(fontGroup);
            if (item != null && item.getFont() != null && !TextUtils.isEmpty(item.getFont().getName())) {
                return item.getFont().getName();
            }
        }
        return "文悦古体仿宋";
    }

    /**
     * Stores the font's group and object id under the quote keys and clears the cache, so the next
     * getTypeface builds the new face; a null context or font changes nothing.
     */
    public static void saveFont(Context context, Font font) {
        if (context == null || font == null) {
            return;
        }
        AppPrefs.putString(context, FONT_GROUP_KEY, font.getGroupId());
        AppPrefs.putString(context, FONT_ID_KEY, font.getObjectId());
        cacheKey = "";
        cachedTypeface = null;
    }

    /**
     * Rebuilds only when the group or the id changes. For example, group g with no saved id gives
     * the key g|, and later calls with the same values return the cached face without loading
     * again.
     */
    public static Typeface getTypeface(Context context) {
        String group = getFontGroup(context);
        String fontId = getFontId(context);
        String nextKey = group + "|" + fontId;
        if (nextKey.equals(cacheKey) && cachedTypeface != null) {
            return cachedTypeface;
        }
        cacheKey = nextKey;
        cachedTypeface = createTypeface(context, group, fontId);
        return cachedTypeface;
    }

    /**
     * Depth-first over the whole tree, setting the face on every TextView, including its
     * subclasses.
     */
    private static void applyTypefaceRecursive(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                applyTypefaceRecursive(group.getChildAt(index), typeface);
            }
        }
    }

    public static void applyFont(View view) {
        if (view == null) {
            return;
        }
        applyTypefaceRecursive(view, getTypeface(view.getContext()));
    }

    private QuoteFontHelper() {
    }
}
