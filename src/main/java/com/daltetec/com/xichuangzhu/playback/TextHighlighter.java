/*
 * Finds the part of a TextView's text that matches a spoken line and marks it with a span that
 * paints a translucent rectangle behind those characters; it can also scroll a ScrollView to that
 * part. highlight removes old spans, locates the line with findRangeWithState, trims whitespace,
 * widens the range over adjacent quotes and punctuation, and sets one HighlightSpan. The search
 * tries an exact match from the previous end offset, then from the start, then a compact copy with
 * whitespace, digits and common marks removed, then shorter prefixes of the compact query.
 * Per-view HighlightState, held weakly, stores the end offset and the compact-text cache, so
 * repeated lines match their next occurrence.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// 处理文本高亮相关算法与渲染。
final class TextHighlighter {

    // 半透明的蓝色高亮色。
    static final int HIGHLIGHT_COLOR = 0x8048B4E8;

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private TextHighlighter() {
    }

    // 判断字符是否应按空白处理。
    static boolean isBlankChar(char ch) {
        // Uses isWhitespace, a much narrower set than isIgnoredChar: punctuation does not count as
        // blank here.
        return isWhitespace(ch);
    }

    // 计算文本宽度，ReplacementSpan 覆盖的部分按 span 自身尺寸计算。
    static float measureRange(Paint paint, CharSequence text, int start, int end) {
        return measureWithSpans(paint, text, start, end);
    }

    /**
     * The keys are weak, so an entry goes away with its TextView. An entry is created on the first
     * non-empty lyric and removed by clearState.
     */
    private static final WeakHashMap<TextView, HighlightState> highlightStates = new WeakHashMap<>();

    static void highlight(TextView textView, String lyric) {
        if (textView == null) {
            return;
        }
        CharSequence original = textView.getText();
        if (original == null || original.length() == 0) {
            return;
        }

        Spannable spannable;
        boolean needSetText = false;

        // Spannable text is edited in place and needs only an invalidate. Other text is copied
        // into a builder and must be set back on the view.
        if (original instanceof Spannable) {
            spannable = (Spannable) original;
        } else {
            spannable = new SpannableStringBuilder(original);
            needSetText = true;
        }

        // Removing every old span leaves at most the one span added below.
        HighlightSpan[] existing = spannable.getSpans(0, spannable.length(), HighlightSpan.class);
        for (HighlightSpan span : existing) {
            spannable.removeSpan(span);
        }

        // An empty lyric just clears the highlight and creates no state.
        if (!TextUtils.isEmpty(lyric)) {
            HighlightState state = highlightStates.get(textView);
            if (state == null) {
                state = new HighlightState();
                highlightStates.put(textView, state);
            }
            int[] range = findRangeWithState(spannable, lyric, state);
            range = trimRange(spannable, range);
            range = expandRange(spannable, range);
            if (range != null) {
                spannable.setSpan(new HighlightSpan(textView), range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts from here. For example, with text "A。B。A。", the first "A"
                // gives [0,1], widened to [0,2], and endOffset becomes 2. A second "A" is then
                // found at index 4, not 0.
                state.endOffset = range[1];
            }
        }

        if (needSetText) {
            textView.setText(spannable);
        } else {
            textView.invalidate();
        }
    }

    static void clearState(TextView textView) {
        if (textView != null) {
            // Afterwards the next search starts from index 0 and rebuilds the compact-text cache.
            highlightStates.remove(textView);
        }
    }

    /**
     * cachedText is reused while the text length equals cachedLength. The initial value -1 forces
     * the first build.
     */
    private static final class HighlightState {
        int endOffset;
        String cachedText;
        int cachedLength;

        HighlightState() {
            cachedLength = -1;
        }
    }

    /**
     * Android calls this once per line. It paints only where its own range overlaps that line, and
     * it holds the view weakly so the text does not keep the view alive.
     */
    static final class HighlightSpan implements LineBackgroundSpan {
        private final WeakReference<TextView> viewRef;
        private final Paint paint;

        HighlightSpan(TextView textView) {
            this.viewRef = new WeakReference<>(textView);
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setColor(HIGHLIGHT_COLOR);
        }

        @Override
        public void drawBackground(Canvas canvas, Paint p, int left, int right, int top, int baseline,
                                   int bottom, CharSequence text, int start, int end, int lineNumber) {
            if (!(text instanceof Spanned)) {
                return;
            }

            Spanned spanned = (Spanned) text;
            int spanStart = spanned.getSpanStart(this);
            int spanEnd = spanned.getSpanEnd(this);
            int drawStart = Math.max(start, spanStart);
            int drawEnd = Math.min(end, spanEnd);

            // Blanks at either edge of the overlap are not painted, such as a trailing newline at
            // the end of a line.
            while (drawStart < drawEnd && TextHighlighter.isBlankChar(text.charAt(drawStart))) {
                drawStart++;
            }
            while (drawEnd > drawStart && TextHighlighter.isBlankChar(text.charAt(drawEnd - 1))) {
                drawEnd--;
            }
            if (drawStart >= drawEnd) {
                return;
            }

            float startX;
            float endX;
            TextView tv = viewRef.get();
            Layout layout = tv == null ? null : tv.getLayout();
            // With a layout, x positions come from the layout itself. When the range reaches the
            // line end, getLineRight is used so the rectangle covers to the line's right edge.
            // Without a layout, widths are measured with the paint from the line start.
            if (layout != null && lineNumber >= 0 && lineNumber < layout.getLineCount()) {
                int lineEnd = layout.getLineEnd(lineNumber);
                startX = layout.getPrimaryHorizontal(drawStart);
                if (drawEnd >= lineEnd) {
                    endX = layout.getLineRight(lineNumber);
                } else {
                    endX = layout.getPrimaryHorizontal(drawEnd);
                }
            } else {
                startX = left + TextHighlighter.measureRange(p, text, start, drawStart);
                endX = left + TextHighlighter.measureRange(p, text, start, drawEnd);
            }
            if (endX <= startX) {
                return;
            }
            // 用基线附近计算字行方向边界，并轻微扩展，来算高光矩形。
            Paint.FontMetrics fm = p.getFontMetrics();
            // The padding is 8% of the text size, but at least 1px; for example, 40px text gives
            // 3.2px above the ascent and below the descent.
            float pad = Math.max(1, p.getTextSize() * 0.08f);
            canvas.drawRect(startX, baseline + fm.ascent - pad, endX, baseline + fm.descent + pad, this.paint);
        }
    }

    // 归一化查询文本，去掉首尾空白和尾部标点。
    private static String normalizeQuery(String lyric) {
        // Example: "  春眠不觉晓。” " is trimmed, then ” is dropped, then 。 is dropped, leaving "春眠不觉晓".
        // A null lyric or one made only of punctuation gives "", and the search then returns null.
        if (lyric == null) {
            return "";
        }
        String normalized = lyric.trim();
        while (normalized.length() > 0) {
            char last = normalized.charAt(normalized.length() - 1);
            if (!isClosingPunctuation(last)) {
                break;
            }
            normalized = normalized.substring(0, normalized.length() - 1).trim();
        }
        return normalized;
    }

    // 生成去除空白、换行、数字和常见标点后的紧凑文本，作为兜底匹配视图。
    private static String stripSeparators(CharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!isIgnoredChar(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * These characters are removed for the compact match. Sentence marks such as 。！？ and the
     * period are not in this set, so they stay in the compact text.
     */
    private static boolean isIgnoredChar(char ch) {
        return Character.isWhitespace(ch)
                || ch == '\n'
                || ch == '\r'
                || (ch >= '0' && ch <= '9')
                || ch == '[' || ch == ']'
                || ch == '《' || ch == '》'
                || ch == '＊' || ch == '#' || ch == '＃'
                || ch == ';' || ch == '；'
                || ch == ',' || ch == '，' || ch == '、' || ch == '…'
                || ch == ':' || ch == '：'
                || ch == '“' || ch == '”' || ch == '"' || ch == '\''
                || ch == '(' || ch == ')' || ch == '（' || ch == '）';
    }

    /**
     * expandRange uses this to pull opening marks just before a match into the highlight.
     */
    private static boolean isOpeningQuote(char ch) {
        return ch == '“' || ch == '‘' || ch == '"' || ch == '\'' || ch == '（' || ch == '(' || ch == '《'
                || ch == '[';
    }

    /**
     * Used both to strip the end of the query and to extend a match over the punctuation that
     * follows it.
     */
    private static boolean isClosingPunctuation(char ch) {
        return ch == '。'
                || ch == '！'
                || ch == '？'
                || ch == '；'
                || ch == '，'
                || ch == '、'
                || ch == '…'
                || ch == '!'
                || ch == '?'
                || ch == ';'
                || ch == ','
                || ch == '.'
                || ch == ':'
                || ch == '：'
                || ch == '”'
                || ch == '’'
                || ch == '"'
                || ch == '\''
                || ch == '）'
                || ch == ')'
                || ch == '》'
                || ch == ']';
    }

    /**
     * This set is used for trimming ranges and for skipping edges when drawing. It includes the
     * no-break space and the ideographic space.
     */
    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r'
                || ch == '\u00A0' || ch == '\u3000';
    }

    private static int[] trimRange(CharSequence text, int[] range) {
        if (range == null || text == null) {
            return null;
        }
        return trimWhitespaceRange(text, range[0], range[1]);
    }

    static int[] findRange(CharSequence text, String lyric) {
        // Without state, the search always starts at index 0 and the compact text is rebuilt on
        // every call.
        return findRangeWithState(text, lyric, null);
    }

    static int[] findRangeWithState(CharSequence text, String lyric, HighlightState state) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String query = normalizeQuery(lyric);
        if (query.length() == 0) {
            return null;
        }

        int fromIndex = 0;
        if (state != null) {
            // The stored offset is clamped to the text length, so text that has become shorter
            // cannot push the search out of range.
            fromIndex = Math.max(0, Math.min(state.endOffset, text.length()));
        }
        int idx = TextUtils.indexOf(text, query, fromIndex);
        // Wraps around to the start only when the first search did not already begin there.
        if (idx < 0 && fromIndex > 0) {
            idx = TextUtils.indexOf(text, query, 0);
        }
        if (idx >= 0) {
            return trimWhitespaceRange(text, idx, Math.min(text.length(), idx + query.length()));
        }

        // Fallback for text split by line breaks, spaces, digits or commas that the raw query does
        // not contain.
        String compactQuery = stripSeparators(query);
        String compactText;
        if (state != null && state.cachedText != null && state.cachedLength == text.length()) {
            compactText = state.cachedText;
        } else {
            compactText = stripSeparators(text);
            if (state != null) {
                state.cachedText = compactText;
                state.cachedLength = text.length();
            }
        }
        // A query made only of ignored characters, such as "123", becomes empty and matches
        // nothing.
        if (compactQuery.length() < 1 || compactText.length() < 1) {
            return null;
        }

        idx = compactText.indexOf(compactQuery);
        if (idx >= 0) {
            return mapToRange(text, idx, idx + compactQuery.length());
        }

        // 逐步缩短查询前缀再匹配
        int minLen = compactQuery.length() < 8 ? compactQuery.length() : Math.max(8, (compactQuery.length() * 2) / 3);
        // Queries under 8 compact characters are not shortened. Otherwise prefixes are tried down
        // to max(8, two thirds of the length). For example, 15 characters tries lengths 14 down to
        // 10, and 9 characters tries only 8.
        for (int len = compactQuery.length() - 1; len >= minLen; len--) {
            String shorter = compactQuery.substring(0, len);
            idx = compactText.indexOf(shorter);
            if (idx >= 0) {
                return mapToRange(text, idx, idx + len);
            }
        }
        return null;
    }

    /**
     * Widens the start over opening quotes before it and the end over closing punctuation after
     * it. A null range stays null.
     */
    private static int[] expandRange(CharSequence text, int[] range) {
        if (range == null || text == null) {
            return null;
        }
        int start = range[0];
        int end = range[1];
        while (start > 0 && isOpeningQuote(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isClosingPunctuation(text.charAt(end))) {
            end++;
        }
        return start < end ? new int[]{start, end} : range;
    }

    /**
     * Clamps the bounds to the text, then trims whitespace at both ends. It returns null when
     * nothing is left.
     */
    private static int[] trimWhitespaceRange(CharSequence text, int start, int end) {
        if (text == null) {
            return null;
        }
        int trimmedStart = Math.max(0, start);
        int trimmedEnd = Math.min(text.length(), end);
        while (trimmedStart < trimmedEnd && isWhitespace(text.charAt(trimmedStart))) {
            trimmedStart++;
        }
        while (trimmedEnd > trimmedStart && isWhitespace(text.charAt(trimmedEnd - 1))) {
            trimmedEnd--;
        }
        if (trimmedStart >= trimmedEnd) {
            return null;
        }
        return new int[]{trimmedStart, trimmedEnd};
    }

    /**
     * Counts non-ignored characters to turn compact indices back into text indices. For example,
     * in "春 眠，不觉" the compact range [1,3) maps to [2,5), which is "眠，不". The end stays at the text
     * length if compactEnd is never reached.
     */
    private static int[] mapToRange(CharSequence text, int compactStart, int compactEnd) {
        int visibleIndex = 0;
        int realStart = -1;
        int realEnd = text.length();
        for (int i = 0; i < text.length(); i++) {
            if (isIgnoredChar(text.charAt(i))) {
                continue;
            }
            if (visibleIndex == compactStart) {
                realStart = i;
            }
            visibleIndex++;
            if (visibleIndex == compactEnd) {
                realEnd = i + 1;
                break;
            }
        }
        if (realStart < 0 || realEnd <= realStart) {
            return null;
        }
        return new int[]{realStart, realEnd};
    }

    /**
     * Walks the range in pieces. A part covered by a ReplacementSpan adds that span's getSize,
     * clipped at end. A plain run is measured with measureText up to the next span start.
     */
    private static float measureWithSpans(Paint paint, CharSequence text, int start, int end) {
        if (start >= end) {
            return 0f;
        }
        if (!(text instanceof Spanned)) {
            return paint.measureText(text, start, end);
        }
        Spanned spanned = (Spanned) text;
        ReplacementSpan[] spans = spanned.getSpans(start, end, ReplacementSpan.class);
        if (spans == null || spans.length == 0) {
            return paint.measureText(text, start, end);
        }
        float width = 0f;
        int cursor = start;
        while (cursor < end) {
            int next = cursor + 1;
            ReplacementSpan current = null;
            for (ReplacementSpan span : spans) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                if (spanStart <= cursor && spanEnd > cursor) {
                    current = span;
                    next = Math.min(spanEnd, end);
                    break;
                }
            }
            if (current != null) {
                width += current.getSize(paint, text, cursor, next, null);
                cursor = next;
                continue;
            }
            int segmentEnd = end;
            for (ReplacementSpan span : spans) {
                int spanStart = spanned.getSpanStart(span);
                if (spanStart > cursor && spanStart < segmentEnd) {
                    segmentEnd = spanStart;
                }
            }
            width += paint.measureText(text, cursor, segmentEnd);
            cursor = segmentEnd;
        }
        return width;
    }

    
    /**
     * Prefers the start of an existing highlight span, and otherwise searches with the stored
     * state, which may be null and then starts from 0. Without a layout it re-posts itself until
     * one exists. It scrolls so the highlight's line sits about a third of the way down; for
     * example, scrollY 200, relativeTop 900 and height 1200 give 700.
     */
    static void scrollToHighlight(android.widget.ScrollView scrollView,
                                   TextView textView, String lyric) {
        if (scrollView == null || textView == null || TextUtils.isEmpty(lyric)) {
            return;
        }
        CharSequence text = textView.getText();
        if (text == null) {
            return;
        }
        // 查找已有的高亮 span 位置
        int highlightStart = -1;
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            HighlightSpan[] spans = spanned.getSpans(0, text.length(), HighlightSpan.class);
            if (spans.length > 0) {
                highlightStart = spanned.getSpanStart(spans[0]);
            }
        }
        // 如果没有现有 span，用 findRangeWithState 定位
        if (highlightStart < 0) {
            HighlightState state = highlightStates.get(textView);
            int[] range = findRangeWithState(text, lyric, state);
            if (range == null) return;
            highlightStart = range[0];
        }
        android.text.Layout layout = textView.getLayout();
        if (layout == null) {
            // layout 未就绪，post 到下一帧
            textView.post(() -> scrollToHighlight(scrollView, textView, lyric));
            return;
        }
        int line = layout.getLineForOffset(highlightStart);
        int lineTop = layout.getLineTop(line);
        int[] loc = new int[2];
        textView.getLocationOnScreen(loc);
        int[] scrollLoc = new int[2];
        scrollView.getLocationOnScreen(scrollLoc);
        // Comparing screen positions gives the line's offset inside the scroll view, however
        // deeply the TextView is nested.
        int relativeTop = loc[1] - scrollLoc[1] + lineTop;
        int targetY = scrollView.getScrollY() + relativeTop - scrollView.getHeight() / 3;
        scrollView.smoothScrollTo(0, Math.max(0, targetY));
    }

    /**
     * True only when the text is Spanned and carries at least one HighlightSpan.
     */
    static boolean hasHighlight(TextView textView) {
        if (textView == null) {
            return false;
        }
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        HighlightSpan[] spans = spanned.getSpans(0, text.length(), HighlightSpan.class);
        return spans.length > 0;
    }
}
