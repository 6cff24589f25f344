/*
 * Builds the browse landing entirely in code: a vertical LinearLayout inside the scroll view
 * holds, for each section from SearchBrowseSectionOrderHelper.visibleSections, a bold title, a
 * GridLayout of tile TextViews and, when the section is cut short, a more button. bind stores the
 * tile listener and then calls refresh. refresh throws away every child and rebuilds from the
 * stored order and shown set, so calling it after those preferences change shows the new state.
 * expandedSections is the only state kept across rebuilds.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.daltetec.com.xichuangzhu.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The browse landing of the search tab: each shown section (SearchBrowseSectionOrderHelper) as a
 * title over a grid of tiles; a tap hands the tile to the listener given in bind(). A section cut to
 * its collapsed count ends in 更多分类, which shows the rest of its tiles.
 */
public class SearchBrowseLandingView extends NestedScrollView {

    public interface OnTileClickListener {
        void onTileClick(SearchBrowseModels.Tile tile);
    }

    /**
     * The scroll view's single child. NestedScrollView takes one direct child, so every section
     * goes in here.
     */
    private final LinearLayout content;
    /**
     * Section ids whose more button was tapped. Nothing removes them, so a section stays expanded
     * for the life of this view, across later refresh calls.
     */
    private final Set<String> expandedSections = new HashSet<>();
    /**
     * Null until bind. Tile taps before then do nothing.
     */
    private OnTileClickListener listener;

    public SearchBrowseLandingView(@NonNull Context context) {
        this(context, null);
    }

    public SearchBrowseLandingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBrowseLandingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        // The top padding is half the side padding, so with 16dp sides the top is 8dp.
        content.setPadding(pad, pad / 2, pad, pad);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(OnTileClickListener listener) {
        this.listener = listener;
        // The landing stays empty until bind is called, because the constructors never call
        // refresh.
        refresh();
    }

    /** Rebuilds the sections from the stored order and shown set. */
    public void refresh() {
        // Clearing first keeps repeated refresh calls from stacking duplicate sections.
        content.removeAllViews();
        Context context = getContext();
        // The column count is read once per rebuild, so a change to it shows only on the next
        // refresh.
        int columns = SearchBrowseLandingLayoutMetrics.browseColumnCount(context);
        for (SearchBrowseModels.Section section : SearchBrowseSectionOrderHelper.visibleSections(context)) {
            TextView title = new TextView(context);
            title.setText(section.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, dp(16), 0, dp(8));
            content.addView(title);

            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(columns);
            boolean expanded = expandedSections.contains(section.sectionId);
            // The tile list is chosen here rather than by hiding views. A tapped more button
            // therefore shows the extra tiles only through the rebuild it triggers.
            List<SearchBrowseModels.Tile> tiles = expanded ? section.allTiles() : section.visibleTiles();
            for (SearchBrowseModels.Tile tile : tiles) {
                grid.addView(tileView(context, tile), tileParams());
            }
            content.addView(grid, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Once the section is expanded the button is not added again, so it disappears after
            // one tap.
            if (section.showsMoreButton && !expanded) {
                TextView more = new TextView(context);
                more.setText(R.string.library_search_more_categories);
                more.setGravity(Gravity.CENTER);
                more.setPadding(0, dp(8), 0, dp(8));
                more.setOnClickListener(v -> {
                    // The id must be added before refresh so that the rebuild takes the allTiles
                    // branch for this section.
                    expandedSections.add(section.sectionId);
                    refresh();
                });
                content.addView(more);
            }
        }
    }

    private TextView tileView(Context context, SearchBrowseModels.Tile tile) {
        TextView view = new TextView(context);
        view.setText(tile.title);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(SearchBrowseLandingLayoutMetrics.tileCornerDp()));
        // An ARGB value: black at low alpha, so the tile tints whatever background is behind it.
        bg.setColor(0x14000000);
        view.setBackground(bg);
        view.setOnClickListener(v -> {
            // The listener is read at tap time, so calling bind again retargets tiles that already
            // exist.
            if (listener != null) {
                listener.onTileClick(tile);
            }
        });
        return view;
    }

    private GridLayout.LayoutParams tileParams() {
        // The column spec has weight 1. Together with width 0, this makes GridLayout split each
        // row's width equally between the columns.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        // A width of 0 leaves the size to the weight. With a content width, tiles would size to
        // their own text.
        params.width = 0;
        params.height = dp(SearchBrowseLandingLayoutMetrics.tileHeightDp());
        int margin = dp(4);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private int dp(int value) {
        // Converts dp to whole pixels. For example, 16dp at density 2.75 is 44px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
