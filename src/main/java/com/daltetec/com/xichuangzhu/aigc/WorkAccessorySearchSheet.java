/*
 * Shows keyword search results for translation, appreciation and introduction texts in a bottom
 * sheet built entirely in code. search trims the keyword, builds the dialog once and reuses it,
 * and then startSearch asks WorkAccessorySearchHelper for all kinds; refreshContent redraws the
 * sections when the answer arrives. requestId is the shared token that drops stale answers,
 * because each new search and each dismiss advances it. Each section first shows up to four rows
 * plus a "show more" row that expands only that kind, and tapping a result hands it to the
 * ResultClickListener.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.SearchCardResultItem;
import com.daltetec.com.xichuangzhu.search.SearchHighlight;
import com.daltetec.com.xichuangzhu.search.WorkAccessorySearchHelper;
import com.daltetec.com.xichuangzhu.search.WorkAccessorySearchKind;
import com.daltetec.com.xichuangzhu.search.WorkAccessorySearchResult;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

final class WorkAccessorySearchSheet {

    /**
     * Receives the tapped result; the sheet itself is not dismissed by the tap.
     */
    interface ResultClickListener {
        void onResultSelected(@NonNull WorkAccessorySearchResult result);
    }

    /**
     * Rows a section shows before it is expanded.
     */
    private static final int MAX_PREVIEW_COUNT = 4;
    /**
     * Order in which sections appear; results for any kind not listed here are never displayed.
     */
    private static final WorkAccessorySearchKind[] SECTION_KINDS = {
            WorkAccessorySearchKind.TRANSLATION,
            WorkAccessorySearchKind.APPRECIATION,
            WorkAccessorySearchKind.INTRO
    };

    /**
     * Marks views that clearSections may remove; the progress bar and empty text carry no tag and
     * are kept across redraws.
     */
    private static final String TAG_SECTION = "section";

    private final Context context;
    private final ResultClickListener listener;
    /**
     * Per-kind expanded flag; a missing entry means collapsed, and the map is cleared whenever a
     * new search starts.
     */
    private final Map<WorkAccessorySearchKind, Boolean> expandedKinds =
            new EnumMap<>(WorkAccessorySearchKind.class);

    private BottomSheetDialog sheet;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView emptyView;

    private String keyword = "";
    /**
     * Advanced by every startSearch and dismiss; a search callback applies its results only if the
     * value it captured still matches.
     */
    private int requestId;
    /**
     * False while a request is in flight; it drives the progress bar and the duplicate-search
     * check in search.
     */
    private boolean loaded;
    private Map<WorkAccessorySearchKind, List<WorkAccessorySearchResult>> results =
            new EnumMap<>(WorkAccessorySearchKind.class);

    WorkAccessorySearchSheet(@NonNull Context context, @NonNull ResultClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void search(String keyword) {
        String trimmed = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return;
        }
        // Repeating the same keyword while the sheet is open with results loaded does nothing, so
        // expanded sections survive; if results are still loading, the search restarts.
        if (sheet != null && sheet.isShowing()
                && trimmed.equals(this.keyword) && loaded) {
            return;
        }
        this.keyword = trimmed;
        expandedKinds.clear();
        // Does nothing after the first call, so the same dialog and views are reused across
        // searches.
        buildSheet();
        if (!sheet.isShowing()) {
            sheet.show();
        }
        startSearch();
    }

    void dismiss() {
        // Advancing the token makes any search still in flight discard its result when it returns.
        requestId++;
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    private void buildSheet() {
        if (sheet != null) {
            return;
        }
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.shape_aigc_bottom_sheet_bg);
        // Clips children to the rounded background so content does not draw past the corners.
        container.setClipToOutline(true);
        container.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        container.setPadding(0, 0, 0, DensityUtils.dp2px(context, 16));

        View dragHandle = new View(context);
        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, 32),
                DensityUtils.dp2px(context, 4));
        dragParams.gravity = Gravity.CENTER_HORIZONTAL;
        dragParams.topMargin = DensityUtils.dp2px(context, 10);
        dragParams.bottomMargin = DensityUtils.dp2px(context, 6);
        dragHandle.setLayoutParams(dragParams);
        dragHandle.setBackgroundResource(R.drawable.shape_create_drag_handle);
        container.addView(dragHandle);

        scrollView = new NestedScrollView(context);
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = DensityUtils.dp2px(context, 24);
        progressBar.setLayoutParams(progressParams);
        contentLayout.addView(progressBar);

        emptyView = new TextView(context);
        emptyView.setText(R.string.generate_work_accessory_search_empty);
        emptyView.setTextColor(ContextCompat.getColor(context, R.color.ios_text_secondary));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyView.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dp2px(context, 20);
        emptyView.setPadding(pad, DensityUtils.dp2px(context, 24),
                pad, DensityUtils.dp2px(context, 8));
        emptyView.setVisibility(View.GONE);
        contentLayout.addView(emptyView);

        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        container.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        sheet = new BottomSheetDialog(context, R.style.CreateBottomSheetDialog);
        sheet.setContentView(container);
        sheet.setDismissWithAnimation(true);
        // Behaviour setup waits until the dialog is shown, because that is when the
        // design_bottom_sheet container is looked up.
        sheet.setOnShowListener(this::onSheetShown);
    }

    private void onSheetShown(DialogInterface dialog) {
        applyBehavior();
    }

    private void applyBehavior() {
        if (sheet == null) {
            return;
        }
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.setBackgroundResource(R.drawable.shape_aigc_bottom_sheet_bg);
        bottomSheet.setClipToOutline(true);
        bottomSheet.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Caps the sheet at 72% of screen height; fitToContents with skipCollapsed opens it fully
        // expanded at its content height.
        behavior.setMaxHeight((int) (screenHeight * 0.72f));
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setShouldRemoveExpandedCorners(false);
        behavior.setDraggable(true);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The scroll area is sized separately, after layout, so that long content scrolls inside
        // the capped sheet.
        scheduleHeightAdjust();
    }

    private void scheduleHeightAdjust() {
        if (scrollView == null) {
            return;
        }
        scrollView.post(this::adjustHeight);
    }

    private void adjustHeight() {
        if (scrollView == null) {
            return;
        }
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Same 72% cap minus 48 dp; for example, a 2000 px screen at density 3 gives 1440 − 144 =
        // 1296 px.
        int maxScroll = (int) (screenHeight * 0.72f) - DensityUtils.dp2px(context, 48);
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Read after a post, so the measured height is available; taller content gets a fixed
        // height and scrolls, and shorter content wraps.
        int contentHeight = contentLayout.getHeight();
        if (contentHeight > maxScroll) {
            lp.height = maxScroll;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(lp);
    }

    private void startSearch() {
        // The captured token and keyword belong to this request; results arriving after a newer
        // request or a dismiss are ignored.
        final int currentRequest = ++requestId;
        final String searchKeyword = keyword;
        loaded = false;
        // Results are emptied and redrawn before the request, so the previous keyword's sections
        // are replaced by the spinner while loading.
        results = new EnumMap<>(WorkAccessorySearchKind.class);
        refreshContent();
        WorkAccessorySearchHelper.searchAll(context, searchKeyword, 12, kindResults -> {
            if (currentRequest != requestId) {
                return;
            }
            // A null answer is treated as an empty map, so the empty text is shown instead of
            // failing.
            results = kindResults != null
                    ? kindResults
                    : new EnumMap<>(WorkAccessorySearchKind.class);
            loaded = true;
            refreshContent();
        });
    }

    private void refreshContent() {
        if (contentLayout == null) {
            return;
        }
        progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
        // Old sections are always removed first, so repeated redraws do not stack duplicate cards.
        clearSections();

        if (!loaded) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        boolean hasAny = false;
        for (WorkAccessorySearchKind kind : SECTION_KINDS) {
            List<WorkAccessorySearchResult> list = results.get(kind);
            if (list == null || list.isEmpty()) {
                continue;
            }
            hasAny = true;
            addSection(kind, list);
        }
        emptyView.setVisibility(hasAny ? View.GONE : View.VISIBLE);
        // The content height has changed, so the scroll cap is recomputed after the next layout.
        scheduleHeightAdjust();
    }

    private void clearSections() {
        // Walks backwards so that removing a child does not shift the indexes of children not yet
        // visited.
        for (int i = contentLayout.getChildCount() - 1; i >= 0; i--) {
            View child = contentLayout.getChildAt(i);
            Object tag = child.getTag();
            if (TAG_SECTION.equals(tag)) {
                contentLayout.removeViewAt(i);
            }
        }
    }

    private void addSection(@NonNull WorkAccessorySearchKind kind,
                            @NonNull List<WorkAccessorySearchResult> items) {
        TextView heading = new TextView(context);
        heading.setTag(TAG_SECTION);
        heading.setText(kind.titleRes);
        heading.setTextColor(ContextCompat.getColor(context, R.color.ios_text_secondary));
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad16 = DensityUtils.dp2px(context, 16);
        int pad8 = DensityUtils.dp2px(context, 8);
        heading.setPadding(DensityUtils.dp2px(context, 32),
                DensityUtils.dp2px(context, 12),
                pad16,
                pad8);
        contentLayout.addView(heading);

        LinearLayout card = new LinearLayout(context);
        card.setTag(TAG_SECTION);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.system_secondary_background));
        bg.setCornerRadius(DensityUtils.dp2px(context, 16));
        card.setBackground(bg);
        card.setClipToOutline(true);
        card.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dp2px(context, 16);
        cardParams.setMargins(margin, 0, margin, margin);
        card.setLayoutParams(cardParams);

        boolean expanded = Boolean.TRUE.equals(expandedKinds.get(kind));
        // Example: 6 results, collapsed, give 4 rows followed by the "show more" row; once
        // expanded, all 6 rows are shown.
        int showCount = expanded ? items.size() : Math.min(MAX_PREVIEW_COUNT, items.size());
        int highlightColor = ContextCompat.getColor(context, R.color.ios_blue);

        for (int i = 0; i < showCount; i++) {
            WorkAccessorySearchResult result = items.get(i);
            SearchCardResultItem item = SearchCardResultItem.accessory(result);
            View row = View.inflate(context, R.layout.layout_generate_work_accessory_result, null);
            TextView title = row.findViewById(R.id.tv_result_title);
            TextView author = row.findViewById(R.id.tv_result_author);
            TextView preview = row.findViewById(R.id.tv_result_preview);
            View divider = row.findViewById(R.id.line);
            View bottomDivider = row.findViewById(R.id.v_line);

            if (divider != null) {
                // The top divider is always hidden; rows are separated only by their bottom
                // divider.
                divider.setVisibility(View.GONE);
            }

            // Each visible text has occurrences of the keyword marked in the highlight colour.
            title.setText(SearchHighlight.mark(item.title, keyword, highlightColor));
            if (TextUtils.isEmpty(item.authorLine)) {
                author.setVisibility(View.GONE);
            } else {
                author.setVisibility(View.VISIBLE);
                author.setText(SearchHighlight.mark(item.authorLine, keyword, highlightColor));
            }
            if (TextUtils.isEmpty(item.preview)) {
                preview.setVisibility(View.GONE);
            } else {
                preview.setVisibility(View.VISIBLE);
                preview.setText(SearchHighlight.mark(item.preview, keyword, highlightColor));
            }

            // The bottom divider is hidden only when nothing follows in the card: with 6 collapsed
            // items row 4 keeps it because the more row follows, while with 3 items row 3 hides
            // it.
            boolean isLast = i == showCount - 1 && (expanded || items.size() <= MAX_PREVIEW_COUNT);
            if (bottomDivider != null) {
                bottomDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            }

            row.setOnClickListener(v -> onResultClick(result, v));
            card.addView(row);
        }

        if (!expanded && items.size() > MAX_PREVIEW_COUNT) {
            View moreRow = View.inflate(context, R.layout.layout_generate_work_accessory_more, null);
            TextView moreLabel = moreRow.findViewById(R.id.tv_more_label);
            if (moreLabel != null) {
                moreLabel.setText(getShowMoreLabelRes(kind));
            }
            moreRow.setOnClickListener(v -> onShowMoreClick(kind, v));
            card.addView(moreRow);
        }

        contentLayout.addView(card);
    }

    private int getShowMoreLabelRes(WorkAccessorySearchKind kind) {
        // APPRECIATION and any kind not matched above both fall through to the appreciation label.
        switch (kind) {
            case TRANSLATION:
                return R.string.mine_mood_show_more_translation;
            case INTRO:
                return R.string.mine_mood_show_more_intro;
            case APPRECIATION:
            default:
                return R.string.mine_mood_show_more_appreciation;
        }
    }

    private void onShowMoreClick(@NonNull WorkAccessorySearchKind kind, @NonNull View view) {
        // Only this kind expands, the state lasts until the next new search, and the whole content
        // is rebuilt to show the extra rows.
        expandedKinds.put(kind, Boolean.TRUE);
        refreshContent();
    }

    private void onResultClick(@NonNull WorkAccessorySearchResult result, @NonNull View view) {
        if (listener != null) {
            listener.onResultSelected(result);
        }
    }
}
