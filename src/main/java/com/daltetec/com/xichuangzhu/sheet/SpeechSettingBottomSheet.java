/*
 * A bottom sheet for the speech screen's display and playback settings: font, font size, line
 * spacing, player style, pinyin and auto-continue playback. onCreateView inflates the rows and
 * sends their clicks to onClick. It fills each value label through the bind methods, tints the
 * tree for the resolved sheet background and puts dividers between visible rows. Values live in
 * AppPrefs, SpeechPlayConfig and WorkDisplaySettings, and display changes are broadcast as an
 * EventBus EventModel with code 2002. applyPlayerChrome sets sheetSecondary and sheetLightBg,
 * which bindAutoPlayTabs later reads, so the chrome must be applied before the chips are built.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.playback.PlayerStylePreviewActivity;
import com.daltetec.com.xichuangzhu.playback.PlayerStyleUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayConfig;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Every settings row shares the single onClick dispatcher, which branches on the clicked view's
 * id.
 */
public class SpeechSettingBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {

    private Context context;
    private LinearLayout llContent;
    private TextView tvFont;
    private TextView tvFontSize;
    private TextView tvLineSpacing;
    private TextView tvPlayerStyle;
    private SwitchMaterial switchPinyin;
    private LinearLayout llAutoPlay;
    private LinearLayout llAutoPlayBlock;
    private SwitchMaterial switchAutoPlay;
    private FlowLayout flAutoPlayTabs;
    /**
     * These defaults hold only until applyPlayerChrome replaces them from the resolved background;
     * the auto-play chips read both for their text and fill colors.
     */
    private int sheetSecondary = 0xFF8B8B8B;
    private boolean sheetLightBg = true;

    /**
     * When auto-continue is turned on and no tab set is saved yet, the tabs currently visible in
     * XFSpeechActivity are saved first, so the feature starts with a selection unless no tabs are
     * visible. The flag is then stored, and the switch and chips are rebound.
     */
    private void applyAutoPlayEnabled(boolean enabled) {
        Context appCtx = getContext();
        // getContext() is null once the fragment is detached, and the switch listener can still
        // fire then, so nothing is persisted in that case.
        if (appCtx == null) return;
        if (enabled && SpeechPlayConfig.loadAutoPlayTabs(appCtx).isEmpty()) {
            Set<String> current = currentPresentTitles();
            if (!current.isEmpty()) {
                SpeechPlayConfig.saveAutoPlayTabs(appCtx, current);
            }
        }
        SpeechPlayConfig.setExtendPlayOn(appCtx, enabled);
        bindAutoPlay();
    }


    private void applyPlayerChrome(View root) {
        int sheetBg = resolveSheetBackground();
        // OR-ing in 0xFF000000 forces full alpha, so 0x80123456 becomes 0xFF123456 and the sheet
        // is opaque. The light or dark test below still uses the unmodified color.
        int opaqueSheetBg = 0xFF000000 | sheetBg;

        View scrim = root.findViewById(R.id.scrim_container);
        if (scrim != null) {
            // The scrim's own background is cleared so the rounded drawable set on root is what
            // shows.
            scrim.setBackground(null);
        }

        View dragHandle = null;
        // The first child of the scrim container is treated as the drag handle and is tinted only
        // when it exists.
        if (scrim instanceof ViewGroup && ((ViewGroup) scrim).getChildCount() > 0) {
            dragHandle = ((ViewGroup) scrim).getChildAt(0);
        }

        GradientDrawable sheetBackground = new GradientDrawable();
        sheetBackground.setColor(opaqueSheetBg);
        float dp = root.getResources().getDisplayMetrics().density;
        float radius = 28f * dp;
        // Radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the top corners are rounded. At density 3 the radius is 84 px.
        sheetBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        root.setBackground(sheetBackground);

        // The light/dark decision picks the text, handle and switch colors, and it is stored for
        // later use when the auto-play chips are built.
        sheetLightBg = VoiceColorUtils.isLightColor(sheetBg);
        int primary = sheetLightBg ? getResources().getColor(R.color.text0) : 0xFFFFFFFF;
        sheetSecondary = sheetLightBg ? getResources().getColor(R.color.text6) : 0xCCFFFFFF;
        tintTexts(root, primary, sheetSecondary);
        if (tvFont != null) tvFont.setTextColor(sheetSecondary);
        if (tvFontSize != null) tvFontSize.setTextColor(sheetSecondary);
        if (tvLineSpacing != null) tvLineSpacing.setTextColor(sheetSecondary);
        if (tvPlayerStyle != null) tvPlayerStyle.setTextColor(sheetSecondary);

        if (dragHandle != null) {
            // On light sheets the handle is black at alpha 0x4D, about 30 percent; on dark sheets
            // it is white at 0x66, about 40 percent.
            dragHandle.setBackgroundTintList(ColorStateList.valueOf(sheetLightBg ? 0x4D000000 : 0x66FFFFFF));
        }
        tintPlayerSwitch(switchPinyin, sheetLightBg);
        tintPlayerSwitch(switchAutoPlay, sheetLightBg);
    }

    /**
     * ColorStateList uses the first spec that matches, and the empty spec matches every state. The
     * checked entry must therefore come first, or the checked colors would never apply.
     */
    private static void tintPlayerSwitch(SwitchMaterial sw, boolean lightSheet) {
        if (sw == null) return;
        int thumbOn = lightSheet ? 0xFF333333 : 0xFFFFFFFF;
        int thumbOff = lightSheet ? 0xFFBDBDBD : 0xFFB0B0B0;
        int trackOn = lightSheet ? 0x66333333 : 0x66FFFFFF;
        int trackOff = lightSheet ? 0x33000000 : 0x33FFFFFF;
        // This turns off the Material theme tints so the custom lists set below take effect.
        sw.setUseMaterialThemeColors(false);
        sw.setThumbTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{thumbOn, thumbOff}));
        sw.setTrackTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{trackOn, trackOff}));
    }

    /**
     * Recursively colors every TextView, giving the four value labels the secondary color and all
     * other text the primary color. A FlowLayout subtree is skipped so the auto-play chips keep
     * the colors bindAutoPlayTabs chose.
     */
    private static void tintTexts(View view, int primary, int secondary) {
        if (view instanceof FlowLayout) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getId() == R.id.tv_font
                    || tv.getId() == R.id.tv_font_size
                    || tv.getId() == R.id.tv_line_spacing
                    || tv.getId() == R.id.tv_player_style) {
                tv.setTextColor(secondary);
            } else {
                tv.setTextColor(primary);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintTexts(group.getChildAt(i), primary, secondary);
            }
        }
    }

    /**
     * Returns a fixed near-black in night mode and the ocean color otherwise. Both the sheet
     * chrome and the dividers call it, so they stay consistent.
     */
    private int resolveSheetBackground() {
        if (getResources() == null) {
            return getResources().getColor(R.color.ocean);
        }
        // Masking uiMode keeps only the night-mode bits and drops the other configuration flags
        // packed into the same int.
        int nightFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightFlags == Configuration.UI_MODE_NIGHT_YES) {
            return 0xFF1B1B1B;
        }
        return getResources().getColor(R.color.ocean);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The optional listener is notified after the base dismissal; with no listener set,
        // nothing else happens.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    OnDismissListener onDismissListener;

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xf_speech_setting, container, false);
        // The activity is kept as context because the pinyin lambdas below read and toggle
        // settings through it.
        this.context = getActivity();
        llContent = view.findViewById(R.id.ll_content);
        LinearLayout llFontCustom = view.findViewById(R.id.ll_font_custom);
        LinearLayout llFontSetting = view.findViewById(R.id.ll_font_setting);
        LinearLayout llSpeechLineSpacing = view.findViewById(R.id.ll_speech_line_spacing);
        LinearLayout llPlayerStyle = view.findViewById(R.id.ll_player_style);
        LinearLayout llPinyin = view.findViewById(R.id.ll_pinyin);
        tvFont = view.findViewById(R.id.tv_font);
        tvFontSize = view.findViewById(R.id.tv_font_size);
        tvLineSpacing = view.findViewById(R.id.tv_line_spacing);
        tvPlayerStyle = view.findViewById(R.id.tv_player_style);
        switchPinyin = view.findViewById(R.id.switch_pinyin);
        llAutoPlay = view.findViewById(R.id.ll_auto_play);
        llAutoPlayBlock = view.findViewById(R.id.ll_auto_play_block);
        switchAutoPlay = view.findViewById(R.id.switch_auto_play);
        flAutoPlayTabs = view.findViewById(R.id.fl_auto_play_tabs);

        // The font, font-setting and pinyin rows are used without null checks, so the layout must
        // contain them; the other rows are optional.
        llFontCustom.setOnClickListener(this);
        llFontSetting.setOnClickListener(this);
        if (llSpeechLineSpacing != null) llSpeechLineSpacing.setOnClickListener(this);
        if (llPlayerStyle != null) llPlayerStyle.setOnClickListener(this);
        llPinyin.setOnClickListener(this);
        if (llAutoPlay != null) llAutoPlay.setOnClickListener(this);

        bindFontName();
        bindFontSize();
        bindLineSpacing();
        bindPlayerStyle();

        // 拼音
        if (switchPinyin != null) {
            // The initial state is set before the listener is attached, so this call triggers no
            // toggle.
            switchPinyin.setChecked(WorkDisplaySettings.isPinyinShown(context));
            switchPinyin.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // This guard ignores programmatic or duplicate changes that already match the
                // stored state, so togglePinyin runs only on a real flip. Its onPinyinChanged
                // callback then posts the display event.
                if (isChecked == WorkDisplaySettings.isPinyinShown(context)) return;
                WorkDisplaySettings.togglePinyin(context, displayCallbacks);
            });
        }

        // 自动续播
        if (switchAutoPlay != null) {
            switchAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (getContext() == null) return;
                // bindAutoPlay calls setChecked only when the switch differs from the stored flag,
                // and this equality check makes such syncs a no-op.
                if (isChecked == SpeechPlayConfig.isExtendPlayOn(getContext())) return;
                applyAutoPlayEnabled(isChecked);
            });
        }

        // The chrome is applied before bindAutoPlay so the chips use the computed sheetSecondary
        // and sheetLightBg instead of the defaults.
        applyPlayerChrome(view);
        bindAutoPlay();

        SpeechContent info = SpeechPlayer.getInstance().getCurrentContent();
        // When the current content reports progress, the auto-play section is hidden: the whole
        // block if the layout has one, otherwise just the row.
        if (info != null && info.hasProgress()) {
            if (llAutoPlayBlock != null) {
                llAutoPlayBlock.setVisibility(View.GONE);
            } else if (llAutoPlay != null) {
                llAutoPlay.setVisibility(View.GONE);
            }
        }

        // Dividers are built after the visibility changes above, so hidden rows get none.
        refreshRowDividers();
        return view;
    }

    private void refreshRowDividers() {
        if (llContent == null || getContext() == null) return;

        // Old dividers are found by tag and removed back to front, so each removal does not shift
        // indices that are still to be visited.
        for (int i = llContent.getChildCount() - 1; i >= 0; i--) {
            View child = llContent.getChildAt(i);
            if ("speech_row_divider".equals(child.getTag())) {
                llContent.removeViewAt(i);
            }
        }

        List<Integer> visibleRows = new ArrayList<>();
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View child = llContent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleRows.add(i);
            }
        }

        int sheetBg = resolveSheetBackground();
        int dividerColor = VoiceColorUtils.getOverlayColor(sheetBg);
        int inset = ScreenUtils.dpToPx(getContext(), 15.0F);
        int inserted = 0;
        // Each visible row except the last gets a 1 px divider right after it. For children A, B
        // (gone), C, D the visible indices are 0, 2 and 3; dividers go in at 1, then at 2+1+1=4,
        // giving A, div, B, C, div, D.
        for (int i = 0; i < visibleRows.size() - 1; i++) {
            View divider = new View(getContext());
            divider.setTag("speech_row_divider");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = inset;
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(dividerColor);
            // inserted shifts each recorded index right by the number of dividers already added,
            // since every insertion moves the later rows by one.
            llContent.addView(divider, visibleRows.get(i) + 1 + inserted);
            inserted++;
        }
    }

    // 自动续播标签

    private void bindAutoPlay() {
        if (getContext() == null) return;
        if (switchAutoPlay != null) {
            boolean on = SpeechPlayConfig.isExtendPlayOn(getContext());
            // setChecked is called only when the value differs, so the switch listener is not
            // fired needlessly.
            if (switchAutoPlay.isChecked() != on) {
                switchAutoPlay.setChecked(on);
            }
        }
        bindAutoPlayTabs();
    }

    private void bindAutoPlayTabs() {
        if (flAutoPlayTabs == null || getContext() == null) return;
        Set<String> present = currentPresentTitles();
        List<String> ordered = SpeechPlayConfig.orderTabs(present);
        // The chips are rebuilt from scratch each time, in the order SpeechPlayConfig.orderTabs
        // returns.
        flAutoPlayTabs.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;
        int padH = (int) (12 * dp);
        int padV = (int) (5 * dp);
        int primary = getResources().getColor(R.color.title1);
        int secondary = sheetSecondary;

        for (String title : ordered) {
            boolean selected = present.contains(title);
            TextView chip = new TextView(getContext());
            chip.setText(title);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // A title found in the present set uses the title1 color; any other title uses the
            // sheet's secondary color.
            chip.setTextColor(selected ? primary : secondary);
            chip.setIncludeFontPadding(false);
            chip.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(sheetLightBg ? 0xFFF0F0F0 : 0x33FFFFFF);
            // A 999 dp radius exceeds half the chip height, so the background draws as a pill.
            bg.setCornerRadius(999f * dp);
            chip.setBackground(bg);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            chip.setLayoutParams(lp);
            flAutoPlayTabs.addView(chip);
        }
    }

    private Set<String> currentPresentTitles() {
        // A LinkedHashSet keeps the activity's tab order and drops duplicate titles. The set is
        // empty when the host is not XFSpeechActivity or when it returns null.
        Set<String> present = new LinkedHashSet<>();
        if (getActivity() instanceof XFSpeechActivity) {
            List<String> titles = ((XFSpeechActivity) getActivity()).getVisibleTabTitles();
            if (titles != null) present.addAll(titles);
        }
        return present;
    }

    private void bindPlayerStyle() {
        if (tvPlayerStyle != null && getContext() != null) {
            tvPlayerStyle.setText(PlayerStyleUtils.getStyleName(getContext()));
        }
    }

    private void bindLineSpacing() {
        if (tvLineSpacing != null && getContext() != null) {
            tvLineSpacing.setText(formatLineSpacing(AppPrefs.getSpeechLineSpacing(getContext())));
        }
    }

    private void bindFontName() {
        if (tvFont == null || getContext() == null) {
            return;
        }
        // The poetry font group is stored serialized in ObjectPrefs. A parse failure, a failed
        // cast, a null group or an empty name all fall back to the custom_font label.
        String fontStr = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext,
                "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup group = (FontGroup) LCObject.parseLCObject(fontStr);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                tvFont.setText(group.getName());
                return;
            }
        } catch (Exception ignored) {
        }
        tvFont.setText(R.string.custom_font);
    }

    private void bindFontSize() {
        if (tvFontSize != null && getContext() != null) {
            int level = AppPrefs.getDefaultedInt(getContext(), AppPrefs.poetryTextSize);
            // The stored level is turned into a text size by ScreenUtils.levelToTextSize and
            // formatted into the font_size_scale string.
            tvFontSize.setText(getString(R.string.font_size_scale, ScreenUtils.levelToTextSize(level)));
        }
    }

    /**
     * These callbacks are handed to WorkDisplaySettings. A font scale change refreshes the size
     * label and then broadcasts; add-to-list and annotation do nothing here.
     */
    private final PoetryMenuListener displayCallbacks = new PoetryMenuListener() {
        @Override
        public void onFontScale(int level) {
            bindFontSize();
            notifyDisplayChanged();
        }

        @Override
        public void onPinyinChanged() {
            notifyDisplayChanged();
        }

        @Override
        public void onFontApplied() {
            notifyDisplayChanged();
        }

        @Override
        public void onAddToList() {
        }

        @Override
        public void onOpenAnnotation() {
        }
    };

    private void notifyDisplayChanged() {
        // Every display change posts the same code 2002 with an empty payload, matching what the
        // font loader callbacks in onClick post.
        EventBus.getDefault().post(new EventModel(2002, ""));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_font_custom) {
            // The sheet is dismissed before the font sheet opens. The listener set on the
            // FontManager singleton reloads the spell and share font settings and then broadcasts,
            // on both check completion and load completion.
            dismiss();
            FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                @Override
                public void checkComplete() {
                    XichuangzhuApplication.getInstance().loadFontsForSpell();
                    XichuangzhuApplication.getInstance().loadShareFontSetting();
                    EventBus.getDefault().post(new EventModel(2002, ""));
                }

                @Override
                public void loadComplete() {
                    XichuangzhuApplication.getInstance().loadFontsForSpell();
                    XichuangzhuApplication.getInstance().loadShareFontSetting();
                    EventBus.getDefault().post(new EventModel(2002, ""));
                }
            });
            FontManager.getInstance().openFontSheetByFlag(getActivity(), true);
        } else if (id == R.id.ll_font_setting) {
            if (getActivity() == null) {
                return;
            }
            WorkDisplaySettings.showFontSettingsFull(getActivity(), displayCallbacks, true, false);
        } else if (id == R.id.ll_speech_line_spacing) {
            showLineSpacingPicker();
        } else if (id == R.id.ll_player_style) {
            showPlayerStylePicker();
        } else if (id == R.id.ll_auto_play) {
            if (switchAutoPlay != null) {
                // A row click toggles the switch so persistence goes through the switch listener
                // in one place.
                switchAutoPlay.toggle();
            }
        } else if (id == R.id.ll_pinyin) {
            if (switchPinyin != null) {
                switchPinyin.toggle();
            }
        }
    }

    private void showPlayerStylePicker() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The sheet is dismissed before the style preview activity is launched from the host
        // activity.
        dismiss();
        PlayerStylePreviewActivity.start(activity);
    }

    private void showLineSpacingPicker() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_line_spacing, null, false);
        Slider slider = dialogView.findViewById(R.id.slider_line_spacing);

        float currentSpacing = AppPrefs.getSpeechLineSpacing(activity);
        // The range 1.0 to 2.5 in steps of 0.1 gives 16 positions. The stored spacing must lie in
        // this range and on a step for Slider to accept it.
        slider.setValueFrom(1.0f);
        slider.setValueTo(2.5f);
        slider.setStepSize(0.1f);
        slider.setValue(currentSpacing);
        slider.setLabelFormatter(SpeechSettingBottomSheet::formatLineSpacing);
        slider.addOnChangeListener((s, value, fromUser) -> {
            // Only user drags are persisted. Each step writes the preference at once, updates the
            // label and broadcasts, so the text updates live; the neutral button has no listener
            // and only closes the dialog.
            if (!fromUser) {
                return;
            }
            AppPrefs.putFloat(activity, "SPEECH_LINE_SPACING", value);
            bindLineSpacing();
            notifyDisplayChanged();
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,
                R.style.ThemeOverlay_Xcz_LineSpacingDialog)
                .setTitle("\u6587\u5b57\u884c\u8ddd")
                .setView(dialogView)
                .setNeutralButton(R.string.reply_all, null);
        DialogButtonTinter.tintButton(builder.show(), DialogInterface.BUTTON_NEUTRAL);
    }

    private static String formatLineSpacing(float value) {
        // Locale.US keeps the decimal point as '.' whatever the device locale, so 1.5f shows as
        // "1.5" and not "1,5".
        return String.format(Locale.US, "%.1f", value);
    }

    @Override
    public void onResume() {
        // Every label and the auto-play state are rebound on resume, so changes made in dialogs or
        // screens opened from this sheet show up while it is still open.
        super.onResume();
        bindFontName();
        bindFontSize();
        bindLineSpacing();
        bindPlayerStyle();
        bindAutoPlay();
    }

}
