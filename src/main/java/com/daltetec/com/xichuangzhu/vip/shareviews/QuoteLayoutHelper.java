/*
 * Lays out quote text in a LinearLayout as a row of one-character-wide columns. Text is stripped
 * of whitespace and cut into fixed-size chunks whose length comes from the available height. Each
 * chunk becomes a poetry-styled FontTextView built by ShareTextHelper. Height and character count
 * convert both ways through one stride, the scaled text size plus the scaled line spacing, so
 * maxCharsForHeight and heightForChars round-trip.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.glance.config.CharOrientation;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.VerticalQuoteColumn;

import java.util.ArrayList;
import java.util.List;

final class QuoteLayoutHelper {

    private QuoteLayoutHelper() {
    }

    static void addLinesToLayout(LinearLayout layout,
                                 List<String> lines,
                                 float textSizeSp,
                                 int textColor,
                                 int chunkSpacingPx,
                                 float lineSpacingSp) {
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        if (lines == null || lines.isEmpty()) {
            return;
        }
        Context context = layout.getContext();
        for (int i = lines.size() - 1; i >= 0; i--) {
            FontTextView lineView = createLineView(
                    context,
                    lines.get(i),
                    textSizeSp,
                    textColor,
                    lineSpacingSp
            );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.leftMargin = i == lines.size() - 1 ? 0 : chunkSpacingPx;
            layout.addView(lineView, params);
        }
    }

    /**
     * textHeight is in pixels. A non-positive height means no limit, so the whole text becomes one
     * chunk.
     */
    static void layoutText(LinearLayout layout,
                           String text,
                           int textHeight,
                           float textSizeSp,
                           int textColor,
                           int chunkSpacingPx,
                           float lineSpacingSp) {
        int charsPerLine = maxCharsForHeight(layout.getContext(), textSizeSp, lineSpacingSp, textHeight);
        layoutLines(layout, text, charsPerLine, textSizeSp, textColor, chunkSpacingPx, lineSpacingSp);
    }

    static void layoutLines(LinearLayout layout,
                            String text,
                            int maxCharsPerLine,
                            float textSizeSp,
                            int textColor,
                            int chunkSpacingPx,
                            float lineSpacingSp) {
        // Existing children are removed first, so repeated calls replace the content rather than
        // append to it.
        layout.removeAllViews();
        addLinesToLayout(
                layout,
                splitIntoChunks(text, maxCharsPerLine),
                textSizeSp,
                textColor,
                chunkSpacingPx,
                lineSpacingSp
        );
    }

    static FontTextView createLineView(Context context,
                                       String text,
                                       float textSizeSp,
                                       int textColor,
                                       float lineSpacingSp) {
        // Text size uses the system sp conversion, while spacing uses ShareTextHelper.toPixels, so
        // the two scale differently.
        float textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp,
                context.getResources().getDisplayMetrics()
        );
        int lineSpacingPx = ShareTextHelper.toPixels(context, lineSpacingSp);
        return ShareTextHelper.createPoetryTextView(
                context,
                text,
                textSizePx,
                textColor,
                lineSpacingPx
        );
    }

    static boolean isVerticalMode(Context context) {
        return PoetryShareActivity.isFromPostCardContext(context);
    }

    /**
     * Measures a one-glyph and a two-glyph view unconstrained; their height difference is the
     * per-character step. With heights of 40 px and 70 px, a 200 px height gives 1 + 160 / 30 = 6
     * lines. The two-glyph height is forced above the one-glyph height so the divisor is at least
     * 1, and heights below one glyph still return 1.
     */
    static int countLinesInHeight(Context context, float textSizeSp, float lineSpacingSp, int heightPx) {
        if (heightPx <= 0) return 1;
        FontTextView tv1 = createLineView(context, "\u570b", textSizeSp, Color.BLACK, lineSpacingSp);
        tv1.measure(0, 0);
        int strideWithOneChar = Math.max(1, tv1.getMeasuredHeight());

        FontTextView tv2 = createLineView(context, "\u570b\u570b", textSizeSp, Color.BLACK, lineSpacingSp);
        tv2.measure(0, 0);
        int heightWithTwoChars = Math.max(strideWithOneChar + 1, tv2.getMeasuredHeight());

        int strideDelta = heightWithTwoChars - strideWithOneChar;
        int residual = heightPx - strideWithOneChar;
        int fullAdditionalLines = residual / strideDelta;
        return Math.max(1, 1 + fullAdditionalLines);
    }

    static int maxCharsForHeight(Context context, float textSizeSp, float lineSpacingSp, int heightPx) {
        // Integer.MAX_VALUE means no limit on characters per chunk.
        if (heightPx <= 0) return Integer.MAX_VALUE;
        float stride = charStepSize(context, textSizeSp, lineSpacingSp);
        if (stride <= 0f) return Integer.MAX_VALUE;
        int spacingPx = ShareTextHelper.toPixels(context,lineSpacingSp);
        // One spacing is added back because the last character has no spacing after it. With 20 px
        // text, 4 px spacing and a 100 px height, (100 + 4) / 24 floors to 4.
        int strideInt = (int) Math.floor((heightPx + spacingPx) / stride);
        return Math.max(1, strideInt);
    }

    static String[] splitLines(Context context, String text) {
        String content = text == null ? "" : text;
        if (isVerticalMode(context)) {
            List<String> lines = VerticalQuoteColumn.splitText(content);
            return lines.toArray(new String[0]);
        }
        // Outside vertical mode, carriage returns are dropped and lines are split on newlines.
        // Null or empty text gives one empty entry, and String.split discards trailing empty
        // lines.
        return content.replace("\r", "").split("\n");
    }

    static int heightForChars(Context context, float textSizeSp, float lineSpacingSp, int maxChars) {
        if (maxChars <= 0) return 0;
        float stride = charStepSize(context, textSizeSp, lineSpacingSp);
        if (stride <= 0f) return 0;
        // This is the inverse of maxCharsForHeight: 4 characters with a 24 px stride and 4 px
        // spacing need 92 px, and 92 px maps back to 4.
        return Math.max(0, Math.round(maxChars * stride - ShareTextHelper.toPixels(context, lineSpacingSp)));
    }

    private static float charStepSize(Context context, float textSizeSp, float lineSpacingSp) {
        float textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp,
                context.getResources().getDisplayMetrics()
        );
        int lineSpacingPx = ShareTextHelper.toPixels(context,lineSpacingSp);
        return textSizePx + lineSpacingPx;
    }

    static List<String> splitIntoChunks(String text, int lineSize) {
        List<String> chunks = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return chunks;
        }
        String normalized = CharOrientation.removeWhitespace(text);
        if (normalized.isEmpty()) {
            return chunks;
        }
        // Non-positive sizes become 1, so the loop always advances; for example, "ABCDEFG" with
        // size 3 gives ABC, DEF and G.
        int safeLineSize = Math.max(1, lineSize);
        for (int start = 0; start < normalized.length(); start += safeLineSize) {
            int end = Math.min(normalized.length(), start + safeLineSize);
            chunks.add(normalized.substring(start, end));
        }
        return chunks;
    }

    static List<String> splitArrayIntoChunks(String[] rawLines, int maxChars) {
        List<String> result = new ArrayList<>();
        if (rawLines == null) return result;
        // A non-positive maxChars means no limit. Each entry is chunked on its own, so no chunk
        // spans two input lines, and null or whitespace-only entries are skipped.
        int safeSize = maxChars <= 0 ? Integer.MAX_VALUE : Math.max(1, maxChars);
        for (String raw : rawLines) {
            if (raw == null) continue;
            String normalized = CharOrientation.removeWhitespace(raw);
            if (normalized.isEmpty()) continue;
            int chunkSize = Math.min(normalized.length(), safeSize);
            result.addAll(splitIntoChunks(raw, chunkSize));
        }
        return result;
    }

}
