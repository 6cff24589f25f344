/*
 * Stores and applies the opacity of a quote template's background image, keeping one preference
 * for the normal quote view and a separate one for calendar mode. Values pass through
 * ExcerptBackgroundPolicy.clampUnit both when written and when read back, and a missing key yields
 * 1, fully opaque, without that call. applyOpacity turns the value into ImageView image alpha.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;

public final class QuoteBackgroundOpacity {
    private static final float DEFAULT_OPACITY = 1f;

    private QuoteBackgroundOpacity() {
    }

    /**
     * Reads from the default SharedPreferences, while the setters write through AppPrefs under the
     * same key names.
     */
    public static float getQuoteOpacity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains("quote_template_bg_opacity")) {
            return DEFAULT_OPACITY;
        }
        return ExcerptBackgroundPolicy.clampUnit(sp.getFloat("quote_template_bg_opacity", DEFAULT_OPACITY));
    }

    /**
     * The flag picks the key; false delegates to the quote-only getter, so both paths read the
     * same normal-mode value.
     */
    public static float getOpacity(Context context, boolean isCalendarMode) {
        if (!isCalendarMode) {
            return getQuoteOpacity(context);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains("poetry_calendar_quote_template_bg_opacity")) {
            return DEFAULT_OPACITY;
        }
        return ExcerptBackgroundPolicy.clampUnit(
                sp.getFloat("poetry_calendar_quote_template_bg_opacity", DEFAULT_OPACITY));
    }

    public static void setQuoteOpacity(Context context, float opacity) {
        AppPrefs.putFloat(context, "quote_template_bg_opacity",
                ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static void setOpacity(Context context, float opacity, boolean isCalendarMode) {
        if (!isCalendarMode) {
            setQuoteOpacity(context, opacity);
            return;
        }
        AppPrefs.putFloat(context, "poetry_calendar_quote_template_bg_opacity",
                ExcerptBackgroundPolicy.clampUnit(opacity));
    }

    public static void applyDefaultOpacity(ImageView imageView, Context context) {
        applyOpacity(imageView, context, false);
    }

    public static void applyOpacity(ImageView imageView, Context context, boolean isCalendarMode) {
        if (imageView == null || context == null) {
            return;
        }
        // Scales by 255 and truncates: the default 1 gives 255 and 0.5 gives 127. A null view or
        // context is ignored.
        imageView.setImageAlpha((int) (getOpacity(context, isCalendarMode) * 255));
    }
}
