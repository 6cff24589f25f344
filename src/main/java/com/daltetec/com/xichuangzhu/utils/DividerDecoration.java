/*
 * Draws a horizontal line under the items of a RecyclerView. getItemOffsets reserves height pixels
 * below each item that hasLine accepts, and onDraw paints a rectangle for the same items, so both
 * use the same test. The setters return this for chaining. They only change fields that hasLine
 * and onDraw read on the next pass.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;

/**
 * A line under each item of a vertical list, inset from the left by leftInset and height px
 * thick. The first or last line can be skipped, and the whole decoration switched off.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int leftInset;
    private final int height;
    private final Paint paint = new Paint();
    private boolean skipFirst;
    private boolean skipLast;
    private boolean enabled = true;

    public DividerDecoration(Context context, int leftInset, int height) {
        this.leftInset = leftInset;
        // A height of 0 or less becomes 1, so an enabled line is always at least one pixel.
        this.height = Math.max(1, height);
        // Starts with the divider colour resource, and setColor replaces it.
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    public DividerDecoration setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public DividerDecoration setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
        return this;
    }

    public DividerDecoration setSkipLast(boolean skipLast) {
        this.skipLast = skipLast;
        return this;
    }

    public DividerDecoration setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        if (!enabled) {
            return false;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Views being removed, or not yet bound, have no adapter position and get no line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // With 5 items and skipLast, position 4 gets no line. With skipFirst, position 0 gets
        // none. With no adapter the count is 0, so skipLast compares against -1 and never matches.
        return !(skipFirst && position == 0) && !(skipLast && position == count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line runs from the left padding plus the inset to the right edge less the right
        // padding.
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            // The line starts at the child's bottom edge plus its bottom margin and is height
            // pixels tall.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
