/*
 * Wraps a LeanCloud FontGroup record, picking one of its Font entries and reading typesetting
 * numbers from its style JSON. Font choice follows the app's text mode: mode "1" wants chinese
 * kind 0 and any other mode wants kind 1, but a group holding a single font skips that check.
 * Style getters read defaultWorkViewStyle, verticalWorkViewStyle or quoteViewStyle. The two work
 * styles are split into title, author and content objects, and every getter falls back to a fixed
 * default when the lookup throws. Integer size getters also scale by the screen's text scale and
 * subtract 2, and the quote ones add the user's quote text size preference.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;
import cn.leancloud.json.JSONObject;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * Maps this subclass to the server class named FontGroup.
 */
@LCClassName("FontGroup")
public class FontGroup extends LCObject {

    /**
     * With exactly one font, returns it whatever its kind. With several, returns the first whose
     * chinese kind matches the text mode, or null if none does. An empty list takes the
     * several-fonts path and so returns null.
     */
    public Font getFont() {
        List<Font> fonts = getFonts();
        if(fonts == null) {
            return null;
        }
        if (fonts.size() == 1) {
            return fonts.get(0);
        } else {
            // Text mode "1" maps to kind 0; every other mode, including unknown ones, maps to kind
            // 1.
            int kind = "1".equals(XichuangzhuApplication.getInstance().getTextMode()) ? 0 : 1;
            for (Font font: fonts) {
                if (font.getChineseKind() == kind) {
                    return font;
                }
            }
            return null;
        }
    }

    /**
     * Unlike getFont this ignores the text mode and returns the first font whose chinese kind is
     * anything but 1. A lone font is returned only when it is non-null and not kind 1, and an
     * empty list gives null.
     */
    public Font getSimpleFont() {
        List<Font> fonts = getFonts();
        if(fonts == null) {
            return null;
        }
        if (fonts.size() == 1) {
            Font font = fonts.get(0);
            if(font != null && font.getChineseKind() != 1){
                return font;
            }else {
                return null;
            }
        } else {
            for (Font font: fonts) {
                if (font.getChineseKind() != 1) {
                    return font;
                }
            }
            return null;
        }
    }

    /**
     * Every font selector in this class treats a null result here as having no font.
     */
    public List<Font> getFonts() {
        return getList("fonts");
    }

    /**
     * Reads content.centerStyleLineSpacing from the default work style as an int, unscaled; 15 if
     * the lookup throws.
     */
    public int getCenterLineSpacing() {
        try {
            return getWorkStyle().getJSONObject("content").getIntValue("centerStyleLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 15;

    }

    public int getIndentLineSpacing() {
        try {
            return getWorkStyle().getJSONObject("content").getIntValue("indentStyleLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 15;

    }
    /**
     * The stored letterSpacing is treated as tenths: 25 becomes 2.5f. If the lookup throws,
     * spaceings stays 0 and the result is 0f.
     */
    public float getLetterSpacing() {
        int spaceings = 0;
        try {
            spaceings=getWorkStyle().getJSONObject("content").getIntValue("letterSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (float) spaceings / 10;

    }
    /**
     * Only a positive indentStyleParagraphSpacing is used. Zero, a negative value or a throwing
     * lookup all yield 6.
     */
    public int getIndentParagraphSpacing() {
        try {
            int spacing = getWorkStyle().getJSONObject("content").getIntValue("indentStyleParagraphSpacing");
            if (spacing > 0) {
                return spacing;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;

    }

    /**
     * Converts the topMargin dp value to pixels with ScreenUtils.dpToPx and then adds 8 pixels; a
     * throwing lookup keeps 15 dp. If dpToPx used a density of 2, 15 would give 30 + 8 = 38.
     */
    public int getContentTop(Context context) {
        int top = 15;
        try {
            top = getWorkStyle().getJSONObject("content").getIntValue("topMargin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ScreenUtils.dpToPx(context, top) + 8;

    }

    /**
     * Float style getters return the stored value as-is, with no scaling or unit conversion, and a
     * per-field default when any step of the chain throws.
     */
    public float getWorkStyleContentTopMargin() {
        try {
            return getWorkStyle().getJSONObject("content").getFloatValue("topMargin");
        } catch (Exception e) {
            return 11F;
        }
    }

    public float getWorkStyleContentLetterSpacing() {
        try {
            return getWorkStyle().getJSONObject("content").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 2.5F;
        }
    }

    public float getWorkStyleContentFontSize() {
        try {
            return getWorkStyle().getJSONObject("content").getFloatValue("fontSize");
        } catch (Exception e) {
            return 18.5F;
        }
    }

    public float getWorkStyleTitleFontSize() {
        try {
            return getWorkStyle().getJSONObject("title").getFloatValue("fontSize");
        } catch (Exception e) {
            return 27F;
        }
    }

    public float getWorkStyleTitleLineSpacing() {
        try {
            return getWorkStyle().getJSONObject("title").getFloatValue("lineSpacing");
        } catch (Exception e) {
            return 8F;
        }
    }

    public float getWorkStyleTitleLetterSpacing() {
        try {
            return getWorkStyle().getJSONObject("title").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 0F;
        }
    }

    /**
     * Reads the key horizonalMargin exactly as it is spelled in the style JSON.
     */
    public float getWorkStyleTitleHorizonalMargin() {
        try {
            return getWorkStyle().getJSONObject("title").getFloatValue("horizonalMargin");
        } catch (Exception e) {
            return 30F;
        }
    }

    public float getWorkStyleAuthorFontSize() {
        try {
            return getWorkStyle().getJSONObject("author").getFloatValue("fontSize");
        } catch (Exception e) {
            return 18.5F;
        }
    }

    public float getWorkStyleAuthorLetterSpacing() {
        try {
            return getWorkStyle().getJSONObject("author").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 1F;
        }
    }

    public float getWorkStyleAuthorTopMargin() {
        try {
            return getWorkStyle().getJSONObject("author").getFloatValue("topMargin");
        } catch (Exception e) {
            return 9F;
        }
    }

    public float getWorkStyleContentIndent() {
        try {
            return getWorkStyle().getJSONObject("content").getFloatValue("indent");
        } catch (Exception e) {
            return 25F;
        }
    }

    /**
     * Caches quoteViewStyle after the first non-null read, while a null read is retried on the
     * next call. It is package-visible, so other classes in this package can replace it.
     */
    JSONObject quoteStyle;

    private JSONObject getQuoteStyle() {
        if (quoteStyle == null) {
            quoteStyle = getJSONObject("quoteViewStyle");
        }
        return quoteStyle;
    }

    /**
     * Not cached, unlike the quote style, so each getter re-reads defaultWorkViewStyle.
     */
    private JSONObject getWorkStyle() {
        return getJSONObject("defaultWorkViewStyle");
    }

    private JSONObject getVerticalWorkStyle() {
        return getJSONObject("verticalWorkViewStyle");
    }

    /**
     * One specific group, matched by objectId, gets an author top of 12, and every other group
     * gets 30.
     */
    public int getQuoteAuthorTop() {
        return getObjectId().equals("5c00a330808ca400729ac8d9") ? 12 : 30;
    }

    /**
     * Multiplies quoteFontSize by the screen text scale, truncates, then adds the quote text size
     * preference minus 2. For example, fontSize 20 at scale 1.1 gives 22; a preference of 2 leaves
     * 22 and 3 gives 23.
     */
    public int getQuoteSize() {
        int which = AppPrefs.getQuoteTextSize(XichuangzhuApplication.appContext);
        LogUtils.e("quoteSize which:"+which);
        int fontSize = 20;
        try {
            fontSize = getQuoteStyle().getIntValue("quoteFontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) (fontSize * ScreenUtils.getTextScale())) + which - 2;
    }

    /**
     * These raw getters read the quote style as a Map and accept only Number values, so a string
     * stored there falls to the default. The font-size getters also require a value above 0, while
     * the spacing getters accept 0 or negatives.
     */
    public float getQuoteFontSizeRaw() {
        try {
            Map quoteStyle = getQuoteStyle();
            if (quoteStyle != null) {
                Object quoteFontSize = quoteStyle.get("quoteFontSize");
                if (quoteFontSize instanceof Number) {
                    float value = ((Number) quoteFontSize).floatValue();
                    if (value > 0) {
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20.5F;
    }

    /**
     * Adds 10 to hQuoteLineSpacing: a stored 15 gives 25, and a throwing lookup keeps the initial
     * 15 and also gives 25.
     */
    public int getQuoteLineTop() {
        int top = 15;
        try {
            top = getQuoteStyle().getIntValue("hQuoteLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10 + top;
    }

    public float getQuoteHLineSpacingRaw() {
        try {
            Map quoteStyle = getQuoteStyle();
            if (quoteStyle != null) {
                Object lineSpacing = quoteStyle.get("hQuoteLineSpacing");
                if (lineSpacing instanceof Number) {
                    return ((Number) lineSpacing).floatValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 15F;
    }

    /**
     * Returns vQuoteLineSpacing unscaled and without the +10 offset used by getQuoteLineTop; 15 if
     * the lookup throws.
     */
    public int getQuoteLineSpacing() {
        try {
            return getQuoteStyle().getIntValue("vQuoteLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 15;
    }

    public float getQuoteVLineSpacingRaw() {
        try {
            Map quoteStyle = getQuoteStyle();
            if (quoteStyle != null) {
                Object lineSpacing = quoteStyle.get("vQuoteLineSpacing");
                if (lineSpacing instanceof Number) {
                    return ((Number) lineSpacing).floatValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This raw default of 13 differs from the 15 that getQuoteLineSpacing falls back to.
        return 13F;
    }

    public float getQuoteVLetterSpacingRaw() {
        try {
            Map quoteStyle = getQuoteStyle();
            if (quoteStyle != null) {
                Object letterSpacing = quoteStyle.get("vQuoteLetterSpacing");
                if (letterSpacing instanceof Number) {
                    return ((Number) letterSpacing).floatValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4F;
    }

    public float getQuoteAuthorFontSizeRaw() {
        try {
            Map quoteStyle = getQuoteStyle();
            if (quoteStyle != null) {
                Object authorFontSize = quoteStyle.get("authorFontSize");
                if (authorFontSize instanceof Number) {
                    float value = ((Number) authorFontSize).floatValue();
                    if (value > 0) {
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 14F;
    }

    /**
     * Same formula as getQuoteSize, applied to authorFontSize with a fallback of 15 before
     * scaling.
     */
    public int getQuoteAuthorSize() {
        int which = AppPrefs.getQuoteTextSize(XichuangzhuApplication.appContext);
        int fontSize = 15;
        try {
            fontSize = getQuoteStyle().getIntValue("authorFontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) (fontSize * ScreenUtils.getTextScale())) + which - 2;
    }

    /**
     * Vertical getters read verticalWorkViewStyle the same way the default-style getters do, with
     * their own defaults.
     */
    public float getVerticalTitleLineSpacing() {
        try {
            return getVerticalWorkStyle().getJSONObject("title").getFloatValue("lineSpacing");
        } catch (Exception e) {
            return 10F;
        }
    }

    public float getVerticalTitleFontSize() {
        try {
            return getVerticalWorkStyle().getJSONObject("title").getFloatValue("fontSize");
        } catch (Exception e) {
            return 26F;
        }
    }

    public float getVerticalTitleLetterSpacing() {
        try {
            return getVerticalWorkStyle().getJSONObject("title").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 4F;
        }
    }

    public float getVerticalAuthorLetterSpacing() {
        try {
            return getVerticalWorkStyle().getJSONObject("author").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 2.5F;
        }
    }

    public float getVerticalAuthorFontSize() {
        try {
            return getVerticalWorkStyle().getJSONObject("author").getFloatValue("fontSize");
        } catch (Exception e) {
            return 15F;
        }
    }

    public float getVerticalContentFontSize() {
        try {
            return getVerticalWorkStyle().getJSONObject("content").getFloatValue("fontSize");
        } catch (Exception e) {
            return 19F;
        }
    }

    public float getVerticalContentLetterSpacing() {
        try {
            return getVerticalWorkStyle().getJSONObject("content").getFloatValue("letterSpacing");
        } catch (Exception e) {
            return 2.5F;
        }
    }

    public float getVerticalContentLineSpacing() {
        try {
            return getVerticalWorkStyle().getJSONObject("content").getFloatValue("lineSpacing");
        } catch (Exception e) {
            return 16F;
        }
    }

    /**
     * Same conversion as getContentTop, but from author.topMargin.
     */
    public int getAuthorTop(Context context) {
        int top = 15;
        try {
            top = getWorkStyle().getJSONObject("author").getIntValue("topMargin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ScreenUtils.dpToPx(context, top) + 8;

    }

    /**
     * Scales the content size with no user preference: fontSize 18 at text scale 1.2 gives
     * (int)21.6 = 21, minus 2 = 19. A throwing lookup scales 15 instead.
     */
    public int getContentSize() {
        int fontSize = 15;
        try {
            fontSize = getWorkStyle().getJSONObject("content").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) (fontSize * ScreenUtils.getTextScale())) - 2;
    }


    public int getTitleSize() {
        int fontSize = 20;
        try {
            fontSize = getWorkStyle().getJSONObject("title").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) (fontSize * ScreenUtils.getTextScale())) - 2;
    }

    public int getAuthorSize() {
        int fontSize = 15;
        try {
            fontSize = getWorkStyle().getJSONObject("author").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) (fontSize * ScreenUtils.getTextScale())) - 2;
    }

    /**
     * Text mode "1" reads desc, and any other mode reads descTr.
     */
    public String getDesc() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
            return getString("desc");
        } else {
            return getString("descTr");
        }
    }

    public List<String> getTags() {
        return getList("tags");
    }

    /**
     * An empty or null tag gives null. Any tag other than the two literal ones returns the
     * mode-matched font only when the group's tags list contains it.
     */
    public Font getFontByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        // The literal tags 全部 and 我的 bypass the tags list. The first returns the mode-matched
        // font, the second only a font the current user may use.
        if ("全部".equals(tag)) {
            return getFont();
        } else if ("我的".equals(tag)) {
            return getMyFont();
        } else {
            List<String> tags = getTags();
            if (tags != null && tags.contains(tag)) {
                return getFont();
            } else {
                return null;
            }
        }
    }

    /**
     * Mirrors getFont's selection but adds an access check, so a font of the right kind that the
     * user cannot use yields null.
     */
    private Font getMyFont() {
        List<Font> fonts = getFonts();
        if(fonts == null) {
            return null;
        }
        // A lone font is checked for access but not for chinese kind.
        if (fonts.size() == 1) {
            Font font = fonts.get(0);
            // Members may also use VIP fonts, while non-members get only free or bought ones.
            if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
                if (font.isVip() || font.isFree() || font.isBought()) {
                    return font;
                }
            } else {
                if (font.isFree() || font.isBought()) {
                    return font;
                }
            }
        } else {
            int kind = "1".equals(XichuangzhuApplication.getInstance().getTextMode()) ? 0 : 1;
            // Returns the first font of the wanted kind that passes the access check, not simply
            // the first font of that kind.
            for (Font font : fonts) {
                if (font.getChineseKind() == kind) {
                    if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
                        if (font.isVip() || font.isFree() || font.isBought()) {
                            return font;
                        }
                    } else {
                        if (font.isFree() || font.isBought()) {
                            return font;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when no font matches the text mode.
     */
    public String getName() {
        if (getFont() == null) {
            return "";
        } else {
            return getFont().getName();
        }
    }

}
