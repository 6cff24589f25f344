/*
 * Works out and applies line and paragraph spacing for poem body text shown in a TextView.
 * applyLayout turns off font padding and picks line spacing by layout: ci, wen, qu and fu works
 * use the unindented spacing value as the line spacing add amount, and the rest go through
 * WorkDisplaySettings with an indent flag. createParagraphText wraps the text in a builder and,
 * when it contains a line break, covers it with ExtraDescentSpan. That span adds extra descent
 * only below lines that end a paragraph and have more text after them. The extra is the indent
 * spacing minus the line spacing extra already in place, floored at zero.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * 正文布局共享工具：行距、段间距的计算与应用。
 */
public final class PoetryLayoutUtils {

    private PoetryLayoutUtils() {}

    public static void applyParagraphSpacing(Spannable spannable, int paragraphExtra) {
        // Zero or negative extra, null or empty text leave the spannable untouched.
        if (paragraphExtra <= 0 || spannable == null || spannable.length() == 0) {
            return;
        }
        // Text without any line break has no gap between paragraphs to widen.
        if (!spannable.toString().contains("\n")) {
            return;
        }
        // One span covers the whole text and chooseHeight decides line by line; the inclusive
        // flags let it grow when text is inserted at either end.
        spannable.setSpan(new ExtraDescentSpan(paragraphExtra),
                0, spannable.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public static void applyLayout(TextView textView, Works works) {
        if (textView == null) {
            return;
        }
        // Font padding is off so the vertical gaps come only from the spacing set below.
        textView.setIncludeFontPadding(false);
        if (isSpecialLayout(works)) {
            // The unindented spacing in pixels becomes the add amount, with a multiplier of 1.
            textView.setLineSpacing(getContentWidth(textView.getContext()), 1.0f);
        } else {
            boolean indent = isIndentedLayout(works);
            WorkDisplaySettings.applyLineSpacing(textView, indent);
        }
    }

    public static int getIndentSpacingPx(Context context) {
        FontGroup group = FontManager.getCachedPoetryGroup();
        // With no cached font group the defaults give 12 + 6 = 18 before scaling.
        float lineSpacing = group != null ? group.getIndentLineSpacing() : 12f;
        float paragraphSpacing = group != null ? group.getIndentParagraphSpacing() : 6f;
        return ScreenUtils.minSideScaledPx(context, lineSpacing + paragraphSpacing);
    }

    public static boolean isSpecialLayout(Works works) {
        return PoetryLineAligner.isCi(works)
                || PoetryLineAligner.isWen(works)
                || PoetryLineAligner.isQu(works)
                || PoetryLineAligner.isFu(works);
    }

    public static int getParagraphExtra(Context context, float lineSpacingExtra) {
        // Example: indent spacing 40px and lineSpacingExtra 25.4 rounds to 25, giving 15px; if the
        // line extra exceeds the indent spacing the result is 0.
        return Math.max(0, getIndentSpacingPx(context) - Math.round(lineSpacingExtra));
    }

    public static int getIndentOffset(Context context) {
        int indentWidth = WorkDisplaySettings.getLineSpacingPx(context, true);
        int contentWidth = getContentWidth(context);
        // Example: indented 30px and unindented 20px give an offset of 10px; a smaller indented
        // value clamps to 0.
        return Math.max(0, indentWidth - contentWidth);
    }

    public static int getContentWidth(Context context) {
        return WorkDisplaySettings.getLineSpacingPx(context, false);
    }

    public static boolean isIndentedLayout(Works works) {
        // A null works is never indented; special layouts count as indented even without the
        // "indent" layout value.
        return works != null && ("indent".equals(works.getLayout()) || isSpecialLayout(works));
    }

    public static SpannableStringBuilder createParagraphText(
            CharSequence text,
            Context context,
            float lineSpacingExtra) {
        if (text == null || TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        // valueOf hands back the same builder when text already is one, so the span may land on
        // the caller's object.
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(text);
        int paragraphExtra = getParagraphExtra(context, lineSpacingExtra);
        applyParagraphSpacing(builder, paragraphExtra);
        return builder;
    }

    public static final class ExtraDescentSpan implements LineHeightSpan {
        /**
         * Pixels added to both descent and bottom of a qualifying line.
         */
        private final int extraDescent;

        public ExtraDescentSpan(int extra) {
            this.extraDescent = extra;
        }

        /**
         * 判断该行是否以换行结束、本行含有正文且其后仍有正文（即处于段落之间）。
         */
        private static boolean isMidParagraph(CharSequence text, int start, int end) {
            // Empty or out-of-range line bounds never get extra space.
            if (text == null || end <= start || start < 0 || end > text.length()) {
                return false;
            }
            // contentEnd 为本行之后的换行符位置
            int contentEnd = end - 1;
            char terminator = text.charAt(contentEnd);
            // If the line's last char is not a line break, a break right after end still counts;
            // otherwise this is the last line or a wrapped line.
            if (terminator != '\n' && terminator != '\r') {
                if (end < text.length()
                        && (text.charAt(end) == '\n' || text.charAt(end) == '\r')) {
                    contentEnd = end;
                } else {
                    return false;
                }
            }
            for (int i = start; i < contentEnd; i++) {
                char c = text.charAt(i);
                if (c != '\n' && c != '\r') {
                    int nextStart = contentEnd + 1;
                    while (nextStart < text.length()
                            && (text.charAt(nextStart) == '\n'
                            || text.charAt(nextStart) == '\r')) {
                        nextStart++;
                    }
                    return nextStart < text.length();
                }
            }
            return false;
        }

        @Override
        public void chooseHeight(CharSequence text,
                                 int start,
                                 int end,
                                 int spanStart,
                                 int lineHeight,
                                 Paint.FontMetricsInt fm) {
            if (extraDescent <= 0 || !isMidParagraph(text, start, end)) {
                return;
            }
            // Growing descent and bottom together puts the gap under this line, before the next
            // paragraph starts.
            fm.descent += extraDescent;
            fm.bottom += extraDescent;
        }
    }
}
