/*
 * Sets each grid item's left and bottom offsets from the two spacings given at construction.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpacing;
    private int leftSpacing;

    public GridSpacingItemDecoration(int leftSpacing, int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.leftSpacing = leftSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftSpacing;
        outRect.bottom = bottomSpacing;
        // Positions 0, 3, 6 and so on start a row in a three-column grid, so they get no left gap.
        if (parent.getChildLayoutPosition(view) % 3 == 0) {
            outRect.left = 0;
        }
    }
}
