/*
 * Spaces and paints grid lines for a RecyclerView. getItemOffsets reserves size pixels to the
 * right of and below each cell. It drops the right gap on a row's last column and the bottom gap
 * on the last row. onDraw asks getItemOffsets again for every visible child and fills exactly
 * those gaps. Any layout manager other than GridLayoutManager is handled as a single column.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;

/**
 * Grid lines for a GridLayoutManager list: a line of size px right of every cell but the last in
 * its row, and under every cell but those of the last row, in the divider colour.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();

    public GridDividerDecoration(Context context, int size) {
        // At least one pixel, so a zero or negative size still leaves a visible line.
        this.size = Math.max(1, size);
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount(parent);
        int count = state.getItemCount();
        // Each item is counted as one span. With 3 spans, position 2 gives 3 % 3 == 0 and so ends
        // its row.
        boolean lastColumn = (position + 1) % spans == 0;
        // The last row holds (count - 1) % spans + 1 items. With 7 items in 3 spans that is 1, so
        // only position 6 is in it; with 6 items it is 3, so positions 3 to 5.
        boolean lastRow = position >= count - ((count - 1) % spans + 1);
        outRect.set(0, 0, lastColumn ? 0 : size, lastRow ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            if (offsets.right > 0) {
                // The vertical line runs down through the bottom gap too, so it also covers the
                // corner where the two gaps cross.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + offsets.bottom, paint);
            }
            if (offsets.bottom > 0) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }
}
