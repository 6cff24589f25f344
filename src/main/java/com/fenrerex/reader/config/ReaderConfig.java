/*
 * Reader settings, kept in one SharedPreferences file opened from the application context. Every
 * getter reads its key on each call and falls back to a fixed default. Every setter writes through
 * apply(), so the new value can be read at once while the disk write happens later. The single
 * instance is built lazily from XichuangzhuApplication.appContext, which must be set before the
 * first getInstance call. Page mode and page style are stored as enum ordinals, and systemDark is
 * the only value not persisted.
 */
package com.fenrerex.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.fenrerex.reader.page.PageMode;
import com.fenrerex.reader.page.PageStyle;

/**
 * Settings of the text reader (one instance). They live in the reader's preference file
 * "IReader_pref", whose text size, night, read mode, line spacing and paper image keys
 * app.reader.prefs.ReaderPrefs shares.
 */
public class ReaderConfig {
    private static final String PREFS_NAME = "IReader_pref";
    private static final String KEY_TEXT_SIZE = "shared_read_text_size";
    private static final String KEY_TEXT_DEFAULT = "shared_read_text_default";
    private static final String KEY_NIGHT_MODE = "shared_night_mode";
    private static final String KEY_READ_MODE = "shared_read_mode";
    private static final String KEY_PAGE_STYLE = "shared_read_page_style";
    private static final String KEY_PAPER_IMAGE = "shared_read_paper_image";
    private static final String KEY_LINE_SPACING = "shared_read_line_spacing";
    private static final String KEY_LETTER_SPACING = "shared_read_letter_spacing";
    private static final String KEY_BRIGHTNESS = "shared_read_brightness";
    private static final String KEY_AUTO_BRIGHTNESS = "shared_read_is_brightness_auto";
    private static final String KEY_VOLUME_TURN_PAGE = "shared_read_volume_turn_page";
    private static final String KEY_LAYOUT_SCALE = "shared_read_layout_scale";
    private static final String KEY_CUSTOM_COLOR = "shared_read_custom_color";
    private static final String KEY_CUSTOM_BG = "shared_read_custom_bg";
    private static final String KEY_CUSTOM_TEXT = "shared_read_custom_text";
    private static final String KEY_COLOR_THEME = "shared_read_color_theme";
    private static final String KEY_FIRST_LINE_INDENT = "shared_read_first_line_indent";
    private static final String KEY_PARAGRAPH_GAP = "shared_read_paragraph_gap";
    private static final String KEY_SAVED_SIZE = "shared_read_saved_size";
    /** Text size when nothing is stored: 18sp in px. */
    private static final int DEFAULT_TEXT_SP = 18;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile ReaderConfig instance;

    private final SharedPreferences prefs;
    /** Whether the system is in dark mode (set by the screens that open the reader). */
    private boolean systemDark;

    private ReaderConfig(Context context) {
        // Taking the application context keeps the singleton from holding on to the caller's
        // context.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ReaderConfig getInstance() {
        // Double-checked locking: only the first callers pay for the lock, and the inner check
        // stops a second thread from building another instance.
        if (instance == null) {
            synchronized (ReaderConfig.class) {
                if (instance == null) {
                    instance = new ReaderConfig(XichuangzhuApplication.appContext);
                }
            }
        }
        return instance;
    }

    public static ReaderConfig instance() {
        return getInstance();
    }

    // ── text ──

    /** Text size in px. */
    public int getTextSize() {
        // A stored value of 0 or below counts as unset.
        int size = prefs.getInt(KEY_TEXT_SIZE, 0);
        if (size <= 0) {
            // Uses the system display metrics. For example, with a text scale of 3, 18sp becomes
            // 54 px.
            size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SP,
                    Resources.getSystem().getDisplayMetrics()));
        }
        return size;
    }

    public void setTextSize(int textSize) {
        prefs.edit().putInt(KEY_TEXT_SIZE, textSize).apply();
    }

    public boolean isDefaultTextSize() {
        return prefs.getBoolean(KEY_TEXT_DEFAULT, false);
    }

    /** The text size the user saved last in the settings panel, px (0 when none). */
    public int getSavedSize() {
        return prefs.getInt(KEY_SAVED_SIZE, 0);
    }

    /** Factor on the line spacing, 1..3 (the line spacing setting). */
    public float getTextScaleFactor() {
        // Reads and writes the same key as getLineSpacing, so these two pairs of methods always
        // agree.
        return getLineSpacing();
    }

    public void setTextScaleFactor(float factor) {
        prefs.edit().putFloat(KEY_LINE_SPACING, factor).apply();
    }

    /** Factor on the page margins, 0.5..3. */
    public float getLayoutScale() {
        return prefs.getFloat(KEY_LAYOUT_SCALE, 1f);
    }

    /**
     * Despite its name, this writes the margin factor read by getLayoutScale, not the text size.
     */
    public void setTextSizeScale(float scale) {
        prefs.edit().putFloat(KEY_LAYOUT_SCALE, scale).apply();
    }

    public float getLineSpacing() {
        return prefs.getFloat(KEY_LINE_SPACING, 1.666666f);
    }

    /** Spacing between characters, 0.5 (none) to 3.0. */
    public float getLetterSpacing() {
        return prefs.getFloat(KEY_LETTER_SPACING, 0.5f);
    }

    public void setLetterSpacing(float spacing) {
        prefs.edit().putFloat(KEY_LETTER_SPACING, spacing).apply();
    }

    public boolean isIndentEnabled() {
        return prefs.getBoolean(KEY_FIRST_LINE_INDENT, true);
    }

    /** Paragraphs close up (no gap between them). */
    public boolean isCompressEnabled() {
        // Inverted flag: with nothing stored the result is true (closed up), and it is false only
        // when the gap key holds true.
        return !prefs.getBoolean(KEY_PARAGRAPH_GAP, false);
    }

    // ── page ──

    public PageMode getPageMode() {
        // Stored as an ordinal, so reordering PageMode changes what saved values mean. A value
        // outside the range, for example after a constant is removed, falls back to SIMULATION.
        int mode = prefs.getInt(KEY_READ_MODE, PageMode.SIMULATION.ordinal());
        PageMode[] modes = PageMode.values();
        return mode >= 0 && mode < modes.length ? modes[mode] : PageMode.SIMULATION;
    }

    public void setPageMode(PageMode mode) {
        prefs.edit().putInt(KEY_READ_MODE, mode.ordinal()).apply();
    }

    public PageStyle getPageStyle() {
        // Same ordinal scheme as getPageMode; an unknown index falls back to BG_0.
        int style = prefs.getInt(KEY_PAGE_STYLE, PageStyle.BG_0.ordinal());
        PageStyle[] styles = PageStyle.values();
        return style >= 0 && style < styles.length ? styles[style] : PageStyle.BG_0;
    }

    public void setPageStyle(PageStyle style) {
        prefs.edit().putInt(KEY_PAGE_STYLE, style.ordinal()).apply();
    }

    /** Index of the paper image, -1 for plain paper. */
    public int getBackground() {
        return prefs.getInt(KEY_PAPER_IMAGE, -1);
    }

    public void setBackground(int index) {
        prefs.edit().putInt(KEY_PAPER_IMAGE, index).apply();
    }

    public int getPaperImageIndex() {
        return getBackground();
    }

    public boolean isPaperImage() {
        return getBackground() >= 0;
    }

    public boolean isCustomColorEnabled() {
        return prefs.getBoolean(KEY_CUSTOM_COLOR, false);
    }

    public void setCustomColors(int bgColor, int textColor) {
        // Saving colours also turns custom colours on; no code here turns them off.
        prefs.edit().putBoolean(KEY_CUSTOM_COLOR, true).putInt(KEY_CUSTOM_BG, bgColor)
                .putInt(KEY_CUSTOM_TEXT, textColor).apply();
    }

    public int getBgColor() {
        // Defaults are opaque ARGB colours: white for the background and dark grey for the text.
        return prefs.getInt(KEY_CUSTOM_BG, 0xFFFFFFFF);
    }

    public int getTextColor() {
        return prefs.getInt(KEY_CUSTOM_TEXT, 0xFF333333);
    }

    public String getColorThemeKey() {
        return prefs.getString(KEY_COLOR_THEME, "");
    }

    public void setColorThemeKey(String key) {
        prefs.edit().putString(KEY_COLOR_THEME, key).apply();
    }

    // ── night, light, keys ──

    public boolean isNightMode() {
        return prefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean night) {
        prefs.edit().putBoolean(KEY_NIGHT_MODE, night).apply();
    }

    /** Night reading: the night setting, or the system's dark mode. */
    public boolean isNightReading() {
        // systemDark lives only in memory, so after a process restart only the stored night
        // setting counts until setSystemDark is called again.
        return isNightMode() || systemDark;
    }

    public void setSystemDark(boolean dark) {
        systemDark = dark;
    }

    public int getBrightness() {
        return prefs.getInt(KEY_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        prefs.edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public boolean isAutoBrightness() {
        return prefs.getBoolean(KEY_AUTO_BRIGHTNESS, false);
    }

    /** Alpha of the dimming mask over the page (the stored brightness, 0 = none). */
    public int maskAlpha() {
        // The mask alpha and the brightness are the same stored number.
        return getBrightness();
    }

    public boolean volumeKeysEnabled() {
        return prefs.getBoolean(KEY_VOLUME_TURN_PAGE, false);
    }
}
