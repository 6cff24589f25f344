/*
 * Shows a popup "more" menu anchored to a view, in four variants that differ only in which item
 * groups PoetryMenuBuilder supplies and how a chosen action is dispatched. Each public entry point
 * hands its groups and an action callback to showPopup. showPopup inflates the themed sheet, fills
 * it once to measure its natural height, caps that height, builds the PopupWindow, and fills it
 * again so that item clicks can dismiss it. positionPopup then places it next to the anchor within
 * the screen. Most handled actions are forwarded to WorkDisplaySettings, and a few go to the
 * caller's listener.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public final class PoetryMoreMenu {

    /**
     * Width of the popup in dp, converted to pixels with dpToPx and then used for both measuring
     * and sizing the window.
     */
    private static final int POPUP_WIDTH = 200;
    /**
     * Upper bound on popup height in dp; maxPopupHeight also applies a screen-relative bound and
     * takes the smaller.
     */
    private static final int MAX_POPUP_HEIGHT = 490;
    /**
     * Minimum distance in dp that the popup keeps from the screen edges when it is placed.
     */
    private static final int EDGE_MARGIN = 8;
    /**
     * Distance in dp between the anchor and the popup, whether the popup opens below or above it.
     */
    private static final int GAP = 4;

    private PoetryMoreMenu() {
    }

    public static void showMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
                                Works works, boolean soundControls,
                                @NonNull PoetryMenuListener listener) {
        // Nothing is shown while the activity is finishing, or when there is no work for the
        // work-specific actions to act on.
        if (activity.isFinishing() || works == null) {
            return;
        }
        // soundControls is passed through to the builder, which decides which items appear.
        List<List<PoetryMoreMenuItem>> groups = PoetryMenuBuilder.buildMenuGroups(activity, soundControls);
        showPopup(activity, anchor, groups, action -> dispatchFullAction(activity, works, action, listener));
    }

    public static void showLimitedMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
                                       @NonNull PoetryMenuListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        List<List<PoetryMoreMenuItem>> groups = PoetryMenuBuilder.buildTextMenu(activity);
        // Only the four actions handled in dispatchLimitedAction do anything here; any other
        // action the builder returns is ignored.
        showPopup(activity, anchor, groups, action -> dispatchLimitedAction(activity, action, listener));
    }

    public static void showReadingMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
                                       @NonNull PoetryMenuListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        List<List<PoetryMoreMenuItem>> groups = PoetryMenuBuilder.buildHighlightMenu(activity);
        // Three actions are handled and the rest do nothing; font scale goes through the
        // no-refresh variant, unlike the other menus.
        showPopup(activity, anchor, groups, action -> {
            if (action == PoetryMoreMenuItem.Action.HIGHLIGHT) {
                WorkDisplaySettings.toggleDarkMode(activity, listener);
            } else if (action == PoetryMoreMenuItem.Action.INLINE_ANNOTATION) {
                WorkDisplaySettings.showAnnotationModeDialog(activity);
            } else if (action == PoetryMoreMenuItem.Action.FONT_SCALE) {
                WorkDisplaySettings.showFontSettingsNoRefresh(activity, listener);
            }
        });
    }

    public static void showPinyinMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
                                      boolean showHelp, @NonNull Runnable onHelp) {
        if (activity.isFinishing()) {
            return;
        }
        // showHelp is passed to the builder, and a SPEECH_EVAL pick runs the caller's onHelp
        // instead of a settings dialog.
        List<List<PoetryMoreMenuItem>> groups = PoetryMenuBuilder.buildSpeechMenu(activity, showHelp);
        showPopup(activity, anchor, groups, action -> {
            if (action == PoetryMoreMenuItem.Action.PINYIN) {
                WorkDisplaySettings.showPinyinModeDialog(activity);
            } else if (action == PoetryMoreMenuItem.Action.SPEECH_EVAL) {
                onHelp.run();
            }
        });
    }

    private static void showPopup(FragmentActivity activity, View anchor,
                                  List<List<PoetryMoreMenuItem>> groups, ActionCallback callback) {
        LayoutInflater measureInflater = createInflater(activity);
        View popupView = measureInflater.inflate(R.layout.poetry_more_menu_sheet, null, false);
        LinearLayout root = popupView.findViewById(R.id.pms_root);

        // First pass fills the menu only to measure it; items are bound to the popup below.
        populateMenu(activity, root, groups, null, callback);

        int popupWidth = ScreenUtils.dpToPx(activity, POPUP_WIDTH);

        // Width is fixed exactly and height left unspecified, so the measured height is the full
        // height of every item and divider, unscrolled.
        popupView.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int maxH = maxPopupHeight(activity);
        // Example: content measuring 1600px against a 1440px cap gives a 1440px window, and the
        // scroll view below is fixed to that height so the remaining rows scroll.
        int popupHeight = Math.min(popupView.getMeasuredHeight(), maxH);

        View scroll = popupView.findViewById(R.id.pms_scroll);
        if (scroll != null) {
            ViewGroup.LayoutParams scrollLp = scroll.getLayoutParams();
            scrollLp.height = popupHeight;
            scroll.setLayoutParams(scrollLp);
        }

        // The window is focusable, and together with the transparent background and outside touch
        // it closes when the user taps elsewhere.
        PopupWindow popup = new PopupWindow(popupView, popupWidth, popupHeight, true);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setElevation(ScreenUtils.dpToPx(activity, 3));

        // The second pass clears the root and rebuilds every row with the popup bound, so a click
        // dismisses the window before the action runs; it has to come after the window exists.
        populateMenu(activity, root, groups, popup, callback);
        positionPopup(activity, anchor, popup, popupWidth, popupHeight);
    }

    private static void positionPopup(FragmentActivity activity, View anchor,
                                      PopupWindow popup, int popupWidth, int popupHeight) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int margin = ScreenUtils.dpToPx(activity, EDGE_MARGIN);
        int gap = ScreenUtils.dpToPx(activity, GAP);
        int screenW = ScreenUtils.getScreenWidth(activity);
        int screenH = ScreenUtils.getScreenHeight(activity);

        // Right-aligns the popup with the anchor's right edge and then clamps it into [margin,
        // screenW - popupWidth - margin]; e.g. screenW 1080, popupWidth 600, margin 24 and an
        // anchor ending at 1080 give 480, which is clamped to 456.
        int x = loc[0] + anchor.getWidth() - popupWidth;
        x = Math.max(margin, Math.min(x, screenW - popupWidth - margin));

        // Show below the anchor, or above it when there is not enough room below.
        int y = loc[1] + anchor.getHeight() + gap;
        // Example: on a 2400px screen with margin 24, a popup 1440px high below an anchor whose
        // bottom plus gap is 1200 would reach 2640, so it is moved to anchorTop - 1440 - gap.
        if (y + popupHeight > screenH - margin) {
            y = loc[1] - popupHeight - gap;
        }
        // If there is room neither below nor above, the popup is pinned to the top margin and may
        // overlap the anchor.
        y = Math.max(margin, y);

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private static int maxPopupHeight(FragmentActivity activity) {
        int dpCap = ScreenUtils.dpToPx(activity, MAX_POPUP_HEIGHT);
        // Height bound is 3/5 of the screen height, using integer arithmetic; e.g. a 2400px screen
        // at density 3 gives 1440 against 1470 for the dp bound, so 1440 wins.
        int screenCap = ScreenUtils.getScreenHeight(activity) * 3 / 5;
        return Math.min(dpCap, screenCap);
    }

    private static LayoutInflater createInflater(FragmentActivity activity) {
        // Wrapping the activity in the menu style makes the inflated sheet and rows resolve their
        // theme attributes from that style, both for measuring and for the final rows.
        Context themed = new ContextThemeWrapper(activity, R.style.PoemWorkMoreMenuStyle);
        return LayoutInflater.from(themed);
    }

    private static void populateMenu(FragmentActivity activity, LinearLayout root,
                                     List<List<PoetryMoreMenuItem>> groups,
                                     PopupWindow popup, ActionCallback callback) {
        // Clearing first keeps the second call from appending a duplicate set of rows to those
        // from the measuring pass.
        root.removeAllViews();
        LayoutInflater inflater = createInflater(activity);
        for (int gi = 0; gi < groups.size(); gi++) {
            // A divider goes between groups and never before the first, so an empty inner list
            // still produces a divider next to its neighbours.
            if (gi > 0) {
                root.addView(createDivider(activity));
            }
            for (PoetryMoreMenuItem item : groups.get(gi)) {
                root.addView(inflateMenuItem(inflater, root, activity, item, () -> {
                    // During the measuring pass popup is null, so a click on those rows would only
                    // run the callback; those rows are replaced before the window is shown.
                    if (popup != null) {
                        popup.dismiss();
                    }
                    callback.onAction(item.action);
                }));
            }
        }
    }

    private static View inflateMenuItem(LayoutInflater inflater, ViewGroup parent,
                                        FragmentActivity activity, PoetryMoreMenuItem item,
                                        Runnable onDismiss) {
        View view = inflater.inflate(R.layout.poetry_more_menu_item, parent, false);
        ImageView icon = view.findViewById(R.id.pms_icon);
        TextView title = view.findViewById(R.id.pms_title);
        TextView subtitle = view.findViewById(R.id.pms_subtitle);
        icon.setImageResource(item.iconRes);
        Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same icon resource.
            Drawable wrapped = DrawableCompat.wrap(iconDrawable).mutate();
            DrawableCompat.setTint(wrapped,
                    activity.getResources().getColor(R.color.colorPrimary));
        }
        title.setText(item.title);
        String label = item.label;
        // The subtitle row takes no space when the label is null or empty, and it is made visible
        // again otherwise.
        if (label == null || label.isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(item.label);
        }
        view.setOnClickListener(v -> onDismiss.run());
        return view;
    }

    private static View createDivider(FragmentActivity activity) {
        View divider = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(0.5f * activity.getResources().getDisplayMetrics().density)));
        int inset = ScreenUtils.dpToPx(activity, 12);
        lp.topMargin = ScreenUtils.dpToPx(activity, 6);
        lp.bottomMargin = ScreenUtils.dpToPx(activity, 6);
        lp.leftMargin = inset;
        lp.rightMargin = inset;
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.activity_horizontal_margin__));
        return divider;
    }

    private static void dispatchLimitedAction(FragmentActivity activity, PoetryMoreMenuItem.Action action,
                                              PoetryMenuListener listener) {
        // Handles the actions that need no work; any other value falls through to default and does
        // nothing.
        switch (action) {
            case SWITCH_FONT:
                WorkDisplaySettings.reloadFonts(activity, listener::onFontApplied);
                break;
            case CHINESE:
                WorkDisplaySettings.toggleLanguage(activity);
                break;
            case FONT_SCALE:
                WorkDisplaySettings.showFontSettings(activity, listener);
                break;
            case INLINE_ANNOTATION:
                WorkDisplaySettings.showAnnotationModeDialog(activity);
                break;
            default:
                break;
        }
    }

    private static void dispatchFullAction(FragmentActivity activity, Works works,
                                           PoetryMoreMenuItem.Action action,
                                           PoetryMenuListener listener) {
        switch (action) {
            case SWITCH_FONT:
                // The listener's onFontApplied is passed as the completion callback for the font
                // reload.
                WorkDisplaySettings.reloadFonts(activity, listener::onFontApplied);
                break;
            case CHINESE:
                WorkDisplaySettings.toggleLanguage(activity);
                break;
            case FONT_SCALE:
                WorkDisplaySettings.showFontSettings(activity, listener);
                break;
            case INLINE_ANNOTATION:
                WorkDisplaySettings.showAnnotationModeDialog(activity);
                break;
            case ADD_TO_LIST:
                listener.onAddToList();
                break;
            case STUDY_PLAN:
                // Work-specific actions receive the works captured when the menu was opened, not a
                // value read at click time.
                WorkDisplaySettings.showPlanList(activity, works);
                break;
            case SHARE:
                WorkDisplaySettings.shareWorkPoster(activity, works);
                break;
            case EXPORT:
                WorkDisplaySettings.exportWorkPdf(activity, works);
                break;
            case PRINT:
                WorkDisplaySettings.printWork(activity, works);
                break;
            case COPYBOOK:
                WorkDisplaySettings.shareWork(activity, works);
                break;
            case PINYIN:
                WorkDisplaySettings.showPinyinModeDialog(activity);
                break;
            case LINE_TRANSLATION:
                WorkDisplaySettings.openWorkDisplayModeDialog(activity, works);
                break;
            case HIGHLIGHT:
                WorkDisplaySettings.toggleDarkMode(activity, listener);
                break;
            case ANNOTATION:
                listener.onOpenAnnotation();
                break;
            case HISTORY:
                WorkDisplaySettings.openLibraryHistory(activity);
                break;
            case CHAR_COUNT:
                WorkDisplaySettings.showWorkInfo(activity, works);
                break;
            case ERRATA:
                WorkDisplaySettings.openErrata(activity, works);
                break;
            case NIGHT:
                WorkDisplaySettings.toggleNightMode(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Single-method callback that the entry points supply as lambdas and that populateMenu calls
     * with the clicked item's action.
     */
    private interface ActionCallback {
        void onAction(PoetryMoreMenuItem.Action action);
    }
}
