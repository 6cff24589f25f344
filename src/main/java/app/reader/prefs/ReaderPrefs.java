/*
 * Keeps reader display settings in one private SharedPreferences file through static getters and
 * setters that look the file up on each call. Paper color, paper image index and the night flag
 * are coupled: a color clears the image and sets the flag, an image forces white paper and day
 * mode, and night mode is reported when the flag is set or the paper is black. Text size is stored
 * as scaled pixels and converted back on read.
 */
package app.reader.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReaderPrefs {
    
    // 翻页模式常量
    public static final int MODE_SIMULATED = 0;  // 仿真翻页
    /**
     * Stored as-is under KEY_READ_MODE with default 0. getReadModeName reports any value other
     * than 2 and 4 as simulated, while isSimulatedMode matches only 0.
     */
    public static final int MODE_SLIDE = 2;      // 左右滑动
    public static final int MODE_VERTICAL = 4;    // 上下滚动

    // 纸张主题颜色常量
    public static final String PAPER_WHITE = "FFFFFF";
    public static final String PAPER_CREAM = "F6F0E0";
    public static final String PAPER_GREEN = "D3EED2";
    public static final String PAPER_DARK_BLUE = "141F33";
    /**
     * Colors are six-digit hex strings without a leading '#'. Black is the one value that also
     * drives the night flag in setEpubPaper and isNightMode.
     */
    public static final String PAPER_BLACK = "000000";
    
    // 字体大小常量
    public static final int MIN_FONT_SIZE = 16;
    public static final int MAX_FONT_SIZE = 40;
    public static final int DEFAULT_FONT_SIZE = 16;
    
    // 纸张背景图片的 drawable 资源名
    public static final String[] PAPER_IMAGE_NAMES = {
        "poetry_bg_t1w", "poetry_bg_t2w", "poetry_bg_t3w", "poetry_bg_t4w",
        "poetry_bg_t5w", "poetry_bg_t6w", "poetry_bg_t7w", "poetry_bg_t8w",
        "poetry_bg_t9w", "poetry_bg_t10w", "poetry_bg_t11w", "poetry_bg_t12w"
    };

    private static final String PREFS_NAME = "IReader_pref";
    
    private static final String KEY_FIRST_LINE_INDENT = "shared_read_first_line_indent";
    
    private static final String KEY_EPUB_PAPER = "shared_read_epub_paper";
    /**
     * Holds an index into PAPER_IMAGE_NAMES, or -1 when a plain color is used instead of an image.
     */
    private static final String KEY_PAPER_IMAGE = "shared_read_paper_image";
    
    private static final String KEY_MARGIN_SCALE = "shared_read_margin_scale";
    private static final String KEY_READ_MODE = "shared_read_mode";
    private static final String KEY_SHOW_HIGHLIGHT = "shared_read_show_highlight";
    private static final String KEY_NIGHT_MODE = "shared_night_mode";
    private static final String KEY_OVERLAY_BRIGHTNESS = "shared_read_overlay_brightness";
    private static final String KEY_LINE_SPACING = "shared_read_line_spacing";
    private static final String KEY_PARAGRAPH_GAP = "shared_read_paragraph_gap";
    private static final String KEY_TEXT_SIZE = "shared_read_text_size";
    private static final String KEY_FONT_NAME = "shared_read_epub_font_name";

    private ReaderPrefs() {
    }

    public static void setFirstLineIndent(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FIRST_LINE_INDENT, enabled).apply();
    }

    public static void setFontName(Context context, String fontName) {
        // Null is stored as an empty string, which is also the read default, so an unset name and
        // a cleared one look the same.
        prefs(context).edit().putString(KEY_FONT_NAME, fontName == null ? "" : fontName).apply();
    }

    public static void setTextSize(Context context, int textSize) {
        // The size is clamped to 16..40 and multiplied by scaledDensity before storing. For
        // example, 20 at density 3.0 is saved as 60.
        int scaledSize = toScaledPixels(context, textSize);
        prefs(context).edit().putInt(KEY_TEXT_SIZE, scaledSize).apply();
    }

    public static void setShowHighlight(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_HIGHLIGHT, show).apply();
    }

    public static void setOverlayBrightness(Context context, int brightness) {
        prefs(context).edit().putInt(KEY_OVERLAY_BRIGHTNESS, brightness).apply();
    }

    public static void setLineSpacing(Context context, float spacing) {
        prefs(context).edit().putFloat(KEY_LINE_SPACING, spacing).apply();
    }

    public static void setNightMode(Context context, boolean nightMode) {
        prefs(context).edit().putBoolean(KEY_NIGHT_MODE, nightMode).apply();
        // Turning night on writes black paper, which also clears any paper image. Turning it off
        // resets the color only when it is black, so a non-black color and its image are kept.
        if (nightMode) {
            setEpubPaper(context, PAPER_BLACK);
        } else if (PAPER_BLACK.equals(getEpubPaper(context))) {
            setEpubPaper(context, PAPER_WHITE);
        }
    }

    public static void setMarginScale(Context context, float scale) {
        prefs(context).edit().putFloat(KEY_MARGIN_SCALE, scale).apply();
    }

    public static void setReadMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_READ_MODE, mode).apply();
    }

    public static void setEpubPaper(Context context, String paperHex) {
        // The night flag is recomputed from the color so the two agree. The image index is reset
        // to -1, since a color replaces any image.
        prefs(context).edit()
            .putString(KEY_EPUB_PAPER, paperHex)
            .putBoolean(KEY_NIGHT_MODE, PAPER_BLACK.equals(paperHex))
            .putInt(KEY_PAPER_IMAGE, -1)
            .apply();
    }

    public static void setPaperImage(Context context, int imageIndex) {
        SharedPreferences.Editor editor = prefs(context).edit()
            .putInt(KEY_PAPER_IMAGE, imageIndex);
        // A negative index only clears the image and leaves the color and night flag alone. A
        // non-negative index also writes white paper and turns the night flag off. getPaperImage
        // later maps an index of 12 or more to -1.
        if (imageIndex >= 0) {
            editor.putString(KEY_EPUB_PAPER, PAPER_WHITE)
                .putBoolean(KEY_NIGHT_MODE, false);
        }
        editor.apply();
    }

    public static void setParagraphGap(Context context, boolean paragraphGap) {
        prefs(context).edit().putBoolean(KEY_PARAGRAPH_GAP, paragraphGap).apply();
    }

    private static int getDrawableId(Context context, String imageName) {
        if (context == null || imageName == null || imageName.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public static String getFontName(Context context) {
        return prefs(context).getString(KEY_FONT_NAME, "");
    }

    public static int getTextSize(Context context) {
        int value = prefs(context).getInt(KEY_TEXT_SIZE, 0);
        // An unset or non-positive stored value returns 18 as it is, without the pixel conversion
        // applied below.
        if (value <= 0) {
            return 18;
        }
        return toScaledTextSize(context, value);
    }

    public static float getLineSpacing(Context context) {
        return prefs(context).getFloat(KEY_LINE_SPACING, 1.666666f);
    }

    public static int getOverlayBrightness(Context context) {
        return prefs(context).getInt(KEY_OVERLAY_BRIGHTNESS, 0);
    }

    public static float getMarginScale(Context context) {
        return prefs(context).getFloat(KEY_MARGIN_SCALE, 0.5f);
    }

    public static int getReadMode(Context context) {
        return prefs(context).getInt(KEY_READ_MODE, 0);
    }

    public static String getReadModeName(Context context) {
        int mode = getReadMode(context);
        if (mode == MODE_VERTICAL) {
            return "上下滚动";
        } else if (mode == MODE_SLIDE) {
            return "左右滑动";
        } else {
            return "仿真翻页";
        }
    }

    public static String getEpubPaper(Context context) {
        String paper = prefs(context).getString(KEY_EPUB_PAPER, null);
        // A missing or empty color falls back to the night flag: black if it is set, white
        // otherwise.
        if (paper == null || paper.length() == 0) {
            if (prefs(context).getBoolean(KEY_NIGHT_MODE, false)) {
                paper = PAPER_BLACK;
            } else {
                paper = PAPER_WHITE;
            }
        }
        return paper;
    }

    public static int getPaperImage(Context context) {
        int paperIndex = prefs(context).getInt(KEY_PAPER_IMAGE, -1);
        // Indexes of 12 or more become -1; negative values are returned as stored.
        if (paperIndex >= PAPER_IMAGE_NAMES.length) {
            paperIndex = -1;
        }
        return paperIndex;
    }

    public static int toScaledPixels(Context context, int requestedSize) {
        int requested = requestedSize;
        if (requested < MIN_FONT_SIZE) {
            requested = MIN_FONT_SIZE;
        }
        if (requested > MAX_FONT_SIZE) {
            requested = MAX_FONT_SIZE;
        }
        // Example: a request of 10 is raised to 16, and at scaledDensity 2.75 it becomes
        // round(44.0) = 44 pixels.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return Math.round(requested * density);
    }

    public static double getTextScale(int fontSize) {
        int clampedSize = fontSize;
        if (clampedSize < MIN_FONT_SIZE) {
            clampedSize = MIN_FONT_SIZE;
        }
        if (clampedSize > MAX_FONT_SIZE) {
            clampedSize = MAX_FONT_SIZE;
        }
        // Example: 24 gives 24 / 16.0 = 1.5, and 50 is first clamped to 40, giving 2.5.
        return clampedSize / (double) DEFAULT_FONT_SIZE;
    }

    public static boolean isFirstLineIndent(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_LINE_INDENT, true);
    }

    public static boolean isShowHighlight(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_HIGHLIGHT, true);
    }

    public static boolean isNightMode(Context context) {
        return PAPER_BLACK.equals(getEpubPaper(context)) || prefs(context).getBoolean(KEY_NIGHT_MODE, false);
    }

    public static boolean isParagraphGap(Context context) {
        return prefs(context).getBoolean(KEY_PARAGRAPH_GAP, false);
    }

    public static boolean isScrollMode(Context context) {
        return getReadMode(context) == MODE_VERTICAL;
    }

    public static boolean isSimulatedMode(Context context) {
        return getReadMode(context) == MODE_SIMULATED;
    }

    public static int getBannerId(Context context, int imageIndex) {
        String imageName = getPaperImageName(imageIndex);
        if (imageName == null) {
            return 0;
        }
        // Banner drawables are named after the paper image with a suffix. For example, index 0
        // looks up poetry_bg_t1w_banner, and an out-of-range index yields 0.
        return getDrawableId(context, imageName + "_banner");
    }

    public static int getPaperImageCount() {
        return PAPER_IMAGE_NAMES.length;
    }

    private static String getPaperImageName(int index) {
        if (index >= 0 && index < PAPER_IMAGE_NAMES.length) {
            return PAPER_IMAGE_NAMES[index];
        }
        return null;
    }

    public static int getPaperImageId(Context context, int index) {
        String imageName = getPaperImageName(index);
        return getDrawableId(context, imageName);
    }

    private static SharedPreferences prefs(Context context) {
        // The application context maps any Context, such as an activity, to the same file. The
        // instance is fetched again on every call.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static float interpolate(int progress, float min, float max, int range) {
        if (range <= 0) {
            return min;
        }
        // Maps progress in 0..range linearly onto min..max. For example, progress 50, range 100,
        // min 1 and max 3 gives 1 + 2 * 50 / 100 = 2.0. A non-positive range returns min rather
        // than dividing by zero.
        return min + (max - min) * progress / range;
    }

    // 将保存的像素值换算回字号，并限制在最小与最大字号之间
    public static int toScaledTextSize(Context context, int pixels) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        // Density is floored at 0.1 so the division is never by zero. For example, 60 pixels at
        // density 3.0 gives 20.
        int spValue = Math.round(pixels / Math.max(0.1f, density));
        int pxInCommonRange = pixels - 24;
        // When the sp result is below 16, pixels minus 24 is used if it lies in 16..40. For
        // example, 44 pixels at density 3.0 gives 15 sp, so 44 - 24 = 20 is returned. With 30
        // pixels, 10 sp and 6 are both out of range, so 16 is returned.
        if (spValue < MIN_FONT_SIZE && pxInCommonRange >= MIN_FONT_SIZE && pxInCommonRange <= MAX_FONT_SIZE) {
            return pxInCommonRange;
        }
        if (spValue < MIN_FONT_SIZE) {
            return MIN_FONT_SIZE;
        }
        if (spValue > MAX_FONT_SIZE) {
            return MAX_FONT_SIZE;
        }
        return spValue;
    }

    public static int toStepIndex(float value, float min, float max, int maxIndex) {
        if (maxIndex <= 0) {
            return 0;
        }
        // The value is clamped to min..max and scaled onto 0..maxIndex. For example, 0.75 between
        // 0.5 and 1.0 with maxIndex 10 gives round(5.0) = 5.
        float clampedValue = Math.max(min, Math.min(max, value));
        return Math.round((clampedValue - min) / (max - min) * maxIndex);
    }

}
