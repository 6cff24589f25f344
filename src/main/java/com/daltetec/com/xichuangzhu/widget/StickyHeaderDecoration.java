/*
 * Draws one floating section header across the top of a RecyclerView that uses a
 * LinearLayoutManager, labelled with the group of the first visible row. Items are indexed by
 * adapter position minus headerOffset. Each entry is either a String label or an Authors entry
 * whose dynasty field gives the label. On each frame, onDrawOver picks the label, pushes the
 * header up while a String row scrolls out, and then paints the background band and the text. The
 * setters return this so they can be chained after construction.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.model.Authors;

import java.util.List;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private LayoutInflater inflater;
    // 分组条目
    private List<Object> items;
    /**
     * Number of adapter rows that come before the first entry of items. It is subtracted from the
     * visible position to index items and added back to find the on-screen row.
     */
    private int headerOffset = 0;
    private Paint paint;
    private Rect textBounds;
    // 分组背景色和文字颜色
    private int headerBackgroundColor = Color.parseColor("#FFF3F3F3");
    private int headerTextColor = Color.parseColor("#FF000000");
    private static int headerTextSize = 15;

    private int headerHeight;

    public int getHeaderOffset() {
        return headerOffset;
    }

    public StickyHeaderDecoration(
            Context context,
            List<Object> items) {
        this.items = items;
        paint = new Paint();
        textBounds = new Rect();
        // 高度为30dp
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        // 字体大小设为16sp
        headerTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        // Drawing uses the paint's text size, and setHeaderTextSize changes only the paint.
        paint.setTextSize(headerTextSize);
        paint.setAntiAlias(true);
        inflater = LayoutInflater.from(context);
    }

    public StickyHeaderDecoration setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
        return this;
    }

    public StickyHeaderDecoration setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
        return this;
    }

    public StickyHeaderDecoration setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
        return this;
    }

    public StickyHeaderDecoration setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        return this;
    }

    public StickyHeaderDecoration setHeaderTextSize(int headerTextSize) {
        paint.setTextSize(headerTextSize);
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 在条目的上方再绘制一层内容
        // 计算得到需要绘制的第一个可视条目的position
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() - getHeaderOffset();

        // Stops when there is no data or the position falls outside items. For example, an offset
        // of 1 with first visible position 0 gives pos -1, and nothing is drawn.
        if (items == null || items.isEmpty() || pos > items.size() - 1 || pos < 0)
            return;
        // 得到该条目的分类对应的标题
        Object item = items.get(pos);
        String tag;
        // String entries are their own labels. Every other entry is cast to Authors, so items must
        // hold only these two kinds.
        if (item instanceof String) {
            tag = item.toString();
        } else {
            tag = ((Authors) item).getDynasty_tr();
        }
        // 绘制头部背景和text

        View child = parent.findViewHolderForLayoutPosition(pos + getHeaderOffset()).itemView;
        boolean canvasSaved = false;
        // 当前条目即将滑出顶部时，将悬浮标题随之向上推
        if (pos + 1 < items.size() && tag != null && pos > 0) {
            if (items.get(pos) instanceof String) {
                Log.d("StickyHeader", "onDrawOver() called with: c = [" + child.getTop());
                if (child.getHeight() + child.getTop() < headerHeight) {
                    // Saved so that restore below undoes the translation and it does not carry
                    // into later drawing on this canvas.
                    c.save();
                    canvasSaved = true;
                    c.translate(0, child.getHeight() + child.getTop() - headerHeight);
                }
            }
        }

        paint.setColor(headerBackgroundColor);
        // The band spans the padded width, starts at the top padding and is headerHeight tall.
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + headerHeight, paint);
        paint.setColor(headerTextColor);
        if (tag != null) {
            paint.getTextBounds(tag, 0, tag.length(), textBounds);
            // The baseline is the top padding plus headerHeight minus (half the header minus half
            // the text height), which centres the text vertically. For example, a 90 px header and
            // 30 px text bounds put the baseline 60 px below the top padding. The x position uses
            // the row's left padding to line up with the row content.
            c.drawText(tag, child.getPaddingLeft(), parent.getPaddingTop() + headerHeight - (headerHeight / 2 - textBounds.height() / 2), paint);
        }

        if (canvasSaved) {
            c.restore();
        }
    }

    private void drawHeader(Canvas c, int offsetY, int top, View child, RecyclerView.LayoutParams layoutParams, int pos) {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
