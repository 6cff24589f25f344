/*
 * Text helpers for laying out excerpts. One estimates how many lines fit in a height using the
 * app's main typeface. Others split text into sentences that keep their punctuation, into clauses
 * with the punctuation removed, or into fixed-length chunks after whitespace removal. Each
 * splitter returns an empty list for null or blank input and never returns empty pieces.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public final class TextSplitter {

    /**
     * Runs of full-width and ASCII sentence punctuation, the ellipsis character and line breaks; a
     * run of several marks counts as one break.
     */
    private static final java.util.regex.Pattern SENTENCE_PATTERN =
            java.util.regex.Pattern.compile("[\uFF0C\u3002\uFF1A\uFF1B\uFF1F\uFF01\u3001,.;:?\u2026\\r\\n]+");
    /**
     * Also breaks on corner and double-angle quotation brackets, but not on the ASCII period or
     * the ellipsis.
     */
    private static final java.util.regex.Pattern CLAUSE_PATTERN =
            java.util.regex.Pattern.compile("[\uFF0C\u3002\uFF1A\uFF1B\uFF1F\u300C\u300D\u300A\u300B\uFF01\u3001,;:?\\r\\n]+");

    private TextSplitter() {
    }

    /**
     * Line height is the font's descent minus ascent, rounded up and at least 1. n lines need
     * n*lineHeight + (n-1)*spacing, hence (height + spacing) / (lineHeight + spacing). For
     * example, line height 40, spacing 10 and height 200 give 210 / 50 = 4. A height smaller than
     * one line still gives 1.
     */
    public static int estimateLineCount(Context context, int availableHeight,
                                        float textSize, float lineSpacingDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Typeface typeface = XichuangzhuApplication.getInstance().getMainTypeface();
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        int spacing = ScreenUtils.dpToPx(context, lineSpacingDp);
        int effectiveHeight = Math.max(lineHeight, availableHeight);
        return Math.max(1, (effectiveHeight + spacing) / (lineHeight + spacing));
    }

    public static List<String> splitSentences(String text) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        String value = text.replace("\r", "");
        java.util.regex.Matcher matcher = SENTENCE_PATTERN.matcher(value);
        int lastEnd = 0;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            // Cuts at matcher.end(), so each sentence keeps its closing punctuation: "A，B。C" gives
            // "A，", "B。" and "C".
            String part = value.substring(lastEnd, matcher.end()).trim();
            if (!part.isEmpty()) {
                parts.add(part);
            }
            lastEnd = matcher.end();
        }
        if (!found) {
            String fallback = value.trim();
            if (!fallback.isEmpty()) {
                parts.add(fallback);
            }
        } else if (lastEnd < value.length()) {
            String rest = value.substring(lastEnd).trim();
            if (!rest.isEmpty()) {
                parts.add(rest);
            }
        }
        return parts;
    }

    public static List<String> splitClauses(String text) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        String value = text.replace("\r", "");
        java.util.regex.Matcher matcher = CLAUSE_PATTERN.matcher(value);
        int lastEnd = 0;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            // Cuts at matcher.start(), so delimiters are dropped: "《A》，B" gives "A" and "B", and
            // the empty piece before the opening bracket is skipped.
            String part = value.substring(lastEnd, matcher.start()).trim();
            if (!part.isEmpty()) {
                parts.add(part);
            }
            lastEnd = matcher.end();
        }
        if (!found) {
            String fallback = value.trim();
            if (!fallback.isEmpty()) {
                parts.add(fallback);
            }
        } else if (lastEnd < value.length()) {
            String rest = value.substring(lastEnd).trim();
            if (!rest.isEmpty()) {
                parts.add(rest);
            }
        }
        return parts;
    }

    public static List<String> splitByLength(String text, int maxLength) {
        // Whitespace removal happens before chunking, so chunk lengths count only the remaining
        // characters.
        String value = WidgetVerticalPoetryLayout.removeWhitespace(text == null ? "" : text);
        List<String> parts = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return parts;
        }
        // maxLength values of zero or below are treated as 1. For example, 7 characters with
        // maxLength 3 give chunks of 3, 3 and 1.
        int length = Math.max(1, maxLength);
        for (int index = 0; index < value.length(); index += length) {
            parts.add(value.substring(index, Math.min(value.length(), index + length)));
        }
        return parts;
    }
}
