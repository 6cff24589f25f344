/*
 * Builds and shows the reading-mode dialogs for translation, annotation and pinyin display, plus a
 * separate layout-choice dialog, all from programmatically created views in a themed context. Each
 * mode dialog stacks the same parts: a mode picker chosen by Kind, extra controls for some kinds,
 * a prompt, and a grid of colour swatches. Each control writes straight to WorkDisplaySettings
 * when the user changes it, so the dialog's only button just closes it. Pickers share a pattern:
 * set the initial check before attaching the listener, and guard programmatic re-checks with an
 * updating flag so they are not saved as user choices.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.aigc.AigcTextFreeTrialStore;
import com.daltetec.com.xichuangzhu.poetry.body.AigcTrialDialogs;
import com.daltetec.com.xichuangzhu.poetry.body.AppreciationManager;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.util.List;

/** 作品阅读模式弹窗。 */
final class WorkDisplayModeDialog {

    /**
     * Chooses which mode picker, extra controls, title, prompt and colour setting
     * buildAndShowModeDialog uses.
     */
    enum Kind { TRANSLATION, ANNOTATION, PINYIN }

    /**
     * Width bounds in dp that resizeDialogWidth applies to every dialog here.
     */
    private static final int MIN_WIDTH_DP = 280;
    private static final int MAX_WIDTH_DP = 560;
    /**
     * Kept free on each side of the dialog, so twice this value is taken off the screen width.
     */
    private static final int MARGIN_DP = 24;

    private WorkDisplayModeDialog() {}

    /**
     * Wraps the activity in a fixed theme so every view created from the returned context inherits
     * the dialog styling.
     */
    private static Context createThemedContext(Activity activity) {
        return new ContextThemeWrapper(activity, 2132017153);
    }

    /**
     * A zero width with weight 1 gives each child an equal share of a horizontal row, so two
     * buttons split the row in half.
     */
    private static LinearLayout.LayoutParams createWeightedLayoutParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private static void showModeDialogWithoutWork(@NonNull Activity activity, Kind kind) {
        // Same as showModeDialog with no work, so translator lookups receive null.
        showModeDialog(activity, kind, null);
    }

    private static void showModeDialog(@NonNull Activity activity, Kind kind, Works work) {
        // Always opens the work-level variant; only showAnnotationDialog passes true for
        // bookLevel.
        buildAndShowModeDialog(activity, kind, work, false);
    }

    /**
     * Builds the content top to bottom, creates the dialog, shows it, and only then sets its
     * width; bookLevel matters only for the annotation picker.
     */
    private static void buildAndShowModeDialog(@NonNull Activity activity, Kind kind, Works work, boolean bookLevel) {
        // Skipping a finishing activity avoids attaching a new dialog window to an activity that
        // is going away.
        if (activity.isFinishing()) {
            return;
        }
        // These defaults serve ANNOTATION; the branches below replace both resources for the other
        // two kinds.
        int titleRes = 2131953918;
        int colorPromptRes = 2131953883;
        if (kind == Kind.TRANSLATION) {
            titleRes = 2131953923;
            colorPromptRes = 2131953944;
        } else if (kind == Kind.PINYIN) {
            titleRes = 2131952910;
            colorPromptRes = 2131953927;
        }
        Context ctx = createThemedContext(activity);
        int pad = ScreenUtils.dpToPx(activity, 8);

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, 0, pad, 0);

        View modeBody;
        // Pinyin has only an on/off choice, so it uses a real RadioGroup, which keeps exactly one
        // of the two buttons checked by itself.
        if (kind == Kind.PINYIN) {
            RadioGroup group = new RadioGroup(ctx);
            int[] labels = {2131953930, 2131953934};
            for (int i = 0; i < labels.length; i++) {
                RadioButton button = new RadioButton(ctx);
                // Ids start at 1, so the second button has id 2 and stands for showing pinyin.
                button.setId(i + 1);
                button.setText(labels[i]);
                button.setMinHeight(ScreenUtils.dpToPx(activity, 48));
                button.setGravity(Gravity.CENTER_VERTICAL);
                group.addView(button, new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Checking before the listener is attached keeps the initial selection from being
            // written back as a change.
            group.check(WorkDisplaySettings.isPinyinShown(activity) ? 2 : 1);
            group.setOnCheckedChangeListener((g, id) -> WorkDisplaySettings.setShowPinyin(activity, id == 2));
            modeBody = group;
        } else if (kind == Kind.TRANSLATION) {
            modeBody = buildTranslationOptions(activity, work);
        } else {
            modeBody = buildAnnotationOptions(activity, bookLevel);
        }
        content.addView(modeBody);

        // Only pinyin gets the size label and slider; WorkDisplaySettings loads the slider's value
        // and saves its changes.
        if (kind == Kind.PINYIN) {
            TextView sizeLabel = new TextView(ctx);
            sizeLabel.setText(2131953929);
            sizeLabel.setTextAppearance(2132017870);
            sizeLabel.setTextColor(activity.getResources().getColor(2131099747));
            sizeLabel.setPadding(ScreenUtils.dpToPx(activity, 4), ScreenUtils.dpToPx(activity, 16), 0, 0);
            content.addView(sizeLabel);

            // The slider gets its own theme on top of the dialog context.
            Slider slider = new Slider(new ContextThemeWrapper(ctx, 2132018143));
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sliderParams.topMargin = ScreenUtils.dpToPx(activity, 4);
            content.addView(slider, sliderParams);
            WorkDisplaySettings.bindPinyinSliderSimple(slider, activity);
        }

        // Every kind shows the colour prompt and swatch grid; kind only decides the prompt text
        // and which colour setting the swatches use.
        TextView colorPrompt = new TextView(ctx);
        colorPrompt.setText(colorPromptRes);
        colorPrompt.setTextColor(activity.getResources().getColor(2131099749));
        colorPrompt.setPadding(ScreenUtils.dpToPx(activity, 4),
                ScreenUtils.dpToPx(activity, 16), 0, 0);
        content.addView(colorPrompt);

        LinearLayout grid = new LinearLayout(ctx);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(0, ScreenUtils.dpToPx(activity, 10), 0, 0);
        content.addView(grid);
        // The grid is filled after it is added to content; swatch clicks rebuild it in place
        // through the same reference.
        populateColorSwatches(activity, grid, kind);

        // The positive button has no listener, so clicking it only dismisses the dialog; every
        // setting is already saved as it changes.
        AlertDialog dialog = new MaterialAlertDialogBuilder(ctx, 2132018142)
                .setTitle(titleRes)
                .setView(content)
                .setPositiveButton(2131951892, null)
                .create();
        dialog.show();
        // Runs after show() so the width is set on a window that has been created with its
        // content.
        resizeDialogWidth(activity, dialog);
    }

    /**
     * The flag is passed on as translationKind: true opens the translation dialog and false the
     * annotation dialog, always without a work.
     */
    static void showTranslationToggleDialog(@NonNull Activity activity, boolean multiChoose) {
        showTranslationOrAnnotationDialog(activity, multiChoose, null);
    }

    /** 按 translationKind 显示翻译或注释模式弹窗。 */
    static void showTranslationOrAnnotationDialog(@NonNull Activity activity, boolean translationKind, Works work) {
        // Any value other than true falls to ANNOTATION, which is then shown at work level.
        Kind kind = translationKind ? Kind.TRANSLATION : Kind.ANNOTATION;
        showModeDialog(activity, kind, work);
    }

    /** 书籍级注释模式弹窗。 */
    static void showAnnotationDialog(@NonNull Activity activity) {
        // Book-level annotation reads and writes the book's inline annotation mode instead of the
        // work's.
        buildAndShowModeDialog(activity, Kind.ANNOTATION, null, true);
    }

    static void showPinyinDialog(@NonNull Activity activity) {
        showModeDialog(activity, Kind.PINYIN, null);
    }

    static void showLayoutDialog(@NonNull Activity activity) {
        buildLayoutDialog(activity, null);
    }

    /** 排版单选弹窗；{@code onChanged} 在用户新选一项后回调，可为 null。 */
    static void buildLayoutDialog(@NonNull Activity activity, Runnable onChanged) {
        if (activity.isFinishing()) {
            return;
        }
        Context ctx = createThemedContext(activity);
        int pad = ScreenUtils.dpToPx(activity, 8);

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, 0, pad, 0);
        content.addView(buildLayoutOptions(activity, onChanged));

        AlertDialog dialog = new MaterialAlertDialogBuilder(ctx, 2132018142)
                .setTitle(2131953884)
                .setView(content)
                .setPositiveButton(2131951892, null)
                .create();
        dialog.show();
        resizeDialogWidth(activity, dialog);
    }

    /**
     * Clamps the dialog width in dp and then turns it into pixels. Example: a 400dp screen leaves
     * 352 available, which falls between 280 and 560 and stays 352; an 800dp screen gives 752,
     * capped at 560; a 300dp screen gives 252, which is below the minimum, so the 280 floor is
     * skipped and 252 is kept.
     */
    private static void resizeDialogWidth(Activity activity, AlertDialog dialog) {
        // A dialog with no window has nothing to resize.
        if (dialog.getWindow() == null) {
            return;
        }
        int screenDp = ScreenUtils2.getScreenWidthDp(activity);
        // Math.max keeps the available width from going negative on screens narrower than both
        // margins together.
        int available = Math.max(0, screenDp - MARGIN_DP * 2);
        int target = Math.min(MAX_WIDTH_DP, available);
        if (available >= MIN_WIDTH_DP) {
            target = Math.max(MIN_WIDTH_DP, target);
        }
        target = Math.min(MAX_WIDTH_DP, target);
        // Uses the system display density and falls back to the activity's only if that is not
        // positive.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0f) {
            density = activity.getResources().getDisplayMetrics().density;
        }
        int widthPx = Math.round(target * density);
        // At least one pixel so the window width is never zero; height stays wrap-content.
        dialog.getWindow().setLayout(Math.max(1, widthPx), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts a trial hint from AigcTrialDialogs on a second, smaller, greyer line under the button
     * label when there is a hint.
     */
    private static void setButtonTextWithHint(Activity activity, RadioButton button,
                                              int textRes, AigcTextFreeTrialStore.Scene scene) {
        if (button == null) {
            return;
        }
        String text = activity.getString(textRes);
        String hint = AigcTrialDialogs.getTrialHint(activity, scene);
        // With no hint, or an empty one, the button shows only its label on one line.
        if (TextUtils.isEmpty(hint)) {
            button.setText(text);
            button.setMaxLines(1);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.append('\n');
        builder.append(hint);
        // The hint starts just after the newline: for a two-character label the hint span runs
        // from index 3 to the end.
        int hintStart = text.length() + 1;
        // The true flag makes 13 a size in density-independent pixels, not raw pixels.
        builder.setSpan(new AbsoluteSizeSpan(13, true), hintStart,
                builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(2131099749)),
                hintStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(builder);
        // Two lines make room for the label line and the hint line.
        button.setMaxLines(2);
    }

    /**
     * Fills the translator label asynchronously from the work's book references, showing the
     * preferred one or hiding the label when there is none.
     */
    private static void bindTranslatorLabel(Activity activity, Works work, TextView label) {
        AppreciationManager.fetchBookRefs(work, refs -> {
            // The callback can arrive after the activity has started finishing, so the label is
            // left as it is in that case.
            if (activity.isFinishing()) {
                return;
            }
            AppreciationManager.BookRef chosen = pickPreferredItem(activity, refs);
            if (chosen == null) {
                label.setVisibility(View.GONE);
                label.setText("");
            } else {
                String base = AppreciationManager.wrapTitle(chosen.title);
                // The trailing arrow appears only when more than one reference exists, since only
                // then does the picker offer a choice.
                label.setText(refs.size() > 1 ? base + " ›" : base);
                label.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the whole swatch grid from ColorTheme palettes, six per row, with the stored key
     * for this kind drawn with a heavier outline.
     */
    private static void populateColorSwatches(Activity activity, LinearLayout grid, Kind kind) {
        // Clearing first lets a click rebuild the grid without duplicating rows.
        grid.removeAllViews();
        ColorTheme[] palettes = ColorTheme.getPickerPalettes();
        String selected;
        if (kind == Kind.TRANSLATION) {
            selected = WorkDisplaySettings.getTranslationColorTheme(activity);
        } else if (kind == Kind.PINYIN) {
            selected = WorkDisplaySettings.getPinyinColorTheme(activity);
        } else {
            selected = WorkDisplaySettings.getAnnotationColorTheme(activity);
        }
        int size = ScreenUtils.dpToPx(activity, 28);
        int gap = ScreenUtils.dpToPx(activity, 10);
        LinearLayout row = null;
        for (int i = 0; i < palettes.length; i++) {
            // A new row starts every six swatches; index 0 always creates one, so row is never
            // null when a swatch is added. Example: index 6 opens the second row with a top gap,
            // and index 7 gets a left gap.
            if (i % 6 == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.START);
                LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParam.topMargin = gap;
                }
                grid.addView(row, rowParam);
            }
            final ColorTheme palette = palettes[i];
            // If the stored key matches no palette, no swatch is drawn as selected.
            boolean checked = palette.key.equals(selected);
            ImageView swatch = new ImageView(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(palette.accent);
            // Selected swatches get a 2.5dp outline in a theme colour; the others get a 0.5dp
            // translucent black outline.
            circle.setStroke(ScreenUtils.dpToPx(activity, checked ? 2.5f : 0.5f),
                    checked ? activity.getResources().getColor(2131100730) : 0x33000000);
            swatch.setImageDrawable(circle);
            LinearLayout.LayoutParams swatchParam = new LinearLayout.LayoutParams(size, size);
            if (i % 6 != 0) {
                swatchParam.leftMargin = gap;
            }
            // Saves the palette key for this kind, then redraws the grid so the outline moves to
            // the clicked swatch.
            swatch.setOnClickListener(v -> {
                if (kind == Kind.TRANSLATION) {
                    WorkDisplaySettings.setTranslationColorTheme(activity, palette.key);
                } else if (kind == Kind.PINYIN) {
                    WorkDisplaySettings.setPinyinColorTheme(activity, palette.key);
                } else {
                    WorkDisplaySettings.setAnnotationColorTheme(activity, palette.key);
                }
                populateColorSwatches(activity, grid, kind);
            });
            row.addView(swatch, swatchParam);
        }
    }

    /**
     * Lays out the annotation modes as standalone RadioButtons in two rows plus one full-width
     * row. Because they are not in a RadioGroup, refresh keeps one checked by matching every
     * button to the stored mode.
     */
    private static LinearLayout buildAnnotationOptions(Activity activity, boolean bookLevel) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The order of modeValues matches labelRes index by index; on-screen placement is then
        // chosen by mode value through findButtonById.
        final int[] modeValues = {0, 3, 1, 2, 4};
        int[] labelRes = {2131953930, 2131953921, 2131953922, 2131953919, 2131953920};
        RadioButton[] buttons = new RadioButton[modeValues.length];
        // Set while refresh changes checks in code, so the listeners do not treat those changes as
        // user choices.
        final boolean[] updating = {false};
        // 平板宽度下不显示查字程度区块
        LinearLayout[] lookupSectionHolder = new LinearLayout[]{
                ScreenUtils2.isSmallestWidthTablet(activity) ? null : buildPinyinSection(activity)
        };
        // Held in an array so listeners created before refresh exists can still call it once it is
        // assigned.
        final Runnable[] refreshRef = new Runnable[1];
        refreshRef[0] = () -> {
            // bookLevel chooses whether the book-level or the work-level mode is shown and saved.
            int display = bookLevel
                    ? WorkDisplaySettings.getBookInlineAnnotationMode(activity)
                    : WorkDisplaySettings.getWorkInlineAnnotationMode(activity);
            updating[0] = true;
            for (int i = 0; i < modeValues.length; i++) {
                buttons[i].setChecked(modeValues[i] == display);
            }
            updating[0] = false;
            if (lookupSectionHolder[0] != null) {
                // The lookup section shows for every mode except 0; on tablets it was never built,
                // so there is nothing to hide.
                lookupSectionHolder[0].setVisibility(display == 0 ? View.GONE : View.VISIBLE);
            }
        };
        for (int i = 0; i < modeValues.length; i++) {
            RadioButton button = new RadioButton(activity);
            final int modeValue = modeValues[i];
            // View ids are mode value plus one, so mode 0 gets id 1 and no id is 0.
            button.setId(modeValue + 1);
            button.setText(labelRes[i]);
            button.setMinHeight(ScreenUtils.dpToPx(activity, 48));
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setMaxLines(1);
            buttons[i] = button;
            button.setOnCheckedChangeListener((v, checked) -> {
                // Unchecks are ignored; only the newly checked button acts.
                if (updating[0] || !checked) {
                    return;
                }
                // Mode 2 needs trial access for the appreciation scene. Without it the trial
                // dialog is shown and refresh puts the check back on the saved mode, so nothing is
                // stored.
                if (modeValue == 2
                        && !AigcTrialDialogs.hasTrialAccess(activity, AigcTextFreeTrialStore.Scene.APPRECIATION)) {
                    AigcTrialDialogs.showTrialDialog(activity, AigcTextFreeTrialStore.Scene.APPRECIATION);
                    refreshRef[0].run();
                    return;
                }
                if (bookLevel) {
                    WorkDisplaySettings.setInlineAnnotationMode(activity, modeValue);
                } else {
                    WorkDisplaySettings.setWorkInlineAnnotationMode(activity, modeValue);
                }
                // After saving, refresh unchecks the other buttons and updates the lookup
                // section's visibility.
                refreshRef[0].run();
            });
        }
        LinearLayout rowTop = new LinearLayout(activity);
        rowTop.setOrientation(LinearLayout.HORIZONTAL);
        rowTop.setGravity(Gravity.CENTER_VERTICAL);
        // Top row holds modes 0 and 2, middle row modes 3 and 1, then mode 4 across the full
        // width.
        rowTop.addView(findButtonById(buttons, modeValues, 0), createWeightedLayoutParams());
        rowTop.addView(findButtonById(buttons, modeValues, 2), createWeightedLayoutParams());
        column.addView(rowTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout rowMiddle = new LinearLayout(activity);
        rowMiddle.setOrientation(LinearLayout.HORIZONTAL);
        rowMiddle.setGravity(Gravity.CENTER_VERTICAL);
        rowMiddle.addView(findButtonById(buttons, modeValues, 3), createWeightedLayoutParams());
        rowMiddle.addView(findButtonById(buttons, modeValues, 1), createWeightedLayoutParams());
        column.addView(rowMiddle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioButton fullWidth = findButtonById(buttons, modeValues, 4);
        if (fullWidth != null) {
            column.addView(fullWidth, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (lookupSectionHolder[0] != null) {
            column.addView(lookupSectionHolder[0]);
        }
        // Only the mode-2 button gets the trial hint line.
        setButtonTextWithHint(activity,
                findButtonById(buttons, modeValues, 2),
                2131953919,
                AigcTextFreeTrialStore.Scene.APPRECIATION);
        // Sets the initial checks and section visibility from the stored mode before the column is
        // returned.
        refreshRef[0].run();
        return column;
    }

    /**
     * Builds a titled two-option picker for the lookup sheet mode, which stores 0 or 1.
     */
    private static LinearLayout buildPinyinSection(Activity activity) {
        LinearLayout section = new LinearLayout(activity);
        section.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(2131953890);
        title.setTextColor(activity.getResources().getColor(2131099749));
        title.setPadding(ScreenUtils.dpToPx(activity, 4), ScreenUtils.dpToPx(activity, 16), 0, 0);
        section.addView(title);
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(LinearLayout.HORIZONTAL);
        int[] ids = {0, 1};
        int[] labelRes = {2131953888, 2131953887};
        for (int i = 0; i < ids.length; i++) {
            RadioButton option = new RadioButton(activity);
            // Ids are the stored value plus 10, and the listener subtracts 10 again, so stored 1
            // maps to id 11.
            option.setId(ids[i] + 10);
            option.setText(labelRes[i]);
            option.setMinHeight(ScreenUtils.dpToPx(activity, 48));
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setMaxLines(1);
            group.addView(option, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Checking before the listener is attached keeps the initial state from being written
        // back.
        group.check(WorkDisplaySettings.getLookupSheetMode(activity) + 10);
        group.setOnCheckedChangeListener((g, id) -> WorkDisplaySettings.setLookupSheetMode(activity, id - 10));
        section.addView(group);
        return section;
    }

    /**
     * Offers three layout choices whose RadioGroup ids are the stored index plus one.
     */
    private static RadioGroup buildLayoutOptions(Activity activity, Runnable onChanged) {
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {2131953597, 2131951822, 2131952582};
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setMinHeight(ScreenUtils.dpToPx(activity, 48));
            button.setGravity(Gravity.CENTER_VERTICAL);
            group.addView(button, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The stored TRANS_LAYOUT value plus one selects the button, so stored 0 checks id 1; this
        // runs before the listener, so onChanged is not called when the dialog opens.
        group.check(AppPrefs.getDefaultedInt(activity, "TRANS_LAYOUT") + 1);
        group.setOnCheckedChangeListener((g, id) -> {
            // Subtracts one to turn the button id back into the stored index, then notifies the
            // caller if one was given.
            WorkDisplaySettings.setTransLayout(activity, id - 1);
            if (onChanged != null) {
                onChanged.run();
            }
        });
        return group;
    }

    /**
     * Builds the translation mode picker, a translator label beside the mode-3 button, and a unit
     * section shown only when the mode is not 0. The current mode lives in a one-element array
     * shared by all the listeners.
     */
    private static LinearLayout buildTranslationOptions(Activity activity, Works work) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        final int[] mode = {WorkDisplaySettings.getLineTranslationMode(activity)};
        // The order of modeValues matches labelRes; placement is again chosen by mode value
        // through findButtonById.
        final int[] modeValues = {0, 3, 1, 2};
        int[] labelRes = {2131953930, 2131953925, 2131953926, 2131953924};
        RadioButton[] buttons = new RadioButton[modeValues.length];
        final boolean[] updating = {false};
        // Filled only at the end of the method, so earlier refresh calls skip the visibility
        // change and the last refresh applies it.
        final View[] unitSectionHolder = new View[1];

        // Starts hidden; bindTranslatorLabel shows it once a book reference is known.
        final TextView translatorLabel = new TextView(activity);
        translatorLabel.setTextColor(activity.getResources().getColor(2131099749));
        translatorLabel.setTextSize(13);
        translatorLabel.setMaxLines(1);
        translatorLabel.setEllipsize(TextUtils.TruncateAt.END);
        translatorLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        translatorLabel.setVisibility(View.GONE);
        translatorLabel.setPadding(ScreenUtils.dpToPx(activity, 8), 0, ScreenUtils.dpToPx(activity, 4), 0);
        translatorLabel.setMinHeight(ScreenUtils.dpToPx(activity, 48));

        final Runnable[] refreshRef = new Runnable[1];
        refreshRef[0] = () -> {
            updating[0] = true;
            for (int i = 0; i < modeValues.length; i++) {
                buttons[i].setChecked(modeValues[i] == mode[0]);
            }
            updating[0] = false;
            boolean showUnits = mode[0] != 0;
            if (unitSectionHolder[0] != null) {
                unitSectionHolder[0].setVisibility(showUnits ? View.VISIBLE : View.GONE);
            }
        };

        // 模式 3 需先取得书籍译文，成功后才切换
        final Runnable selectBookIfNeeded = () -> AppreciationManager.ensureBookSelected(activity, work, ready -> {
            if (ready) {
                mode[0] = 3;
                WorkDisplaySettings.setLineTranslationMode(activity, mode[0]);
                bindTranslatorLabel(activity, work, translatorLabel);
            }
            refreshRef[0].run();
        });

        for (int i = 0; i < modeValues.length; i++) {
            RadioButton button = new RadioButton(activity);
            final int modeValue = modeValues[i];
            button.setId(modeValue + 1);
            button.setText(labelRes[i]);
            button.setMinHeight(ScreenUtils.dpToPx(activity, 48));
            button.setGravity(Gravity.CENTER_VERTICAL);
            buttons[i] = button;
            button.setOnCheckedChangeListener((v, checked) -> {
                if (updating[0] || !checked) {
                    return;
                }
                // Mode 3 is handled asynchronously, so nothing is saved here; the callback
                // decides.
                if (modeValue == 3) {
                    selectBookIfNeeded.run();
                    return;
                }
                // Mode 2 is gated by trial access for the translation scene; a denied click shows
                // the trial dialog and refresh restores the previous check.
                if (modeValue == 2
                        && !AigcTrialDialogs.hasTrialAccess(activity, AigcTextFreeTrialStore.Scene.TRANSLATION)) {
                    AigcTrialDialogs.showTrialDialog(activity, AigcTextFreeTrialStore.Scene.TRANSLATION);
                    refreshRef[0].run();
                    return;
                }
                mode[0] = modeValue;
                WorkDisplaySettings.setLineTranslationMode(activity, mode[0]);
                refreshRef[0].run();
            });
        }

        LinearLayout rowTop = new LinearLayout(activity);
        rowTop.setOrientation(LinearLayout.HORIZONTAL);
        rowTop.setGravity(Gravity.CENTER_VERTICAL);
        // Top row holds modes 0 and 2; the middle row pairs the mode-3 button and its label with
        // mode 1.
        rowTop.addView(findButtonById(buttons, modeValues, 0), createWeightedLayoutParams());
        rowTop.addView(findButtonById(buttons, modeValues, 2), createWeightedLayoutParams());
        column.addView(rowTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout rowMiddle = new LinearLayout(activity);
        rowMiddle.setOrientation(LinearLayout.HORIZONTAL);
        rowMiddle.setGravity(Gravity.CENTER_VERTICAL);
        rowMiddle.setMinimumHeight(ScreenUtils.dpToPx(activity, 48));

        LinearLayout bookCell = new LinearLayout(activity);
        bookCell.setOrientation(LinearLayout.HORIZONTAL);
        bookCell.setGravity(Gravity.CENTER_VERTICAL);
        bookCell.addView(findButtonById(buttons, modeValues, 3),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bookCell.addView(translatorLabel, createWeightedLayoutParams());
        // Picking a book from the label switches to mode 3, saves it, reloads the label and
        // refreshes the checks.
        translatorLabel.setOnClickListener(v -> AppreciationManager.showBookPicker(activity, work, () -> {
            mode[0] = 3;
            WorkDisplaySettings.setLineTranslationMode(activity, mode[0]);
            bindTranslatorLabel(activity, work, translatorLabel);
            refreshRef[0].run();
        }));
        rowMiddle.addView(bookCell, createWeightedLayoutParams());
        rowMiddle.addView(findButtonById(buttons, modeValues, 1), createWeightedLayoutParams());
        column.addView(rowMiddle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setButtonTextWithHint(activity,
                findButtonById(buttons, modeValues, 2),
                2131953924,
                AigcTextFreeTrialStore.Scene.TRANSLATION);

        // Applies the stored mode to the buttons and starts loading the label before the unit
        // section exists.
        refreshRef[0].run();
        bindTranslatorLabel(activity, work, translatorLabel);

        LinearLayout unitSection = new LinearLayout(activity);
        unitSection.setOrientation(LinearLayout.VERTICAL);
        TextView unitSectionTitle = new TextView(activity);
        unitSectionTitle.setText(2131953945);
        unitSectionTitle.setTextColor(activity.getResources().getColor(2131099749));
        unitSectionTitle.setPadding(ScreenUtils.dpToPx(activity, 4),
                ScreenUtils.dpToPx(activity, 16), 0, 0);
        unitSection.addView(unitSectionTitle);

        final int[] unitIds = {0, 1, 2, 3, 4};
        final int[] unitLabels = {2131953525, 2131951873, 2131953155, 2131952305, 2131953732};
        // The unit shown first comes from the work; choosing another unit button changes only this
        // local index, not a setting.
        final int[] unitIndex = {WorkDisplaySettings.getTranslationUnitIndex(work)};
        final boolean[] unitUpdating = {false};

        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(activity);
        group.setSingleSelection(true);
        // Single selection with selection required keeps exactly one unit button checked, so the
        // unit index is always 0 to 4.
        group.setSelectionRequired(true);
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setPadding(0, ScreenUtils.dpToPx(activity, 8), 0, ScreenUtils.dpToPx(activity, 4));
        int buttonHeight = ScreenUtils.dpToPx(activity, 40);

        // Reads the theme's primary text colour once for all unit buttons, then recycles the
        // TypedArray as its contract requires.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        ColorStateList textColor = ta.getColorStateList(0);
        ta.recycle();

        for (int i = 0; i < unitIds.length; i++) {
            // Padding, insets, minimum sizes and the icon are cleared so the five equal-weight
            // buttons fit across one row.
            MaterialButton button = new MaterialButton(activity, null, com.daltetec.com.xichuangzhu.R.attr.materialButtonOutlinedStyle);
            // Unit button ids are the unit index plus 30; the toggle listener subtracts 30 again.
            button.setId(unitIds[i] + 30);
            button.setText(unitLabels[i]);
            button.setMinHeight(buttonHeight);
            button.setMinimumHeight(buttonHeight);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(0, 0, 0, 0);
            button.setInsetTop(0);
            button.setInsetBottom(0);
            button.setIcon(null);
            button.setIconPadding(0);
            button.setMaxLines(1);
            button.setTextSize(14);
            if (textColor != null) {
                button.setTextColor(textColor);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            group.addView(button, params);
        }
        // Checked before the toggle listener is added, so the initial selection does not trigger a
        // refresh.
        group.check(unitIndex[0] + 30);
        unitSection.addView(group);

        RadioGroup sourceGroup = new RadioGroup(activity);
        sourceGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton adaptive = new RadioButton(activity);
        // Source ids 20 and 21 stand for the adaptive option and the by-work option; the adaptive
        // label changes with the unit.
        adaptive.setId(20);
        adaptive.setMinHeight(ScreenUtils.dpToPx(activity, 48));
        adaptive.setGravity(Gravity.CENTER_VERTICAL);
        RadioButton byWork = new RadioButton(activity);
        byWork.setId(21);
        byWork.setText(2131953948);
        byWork.setMinHeight(ScreenUtils.dpToPx(activity, 48));
        byWork.setGravity(Gravity.CENTER_VERTICAL);
        sourceGroup.addView(adaptive, new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioGroup.LayoutParams workParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        workParams.leftMargin = ScreenUtils.dpToPx(activity, 24);
        sourceGroup.addView(byWork, workParams);
        unitSection.addView(sourceGroup);

        final Runnable[] refreshUnitRef = new Runnable[1];
        // Shows the adaptive label and the saved source choice for the current unit, with
        // unitUpdating blocking the source listener.
        refreshUnitRef[0] = () -> {
            unitUpdating[0] = true;
            adaptive.setText(WorkDisplaySettings.getInlineAnnotationStyle(unitIndex[0]));
            sourceGroup.check(WorkDisplaySettings.isTranslationUnitWork(activity, unitIndex[0]) ? 21 : 20);
            unitUpdating[0] = false;
        };
        // Unchecks are ignored; a newly checked unit becomes current and the source row reloads
        // for it.
        group.addOnButtonCheckedListener((group2, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            unitIndex[0] = checkedId - 30;
            refreshUnitRef[0].run();
        });
        sourceGroup.setOnCheckedChangeListener((g, id) -> {
            if (unitUpdating[0]) {
                return;
            }
            // Saves 1 for the by-work option and 0 for adaptive, for the current unit only.
            WorkDisplaySettings.setTranslationUnitFor(activity, unitIndex[0], id == 21 ? 1 : 0);
        });
        refreshUnitRef[0].run();

        column.addView(unitSection);
        unitSectionHolder[0] = unitSection;
        // Runs once the unit section is in place, so its visibility now follows the mode.
        refreshRef[0].run();
        return column;
    }

    /**
     * Finds a button by its mode value in the parallel arrays, not by view id; if no value
     * matches, the first button is returned.
     */
    private static RadioButton findButtonById(RadioButton[] buttons, int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return buttons[i];
            }
        }
        return buttons[0];
    }

    /**
     * Picks the reference whose id equals the saved translation id, otherwise the first; null or
     * empty input gives null. Example: with saved id "b" and refs a, b, c it returns b, and with
     * nothing saved it returns a.
     */
    private static AppreciationManager.BookRef pickPreferredItem(Activity activity, List<AppreciationManager.BookRef> refs) {
        if (refs == null || refs.isEmpty()) {
            return null;
        }
        String savedId = WorkDisplaySettings.getTranslationId(activity);
        if (!TextUtils.isEmpty(savedId)) {
            for (AppreciationManager.BookRef item : refs) {
                if (savedId.equals(item.id)) {
                    return item;
                }
            }
        }
        return refs.get(0);
    }
}
