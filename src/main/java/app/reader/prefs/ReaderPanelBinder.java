package app.reader.prefs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class ReaderPanelBinder {

    private ReaderPanelBinder() {
    }

    /**
     * Without reader_more_button nothing is bound and the panel is not refreshed. refresh must be
     * non-null once an indent option or the gap switch is used.
     */
    public static void bindPanel(final View root, final Runnable refresh) {
        final View colorBtn = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_more_button);
        final View bgBtn = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_sub_panel_back);
        final View dayBg = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off);
        final View nightBg = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on);
        final SwitchCompat gapSwitch = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_switch);
        if (colorBtn == null) {
            return;
        }

        colorBtn.setOnClickListener(v -> togglePanelMode(root, true));
        if (bgBtn != null) {
            bgBtn.setOnClickListener(v -> togglePanelMode(root, false));
        }

        if (dayBg != null) {
            dayBg.setOnClickListener(v -> {
                ReaderPrefs.setFirstLineIndent(root.getContext(), false);
                refreshPanel(root);
                refresh.run();
            });
        }
        if (nightBg != null) {
            nightBg.setOnClickListener(v -> {
                ReaderPrefs.setFirstLineIndent(root.getContext(), true);
                refreshPanel(root);
                refresh.run();
            });
        }

        if (gapSwitch != null) {
            gapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only user presses are saved. The setChecked call in refreshPanel leaves
                // isPressed false, so it neither writes the pref nor calls refresh.
                if (!buttonView.isPressed()) {
                    return;
                }
                ReaderPrefs.setParagraphGap(root.getContext(), isChecked);
                refresh.run();
            });
        }
        refreshPanel(root);
    }

    public static void refreshPanel(final View root) {
        // "night" here holds the first-line indent flag. True highlights reader_indent_on and
        // false highlights reader_indent_off.
        boolean night = ReaderPrefs.isFirstLineIndent(root.getContext());
        boolean gap = ReaderPrefs.isParagraphGap(root.getContext());
        View dayBg = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off);
        View nightBg = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on);
        ImageView dayIcon = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off_icon);
        ImageView nightIcon = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on_icon);
        TextView dayText = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off_text);
        TextView nightText = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on_text);
        View btnBg = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_row);
        SwitchCompat gapSwitch = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_switch);

        if (dayBg != null) {
            dayBg.setBackgroundResource(night ? com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg : com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg_selected);
        }
        if (nightBg != null) {
            nightBg.setBackgroundResource(night ? com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg_selected : com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg);
        }
        // 选中项的强调色
        int accent = 0xFF4E9BE9;
        if (dayText != null) {
            dayText.setTextColor(night ? ThemeColors.DARK_TEXT : accent);
        }
        if (nightText != null) {
            nightText.setTextColor(night ? accent : ThemeColors.DARK_TEXT);
        }
        if (dayIcon != null) {
            dayIcon.setColorFilter(night ? ThemeColors.DARK_TEXT : accent);
        }
        if (nightIcon != null) {
            nightIcon.setColorFilter(night ? accent : ThemeColors.DARK_TEXT);
        }
        if (btnBg != null) {
            // The paragraph gap row is shown only while first-line indent is on.
            btnBg.setVisibility(night ? View.VISIBLE : View.GONE);
        }
        // setChecked is skipped when the switch already matches, so the change listener is not
        // fired for nothing.
        if (gapSwitch != null && gapSwitch.isChecked() != gap) {
            gapSwitch.setChecked(gap);
        }
    }

    private static void setViewVisible(View root, int viewId, boolean visible) {
        View view = root.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void togglePanelMode(final View root, boolean bgMode) {
        // bgMode true shows only the sub panel. False restores the main title, options and
        // controls.
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_title, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_options, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_controls, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_sub_panel, bgMode);
        if (!bgMode) {
            // Returning to the main view re-reads the prefs, since they may have changed while the
            // sub panel was open.
            refreshPanel(root);
        }
    }
}
