/*
 * Shows a full-screen, transparent dialog of video playback settings, and each control writes
 * straight to the ExcerptVideoSettings singleton as it changes. onCreateView reads the current
 * values and binds ten switch rows through bindSwitchRow. It also wires a layout row and a
 * duration row that cycle through fixed choices, plus a font scale slider. Cancel and close both
 * only dismiss, so changes made before that stay saved. onStart makes the window edge-to-edge so
 * applyInsets can place the card clear of the system bars and cutout.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SwitchTintHelper;

public class ExcerptVideoProjectSettingsSheet extends DialogFragment {

    /**
     * Auto-advance choices in seconds, in cycle order; 0 is shown with the manual label.
     */
    private static final int[] DURATION_OPTIONS = new int[]{0, 5, 10, 15, 20, 30, 60};

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.ExcerptFullscreenDialog);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.excerpt_video_project_settings_sheet, container, false);
        view.findViewById(R.id.actionCancel).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.closeButton).setOnClickListener(this::onCloseClicked);
        // Insets become margins on the card view only; the root view's layout is not changed.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.sheetCard), this::applyInsets);

        ExcerptVideoSettings settings = ExcerptVideoSettings.getInstance();
        bindSwitchRow(view, R.id.rowPlayerSpotlight, R.string.excerpt_video_row_spotlight, settings.isSpotlightEnabled(),
                enabled -> settings.setSpotlightEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerShadow, R.string.excerpt_video_row_shadow, settings.isShadowEnabled(),
                enabled -> settings.setShadowEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerReveal, R.string.excerpt_video_row_reveal, settings.isRevealEnabled(),
                enabled -> settings.setRevealEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerTwinkle, R.string.excerpt_video_row_twinkle, settings.isTwinkleEnabled(),
                enabled -> settings.setTwinkleEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerSnowfall, R.string.excerpt_video_row_snowfall, settings.isSnowfallEnabled(),
                enabled -> settings.setSnowfallEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerFade, R.string.excerpt_video_row_fade, settings.isFadeEnabled(),
                enabled -> settings.setFadeEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerContrast, R.string.excerpt_video_row_contrast, settings.isContrastEnabled(),
                enabled -> settings.setContrastEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerSpeak, R.string.excerpt_video_row_speak, settings.isSpeakEnabled(),
                enabled -> settings.setSpeakEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerColumnTap, R.string.excerpt_video_row_column_tap, settings.isColumnTapEnabled(),
                enabled -> settings.setColumnTapEnabled(enabled));
        bindSwitchRow(view, R.id.rowPlayerLandscape, R.string.excerpt_video_row_landscape, settings.isLandscape(),
                enabled -> settings.setLandscape(enabled));

        TextView playerMode = view.findViewById(R.id.valuePlayerMode);
        playerMode.setText(modeLabel(settings.getLayout()));
        // Each tap advances the layout and refreshes the shown label at once.
        view.findViewById(R.id.rowPlayerMode).setOnClickListener(clicked -> onModeClicked(settings, playerMode, clicked));

        TextView playerDuration = view.findViewById(R.id.valuePlayerDuration);
        playerDuration.setText(durationLabel(settings.getAdvanceSec()));
        view.findViewById(R.id.rowPlayerDuration).setOnClickListener(clicked -> onDurationClicked(settings, playerDuration, clicked));

        TextView fontScale = view.findViewById(R.id.labelFontScale);
        Slider fontSlider = view.findViewById(R.id.sliderFontScale);
        fontScale.setText(getString(R.string.excerpt_video_font_size_fmt, settings.getScale()));
        // Set before the listener is added, so this initial value does not pass through
        // onSliderChanged.
        fontSlider.setValue(settings.getScale());
        fontSlider.addOnChangeListener((slider, value, fromUser) -> onSliderChanged(fontScale, settings, slider, value, fromUser));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Turning off decor fitting lets the window draw under the system bars and hands the
            // insets to the card's listener; the window also gets a transparent background and no
            // dim behind it.
            WindowCompat.setDecorFitsSystemWindows(dialog.getWindow(), false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0f);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int side = ScreenUtils.dpToPx(requireContext(), 12f);
        // Top margin is the bar inset, but at least 20 dp, plus 8 dp: a 24 dp status bar gives 32
        // dp and no bar gives 28 dp. The bottom works the same way with a 16 dp floor, so a 48 dp
        // navigation bar gives 56 dp and none gives 24 dp.
        int top = Math.max(bars.top, ScreenUtils.dpToPx(requireContext(), 20f)) + ScreenUtils.dpToPx(requireContext(), 8f);
        int bottom = Math.max(bars.bottom, ScreenUtils.dpToPx(requireContext(), 16f)) + ScreenUtils.dpToPx(requireContext(), 8f);
        // The cast needs the card's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = side;
        params.rightMargin = side;
        params.topMargin = top;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
        return insets;
    }

    private void onModeClicked(ExcerptVideoSettings settings, TextView modeValue, View clicked) {
        // Cycles 0, 1, 2 and back to 0; modeLabel shows 1 as lined, 2 as columns and any other
        // value as horizontal.
        int layout = ((settings.getLayout() + 1) % 3);
        settings.setLayout(layout);
        modeValue.setText(modeLabel(layout));
    }

    private void onDurationClicked(ExcerptVideoSettings settings, TextView durationValue, View clicked) {
        int advanceSec = nextDuration(settings.getAdvanceSec());
        settings.setAdvanceSec(advanceSec);
        durationValue.setText(durationLabel(advanceSec));
    }

    private void onSliderChanged(TextView fontScale, ExcerptVideoSettings settings, Slider slider, float value, boolean fromUser) {
        // The value is rounded for both display and storage, so 17.6 becomes 18.
        int scale = Math.round(value);
        fontScale.setText(getString(R.string.excerpt_video_font_size_fmt, scale));
        // The label follows every change, but only user drags are saved.
        if (fromUser) {
            settings.setScale(scale);
        }
    }

    private void bindSwitchRow(View root, int rowId, int labelRes, boolean checked, ToggleListener listener) {
        View row = root.findViewById(rowId);
        TextView label = row.findViewById(R.id.label);
        SwitchCompat toggle = row.findViewById(R.id.toggle);
        label.setText(labelRes);
        SwitchTintHelper.tintSwitch(toggle);
        // The listener is removed before the stored state is set, so initialising does not call
        // the setter; it is attached only afterwards.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener((button, isChecked) -> listener.onToggle(isChecked));
        // A tap anywhere on the row flips the switch, which fires the listener above.
        row.setOnClickListener(clicked -> toggle.toggle());
    }

    private String modeLabel(int mode) {
        if (mode == 1) {
            return getString(R.string.excerpt_video_mode_lined);
        }
        if (mode == 2) {
            return getString(R.string.excerpt_video_mode_columns);
        }
        return getString(R.string.excerpt_video_mode_horizontal);
    }

    /**
     * Only the nonzero values in DURATION_OPTIONS have their own label; 0 and any unlisted value
     * show the manual label.
     */
    private String durationLabel(int advanceSec) {
        if (advanceSec == 5) {
            return getString(R.string.excerpt_export_speed_custom_5);
        }
        if (advanceSec == 10) {
            return getString(R.string.excerpt_export_speed_10s);
        }
        if (advanceSec == 15) {
            return getString(R.string.excerpt_export_speed_15s);
        }
        if (advanceSec == 20) {
            return getString(R.string.excerpt_export_speed_custom_20);
        }
        if (advanceSec == 30) {
            return getString(R.string.excerpt_export_speed_custom_30);
        }
        if (advanceSec == 60) {
            return getString(R.string.excerpt_export_speed_custom_60);
        }
        return getString(R.string.excerpt_export_speed_manual);
    }

    /**
     * Returns the option after current and wraps 60 back to 0; a value not in the list, such as 7,
     * restarts at 5.
     */
    private static int nextDuration(int current) {
        for (int index = 0; index < DURATION_OPTIONS.length; index++) {
            if (DURATION_OPTIONS[index] == current) {
                return DURATION_OPTIONS[(index + 1) % DURATION_OPTIONS.length];
            }
        }
        return 5;
    }

    public static ExcerptVideoProjectSettingsSheet newInstance() {
        return new ExcerptVideoProjectSettingsSheet();
    }

    /**
     * Receives the new checked state of one switch row.
     */
    private interface ToggleListener {
        void onToggle(boolean checked);
    }
}
