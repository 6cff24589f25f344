/*
 * Reads and writes the poem reader's display preferences in AppPrefs: pinyin size and letter
 * spacing, inline annotation and line translation modes, per-type translation units, colour themes
 * and text-size levels. It also turns them into font scales, pixel sizes and TextView spacing.
 * Most setters compare against the current value, and only when it changes do they store it, bump
 * a static version counter and call every registered DisplayChangeListener. A slider dialog saves
 * font size and spacing while the user drags and runs an onApplied callback; a statistics dialog
 * and a page-transition chooser are also built here. Other menu actions hand off to
 * WorkDisplayModeDialog, sharing, export and login screens. openDisplayModeDialogWith stores the
 * work or list to reopen in NavigationHelper's static fields, and setTransLayout reads them back.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import app.reader.prefs.ReaderPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.plan.PlanListDialog;
import com.daltetec.com.xichuangzhu.poetry.AddWorkErrataActivity;
import com.daltetec.com.xichuangzhu.poetry.LibraryBrowsingHistoryHubActivity;
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLineAligner;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.NavigationHelper;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static-only holder; the private constructor keeps it from being instantiated, and all shared
 * state lives in the static fields below.
 */
public final class WorkDisplaySettings {

    /**
     * Inline annotation modes; the readers below accept only values 0 to 4 from storage and send
     * anything else to a fallback.
     */
    public static final int INLINE_MODE_NONE = 0;
    public static final int INLINE_MODE_PINYIN = 1;
    public static final int INLINE_MODE_TRANSLATION = 2;
    public static final int INLINE_MODE_BOTH = 3;
    public static final int INLINE_MODE_EXTRA = 4;

    /**
     * Same numeric values as the inline modes, so the two sets can be compared with each other
     * directly.
     */
    public static final int DISPLAY_MODE_NONE = 0;
    public static final int DISPLAY_MODE_PINYIN = 1;
    public static final int DISPLAY_MODE_TRANSLATION = 2;
    public static final int DISPLAY_MODE_BOTH = 3;
    public static final int DISPLAY_MODE_EXTRA = 4;

    /**
     * Values compared against getLineTranslationMode; any mode other than 0 counts as on.
     */
    public static final int TRANSLATION_MODE_OFF = 0;
    public static final int TRANSLATION_MODE_ON = 1;
    /**
     * Lookup sheet switch; getLookupSheetMode reads any stored value other than 0 as on.
     */
    public static final int LOOKUP_SHEET_OFF = 0;
    public static final int LOOKUP_SHEET_ON = 1;

    /**
     * Upper bound for both the pinyin slider range and clampLetterSpacing, so a stored value never
     * goes past what the slider can show.
     */
    public static final int MAX_LETTER_SPACING = 12;


    /**
     * Incremented on every notifyListeners call, before the listeners run, so a caller that keeps
     * the last value it saw can tell whether anything has changed since.
     */
    private static int settingsVersion = 0;
    /**
     * Copy-on-write list: iteration works on a snapshot, so a listener may add or remove listeners
     * from inside onDisplayChanged without breaking the loop in notifyListeners.
     */
    private static final CopyOnWriteArrayList<DisplayChangeListener> listeners =
            new CopyOnWriteArrayList<>();
    /**
     * Preference keys indexed by the work type from PoetryLineAligner.typeOf;
     * getTranslationUnitName maps any index outside 0 to 4 to the first key.
     */
    private static final String[] TRANSLATION_UNIT_NAMES = {"WORK_TRANSLATION_UNIT_SHI", "WORK_TRANSLATION_UNIT_CI",
            "WORK_TRANSLATION_UNIT_QU", "WORK_TRANSLATION_UNIT_FU", "WORK_TRANSLATION_UNIT_WEN"};

    private WorkDisplaySettings() {
    }

    /**
     * Called with no arguments after a display setting changes; listeners re-read whatever
     * settings they need.
     */
    public interface DisplayChangeListener {
        void onDisplayChanged();
    }

    /**
     * Null and an already registered listener are ignored, so a listener is called at most once
     * per change.
     */
    public static void addDisplayChangeListener(DisplayChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing null or an unregistered listener does nothing.
     */
    public static void removeDisplayChangeListener(DisplayChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Null, or text that is blank after carriage returns are dropped and the text trimmed, gives
     * an empty string.
     */
    public static String normalizeInterpunct(String content) {
        if (content == null) {
            return "";
        }
        String normalized = content.replace("\r", "").trim();
        if (normalized.isEmpty()) {
            return "";
        }
        // Removes whitespace on both sides of any separator character in the class; for example "A
        // · B" becomes "A·B". Spaces elsewhere are kept.
        return normalized.replaceAll("\\s*([\u00b7\u30fb\uff0e\ufe52\u2022])\\s*", "$1");
    }

    public static boolean isPinyinShown(Context context) {
        return WorkPinyinBinder.isPinyinEnabled(context);
    }

    public static boolean isTranslationShown(Context context) {
        // Reads the translation unit for index 0, which is the first key in TRANSLATION_UNIT_NAMES
        // or the global fallback.
        return isTranslationUnitWork(context, 0);
    }

    public static boolean isDarkTheme(Context context) {
        // Reports the ReaderPrefs highlight flag; toggleDarkMode flips the same flag.
        return ReaderPrefs.isShowHighlight(context);
    }

    public static boolean isLineTranslationOn(Context context) {
        return getLineTranslationMode(context) != TRANSLATION_MODE_OFF;
    }

    public static boolean isInlineAnnotationOn(Context context) {
        return getWorkInlineAnnotationMode(context) != INLINE_MODE_NONE;
    }

    public static boolean isInlineAnnotationEnabled(Context context) {
        // Uses the book-level mode, which counts as EXTRA (on) when nothing valid is stored.
        return getBookInlineAnnotationMode(context) != INLINE_MODE_NONE;
    }

    public static boolean isLookupSheetOff(Context context) {
        return getLookupSheetMode(context) == LOOKUP_SHEET_OFF;
    }

    public static boolean usesWorkTranslationUnit(Context context, Works works) {
        // True when the unit for this work's type resolves to 1, after falling back to the global
        // key as in getTranslationUnitFor.
        return getTranslationUnitForWork(context, works) == 1;
    }

    public static boolean isTranslationUnitWork(Context context, int unit) {
        return getTranslationUnitFor(context, unit) == 1;
    }

    /**
     * Null context gives 0; a stored value is clamped to 0 through 12, so an out-of-range value
     * such as 20 reads back as 12.
     */
    public static int getPinyinLetterSpacing(Context context) {
        if (context == null) {
            return 0;
        }
        return clampLetterSpacing(AppPrefs.getInt(context, "WORK_PINYIN_LETTER_SPACING", 0));
    }

    public static void setPinyinLetterSpacing(Context context, int spacing) {
        if (context == null) {
            return;
        }
        int clamped = clampLetterSpacing(spacing);
        // Comparing after clamping means a request for 15 when 12 is already stored writes nothing
        // and notifies no one.
        if (getPinyinLetterSpacing(context) == clamped) {
            return;
        }
        AppPrefs.putInt(context, "WORK_PINYIN_LETTER_SPACING", clamped);
        notifyListeners();
    }

    /**
     * Until a size has been stored (-1 default), the size follows the current letter spacing, so
     * changing spacing also changes the size shown here.
     */
    public static int getPinyinSize(Context context) {
        if (context == null) {
            return 0;
        }
        int stored = AppPrefs.getInt(context, "WORK_PINYIN_SIZE", -1);
        if (stored < 0) {
            return getPinyinLetterSpacing(context);
        }
        return clampLetterSpacing(stored);
    }

    /**
     * Same clamp-and-compare as setPinyinLetterSpacing; once any size is written, it stops
     * following the letter spacing.
     */
    public static void setPinyinSize(Context context, int size) {
        if (context == null) {
            return;
        }
        int clamped = clampLetterSpacing(size);
        if (getPinyinSize(context) == clamped) {
            return;
        }
        AppPrefs.putInt(context, "WORK_PINYIN_SIZE", clamped);
        notifyListeners();
    }

    public static int getLookupSheetMode(Context context) {
        if (context == null) {
            return LOOKUP_SHEET_ON;
        }
        // Default is on, and every stored value other than 0 is read as on.
        int mode = AppPrefs.getInt(context, "WORK_ANNOTATION_LOOKUP_SHEET", LOOKUP_SHEET_ON);
        return mode == LOOKUP_SHEET_OFF ? LOOKUP_SHEET_OFF : LOOKUP_SHEET_ON;
    }

    public static void setLookupSheetMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        // The raw mode is compared with the normalized current value; the write maps every value
        // except 0 to on.
        if (getLookupSheetMode(context) == mode) {
            return;
        }
        AppPrefs.putInt(context, "WORK_ANNOTATION_LOOKUP_SHEET",
                mode == LOOKUP_SHEET_OFF ? LOOKUP_SHEET_OFF : LOOKUP_SHEET_ON);
    }

    /**
     * Null context or a missing value gives an empty string, which resolveThemeColor treats as
     * "use the default colour".
     */
    public static String getPinyinColorTheme(Context context) {
        if (context == null) {
            return "";
        }
        return nullToEmpty(AppPrefs.getString(context, "WORK_PINYIN_COLOR_THEME"));
    }

    public static void setPinyinColorTheme(Context context, String themeKey) {
        // saveStringSetting ignores null, so the theme is cleared by passing an empty string.
        saveStringSetting(context, "WORK_PINYIN_COLOR_THEME", themeKey);
    }

    public static String getTranslationColorTheme(Context context) {
        if (context == null) {
            return "";
        }
        return nullToEmpty(AppPrefs.getString(context, "WORK_TRANSLATION_COLOR_THEME"));
    }

    public static void setTranslationColorTheme(Context context, String themeKey) {
        saveStringSetting(context, "WORK_TRANSLATION_COLOR_THEME", themeKey);
    }

    public static String getAnnotationColorTheme(Context context) {
        if (context == null) {
            return "";
        }
        return nullToEmpty(AppPrefs.getString(context, "WORK_ANNOTATION_COLOR_THEME"));
    }

    public static void setAnnotationColorTheme(Context context, String themeKey) {
        saveStringSetting(context, "WORK_ANNOTATION_COLOR_THEME", themeKey);
    }

    public static int getPinyinColor(Context context) {
        // Uses its own default colour resource, unlike the translation and annotation colours,
        // which share getThemeColorDefault.
        return resolveThemeColor(context, getPinyinColorTheme(context), 2131100906);
    }

    public static int getTranslationUnit(Context context) {
        return getTranslationUnitFor(context, 0);
    }

    public static void setTranslationUnit(Context context, int unit) {
        setTranslationUnitFor(context, 0, unit);
    }

    /**
     * Null context gives level 2; stored levels are clamped to 0 through 6, the same range as the
     * font-size sliders.
     */
    public static int getAuxTextSize(Context context) {
        if (context == null) {
            return 2;
        }
        return Math.max(0, Math.min(6, AppPrefs.getDefaultedInt(context, "POETRY_AUX_TEXT_SIZE")));
    }

    public static int getTranslationUnitIndex(Works works) {
        // Index into TRANSLATION_UNIT_NAMES for this work.
        return PoetryLineAligner.typeOf(works);
    }

    /**
     * Forces a listener pass and a version bump without changing any setting.
     */
    public static void refreshDisplay() {
        notifyListeners();
    }

    public static int getSettingsVersion() {
        return settingsVersion;
    }

    public static String getAnnotationLabel(Context context) {
        // Label for the work-level mode, cut to four characters by truncateLabel.
        return truncateLabel(getModeLabel(context, getWorkInlineAnnotationMode(context), 2131953921, 2131953922, 2131953919));
    }

    public static String getAnnotationModeLabel(Context context) {
        // Same label choice as getAnnotationLabel but from the book-level mode, whose default is
        // EXTRA.
        return truncateLabel(getModeLabel(context, getBookInlineAnnotationMode(context), 2131953921, 2131953922, 2131953919));
    }

    public static int getPinyinLetterSpacingPx(Context context) {
        return ScreenUtils.dpToPx(context, getPinyinLetterSpacing(context));
    }

    public static int getDefaultPinyinSpacing(Context context) {
        // Returns the pinyin letter spacing converted to pixels; applyLetterSpacing uses it as the
        // body letter spacing.
        return getPinyinLetterSpacingPx(context);
    }

    public static float getLineHeightForScale(int scale) {
        // 15 scaled by the level's factor; for example a level whose text size is 120 gives 1.2 ×
        // 15 = 18.
        return getFontScaleFactor(scale) * 15;
    }

    public static float getAuxLineHeight(Context context) {
        return getLineHeightForScale(getAuxTextSize(context));
    }

    public static float getTitleFontSize(int scale) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        // Uses the font group's title size minus one, never below 1; for example 20 gives a base
        // of 19. Without a cached group the base is 24.
        float base = group != null ? Math.max(1.0f, group.getWorkStyleTitleFontSize() - 1.0f) : 24.0f;
        return base * getFontScaleFactor(scale);
    }

    public static float getContentFontSize(int scale) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        // Base content size is 18 when no font group is cached.
        float base = group != null ? group.getWorkStyleContentFontSize() : 18.0f;
        return base * getFontScaleFactor(scale);
    }

    public static float getAuthorFontSize(int scale) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        float base = group != null ? group.getWorkStyleAuthorFontSize() : 18.0f;
        return base * getFontScaleFactor(scale);
    }

    public static int getContentTopMargin(Context context) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        // dp values come from the cached font group, or 11 dp without one; the result is in
        // pixels.
        return ScreenUtils.dpToPx(context, group != null ? group.getWorkStyleContentTopMargin() : 11f);
    }

    public static int getAuthorTopMargin(Context context) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        return ScreenUtils.dpToPx(context, group != null ? group.getWorkStyleAuthorTopMargin() : 9.0f);
    }

    public static int getLineSpacingPx(Context context, boolean indentBody) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        // Indented bodies use the group's indent spacing and others its centre spacing; without a
        // group these are 11 dp and 4 dp.
        float dp = group != null
                ? (indentBody ? group.getIndentLineSpacing() : group.getCenterLineSpacing())
                : (indentBody ? 11.0f : 4.0f);
        return ScreenUtils.dpToPx(context, dp);
    }

    public static float getFontScaleFactor(int scale) {
        // The level is clamped to 0 through 6 and ScreenUtils.levelToTextSize's result is divided
        // by 100; for example 110 gives a factor of 1.1.
        return ScreenUtils.levelToTextSize(Math.max(0, Math.min(6, scale))) / 100f;
    }

    public static int getHorizontalPadding(Context context, Works works) {
        if (context == null) {
            return 0;
        }
        // The same dimension for every work; works does not affect the result. Null context gives
        // 0.
        return context.getResources().getDimensionPixelSize(2131166304);
    }

    public static int getWorkBodyLayout(Works works) {
        return PoetryLineAligner.typeLabel(works);
    }

    public static void showFontSettings(FragmentActivity activity, PoetryMenuListener listener) {
        // Shows both the spacing and auxiliary text sliders.
        showFontSettingsFull(activity, listener, true, true);
    }

    public static void showFontSettingsNoRefresh(FragmentActivity activity, PoetryMenuListener listener) {
        // Hides both optional sliders, leaving only the main font-size slider.
        showFontSettingsFull(activity, listener, false, false);
    }

    public static void showFontSettingsWith(FragmentActivity activity, PoetryMenuListener listener, boolean showSpacing) {
        showFontSettingsFull(activity, listener, showSpacing, false);
    }

    public static void showFontSettingsFull(FragmentActivity activity, PoetryMenuListener listener,
                                            boolean showSpacing, boolean showAuxText) {
        // A null listener becomes a null onApplied. Otherwise every applied change re-reads the
        // stored poetry text size level and passes it to onFontScale, including changes from the
        // auxiliary or spacing sliders.
        showDisplayDialogOptions(activity, listener == null ? null : () -> {
            int scale = AppPrefs.getDefaultedInt(activity, AppPrefs.poetryTextSize);
            listener.onFontScale(scale);
        }, showSpacing, showAuxText);
    }

    public static void showDisplayDialog(FragmentActivity activity, Runnable onApplied) {
        // The only public entry point that turns on both the spacing slider and the auxiliary text
        // slider through this path.
        buildDisplayDialog(activity, onApplied, true, false, true);
    }

    public static void showDisplayDialogWith(FragmentActivity activity, Runnable onApplied, boolean showSpacing) {
        buildDisplayDialog(activity, onApplied, showSpacing, false, false);
    }

    public static void showDisplayDialogOptions(FragmentActivity activity, Runnable onApplied,
                                                boolean showSpacing, boolean showAuxText) {
        buildDisplayDialog(activity, onApplied, showSpacing, false, showAuxText);
    }

    public static void showShareDisplayDialog(FragmentActivity activity, Runnable onApplied) {
        // Share mode stores font size and spacing under the share keys and never shows the
        // auxiliary slider.
        buildDisplayDialog(activity, onApplied, true, true, false);
    }

    private static void buildDisplayDialog(FragmentActivity activity, Runnable onApplied,
                                           boolean showSpacing, boolean shareMode, boolean showAuxText) {
        // The dialog is themed through a wrapper context so the inflated layout and the builder
        // share the same theme.
        Context dialogContext = new android.view.ContextThemeWrapper(activity, 2132017153);
        View content = LayoutInflater.from(dialogContext).inflate(2131559098, null, false);

        Slider fontSlider = content.findViewById(R.id.font_size_slider);
        TextView fontValue = content.findViewById(R.id.font_size_value);
        // In share mode the size is saved under SHARE_TEXT_SIZE instead of the poetry text size
        // key, so reader and share sizes stay independent.
        final String fontScaleKey = shareMode ? "SHARE_TEXT_SIZE" : AppPrefs.poetryTextSize;

        bindFontSizeSlider(activity, fontSlider, fontValue,
                shareMode ? AppPrefs.getShareTextSize(activity) : AppPrefs.getDefaultedInt(activity, fontScaleKey),
                activity.getString(2131953943), fontScaleKey, onApplied);

        View auxTextSection = content.findViewById(R.id.aux_text_size_section);
        // The auxiliary slider is bound only when requested and not in share mode; otherwise its
        // section is hidden, if the layout has one.
        if (showAuxText && !shareMode) {
            if (auxTextSection != null) {
                auxTextSection.setVisibility(View.VISIBLE);
            }
            Slider auxSlider = content.findViewById(R.id.aux_text_size_slider);
            TextView auxValue = content.findViewById(R.id.aux_text_size_value);
            bindFontSizeSlider(activity, auxSlider, auxValue,
                    getAuxTextSize(activity), activity.getString(2131953942),
                    "POETRY_AUX_TEXT_SIZE", onApplied);
        } else if (auxTextSection != null) {
            auxTextSection.setVisibility(View.GONE);
        }

        View spacingSection = content.findViewById(R.id.pinyin_letter_spacing_section);
        Slider spacingSlider = content.findViewById(R.id.pinyin_letter_spacing_slider);
        // If the layout has no spacing section, the slider alone is hidden.
        if (!showSpacing) {
            if (spacingSection != null) {
                spacingSection.setVisibility(View.GONE);
            } else if (spacingSlider != null) {
                spacingSlider.setVisibility(View.GONE);
            }
        } else {
            if (spacingSection != null) {
                spacingSection.setVisibility(View.VISIBLE);
            }
            // Share mode stores SHARE_LETTER_SPACING; the reader dialog stores pinyin letter
            // spacing through setPinyinLetterSpacing, which also notifies listeners.
            if (shareMode) {
                bindLetterSpacingSlider(spacingSlider, activity, onApplied);
            } else {
                bindSpacingSlider(spacingSlider, activity, onApplied);
            }
        }

        // The positive button has no listener and only closes the dialog; every value is already
        // saved while the sliders move.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogContext, 2132018142)
                .setView(content)
                .setPositiveButton(2131952553, null);
        DialogButtonTinter.tintButton(builder.show(), android.content.DialogInterface.BUTTON_POSITIVE);
    }

    private static void bindFontSizeSlider(FragmentActivity activity, Slider slider, TextView valueView,
                                           int value, String contentDescription, String prefKey,
                                           Runnable onApplied) {
        if (slider == null || activity == null) {
            return;
        }
        // A stored level outside 0 to 6 is clamped before setValue.
        int clamped = Math.max(0, Math.min(6, value));
        slider.setValueFrom(0f);
        slider.setValueTo(6f);
        slider.setValue(clamped);
        slider.setContentDescription(contentDescription);
        // The slider's value is rounded to an integer level for the label because no step size is
        // set here.
        slider.setLabelFormatter(valueInSlider -> getPercentLabel(activity, Math.round(valueInSlider)));
        updateSliderLabel(slider, valueView, activity);
        // The label is refreshed on every change, including programmatic ones. Only user moves are
        // saved, as a rounded level under prefKey, followed by onApplied. AppPrefs is written
        // directly, so display listeners are not notified.
        slider.addOnChangeListener((current, sliderValue, fromUser) -> {
            updateSliderLabel(current, valueView, activity);
            if (fromUser) {
                AppPrefs.putInt(activity, prefKey, Math.round(sliderValue));
                if (onApplied != null) {
                    onApplied.run();
                }
            }
        });
    }

    private static void bindLetterSpacingSlider(Slider slider, Context context, Runnable onApplied) {
        if (slider == null || context == null) {
            return;
        }
        slider.setValueFrom(0f);
        slider.setValueTo(MAX_LETTER_SPACING);
        slider.setStepSize(1f);
        slider.setTickVisible(false);
        // The stored share spacing is clamped to 0 through 12 before it is shown.
        int current = clampLetterSpacing(AppPrefs.getDefaultedInt(context,
                "SHARE_LETTER_SPACING"));
        slider.setValue(current);
        slider.setContentDescription(context.getString(2131953928));
        slider.setLabelFormatter(value -> getSpacingLabel(context, Math.round(value), true));
        ViewCompat.setStateDescription(slider, getSpacingLabel(context, current, true));
        // Each user move stores the clamped spacing and runs onApplied; programmatic changes are
        // ignored.
        slider.addOnChangeListener((slider1, value, fromUser) -> {
            if (!fromUser) {
                return;
            }
            int spacing = clampLetterSpacing(Math.round(value));
            ViewCompat.setStateDescription(slider1, getSpacingLabel(context, spacing, true));
            AppPrefs.putInt(context, "SHARE_LETTER_SPACING", spacing);
            if (onApplied != null) {
                onApplied.run();
            }
        });
        // Releasing the thumb stores the final value again and runs onApplied once more, so
        // onApplied also runs after the last position.
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                int spacing = clampSpacingValue(Math.round(slider.getValue()));
                AppPrefs.putInt(context, "SHARE_LETTER_SPACING", spacing);
                if (onApplied != null) {
                    onApplied.run();
                }
            }
        });
    }

    static void bindPinyinSliderSimple(Slider slider, Context context) {
        bindPinyinSlider(slider, context, false, null);
    }

    static void bindSpacingSlider(Slider slider, Context context, Runnable onApplied) {
        bindPinyinSlider(slider, context, true, onApplied);
    }

    /**
     * spacingMode picks which setting the slider edits: true for pinyin letter spacing, false for
     * pinyin size. Both use the 0 to 12 range with whole steps.
     */
    private static void bindPinyinSlider(Slider slider, Context context, boolean spacingMode, Runnable onApplied) {
        if (slider == null || context == null) {
            return;
        }
        slider.setValueFrom(0f);
        slider.setValueTo(MAX_LETTER_SPACING);
        slider.setStepSize(1f);
        slider.setTickVisible(false);
        int current = spacingMode
                ? getPinyinLetterSpacing(context)
                : getPinyinSize(context);
        slider.setValue(current);
        slider.setContentDescription(context.getString(
                spacingMode ? 2131953928 : 2131953929));
        slider.setLabelFormatter(value -> getSpacingLabel(context, Math.round(value), spacingMode));
        ViewCompat.setStateDescription(slider, getSpacingLabel(context, current, spacingMode));
        // Saving goes through the setters, which clamp, skip unchanged values and notify
        // listeners; onApplied still runs on every user move.
        slider.addOnChangeListener((slider1, value, fromUser) -> {
            if (!fromUser) {
                return;
            }
            int spacing = Math.round(value);
            ViewCompat.setStateDescription(slider1, getSpacingLabel(context, spacing, spacingMode));
            saveSpacing(context, spacing, spacingMode);
            if (onApplied != null) {
                onApplied.run();
            }
        });
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
            }

            // On release the value is saved again through applySpacing. It usually matches what
            // was already stored, so only onApplied runs a second time.
            @Override
            public void onStopTrackingTouch(Slider slider) {
                int spacing = Math.round(slider.getValue());
                applySpacing(context, spacing, spacingMode);
                if (onApplied != null) {
                    onApplied.run();
                }
            }
        });
    }

    private static void updateSliderLabel(Slider slider, TextView valueView, Context context) {
        if (slider == null || context == null) {
            return;
        }
        // The percent label is shared by the optional value TextView and the slider's
        // accessibility state description.
        String label = getPercentLabel(context, Math.round(slider.getValue()));
        if (valueView != null) {
            valueView.setText(label);
        }
        ViewCompat.setStateDescription(slider, label);
    }

    private static String getPercentLabel(Context context, int scale) {
        // The format argument is the text size for the level, not the level itself; for example
        // level 0 shows levelToTextSize(0).
        return context.getString(2131953917, ScreenUtils.levelToTextSize(scale));
    }

    // Spacing levels 0-3, 4-8 and 9-12 map to small, medium and large labels.
    private static String getSpacingLabel(Context context, int spacing, boolean spacingMode) {
        int index;
        if (spacing <= 3) {
            index = 0;
        } else if (spacing <= 8) {
            index = 1;
        } else {
            index = 2;
        }
        // spacingMode picks between the letter-spacing labels and the pinyin-size labels, each
        // listed in order of the three levels.
        if (spacingMode) {
            return context.getString(new int[]{
                    2131953940,
                    2131953939,
                    2131953938
            }[index]);
        }
        return context.getString(new int[]{
                2131953937,
                2131953936,
                2131953935
        }[index]);
    }

    /**
     * Package entry point used by other menu code; it behaves the same as saveSpacing.
     */
    static void applySpacing(Context context, int value, boolean spacingMode) {
        saveSpacing(context, value, spacingMode);
    }

    private static void saveSpacing(Context context, int value, boolean spacingMode) {
        if (spacingMode) {
            setPinyinLetterSpacing(context, value);
            return;
        }
        setPinyinSize(context, value);
    }

    static void reloadFonts(Activity activity, Runnable onReloaded) {
        // Both callbacks do the same work: refresh the application typeface and font group, then
        // run onReloaded. The callback is installed before checkFonts starts, so a completion
        // reported during that call still reaches it.
        FontManager.getInstance().setCallback(new FontManager.Callback() {
            @Override
            public void checkComplete() {
                XichuangzhuApplication.getInstance().refreshTypeface();
                XichuangzhuApplication.getInstance().refreshFontGroup();
                if (onReloaded != null) {
                    onReloaded.run();
                }
            }

            @Override
            public void loadComplete() {
                XichuangzhuApplication.getInstance().refreshTypeface();
                XichuangzhuApplication.getInstance().refreshFontGroup();
                if (onReloaded != null) {
                    onReloaded.run();
                }
            }
        });
        FontManager.getInstance().checkFonts(activity, true);
    }

    static void toggleLanguage(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Configuration config = activity.getResources().getConfiguration();
        // Text mode "1" switches to the Taiwan locale and stores "2"; any other value, including
        // null, switches to simplified Chinese and stores "1".
        String textMode = XichuangzhuApplication.getInstance().getTextMode();
        if ("1".equals(textMode)) {
            config.setLocale(Locale.TAIWAN);
            XichuangzhuApplication.getInstance().setTextMode("2");
        } else {
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            XichuangzhuApplication.getInstance().setTextMode("1");
        }
        // The resources are updated in place, then the activity is recreated so its views are
        // inflated again under the new locale.
        activity.getResources().updateConfiguration(config, dm);
        activity.recreate();
    }

    public static void toggleDarkMode(Context context, PoetryMenuListener listener) {
        // Flips the ReaderPrefs highlight flag read by isDarkTheme, then tells the menu listener
        // to close with onCancel.
        ReaderPrefs.setShowHighlight(context, !isDarkTheme(context));
        if (listener != null) {
            listener.onCancel();
        }
    }

    static void toggleNightMode(Activity activity) {
        NightModeUtils.setNightMode(activity, !NightModeUtils.isNightMode(activity));
    }

    static void openLibraryHistory(Context context) {
        LibraryBrowsingHistoryHubActivity.start(context, 1);
    }

    static void shareWork(Context context, Works works) {
        // Without a logged-in LeanCloud user, the login screen opens instead and nothing is
        // shared. A null work is ignored only after the login check passes.
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new android.content.Intent(context, LoginActivity.class));
            return;
        }
        if (works != null) {
            // Passes the work's content to writing practice with the flag set to true.
            IntentRouter.openWritingPractice(context, works.getContent(), true);
        }
    }

    public static void shareWorkPoster(Context context, Works works) {
        // Same login check as shareWork; a logged-in user with a null work gets no action.
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new android.content.Intent(context, LoginActivity.class));
            return;
        }
        if (works == null) {
            return;
        }
        PoetryShareActivity.launchForWork(context, works);
    }

    static void printWork(Context context, Works works) {
        if (works != null) {
            com.daltetec.com.xichuangzhu.search.WorkPdfExporter.print(context, works);
        }
    }

    static void exportWorkPdf(Context context, Works works) {
        if (works != null) {
            com.daltetec.com.xichuangzhu.search.WorkPdfExporter.export(context, works);
        }
    }

    static void openErrata(Context context, Works works) {
        // Returns when CommonUtils2.checkLogin reports false or there is no work; otherwise the
        // errata screen receives the local work id under "workId".
        if (!CommonUtils2.checkLogin(context) || works == null) {
            return;
        }

        android.content.Intent intent = new android.content.Intent(
                context, AddWorkErrataActivity.class);
        intent.putExtra("workId", works.getLocalWorkId());
        context.startActivity(intent);
    }

    public static void togglePinyin(Context context, PoetryMenuListener listener) {
        // setShowPinyin skips unchanged values, but the listener is told on every toggle.
        setShowPinyin(context, !isPinyinShown(context));
        if (listener != null) {
            listener.onPinyinChanged();
        }
    }

    public static void openDisplayModeDialog(Activity activity) {
        WorkDisplayModeDialog.showTranslationToggleDialog(activity, false);
    }

    public static void openWorkDisplayModeDialog(Activity activity) {
        openWorkDisplayModeDialog(activity, null);
    }

    public static void openWorkDisplayModeDialog(Activity activity, Works works) {
        WorkDisplayModeDialog.showTranslationOrAnnotationDialog(activity, true, works);
    }

    public static void openDisplayModeDialogWith(Activity activity,
                                                 int type,
                                                 int workId,
                                                 String workTitle,
                                                 ArrayList<String> workList,
                                                 int index,
                                                 Boolean hasCollected,
                                                 boolean fromCollection) {
        // Type 1 stores a single work and type 2 a work list. Any other type leaves
        // NavigationHelper as the last call set it. Type 2 clears the single work id, and type 1
        // leaves the list fields.
        if (type == 1) {
            // The activity is also kept in NavigationHelper; setTransLayout returns early while it
            // is null.
            NavigationHelper.workId = workId;
            NavigationHelper.workTitle = workTitle;
            NavigationHelper.activity = activity;
        } else if (type == 2) {
            NavigationHelper.workId = 0;
            NavigationHelper.workList = workList;
            NavigationHelper.workIndex = index;
            NavigationHelper.hasCollected = hasCollected;
            NavigationHelper.fromCollection = fromCollection;
            NavigationHelper.activity = activity;
        }

        WorkDisplayModeDialog.showLayoutDialog(activity);
    }

    public static void openDisplayModeDialogDefault(Activity activity) {
        // Builds the layout dialog with no colour-change callback.
        showLayoutModeDialog(activity, null);
    }

    static int clampSpacingValue(int spacing) {
        return clampLetterSpacing(spacing);
    }

    /**
     * For example -3 becomes 0 and 15 becomes 12.
     */
    private static int clampLetterSpacing(int spacing) {
        return Math.max(0, Math.min(MAX_LETTER_SPACING, spacing));
    }

    private static int countIdeographic(String text) {
        int count = 0;
        // Walks by code point, so an ideograph outside the basic plane, stored as a surrogate
        // pair, counts once.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isIdeographic(codePoint)) {
                count++;
            }
            i += Character.charCount(codePoint);
        }
        return count;
    }

    public static void applyAuthorSpacing(TextView view) {
        if (view == null) {
            return;
        }
        FontGroup group = FontManager.getCachedPoetryGroup();
        // The font group's author letter spacing in dp, or 0 without a group; the value is ignored
        // while pinyin is shown.
        float dp = group != null ? group.getWorkStyleAuthorLetterSpacing() : 0f;
        applyLetterSpacingValue(view, dp);
    }

    public static void applyTitleSpacing(TextView view) {
        if (view == null) {
            return;
        }
        FontGroup group = FontManager.getCachedPoetryGroup();
        float dp = group != null ? group.getWorkStyleTitleLetterSpacing() : 0f;
        applyLetterSpacingValue(view, dp);
    }

    public static void resetTitleSpacing(TextView view) {
        // Letter spacing is reset to 0 whether or not pinyin is shown. Title line spacing is then
        // reapplied, which returns early on null.
        if (view != null) {
            view.setLetterSpacing(0f);
        }
        applyTitleLineSpacing(view);
    }

    public static void applyTitleStyle(TextView view) {
        // Letter spacing first, then line spacing; the two calls set separate TextView properties,
        // so either order gives the same result.
        applyTitleSpacing(view);
        applyTitleLineSpacing(view);
    }

    private static void applyTitleLineSpacing(TextView view) {
        if (view == null) {
            return;
        }
        FontGroup group = FontManager.getCachedPoetryGroup();
        // The title line spacing is extra spacing in pixels added to each line (multiplier 1); 8
        // dp without a font group.
        float dp = group != null ? group.getWorkStyleTitleLineSpacing() : 8f;
        view.setLineSpacing(ScreenUtils.dpToPx(view.getContext(), dp), 1f);
    }

    public static void applyHorizontalPadding(TextView view, Works work) {
        if (view == null) {
            return;
        }
        // Only left and right padding change; top and bottom keep the view's current values.
        int padding = getHorizontalPadding(view.getContext(), work);
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void applyViewPadding(View view, Works work) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // All four sides are replaced: shared horizontal padding, a dimension for the top, and 15
        // dp at the bottom.
        int horizontal = getHorizontalPadding(context, work);
        int top = context.getResources().getDimensionPixelSize(2131166306);
        int bottom = ScreenUtils.dpToPx(context, 15.0f);
        view.setPadding(horizontal, top, horizontal, bottom);
    }

    public static void applyLineSpacing(TextView view, boolean indentContentStyle) {
        if (view == null) {
            return;
        }
        // Font padding is turned off so that only the computed extra spacing separates lines.
        view.setIncludeFontPadding(false);
        view.setLineSpacing(getLineSpacingPx(view.getContext(), indentContentStyle), 1f);
    }

    public static void applyLetterSpacing(TextView view) {
        if (view == null) {
            return;
        }
        // While pinyin is shown, letter spacing is forced to 0. Otherwise the stored pinyin letter
        // spacing, in pixels, is applied to the body text.
        if (isPinyinShown(view.getContext())) {
            view.setLetterSpacing(0f);
            return;
        }
        applyLetterSpacingPx(view, getDefaultPinyinSpacing(view.getContext()));
    }

    private static void applyLetterSpacingValue(TextView view, float spacingDp) {
        // Shares the pinyin rule with applyLetterSpacing: the dp value is converted to pixels only
        // when pinyin is hidden.
        if (isPinyinShown(view.getContext())) {
            view.setLetterSpacing(0f);
            return;
        }

        applyLetterSpacingPx(view, ScreenUtils.dpToPx(view.getContext(), spacingDp));
    }

    private static void applyLetterSpacingPx(TextView view, int px) {
        // TextView letter spacing is in ems, so pixels are divided by the text size; for example 6
        // px on 24 px text gives 0.25. A size of 0 or less returns early, so it is never used as a
        // divisor.
        float textSize = view.getTextSize();
        if (textSize <= 0f) {
            return;
        }
        view.setLetterSpacing(px / textSize);
    }

    public static void showAnnotationModeDialog(Activity activity) {
        WorkDisplayModeDialog.showAnnotationDialog(activity);
    }

    public static void showPinyinModeDialog(Activity activity) {
        WorkDisplayModeDialog.showPinyinDialog(activity);
    }

    public static void showLayoutModeDialog(Activity activity, Runnable onColorChanged) {
        WorkDisplayModeDialog.buildLayoutDialog(activity, onColorChanged);
    }

    public static int getInlineAnnotationStyle(int mode) {
        // Maps a mode to a label resource through PoetryLineAligner.
        return PoetryLineAligner.typeLabelRes(mode);
    }

    static void showWorkInfo(Context context, Works works) {
        if (works == null) {
            return;
        }
        // Null fields count as empty. combined joins the four fields with no separator, so its
        // ideograph count is the sum of the four counts above it.
        String title = nullToEmpty(works.getTitle());
        String dynasty = nullToEmpty(works.getDynasty());
        String author = nullToEmpty(works.getAuthor());
        String body = nullToEmpty(works.getContent());
        String combined = title + dynasty + author + body;
        // Six lines, each a label with a count. The last line counts every non-whitespace code
        // point of the combined text, so punctuation is included; for example "床前明月光，" gives 5
        // ideographs and 6 non-whitespace characters.
        String message = formatCountText(context, 2131953592, countIdeographic(title)) + "\n"
                + formatCountText(context, 2131952060, countIdeographic(dynasty)) + "\n"
                + formatCountText(context, 2131953894, countIdeographic(author)) + "\n"
                + formatCountText(context, 2131953895, countIdeographic(body)) + "\n"
                + formatCountText(context, 2131953900, countIdeographic(combined)) + "\n"
                + formatCountText(context, 2131953901, countNonWhitespace(combined));
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
                .setTitle(2131953898)
                .setMessage(message)
                .setNeutralButton(2131952553, null);
        // The neutral button has no listener and only closes the dialog.
        DialogButtonTinter.tintButton(builder.show(), android.content.DialogInterface.BUTTON_NEUTRAL);
    }

    private static int countNonWhitespace(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                count++;
            }
            i += Character.charCount(codePoint);
        }
        return count;
    }

    private static String formatCountText(Context context, int resId, int count) {
        // The outer format resource receives the label text and the count as its two arguments.
        return context.getString(2131953899, context.getString(resId), count);
    }

    static void showPlanList(Context context, Works works) {
        // Same login rule as openErrata; the plan dialog is keyed by the work's object id, not its
        // local id.
        if (!CommonUtils2.checkLogin(context) || works == null) {
            return;
        }
        new PlanListDialog(context, works.getObjectId()).show();
    }

    static void setTransLayout(Activity activity, int display) {
        if (activity == null) {
            return;
        }

        // Choosing the layout that is already stored returns early, so nothing is reopened.
        if (AppPrefs.getDefaultedInt(activity, "TRANS_LAYOUT") == display) {
            return;
        }
        AppPrefs.putInt(activity, "TRANS_LAYOUT", display);

        if (NavigationHelper.activity == null) {
            return;
        }
        // A non-zero workId wins over workList. A type 2 call resets workId, so the list from the
        // latest type 2 call is reopened.
        if (NavigationHelper.workId != 0) {
            // Reopens from the activity passed in, not the one stored in NavigationHelper, which
            // is used here only as a marker that navigation state exists.
            NavigationHelper.openWork(activity, NavigationHelper.workId, NavigationHelper.workTitle);
        } else if (NavigationHelper.workList != null) {
            NavigationHelper.openWorkList(activity, NavigationHelper.workList, NavigationHelper.workIndex);
        }
    }

    public static String getLineTranslationLabel(Context context) {
        // Uses the same mode-to-label mapping as the annotation labels, with translation
        // resources, and is not truncated.
        return getModeLabel(context, getLineTranslationMode(context), 2131953925, 2131953926, 2131953924);
    }

    public static void setLineTranslationMode(Context context, int mode) {
        // The mode is stored as given, with no range check. getLineTranslationMode later reads any
        // value outside 0 to 4 through the legacy key.
        if (context != null && getLineTranslationMode(context) != mode) {
            AppPrefs.putInt(context, "WORK_LINE_TRANSLATION_MODE", mode);
            // Mode 2 clears WorkBodyAiClient's translation and appreciation before listeners are
            // notified.
            if (mode == 2) {
                WorkBodyAiClient.clearTranslationAndAppreciation();
            }
            notifyListeners();
        }
    }

    public static void setShowPinyin(Context context, boolean shows) {
        // The current value comes from WorkPinyinBinder.isPinyinEnabled, while the write goes to
        // WORK_SHOWS_PINYIN under AppPrefs.
        if (context != null && isPinyinShown(context) != shows) {
            AppPrefs.putBoolean(context, "WORK_SHOWS_PINYIN", shows);
            notifyListeners();
        }
    }

    public static int getAnnotationColor(Context context) {
        return getThemeColorDefault(context, getAnnotationColorTheme(context));
    }

    public static int getTranslationColor(Context context) {
        return getThemeColorDefault(context, getTranslationColorTheme(context));
    }

    private static int getThemeColorDefault(Context context, String themeKey) {
        return resolveThemeColor(context, themeKey, 2131099749);
    }

    private static int resolveThemeColor(Context context, String themeKey, int defaultColorResId) {
        if (context == null) {
            return 0;
        }
        // Null context gives 0. An empty key, or a key that no picker palette matches, falls back
        // to the default colour resource; a matching key returns that palette's accent.
        if (themeKey == null || themeKey.isEmpty()) {
            return context.getResources().getColor(defaultColorResId);
        }
        for (ColorTheme theme : ColorTheme.getPickerPalettes()) {
            if (theme.key.equals(themeKey)) {
                return theme.accent;
            }
        }
        return context.getResources().getColor(defaultColorResId);
    }

    public static String getTranslationId(Context context) {
        if (context == null) {
            return "";
        }
        return nullToEmpty(AppPrefs.getString(context, "WORK_BOOK_TRANSLATION_ID"));
    }

    public static void setTranslationId(Context context, String translationId) {
        if (context == null) {
            return;
        }
        // Null is stored as an empty string, the same value getTranslationId returns when nothing
        // is stored, so null and "" count as equal.
        String value = translationId == null ? "" : translationId;
        if (value.equals(getTranslationId(context))) {
            return;
        }
        AppPrefs.putString(context, "WORK_BOOK_TRANSLATION_ID", value);
        notifyListeners();
    }

    public static int getWorkInlineAnnotationMode(Context context) {
        return readModeSetting(context, "WORK_INLINE_ANNOTATION_MODE", "WORK_INLINE_ANNOTATION");
    }

    public static void setWorkInlineAnnotationMode(Context context, int mode) {
        // The current mode may come from the legacy boolean, so asking for PINYIN while the legacy
        // flag is true writes nothing.
        if (context != null && getWorkInlineAnnotationMode(context) != mode) {
            AppPrefs.putInt(context, "WORK_INLINE_ANNOTATION_MODE", mode);
            // TRANSLATION and EXTRA clear WorkBodyAiClient's annotation and appreciation before
            // listeners run; the other modes leave them alone.
            if (mode == INLINE_MODE_TRANSLATION || mode == INLINE_MODE_EXTRA) {
                WorkBodyAiClient.clearAnnotationAndAppreciation();
            }
            notifyListeners();
        }
    }

    public static int getLineTranslationMode(Context context) {
        return readModeSetting(context, "WORK_LINE_TRANSLATION_MODE", "WORK_LINE_TRANSLATION");
    }

    public static int getTranslationUnitFor(Context context, int index) {
        if (context == null) {
            return 0;
        }
        // A per-type value, when present, wins; otherwise the global WORK_TRANSLATION_UNIT key is
        // used with a default of 0. Any result other than 1 reads as 0.
        int unit = AppPrefs.getInt(context, getTranslationUnitName(index), -1);
        if (unit < 0) {
            unit = AppPrefs.getInt(context, "WORK_TRANSLATION_UNIT", 0);
        }
        return unit == 1 ? 1 : 0;
    }

    public static void setTranslationUnitFor(Context context, int index, int unit) {
        // Any unit other than 1 is stored as 0. The write always goes to the per-type key, so from
        // then on that type no longer follows the global key.
        int value = unit == 1 ? 1 : 0;
        if (context != null && getTranslationUnitFor(context, index) != value) {
            AppPrefs.putInt(context, getTranslationUnitName(index), value);
            notifyListeners();
        }
    }

    public static int getTranslationUnitForWork(Context context, Works works) {
        return getTranslationUnitFor(context, getTranslationUnitIndex(works));
    }

    private static String getTranslationUnitName(int index) {
        return TRANSLATION_UNIT_NAMES[index >= 0 && index < TRANSLATION_UNIT_NAMES.length ? index : 0];
    }

    private static String getModeLabel(Context context, int mode, int neitherResId, int onlyResId, int bothResId) {
        // BOTH returns neitherResId's string, PINYIN onlyResId's and TRANSLATION bothResId's.
        // EXTRA and every other value, including NONE, use fixed resources.
        if (mode == INLINE_MODE_BOTH) {
            return context.getString(neitherResId);
        }
        if (mode == INLINE_MODE_PINYIN) {
            return context.getString(onlyResId);
        }
        if (mode == INLINE_MODE_TRANSLATION) {
            return context.getString(bothResId);
        }
        if (mode == INLINE_MODE_EXTRA) {
            return context.getString(2131953920);
        }
        return context.getString(2131953931);
    }

    // Short labels keep at most four characters.
    private static String truncateLabel(String label) {
        return label != null && label.length() > 4 ? label.substring(0, 4) : label;
    }

    public static int getBookInlineAnnotationMode(Context context) {
        if (context == null) {
            // Null context, a missing value (-1) or anything outside 0 to 4 gives EXTRA, so the
            // book-level annotation counts as on by default.
            return INLINE_MODE_EXTRA;
        }
        int mode = AppPrefs.getInt(context, "BOOK_INLINE_ANNOTATION_MODE", -1);
        return mode >= INLINE_MODE_NONE && mode <= INLINE_MODE_EXTRA ? mode : INLINE_MODE_EXTRA;
    }

    public static void setInlineAnnotationMode(Context context, int mode) {
        // The mode is stored without a range check; the getter maps an out-of-range value back to
        // EXTRA. The same clearing rule as the work-level setter applies.
        if (context == null || getBookInlineAnnotationMode(context) == mode) {
            return;
        }
        AppPrefs.putInt(context, "BOOK_INLINE_ANNOTATION_MODE", mode);
        if (mode == INLINE_MODE_TRANSLATION || mode == INLINE_MODE_EXTRA) {
            WorkBodyAiClient.clearAnnotationAndAppreciation();
        }
        notifyListeners();
    }

    // Falls back to the legacy boolean key when no mode has been stored yet.
    private static int readModeSetting(Context context, String key, String legacyKey) {
        if (context == null) {
            return INLINE_MODE_NONE;
        }
        // A stored value outside 0 to 4, not only a missing one, also falls through to the legacy
        // key; a true legacy flag maps to mode 1.
        int mode = AppPrefs.getInt(context, key, -1);
        if (mode >= INLINE_MODE_NONE && mode <= INLINE_MODE_EXTRA) {
            return mode;
        }
        return AppPrefs.getBooleanWithDefault(context, legacyKey, false)
                ? INLINE_MODE_PINYIN
                : INLINE_MODE_NONE;
    }

    private static void saveStringSetting(Context context, String key, String value) {
        // Null is ignored, not cleared. A missing stored value counts as empty, so saving "" when
        // nothing is stored writes nothing and notifies no one.
        if (context == null || value == null) {
            return;
        }
        String current = nullToEmpty(AppPrefs.getString(context, key));
        if (!value.equals(current)) {
            AppPrefs.putString(context, key, value);
            notifyListeners();
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static void notifyListeners() {
        // The version is bumped before any listener runs, so listeners that read
        // getSettingsVersion see the new value.
        settingsVersion++;
        for (DisplayChangeListener listener : listeners) {
            listener.onDisplayChanged();
        }
    }

    /**
     * Page-transition choice (TRANS_LAYOUT: 0 none, 1 horizontal, 2 vertical); onApplied runs
     * after a choice is stored.
     */
    public static void showTransitionDialog(Activity activity, Runnable onApplied) {
        String[] items = {activity.getString(R.string.trans_no), activity.getString(R.string.trans_horizontal),
                activity.getString(R.string.trans_vertical)};
        new MaterialAlertDialogBuilder(activity)
                .setSingleChoiceItems(items, AppPrefs.getInt(activity, "TRANS_LAYOUT"), (dialog, which) -> {
                    AppPrefs.putInt(activity, "TRANS_LAYOUT", which);
                    dialog.dismiss();
                    onApplied.run();
                })
                .show();
    }
}
