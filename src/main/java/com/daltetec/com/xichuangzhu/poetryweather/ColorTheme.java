/*
 * Defines the weather screen's colour themes: each theme pairs a background, an accent and a
 * darker shade, and picks black or white text from its light flag. Themes are addressed by a
 * string marker that resolve turns into a theme: an empty marker or followApp gives the default
 * frostBlue theme, a custom: prefix followed by a hex builds a theme on the fly from that colour,
 * and any other marker is looked up by key with the default as fallback. The three list methods
 * build ordered copies of the fixed palettes array for pickers, each starting with the default
 * theme. Text and overlay colours derive only from the light flag.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * 配色映射。
 * 每个动态主题同时返回背景 + 强调色 + 加深色，文字颜色跟随背景。
 */
public final class ColorTheme {

    /**
     * Prefix written by encodeCustom and recognised by resolve; the text after it is handed to
     * parseCustom.
     */
    public static final String customPrefix = "custom:";

    /** 所有动态主题（不含 自定义 / 跟随应用）。pureWhite 排在数组最后。 */
    public static final ColorTheme[] palettes = {
            create("inkBlack", "墨黑", rgbFromUnit(0.07, 0.09, 0.12), rgbFromUnit(0.12, 0.12, 0.14), argbFromUnit(0.12, 0.12, 0.12, 0.95), false),
            create("indigo", "靛蓝", rgbFromUnit(0.08, 0.12, 0.22), rgbFromUnit(0.28, 0.38, 0.82), argbFromUnit(0.12, 0.16, 0.28, 0.95), false),
            create("slate", "青灰", rgbFromUnit(0.12, 0.14, 0.16), rgbFromUnit(0.52, 0.56, 0.60), argbFromUnit(0.18, 0.18, 0.18, 0.95), false),
            create("cinnabar", "朱砂", rgbFromUnit(0.18, 0.08, 0.08), rgbFromUnit(0.86, 0.28, 0.22), argbFromUnit(0.28, 0.12, 0.12, 0.95), false),
            create("bamboo", "竹青", rgbFromUnit(0.07, 0.14, 0.10), rgbFromUnit(0.32, 0.62, 0.38), argbFromUnit(0.12, 0.22, 0.16, 0.95), false),
            create("moonlight", "月白", rgbFromUnit(0.14, 0.15, 0.18), rgbFromUnit(0.88, 0.90, 0.94), argbFromUnit(0.20, 0.21, 0.24, 0.95), false),
            create("autumn", "秋褐", rgbFromUnit(0.16, 0.11, 0.07), rgbFromUnit(0.72, 0.42, 0.22), argbFromUnit(0.24, 0.16, 0.10, 0.95), false),
            create("duskPurple", "黛紫", rgbFromUnit(0.12, 0.08, 0.18), rgbFromUnit(0.55, 0.34, 0.72), argbFromUnit(0.20, 0.14, 0.28, 0.95), false),
            create("deepCyan", "玄青", rgbFromUnit(0.05, 0.12, 0.16), rgbFromUnit(0.18, 0.48, 0.58), argbFromUnit(0.08, 0.18, 0.24, 0.95), false),
            create("rouge", "胭脂", rgbFromUnit(0.20, 0.07, 0.12), rgbFromUnit(0.82, 0.28, 0.42), argbFromUnit(0.30, 0.12, 0.18, 0.95), false),
            create("pineSmoke", "松烟", rgbFromUnit(0.10, 0.11, 0.09), rgbFromUnit(0.38, 0.42, 0.34), argbFromUnit(0.16, 0.17, 0.14, 0.95), false),
            create("frostBlue", "霜蓝", rgbFromUnit(0.08, 0.13, 0.20), rgbFromUnit(0.40, 0.62, 0.88), argbFromUnit(0.12, 0.18, 0.28, 0.95), true),
            create("lotusPink", "藕荷", rgbFromUnit(0.16, 0.10, 0.14), rgbFromUnit(0.86, 0.62, 0.72), argbFromUnit(0.24, 0.14, 0.20, 0.95), false),
            create("paleYellow", "缃黄", rgbFromUnit(0.16, 0.14, 0.08), rgbFromUnit(0.90, 0.78, 0.42), argbFromUnit(0.24, 0.20, 0.12, 0.95), false),
            create("mugwort", "艾绿", rgbFromUnit(0.08, 0.14, 0.10), rgbFromUnit(0.42, 0.68, 0.48), argbFromUnit(0.12, 0.22, 0.16, 0.95), false),
            create("plainSilk", "缃素", rgbFromUnit(0.13, 0.13, 0.12), rgbFromUnit(0.82, 0.80, 0.74), argbFromUnit(0.20, 0.20, 0.18, 0.95), false),
            create("crowCyan", "鸦青", rgbFromUnit(0.06, 0.10, 0.14), rgbFromUnit(0.22, 0.36, 0.48), argbFromUnit(0.10, 0.16, 0.22, 0.95), false),
            create("crimsonPurple", "绛紫", rgbFromUnit(0.14, 0.07, 0.14), rgbFromUnit(0.62, 0.28, 0.58), argbFromUnit(0.22, 0.12, 0.22, 0.95), false),
            create("sandalwood", "檀褐", rgbFromUnit(0.14, 0.10, 0.08), rgbFromUnit(0.62, 0.42, 0.30), argbFromUnit(0.22, 0.16, 0.12, 0.95), false),
            create("verdantMist", "缃缥", rgbFromUnit(0.07, 0.13, 0.14), rgbFromUnit(0.38, 0.62, 0.64), argbFromUnit(0.12, 0.20, 0.22, 0.95), false),
            create("teaWhite", "荼白", rgbFromUnit(0.14, 0.14, 0.13), rgbFromUnit(0.92, 0.90, 0.84), argbFromUnit(0.22, 0.21, 0.19, 0.95), false),
            create("verdant", "苍翠", rgbFromUnit(0.05, 0.13, 0.09), rgbFromUnit(0.22, 0.58, 0.40), argbFromUnit(0.10, 0.20, 0.14, 0.95), false),
            create("madderRed", "茜红", rgbFromUnit(0.18, 0.07, 0.09), rgbFromUnit(0.78, 0.24, 0.32), argbFromUnit(0.28, 0.12, 0.14, 0.95), false),
            create("azurite", "石青", rgbFromUnit(0.06, 0.12, 0.20), rgbFromUnit(0.24, 0.46, 0.78), argbFromUnit(0.10, 0.18, 0.30, 0.95), false),
            // 纯白：放在数组最后
            create("pureWhite", "纯白", 0xffFFFFFF, rgbFromUnit(0.96, 0.96, 0.96), argbFromUnit(0.96, 0.96, 0.96, 0.98), true)
    };

    /**
     * Identifier matched by findByKey; every custom theme shares the key "custom".
     */
    public final String key;
    /**
     * Display name; containsWhite tests it for 白 to classify white themes, and for custom themes
     * it is the matched ColorSpec name or the raw hex.
     */
    public final String label;
    public final int background;
    /**
     * Built-in themes give a separate accent, while parseCustom sets it equal to background.
     */
    public final int accent;
    /**
     * Built-in entries give this shade with alpha 0.95 (242 of 255), or 0.98 for pureWhite, while
     * parseCustom derives an opaque one with darken.
     */
    public final int darkerColor;
    /** 是否为浅色背景（决定文字用深色）。 */

    private final boolean light;

    /**
     * True only for frostBlue and pureWhite in palettes, and false for custom themes.
     */
    public final boolean featured;

    /**
     * Only create and parseCustom call this, so light comes either from the key check in create or
     * from the luminance test in parseCustom.
     */
    private ColorTheme(String key, String label, int background, int accent, int darkerColor, boolean featured, boolean light) {
        this.key = key; this.label = label; this.background = background; this.accent = accent; this.darkerColor = darkerColor; this.featured = featured; this.light = light;
    }

    /**
     * Null-safe test for the character 白; among the built-in labels it matches 纯白, 月白 and 荼白.
     */
    private static boolean containsWhite(String label) {
        return label != null && label.contains("白");
    }

    /** 选择器主题：默认主题在前，其余按数组顺序，不含纯白。 */
    public static ColorTheme[] getPickerPalettes() {
        ArrayList<ColorTheme> items = new ArrayList<>();
        items.add(defaultPalette());
        for (ColorTheme item : palettes) {
            // frostBlue is skipped because it was already added as the default, so the picker list
            // holds 24 themes: the default, then the other 23 in array order.
            if (!"pureWhite".equals(item.key) && !"frostBlue".equals(item.key)) {
                items.add(item);
            }
        }
        return items.toArray(new ColorTheme[0]);
    }

    /** 可选主题：默认在前、纯白其次，其余按数组顺序。 */
    public static ColorTheme[] getSelectablePalettes() {
        ArrayList<ColorTheme> items = new ArrayList<>();
        ColorTheme defaultTheme = defaultPalette();
        // pureWhite is in palettes, so this lookup returns the white theme rather than the
        // findByKey fallback.
        ColorTheme whiteTheme = findByKey("pureWhite");

        items.add(defaultTheme);
        items.add(whiteTheme);
        for (ColorTheme item : palettes) {
            // Same filter as the picker list, giving 25 entries: default, pureWhite, then the
            // other 23.
            if (!"pureWhite".equals(item.key) && !"frostBlue".equals(item.key)) {
                items.add(item);
            }
        }

        return items.toArray(new ColorTheme[0]);
    }

    /**
     * The selectable list minus every theme whose label contains 白, which drops 纯白, 月白 and 荼白 and
     * leaves 22 entries.
     */
    public static ColorTheme[] getVisiblePalettes() {
        ArrayList<ColorTheme> out = new ArrayList<>();
        for (ColorTheme p : getSelectablePalettes()) {
            if (!containsWhite(p.label)) out.add(p);
        }
        return out.toArray(new ColorTheme[0]);
    }

    public boolean isLight() { return light; }

    /**
     * Null or empty returns false before resolving; otherwise an unknown key resolves to the
     * default (not white), and a custom marker counts as white only when its matched display name
     * contains 白.
     */
    public static boolean isWhiteTheme(String keyOrMarker) {
        if (keyOrMarker == null || keyOrMarker.isEmpty()) return false;
        ColorTheme theme = resolve(keyOrMarker);
        return containsWhite(theme.label);
    }

    /**
     * Black text on light themes, white otherwise; among the built-in themes only pureWhite is
     * light.
     */
    public int getTextColor() {
        if (isLight()) {
            return 0xFF000000;
        }
        return 0xFFFFFFFF;
    }

    public int getOverlayColor() {
        int c = getTextColor();
        // Text colour with alpha 0x8C (140) on light themes and 0xB8 (184) on dark ones, e.g.
        // 0x8C000000 for pureWhite and 0xB8FFFFFF for the others.
        return Color.argb(isLight() ? 0x8C : 0xB8, Color.red(c), Color.green(c), Color.blue(c));
    }

    public static ColorTheme parseCustom(String hex) {
        // findByHex supplies a display name when it knows the colour; otherwise the raw hex string
        // becomes the label.
        ColorSpec special = ColorPalette.findByHex(hex);
        int bg;
        try {
            bg = Color.parseColor("#" + ColorPalette.normalizeHex(hex));
        } catch (Exception e) {
            // A hex that will not parse yields the default theme instead of a custom one.
            return defaultPalette();
        }
        // 亮度判断，决定文字色调
        float lum = luminance(bg);
        // Example: background 0x336699 gives luminance about 0.125, below 0.45, so it is dark with
        // white text; pure white gives 1.0 and is light.
        boolean light = lum >= 0.45f;
        // 浅色背景轻微加深，深色背景加深更多
        int darker = darken(bg, light ? 0.06f : 0.18f);
        String label = special != null ? special.displayName : hex;
        // Accent equals background and the key is always "custom", so findByKey can never return
        // this theme.
        return new ColorTheme("custom", label, bg, bg, darker, false, light);
    }

    public static ColorTheme findByKey(String key) {
        if (key == null) return defaultPalette();
        // Linear scan of palettes by exact key; null or unmatched keys give the default theme.
        for (ColorTheme item : palettes) { if (item.key.equals(key)) return item; }
        return defaultPalette();
    }

    public static ColorTheme defaultPalette() {
        // findByKey falls back to this method, so frostBlue must stay in palettes or the two calls
        // would recurse without end.
        return findByKey("frostBlue");
    }

    public static ColorTheme resolve(String marker) {
        // null, empty and followApp all mean the default theme.
        if (marker == null || marker.isEmpty() || "followApp".equals(marker)) return defaultPalette();
        // Strips the prefix and parses the rest, e.g. custom:336699 passes 336699 to parseCustom.
        if (marker.startsWith(customPrefix)) return parseCustom(marker.substring(customPrefix.length()));
        return findByKey(marker);
    }

    /**
     * Relative luminance: each channel is linearised by toLinear, then weighted
     * 0.2126/0.7152/0.0722 so green counts most; the result runs from 0 for black to 1 for white.
     */
    private static float luminance(int rgb) {
        float r = toLinear(Color.red(rgb) / 255f);
        float g = toLinear(Color.green(rgb) / 255f);
        float b = toLinear(Color.blue(rgb) / 255f);
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }

    private static float toLinear(float c) {
        // Inverse sRGB gamma: values up to 0.03928 scale linearly, larger ones follow the 2.4
        // power curve, e.g. 0.6 maps to about 0.319.
        return c <= 0.03928f ? c / 12.92f : (float) Math.pow((c + 0.055f) / 1.055f, 2.4);
    }

    private static int darken(int rgb, float amount) {
        // amount is clamped to 0..1, and each channel is multiplied by the remainder and
        // truncated; alpha is dropped because Color.rgb builds an opaque colour.
        float keep = 1f - Math.max(0f, Math.min(1f, amount));
        return Color.rgb(
                (int) (Color.red(rgb) * keep),
                (int) (Color.green(rgb) * keep),
                (int) (Color.blue(rgb) * keep));
    }

    public static String encodeCustom(String hex) {
        // Builds a marker that resolve routes to parseCustom: customPrefix plus the hex after
        // ColorPalette.normalizeHex.
        return customPrefix + ColorPalette.normalizeHex(hex);
    }

    // ---------- 颜色工厂 ----------

    private static int rgbFromUnit(double r, double g, double b) {
        // Converts 0..1 channel fractions to 0..255 with rounding into an opaque colour, e.g. 0.07
        // → 18 and 0.12 → 31.
        return Color.rgb((int) Math.round(r * 255), (int) Math.round(g * 255), (int) Math.round(b * 255));
    }

    private static int argbFromUnit(double r, double g, double b, double a) {
        // Same rounding with an alpha fraction as well, e.g. alpha 0.95 → 242.
        return Color.argb((int) Math.round(a * 255), (int) Math.round(r * 255), (int) Math.round(g * 255), (int) Math.round(b * 255));
    }

    private static ColorTheme create(String key, String label, int background, int accent, int darkerColor, boolean featured) {
        // Only the pureWhite key yields a light theme; every other palette entry gets white text.
        return new ColorTheme(key, label, background, accent, darkerColor, featured, "pureWhite".equals(key));
    }
}
