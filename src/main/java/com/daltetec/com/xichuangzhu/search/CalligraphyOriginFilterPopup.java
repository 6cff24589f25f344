/*
 * Builds a popup menu for picking a library and filtering by dynasty or author, with all levels
 * drawn into one container. show inflates the window, fills the first level through bindRoot, then
 * measures the window and places it beside the anchor. Drilling down replaces the container's rows
 * through bindOptions, and its back row returns to bindRoot. Filter state lives in the Host: each
 * bind step reads a fresh Model, and each pick calls the Host first and then rebinds so the
 * checkmarks follow the new state. relayout resizes the window after each rebind, with its height
 * capped at 70% of the screen.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 字帖读帖「分类筛选」：两级下钻。第一层：库 / 朝代 / 作者（有筛选时另加「清空」）；第二层：返回行 + 候选列表（朝代/作者首项为「全部」）。
 */
final class CalligraphyOriginFilterPopup {

    /**
     * Dimension keys, compared with Model.dimension and passed to Host.onSelectDimension.
     */
    static final String DIM_STYLE   = "style";
    static final String DIM_DYNASTY = "dynasty";
    static final String DIM_AUTHOR  = "author";

    /**
     * Receives the index of the tapped row in the labels array given to bindOptions.
     */
    interface OnPick {
        void onPick(int index);
    }

    /**
     * Owns all filter state; the popup keeps none of its own and only reads Model snapshots.
     */
    interface Host {
        /** 每次重绘前取最新值 */
        Model currentModel();

        void onSelectLibrary(boolean yuanliu);

        void onSelectDimension(String dimension, String value);

        void onClearAll();
    }

    static final class Model {
        /**
         * True checks the second library label (index 1); false checks the first (index 0).
         */
        boolean yuanliu;
        /** 当前分类（风格/朝代/作者），决定勾选态 */
        String dimension = DIM_STYLE;
        /** 当前分类的过滤值（"" / "全部" 表示全部） */
        String filter    = "";
        /**
         * Candidate values, shown after the "all" row that bindValues always puts first.
         */
        List<String> dynasties = Collections.emptyList();
        List<String> authors   = Collections.emptyList();
    }

    /**
     * Sizes in dp, converted to pixels with CommonUtils2.dpToPx.
     */
    private static final int MENU_WIDTH_DP = 220;
    private static final int MARGIN_DP     = 8;
    private static final int ANCHOR_GAP_DP = 4;

    private CalligraphyOriginFilterPopup() {}

    static void show(@NonNull FragmentActivity activity, @NonNull View anchor,
                     @NonNull Host host) {
        // Returns without showing anything when the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_calligraphy_filter, null, false);
        LinearLayout container = root.findViewById(R.id.filter_container);
        final int width = CommonUtils2.dpToPx(activity, MENU_WIDTH_DP);

        // Focusable; with the background drawable and outside touch enabled, a touch outside the
        // window dismisses it.
        PopupWindow pw = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(true);
        pw.setElevation(CommonUtils2.dpToPx(activity, 3f));

        // Rows are bound before the window shows, so relayout is skipped here and measureAndShow
        // does the first sizing.
        bindRoot(activity, container, pw, host);
        measureAndShow(activity, anchor, pw, root, width);
    }

    private static void measureAndShow(@NonNull FragmentActivity activity, @NonNull View anchor,
                                       @NonNull PopupWindow pw, @NonNull View root, int width) {
        // Measures at the fixed width with unbounded height to find the content's natural height.
        root.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = cappedHeight(activity, root.getMeasuredHeight());

        final int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        final int margin = CommonUtils2.dpToPx(activity, MARGIN_DP);
        final int gap = CommonUtils2.dpToPx(activity, ANCHOR_GAP_DP);
        final int screenW = CommonUtils2.getScreenWidth(activity);
        final int screenH = CommonUtils2.getScreenHeight(activity);
        // Aligns the popup's right edge with the anchor's right edge, then keeps it inside the
        // side margins; e.g. anchor x 900, width 100, popup 660, screen 1080, margin 24 gives x =
        // 340.
        int x = loc[0] + anchor.getWidth() - width;
        x = Math.max(margin, Math.min(x, screenW - width - margin));
        int y = loc[1] + anchor.getHeight() + gap;
        // Flips above the anchor when it would run past the bottom margin; e.g. anchor top 2000,
        // height 100, gap 12, popup 800, screen 2340 gives 2912 > 2316, so y = 1188.
        if (y + h > screenH - margin) {
            y = loc[1] - h - gap;
        }
        // Keeps a flipped popup from starting above the top margin.
        y = Math.max(margin, y);
        pw.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Only the dynasty or author dimension with a non-"all" value counts; the style dimension
     * never does.
     */
    private static boolean hasActiveFilter(@NonNull Model m) {
        if (m == null || (!DIM_DYNASTY.equals(m.dimension) && !DIM_AUTHOR.equals(m.dimension)))
            return false;
        return !isAll(m.filter, "全部");
    }

    // ── 第一层：库 / 朝代 / 作者（仅箭头，无勾选）──

    private static void bindRoot(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                 @NonNull PopupWindow pw, @NonNull Host host) {
        // The same container serves every level, so old rows are removed first.
        container.removeAllViews();
        final LayoutInflater inf = LayoutInflater.from(activity);
        // The dynasty and author rows capture this snapshot's lists; bindValues reads the current
        // model again only to find the checked row.
        final Model m = host.currentModel();

        container.addView(navRow(inf, container, activity, activity.getString(R.string.calligraphy_filter_library),
                true, false, () -> bindLibrary(activity, container, pw, host)));
        container.addView(navRow(inf, container, activity, activity.getString(R.string.calligraphy_filter_dynasty),
                true, false, () -> showDynastyFilter(activity, container, pw, host, m)));
        container.addView(navRow(inf, container, activity, activity.getString(R.string.calligraphy_filter_author),
                true, false, () -> showAuthorFilter(activity, container, pw, host, m)));
        // Adds the clear row only while a dynasty or author filter is set.
        if (hasActiveFilter(m) && !isAll(m.filter, activity.getString(R.string.calligraphy_filter_all))) {
            View r = navRow(inf, container, activity, activity.getString(R.string.calligraphy_filter_clear_all),
                    false, false, () -> {
                // Clears through the host, then rebuilds this level so the clear row is checked
                // again against the host's updated model.
                host.onClearAll();
                bindRoot(activity, container, pw, host);
            });
            ((TextView) r.findViewById(R.id.title)).setTextColor(0xFFE32416);
            container.addView(r);
        }
        relayout(pw);
    }

    private static void bindLibrary(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                    @NonNull PopupWindow pw, @NonNull Host host) {
        final Model m = host.currentModel();
        final String[] labels = new String[]{
                activity.getString(R.string.calligraphy_filter_library_yuantie),
                activity.getString(R.string.calligraphy_filter_library_linti)
        };
        bindOptions(activity, container, pw, activity.getString(R.string.calligraphy_filter_library),
                labels, m.yuanliu ? 1 : 0,
                () -> bindRoot(activity, container, pw, host),
                which -> {
                    // Stays on the library level after a pick so the checkmark moves to the chosen
                    // row.
                    host.onSelectLibrary(which == 1);
                    bindLibrary(activity, container, pw, host);
                });
    }

    static void showDynastyFilter(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                  @NonNull PopupWindow pw, @NonNull Host host, @NonNull Model model) {
        bindValues(activity, container, pw, host, DIM_DYNASTY,
                activity.getString(R.string.calligraphy_filter_dynasty), model.dynasties);
    }

    static void showAuthorFilter(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                 @NonNull PopupWindow pw, @NonNull Host host, @NonNull Model model) {
        bindValues(activity, container, pw, host, DIM_AUTHOR,
                activity.getString(R.string.calligraphy_filter_author), model.authors);
    }

    private static void bindValues(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                   @NonNull PopupWindow pw, @NonNull Host host,
                                   @NonNull String dimension, @NonNull String title, List<String> values) {
        final String all = activity.getString(R.string.calligraphy_filter_all);
        final List<String> items = new ArrayList<>();
        items.add(all);
        if (values != null) items.addAll(values);
        final Model m = host.currentModel();
        // Index 0 ("all") is the default; it stays checked when the model's dimension differs, its
        // filter is "all", or the value is missing from the list.
        int selected = 0;
        if (dimension.equals(m.dimension) && !isAll(m.filter, all)) {
            // indexOf returns the first match, so with duplicate values only the first is checked.
            int idx = items.indexOf(m.filter);
            if (idx >= 0) selected = idx;
        }
        final String[] arr = items.toArray(new String[0]);
        bindOptions(activity, container, pw, title, arr, selected,
                () -> bindRoot(activity, container, pw, host),
                which -> {
                    // Index 0 passes the localized "all" label itself, which isAll also treats as
                    // "all".
                    host.onSelectDimension(dimension, arr[which]);
                    Model latest = host.currentModel();
                    // Rebinds from the latest model, since the host may have changed the candidate
                    // lists.
                    bindValues(activity, container, pw, host, dimension, title,
                            DIM_AUTHOR.equals(dimension) ? latest.authors : latest.dynasties);
                });
    }

    // ── 通用：返回 + 标题 + 分组列表（选中项显示 ✓）──

    private static void bindOptions(@NonNull FragmentActivity activity, @NonNull LinearLayout container,
                                    @NonNull PopupWindow pw, @NonNull String title,
                                    @NonNull String[] labels, int selected,
                                    @NonNull Runnable onBack, @NonNull OnPick onPick) {
        container.removeAllViews();
        final LayoutInflater inf = LayoutInflater.from(activity);
        // The title row doubles as the back row, with its arrow rotated by the rotateUp flag.
        container.addView(navRow(inf, container, activity, title, false, true, onBack));
        for (int i = 0; i < labels.length; i++) {
            final int idx = i;
            // Only the row at the selected index gets a checkmark; an out-of-range index checks
            // none.
            container.addView(optionRow(inf, container, activity, labels[i], i == selected,
                    () -> onPick.onPick(idx)));
        }
        relayout(pw);
    }

    // ── 行样式（horizontal_menu_item.xml）──

    private static View navRow(@NonNull LayoutInflater inf, @NonNull ViewGroup parent,
                               @NonNull FragmentActivity activity, @NonNull String text,
                               boolean showArrow, boolean rotateUp, @NonNull Runnable onClick) {
        View row = inf.inflate(R.layout.horizontal_menu_item, parent, false);
        TextView title = row.findViewById(R.id.title);
        ImageView check = row.findViewById(R.id.check);
        ImageView arrow = row.findViewById(R.id.arrow);
        title.setText(text);
        check.setVisibility(View.GONE);
        // Either flag shows the green arrow; rotateUp turns it 90 degrees.
        if (showArrow || rotateUp) {
            arrow.setVisibility(View.VISIBLE);
            tint(arrow, activity.getResources().getColor(R.color.green_1ABF6D));
            arrow.setRotation(rotateUp ? 90f : 0f);
        } else {
            arrow.setVisibility(View.GONE);
        }
        row.setOnClickListener(v -> onClick.run());
        return row;
    }

    private static View optionRow(@NonNull LayoutInflater inf, @NonNull ViewGroup parent,
                                  @NonNull FragmentActivity activity, @NonNull String text,
                                  boolean checked, @NonNull Runnable onClick) {
        View row = inf.inflate(R.layout.horizontal_menu_item, parent, false);
        TextView title = row.findViewById(R.id.title);
        ImageView check = row.findViewById(R.id.check);
        ImageView arrow = row.findViewById(R.id.arrow);
        title.setText(text);
        arrow.setVisibility(View.GONE);
        if (checked) {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(R.drawable.icon_check);
            tint(check, activity.getResources().getColor(R.color.menu_check_color));
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so unchecked titles line up with
            // the checked one.
            check.setVisibility(View.INVISIBLE);
            check.setImageDrawable(null);
        }
        row.setOnClickListener(v -> onClick.run());
        return row;
    }

    private static boolean isAll(String v, String all) {
        // Empty or null, the literal "全部", or the given localized label all mean no filter.
        return TextUtils.isEmpty(v) || "全部".equals(v) || (all != null && all.equals(v));
    }

    private static void tint(ImageView iv, int color) {
        Drawable d = iv.getDrawable();
        if (d == null) return;
        // mutate keeps the tint from reaching other views that share this drawable's state.
        Drawable w = DrawableCompat.wrap(d.mutate());
        DrawableCompat.setTint(w, color);
        iv.setImageDrawable(w);
    }

    private static void relayout(@NonNull PopupWindow pw) {
        // Does nothing until the window is showing; the first sizing happens in measureAndShow.
        if (!pw.isShowing()) return;
        View content = pw.getContentView();
        int w = pw.getWidth();
        content.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = cappedHeight(content.getContext(), content.getMeasuredHeight());
        // Changes only the size and keeps the window's position.
        pw.update(w, h);
    }

    private static int cappedHeight(@NonNull Context context, int measuredHeight) {
        // Caps at 70% of screen height; e.g. a 2340 px screen allows at most 1638 px.
        int maxH = (int) (CommonUtils2.getScreenHeight(context) * 0.7f);
        return Math.min(measuredHeight, maxH);
    }

}
