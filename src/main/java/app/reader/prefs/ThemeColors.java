/*
 * Works out the reader's background and text colours and applies them to a view tree. The
 * background is chosen in a fixed order: system dark mode, then a custom paper or background from
 * ReaderPrefs or the "IReader_pref" store, then the night-mode pref. isDarkReadingBackground
 * follows the same order and judges a custom colour by its relative luminance. applyTheme paints
 * the root with backgroundColor and walks the tree with tintViews, so text, seek bars, bubbles and
 * icons match the background. forceWebDark separately turns off the WebView dark modes across a
 * tree.
 */
package app.reader.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ThemeColors {

    public static final int DARK_BACKGROUND = 0xFF1C1C1C;
    public static final int DARK_TEXT = 0xFF1C1C1C;
    public static final int LIGHT_BACKGROUND = 0xFFF6F6F6;
    public static final int LIGHT_TEXT = 0xFFEDEDED;
    public static final int MUTED_TEXT = 0xFF999999;

    private ThemeColors() {
    }

    /**
     * A null root leaves everything unchanged.
     */
    public static void applyTheme(View root, boolean night) {
        if (root == null) {
            return;
        }
        // The background comes from backgroundColor, where system dark mode or a custom paper can
        // outrank the night flag passed in, so text, seek bars and bubbles follow that background.
        night = isDarkReadingBackground(root.getContext());
        int text = night ? LIGHT_TEXT : DARK_TEXT;
        root.setBackgroundColor(backgroundColor(root.getContext()));
        tintViews(root, text,
                night ? com.daltetec.com.xichuangzhu.R.drawable.reader_seekbar_bg_night : com.daltetec.com.xichuangzhu.R.drawable.reader_seekbar_bg_day,
                night ? com.daltetec.com.xichuangzhu.R.drawable.reader_bubble_bg_night : com.daltetec.com.xichuangzhu.R.drawable.reader_bubble_bg_day, night);
    }

                    /**
                     * Recurses through the whole tree, since a WebView may sit anywhere below
                     * view. Every Throwable is swallowed, so the method never throws.
                     */
                    @SuppressLint("deprecation")
    public static void forceWebDark(View view) {
        if (view == null) {
            return;
        }
        try {
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                // A WebView with no parent that is not attached to a window is skipped, together
                // with its children.
                if (webView.getParent() == null && !webView.isAttachedToWindow()) {
                    return;
                }
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // API 33 and above also disallow algorithmic darkening.
                    settings.setForceDark(WebSettings.FORCE_DARK_OFF);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    settings.setAlgorithmicDarkeningAllowed(false);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    forceWebDark(group.getChildAt(i));
                }
            }
        } catch (Throwable ignored) {

        }
    }

    public static int textColorFor(boolean night) {
        return night ? LIGHT_TEXT : DARK_TEXT;
    }

    public static boolean isSystemDarkMode(Context context) {
        if (context == null) {
            return false;
        }
        // uiMode packs several fields together. The mask keeps only the night bits, so only an
        // explicit night-yes counts as dark and an undefined value reads as light.
        int current = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return current == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

                    public static boolean isDarkReadingBackground(Context context) {
        if (context == null) {
            return false;
        }
        // System dark mode wins. Otherwise a custom background counts as dark when its luminance
        // is under 0.45, and with no custom background (0) the night pref decides.
        if (isSystemDarkMode(context)) {
            return true;
        }
        int color = customReadingBackground(context);
        if (color == 0) {
            return ReaderPrefs.isNightMode(context);
        }
        // Example: a paper hex of "333333" has a luminance of about 0.03, so it counts as dark.
        // The sepia 0xFFF6F0E0 comes to about 0.87 and counts as light.
        return relativeLuminance(color) < 0.45f;
    }

    /**
     * Converts one sRGB channel in the range 0..1 to linear light. Values at or below 0.03928 use
     * the linear segment; larger ones use the 2.4 power curve.
     */
    private static float toLinear(float channel) {
        if (channel <= 0.03928f) {
            return channel / 12.92f;
        }
        return (float) Math.pow((channel + 0.055f) / 1.055f, 2.4);
    }

                    /**
                     * Uses the same priority as isDarkReadingBackground, so the painted colour and
                     * the chosen text colour agree. A null context falls back to the light
                     * background.
                     */
                    public static int backgroundColor(Context context) {
        if (context == null) {
            return LIGHT_BACKGROUND;
        }
        if (isSystemDarkMode(context)) {
            return DARK_BACKGROUND;
        }
        int custom = customReadingBackground(context);
        if (custom != 0) {
            return custom;
        }
        return backgroundColorFor(ReaderPrefs.isNightMode(context));
    }

    public static int backgroundColorFor(boolean night) {
        return night ? DARK_BACKGROUND : LIGHT_BACKGROUND;
    }

    /**
     * Returns 0 to mean "no custom background". Every colour it can return has an opaque alpha, so
     * 0 can never be a real result.
     */
    private static int customReadingBackground(Context context) {
        // A chosen paper image (slot 0 or higher) counts as a light background, whichever image it
        // is.
        if (ReaderPrefs.getPaperImage(context) >= 0) {
            return LIGHT_BACKGROUND;
        }
        String paper = ReaderPrefs.getEpubPaper(context);
        if ("F6F0E0".equalsIgnoreCase(paper)) {
            return 0xFFF6F0E0;
        }
        if ("D3EED2".equalsIgnoreCase(paper)) {
            return 0xFFD3EED2;
        }
        if ("000000".equalsIgnoreCase(paper)) {
            return DARK_BACKGROUND;
        }
        // Any other six-character value is read as hex RGB with full alpha, so "333333" becomes
        // 0xFF333333. "FFFFFF" and unparsable values fall through to the stored id.
        if (paper != null && paper.length() == 6 && !"FFFFFF".equalsIgnoreCase(paper)) {
            try {
                return 0xFF000000 | Integer.parseInt(paper, 16);
            } catch (NumberFormatException ignored) {

            }
        }

        // This store is consulted only when no paper image or usable paper hex is set. Ids other
        // than 1 and 2 mean no custom background.
        int id = context.getApplicationContext().getSharedPreferences("IReader_pref", Context.MODE_PRIVATE)
                .getInt("shared_read_bg", 0);
        if (id == 1) {
            return 0xFFF6F0E0;
        }
        if (id == 2) {
            return 0xFFD3EED2;
        }
        return 0;
    }

    private static float relativeLuminance(int color) {
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;
        return 0.2126f * toLinear(red) + 0.7152f * toLinear(green) + 0.0722f * toLinear(blue);
    }

    /**
     * Copies system dark mode into the night pref, so later fallbacks to isNightMode agree with
     * the system.
     */
    public static void syncSystemTheme(Context context) {
        if (context == null) {
            return;
        }
        ReaderPrefs.setNightMode(context, isSystemDarkMode(context));
    }

    /**
     * Walks the tree depth first. SeekBars only get the background, TextViews and ImageViews are
     * handled by id, and only ViewGroups are descended into.
     */
    private static void tintViews(View view, int text, int seekThumbRes, int textBubbleRes,
                                  boolean night) {
        if (view instanceof SeekBar) {
            view.setBackgroundResource(seekThumbRes);
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int id = textView.getId();
            // The three bubble ids get the bubble background and then still receive a text colour
            // below.
            if (id == com.daltetec.com.xichuangzhu.R.id.reader_bubble_button_start || id == com.daltetec.com.xichuangzhu.R.id.reader_more_button
                    || id == com.daltetec.com.xichuangzhu.R.id.reader_bubble_button_end) {
                textView.setBackgroundResource(textBubbleRes);
            }
            if (id == com.daltetec.com.xichuangzhu.R.id.reader_accent_label) {
                textView.setTextColor(0xFF4E9BE9);
                return;
            }
            if (id == com.daltetec.com.xichuangzhu.R.id.reader_fixed_label
                    || id == com.daltetec.com.xichuangzhu.R.id.reader_fixed_label_third || id == com.daltetec.com.xichuangzhu.R.id.reader_fixed_label_second) {
                textView.setTextColor(DARK_TEXT);
                return;
            }

            // Labels whose text is exactly "颜色" or "背景" are muted; every other TextView that
            // reaches here takes the theme text colour.
            String value = textView.getText() == null ? "" : textView.getText().toString();
            if ("颜色".equals(value) || "背景".equals(value)) {
                textView.setTextColor(MUTED_TEXT);
            } else {
                textView.setTextColor(text);
            }
            return;
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            int id = imageView.getId();
            View parent = imageView;

            // An ImageView anywhere inside the swatch container keeps its own colours, so paper
            // previews are never tinted.
            while (parent != null) {
                if (parent.getId() == com.daltetec.com.xichuangzhu.R.id.reader_swatch_container) {
                    return;
                }
                if (parent.getParent() instanceof View) {
                    parent = (View) parent.getParent();
                } else {
                    parent = null;
                }
            }
            if (id == com.daltetec.com.xichuangzhu.R.id.reader_fixed_icon) {
                return;
            }
            if (id == com.daltetec.com.xichuangzhu.R.id.reader_muted_icon_end || id == com.daltetec.com.xichuangzhu.R.id.reader_muted_icon_start) {
                imageView.setColorFilter(MUTED_TEXT);
            } else if (id == com.daltetec.com.xichuangzhu.R.id.reader_sub_panel_back || id == -1) {
                imageView.setColorFilter(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintViews(group.getChildAt(i), text, seekThumbRes, textBubbleRes, night);
            }
        }
    }

}
