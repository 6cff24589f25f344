/*
 * Turns RecyclerView scroll callbacks into page-change events for a snapping pager. Scroll deltas
 * and state changes pass straight to the registered listener. When scrolling settles, the page
 * index comes from the view the snap helper picks. Nothing is reported until a listener is set.
 */
package com.daltetec.com.xichuangzhu.post.pager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class PagerScrollListener extends RecyclerView.OnScrollListener {
    public interface OnPageChangeListener {

        void onPageSelected(int position);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Starts at NO_POSITION so the first settle always reports a page, even page 0.
     */
    private int currentPosition = RecyclerView.NO_POSITION;
    private SnapHelper snapHelper;
    private OnPageChangeListener pageListener;

    public PagerScrollListener(SnapHelper helper) {
        this.snapHelper = helper;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (pageListener != null) {
            pageListener.onScrolled(recyclerView, dx, dy);
        }
    }


    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snap = snapHelper.findSnapView(layoutManager);

        // With no snap view, such as in an empty list, the page falls back to 0.
        int position = 0;
        if (snap != null) {
            position = layoutManager.getPosition(snap);
        }

        if (pageListener != null) {
            pageListener.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Only a changed page is reported, and currentPosition is tracked only while a
                // listener is set.
                if (currentPosition != position) {
                    currentPosition = position;
                    pageListener.onPageSelected(position);
                }
            }
        }

    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
    }
}
