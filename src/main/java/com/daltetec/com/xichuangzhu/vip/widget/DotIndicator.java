/*
 * Draws a row of round page dots for a RecyclerView and keeps one dot highlighted for the item the
 * PagerSnapHelper settles on. attachTo wires the snap helper and a scroll listener. setPageCount
 * rebuilds the dot views. Scroll callbacks and setCurrentItem both feed updateDots, which clamps
 * the index, picks a sliding window of pages and restyles every dot. The fields selectedIndex and
 * windowStart remember what was last drawn, so repeated scroll events at the same page skip the
 * redraw. setPageCount builds nothing until attachTo has supplied a container.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class DotIndicator {

    /**
     * Caps the number of dot views; with more pages than this, the dots show a window of seven
     * consecutive pages.
     */
    private static final int MAX_VISIBLE_DOTS = 7;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<View> dots = new ArrayList<>();

    private LinearLayout container;
    private RecyclerView recyclerView;

    private int pageCount;
    /**
     * -1 means nothing has been drawn yet; a clamped index is never negative, so the first
     * unforced update always redraws.
     */
    private int selectedIndex = -1;
    private int windowStart = -1;
    private Context context;

    public DotIndicator(Context context) {
        this.context = context;
    }

    /**
     * Unhooks the listener from any previous RecyclerView so it stops driving these dots.
     * recyclerView must not be null, because the listener is added to it unconditionally. Its
     * context replaces the one given to the constructor.
     */
    public void attachTo(RecyclerView recyclerView, LinearLayout container) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }

        this.recyclerView = recyclerView;
        this.container = container;
        if (recyclerView != null) {
            context = recyclerView.getContext();
        }

        if (container != null) {
            container.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The snap helper makes items settle one at a time, and its findSnapView later tells which
        // item counts as current.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Highlights the target at once with force rather than waiting for scroll callbacks; an index
     * past the end is clamped to the last page in updateDots.
     */
    public void setCurrentItem(int index, boolean smoothScroll) {
        if (recyclerView == null || index < 0) {
            return;
        }

        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(index);
        } else {
            recyclerView.scrollToPosition(index);
        }
        updateDots(index, true);
    }

    /**
     * Negative counts become 0, and the remembered state is reset so the rebuild redraws. With 0
     * or 1 pages the container is hidden and no dots exist, which turns updateDots into a no-op.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        selectedIndex = -1;
        windowStart = -1;

        if (container == null) {
            return;
        }

        container.removeAllViews();
        dots.clear();

        if (this.pageCount <= 1) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        // For example, 12 pages give 7 dots and 4 pages give 4 dots.
        int visibleDots = Math.min(this.pageCount, MAX_VISIBLE_DOTS);
        // The gap is applied as a left margin on every dot except the first, so the row has no
        // leading space.
        int gap = CommonUtils2.dpToPx(context, 8);

        for (int i = 0; i < visibleDots; i++) {
            View dot = new View(context);
            // Starts at 7dp, the same as the unselected size that updateDots applies.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CommonUtils2.dpToPx(context, 7),
                    CommonUtils2.dpToPx(context, 7)
            );
            if (i > 0) {
                params.leftMargin = gap;
            }
            dot.setLayoutParams(params);
            dots.add(dot);
            container.addView(dot);
        }

        updateDots(0, true);
    }

    /**
     * The parameters and locals shadow the fields of the same names, so this. is used to store
     * them. force skips the no-change check; scroll-driven calls pass false.
     */
    private void updateDots(int selectedIndex, boolean force) {
        if (dots.isEmpty() || pageCount <= 1 || context == null) {
            return;
        }

        // With 12 pages, index 20 becomes 11 and index -2 becomes 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, pageCount - 1));
        int windowStart = computeWindowStart(selectedIndex);

        if (!force && selectedIndex == this.selectedIndex && windowStart == this.windowStart) {
            return;
        }

        this.selectedIndex = selectedIndex;
        this.windowStart = windowStart;

        int selectedColor = ContextCompat.getColor(context, 2131100669);
        int unselectedColor = ContextCompat.getColor(context, 2131100670);
        int selectedSize = CommonUtils2.dpToPx(context, 8);
        // The selected dot is drawn 1dp larger than the others.
        int unselectedSize = CommonUtils2.dpToPx(context, 7);

        // Dot i stands for page windowStart + i, and at most one dot matches the selected page.
        // With windowStart 2 and page 5 selected, dot 3 is highlighted.
        for (int i = 0; i < dots.size(); i++) {
            int pageIndex = windowStart + i;
            boolean selected = pageIndex == selectedIndex;
            View dot = dots.get(i);
            int size = selected ? selectedSize : unselectedSize;

            // Params always exist here, because setPageCount gave every dot its own LayoutParams.
            ViewGroup.LayoutParams params = dot.getLayoutParams();
            params.width = size;
            params.height = size;
            dot.setLayoutParams(params);

            // Each dot gets a fresh oval drawable on every redraw, so changing one dot's color
            // never affects another.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(selected ? selectedColor : unselectedColor);
            dot.setBackground(drawable);

            // Resets alpha and scale to their defaults on every redraw.
            dot.setAlpha(1f);
            dot.setScaleX(1f);
            dot.setScaleY(1f);
        }
    }

    /**
     * Puts the selected page on the fourth dot (offset 3) when it can, and pins the window to
     * either end otherwise. With 12 pages: page 0 gives -3, so 0; page 6 gives 3; page 10 gives 7,
     * which is over 12 - 7 = 5, so 5. The window is then pages 5 to 11, and page 10 is the sixth
     * dot.
     */
    private int computeWindowStart(int selectedIndex) {
        if (pageCount <= MAX_VISIBLE_DOTS) {
            return 0;
        }

        int start = selectedIndex - 3;
        if (start < 0) {
            return 0;
        }
        if (start > pageCount - MAX_VISIBLE_DOTS) {
            return pageCount - MAX_VISIBLE_DOTS;
        }
        return start;
    }

    /**
     * Maps the view the snap helper would settle on to its adapter position. It quietly returns
     * when there is no layout manager, no snap view or no bound position.
     */
    private void updateSnapPosition() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }

        int position = layoutManager.getPosition(snapView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        updateDots(position, false);
    }

    /**
     * The idle state catches the page that is finally reached after a fling, and onScrolled
     * updates while pages pass by. Scroll events with no horizontal movement are ignored.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateSnapPosition();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0) {
                updateSnapPosition();
            }
        }
    };
}
