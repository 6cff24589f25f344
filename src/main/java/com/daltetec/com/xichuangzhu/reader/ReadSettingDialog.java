/*
 * A bottom-sheet dialog of reader settings that turns user input on its controls into calls on a
 * PageLoader and writes to the shared ReaderConfig singleton and reader preferences. Setup runs
 * from onCreate with the dialog's own layout or from setCustomView with a supplied root. Both
 * follow the same order: bind views, load state from ReaderConfig, set up the controls, attach
 * listeners, then load fonts on a background thread. Paper and night swatches go through
 * applyPageStyle, the blue swatch through applyColorTheme and image swatches through
 * applyPaperImage; each updates the loader and stored preferences, refreshes the host ReadActivity
 * and redraws swatch selection from the stored state. Fonts are filtered from FontManager's
 * groups, handed to the UI thread, and then picked, downloaded or bought through a
 * FontPickerDialog according to each font's status.
 */
package com.daltetec.com.xichuangzhu.reader;

import app.reader.prefs.ReaderPanelBinder;
import app.reader.prefs.ReaderPrefs;
import app.reader.prefs.SwatchRowBuilder;
import app.reader.prefs.ThemeColors;
import com.fenrerex.reader.config.ReaderConfig;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherThemePickerActivity;
import com.daltetec.com.xichuangzhu.utils.FileDownloader;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog;
import com.fenrerex.reader.page.PageLoader;
import com.fenrerex.reader.page.PageMode;
import com.fenrerex.reader.page.PageStyle;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps only cached copies of reading state; ReaderConfig and ReaderPrefs are read back whenever
 * swatches and labels are redrawn.
 */
public class ReadSettingDialog extends BottomSheetDialog {
    private static final String TAG = "ReadSettingDialog";
    private PageLoader mPageLoader;
    private View sheetView;
    private View customRoot;
    private Activity hostActivity;
    private SeekBar mSbBrightness;
    private View mTvPaperWhite;
    private View mTvPaperCream;
    private View mTvPaperGreen;
    private View mTvPaperBlue;
    private View mTvPaperBlack;
    private SeekBar mSeekBarTextSize, mSeekBarSpacing, mSeekBarParagraphSpacing;
    /**
     * These cached settings are filled from ReaderConfig by loadReadState.
     */
    private boolean autoBrightness;
    private boolean defaultTextSize;
    private int textSize;
    private TextView mTextFontName;
    private TextView mTextFlipMode;
    private TextView mTextFontSizeValue;
    private TextView mTextSpacingValue;
    private TextView mTextParagraphValue;
    private View mAnchorView;
    private LinearLayout mRowPaperImages;
    private View themePickerView;
    /**
     * Image-row swatches built once by SwatchRowBuilder; updateSwatchRows maps position 0 to paper
     * index -1 and position k to index k-1.
     */
    private final List<View> swatchViews = new ArrayList<>();
    private List<Font> fonts = new ArrayList<>();
    /**
     * Id of the selected font; empty until loadFontPref reads the stored value, and compared with
     * each Font's object id when the label is updated or a pick is handled.
     */
    private String fontId = "";
    /** Id of the system font, which has no file to download. */
    public static final String SYSTEM_FONT_ID = "system";
    /**
     * Acts both as the set of fonts offered in the picker and as their display order: loadFonts
     * keeps only fonts whose id appears here and sorts them by position in this array.
     */
    private String[] DEFAULT_FONT_IDS = new String[]{
            "5c0ccd8e44d904005f25bf35",
            "5bfff9fd67f3560066d94904",
            "5c00a093808ca400729aaa35",
            "5c17971e9f545404748601f1",
            "5c1793d31579a3005f470eaf",
            "5c00a81c9f545400674ca5ac",
            "6018138648cec207fa19b2c6",
            "5c0d2893fb4ffe00694f9914",
            "5c0d2cae44d904005f2bb49d",
            "6016e7cd48cec207fa12f5c1"
    };
    /**
     * One of the MODE_ constants; both constructors overwrite this default, and updateVisibility
     * reads it to hide rows.
     */
    private int mMode = MODE_SHOW_ALL;
    private OnBrightnessChangedListener mBrightnessListener;
    private ReaderConfig readerConfig;
    /**
     * Last daytime page style chosen here or loaded from ReaderConfig; switching to night does not
     * overwrite it.
     */
    private PageStyle pageStyle;
    private int savedSize;

    /**
     * The most recently opened font picker, kept so theme changes can refresh it and font actions
     * can dismiss it; null until the font label is first clicked.
     */
    private FontPickerDialog.FontPickerBuilder fontPicker;
    private PageMode pageMode;

    public ReadSettingDialog(@NonNull Activity context, PageLoader pageLoader) {
        // Mode 0 is MODE_SHOW_ALL.
        this(context, pageLoader, 0);
    }

    public ReadSettingDialog(@NonNull Activity context, PageLoader pageLoader, int mode) {
        // The host activity is kept apart from getContext(), which may be a wrapper; findActivity
        // walks base contexts when an activity has to be found from the context.
        super(context, R.style.ReadSettingDialog);
        hostActivity = context;
        mPageLoader = pageLoader;
        mMode = mode;
    }

    private void bindShowListener() {
        // The bottom-sheet container exists only once the dialog is shown, so the sheet layout is
        // applied from the show listener.
        setOnShowListener(this::applySheetLayout);
    }

    /**
     * Recomputes the sheet's light or dark colours from the current reading background, refreshes
     * an open font picker and redraws the colour swatches; show() calls it after the dialog
     * appears.
     */
    public void refreshSheetState() {
        if (sheetView != null) {
            ThemeColors.applyTheme(sheetView, ThemeColors.isDarkReadingBackground(getContext()));
        }
        if (fontPicker != null) {
            fontPicker.refresh();
        }
        updateSwatchSelection();
    }

    /** Applies the stored brightness again (after the system brightness changed). */
    public void applyBrightness() {
        applyBrightness(ReaderConfig.getInstance().getBrightness());
    }

    /**
     * Stores the value before notifying, so a listener that reads ReaderConfig sees the new
     * brightness. The value is brightness, not seek progress: progress 200 arrives here as 55.
     */
    private void applyBrightness(int progress) {
        ReaderConfig.getInstance().setBrightness(progress);
        if (mBrightnessListener != null) {
            mBrightnessListener.onBrightnessChanged(progress);
        }
    }

    private void applyPageStyle(PageStyle pageStyle, boolean isNight) {
        // The static night flag is set first because updateSwatchSelection reads it when deciding
        // which swatch is selected.
        ReadActivity.isNightReading = isNight;
        mPageLoader.setNightMode(isNight);
        // The loader's style and this.pageStyle change only by day, so the remembered day style
        // survives a switch to night.
        if (!isNight) {
            mPageLoader.setPageStyle(pageStyle);
            this.pageStyle = pageStyle;
        }
        // The paper colour is recorded as six hex digits, and BG_0 or any other day style falls
        // into the white branch. Example: BG_1 stores F6F0E0, which currentThemeKey later reports
        // as custom:F6F0E0.
        String paper;
        if (isNight) {
            paper = "000000";
        } else if (pageStyle == PageStyle.BG_1) {
            paper = "F6F0E0";
        } else if (pageStyle == PageStyle.BG_2) {
            paper = "D3EED2";
        } else {
            paper = "FFFFFF";
        }
        ReaderPrefs.setEpubPaper(getContext(), paper);
        // Clearing the theme key makes currentThemeKey and updateSwatchSelection fall back to the
        // stored paper colour instead of an earlier key such as frostBlue. The -1 passed to
        // setBackground is the index updateSwatchRows maps to the first image swatch.
        readerConfig.setColorThemeKey("");
        mPageLoader.setBackground(-1);

        if (hostActivity instanceof ReadActivity) {
            ReadActivity activity = (ReadActivity) hostActivity;
            activity.refreshTheme();
        }
        // The sheet colours, picker and swatches are refreshed after the host so they follow the
        // newly stored paper colour.
        if (sheetView != null) {
            ThemeColors.applyTheme(sheetView, ThemeColors.isDarkReadingBackground(getContext()));
        }
        if (fontPicker != null) {
            fontPicker.refresh();
        }
        updateSwatchSelection();
        updateSwatchRows();
    }

    private void applyPaperImage(int index) {
        // The index comes from SwatchRowBuilder's callback; it is applied to the loader and stored
        // before the rows are redrawn from the stored value.
        mPageLoader.setBackground(index);
        ReaderPrefs.setPaperImage(getContext(), index);
        updateSwatchRows();
        updateSwatchSelection();
        if (hostActivity instanceof ReadActivity) {
            ((ReadActivity) hostActivity).refreshTheme();
        }
        if (sheetView != null) {
            ThemeColors.applyTheme(sheetView, ThemeColors.isDarkReadingBackground(getContext()));
        }
    }

    /**
     * MODE_HIDE_BRIGHTNESS_FLIP hides the brightness and flip-mode row, and MODE_HIDE_SLIDERS hides
     * the sliders. MODE_SHOW_ALL shows both.
     */
    private void updateVisibility() {
        View mBattomLineSeek = findView(R.id.readsetting_ll_sliders);
        View mFlipModeRow = findView(R.id.readsetting_ll_brightness_n_flip);
        if (mFlipModeRow != null) {
            mFlipModeRow.setVisibility(mMode == MODE_HIDE_BRIGHTNESS_FLIP ? View.GONE : View.VISIBLE);
        }
        if (mBattomLineSeek != null) {
            mBattomLineSeek.setVisibility(mMode == MODE_HIDE_SLIDERS ? View.GONE : View.VISIBLE);
        }
        // The custom root takes precedence over the sheet, matching the lookup order of findView.
        View paneRoot = customRoot != null ? customRoot : sheetView;
        if (paneRoot != null) {
            ReaderPanelBinder.togglePanelMode(paneRoot, false);
        }
    }

    private void applySwatchStateLater(View swatch, boolean selected) {
        if (swatch == null) {
            return;
        }
        // Posted so the swatch and its parent are laid out first, because styleSwatch derives
        // corner radii from their measured width and height.
        swatch.post(() -> styleSwatch(swatch, selected));
    }

    /**
     * Paints an oval with a thick blue ring when selected and a faint translucent ring otherwise.
     * Widths are at least 2px and 1px: at density 1, dp(1.5f) rounds to 2 and dp(0.5f) to 1; at
     * density 3 they round to 5 and 2.
     */
    private void drawSwatch(View view, int fillColor, boolean selected) {
        if (view == null) {
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(fillColor);
        int strokeWidth = selected
                ? Math.max(2, Math.round(dp(1.5f)))
                : Math.max(1, Math.round(dp(0.5f)));
        dot.setStroke(strokeWidth, selected ? 0xFF4E9BE9 : 0x33000000);
        view.setBackground(dot);
    }

    /**
     * Persists the id under the reader_font key that loadFontPref reads, reloads the loader's
     * typeface, and refreshes the label from the fonts list.
     */
    private void selectFont(Font font) {
        fontId = font.getObjectId();
        AppPrefs.putString(getContext(), "reader_font", fontId);
        mPageLoader.reloadTypeface(font.getObjectId());
        updateFontName();
    }

    /**
     * Walks ContextWrapper base contexts until an Activity is found; returns null for a null
     * context or for a chain that ends in a non-Activity.
     */
    private Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Half the smaller side, used as a corner radius that turns a rounded shape into a circle or
     * pill. Before layout both sides are 0 and the fallback is returned. Example: a 40x30 view
     * gives 15.
     */
    private float halfMinSize(View view, float fallback) {
        int size = Math.min(view.getWidth(), view.getHeight());
        return size > 0 ? size / 2f : fallback;
    }

    /**
     * Precedence is a stored theme key first, then the paper colour mapped to pureWhite, inkBlack
     * or custom:<hex>. Example: paper d3eed2 gives custom:d3eed2, with case kept. A null paper, or
     * one that is not six characters long, gives an empty key.
     */
    private String currentThemeKey() {
        String configured = readerConfig.getColorThemeKey();
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        String paper = ReaderPrefs.getEpubPaper(getContext());
        if ("FFFFFF".equalsIgnoreCase(paper)) {
            return "pureWhite";
        }
        if ("000000".equalsIgnoreCase(paper)) {
            return "inkBlack";
        }
        if (paper != null && paper.length() == 6) {
            return "custom:" + paper;
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        // Searches inside the custom root when setCustomView supplied one, otherwise in the
        // dialog's own content view; the result is cast to whatever type the caller assigns it to.
        return customRoot != null ? customRoot.findViewById(id) : findViewById(id);
    }

    private void bindViews() {
        sheetView = findView(R.id.reading_settings_sheet);
        mSbBrightness = findView(R.id.sb_brightness);
        mTvPaperWhite = findView(R.id.tv_paper_white);
        mTvPaperCream = findView(R.id.tv_paper_cream);
        mTvPaperGreen = findView(R.id.tv_paper_green);
        mTvPaperBlue = findView(R.id.tv_paper_blue);
        mTvPaperBlack = findView(R.id.tv_paper_black);
        mSeekBarTextSize = findView(R.id.seek_bar_font_size);
        mSeekBarSpacing = findView(R.id.seek_bar_letter_spacing);
        mSeekBarParagraphSpacing = findView(R.id.seek_bar_line_spacing);
        mTextFontName = findView(R.id.readsetting_font);
        mTextFlipMode = findView(R.id.readsetting_tv_mode);
        mTextFontSizeValue = findView(R.id.tv_font_size_value);
        mTextSpacingValue = findView(R.id.tv_spacing_value);
        mTextParagraphValue = findView(R.id.tv_line_spacing_value);
        mAnchorView = findView(R.id.paper_anchor);
        mRowPaperImages = findView(R.id.row_paper_images);
        themePickerView = findView(R.id.tv_theme_picker);

        // Guarded because bindViews can run from both onCreate and setCustomView; without the
        // check the image swatches would be built and listed twice.
        if (swatchViews.isEmpty() && mRowPaperImages != null) {
            swatchViews.addAll(SwatchRowBuilder.build(mRowPaperImages, mAnchorView, this::applyPaperImage));
        }

        // Visibility is applied as soon as the views exist, so the mode passed to the constructor
        // takes effect before the first show.
        updateVisibility();
    }

    private void loadReadState() {
        // Must run before initControls and any swatch or theme method, since all of them
        // dereference readerConfig.
        readerConfig = ReaderConfig.getInstance();
        autoBrightness = readerConfig.isAutoBrightness();
        savedSize = readerConfig.getSavedSize();
        textSize = readerConfig.getTextSize();
        Log.i(TAG, "mTextSize:" + textSize);
        defaultTextSize = readerConfig.isDefaultTextSize();
        pageMode = readerConfig.getPageMode();
        pageStyle = readerConfig.getPageStyle();
    }

    private void loadFontPref() {
        // Uses the stored font id, or a built-in default when none is stored. Fonts are then
        // loaded off the main thread, and loadFonts posts the result back to the UI thread.
        fontId = AppPrefs.getString3(getContext(), "reader_font");
        if (TextUtils.isEmpty(fontId)) {
            fontId = "5bfff9fd67f3560066d94904";
        }
        new Thread(this::loadFonts).start();
    }

    private void initControls() {
        // The brightness bar is inverted: progress is 255 minus the stored brightness, so stored
        // 55 shows as 200 and dragging right lowers the stored value.
        mSbBrightness.setMax(255);
        mSbBrightness.setProgress(255 - readerConfig.getBrightness());

        // Stored pixels are converted to a percent and back again. If the round trip gives a
        // different value, the normalised pixels replace the stored ones so that the slider and
        // the text size agree.
        int fontPercent = ReaderPrefs.toScaledTextSize(getContext(), textSize);
        int basePx = ReaderPrefs.toScaledPixels(getContext(), fontPercent);

        if (basePx != textSize) {
            textSize = basePx;
            readerConfig.setTextSize(basePx);
        }

        // Progress is offset by 16, so percent 22 sits at progress 6.
        mSeekBarTextSize.setMax(24);                     // 40 - 16
        mSeekBarTextSize.setProgress(fontPercent - 16);

        mSeekBarSpacing.setMax(6);
        // Seven steps cover letter spacing 0.5 to 3.0 and line spacing 1.0 to 3.0; toStepIndex
        // turns the stored float into a step, and interpolate in the listeners turns the step back
        // into a float.
        mSeekBarSpacing.setProgress(ReaderPrefs.toStepIndex(readerConfig.getLetterSpacing(), 0.5f, 3.0f, 6));

        mSeekBarParagraphSpacing.setMax(6);
        mSeekBarParagraphSpacing.setProgress(ReaderPrefs.toStepIndex(readerConfig.getLineSpacing(), 1.0f, 3.0f, 6));

        updatePageModeLabel();
        updateSwatchSelection();
        updateSwatchRows();

        if (mTextFontSizeValue != null) {
            mTextFontSizeValue.setText(String.valueOf(fontPercent));
        }
        // Labels are aligned after the bar has been laid out, because alignLabel needs non-zero
        // widths.
        mSeekBarTextSize.post(this::repositionLabels);
        if (sheetView != null) {
            ThemeColors.applyTheme(sheetView, ThemeColors.isDarkReadingBackground(getContext()));
        }
    }

    /**
     * Called after initControls, so the initial setProgress calls there reach none of these
     * listeners and push nothing back into the loader.
     */
    private void setListeners() {
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyBrightness(255 - progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBrightness(255 - seekBar.getProgress());
            }
        });

        // The white, cream, green and black swatches are dereferenced without checks and must
        // exist in the layout; only the blue swatch and the theme picker entry are optional.
        mTvPaperWhite.setOnClickListener(this::onPaperWhiteClick);
        mTvPaperCream.setOnClickListener(this::onPaperCreamClick);
        mTvPaperGreen.setOnClickListener(this::onPaperGreenClick);

        if (mTvPaperBlue != null) {
            mTvPaperBlue.setOnClickListener(this::onBlueClick);
        }

        mTvPaperBlack.setOnClickListener(this::onBlackClick);
        if (themePickerView != null) {
            themePickerView.setOnClickListener(this::onThemePickerClick);
        }
        mSeekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // label
                alignLabel(mSeekBarTextSize, mTextFontSizeValue);
                // real calc
                int percent = progress + 16;
                // The label follows every change, but only user drags reach the loader. Pixels are
                // derived from the percent: progress 6 means percent 22. textSize tracks the
                // applied pixel value.
                if (mTextFontSizeValue != null) mTextFontSizeValue.setText(String.valueOf(percent));
                if (fromUser) {
                    int px = ReaderPrefs.toScaledPixels(getContext(), percent);
                    mPageLoader.setTextSize(px);
                    textSize = px;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarParagraphSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alignLabel(mSeekBarParagraphSpacing, mTextParagraphValue);
                // Progress 0 to 6 maps to line spacing 1.0 to 3.0 through interpolate; only user
                // drags reach the loader.
                if (fromUser) mPageLoader.setLineSpacing(ReaderPrefs.interpolate(progress, 1.0f, 3.0f, 6));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alignLabel(mSeekBarSpacing, mTextSpacingValue);
                // Progress 0 to 6 maps to letter spacing 0.5 to 3.0 through interpolate; only user
                // drags reach the loader.
                if (fromUser) mPageLoader.setLetterSpacing(ReaderPrefs.interpolate(progress, 0.5f, 3.0f, 6));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mTextFontName.setOnClickListener(this::onFontClick);
        // ReaderPanelBinder gets the same root that updateVisibility uses, together with
        // onPanelRefresh, which repaints the page through the loader.
        View paneRoot = customRoot != null ? customRoot : sheetView;
        if (paneRoot != null) {
            ReaderPanelBinder.bindPanel(paneRoot, this::onPanelRefresh);
        }
        mTextFlipMode.setOnClickListener(this::onPageModeClick);
    }

    /**
     * Centres the label over the thumb after the next layout pass, and moves nothing while the
     * bar, its thumb or the label has no size yet. Positions come from the bar's getLeft and
     * getTop, so the label must share the bar's parent to land over the thumb.
     */
    private void alignLabel(final SeekBar seekBar, final TextView label) {
        if (seekBar == null || label == null) return;
        seekBar.post(() -> {
            Drawable t = seekBar.getThumb();
            if (t == null) return;
            final int sbWidth = seekBar.getWidth();
            final int labelWidth = label.getWidth();
            if (sbWidth == 0 || labelWidth == 0) return;

            final float thumbCenterX;
            final float thumbCenterY;

            Rect b = t.getBounds();
            // Thumb bounds are relative to the bar's padded track, so the bar's left edge, its
            // padding and the thumb offset are added.
            if (b.width() > 0) {
                thumbCenterX = seekBar.getLeft() + seekBar.getPaddingLeft() - seekBar.getThumbOffset() + b.exactCenterX();
                thumbCenterY = seekBar.getTop() + seekBar.getPaddingTop() + b.exactCenterY();
            } else {
                // Without thumb bounds the centre is estimated from progress. Example: width 300,
                // padding 20 on each side, max 6 and progress 3 give usable 260 and fraction 0.5,
                // so x = left + 20 + 130.
                final int max = Math.max(1, seekBar.getMax());
                final float pct = (float) seekBar.getProgress() / (float) max;
                final int usable = sbWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                thumbCenterX = seekBar.getLeft() + seekBar.getPaddingLeft() + usable * pct;
                thumbCenterY = seekBar.getTop() + seekBar.getHeight() / 2f;
            }

            label.setX(thumbCenterX - labelWidth / 2f);
            label.setY(thumbCenterY - label.getHeight() / 2f);
        });
    }

    // Draws the selection ring on the swatch's parent and clips the swatch itself to its outline.
    private void styleSwatch(View swatch, boolean selected) {
        int strokeWidth = Math.max(2, Math.round(dp(1.5f)));
        float fallbackRadius = dp(10.0f);
        View frame;
        // The ring is drawn on the parent so it sits outside the clipped swatch; a swatch without
        // a parent carries its own ring.
        if (swatch.getParent() instanceof View) {
            frame = (View) swatch.getParent();
        } else {
            frame = swatch;
        }
        // The anchor swatch gets a white rounded fill; the other swatches keep their existing
        // background.
        if (swatch == mAnchorView) {
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(0xFFFFFFFF);
            fill.setCornerRadius(halfMinSize(swatch, fallbackRadius));
            swatch.setBackground(fill);
        }
        // Padding by the stroke width keeps the swatch from covering the ring. An unselected ring
        // is transparent but keeps the same padding, so swatches do not shift when the selection
        // changes.
        frame.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        GradientDrawable ring = new GradientDrawable();
        ring.setColor(Color.TRANSPARENT);
        ring.setCornerRadius(halfMinSize(frame, fallbackRadius));
        ring.setStroke(strokeWidth, selected ? 0xFF4E9BE9 : Color.TRANSPARENT);
        frame.setBackground(ring);
        // The frame must not clip, or its ring would be cut off; the swatch itself is clipped to
        // an oval instead.
        frame.setClipToOutline(false);
        swatch.setForeground(null);
        swatch.setOutlineProvider(new SwatchOutlineProvider(this));
        swatch.setClipToOutline(true);
    }

    private void onPageModeClick(View view) {
        // The list dialog's context is the stored host activity if set, otherwise any activity
        // found behind the dialog's context, otherwise that context itself.
        Activity act = (hostActivity != null) ? hostActivity : findActivity(getContext());
        Context themed = (act != null) ? act : getContext();

        // Item order matches onPageModeSelected: index 0 is simulation, 1 is slide and 2 is
        // scroll.
        String[] items = {"仿真翻页", "左右滑动", "上下滚动"};
        DialogBuilders.createDialogBuilder(themed).setItems(items, (dialog, which) -> {
            onPageModeSelected(dialog, which);
        }).show();
    }

    private void onPageModeSelected(DialogInterface dialog, int which) {
        // Any index other than 1 or 2 keeps SIMULATION. The choice is cached in pageMode so the
        // label is redrawn without reading ReaderConfig again.
        PageMode mode = PageMode.SIMULATION;
        if (which == 1) {
            mode = PageMode.SLIDE;
        } else if (which == 2) {
            mode = PageMode.SCROLL;
        }
        pageMode = mode;
        mPageLoader.setPageMode(mode);
        updatePageModeLabel();
    }

    private void updatePageModeLabel() {
        // COVER has no entry of its own and shows the slide label; any other mode shows the
        // simulation label.
        if (pageMode == PageMode.SCROLL) {
            mTextFlipMode.setText("上下滚动");
        } else if (pageMode ==  PageMode.SLIDE ||pageMode == PageMode.COVER )
            mTextFlipMode.setText("左右滑动");
        else {
            mTextFlipMode.setText("仿真翻页");
        }
    }

    private void onPaperWhiteClick(View view) {
        applyPageStyle(PageStyle.BG_0, false);
    }

    private void onPaperCreamClick(View view) {
        applyPageStyle(PageStyle.BG_1, false);
    }

    private void onPaperGreenClick(View view) {
        applyPageStyle(PageStyle.BG_2, false);
    }

    private void onBlueClick(View view) {
        // Blue is a colour theme rather than a page style, so it goes through applyColorTheme and
        // is later recognised by its theme key.
        applyColorTheme("frostBlue");
    }

    private void onBlackClick(View view) {
        // PageStyle.NIGHT is passed, but applyPageStyle hands styles to the loader only by day, so
        // here only night mode changes.
        applyPageStyle(PageStyle.NIGHT, true);
    }

    private void onThemePickerClick(View view) {
        launchThemePicker();
    }

    private void onFontClick(View view) {
        // Does nothing until loadFonts has delivered a non-empty list. A new picker is built on
        // each click and replaces the previous reference.
        if (fonts == null || fonts.size() <= 0) {
            return;
        }
        fontPicker = new FontPickerDialog.FontPickerBuilder(getContext());
        fontPicker.showFonts(fonts, fontItemClickListener);
    }

    private void onPanelRefresh() {
        mPageLoader.refresh();
    }

    private void updateSwatchSelection() {
        // At most one colour swatch is selected, with precedence night, then blue, then a paper
        // image, then the day style. Blue is also recognised by its stored paper colour. Example:
        // by day, with theme key frostBlue and a paper image set, only blue is selected.
        final boolean night = ReadActivity.isNightReading;
        final boolean blueSelected = !night
                && ("frostBlue".equals(readerConfig.getColorThemeKey())
                || "141F33".equalsIgnoreCase(ReaderPrefs.getEpubPaper(getContext())));
        final boolean imageSelected = !night && readerConfig.isPaperImage() && !blueSelected;
        final PageStyle activeStyle = night ? PageStyle.NIGHT : pageStyle;

        drawSwatch(mTvPaperWhite, 0xFFFFFFFF, !night && !imageSelected && !blueSelected && activeStyle == PageStyle.BG_0);
        drawSwatch(mTvPaperCream, 0xFFF6F0E0, !night && !imageSelected && !blueSelected && activeStyle == PageStyle.BG_1);
        drawSwatch(mTvPaperGreen, 0xFFD3EED2, !night && !imageSelected && !blueSelected && activeStyle == PageStyle.BG_2);
        drawSwatch(mTvPaperBlue, 0xFF669EE0, blueSelected);
        drawSwatch(mTvPaperBlack, 0xFF101010, night);
    }

    private void updateSwatchRows() {
        // Position 0 matches stored index -1 and position i matches i - 1, so stored index 2
        // selects position 3; every other swatch is restyled as unselected.
        int row = readerConfig.getPaperImageIndex();
        for (int i = 0; i < swatchViews.size(); i++) {
            int target = (i == 0) ? -1 : i - 1;
            applySwatchStateLater(swatchViews.get(i), row == target);
        }
    }

    private void updateFontName() {
        // If the stored id is not in the loaded list, the label keeps its previous text.
        for (Font font : fonts) {
            if (font.getObjectId().equals(fontId)) {
                mTextFontName.setText(font.getName());
                return;
            }
        }
    }

    /**
     * The position indexes the fonts list, so the picker must list fonts in the same order. Status
     * codes fall into groups: 0, 3 and 6 select at once; 1, 4 and 7 start a download; 2 shows the
     * purchase dialog only; 5 shows it with a pay action that downloads.
     */
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Font font = fonts.get(position);
            int status = FontManager.getFontStatus(font);
            if (status == 0 || status == 3 || status == 6) {
                // Picking the font already in use does nothing and leaves the picker open.
                if (!font.getObjectId().equals(fontId)) {
                    selectFont(font);
                    fontPicker.dismiss();
                }
            } else if (status == 1 || status == 4 || status == 7) {
                // The target path is the font directory plus the object id. The callback's
                // constructor shows the progress dialog, and a successful download selects the
                // font.
                FontManager.downloadFont(FileUtils.getFontDir() + font.getObjectId(), font.getUrl(), getContext(), new FontDownloadCallback(font));
                fontPicker.dismiss();
            } else if (status == 2) {
                FontPurchaseDialog purchaseDialog = new FontPurchaseDialog(getContext(), font);
                purchaseDialog.show();
            } else if (status == 5) {
                FontPurchaseDialog purchaseDialog = new FontPurchaseDialog(getContext(), font);
                purchaseDialog.setPayListener(new FontPurchaseDialog.PayListener() {
                    @Override
                    public void doPay() {
                        FontManager.downloadFont(FileUtils.getFontDir() + font.getObjectId(), font.getUrl(), getContext(), new FontDownloadCallback(font));
                        fontPicker.dismiss();
                    }
                });
                purchaseDialog.show();
            }
        }
    };

    /**
     * Moves FileDownloader callbacks onto the UI thread through the host activity, because the
     * progress dialog and selectFont touch views.
     */
    class FontDownloadCallback implements FileDownloader.DownloadListener {

        private Font font;
        final LoadingDialog2 progressDialog;

        /**
         * The progress dialog appears as soon as a download starts and cannot be cancelled. Only
         * onSuccess and onFailure dismiss it.
         */
        public FontDownloadCallback(Font font_) {
            this.font = font_;
            progressDialog = new LoadingDialog2(getContext(), "下载中...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onFailure() {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    ToastUtils.showMessage("下载失败");
                    LogUtils.e("fail---");
                }
            });
        }

        @Override
        public void onSuccess() {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // Selection after a download persists the id and reloads the typeface exactly
                    // as a direct pick does.
                    selectFont(font);
                }
            });
        }

        public int readBrightness(Context cxt) {
            int curBrightnessValue = 0;
            try {
                // Reads the system SCREEN_BRIGHTNESS setting; if the setting is absent, the stack
                // trace is printed and 0 is returned.
                curBrightnessValue = android.provider.Settings.System.getInt(cxt.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return curBrightnessValue;
        }

        @Override
        public void onDownloading(int progress) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The percent is appended after the base message on every progress report.
                    progressDialog.setMessage("下载中...    " + progress + " %" );
                }
            });

        }
    }

    private void onFontsReady() {
        updateFontName();
    }

    /**
     * Runs on the background thread started by loadFontPref. The list is built locally, and fonts
     * is assigned only on the UI thread, so UI code never sees a half-built list. With no font
     * groups yet it asks FontManager to fetch them, and fonts stays empty until loadFontPref runs
     * again.
     */
    private void loadFonts() {
        if (FontManager.fontGroups != null && !FontManager.fontGroups.isEmpty()) {
            List<String> fontIds = Arrays.asList(DEFAULT_FONT_IDS);
            final List<Font> loaded = new ArrayList<>();
            for (FontGroup group : FontManager.fontGroups.values()) {
                Font font = group.getSimpleFont();
                if (font != null && fontIds.contains(font.getObjectId())) {
                    Log.i(TAG, "font==" + font.getName());
                    loaded.add(font);
                }
            }
            // Sorted by position in DEFAULT_FONT_IDS rather than by the iteration order of the
            // groups.
            Collections.sort(loaded, new FontOrderComparator(fontIds));
            getHostActivity().runOnUiThread(() -> {
                fonts = loaded;
                onFontsReady();
            });
        } else {
            FontManager.fetchFontData();
        }
    }

    private void repositionLabels() {
        alignLabel(mSeekBarTextSize, mTextFontSizeValue);
        alignLabel(mSeekBarSpacing, mTextSpacingValue);
        alignLabel(mSeekBarParagraphSpacing, mTextParagraphValue);
    }

    private void applySheetLayout(DialogInterface dialog) {
        // The container's background is cleared so the sheet layout's own background shows. The
        // sheet opens fully expanded, is sized to its content, and skips the collapsed state when
        // dragged down.
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setFitToContents(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        Window window = getWindow();
        if (window != null && hostActivity != null) {
            // Width is the screen width capped at 1280px: a 1080 screen stays 1080 and a 2560
            // screen becomes 1280.
            int maxWidth = Math.min(hostActivity.getResources().getDisplayMetrics().widthPixels, 1280);
            window.setLayout(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void launchThemePicker() {
        Activity activity = hostActivity;
        if (activity == null) {
            return;
        }
        // The current theme key is passed to the picker. Its result goes to the host activity with
        // request code 3, not to this dialog.
        Intent intent = PoetryWeatherThemePickerActivity.createIntent(activity, currentThemeKey(), false);
        hostActivity.startActivityForResult(intent, 3);
    }

    static class FontOrderComparator implements Comparator<Font> {

        private List<String> order;

        public FontOrderComparator(List<String> order_) {
            this.order = order_;
        }

        @Override
        public int compare(Font lhs, Font rhs) {
            String leftId = lhs.getObjectId();
            String rightId = rhs.getObjectId();
            // Orders fonts by their index in the given list; loadFonts adds only fonts whose ids
            // are in that list.
            if (this.order.indexOf(leftId) < this.order.indexOf(rightId)) {
                return -1;
            }
            return 1;
        }
    }

    static class SwatchOutlineProvider extends ViewOutlineProvider {

        final ReadSettingDialog outer;

        SwatchOutlineProvider(ReadSettingDialog outerr) {
            super();
            this.outer = outerr;
        }

        public void getOutline(View view, Outline outline) {
            // An oval spanning the view's current size, used with setClipToOutline to make each
            // swatch round.
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    }

    public void applyColorTheme(String themeKey) {
        // An empty or null key is ignored and the current colours stay as they are.
        if (TextUtils.isEmpty(themeKey)) {
            return;
        }
        ColorTheme theme = ColorTheme.resolve(themeKey);
        // Alpha is forced opaque, and the stored paper keeps only the RGB part as six upper-case
        // hex digits. Example: a background of 0x336699 becomes 0xFF336699, with paper 336699.
        int background = theme.background | 0xFF000000;
        int text = theme.getTextColor();
        String paper = String.format("%06X", background & 0xFFFFFF);
        // Leaves night mode before applying the custom colours, then passes -1 to setBackground as
        // applyPageStyle does.
        ReadActivity.isNightReading = false;
        mPageLoader.setNightMode(false);
        mPageLoader.setCustomColors(background, text);
        readerConfig.setColorThemeKey(themeKey);
        ReaderPrefs.setEpubPaper(getContext(), paper);
        mPageLoader.setBackground(-1);
        if (hostActivity instanceof ReadActivity) {
            ReadActivity activity = (ReadActivity) hostActivity;
            activity.refreshTheme();
        }
        if (sheetView != null) {
            ThemeColors.applyTheme(sheetView, ThemeColors.isDarkReadingBackground(getContext()));
        }
        if (fontPicker != null) {
            fontPicker.refresh();
        }
        updateSwatchSelection();
        updateSwatchRows();
    }

    public void setMenuMode(int mode) {
        // Updates row visibility at once and realigns the labels, since showing or hiding rows can
        // move the sliders.
        this.mMode = mode;
        updateVisibility();
        repositionAllLabels();
    }

    public void setBrightnessListener(OnBrightnessChangedListener listener) {
        this.mBrightnessListener = listener;
    }

    public void setCustomView(View customView) {
        // Embeds the controls in another view in place of onCreate's layout. It runs the same
        // steps in the same order but does not install the show listener.
        customRoot = customView;
        sheetView = customView;
        bindViews();
        loadReadState();
        initControls();
        setListeners();
        loadFontPref();
    }

    public Activity getHostActivity() {
        // Resolved from the dialog's context on each call, unlike hostActivity, and null when no
        // activity is found behind that context.
        return findActivity(getContext());
    }

    public boolean canCancel() {
        return false;
    }

    @Override
    public void show() {
        // The refresh runs after super.show so that onCreate has already bound the views; any
        // exception is swallowed so a refresh error does not stop the dialog from showing.
        super.show();
        try {
            refreshSheetState();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before state is loaded and controls are set up, and
        // listeners come after initControls so its setProgress calls do not reach the loader.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting);
        bindViews();
        bindShowListener();
        loadReadState();
        initControls();
        setListeners();
        loadFontPref();
    }

    public interface OnBrightnessChangedListener {
        /**
         * Receives stored brightness from 0 to 255, the inverse of the seek bar's progress.
         */
        void onBrightnessChanged(int brightness);
    }

    public void repositionAllLabels() {
        // Does nothing until the views have been bound.
        if (mSeekBarTextSize != null) {
            alignLabel(mSeekBarTextSize, mTextFontSizeValue);
            alignLabel(mSeekBarSpacing, mTextSpacingValue);
            alignLabel(mSeekBarParagraphSpacing, mTextParagraphValue);
        }
    }

    /**
     * Values for the mode passed to the constructor or to setMenuMode.
     */
    public static final int MODE_SHOW_ALL = 0;
    public static final int MODE_HIDE_BRIGHTNESS_FLIP = 1;
    public static final int MODE_HIDE_SLIDERS = 2;
}
