/*
 * Names the background styles an excerpt can use. Each style is paired with the string stored for
 * it and a localized title, and fromRawValue maps stored strings back to a value.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public enum ExcerptBackgroundMode {
    DEFAULT("default"),
    WALLPAPER("wallpaper"),
    RANDOM("random"),
    CARD("card"),
    PAINTING("painting");

    public final String rawValue;

    ExcerptBackgroundMode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Matching is exact and case-sensitive; null or unknown text such as "Card" yields DEFAULT
     * instead of an error.
     */
    public static ExcerptBackgroundMode fromRawValue(String rawValue) {
        if (rawValue == null) {
            return DEFAULT;
        }
        for (ExcerptBackgroundMode mode : values()) {
            if (mode.rawValue.equals(rawValue)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    public int getTitleResId() {
        switch (this) {
            case WALLPAPER:
                return R.string.poem_mode_wallpaper;
            case RANDOM:
                return R.string.poem_mode_random_background;
            case CARD:
                return R.string.poem_mode_card;
            case PAINTING:
                return R.string.poem_mode_classic_painting;
            case DEFAULT:
            default:
                return R.string.poem_mode_default;
        }
    }

    /**
     * Resolves through the static application context, which must already be set when this is
     * called.
     */
    public String getTitle() {
        return XichuangzhuApplication.appContext.getString(getTitleResId());
    }
}
