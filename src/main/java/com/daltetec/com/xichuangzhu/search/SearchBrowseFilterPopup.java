/*
 * Builds a two-level dropdown filter in a PopupWindow. The root level shows the match and genre
 * entries, plus a clear row when either filter is set. Tapping an entry replaces the same
 * container's rows with that option list, headed by a back row. Every level reuses one
 * LinearLayout: bindRoot and bindOptions clear and refill it, then relayout resizes the popup if
 * it is already showing. The popup stores no selected indices. They travel through each rebind,
 * captured in the click lambdas, and index 0 in both lists is the "all" option.
 */
package com.daltetec.com.xichuangzhu.search;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

/**
 * 搜索下拉筛选：根级「匹配」「题材」，子级为 PopupWindow 内二级导航。
 */
public final class SearchBrowseFilterPopup {

    /**
     * Indices follow the order of the option arrays: 0–2 for match and 0–5 for genre. After
     * onClearAll, the root is redrawn with both indices at 0 without waiting for the listener, so
     * the listener must keep its own state in step.
     */
    public interface Listener {
        void onMatchChanged(int index);

        void onGenreChanged(int index);

        void onClearAll();
    }

    /**
     * Receives the position of the tapped option row.
     */
    private interface OnPick {
        void onPick(int index);
    }

    /**
     * Fixes the popup width, and also serves to right-align the popup under its anchor.
     */
    private static final int MENU_WIDTH_DP = 200;
    /**
     * Sets the vertical space between the anchor's bottom edge and the popup.
     */
    private static final int ANCHOR_GAP_DP = 4;

    private SearchBrowseFilterPopup() {
    }

    /**
     * 重新绑定根菜单。
     */
    public static void refreshRoot(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            int matchIndex,
            int genreIndex,
            Listener listener) {
        // Rebuilds the root rows on an existing container and popup, and resizes the popup if it
        // is showing.
        bindRoot(activity, container, popupWindow, matchIndex, genreIndex, listener);
    }

    public static void rebindRoot(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            int matchIndex,
            int genreIndex,
            Listener listener) {
        // Does the same as refreshRoot, delegating to bindRoot.
        bindRoot(activity, container, popupWindow, matchIndex, genreIndex, listener);
    }

    public static void show(
            @NonNull FragmentActivity activity,
            @NonNull View anchor,
            int matchIndex,
            int genreIndex,
            @NonNull Listener listener) {
        // Showing a window over a finishing or destroyed activity would fail, so it returns
        // without showing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.pop_google_filter_menu, null, false);
        LinearLayout container = content.findViewById(R.id.ll_filter_menu_container);
        int menuW = CommonUtils2.dpToPx(activity, MENU_WIDTH_DP);
        // Passing true makes the popup focusable, so the back key and outside touches reach it.
        PopupWindow popupWindow = new PopupWindow(content, menuW, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Uses a transparent background so that only the inflated layout draws.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(CommonUtils2.dpToPx(activity, 3));

        // Binding happens before showing, so relayout skips here and WRAP_CONTENT sets the first
        // height.
        bindRoot(activity, container, popupWindow, matchIndex, genreIndex, listener);
        showBelowAnchor(anchor, popupWindow, menuW);
    }

    private static void showBelowAnchor(View anchor, PopupWindow popupWindow, int menuW) {
        int gap = CommonUtils2.dpToPx(anchor.getContext(), ANCHOR_GAP_DP);
        // Aligns the popup's right edge with the anchor's right edge. With a 120px anchor and a
        // 600px menu, xoff is -480.
        int xoff = anchor.getWidth() - menuW;
        try {
            popupWindow.showAsDropDown(anchor, xoff, gap);
        } catch (Exception e) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            int x = loc[0] + xoff;
            int y = loc[1] + anchor.getHeight() + gap;
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    private static void bindRoot(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            int matchIndex,
            int genreIndex,
            Listener listener) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 第一层无「返回」；下钻进入二级后才有「返回」。有筛选时根级显示清除筛选。
        container.addView(navRow(inflater, container, activity,
                activity.getString(R.string.poetry_search_filter_match_category),
                true, false, () ->
                        bindMatch(activity, container, popupWindow, matchIndex, genreIndex, listener)));
        container.addView(navRow(inflater, container, activity,
                activity.getString(R.string.poetry_search_filter_genre),
                true, false, () ->
                        bindGenre(activity, container, popupWindow, matchIndex, genreIndex, listener)));
        // The clear row appears only when at least one index is non-zero, and it has no chevron.
        if (matchIndex != 0 || genreIndex != 0) {
            View clearRow = navRow(inflater, container, activity,
                    activity.getString(R.string.poetry_search_filter_clear), false, false, () -> {
                        listener.onClearAll();
                        // Redraws at once with both indices at 0, so the clear row disappears.
                        bindRoot(activity, container, popupWindow, 0, 0, listener);
                    });
            TextView tv = clearRow.findViewById(R.id.item_pop_menu_item_name_tv);
            // The colour is an opaque ARGB red.
            tv.setTextColor(0xFFE32416);
            container.addView(clearRow);
        }
        relayout(popupWindow);
    }

    private static void bindMatch(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            int matchIndex,
            int genreIndex,
            Listener listener) {
        // This order defines the index values passed to onMatchChanged.
        String[] matchItems = new String[]{
                activity.getString(R.string.all),
                activity.getString(R.string.poetry_search_filter_scope_all),
                activity.getString(R.string.poetry_search_filter_scope_id),
        };
        bindOptions(activity, container, popupWindow,
                activity.getString(R.string.poetry_search_filter_match_category),
                matchItems, matchIndex,
                () -> bindRoot(activity, container, popupWindow, matchIndex, genreIndex, listener),
                idx -> {
                    listener.onMatchChanged(idx);
                    // Redraws the submenu with the new index so the checkmark moves and the popup
                    // stays open. It also rebuilds the back lambda with idx, so returning to the
                    // root reflects the new selection.
                    bindMatch(activity, container, popupWindow, idx, genreIndex, listener);
                });
    }

    private static void bindGenre(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            int matchIndex,
            int genreIndex,
            Listener listener) {
        // This order defines the index values passed to onGenreChanged.
        String[] genreItems = new String[]{
                activity.getString(R.string.all),
                activity.getString(R.string.poems),
                activity.getString(R.string.quotes),
                activity.getString(R.string.authors),
                activity.getString(R.string.poetry_filter_official_work),
                activity.getString(R.string.poetry_search_genre_booklist),
        };
        bindOptions(activity, container, popupWindow,
                activity.getString(R.string.poetry_search_filter_genre),
                genreItems, genreIndex,
                () -> bindRoot(activity, container, popupWindow, matchIndex, genreIndex, listener),
                idx -> {
                    listener.onGenreChanged(idx);
                    // Redraws with the new genre index, which keeps the checkmark and the back
                    // row's captured state current.
                    bindGenre(activity, container, popupWindow, matchIndex, idx, listener);
                });
    }

    /**
     * Puts a back row titled with the parent entry first, then one row per item. Only the row at
     * selectedIndex is checked, so an out-of-range index checks none.
     */
    private static void bindOptions(
            FragmentActivity activity,
            LinearLayout container,
            PopupWindow popupWindow,
            String parentTitle,
            String[] items,
            int selectedIndex,
            Runnable onBack,
            OnPick onPick) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        container.addView(navRow(inflater, container, activity, parentTitle, false, true, onBack));
        for (int i = 0; i < items.length; i++) {
            final int idx = i;
            container.addView(optionRow(inflater, container, activity, items[i],
                    i == selectedIndex, () -> onPick.onPick(idx)));
        }
        relayout(popupWindow);
    }

    private static View navRow(
            LayoutInflater inflater,
            ViewGroup parent,
            FragmentActivity activity,
            String title,
            boolean showChevron,
            boolean isBack,
            Runnable onClick) {
        View row = inflater.inflate(R.layout.item_pop_menu_base_layout, parent, false);
        TextView tv = row.findViewById(R.id.item_pop_menu_item_name_tv);
        ImageView check = row.findViewById(R.id.item_pop_menu_check_iv);
        ImageView chevron = row.findViewById(R.id.item_pop_menu_arrow_iv);
        tv.setText(title);
        check.setVisibility(View.GONE);
        // The chevron points forward on root entries and turns 90° on the back row. The clear row
        // hides it, and the check icon is never used here.
        if (showChevron || isBack) {
            chevron.setVisibility(View.VISIBLE);
            tint(chevron, activity.getResources().getColor(R.color.s_666));
            chevron.setRotation(isBack ? 90f : 0f);
        } else {
            chevron.setVisibility(View.GONE);
        }
        row.setOnClickListener(v -> onClick.run());
        return row;
    }

    /**
     * An unselected row makes its check INVISIBLE rather than GONE, so it keeps the icon's space
     * and labels line up with the checked row.
     */
    private static View optionRow(
            LayoutInflater inflater,
            ViewGroup parent,
            FragmentActivity activity,
            String label,
            boolean selected,
            Runnable onClick) {
        View row = inflater.inflate(R.layout.item_pop_menu_base_layout, parent, false);
        TextView tv = row.findViewById(R.id.item_pop_menu_item_name_tv);
        ImageView check = row.findViewById(R.id.item_pop_menu_check_iv);
        ImageView arrow = row.findViewById(R.id.item_pop_menu_arrow_iv);
        tv.setText(label);
        arrow.setVisibility(View.GONE);
        if (selected) {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(R.drawable.done);
            tint(check, activity.getResources().getColor(R.color.theme_red));
        } else {
            check.setVisibility(View.INVISIBLE);
            check.setImageDrawable(null);
        }
        row.setOnClickListener(v -> onClick.run());
        return row;
    }

    /**
     * Does nothing before the popup is showing. Once shown, it measures the content at the fixed
     * width with unbounded height and updates the window to that height, because a PopupWindow
     * does not resize itself when rows change.
     */
    private static void relayout(PopupWindow popupWindow) {
        if (!popupWindow.isShowing()) {
            return;
        }
        View root = popupWindow.getContentView();
        int w = popupWindow.getWidth();
        root.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.update(w, root.getMeasuredHeight());
    }

    private static void tint(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that share the same drawable resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        imageView.setImageDrawable(drawable);
    }
}
