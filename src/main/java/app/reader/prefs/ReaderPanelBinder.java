/*
 * Wires the reader settings panel and keeps its controls in line with the stored preferences.
 * bindPanel attaches click handlers that write the first-line-indent and paragraph-gap prefs
 * through ReaderPrefs and then run the caller's refresh. refreshPanel reads those prefs back and
 * recolours the indent options and the gap switch. togglePanelMode swaps the main panel for the
 * sub panel and redraws on the way back. Every view lookup tolerates a missing view.
 */
package app.reader.prefs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class ReaderPanelBinder {

    private ReaderPanelBinder() {
    }

    /**
     * refresh must be non-null, since every handler runs it after writing a pref.
     */
    public static void bindPanel(final View root, final Runnable refresh) {
        final View moreButton = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_more_button);
        final View backButton = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_sub_panel_back);
        final View indentOffView = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off);
        final View indentOnView = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on);
        final SwitchCompat gapSwitch = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_switch);
        // Without the more button nothing is wired, and the initial refreshPanel is skipped as
        // well.
        if (moreButton == null) {
            return;
        }

        moreButton.setOnClickListener(v -> togglePanelMode(root, true));
        if (backButton != null) {
            backButton.setOnClickListener(v -> togglePanelMode(root, false));
        }

        if (indentOffView != null) {
            indentOffView.setOnClickListener(v -> {
                ReaderPrefs.setFirstLineIndent(root.getContext(), false);
                // Redrawing before refresh.run() means the selected option and the gap row's
                // visibility already match the new value when the caller reacts.
                refreshPanel(root);
                refresh.run();
            });
        }
        if (indentOnView != null) {
            indentOnView.setOnClickListener(v -> {
                ReaderPrefs.setFirstLineIndent(root.getContext(), true);
                refreshPanel(root);
                refresh.run();
            });
        }

        if (gapSwitch != null) {
            gapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Changes not made by touch are ignored, so the setChecked call in refreshPanel
                // does not write the pref back or run refresh again.
                if (!buttonView.isPressed()) {
                    return;
                }
                ReaderPrefs.setParagraphGap(root.getContext(), isChecked);
                refresh.run();
            });
        }
        // Brings the panel up to date with the stored prefs once the handlers are in place.
        refreshPanel(root);
    }

    public static void refreshPanel(final View root) {
        // A true first-line indent flag highlights reader_indent_on and false highlights
        // reader_indent_off.
        boolean indentOn = ReaderPrefs.isFirstLineIndent(root.getContext());
        boolean gap = ReaderPrefs.isParagraphGap(root.getContext());
        View indentOffView = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off);
        View indentOnView = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on);
        ImageView indentOffIcon = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off_icon);
        ImageView indentOnIcon = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on_icon);
        TextView indentOffText = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_off_text);
        TextView indentOnText = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_indent_on_text);
        View gapRow = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_row);
        SwitchCompat gapSwitch = root.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_paragraph_gap_switch);

        if (indentOffView != null) {
            indentOffView.setBackgroundResource(indentOn ? com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg : com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg_selected);
        }
        if (indentOnView != null) {
            indentOnView.setBackgroundResource(indentOn ? com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg_selected : com.daltetec.com.xichuangzhu.R.drawable.reader_option_bg);
        }
        // 选中项的强调色
        int accent = 0xFF4E9BE9;
        if (indentOffText != null) {
            indentOffText.setTextColor(indentOn ? ThemeColors.DARK_TEXT : accent);
        }
        if (indentOnText != null) {
            indentOnText.setTextColor(indentOn ? accent : ThemeColors.DARK_TEXT);
        }
        if (indentOffIcon != null) {
            indentOffIcon.setColorFilter(indentOn ? ThemeColors.DARK_TEXT : accent);
        }
        if (indentOnIcon != null) {
            indentOnIcon.setColorFilter(indentOn ? accent : ThemeColors.DARK_TEXT);
        }
        // The paragraph gap row shows only while first-line indent is on. Its switch still tracks
        // the stored gap pref while hidden.
        if (gapRow != null) {
            gapRow.setVisibility(indentOn ? View.VISIBLE : View.GONE);
        }
        // The switch is set only when it differs from the pref, which avoids firing its change
        // listener for no change.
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

    /**
     * bgMode true hides the main title, options and controls and shows the sub panel; false
     * reverses that.
     */
    public static void togglePanelMode(final View root, boolean bgMode) {
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_title, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_options, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_main_controls, !bgMode);
        setViewVisible(root, com.daltetec.com.xichuangzhu.R.id.reader_sub_panel, bgMode);
        // The main controls are redrawn from the stored prefs each time they are shown again.
        // Opening the sub panel does not redraw them.
        if (!bgMode) {
            refreshPanel(root);
        }
    }
}
