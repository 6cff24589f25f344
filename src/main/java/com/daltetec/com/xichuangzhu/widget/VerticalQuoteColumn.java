/*
 * Lays text out as a single vertical column of characters drawn one below another, and offers
 * helpers that split text into lines, into fixed-size chunks, or into a title followed by lines.
 * createColumn and createColumnView build a standalone ColumnView, while setColumnText and
 * fillLayout put one into an existing LinearLayout and reuse it when it is the only child.
 * ColumnView.setContent turns the string into ColumnCell entries with sizes and gaps, onMeasure
 * sizes the view from their totals, and onDraw paints each cell, rotating bracket cells and
 * centring punctuation by its ink bounds. measureColumnCount builds throwaway columns to work out
 * how many characters fit in a height.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class VerticalQuoteColumn {

    /**
     * Any run of these marks, carriage returns or line feeds counts as a single break, so
     * consecutive marks yield no extra pieces.
     */
    private static final String SEPARATOR_REGEX =
            "[，。：；？「」《》！、,;:\\r\\n]+";

    private VerticalQuoteColumn() {
    }

    /**
     * Returns the trimmed, non-empty pieces between breaks in order, and null or empty input gives
     * an empty list, never null. Example: 春眠，不觉晓。 gives 春眠 and 不觉晓, and the trailing mark leaves
     * no piece after it.
     */
    public static List<String> splitText(String content) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(content)) return lines;
        String[] pieces = content.replace("\r", "").split(SEPARATOR_REGEX);
        for (String piece : pieces) {
            String trimmed = piece.trim();
            if (!TextUtils.isEmpty(trimmed)) lines.add(trimmed);
        }
        return lines;
    }

    /**
     * Calls createColumnView with the application's main typeface and seamless false, so
     * characters are drawn as given and gaps are scaled by ScreenUtils.phoneScalePx.
     */
    public static LinearLayout createColumn(Context context,
                                            String content,
                                            float textPx,
                                            int textColor,
                                            float punctuationExtraDp) {
        return createColumnView(context,
                content,
                textPx,
                textColor,
                punctuationExtraDp,
                XichuangzhuApplication.getInstance().getMainTypeface(),
                false);
    }

    /**
     * Returns a new ColumnView that has no children, draws the characters itself and measures to
     * the column's own size.
     */
    public static LinearLayout createColumnView(Context context,
                                                String content,
                                                float textPx,
                                                int textColor,
                                                float punctuationExtraDp,
                                                Typeface typeface,
                                                boolean seamless) {
        ColumnView view = new ColumnView(context);
        view.setContent(content, textPx, textColor, punctuationExtraDp, typeface, seamless);
        return view;
    }

    /**
     * A column is reused only when it is the parent's sole child. Any other arrangement returns
     * null, and fillLayout then clears the parent and adds a fresh column.
     */
    private static ColumnView findColumnView(LinearLayout parent) {
        if (parent.getChildCount() == 1 && parent.getChildAt(0) instanceof ColumnView) {
            return (ColumnView) parent.getChildAt(0);
        }
        return null;
    }

    /**
     * The same defaults as createColumn, applied to an existing layout instead of a new view.
     */
    public static void setColumnText(LinearLayout parent,
                                     String content,
                                     float textPx,
                                     int textColor,
                                     float punctuationExtraDp) {
        fillLayout(parent,
                content,
                textPx,
                textColor,
                punctuationExtraDp,
                XichuangzhuApplication.getInstance().getMainTypeface(),
                false);
    }

    public static void fillLayout(LinearLayout parent,
                                  String content,
                                  float textPx,
                                  int textColor,
                                  float punctuationExtraDp,
                                  Typeface typeface,
                                  boolean seamless) {
        // Clipping is turned off on the parent too, so drawing that reaches past a child's bounds
        // is not cut by the parent.
        parent.setClipChildren(false);
        parent.setClipToPadding(false);
        // A ColumnView passed as the parent is refilled in place instead of being given a child.
        if (parent instanceof ColumnView) {
            ((ColumnView) parent).setContent(content, textPx, textColor, punctuationExtraDp, typeface, seamless);
            return;
        }

        ColumnView existing = findColumnView(parent);
        boolean hasContent = content != null && !content.isEmpty();
        // With content, a sole existing column is refilled; without one, every child is removed
        // and a single wrap_content column is added. Without content, an existing column is
        // emptied but kept, and a parent without one is cleared.
        if (hasContent) {
            if (existing == null) {
                parent.removeAllViews();
                existing = new ColumnView(parent.getContext());
                parent.addView(existing, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            existing.setContent(content, textPx, textColor, punctuationExtraDp, typeface, seamless);
        } else if (existing != null) {
            existing.setContent("", textPx, textColor, punctuationExtraDp, typeface, seamless);
        } else {
            parent.removeAllViews();
        }
    }

    /**
     * Estimates how many characters of this size fit in availableHeightPx. A one-character column
     * gives the base height, and a two-character column adds one step of gap plus cell. Example: a
     * base of 40 and a two-character height of 88 give a step of 48, so 200 px fits (200 - 40) /
     * 48 + 1 = 4. A null context or a height of 0 or less returns 1.
     */
    public static int measureColumnCount(Context context,
                                         float contentPx,
                                         int textColor,
                                         float punctuationExtraDp,
                                         int availableHeightPx) {
        if (context == null || availableHeightPx <= 0) return 1;
        LinearLayout singleColumn = createColumn(context, "國", contentPx, textColor, punctuationExtraDp);
        // UNSPECIFIED lets ColumnView report its natural size, since resolveSize then returns the
        // content size unchanged.
        singleColumn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int baseHeight = Math.max(1, singleColumn.getMeasuredHeight());
        LinearLayout twoColumns = createColumn(context, "國國", contentPx, textColor, punctuationExtraDp);
        twoColumns.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Forcing at least base + 1 keeps the step at 1 px or more, so the division below never
        // divides by zero. A height shorter than one character still yields 1 through the outer
        // Math.max.
        int secondColumnHeight = Math.max(baseHeight + 1, twoColumns.getMeasuredHeight());
        return Math.max(1, (availableHeightPx - baseHeight) / (secondColumnHeight - baseHeight) + 1);
    }

    /**
     * The trimmed subtitle comes first when it is non-empty, followed by the body pieces from
     * splitText. A subtitle of only spaces is not empty to TextUtils, so it is added as an empty
     * string.
     */
    public static List<String> splitTitleAndBody(String subtitle, String body) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(subtitle)) result.add(subtitle.trim());
        result.addAll(splitText(body));
        return result;
    }

    /**
     * Cuts the text returned by WidgetVerticalPoetryLayout.removeWhitespace into consecutive runs
     * of chunkSize chars, with the last run possibly shorter: 7 chars at size 3 give lengths 3, 3
     * and 1. A chunkSize of 0 or less counts as 1, and null input or a result that ends up empty
     * gives an empty list.
     */
    public static List<String> splitIntoChunks(String content, int chunkSize) {
        List<String> chunks = new ArrayList<>();
        if (content == null) return chunks;
        String clean = com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout
                .removeWhitespace(content);
        if (clean.isEmpty()) return chunks;
        int size = Math.max(1, chunkSize);
        for (int i = 0; i < clean.length(); i += size) {
            int end = Math.min(clean.length(), i + size);
            chunks.add(clean.substring(i, end));
        }
        return chunks;
    }

    /**
     * A LinearLayout that paints its characters from the cells list instead of holding child
     * views. maxWidth and totalHeight are the totals built by buildCells and read by onMeasure and
     * onDraw.
     */
    public static final class ColumnView extends LinearLayout {

        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();
        private final List<ColumnCell> cells = new ArrayList<>();
        private int maxWidth;
        private int totalHeight;

        public ColumnView(Context context) {
            this(context, null);
        }

        public ColumnView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setClipChildren(false);
            setClipToPadding(false);
            // LinearLayout skips onDraw by default, and clearing this flag lets the characters be
            // painted.
            setWillNotDraw(false);
        }

        /**
         * Rebuilds all state on every call, so the cells and sizes of earlier content never carry
         * over, and a null typeface falls back to Typeface.DEFAULT. The paint is set up before
         * buildCells because the cell sizes come from its font metrics.
         */
        void setContent(String content,
                        float textSize,
                        int textColor,
                        float punctuationExtraDp,
                        Typeface typeface,
                        boolean seamless) {
            cells.clear();
            maxWidth = 0;
            totalHeight = 0;
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            } else {
                textPaint.setTypeface(Typeface.DEFAULT);
            }
            if (content != null && !content.isEmpty()) {
                buildCells(content, textSize, punctuationExtraDp, seamless);
            }
            // requestLayout is called because the measured size depends on the new cells, and
            // invalidate repaints them.
            requestLayout();
            invalidate();
        }

        private void buildCells(String content, float textSize, float punctuationExtraDp, boolean seamless) {
            List<Character> characters = com.daltetec.com.xichuangzhu.glance.config
                    .WidgetVerticalPoetryLayout.toCharacters(content);
            if (characters.isEmpty()) return;
            Context context = getContext();
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // A cell is as tall as the font's ascent-to-descent span and as wide as one sample
            // character, each at least 1 px.
            int cellHeight = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
            int cellWidth = Math.max(1, (int) Math.ceil(textPaint.measureText("国")));
            // Brackets get a square of at least 1.12 times the text size: size 40 gives ceil(44.8)
            // = 45, raised to cellWidth if that is larger.
            int squareSize = Math.max(cellWidth, (int) Math.ceil(textSize * 1.12f));
            for (int i = 0; i < characters.size(); i++) {
                char original = characters.get(i);
                int gap = 0;
                // The first character gets no gap. Each later one gets the dp spacing from
                // spacingBefore, turned into pixels with the configured text scale when seamless
                // and with ScreenUtils.phoneScalePx otherwise.
                if (i > 0) {
                    float spacingDp = com.daltetec.com.xichuangzhu.glance.config
                            .WidgetVerticalPoetryLayout.spacingBefore(characters, i, punctuationExtraDp);
                    gap = seamless
                            ? ScreenUtils.dpToPx(context, spacingDp * ScreenUtils.getConfiguredTextScale())
                            : ScreenUtils.phoneScalePx(context, spacingDp);
                }
                // In seamless mode each character goes through toVertical before drawing, and
                // otherwise it is drawn as given.
                char drawChar = seamless
                        ? com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout.toVertical(original)
                        : original;
                // A cell is a rotated bracket only when isBracket holds for the original and
                // toVertical left it unchanged, so a character that toVertical changed is drawn
                // upright.
                boolean bracket = com.daltetec.com.xichuangzhu.glance.config
                        .WidgetVerticalPoetryLayout.isBracket(original) && drawChar == original;
                // Punctuation is checked on both the original and the drawn character, and such
                // cells are stored as leftAligned so that drawCell centres them on their ink
                // bounds.
                boolean punctuation = com.daltetec.com.xichuangzhu.glance.config
                        .WidgetVerticalPoetryLayout.isPunctuation(original)
                        || com.daltetec.com.xichuangzhu.glance.config
                        .WidgetVerticalPoetryLayout.isPunctuation(drawChar);
                int itemWidth = bracket ? Math.max(cellWidth, squareSize) : cellWidth;
                int itemHeight = bracket ? Math.max(cellHeight, squareSize) : cellHeight;
                cells.add(new ColumnCell(
                        drawChar,
                        bracket,
                        punctuation,
                        gap,
                        itemWidth,
                        itemHeight));
                // The column is as wide as its widest cell and as tall as all gaps plus all cell
                // heights.
                maxWidth = Math.max(maxWidth, itemWidth);
                totalHeight += gap + itemHeight;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Padding is added to the content size, and resolveSize then honours an EXACTLY or
            // AT_MOST spec from the parent.
            int contentWidth = maxWidth + getPaddingLeft() + getPaddingRight();
            int contentHeight = totalHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(
                    resolveSize(Math.max(contentWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                    resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (cells.isEmpty() || maxWidth <= 0) return;
            int left = getPaddingLeft();
            int y = getPaddingTop();
            for (ColumnCell cell : cells) {
                // Each gap goes above its cell, and cells narrower than maxWidth, such as ordinary
                // characters beside a wider bracket, are centred across the column.
                y += cell.gap;
                int cellLeft = left + (maxWidth - cell.width) / 2;
                drawCell(canvas, cell, cellLeft, y);
                y += cell.height;
            }
        }

        /**
         * Draws one character centred in its box, and save and restore keep the rotation limited
         * to this cell.
         */
        private void drawCell(Canvas canvas, ColumnCell cell, int left, int top) {
            String value = String.valueOf(cell.character);
            float centerX = left + (float) cell.width / 2f;
            float centerY = top + (float) cell.height / 2f;
            canvas.save();
            if (cell.rotated) {
                // The rotation turns about the cell centre, so the glyph takes a quarter turn
                // clockwise in place.
                canvas.rotate(90f, centerX, centerY);
            }

            if (cell.leftAligned) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The glyph's ink bounds, measured from the drawing origin, are centred in the
                // cell, and subtracting textBounds.left and textBounds.top turns that box position
                // back into an origin. A glyph with empty bounds, such as a space, falls back to
                // baseline centring.
                textPaint.getTextBounds(value, 0, value.length(), textBounds);
                if (textBounds.width() > 0 && textBounds.height() > 0) {
                    float textLeft = left + (float) (cell.width - textBounds.width()) / 2f;
                    float textTop = top + (float) (cell.height - textBounds.height()) / 2f;
                    canvas.drawText(value,
                            textLeft - textBounds.left,
                            textTop - textBounds.top,
                            textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float baseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2f;
                    canvas.drawText(value, centerX, baseline, textPaint);
                }
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Baseline centring: ascent is negative, so with an ascent of -30 and a descent of
                // 10 the baseline falls 10 px below centerY, which centres the span from ascent to
                // descent on the cell.
                float baseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(value, centerX, baseline, textPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Immutable layout record for one character, where buildCells sets rotated for bracket cells
     * and leftAligned for punctuation cells. gap is the space above the cell in pixels, and width
     * and height give its box.
     */
    private static final class ColumnCell {
        final char character;
        final boolean rotated;
        final boolean leftAligned;
        final int gap;
        final int width;
        final int height;

        ColumnCell(char character,
                   boolean rotated,
                   boolean leftAligned,
                   int gap,
                   int width,
                   int height) {
            this.character = character;
            this.rotated = rotated;
            this.leftAligned = leftAligned;
            this.gap = gap;
            this.width = width;
            this.height = height;
        }
    }
}
