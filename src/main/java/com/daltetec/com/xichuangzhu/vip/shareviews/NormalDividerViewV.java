/*
 * Lays out a work's content as vertical text columns inside a horizontal LinearLayout, with 2 px
 * rule views between columns. Each setText rebuilds everything. Lines come from
 * QuoteLayoutHelper.splitLines and are grouped into columns that fit the optional height cap from
 * setColumnMaxHeightPx. Each view is inserted at index 0, so the first column ends up rightmost.
 * getSize returns the length of the longest column.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

public class NormalDividerViewV extends LinearLayout {
    private static final String TAG = "NormalDividerViewV=";
    private Context context;
    /**
     * horizontalPadding is used as the top and bottom padding of each column, and it is subtracted
     * twice from the height cap.
     */
    private int verticalPadding;
    private int horizontalPadding;
    private int columnSpacing = 20; // 默认值 20px
    
    private boolean useSpecialFont = false;
    private boolean useGroupFont = false;

    private int maxLineLength = 16;
    private float fontSize = 16.0f;
    private Works works;
    /** 单列最大高度 px */
    private int columnMaxHeight = 0;

    public NormalDividerViewV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBaselineAligned(false);
        setGravity(Gravity.TOP);
        horizontalPadding = CommonUtils2.dpToPx(context, 15);
        verticalPadding = CommonUtils2.dpToPx(context, 10);

        columnSpacing = CommonUtils2.dpToPx(context, 6);
     
    }

    public int getSize() {
        return maxLineLength;
    }

    /**
     * 设置单列最大高度（px），影响分列计算，并按已设置的作品重新排版。
     */
    public void setColumnMaxHeightPx(int maxHeightPx) {
        // The cap is clamped to at least 1, so a cap is always active after this call. The view is
        // rebuilt only if a work was already set.
        this.columnMaxHeight = Math.max(1, maxHeightPx);
        if (works != null) {
            setText(works);
        }
    }

    public void setText(Works works) {
        this.works = works;
        // The share-specific font preference falls back to the general poetry one. An empty id or
        // one particular id sets useSpecialFont, another particular id sets useGroupFont, and any
        // other id clears both.
        String fontId = AppPrefs.getString3(context, "FONT_GROUP_POETRY_SHARE");

        if (TextUtils.isEmpty(fontId)) {
            fontId = AppPrefs.getString3(context, "FONT_GROUP_POETRY");
        }

        if (!TextUtils.isEmpty(fontId) && !fontId.equals("5c0b87a9303f39005f7233e5")) {
            if (fontId.equals("5c00a330808ca400729ac8d9")) {
                useGroupFont = true;
                useSpecialFont = false;
            } else {
                useSpecialFont = false;
                useGroupFont = false;
            }
        } else {
            useSpecialFont = true;
            useGroupFont = false;
        }

        String content = works.getContent();
        if (content == null) {
            content = "";
        }

        String[] lines = QuoteLayoutHelper.splitLines(context,content);
        fontSize = PoemShareLayout.getVerticalContentFontSize();
        int halfLineSpacing = PoemShareLayout.getVerticalLineHalfSpacingPx(context);
        int textColor = getResources().getColor(R.color.translate_text_color);
        
        int maxLinesPerColumn = Integer.MAX_VALUE;

        if (columnMaxHeight > 0) {
            // The cap minus top and bottom padding, floored at 1, is turned into a line count by
            // QuoteLayoutHelper; without a cap the count stays Integer.MAX_VALUE.
            int availableHeight = Math.max(1, columnMaxHeight - 2 * horizontalPadding);
            maxLinesPerColumn = QuoteLayoutHelper.countLinesInHeight(context,fontSize, PoemShareLayout.getVerticalContentLetterSpacing(), availableHeight);
        }
        
        removeAllViews();
        setClipChildren(false);
        setClipToPadding(false);

        // 0 is passed instead of Integer.MAX_VALUE when no cap was set.
        List<String> columns = QuoteLayoutHelper.splitArrayIntoChunks(lines, maxLinesPerColumn == Integer.MAX_VALUE ? 0 : maxLinesPerColumn);
        
        // Starts at 1, so getSize is never 0, even for empty content.
        maxLineLength = 1;
        for (String column : columns) {
            if (column != null) {
                maxLineLength = Math.max(maxLineLength, column.length());
            }
        }
        Log.i(TAG, "lineSpacing====" + columnSpacing + "==" + maxLineLength + "=" + works.isShi());
        
        for (int i = 0; i < columns.size(); i++) {
            // Inserting at index 0 reverses the order: after column 1 the children are [column 1,
            // rule, column 0]. Each rule therefore sits between consecutive columns, and the first
            // column is rightmost.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.line));
                LayoutParams lp = new LayoutParams(2, LayoutParams.MATCH_PARENT);
                lp.rightMargin = halfLineSpacing;
                lp.gravity = Gravity.TOP;
                addView(line, 0, lp);
            }

            String columnText = columns.get(i);
            View lineView = QuoteLayoutHelper.createLineView(context, columnText, fontSize, textColor, PoemShareLayout.getVerticalContentLetterSpacing());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = halfLineSpacing;
            lp.gravity = Gravity.TOP;
            lineView.setPadding(0, horizontalPadding, 0, horizontalPadding);
            addView(lineView, 0, lp);
        }
    }
}
