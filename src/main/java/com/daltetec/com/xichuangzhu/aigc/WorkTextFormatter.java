/*
 * Builds plain-text strings from Works and Review objects: bare content or quote, a 《title》 line,
 * a header-plus-content block, and a translation excerpt. For the excerpt, buildBilingual first
 * compares the whole source with the target after stripping whitespace and punctuation. It then
 * tries matchTranslationLine, which aligns source lines to translation lines with
 * PoetryLineAligner and looks for a run of consecutive lines equal to the target. If neither
 * matches, the whole translation is used, with prependTitle putting the 《title》 line in front.
 * Null inputs give empty strings.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLineAligner;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 从 {@link Works} / {@link Review} 生成的几种文本：
 * <ol>
 *   <li>详细（{@link #formatFullText(Works)}）：标题+作者朝代+正文</li>
 *   <li>简略（{@link #formatTitle(Works)}）：仅《标题》</li>
 *   <li>译文（{@link #formatTranslation(Works)}）：使用当前字段中的白话译文</li>
 *   <li>正文（{@link #formatContent(Works)}）：仅正文</li>
 * </ol>
 */
public final class WorkTextFormatter {

    private WorkTextFormatter() {
    }

    /**
     * 正文。
     */
    public static String formatContent(Works works) {
        if (works == null) {
            return "";
        }
        return trimOrEmpty(works.getContent());
    }

    /**
     * 摘录原文。
     */
    public static String formatQuote(Review review) {
        if (review == null) {
            return "";
        }
        return trimOrEmpty(review.getQuote());
    }

    /**
     * Puts the title in 《》 unless it is already wrapped, then adds the author line: "[dynasty]
     * author" when both exist, otherwise whichever one exists. For example, 静夜思, 唐 and 李白 give
     * "《静夜思》\n[唐] 李白".
     */
    private static String formatHeader(Works works) {
        String title = trimOrEmpty(works.getTitle());
        String dynasty = trimOrEmpty(works.getDynasty());
        String author = trimOrEmpty(works.getAuthor());
        StringBuilder header = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            header.append(title.startsWith("《") && title.endsWith("》")
                    ? title : "《" + title + "》");
        }
        String dynAuthor = "";
        if (!TextUtils.isEmpty(dynasty) && !TextUtils.isEmpty(author)) {
            dynAuthor = "[" + dynasty + "] " + author;
        } else if (!TextUtils.isEmpty(author)) {
            dynAuthor = author;
        } else if (!TextUtils.isEmpty(dynasty)) {
            dynAuthor = dynasty;
        }
        // The newline is inserted only when a title line already precedes the author line.
        if (!TextUtils.isEmpty(dynAuthor)) {
            if (header.length() > 0) {
                header.append("\n");
            }
            header.append(dynAuthor);
        }
        return header.toString();
    }

    /**
     * 详细场景：标题 + 作者朝代 + 正文。
     */
    public static String formatFullText(Works works) {
        // Joins the header and the content with a newline, dropping either part when it is empty.
        if (works == null) {
            return "";
        }
        String header = formatHeader(works);
        String content = trimOrEmpty(works.getContent());
        if (TextUtils.isEmpty(header)) {
            return content;
        }
        if (TextUtils.isEmpty(content)) {
            return header;
        }
        return header + "\n" + content;
    }

    /**
     * 简略场景：仅《标题》。
     */
    public static String formatTitle(Works works) {
        // Returns "" for a missing or blank title; for example, 静夜思 becomes 《静夜思》.
        if (works == null) {
            return "";
        }
        String title = trimOrEmpty(works.getTitle());
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        if (title.startsWith("《") && title.endsWith("》")) {
            return title;
        }
        return "《" + title + "》";
    }

    /**
     * 译文场景：使用当前字段中的译文。
     */
    public static String formatTranslation(Works works) {
        return formatTranslationWith(works, null);
    }

    /**
     * 译文场景：译文优先取 {@code metaWorks}（为空时用 {@code contentWorks}）的译文，缺则回退 {@code contentWorks} 的译文。
     */
    public static String formatTranslationWith(Works contentWorks, Works metaWorks) {
        // metaWorks supplies the translation, the source text and the title; contentWorks supplies
        // the target passage and a fallback translation. The local variable translation actually
        // holds contentWorks' content and is passed as the target. With metaWorks null, both roles
        // use contentWorks, so source and target are equal and the whole translation is returned.
        Works meta = metaWorks != null ? metaWorks : contentWorks;
        String meanText = meta != null ? trimOrEmpty(meta.getTranslation()) : "";
        if (TextUtils.isEmpty(meanText) && contentWorks != null) {
            meanText = trimOrEmpty(contentWorks.getTranslation());
        }
        String source = meta != null ? meta.getContent() : "";
        String translation = contentWorks == null ? source : contentWorks.getContent();
        // The title comes from meta when it yields a non-empty title, otherwise from contentWorks.
        Works titleSource = meta != null && !TextUtils.isEmpty(formatTitle(meta)) ? meta : contentWorks;
        return buildBilingual(titleSource, source, meanText, translation);
    }

    private static String stripPunctuation(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Removes every run of whitespace and Unicode punctuation; for example, "床前明月光，" becomes
        // "床前明月光".
        return WHITESPACE_PUNCT_PATTERN.matcher(s).replaceAll("");
    }

    private static final Pattern WHITESPACE_PUNCT_PATTERN =
            Pattern.compile("[\\s\\p{P}]+");

    /**
     * 用 {@link PoetryLineAligner} 把 target 句对齐到若干 LinePair，并收集相应的译文。
     * 无法匹配时返回空串。
     */
    private static String matchTranslationLine(String source, String meanText, String target) {
        // An aligner exception is treated the same as no pairs, giving "".
        List<PoetryLineAligner.LinePair> pairs;
        try {
            pairs = PoetryLineAligner.align(source, meanText);
        } catch (Exception e) {
            pairs = null;
        }
        if (pairs == null || pairs.isEmpty()) {
            return "";
        }
        String targetPlain = stripPunctuation(target);
        if (TextUtils.isEmpty(targetPlain)) {
            return "";
        }
        // 从每个起点向后累积去标点的原文，与 target 相等时返回累积的译文；
        // target 可能命中多个相邻 LinePair，因此用前向扩张累积
        int total = pairs.size();
        // For example, take plain sources "ab", "cd", "ef" and a target "cd，ef" (plain "cdef").
        // From start 0, "ab" and "abcd" do not match, and "abcdef" is too long, so the loop
        // breaks. From start 1, "cd" does not match but "cdef" does, so the translations of the
        // second and third pairs are returned, joined by a newline.
        for (int start = 0; start < total; start++) {
            StringBuilder srcAccum = new StringBuilder();
            StringBuilder meanAccum = new StringBuilder();
            for (int i = start; i < total; i++) {
                PoetryLineAligner.LinePair pair = pairs.get(i);
                srcAccum.append(stripPunctuation(pair.source));
                String mean = trimOrEmpty(pair.translation);
                if (!TextUtils.isEmpty(mean)) {
                    if (meanAccum.length() > 0) {
                        meanAccum.append('\n');
                    }
                    meanAccum.append(mean);
                }
                // Adding more pairs only lengthens the accumulated text, so an overlong
                // accumulation ends this starting point.
                if (srcAccum.length() > targetPlain.length()) {
                    break;
                }
                if (srcAccum.toString().equals(targetPlain) && meanAccum.length() > 0) {
                    return meanAccum.toString();
                }
            }
        }
        return "";
    }

    private static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * 译文场景：按 target 在 sourceShown 里定位到一行或一段连续行，
     * 返回这些行对应的译文（白话）；无法定位时返回整段译文。结果前加《标题》。
     */
    public static String buildBilingual(Works titleWorks,
                                        String sourceShown,
                                        String meanText,
                                        String target) {
        // An empty translation returns "" without a title.
        String meanTrim = trimOrEmpty(meanText);
        if (TextUtils.isEmpty(meanTrim)) {
            return "";
        }
        String srcTrim = trimOrEmpty(sourceShown);
        String tgtTrim = trimOrEmpty(target);
        // Without a source or a target, the whole translation is returned under the title.
        if (TextUtils.isEmpty(srcTrim) || TextUtils.isEmpty(tgtTrim)) {
            return prependTitle(titleWorks, meanTrim);
        }
        // 原文与目标去标点后相同：直接使用整段译文
        if (stripPunctuation(srcTrim).equals(stripPunctuation(tgtTrim))) {
            return prependTitle(titleWorks, meanTrim);
        }
        // A partial match returns only the translation lines of the matched source lines.
        String matched = matchTranslationLine(srcTrim, meanTrim, tgtTrim);
        if (!TextUtils.isEmpty(matched)) {
            return prependTitle(titleWorks, matched);
        }
        return prependTitle(titleWorks, meanTrim);
    }

    /**
     * 在正文前加《标题》；正文已以该标题开头或无标题时不加。
     */
    private static String prependTitle(Works works, String body) {
        // An empty body gives "" with no title. No title is added when the body already starts
        // with it, for example a body that begins with 《静夜思》.
        String b = trimOrEmpty(body);
        if (TextUtils.isEmpty(b)) {
            return "";
        }
        String title = formatTitle(works);
        if (TextUtils.isEmpty(title) || b.startsWith(title)) {
            return b;
        }
        return title + "\n" + b;
    }
}
