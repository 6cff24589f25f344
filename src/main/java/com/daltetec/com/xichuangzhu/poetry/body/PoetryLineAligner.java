/*
 * Pairs a poem's source text with its translation and returns ordered LinePair entries. Each
 * source unit (a bracket tag, a line, a sentence or a paragraph) carries the translation text
 * assigned to it, or null. Entry points first look for 【...】 tag lines and align each tagged
 * stanza on its own; otherwise the work's kind and the caller's flags choose sentence, line or
 * paragraph splitting. When counts disagree, translation pieces are merged or split by line-count,
 * character-count or length weights, or assigned by shared Chinese-character bigrams. The fullest
 * path, alignLines, runs a greedy short-line match, unique-bigram anchors and an order-preserving
 * dynamic program that share the idxToTrans and transToIdx arrays, then repairs lines left empty;
 * the only shared fields are final constants.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 诗词原文与译文的逐句对齐，产出 (原文, 译文) 配对列表。
 */
public final class PoetryLineAligner {

    /**
     * 作品类型：其它。
     */
    public static final int TYPE_OTHER = 0;

    /**
     * 作品类型：词。
     */
    public static final int TYPE_CI = 1;

    /**
     * 作品类型：曲。
     */
    public static final int TYPE_QU = 2;

    /**
     * 作品类型：赋。
     */
    public static final int TYPE_FU = 3;

    /**
     * 作品类型：文。
     */
    public static final int TYPE_WEN = 4;

    /**
     * Lowest credit a shared bigram earns in scorePair however common it is, and the ceiling at or
     * below which allSmall treats a whole DP row as carrying no evidence.
     */
    private static final int WEIGHT_UNIT = 1;

    /**
     * 同义 / 近义词对加分。
     */
    private static final int PAIR_BONUS = 8;

    /**
     * Base of the bigram rarity bonus in scorePair (a bigram found in 2 lines earns 6 - 2 = 4) and
     * the multiplier in scaledScore's length-ratio penalty.
     */
    private static final int SCORE_SCALE = 6;

    /**
     * 块内按句读切分后对齐。
     */
    private static final int MODE_TOKEN = 0;

    /**
     * 块内按原文行对齐。
     */
    private static final int MODE_SENTENCE = 1;

    /**
     * 块内按原文段对齐。
     */
    private static final int MODE_LINE = 2;

    /**
     * DP 中表示「不可达」的分值。
     */
    private static final long NO_SCORE = -2305843009213693952L;

    /**
     * 高于此值才视为有效分值。
     */
    private static final long SCORE_FLOOR = -1152921504606846976L;

    /**
     * 行首的方括号标签，如 【临江仙】。
     */
    private static final Pattern BRACKET_TAG_PATTERN =
            Pattern.compile("^【[^】]{1,20}】");

    /**
     * 译文标题，如 【翻译】 / 译文一 / [译文1]。
     */
    private static final Pattern TRANSLATION_TAG_PATTERN = Pattern.compile(
            "^[【\\[]?(?:翻译|译文|翻譯|譯文)\\s*[一二三四五六七八九十百零〇0-9]+[】\\]]?[：:﹕]?$"
    );

    /**
     * 同义词粗表，原文与译文各含一侧即加 PAIR_BONUS。
     */
    private static final String[][] SYNONYM_PAIRS = {
            {"如今", "看如今"},
            {"知何时", "等到哪一日"},
            {"知何时", "哪一日"},
            {"心力", "气力"},
            {"\u4f4e\u5e0f", "\u5e37\u5e55"},
            {"\u6635\u6795", "\u7389\u6795"},
            {"疏隔", "隔绝"},
            {"江乡", "水乡"},
            {"万般千种", "万种千般"},
            {"万般", "万种"},
            {"千种", "千般"},
            {"相怜相惜", "相依相惜"},
            {"追思", "回忆"},
            {"漏永", "漏壶"},
    };

    private PoetryLineAligner() {
    }

    /**
     * 判定作品类型：词 → CI；曲 → QU；赋 → FU；文 → WEN；其它 → OTHER。
     */
    public static int typeOf(Works works) {
        // Checks run in a fixed order, so a work accepted by several predicates (for example
        // kind_cn "词" together with a numeric kindId of 4) is classed by the first, ci before qu,
        // fu and wen.
        if (isCi(works)) {
            return TYPE_CI;
        }
        if (isQu(works)) {
            return TYPE_QU;
        }
        if (isFu(works)) {
            return TYPE_FU;
        }
        if (isWen(works)) {
            return TYPE_WEN;
        }
        return TYPE_OTHER;
    }

    /**
     * 一组配对：source 为原文片段（标签、整行或若干句），translation 可能为 null。
     */
    public static final class LinePair {
        /**
         * Padded entries from zipToPairs carry an empty string here rather than null; tag entries
         * from alignPair hold the bracket tag itself.
         */
        public final String source;
        /**
         * Null means no translation was assigned, including when the translation list ran out
         * before the source did.
         */
        public final String translation;

        LinePair(String source, String translation) {
            this.source = source;
            this.translation = translation;
        }

        public boolean isBlank() {
            // Relies on String.trim, so only characters at or below U+0020 count as blank here,
            // while the private isBlank further down also ignores zero-width characters.
            return TextUtils.isEmpty(source == null ? null : source.trim());
        }
    }

    /**
     * Kind-agnostic entry: with splitAsSource false, tagged stanzas are aligned sentence by
     * sentence and untagged text falls through to alignSingle on the whole text.
     */
    public static List<LinePair> align(String source, String translation) {
        return alignParagraphs(source, translation, false);
    }

    /**
     * Same as alignForWork with titleStanzaMode off, so this path never reaches alignWithTitle.
     */
    static List<LinePair> align(Works works, String source, String translation, boolean splitAsSource) {
        return alignForWork(works, source, translation, splitAsSource, false);
    }

    /**
     * Chooses a strategy in order: tag stanzas first, then alignLines for ci when titleStanzaMode
     * is set, sentence tokens for ci, wen, qu and fu, and paragraph alignment for every other
     * work.
     */
    static List<LinePair> alignForWork(Works works, String source, String translation,
                                       boolean splitAsSource, boolean titleStanzaMode) {
        // Returns null only when the source has fewer than two tag stanzas and no 【...】 tag on its
        // first non-blank line, so the kind-based rules below apply only to untagged texts.
        List<LinePair> result = alignByMode(source, translation, splitAsSource, MODE_TOKEN);
        if (result != null) {
            return result;
        }
        if (titleStanzaMode && isCi(works)) {
            return alignWithTitle(source, translation, splitAsSource);
        }
        // isPoetryForm covers wen, qu and fu, so only works that typeOf classes as TYPE_OTHER
        // reach the paragraph path below.
        if (isCi(works) || isPoetryForm(works)) {
            return alignByTokens(source, translation, splitAsSource);
        }

        List<LinePair> pairs = alignParagraphs(source, translation, splitAsSource);
        // With splitAsSource the paragraph pairs are returned as built; otherwise each pair is cut
        // further at commas and surplus translation sentences are pushed onto the following pair.
        if (splitAsSource) {
            return pairs;
        }
        return splitAllPairs(pairs);
    }

    /**
     * 按原文段落对齐：原文按空行 / 句末标点 / 行数折半分段，译文按段匹配。
     */
    public static List<LinePair> alignSmart(String source, String translation, boolean forceUseTranslation) {
        // forceUseTranslation is passed on as splitAsSource; with tags present each stanza body is
        // split by splitSmart in MODE_LINE.
        List<LinePair> result = alignByMode(source, translation, forceUseTranslation, MODE_LINE);
        if (result != null) {
            return result;
        }
        // Untagged text: source paragraphs come from splitSmart and the translation is regrouped
        // toward the same count by matchTranslationLines.
        return pairLines(splitSmart(source), source, translation, forceUseTranslation);
    }

    /**
     * 按块标签（如 【其一】）切原文，逐块对齐。
     *
     * @return 原文无块标签时返回 null，由调用方另行处理
     */
    private static List<LinePair> alignByMode(String source, String translation,
                                              boolean splitAsSource, int mode) {
        // An empty list means fewer than two tag lines, or only one resulting stanza; see
        // splitNumberedStanzas.
        List<String> sources = splitNumberedStanzas(source);
        if (sources.isEmpty()) {
            // A lone tag at the top still goes through alignPair so the tag becomes its own pair,
            // e.g. "【临江仙】" followed by body lines yields ("【临江仙】", null) before the body pairs.
            String tag = extractBracketTag(firstNonMarkerLine(source));
            if (tag != null) {
                return alignPair(source, translation, splitAsSource, mode);
            }
            return null;
        }

        List<String> translationStanzas = splitNumberedStanzas(translation);
        // Fallback chain for the translation: its own tag stanzas, then blank-line or per-line
        // stanzas, then matchTranslationLines, which regroups toward the source count.
        if (translationStanzas.size() != sources.size()) {
            translationStanzas = splitStanzas(translation);
        }
        if (translationStanzas.size() != sources.size()) {
            translationStanzas = matchTranslationLines(translation, sources, splitAsSource);
        }

        List<LinePair> pairs = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            // When the translation has fewer stanzas, the later source stanzas are aligned against
            // a null translation.
            String trans = (i < translationStanzas.size()) ? translationStanzas.get(i) : null;
            pairs.addAll(alignPair(sources.get(i), trans, splitAsSource, mode));
        }
        return pairs;
    }

    /**
     * 对齐一个块：标签单独成一组，正文按 mode 对齐。
     */
    private static List<LinePair> alignPair(String source, String translation,
                                            boolean splitAsSource, int mode) {
        // The tag is read from the source only; the translation loses that tag only if, after
        // dropping blank lines, it starts with exactly the same text.
        String n = extractBracketTag(firstNonMarkerLine(source));
        String body = stripPrefix(source, n);
        String t = stripPrefix(translation, n);
        List<LinePair> result = new ArrayList<>();
        // TextUtils.isEmpty also covers the null returned when no tag exists, so untagged blocks
        // add no tag pair.
        if (!TextUtils.isEmpty(n)) {
            result.add(new LinePair(n, null));
        }
        // A block holding nothing but its tag yields only the tag pair.
        if (TextUtils.isEmpty(body)) {
            return result;
        }
        // MODE_SENTENCE keeps the source's own lines (alignSingle with literalSingleStanza),
        // MODE_LINE pairs splitSmart paragraphs, and MODE_TOKEN splits both sides at
        // sentence-ending punctuation.
        if (mode == MODE_SENTENCE) {
            result.addAll(alignSingle(body, t, splitAsSource, true));
        } else if (mode == MODE_LINE) {
            result.addAll(pairLines(splitSmart(body), body, t, splitAsSource));
        } else {
            result.addAll(alignByTokens(body, t, splitAsSource));
        }
        return result;
    }

    private static List<LinePair> pairLines(List<String> sourceLines, String source, String translation,
                                            boolean splitAsSource) {
        // An empty paragraph list falls back to alignParagraphs on the raw text.
        if (sourceLines.isEmpty()) {
            return alignParagraphs(source, translation, splitAsSource);
        }
        // Entries here may be null where joinByWeights produced an empty group, and source
        // paragraphs past the end of this list also get null.
        List<String> translationLines = matchTranslationLines(translation, sourceLines, splitAsSource);
        List<LinePair> pairs = new ArrayList<>();
        for (int i = 0; i < sourceLines.size(); i++) {
            String t = (i < translationLines.size()) ? translationLines.get(i) : null;
            pairs.add(new LinePair(sourceLines.get(i), t));
        }
        return pairs;
    }

    /**
     * 把译文切成与原文段数尽量一致的若干段。
     */
    private static List<String> matchTranslationLines(String translation, List<String> sources,
                                                      boolean splitAsSource) {
        // Tries in order: the same paragraph count from splitSmart; one translation paragraph
        // spread over several sources by sentences or halves; then raw translation lines, joined
        // or kept. The first shape that fits is returned.
        List<String> stanzas = splitSmart(translation);
        if (stanzas.size() != sources.size()) {
            if (stanzas.size() == 1 && sources.size() > 1) {
                // Example: source stanzas of 4, 4 and 8 lines against one translation paragraph of
                // 8 sentences; weightsOfLines gives [4,4,8], and partitionByWeights takes
                // round(8*4/16) = 2, then 2, then the remaining 4 sentences.
                List<String> expanded = expandSentences(stanzas);
                if (expanded.size() >= sources.size()) {
                    return joinByWeights(expanded, weightsOfLines(sources));
                }
                // splitInHalf yields at most two pieces, so this helps only when there are exactly
                // two source stanzas.
                List<String> halves = splitInHalf(stanzas.get(0));
                if (halves.size() == sources.size()) {
                    return halves;
                }
            }
            // Under splitAsSource the mismatching splitSmart result is returned unchanged;
            // otherwise the raw translation lines are tried.
            if (!splitAsSource) {
                List<String> lines = splitNonEmptyLines(translation);
                // More lines than sources: neighbouring lines are merged by the sources'
                // line-count weights; fewer lines: the stanzas are kept when there are at least as
                // many of them as lines, else the lines.
                if (lines.size() != sources.size()) {
                    if (lines.size() > sources.size()) {
                        return joinByWeights(lines, weightsOfLines(sources));
                    }
                    if (stanzas.size() >= lines.size()) {
                        return stanzas;
                    }
                }
                return lines;
            }
        }
        return stanzas;
    }

    private static List<LinePair> alignWithTitle(String source, String translation, boolean splitAsSource) {
        // Sentence split first; if that yields nothing, trimmed non-empty lines are used instead.
        List<String> translationLines = splitLines(translation, false);
        if (translationLines.isEmpty()) {
            translationLines = splitNonEmptyLines(translation);
        }
        List<String> sourceLines = splitLines(source, false);
        if (sourceLines.isEmpty()) {
            // A source with no sentence pieces goes to paragraph alignment, with the translation
            // pieces rejoined by joinNonEmpty.
            return alignParagraphs(source, joinNonEmpty(translationLines), splitAsSource);
        }
        // alignLines runs the anchor and DP assignment on sentence-level pieces.
        return alignLines(sourceLines, translationLines);
    }

    /**
     * 取首个非空行行首的【...】标签。
     */
    static String firstBracketTag(String text) {
        return extractBracketTag(firstNonMarkerLine(text));
    }

    /**
     * 按句末标点切句；splitByPunctuation=true 时改按逗号、问号、叹号切。
     */
    static List<String> splitLines(String text, boolean splitByPunctuation) {
        // Line breaks are not boundaries in either mode: a piece may span several lines unless
        // punctuation falls between them.
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        // Clause mode cuts only at commas, question marks and exclamation marks, so a full stop
        // does not end a piece there; sentence mode cuts at full stops, question marks and
        // exclamation marks.
        if (splitByPunctuation) {
            return splitBySentence(normalizeNewlines(text), true);
        }
        return splitBySentence(normalizeNewlines(text), false);
    }

    /**
     * 找首个非空白行。
     */
    private static String firstNonMarkerLine(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // The line is returned untrimmed; blankness uses isBlank, so a line of zero-width
        // characters is skipped.
        String[] lines = splitLinesKeepEmpty(normalizeNewlines(text));
        for (String line : lines) {
            if (!isBlank(line)) {
                return line;
            }
        }
        return "";
    }

    /**
     * 提取 trim 后行首的【...】标签（括号内 1~20 字）。
     */
    private static String extractBracketTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Leading spaces are trimmed first; the tag must then open the line and hold 1 to 20
        // characters, e.g. "  【其一】春" gives "【其一】" while "序【其一】" gives null.
        String trimmed = text.trim();
        Matcher m = BRACKET_TAG_PATTERN.matcher(trimmed);
        if (m.find() && m.start() == 0) {
            return m.group();
        }
        return null;
    }

    /**
     * 去掉 \r 后按 \n 切行，保留空行。
     */
    static String[] splitLinesKeepEmpty(String text) {
        if (text == null) {
            return new String[0];
        }
        // The -1 limit keeps trailing empty strings, so "a\n" gives ["a", ""]; a lone \r is
        // deleted rather than treated as a break, which is why most callers run normalizeNewlines
        // first.
        return text.replace("\r", "").split("\n", -1);
    }

    /**
     * 按空行切段；只有一段时改按非空行切。
     */
    static List<String> splitStanzas(String text) {
        List<String> stanzas = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return stanzas;
        }
        String normalized = normalizeNewlines(text);
        stanzas.addAll(splitBlankSeparated(normalized));
        // Text without blank lines forms one stanza, so a multi-line poem is returned one stanza
        // per non-empty line instead.
        if (stanzas.size() <= 1) {
            List<String> lines = splitNonEmptyLines(normalized);
            if (lines.size() > 1) {
                return lines;
            }
        }
        return stanzas;
    }

    /**
     * 按【...】标签行切段，每段从一个标签行开始。标签行少于 2 个或只得 1 段时返回空。
     */
    static List<String> splitNumberedStanzas(String text) {
        List<String> stanzas = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return stanzas;
        }
        String normalized = normalizeNewlines(text);
        String[] lines = splitLinesKeepEmpty(normalized);
        // Counting first means a text with a single tag line is never split here; callers then
        // handle that tag through extractBracketTag.
        int count = 0;
        for (String line : lines) {
            if (extractBracketTag(line) != null) {
                count++;
            }
        }
        if (count < 2) {
            return new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            String l = (line == null) ? "" : line;
            // Each tag line closes the stanza being built; text before the first tag forms a
            // stanza of its own, e.g. "序\n【其一】甲\n【其二】乙" gives three stanzas.
            if (extractBracketTag(l) != null) {
                if (sb.length() > 0) {
                    String b = trimBlankLines(sb.toString());
                    if (!TextUtils.isEmpty(b)) {
                        stanzas.add(b);
                    }
                    sb.setLength(0);
                }
            }
            // 段首的空行丢弃
            if (isBlank(l) && sb.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(l);
        }
        String last = trimBlankLines(sb.toString());
        if (!TextUtils.isEmpty(last)) {
            stanzas.add(last);
        }
        // A single resulting stanza counts as no split, so callers see an empty list.
        return (stanzas.size() <= 1) ? new ArrayList<>() : stanzas;
    }

    /**
     * 按空行切段。
     */
    private static List<String> splitBlankSeparated(String text) {
        List<String> stanzas = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String line : splitLinesKeepEmpty(text)) {
            // Runs of blank lines produce no empty stanzas because empty buffers are discarded
            // after trimBlankLines.
            if (isBlank(line)) {
                String b = trimBlankLines(sb.toString());
                if (!TextUtils.isEmpty(b)) {
                    stanzas.add(b);
                }
                sb.setLength(0);
            } else {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        String b = trimBlankLines(sb.toString());
        if (!TextUtils.isEmpty(b)) {
            stanzas.add(b);
        }
        return stanzas;
    }

    /**
     * Drops leading and trailing lines that are empty after String.trim, keeps inner blank lines
     * and rejoins with \n; null or all-blank text gives "".
     */
    private static String trimBlankLines(String text) {
        if (text == null) {
            return "";
        }
        String[] lines = splitLinesKeepEmpty(text);
        int start = 0;
        int end = lines.length;
        while (start < end) {
            String line = lines[start];
            if (!TextUtils.isEmpty(line == null ? null : line.trim())) {
                break;
            }
            start++;
        }
        while (end > start) {
            String line = lines[end - 1];
            if (!TextUtils.isEmpty(line == null ? null : line.trim())) {
                break;
            }
            end--;
        }
        if (start >= end) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (result.length() > 0) {
                result.append('\n');
            }
            String line = lines[i];
            result.append(line == null ? "" : line);
        }
        return result.toString();
    }

    static List<String> splitNonEmptyLines(String text) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return lines;
        }
        for (String line : splitLinesKeepEmpty(text)) {
            // Each kept line is trimmed; \r is removed, but other line separators are not treated
            // as breaks here.
            if (!TextUtils.isEmpty(line.trim())) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /**
     * 判定该行是否译文标题，如 【翻译一】 / 译文2：。
     */
    private static boolean isTranslationHeader(String line) {
        if (line == null) {
            return false;
        }
        // The whole trimmed line must match and a numeral is required after the keyword: "译文一" and
        // "[译文1]：" match, a bare "译文" does not.
        return TRANSLATION_TAG_PATTERN.matcher(line.trim()).matches();
    }

    /**
     * 文本含多个译文标题时，只取第二个标题之前的内容（去掉开头的标题与空行）。
     */
    public static String firstTranslationSection(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int end = -1;
        // Splits on \n or \r\n directly rather than going through normalizeNewlines.
        String[] lines = text.split("\\r?\\n", -1);
        int headers = 0;
        for (int i = 0; i < lines.length; i++) {
            // end becomes the index of the second header; with zero or one header the text is
            // returned unchanged.
            if (isTranslationHeader(lines[i]) && ++headers >= 2) {
                end = i;
                break;
            }
        }
        if (end >= 0) {
            StringBuilder builder = new StringBuilder();
            boolean started = false;
            for (int i = 0; i < end; i++) {
                String line = lines[i];
                if (line == null) {
                    line = "";
                }
                // Until the first content line, headers and blank lines are skipped; after it
                // every line up to the second header is kept, blank ones included. Example:
                // "译文一\n\nA\nB\n译文二\nC" gives "A\nB".
                if (started || !isTranslationHeader(line) && !line.trim().isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(line);
                    started = true;
                }
            }
            // Blank lines kept before the second header leave trailing \n characters, which are
            // removed here.
            while (builder.length() > 0
                    && (builder.charAt(builder.length() - 1) == '\n' || builder.charAt(builder.length() - 1) == '\r')) {
                builder.setLength(builder.length() - 1);
            }
            // If only headers and blank lines preceded the second header, the original text is
            // returned.
            if (builder.length() != 0) {
                return builder.toString();
            }
        }
        return text;
    }

    /**
     * 按段（空行 / 非空行）对齐。
     */
    static List<LinePair> alignFallback(String source, String translation, boolean splitAsSource) {
        // splitStanzas is empty only for empty or all-blank text.
        List<String> stanzas = splitStanzas(source);
        if (stanzas.isEmpty()) {
            return alignParagraphs(source, translation, splitAsSource);
        }

        List<String> translationLines = splitStanzas(translation);
        if (translationLines.isEmpty()) {
            translationLines = splitNonEmptyLines(translation);
        }

        // Under splitAsSource a shorter translation is zipped by index, leaving trailing source
        // stanzas with null.
        if (splitAsSource && translationLines.size() < stanzas.size()) {
            return zipToPairs(stanzas, translationLines);
        }
        if (translationLines.size() == stanzas.size()) {
            return zipToPairs(stanzas, translationLines);
        }
        // Fewer translations: adjacent source stanzas are merged into that many groups by
        // visible-character weight; more translations: they are merged into one group per source
        // stanza by the same weights.
        if (translationLines.size() < stanzas.size()) {
            return zipToPairs(groupIntoCount(stanzas, translationLines.size()), translationLines);
        }
        int[] weights = weightsOf(stanzas);
        return zipToPairs(stanzas, joinByWeights(translationLines, weights));
    }

    /**
     * 按【...】标签段对齐，每段整体配一段译文。
     */
    static List<LinePair> alignNumbered(String source, String translation, boolean splitAsSource) {
        List<String> stanzas = splitNumberedStanzas(source);
        if (stanzas.size() < 2) {
            return alignFallback(source, translation, splitAsSource);
        }

        List<String> translationStanzas = splitNumberedStanzas(translation);
        if (translationStanzas.size() != stanzas.size()) {
            translationStanzas = splitStanzas(translation);
        }
        if (translationStanzas.size() != stanzas.size()) {
            translationStanzas = matchTranslationLines(translation, stanzas, splitAsSource);
        }

        List<LinePair> pairs = new ArrayList<>();
        for (int i = 0; i < stanzas.size(); i++) {
            String s = stanzas.get(i);
            String t = (i < translationStanzas.size()) ? translationStanzas.get(i) : null;
            // Each pair keeps the whole stanza, tag included, as its source; the same tag is
            // removed from the start of its translation when present.
            String n = extractBracketTag(firstNonMarkerLine(s));
            pairs.add(new LinePair(s, stripPrefix(t, n)));
        }
        return pairs;
    }

    /**
     * 按句末标点切句后对齐。
     */
    private static List<LinePair> alignByTokens(String source, String translation, boolean splitAsSource) {
        // Pieces end at full stops, question marks or exclamation marks and may span line breaks.
        List<String> sourceLines = splitLines(source, false);
        if (sourceLines.isEmpty()) {
            return alignParagraphs(source, translation, splitAsSource);
        }

        List<String> translationLines = splitLines(translation, false);
        if (translationLines.isEmpty()) {
            translationLines = splitNonEmptyLines(translation);
        }

        // Under splitAsSource a shorter translation is zipped by index rather than redistributed.
        if (splitAsSource && translationLines.size() < sourceLines.size()) {
            return zipToPairs(sourceLines, translationLines);
        }

        // Equal counts or an empty translation zip by index; otherwise translations are assigned
        // by bigram similarity in mergeIntoBuckets.
        return alignOrZip(sourceLines, translationLines);
    }

    public static List<LinePair> alignParagraphs(String source, String translation, boolean splitAsSource) {
        // Tagged stanzas are aligned in sentence mode; untagged text goes to alignSingle with
        // literalSingleStanza off.
        List<LinePair> pairs = alignByMode(source, translation, splitAsSource, MODE_SENTENCE);
        return (pairs != null) ? pairs : alignSingle(source, translation, splitAsSource, false);
    }

    static boolean isCi(Works works) {
        // The kindId passed here is compared with the work's numeric kind and is a separate
        // numbering from the TYPE_* constants: ci is 2 here while TYPE_CI is 1.
        return matchesKind(works, "ci", "词", 2);
    }

    static boolean isFu(Works works) {
        return matchesKind(works, "fu", "赋", 3);
    }

    static boolean isPoetryForm(Works works) {
        return isWen(works) || isQu(works) || isFu(works);
    }

    static boolean isQu(Works works) {
        return matchesKind(works, "qu", "曲", 4);
    }

    static boolean isWen(Works works) {
        return matchesKind(works, "wen", "文", 5);
    }

    /**
     * 按 kind / kind_cn 的代码或中文名判定，再退到数字 kind 与 kindId 字段。
     */
    private static boolean matchesKind(Works works, String code, String label, int kindId) {
        // A null work matches no kind, so typeOf(null) is TYPE_OTHER.
        if (works == null) {
            return false;
        }
        String kind = works.getKind();
        String kindCn = works.getKind_cn();
        // Codes compare case-insensitively ("CI" matches), Chinese labels exactly, and either kind
        // or kind_cn may carry them.
        if (!code.equalsIgnoreCase(kind) && !label.equals(kind)
                && !code.equalsIgnoreCase(kindCn) && !label.equals(kindCn)) {
            // A numeric kind string matches after trimming, e.g. kind " 2 " counts as ci.
            if (kind != null && String.valueOf(kindId).equals(kind.trim())) {
                return true;
            }
            // Last resort reads a "kindId" value from the work; only a Number with the same int
            // value matches, and any exception from the lookup counts as no match.
            try {
                Object value = works.get("kindId");
                if (value instanceof Number && ((Number) value).intValue() == kindId) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }

    /**
     * Maps a type to one of three fixed values: ci alone; qu, fu and wen sharing one; any other
     * value, TYPE_OTHER included, to the last.
     */
    public static int typeLabelRes(int mode) {
        if (mode == TYPE_CI) {
            return 2131953949;
        }
        if (mode == TYPE_QU || mode == TYPE_FU || mode == TYPE_WEN) {
            return 2131953947;
        }
        return 2131953946;
    }

    public static int typeLabel(Works works) {
        return typeLabelRes(typeOf(works));
    }

    private static List<String> splitBySentence(String text, boolean byClause) {
        return splitTokens(text, byClause, false, false);
    }

    /**
     * Cuts at every comma, question mark, exclamation mark and full stop; the finest sentence
     * split, used when refining translations.
     */
    private static List<String> splitSentenceBoundaries(String text) {
        return splitTokens(text, true, false, true);
    }

    /**
     * 按逗号、分号、顿号切分，保留分隔符与原有空白。
     */
    private static List<String> splitClauses(String text) {
        // Delimiters stay attached and pieces are not trimmed, so joinRange rebuilds the exact
        // input from consecutive clauses; whitespace-only pieces are dropped.
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            buffer.appendCodePoint(cp);
            i += Character.charCount(cp);
            if (cp == '\uFF0C' || cp == ',' || cp == '\uFF1B' || cp == '\u3001') {
                String value = buffer.toString();
                if (!TextUtils.isEmpty(value.trim())) {
                    result.add(value);
                }
                buffer.setLength(0);
            }
        }
        String tail = buffer.toString();
        if (!TextUtils.isEmpty(tail.trim())) {
            result.add(tail);
        }
        return result;
    }

    /**
     * 按标点切句，分隔符后紧跟的引号并入前一句。
     *
     * @param byClause     按逗号、问号、叹号切
     * @param includePause byClause 为 false 时，分号与省略号也算句末
     * @param anyMark      逗号、问号、叹号与句末标点都切
     */
    private static List<String> splitTokens(String text, boolean byClause, boolean includePause, boolean anyMark) {
        // Pieces are trimmed at both ends and line breaks inside them are kept. Example in
        // sentence mode: `他说"归去。"然后` gives `他说"归去。"` and `然后`, with the closing quote staying with
        // its sentence.
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            buffer.appendCodePoint(cp);
            i += Character.charCount(cp);

            boolean boundary = byClause ? isPunctuationMark(cp) : isSentenceBoundary(cp, includePause);
            // anyMark overrides both byClause and includePause.
            if (anyMark) {
                boundary = isPunctuationMark(cp) || isSentenceBoundary(cp, false);
            }
            if (!boundary) {
                continue;
            }
            while (i < text.length()) {
                int next = text.codePointAt(i);
                if (!isQuoteChar(next)) {
                    break;
                }
                buffer.appendCodePoint(next);
                i += Character.charCount(next);
            }
            String value = buffer.toString().trim();
            if (!TextUtils.isEmpty(value)) {
                result.add(value);
            }
            buffer.setLength(0);
        }
        String tail = buffer.toString().trim();
        if (!TextUtils.isEmpty(tail)) {
            result.add(tail);
        }
        return result;
    }

    /**
     * 逗号、问号、叹号（全角 / 半角）。
     */
    private static boolean isPunctuationMark(int cp) {
        return cp == '\uFF0C' || cp == ',' || cp == '\uFF1F' || cp == '?' || cp == '\uFF01' || cp == '!';
    }

    /**
     * 句号、全角点、问号、叹号；includePause 时分号与省略号也算。
     */
    private static boolean isSentenceBoundary(int cp, boolean includePause) {
        if (cp != '\u3002' && cp != '\uFF0E' && cp != '\uFF1F' && cp != '?' && cp != '\uFF01' && cp != '!') {
            return includePause && (cp == '\uFF1B' || cp == '\u2026');
        }
        return true;
    }

    private static boolean isSentenceEndWithSemi(int cp) {
        return isSentenceBoundary(cp, true);
    }

    private static boolean isQuoteChar(int cp) {
        return cp == '\u300D' || cp == '\u300F' || cp == '"' || cp == '\u201D' || cp == '\'' || cp == '\u2019';
    }

    /**
     * 先在首个问号 / 叹号处切，否则在最靠近中间的句号处切。
     */
    private static List<String> splitInHalf(String text) {
        // A question or exclamation mark wins over full stops even when it sits far from the
        // middle.
        List<String> result = splitAtPunctuation(text, true);
        if (result.size() > 1) {
            return result;
        }
        return splitAtPunctuation(text, false);
    }

    /**
     * 一刀切成前后两块：preferQuestionMark 时取首个问号 / 叹号，否则取中间三分之一内最靠近中点的句号。
     */
    private static List<String> splitAtPunctuation(String text, boolean preferQuestionMark) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        int mid = text.length() / 2;
        int cutByPunc = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            // Positions are char indexes and i already points past the mark, so the mark stays
            // with the first half; ASCII '.' counts as a full stop here, though not in
            // isSentenceBoundary.
            boolean matchLead = (cp == '\uFF1F' || cp == '?' || cp == '\uFF01' || cp == '!');
            boolean matchTail = (cp == '\u3002' || cp == '.' || cp == '\uFF0E');
            boolean use = preferQuestionMark ? matchLead : matchTail;
            if (!use) {
                continue;
            }
            String before = text.substring(0, i).trim();
            String after = text.substring(i).trim();
            // Marks at the very start or end cannot cut, since one side would be empty.
            if (before.isEmpty() || after.isEmpty()) {
                continue;
            }
            // The first usable question or exclamation mark wins at once.
            if (preferQuestionMark) {
                result.add(before);
                result.add(after);
                return result;
            }
            // Only cuts inside the middle third qualify, and the one nearest the midpoint wins:
            // for length 30, mid 15 and window 10..20, full stops ending at 8, 14 and 22 leave 14
            // as the cut.
            if (i >= text.length() / 3 && i <= text.length() * 2 / 3) {
                int dist = Math.abs(i - mid);
                if (dist < bestDist) {
                    cutByPunc = i;
                    bestDist = dist;
                }
            }
        }
        if (cutByPunc > 0) {
            result.add(text.substring(0, cutByPunc).trim());
            result.add(text.substring(cutByPunc).trim());
            return result;
        }
        // With no qualifying cut the trimmed text comes back as a single piece, which is why
        // callers compare the size against 1.
        if (result.isEmpty()) {
            result.add(text.trim());
        }
        return result;
    }

    /**
     * 依次按全角分号、全角逗号、半角逗号试切。
     */
    private static List<String> splitByPunctuationMarks(String text) {
        // Each splitOnChar reports "no split" as an empty list, so the next delimiter is tried;
        // the final result may be empty.
        List<String> result = splitOnChar(text, '\uFF1B');
        if (result.size() > 1) {
            return result;
        }
        result = splitOnChar(text, '\uFF0C');
        if (result.size() > 1) {
            return result;
        }
        return splitOnChar(text, ',');
    }

    private static List<String> splitOnChar(String text, char splitter) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == splitter) {
                // The delimiter stays at the end of its piece, e.g. "甲；乙" gives ["甲；", "乙"].
                String value = text.substring(start, i + 1).trim();
                if (!TextUtils.isEmpty(value)) {
                    result.add(value);
                }
                start = i + 1;
            }
        }
        String tail = text.substring(start).trim();
        if (!TextUtils.isEmpty(tail)) {
            result.add(tail);
        }
        // Fewer than two pieces return an empty list rather than the single piece.
        if (result.size() <= 1) {
            return new ArrayList<>();
        }
        return result;
    }

    /**
     * 非空行数为偶数时，按 N/2 平分。
     */
    private static List<String> splitEvenHalves(String text) {
        List<String> lines = new ArrayList<>();
        for (String l : splitLinesKeepEmpty(text)) {
            if (!isBlank(l)) {
                lines.add(l);
            }
        }
        List<String> result = new ArrayList<>();
        // Only an even count of at least two splits: 4 lines give 2 + 2, while 5 lines give an
        // empty result.
        if (lines.size() >= 2 && lines.size() % 2 == 0) {
            int half = lines.size() / 2;
            result.add(joinLines(lines.subList(0, half)));
            result.add(joinLines(lines.subList(half, lines.size())));
        }
        return result;
    }

    /**
     * 以 \n 连接各行。
     */
    private static String joinLines(List<String> lines) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(lines.get(i));
        }
        return buffer.toString();
    }

    /**
     * Counts only basic-block ideographs, so a line of pure punctuation or Latin text counts as
     * short.
     */
    private static boolean isShortLine(String line) {
        return countCjk(line) <= 4;
    }

    /**
     * 按字数权重把连续的若干行合成 count 组。
     */
    private static List<String> groupIntoCount(List<String> pieces, int count) {
        // Groups keep piece order and are joined by \n; each group ends where its cumulative
        // weight comes closest to that group's share of the total.
        List<String> result = new ArrayList<>();
        if (pieces == null || pieces.isEmpty() || count <= 0) {
            return result;
        }
        // Edge cases: one group joins everything; if count is at least the number of pieces they
        // come back unchanged, which can be fewer than count groups.
        if (count == 1) {
            result.add(joinLines(pieces));
            return result;
        }
        if (count >= pieces.size()) {
            result.addAll(pieces);
            return result;
        }
        int[] weights = weightsOf(pieces);
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        int cursor = 0;
        int start = 0;
        int sum = 0;
        while (cursor < count) {
            int remainingSlots = count - cursor;
            int remainingItems = pieces.size() - start;
            int take;
            if (cursor != count - 1) {
                // Example: weights [4,4,8], count 2, total 16; the first target is round(1*16/2) =
                // 8 and maxEnd is 3 - 1 = 2; k = 1 sums 4, k = 2 sums 8 with gap 0, so the first
                // group takes two pieces and the last group takes the third.
                int target = (int) Math.round((cursor + 1.0) * total / count);
                // 给后续每组至少留 1 条
                int maxEnd = remainingItems - (remainingSlots - 1);
                take = 1;
                int currentSum = sum;
                for (int k = 1; k <= maxEnd; k++) {
                    int nextSum = currentSum + weights[start + k - 1];
                    // The first piece is always taken; the loop stops as soon as one more piece
                    // would move the sum farther from the target.
                    if (k != 1 && Math.abs(nextSum - target) > Math.abs(currentSum - target)) {
                        break;
                    }
                    take = k;
                    currentSum = nextSum;
                }
            } else {
                take = remainingItems;
            }
            // The clamp keeps at least one piece per group and never more than remain.
            take = Math.max(1, Math.min(take, remainingItems));

            int end = start + take;
            result.add(joinLines(pieces.subList(start, end)));
            for (int i = 0; i < take; i++) {
                sum += weights[start + i];
            }
            cursor++;
            start = end;
        }
        return result;
    }

    private static int countNonBlank(String[] lines) {
        int count = 0;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line == null ? null : line.trim())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 反复拆分最长的一项，直到项数达到 count 或无法再拆。
     */
    private static List<String> splitToCount(List<String> pieces, int count) {
        // Only the longest piece is tried each round (length in chars, ties to the first); if it
        // has no semicolon or comma the loop stops, even when shorter pieces could still be cut.
        List<String> result = new ArrayList<>(pieces);
        while (result.size() < count) {
            int idx = indexOfLongest(result);
            if (idx < 0) {
                break;
            }
            List<String> subs = splitByPunctuationMarks(result.get(idx));
            if (subs.size() < 2) {
                break;
            }
            result.remove(idx);
            result.addAll(idx, subs);
        }
        return result;
    }

    /**
     * Returns -1 for an empty list or when every item is empty; ties go to the first.
     */
    private static int indexOfLongest(List<String> items) {
        int index = -1;
        int longest = 0;
        for (int i = 0; i < items.size(); i++) {
            int length = items.get(i).length();
            if (length > longest) {
                index = i;
                longest = length;
            }
        }
        return index;
    }

    /**
     * Each trimmed non-empty line is cut at full stops, question marks, exclamation marks,
     * semicolons and ellipses; a line with no such cut stays whole.
     */
    private static List<String> splitAndExpand(String text) {
        List<String> result = new ArrayList<>();
        for (String line : splitNonEmptyLines(text)) {
            List<String> clauses = splitSentencesLoose(line);
            if (clauses.size() > 1) {
                result.addAll(clauses);
            } else if (!TextUtils.isEmpty(line)) {
                result.add(line);
            }
        }
        return result;
    }

    /**
     * Sentence ends plus the full-width semicolon and the ellipsis count as boundaries, commas do
     * not.
     */
    static List<String> splitSentencesLoose(String text) {
        return splitWithFlags(text, false, true);
    }

    /**
     * 按原文行对齐；行数不符时按句拆分、合并或按长度分配。
     */
    private static List<LinePair> alignSingle(String source, String translation,
                                              boolean splitAsSource, boolean literalSingleStanza) {
        // Blank lines stay in sourceLines so the output keeps them as empty pairs; sourceCount
        // counts only non-blank ones.
        String[] sourceLines = splitLinesKeepEmpty(source);
        List<String> translationLines = splitNonEmptyLines(translation);
        int sourceCount = countNonBlank(sourceLines);

        // Sentence mode with mismatched counts: a shorter translation is first split into
        // sentences, then paired by index on an exact fit or by similarity buckets otherwise.
        if (literalSingleStanza && sourceCount > 0
                && !translationLines.isEmpty()
                && translationLines.size() != sourceCount) {
            List<String> translationPieces = translationLines;
            if (translationPieces.size() < sourceCount) {
                List<String> expanded = expandSentences(translationPieces);
                if (expanded.size() > translationPieces.size()) {
                    translationPieces = expanded;
                }
            }
            if (translationPieces.size() == sourceCount) {
                return pairLinesByIndex(sourceLines, translationPieces);
            }
            // Buckets are built over non-blank lines only, and pairWithSource walks the raw lines
            // so blank lines are reinserted with null translations.
            return pairWithSource(sourceLines,
                    mergeIntoBuckets(nonBlankLines(sourceLines), translationPieces));
        }

        // Under splitAsSource a shorter translation is paired by index, leaving later source lines
        // with null.
        if (splitAsSource && translationLines.size() < sourceCount) {
            return pairLinesByIndex(sourceLines, translationLines);
        }
        // Example: 4 source lines against 2 translation lines of two sentences each expand to 4
        // pieces and are then paired one to one.
        if (sourceCount > translationLines.size()) {
            List<String> expanded = expandSentences(translationLines);
            if (expanded.size() > translationLines.size()) {
                translationLines = expanded;
            }
        }
        if (sourceCount == translationLines.size()) {
            return pairLinesByIndex(sourceLines, translationLines);
        }
        // An empty translation or an all-blank source is paired by index without further
        // splitting.
        if (translationLines.isEmpty() || sourceCount == 0) {
            return pairLinesByIndex(sourceLines, translationLines);
        }

        // Counts still differ, so the source is broken into sentence pieces, and if that leaves
        // fewer pieces than translation lines, further at semicolons or commas.
        List<String> sourcePieces = splitAndExpand(source);
        if (sourcePieces.size() < translationLines.size()) {
            sourcePieces = splitToCount(sourcePieces, translationLines.size());
        }
        if (sourcePieces.isEmpty()) {
            return pairLinesByIndex(sourceLines, translationLines);
        }
        // An exact count after splitting zips piece to line; otherwise pieces are spread over
        // translation lines in proportion to length.
        if (sourcePieces.size() == translationLines.size()) {
            return zipToPairs(sourcePieces, translationLines);
        }
        return alignByLength(sourcePieces, translationLines);
    }

    private static List<String> nonBlankLines(String[] lines) {
        List<String> result = new ArrayList<>();
        if (lines == null) {
            return result;
        }
        for (String line : lines) {
            if (!TextUtils.isEmpty(line == null ? null : line.trim())) {
                result.add(line);
            }
        }
        return result;
    }

    /**
     * Blank raw lines keep their text with a null translation and consume none; once translations
     * run out, the remaining lines get null.
     */
    private static List<LinePair> pairLinesByIndex(String[] rawLines, List<String> translationLines) {
        List<LinePair> result = new ArrayList<>();
        int i = 0;
        for (String raw : rawLines) {
            if (TextUtils.isEmpty(raw == null ? null : raw.trim())) {
                result.add(new LinePair(raw == null ? "" : raw, null));
                continue;
            }
            String t = (i < translationLines.size()) ? translationLines.get(i) : null;
            if (i < translationLines.size()) {
                i++;
            }
            result.add(new LinePair(raw, t));
        }
        return result;
    }

    private static List<LinePair> pairWithSource(String[] rawLines, List<LinePair> pairs) {
        List<LinePair> result = new ArrayList<>();
        int index = 0;
        for (String raw : rawLines) {
            if (TextUtils.isEmpty(raw == null ? null : raw.trim())) {
                result.add(new LinePair(raw == null ? "" : raw, null));
                continue;
            }
            String trans = null;
            // The k-th non-blank raw line takes the translation of the k-th pair.
            if (pairs != null && index < pairs.size()) {
                trans = pairs.get(index).translation;
                index++;
            }
            result.add(new LinePair(raw, trans));
        }
        return result;
    }

    /**
     * Lines that do not split are kept as they were, untrimmed.
     */
    private static List<String> expandSentences(List<String> lines) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            List<String> parts = splitSentencesLoose(line);
            if (parts.size() > 1) {
                result.addAll(parts);
            } else {
                result.add(line);
            }
        }
        return result;
    }

    /**
     * 按字符长度比例把连续的原文片段分配给每行译文。
     */
    private static List<LinePair> alignByLength(List<String> sourcePieces, List<String> translationLines) {
        // Each translation line receives a consecutive run of source pieces whose cumulative
        // length best matches that translation's cumulative share of the total.
        int t = translationLines.size();
        // With zero or one translation line, all source pieces are joined into a single entry.
        if (t <= 1) {
            return zipToPairs(joinAsSingle(sourcePieces), translationLines);
        }
        int[] sw = new int[sourcePieces.size()];
        int sTotal = 0;
        for (int i = 0; i < sourcePieces.size(); i++) {
            sw[i] = Math.max(1, sourcePieces.get(i).length());
            sTotal += sw[i];
        }
        int[] tw = new int[t];
        int tTotal = 0;
        for (int i = 0; i < t; i++) {
            tTotal += Math.max(1, translationLines.get(i).length());
            tw[i] = tTotal;
        }
        if (sTotal <= 0 || tTotal <= 0) {
            return zipToPairs(sourcePieces, translationLines);
        }
        List<LinePair> result = new ArrayList<>();
        int si = 0;
        for (int ti = 0; ti < t; ti++) {
            int nextEnd;
            if (ti == t - 1 || si >= sourcePieces.size()) {
                nextEnd = sourcePieces.size();
            } else {
                int target = (int) Math.round((double) tw[ti] * sTotal / tTotal);
                // maxEnd leaves at least one piece for each later translation line.
                int maxEnd = sourcePieces.size() - (t - 1 - ti);
                int best = si;
                int bestGap = Integer.MAX_VALUE;
                int cursor = sumRange(sw, 0, si);
                for (int e = si; e < maxEnd; e++) {
                    cursor += sw[e];
                    int gap = Math.abs(cursor - target);
                    if (gap < bestGap) {
                        bestGap = gap;
                        best = e;
                    }
                }
                nextEnd = Math.min(sourcePieces.size(), best + 1);
            }
            // Guarantees each line takes a piece while any remain.
            if (nextEnd <= si && si < sourcePieces.size()) {
                nextEnd = si + 1;
            }
            // Once pieces run out, later translation lines pair with an empty source string.
            List<String> chunk = (si < nextEnd) ? sourcePieces.subList(si, nextEnd) : new ArrayList<String>();
            result.add(new LinePair(joinNonEmpty(chunk), translationLines.get(ti)));
            si = nextEnd;
        }
        return result;
    }

    private static int sumRange(int[] values, int start, int end) {
        int sum = 0;
        for (int i = start; i < end && i < values.length; i++) {
            sum += values[i];
        }
        return sum;
    }

    private static List<String> joinAsSingle(List<String> items) {
        List<String> result = new ArrayList<>();
        result.add(joinNonEmpty(items));
        return result;
    }

    private static boolean hasNonBlankFrom(String[] lines, int start) {
        for (int i = start; i < lines.length; i++) {
            if (!isBlank(lines[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * null、空串或只含空白 / 零宽字符 / 软连字符时为 true。
     */
    private static boolean isBlank(String line) {
        if (line == null || line.isEmpty()) {
            return true;
        }
        for (int i = 0; i < line.length(); ) {
            int cp = line.codePointAt(i);
            if (!Character.isWhitespace(cp) && cp != '\u200B' && cp != '\uFEFF' && cp != '\u00AD') {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * CRLF is replaced first so it yields one break rather than two; text must be non-null, which
     * callers check beforehand.
     */
    private static String normalizeNewlines(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n')
                .replace('\u2028', '\n').replace('\u2029', '\n');
    }

    /**
     * 把一组配对的原文按逗号 / 问号 / 叹号再切细，译文相应重分。
     */
    private static List<LinePair> splitPair(LinePair pair) {
        // An empty source passes through unchanged.
        String source = pair.source;
        if (TextUtils.isEmpty(source)) {
            List<LinePair> list = new ArrayList<>();
            list.add(pair);
            return list;
        }
        List<String> sourceLines = new ArrayList<>();
        // Only lines with text after their first comma, question mark or exclamation mark are cut
        // into clauses; a line ending at its first mark stays whole.
        for (String line : splitNonEmptyLines(source)) {
            if (containsTrailingText(line)) {
                List<String> sub = splitBySentence(line, true);
                if (sub.isEmpty()) {
                    sourceLines.add(line);
                } else {
                    sourceLines.addAll(sub);
                }
            } else {
                sourceLines.add(line);
            }
        }
        // Nothing to refine when the source yields a single unit.
        if (sourceLines.size() <= 1) {
            List<LinePair> list = new ArrayList<>();
            list.add(pair);
            return list;
        }
        // Translation sentences first; if still fewer than the source units, the comma-level split
        // is used when it gives more pieces.
        List<String> translationLines = splitSentencesLoose(pair.translation);
        if (translationLines.size() < sourceLines.size()) {
            List<String> finer = splitSentenceBoundaries(pair.translation);
            if (finer.size() > translationLines.size()) {
                translationLines = finer;
            }
        }
        return alignOrZip(sourceLines, translationLines);
    }

    /**
     * 首个逗号 / 问号 / 叹号之后是否还有正文（不计空白与引号）。
     */
    private static boolean containsTrailingText(String line) {
        // Only the first mark is examined: "春眠不觉晓，处处闻啼鸟。" gives true, "春眠不觉晓，" gives false, and
        // spaces or quotes after the mark do not count as text.
        int n = line.length();
        for (int i = 0; i < n; ) {
            int cp = line.codePointAt(i);
            i += Character.charCount(cp);
            if (!isPunctuationMark(cp)) {
                continue;
            }
            for (; i < n; ) {
                int next = line.codePointAt(i);
                if (!Character.isWhitespace(next) && next != '\u3000'
                        && !isQuoteChar(next)) {
                    return true;
                }
                i += Character.charCount(next);
            }
            return false;
        }
        return false;
    }

    /**
     * Refines each pair, then rebalances translations across the flattened list.
     */
    private static List<LinePair> splitAllPairs(List<LinePair> pairs) {
        List<LinePair> result = new ArrayList<>();
        for (LinePair pair : pairs) {
            result.addAll(splitPair(pair));
        }
        return propagateTranslations(result);
    }

    /**
     * 一组译文含多句时只留首句，其余并到下一组译文之前。
     */
    private static List<LinePair> propagateTranslations(List<LinePair> pairs) {
        int n = pairs.size();
        String[] t = new String[n];
        for (int i = 0; i < n; i++) {
            t[i] = pairs.get(i).translation;
        }
        // The last pair keeps all its sentences, having no later pair to pass them to. Example:
        // "A。B。C。", null, null become "A。", "B。", "C。", because each moved tail is split again on
        // the next iteration.
        for (int i = 0; i < n - 1; i++) {
            if (TextUtils.isEmpty(t[i])) {
                continue;
            }
            List<String> lines = splitSentencesLoose(t[i]);
            if (lines.size() <= 1) {
                continue;
            }
            t[i] = lines.get(0);
            String tail = joinNonEmpty(lines.subList(1, lines.size()));
            if (TextUtils.isEmpty(tail)) {
                continue;
            }
            // Moved sentences go before the next pair's own translation, joined without a
            // separator.
            if (!TextUtils.isEmpty(t[i + 1])) {
                tail = tail + t[i + 1];
            }
            t[i + 1] = tail;
        }
        List<LinePair> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            result.add(new LinePair(pairs.get(i).source, t[i]));
        }
        return result;
    }

    private static List<LinePair> alignOrZip(List<String> sourceLines, List<String> translationLines) {
        // Matching counts or no translation zip by index; otherwise similarity buckets decide.
        if (translationLines.isEmpty() || translationLines.size() == sourceLines.size()) {
            return zipToPairs(sourceLines, translationLines);
        }
        return mergeIntoBuckets(sourceLines, translationLines);
    }

    /**
     * Pads the shorter list, so the output has as many entries as the longer one: missing sources
     * become "" and missing translations null.
     */
    private static List<LinePair> zipToPairs(List<String> sourceLines, List<String> translationLines) {
        List<LinePair> pairs = new ArrayList<>();
        int n = Math.max(sourceLines.size(), translationLines.size());
        for (int i = 0; i < n; i++) {
            String s = (i < sourceLines.size()) ? sourceLines.get(i) : "";
            String t = (i < translationLines.size()) ? translationLines.get(i) : null;
            pairs.add(new LinePair(s, t));
        }
        return pairs;
    }

    /**
     * Looks at the last character that is neither whitespace nor a closing quote; full stops,
     * question marks, exclamation marks, semicolons and ellipses count as endings.
     */
    private static boolean endsWithSentenceEnd(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = text.length(); i > 0; ) {
            int cp = text.codePointBefore(i);
            i -= Character.charCount(cp);
            if (!Character.isWhitespace(cp) && !isQuoteChar(cp)) {
                return isSentenceEndWithSemi(cp);
            }
        }
        return false;
    }

    /**
     * 按 bigram 相似度把每行译文归到最相近的原文行。
     */
    private static List<LinePair> mergeIntoBuckets(List<String> sourceLines, List<String> translationLines) {
        if (sourceLines.isEmpty()) {
            return zipToPairs(sourceLines, translationLines);
        }
        // Translation lines resembling two or more source lines are first cut at commas, so each
        // piece can go to a single source line.
        translationLines = resplitMatched(translationLines, sourceLines);
        int[] target = buildMatchMatrix(sourceLines, translationLines);
        // No character overlap anywhere: surplus translations are grouped by the sources'
        // visible-character weights, otherwise zipped by index.
        if (target == null) {
            if (translationLines.size() > sourceLines.size()) {
                List<String> grouped = joinByWeights(translationLines, weightsOf(sourceLines));
                return zipToPairs(sourceLines, grouped);
            }
            return zipToPairs(sourceLines, translationLines);
        }
        StringBuilder[] buffers = new StringBuilder[sourceLines.size()];
        for (int i = 0; i < translationLines.size(); i++) {
            int ti = target[i];
            // An out-of-range target falls back to the translation's own index, clamped to the
            // last source line.
            if (ti < 0 || ti >= sourceLines.size()) {
                ti = Math.min(sourceLines.size() - 1,
                        Math.max(0, i));
            }
            if (buffers[ti] == null) {
                buffers[ti] = new StringBuilder();
            }
            // Translations mapped to the same source are concatenated without a separator; sources
            // left untouched end up with null.
            buffers[ti].append(translationLines.get(i));
        }
        List<String> lines = new ArrayList<>();
        for (StringBuilder buffer : buffers) {
            lines.add(buffer == null ? null : buffer.toString());
        }
        return zipToPairs(sourceLines, lines);
    }

    /**
     * Returns weights.length entries (none if weights is empty); an empty group becomes null, the
     * rest are concatenated without separators.
     */
    private static List<String> joinByWeights(List<String> pieces, int[] weights) {
        List<List<String>> groups = partitionByWeights(pieces, weights);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            StringBuilder buffer = new StringBuilder();
            List<String> group = groups.get(i);
            for (int j = 0; j < group.size(); j++) {
                buffer.append(group.get(j));
            }
            result.add((buffer.length() == 0) ? null : buffer.toString());
        }
        return result;
    }

    /**
     * 连接各项：全部以句末标点结尾时直接拼接，否则以 \n 分隔。
     */
    private static String joinNonEmpty(List<String> lines) {
        // Example: ["甲。", "乙"] gives "甲。\n乙", while ["甲。", "乙！"] gives "甲。乙！"; a single item
        // without an ending puts \n between all of them.
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        boolean needsBreak = false;
        for (String l : lines) {
            if (!endsWithSentenceEnd(l)) {
                needsBreak = true;
                break;
            }
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                buffer.append(needsBreak ? "\n" : "");
            }
            buffer.append(lines.get(i));
        }
        return buffer.toString();
    }

    /**
     * 按空行分段；只有一段时依次按句末标点分段、按行数折半。
     */
    static List<String> splitSmart(String text) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        String normalized = normalizeNewlines(text);
        // Blank-line paragraphs come first; with only one, punctuation-based cuts and then an even
        // half split are tried.
        result.addAll(splitBlankSeparated(normalized));
        if (result.size() > 1) {
            return result;
        }
        List<String> punctuation = splitByPunctuation(normalized);
        if (punctuation.size() > 1) {
            return punctuation;
        }
        List<String> halves = splitEvenHalves(normalized);
        if (halves.size() > 1) {
            return halves;
        }
        // With no split found, the single paragraph is returned, or an empty list for blank text.
        return result;
    }

    /**
     * 在以问号 / 叹号结尾的行后分段；以句号结尾且已过半的行后也分段。
     */
    private static List<String> splitByPunctuation(String text) {
        List<String> result = new ArrayList<>();
        String[] lines = splitLinesKeepEmpty(text);
        int nonBlankTotal = 0;
        for (String line : lines) {
            if (!isBlank(line)) {
                nonBlankTotal++;
            }
        }
        StringBuilder buffer = new StringBuilder();
        // consumed counts the non-blank lines read so far; remaining below counts those still
        // ahead.
        int consumed = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i] == null ? "" : lines[i];
            if (buffer.length() > 0 && !isBlank(line)) {
                buffer.append('\n');
            }
            if (!isBlank(line)) {
                buffer.append(line);
                consumed++;
            }
            int remaining = nonBlankTotal - consumed;
            boolean forceSplit = endsWithAny(line, '\uFF1F', '?', '\uFF01', '!');
            boolean sentenceHint = endsWithAny(line, '\u3002', '.', '\uFF0E');
            if (sentenceHint && remaining > 0 && consumed >= remaining) {
                forceSplit = true;
            }
            // Never cuts after the last non-blank line, so no empty trailing piece appears.
            if (forceSplit && hasNonBlankFrom(lines, i + 1)) {
                String piece = trimBlankLines(buffer.toString());
                if (!TextUtils.isEmpty(piece)) {
                    result.add(piece);
                }
                buffer.setLength(0);
            }
        }
        String piece = trimBlankLines(buffer.toString());
        if (!TextUtils.isEmpty(piece)) {
            result.add(piece);
        }
        return result;
    }

    private static boolean endsWithAny(String line, int... cps) {
        if (TextUtils.isEmpty(line) || cps == null || cps.length == 0) {
            return false;
        }
        for (int i = line.length(); i > 0; ) {
            int cp = line.codePointBefore(i);
            i -= Character.charCount(cp);
            // Trailing whitespace and closing quotes are skipped before the check.
            if (Character.isWhitespace(cp) || isQuoteChar(cp)) {
                continue;
            }
            for (int target : cps) {
                if (cp == target) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 与多行原文都相似的译文行，按逗号 / 问号 / 叹号再切。
     */
    private static List<String> resplitMatched(List<String> translationLines, List<String> sourceLines) {
        List<String> result = new ArrayList<>();
        for (String line : translationLines) {
            boolean needsSplit = matchesManyLines(line, sourceLines);
            if (needsSplit) {
                List<String> sub = splitBySentence(line, true);
                if (sub.size() > 1) {
                    result.addAll(sub);
                    continue;
                }
            }
            result.add(line);
        }
        return result;
    }

    private static List<String> splitWithFlags(String text, boolean byClause, boolean includePause) {
        return splitTokens(text, byClause, includePause, false);
    }

    private static boolean matchesManyLines(String line, List<String> sourceLines) {
        int hits = 0;
        for (String s : sourceLines) {
            // A threshold of 3 equals one shared bigram or three shared characters; e.g.
            // translation "明月" against source "明月光" scores 5.
            if (bigramScore(s, line) >= 3) {
                hits++;
            }
        }
        return hits >= 2;
    }

    /**
     * 为每行译文找最相似的原文行；搜索从上一行的结果开始，保证顺序不后退。全无相似时返回 null。
     */
    private static int[] buildMatchMatrix(List<String> sourceLines, List<String> translationLines) {
        int s = sourceLines.size();
        int t = translationLines.size();
        if (s == 0 || t == 0) {
            return null;
        }
        // matrix[t][s] is the bigramScore of translation line t against source line s.
        int[][] matrix = new int[t][s];
        int maxScore = 0;
        for (int tl = 0; tl < t; tl++) {
            for (int sl = 0; sl < s; sl++) {
                matrix[tl][sl] = bigramScore(sourceLines.get(sl), translationLines.get(tl));
                if (matrix[tl][sl] > maxScore) {
                    maxScore = matrix[tl][sl];
                }
            }
        }
        int[] result = new int[t];
        // All-zero scores mean no usable overlap, and callers fall back to count-based grouping.
        if (maxScore == 0) {
            return null;
        }
        // bestSl carries over between rows and moves right only on a strictly higher score, so
        // assignments never go backwards and ties stay on the earlier line. Example: a row [3,5,0]
        // maps to 1; a next row [4,2,6] maps to 2, but a next row [9,2,1] would stay at 1.
        int bestSl = 0;
        for (int tl = 0; tl < t; tl++) {
            int bestScore = matrix[tl][bestSl];
            for (int sl = bestSl + 1; sl < s; sl++) {
                if (matrix[tl][sl] > bestScore) {
                    bestScore = matrix[tl][sl];
                    bestSl = sl;
                }
            }
            result[tl] = bestSl;
        }
        return result;
    }

    /**
     * 译文中每个出现在原文里的汉字记 1 分，每个与原文共有的 bigram 记 3 分（跳过虚词）。
     */
    private static int bigramScore(String source, String target) {
        // Walks the target: each non-stop ideograph present anywhere in the source adds 1, and
        // each adjacent pair also found among the source's bigrams adds 3; e.g. source "明月光" with
        // target "明月" scores 1 + 1 + 3 = 5.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return 0;
        }
        int score = 0;
        Set<String> sourceBigrams = charBigrams(source);
        int lastCp = -1;
        for (int i = 0; i < target.length(); ) {
            int cp = target.codePointAt(i);
            i += Character.charCount(cp);
            // Non-ideographs and stop characters reset lastCp, so bigrams never span punctuation
            // or function words.
            if (!isCjkIdeograph(cp) || isStopChar(cp)) {
                lastCp = -1;
                continue;
            }
            String ch = new String(Character.toChars(cp));
            // A character repeated in the target scores each time it appears.
            if (source.indexOf(ch) >= 0) {
                score += 1;
            }
            if (lastCp >= 0) {
                String bi = new String(Character.toChars(lastCp)) + ch;
                if (sourceBigrams.contains(bi)) {
                    score += 3;
                }
            }
            lastCp = cp;
        }
        return score;
    }

    /**
     * Pairs are built only from adjacent non-stop ideographs, the same rule bigramScore applies.
     */
    private static Set<String> charBigrams(String text) {
        Set<String> bigrams = new HashSet<>();
        int last = -1;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!isCjkIdeograph(cp) || isStopChar(cp)) {
                last = -1;
                continue;
            }
            String ch = new String(Character.toChars(cp));
            if (last >= 0) {
                bigrams.add(new String(Character.toChars(last)) + ch);
            }
            last = cp;
        }
        return bigrams;
    }

    /**
     * Unlike the bigram functions, stop characters count here, so sharing only "的" is enough.
     */
    private static boolean sharesCjkChar(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < a.length(); ) {
            int cp = a.codePointAt(i);
            i += Character.charCount(cp);
            if (isCjkIdeograph(cp)) {
                set.add(cp);
            }
        }
        for (int i = 0; i < b.length(); ) {
            int cp = b.codePointAt(i);
            i += Character.charCount(cp);
            if (isCjkIdeograph(cp) && set.contains(cp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only code points from U+4E00 to U+9FFF.
     */
    private static int countCjk(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (isCjkIdeograph(cp)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts every non-whitespace code point, punctuation included.
     */
    private static int countVisibleChars(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp) && cp != '\u3000') {
                count++;
            }
        }
        return count;
    }

    private static boolean isCjkIdeograph(int cp) {
        return cp >= 0x4E00 && cp <= 0x9FFF;
    }

    /**
     * indexOf(int) compares the code point against the fixed stop list.
     */
    private static boolean isStopChar(int cp) {
        return "的了着在与和及或其这那是不也而于把被所".indexOf(cp) >= 0;
    }

    /**
     * 每项的权重：非空行数（至少 1）。
     */
    private static int[] weightsOfLines(List<String> lines) {
        // E.g. a stanza of four non-blank lines weighs 4; an all-blank entry still weighs 1.
        int[] result = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            result[i] = Math.max(1, countNonBlank(splitLinesKeepEmpty(text)));
        }
        return result;
    }

    /**
     * 每项的权重：非空白字符数（至少 1）。
     */
    private static int[] weightsOf(List<String> lines) {
        // The minimum of 1 keeps empty entries from getting a zero share.
        int[] result = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = Math.max(1, countVisibleChars(lines.get(i)));
        }
        return result;
    }

    /**
     * Splits pieces into exactly weights.length consecutive groups of about pieces * weight /
     * total each, every non-final group leaving one piece per later group. Example: 5 pieces with
     * weights [1,1,2] give round(1.25) = 1, then 1, then 3.
     */
    private static List<List<String>> partitionByWeights(List<String> pieces, int[] weights) {
        List<List<String>> groups = new ArrayList<>();
        if (weights == null || weights.length == 0) {
            return groups;
        }
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        int remaining = pieces.size();
        int cursor = 0;
        for (int i = 0; i < weights.length; i++) {
            // When pieces run short, each group takes one while any remain and the rest stay
            // empty: 2 pieces over 3 weights give [1], [1], [].
            int need = weights.length - 1 - i;
            int take = 1;
            if (i == weights.length - 1) {
                take = remaining;
            } else if (remaining > need) {
                take = Math.min(Math.max(1, Math.round((float) pieces.size() * weights[i] / total)),
                        remaining - need);
            } else if (remaining <= 0) {
                take = 0;
            }
            take = Math.max(0, Math.min(take, remaining));
            List<String> group = new ArrayList<>();
            for (int k = 0; k < take && cursor < pieces.size(); k++, cursor++) {
                group.add(pieces.get(cursor));
            }
            groups.add(group);
            remaining = pieces.size() - cursor;
        }
        return groups;
    }

    /**
     * 该行无路径时的起点：优先可达的长行，其次任一可达行，否则取 min(t, n - 1)。
     */
    private static int pickStart(int t, int sourceCount, boolean[] reachable, boolean[] isShort) {
        int n = sourceCount;
        for (int i = 0; i < n; i++) {
            if (reachable[i] && !isShort[i]) {
                return i;
            }
        }
        for (int i = 0; i < n; i++) {
            if (reachable[i]) {
                return i;
            }
        }
        if (n == 0) {
            return -1;
        }
        // Fallback keeps translation t near the diagonal: row t maps to source t, clamped to the
        // last line.
        return Math.min(t, n - 1);
    }

    /**
     * 可达原文行的得分都不超过 WEIGHT_UNIT 时为 true（无可达行为 false）。
     */
    private static boolean allSmall(int[] scores, boolean[] reachable) {
        // runDp uses this to spot rows where no reachable source scores more than a single shared
        // character's worth.
        int max = 0;
        boolean any = false;
        for (int i = 0; i < scores.length; i++) {
            if (!reachable[i]) {
                continue;
            }
            any = true;
            if (scores[i] > max) {
                max = scores[i];
            }
        }
        return any && max <= WEIGHT_UNIT;
    }

    /**
     * 原文 i 与译文 j 能否配对：译文 j 未被其它原文占用；短行须正是 j，长行须未定或为 j。
     */
    private static boolean isCompatible(int i, int j, boolean[] isShort, int[] idxToTrans, int[] transToIdx) {
        // idxToTrans is filled only for short lines by the greedy pass, so long lines accept any
        // translation not reserved by another line, and short lines without a greedy match accept
        // none.
        if (i < 0 || i >= isShort.length) {
            return false;
        }
        int idxUsing = transToIdx[j];
        if (idxUsing >= 0 && idxUsing != i) {
            return false;
        }
        if (isShort[i]) {
            return idxToTrans[i] == j;
        }
        return idxToTrans[i] < 0 || idxToTrans[i] == j;
    }

    /**
     * 只在一行原文和一行译文中各出现一次的 bigram 作为锚点，按顺序保留后预先确定译文的归属。
     */
    private static void assignUnique(List<String> sourceLines, List<String> translationLines,
                                     int[] transToIdx, boolean[] isShort, int[] idxToTrans) {
        Map<String, Integer> srcFirstIdx = new HashMap<>();
        Map<String, Integer> srcCount = new HashMap<>();
        Map<String, Integer> transFirstIdx = new HashMap<>();
        Map<String, Integer> transCount = new HashMap<>();
        countTokenFirstIndex(sourceLines, srcFirstIdx, srcCount);
        countTokenFirstIndex(translationLines, transFirstIdx, transCount);
        List<int[]> unique = new ArrayList<>();
        // An anchor is a bigram found in exactly one source line and exactly one translation line.
        for (Map.Entry<String, Integer> entry : srcCount.entrySet()) {
            if (entry.getValue() != 1) {
                continue;
            }
            String n = entry.getKey();
            Integer tCount = transCount.get(n);
            if (tCount == null || tCount != 1) {
                continue;
            }
            int idx = srcFirstIdx.get(n);
            int j = transFirstIdx.get(n);
            if (!isCompatible(idx, j, isShort, idxToTrans, transToIdx)) {
                continue;
            }
            if (transToIdx[j] >= 0 && transToIdx[j] != idx) {
                continue;
            }
            // Scored without rarity counts, so only bigram overlap and the synonym bonus order the
            // candidates.
            int score = scorePair(sourceLines.get(idx), translationLines.get(j), null);
            unique.add(new int[]{j, idx, score});
        }
        // 按译文序号升序、分值降序排列
        unique.sort((a, b) -> {
            if (a[0] != b[0]) {
                return Integer.compare(a[0], b[0]);
            }
            return Integer.compare(b[2], a[2]);
        });
        // Walks candidates in translation order keeping source order from going back: a second
        // candidate for the same translation line is dropped, and one whose source index goes back
        // replaces the previously kept one only with a higher score.
        List<int[]> monotonic = new ArrayList<>();
        int lastIdx = -1;
        int lastJ = -1;
        int lastScore = 0;
        for (int[] u : unique) {
            int j = u[0];
            int idx = u[1];
            int score = u[2];
            if (lastJ >= 0 && j == lastJ && idx != lastIdx) {
                // 同一行译文只保留分值最高的锚点
                continue;
            }
            if (lastIdx >= 0 && idx < lastIdx) {
                // 原文顺序倒退时，与上一条互斥，保留分高者
                if (score <= lastScore) {
                    continue;
                }
                monotonic.remove(monotonic.size() - 1);
            }
            monotonic.add(u);
            lastIdx = idx;
            lastJ = j;
            lastScore = score;
        }
        // Anchors only reserve translations not already claimed by the greedy short-line pass.
        for (int[] u : monotonic) {
            int j = u[0];
            int idx = u[1];
            if (transToIdx[j] < 0) {
                transToIdx[j] = idx;
            }
        }
    }

    /**
     * Counts are per line: a bigram repeated within one line counts once, and the first line
     * containing it is recorded.
     */
    private static void countTokenFirstIndex(List<String> lines,
                                             Map<String, Integer> firstIndices,
                                             Map<String, Integer> counts) {
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            Set<String> names = charBigrams(text);
            for (String n : names) {
                Integer c = counts.get(n);
                if (c == null) {
                    counts.put(n, 1);
                    firstIndices.put(n, i);
                } else {
                    counts.put(n, c + 1);
                }
            }
        }
    }

    private static void countTokens(Map<String, Integer> counts, List<String> lines) {
        for (String line : lines) {
            Set<String> names = charBigrams(line);
            for (String n : names) {
                Integer c = counts.get(n);
                counts.put(n, (c == null) ? 1 : c + 1);
            }
        }
    }

    /**
     * Counts lines on both sides together, so a bigram found in one source line and one
     * translation line has count 2.
     */
    private static Map<String, Integer> countAllTokens(List<String> source, List<String> translation) {
        Map<String, Integer> counts = new HashMap<>();
        countTokens(counts, source);
        countTokens(counts, translation);
        return counts;
    }

    /**
     * bigram 相似度，加上共有 bigram 的稀有度加分与同义词加分。
     */
    private static int scorePair(String source, String target, Map<String, Integer> counts) {
        int score = bigramScore(source, target);
        if (counts != null) {
            Set<String> targetTokens = charBigrams(target);
            for (String token : charBigrams(source)) {
                if (!targetTokens.contains(token)) {
                    continue;
                }
                Integer c = counts.get(token);
                int weight = (c == null) ? 1 : c;
                // Rarer shared bigrams earn more: count 2 adds 4, count 5 adds 1, and count 9
                // still adds WEIGHT_UNIT, 1.
                score += Math.max(WEIGHT_UNIT, SCORE_SCALE - weight);
            }
        }
        score += synonymBonus(source, target);
        return score;
    }

    private static int synonymBonus(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return 0;
        }
        int bonus = 0;
        // Each listed pair adds once, in either direction, and overlapping pairs stack: source
        // "万般千种" against target "万种千般" earns 8 three times, 24.
        for (String[] pair : SYNONYM_PAIRS) {
            if ((source.contains(pair[0]) && target.contains(pair[1]))
                    || (source.contains(pair[1]) && target.contains(pair[0]))) {
                bonus += PAIR_BONUS;
            }
        }
        return bonus;
    }

    /**
     * 译文与原文字数比的惩罚项。
     */
    private static int scaledScore(int translationWeight, int sourceWeight) {
        // Integer division; e.g. 12 translation ideographs against a 4-ideograph source cost 12 *
        // 6 / 4 = 18, and max(1, ...) avoids dividing by zero.
        return translationWeight * SCORE_SCALE / Math.max(1, sourceWeight);
    }

    /**
     * 逐行对齐：短行贪心、唯一 bigram 锚定、DP 分配译文、补空，最后合并无译文的原文行。
     */
    private static List<LinePair> alignLines(List<String> sourceLines, List<String> translationLines) {
        // Without translations every source line pairs with null.
        if (translationLines == null || translationLines.isEmpty()) {
            return zipToPairs(sourceLines, new ArrayList<String>());
        }

        int sourceCount = sourceLines.size();
        int translationCount = translationLines.size();

        // Short lines (four ideographs or fewer) get a translation only through the greedy pass
        // below; isCompatible stops the DP from giving them any other.
        boolean[] isShort = new boolean[sourceCount];
        for (int i = 0; i < sourceCount; i++) {
            isShort[i] = isShortLine(sourceLines.get(i));
        }

        // 短行按顺序贪心匹配共有汉字的短译文
        int[] idxToTrans = new int[sourceCount];
        Arrays.fill(idxToTrans, -1);
        int[] transToIdx = new int[translationCount];
        Arrays.fill(transToIdx, -1);
        boolean[] transUsed = new boolean[translationCount];
        int translationCursor = 0;

        // Each short line, in order, takes the first unused translation at or after the cursor
        // that has at most 12 ideographs and shares an ideograph with it; advancing the cursor
        // keeps these matches in order.
        for (int i = 0; i < sourceCount; i++) {
            if (!isShort[i]) {
                continue;
            }
            int t = findMatchingLine(sourceLines.get(i), translationLines, transUsed, translationCursor);
            if (t >= 0) {
                idxToTrans[i] = t;
                transToIdx[t] = i;
                transUsed[t] = true;
                translationCursor = t + 1;
            }
        }

        // Reserves further translations through unique bigram anchors, writing only transToIdx.
        assignUnique(sourceLines, translationLines, transToIdx, isShort, idxToTrans);

        // match[t] is the source index for translation t, or -1 when there are no source lines.
        int[] match = runDp(sourceLines, translationLines, transToIdx, isShort, idxToTrans);

        // Repairs long lines left empty by moving a translation from the previous long line.
        fillGaps(match, transToIdx, isShort, idxToTrans);

        // Translations of the same source are concatenated; lines without any are null.
        String[] buckets = groupByTarget(translationLines, match, sourceCount);
        // Long lines still empty may take clauses from a neighbour holding exactly one translation
        // line.
        reassignEmpty(sourceLines, buckets, match, isShort);
        // Remaining empty long lines are merged into neighbouring pairs.
        return mergeGaps(sourceLines, buckets, isShort);
    }

    private static int findMatchingLine(String key, List<String> lines, boolean[] used, int start) {
        for (int i = Math.max(0, start); i < lines.size(); i++) {
            if (used[i]) {
                continue;
            }
            // Translations longer than 12 ideographs are never matched to short lines.
            if (countCjk(lines.get(i)) > 12) {
                continue;
            }
            if (sharesCjkChar(key, lines.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * DP：为每行译文选一个原文行，使得总分最高且原文序号不后退。返回每行译文对应的原文序号。
     */
    private static int[] runDp(List<String> sourceLines, List<String> translationLines,
                               int[] transToIdx, boolean[] isShort, int[] idxToTrans) {
        // best[t][j] is the highest total with translation t on source j, exists marks the cells
        // holding a state, and prev stores the source index chosen for translation t-1.
        int sourceCount = sourceLines.size();
        int translationCount = translationLines.size();
        int[] sourceWeights = new int[sourceCount];
        int[] translationWeights = new int[translationCount];
        for (int i = 0; i < sourceCount; i++) {
            sourceWeights[i] = countCjk(sourceLines.get(i));
        }
        for (int t = 0; t < translationCount; t++) {
            translationWeights[t] = countCjk(translationLines.get(t));
        }
        // counts feed the rarity bonus in scorePair.
        Map<String, Integer> counts = countAllTokens(sourceLines, translationLines);
        int[][] scores = new int[translationCount][sourceCount];
        boolean[][] reachable = new boolean[translationCount][sourceCount];
        for (int t = 0; t < translationCount; t++) {
            for (int j = 0; j < sourceCount; j++) {
                reachable[t][j] = isCompatible(j, t, isShort, idxToTrans, transToIdx);
                if (reachable[t][j]) {
                    scores[t][j] = scorePair(sourceLines.get(j), translationLines.get(t), counts);
                }
            }
        }
        long[][] best = new long[translationCount][sourceCount];
        int[][] prev = new int[translationCount][sourceCount];
        boolean[][] exists = new boolean[translationCount][sourceCount];
        for (int j = 0; j < sourceCount; j++) {
            if (reachable[0][j]) {
                best[0][j] = scores[0][j];
                prev[0][j] = -1;
                exists[0][j] = true;
            }
        }
        // Guarantees row 0 has at least one state even when no source is reachable.
        fillRowStart(0, sourceCount, reachable, best, prev, exists, isShort);
        for (int t = 1; t < translationCount; t++) {
            // Rows with no real evidence keep or shift states by a fixed rule instead of scoring
            // them.
            if (allSmall(scores[t], reachable[t])) {
                fillDpRow(t, sourceCount, reachable, best, prev, exists, isShort);
                continue;
            }
            int bestPrev = -1;
            long bestPrevScore = NO_SCORE;
            // bestPrev is updated after cell j is filled, so an advance into j always comes from a
            // column strictly before j.
            for (int j = 0; j < sourceCount; j++) {
                boolean ok = reachable[t][j];
                // 与上一行译文同归原文 j
                long stay;
                if (ok && exists[t - 1][j]) {
                    stay = best[t - 1][j] + scores[t][j] - scaledScore(translationWeights[t], sourceWeights[j]);
                } else {
                    stay = NO_SCORE;
                }
                // 从前面某个原文行前进到 j
                long advance;
                if (ok && bestPrev >= 0) {
                    advance = bestPrevScore + scores[t][j];
                } else {
                    advance = NO_SCORE;
                }
                // Staying wins ties. Example: best[t-1][j] = 10, score 4 and penalty 3 give stay
                // 11, while bestPrevScore 9 + 4 gives advance 13, so the cell takes advance with
                // prev = bestPrev.
                if (ok && stay >= advance && stay > SCORE_FLOOR) {
                    best[t][j] = stay;
                    prev[t][j] = j;
                    exists[t][j] = true;
                } else if (ok && advance > SCORE_FLOOR) {
                    best[t][j] = advance;
                    prev[t][j] = bestPrev;
                    exists[t][j] = true;
                }
                if (exists[t - 1][j] && best[t - 1][j] > bestPrevScore) {
                    bestPrev = j;
                    bestPrevScore = best[t - 1][j];
                }
            }
            fillRowStart(t, sourceCount, reachable, best, prev, exists, isShort);
        }
        // Backtracking starts at the best last-row state; argMaxReachable prefers later long lines
        // on ties.
        int t = translationCount - 1;
        int k = argMaxReachable(best[t], exists[t], isShort);
        int[] match = new int[translationCount];
        for (; t >= 0; t--) {
            // A broken chain (prev of -1) restarts at pickStart for that row, so each translation
            // gets a source index whenever any source line exists.
            if (k < 0) {
                k = pickStart(t, sourceCount, reachable[t], isShort);
            }
            match[t] = k;
            k = (k >= 0) ? prev[t][k] : -1;
        }
        return match;
    }

    /**
     * 各行得分都很低时的转移：可达则原位累加 1，否则移到下一个可达的原文行。
     */
    private static void fillDpRow(int t, int sourceCount,
                                  boolean[][] reachable, long[][] best,
                                  int[][] prev, boolean[][] exists,
                                  boolean[] isShort) {
        // For each state in the previous row: if column j is reachable here it stays and adds 1;
        // otherwise it moves to the next reachable column after j, or findCandidate's fallback,
        // carrying its score unchanged.
        boolean[] prevExists = exists[t - 1];
        for (int j = 0; j < sourceCount; j++) {
            if (!prevExists[j]) {
                continue;
            }
            if (reachable[t][j]) {
                long inc = best[t - 1][j] + 1L;
                if (!exists[t][j] || inc > best[t][j]) {
                    best[t][j] = inc;
                    prev[t][j] = j;
                    exists[t][j] = true;
                }
            } else {
                int k2 = findCandidate(t, j + 1, sourceCount, reachable, isShort);
                if (k2 >= 0) {
                    long inc = best[t - 1][j];
                    if (!exists[t][k2] || inc > best[t][k2]) {
                        best[t][k2] = inc;
                        prev[t][k2] = j;
                        exists[t][k2] = true;
                    }
                }
            }
        }
        fillRowStart(t, sourceCount, reachable, best, prev, exists, isShort);
    }

    /**
     * 第 t 行没有任何可用状态时，选一个起点并接在上一行的最优状态之后。
     */
    private static void fillRowStart(int t, int sourceCount,
                                     boolean[][] reachable, long[][] best,
                                     int[][] prev, boolean[][] exists,
                                     boolean[] isShort) {
        // A row that already holds any state is left alone.
        for (int k = 0; k < sourceCount; k++) {
            if (exists[t][k]) {
                return;
            }
        }
        // The new start inherits the best score of the previous row without adding this row's
        // score, and links back to that state.
        int k = pickStart(t, sourceCount, reachable[t], isShort);
        if (k >= 0) {
            long inc = 0;
            int previousIdx;
            if (t > 0) {
                previousIdx = argMaxReachable(best[t - 1], exists[t - 1], isShort);
                if (previousIdx >= 0) {
                    inc = best[t - 1][previousIdx];
                }
            } else {
                previousIdx = -1;
            }
            best[t][k] = inc;
            prev[t][k] = previousIdx;
            exists[t][k] = true;
        }
    }

    /**
     * 从 start 起找第 t 行的首个可达原文行；找不到时从末尾往前找可达的长行。
     */
    private static int findCandidate(int t, int start, int sourceCount, boolean[][] reachable,
                                     boolean[] isShort) {
        for (int j = Math.max(0, start); j < sourceCount; j++) {
            if (reachable[t][j]) {
                return j;
            }
        }
        for (int j = sourceCount - 1; j >= 0; j--) {
            if (!isShort[j] && reachable[t][j]) {
                return j;
            }
        }
        return -1;
    }

    /**
     * 存在状态中分值最高者；同分时后面的长行优先。无状态返回 -1。
     */
    private static int argMaxReachable(long[] values, boolean[] exists, boolean[] isShort) {
        int bestIdx = -1;
        long bestVal = NO_SCORE;
        for (int j = 0; j < values.length; j++) {
            if (!exists[j]) {
                continue;
            }
            if (bestIdx >= 0) {
                long value = values[j];
                // A strictly higher value always wins; an equal value moves to a later index only
                // when that line is long. Example: values [5,5,5] with only the middle line short
                // pick index 2.
                if (value <= bestVal && (value != bestVal || isShort[j])) {
                    continue;
                }
            }
            bestVal = values[j];
            bestIdx = j;
        }
        return bestIdx;
    }

    /**
     * 没分到译文的长行：若前一长行未预定且分到两行以上译文，把其中最后一行未锚定的译文挪过来。
     */
    private static void fillGaps(int[] match, int[] transToIdx, boolean[] isShort, int[] idxToTrans) {
        int sourceCount = isShort.length;
        for (int i = 1; i < sourceCount; i++) {
            if (isShort[i] || countValue(match, i) > 0) {
                continue;
            }
            int prev = i - 1;
            if (!isShort[prev] && idxToTrans[prev] < 0 && countValue(match, prev) >= 2) {
                int k = findFreeSlot(match, transToIdx, prev);
                if (k >= 0) {
                    match[k] = i;
                }
            }
        }
    }

    /**
     * Scans from the end and skips translations anchored to idx in transToIdx.
     */
    private static int findFreeSlot(int[] match, int[] transToIdx, int idx) {
        for (int k = match.length - 1; k >= 0; k--) {
            if (match[k] == idx && transToIdx[k] != idx) {
                return k;
            }
        }
        return -1;
    }

    private static int countValue(int[] values, int target) {
        int count = 0;
        for (int v : values) {
            if (v == target) {
                count++;
            }
        }
        return count;
    }

    /**
     * 把归到同一原文行的译文拼接起来，没有译文的为 null。
     */
    private static String[] groupByTarget(List<String> translationLines, int[] match, int sourceCount) {
        StringBuilder[] groups = new StringBuilder[sourceCount];
        for (int k = 0; k < match.length; k++) {
            int idx = match[k];
            if (idx < 0 || idx >= sourceCount) {
                continue;
            }
            if (groups[idx] == null) {
                groups[idx] = new StringBuilder();
            }
            groups[idx].append(translationLines.get(k));
        }
        String[] result = new String[sourceCount];
        for (int i = 0; i < sourceCount; i++) {
            result[i] = (groups[i] == null) ? null : groups[i].toString();
        }
        return result;
    }

    /**
     * 没分到译文的长行，从相邻只配一行译文的长行处按分句拆一段过来。
     */
    private static void reassignEmpty(List<String> sourceLines, String[] buckets, int[] match, boolean[] isShort) {
        int count = sourceLines.size();
        for (int i = 0; i < count; i++) {
            if (isShort[i] || !TextUtils.isEmpty(buckets[i])) {
                continue;
            }
            // The previous line is tried first; the neighbour must be long, non-empty and hold
            // exactly one translation line in match.
            int neighbor = findNeighbor(i, buckets, match, isShort);
            if (neighbor < 0) {
                continue;
            }
            // takeFront is true when the neighbour comes first, so the neighbour keeps the leading
            // clauses and the empty line gets the tail.
            String[] split = splitAtBest(buckets[neighbor], sourceLines.get(neighbor), sourceLines.get(i), neighbor < i);
            if (split != null) {
                buckets[neighbor] = split[0];
                buckets[i] = split[1];
            }
        }
    }

    private static int findNeighbor(int i, String[] buckets, int[] match, boolean[] isShort) {
        if (i > 0 && !isShort[i - 1] && !TextUtils.isEmpty(buckets[i - 1])
                && countValue(match, i - 1) == 1) {
            return i - 1;
        }
        if (i + 1 < isShort.length && !isShort[i + 1] && !TextUtils.isEmpty(buckets[i + 1])
                && countValue(match, i + 1) == 1) {
            return i + 1;
        }
        return -1;
    }

    /**
     * 把 text 按分句切成两段，分别归 left 与 right；takeFront 时前段归 left。无合适切点返回 null。
     */
    private static String[] splitAtBest(String text, String left, String right, boolean takeFront) {
        // Clauses keep their delimiters and spacing, so the two halves rejoin to the original
        // text.
        List<String> clauses = splitClauses(text);
        if (clauses.size() < 2) {
            return null;
        }

        List<String> probe = new ArrayList<>();
        probe.add(left);
        probe.add(right);
        // Rarity counts come only from the two source lines and the clauses, not from the whole
        // poem.
        Map<String, Integer> counts = countAllTokens(probe, clauses);
        int cut = -1;
        // The cut is the first clause from index 1 that scores higher for the other side; e.g.
        // clauses c0, c1, c2 with only c2 closer to right give left "c0c1" and right "c2".
        if (takeFront) {
            for (int i = 1; i < clauses.size(); i++) {
                if (scorePair(right, clauses.get(i), counts) > scorePair(left, clauses.get(i), counts)) {
                    cut = i;
                    break;
                }
            }
        } else {
            // Here the neighbour follows the empty line, so the cut is the first clause closer to
            // the neighbour, and the clauses before it go to the empty line.
            for (int i = 1; i < clauses.size(); i++) {
                if (scorePair(left, clauses.get(i), counts) > scorePair(right, clauses.get(i), counts)) {
                    cut = i;
                    break;
                }
            }
        }
        // No such clause means no split.
        if (cut <= 0) {
            return null;
        }
        String newLeft = joinRange(clauses, 0, cut);
        String newRight = joinRange(clauses, cut, clauses.size());
        if (TextUtils.isEmpty(newLeft) || TextUtils.isEmpty(newRight)) {
            return null;
        }
        // Result order is always {neighbour's part, empty line's part}, as reassignEmpty expects.
        return takeFront ? new String[]{newLeft, newRight} : new String[]{newRight, newLeft};
    }

    private static String joinRange(List<String> clauses, int start, int end) {
        StringBuilder buffer = new StringBuilder();
        for (int i = start; i < end; i++) {
            buffer.append(clauses.get(i));
        }
        return buffer.toString();
    }

    /**
     * 无译文的长行并入相邻的有译文行后输出配对。
     */
    private static List<LinePair> mergeGaps(List<String> sourceLines, String[] buckets, boolean[] isShort) {
        // Merges join source texts without separators and keep the translation of the line that
        // had one.
        List<String> newSourceLines = new ArrayList<>();
        List<String> newTargetLines = new ArrayList<>();
        int i = 0;
        int n = sourceLines.size();
        while (i < n) {
            // Untranslated long line. Example: A (none), B (tB), C (none), then a short D give
            // ("ABC", tB) followed by D's own pair.
            if (!isShort[i] && TextUtils.isEmpty(buckets[i])) {
                // 连续无译文的长行先累积，再并入其后第一个有译文的长行
                String s = sourceLines.get(i);
                while (++i < n && !isShort[i] && TextUtils.isEmpty(buckets[i])) {
                    s = s + sourceLines.get(i);
                }
                // A short next line or the end of the list stops the merge, and the accumulated
                // lines are emitted with null.
                if (i < n && !isShort[i]) {
                    String merged = s + sourceLines.get(i);
                    String t = buckets[i];
                    while (++i < n && !isShort[i] && TextUtils.isEmpty(buckets[i])) {
                        merged = merged + sourceLines.get(i);
                    }
                    newSourceLines.add(merged);
                    newTargetLines.add(t);
                    continue;
                }
                newSourceLines.add(s);
                newTargetLines.add(null);
                continue;
            }
            // Any other line, short or translated, absorbs the untranslated long lines that follow
            // it.
            String s = sourceLines.get(i);
            String t = buckets[i];
            while (++i < n && !isShort[i] && TextUtils.isEmpty(buckets[i])) {
                s = s + sourceLines.get(i);
            }
            newSourceLines.add(s);
            newTargetLines.add(t);
        }
        return zipToPairs(newSourceLines, newTargetLines);
    }

    /**
     * 去掉 text 开头的 prefix（先去除首尾空行）。
     */
    private static String stripPrefix(String text, String prefix) {
        // The comparison uses the text with leading and trailing blank lines removed, but spaces
        // on its first line kept; when the prefix does not match, the input is returned as it was.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(prefix)) {
            String trimmed = trimBlankLines(text);
            if (trimmed.startsWith(prefix)) {
                text = trimBlankLines(trimmed.substring(prefix.length()));
            }
        }
        return text;
    }

    /**
     * 去掉 text 自身开头的【...】标签。
     */
    private static String stripOwnTag(String text) {
        String tag = firstBracketTag(text);
        if (tag == null) {
            return text;
        }
        return stripPrefix(text, tag);
    }

    /**
     * 译文开头不是该标签时，在前面补上标签。
     */
    private static String prependTag(String text, String tag) {
        String trimmed = trimBlankLines(text);
        // A translation already opening with the tag is returned untouched; otherwise blank lines
        // are trimmed and the tag placed on its own line.
        if (tag.equals(firstBracketTag(trimmed))) {
            return text;
        }
        return tag + "\n" + trimmed;
    }

    /**
     * Every stanza must carry a tag equal to its counterpart's; an untagged preface stanza makes
     * this false.
     */
    private static boolean sameTags(List<String> stanzas, List<String> otherStanzas) {
        if (stanzas.size() != otherStanzas.size()) {
            return false;
        }
        for (int i = 0; i < stanzas.size(); i++) {
            String tag = firstBracketTag(stanzas.get(i));
            String otherTag = firstBracketTag(otherStanzas.get(i));
            if (tag == null || !tag.equals(otherTag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按原文的【...】标签给译文各段补上相同的标签。
     */
    public static String attachTags(String source, String translation) {
        // An empty translation or an untagged source returns the translation unchanged.
        if (!TextUtils.isEmpty(translation)) {
            List<String> stanzas = splitNumberedStanzas(source);
            if (stanzas.isEmpty()) {
                String tag = firstBracketTag(source);
                if (tag != null) {
                    return prependTag(translation, tag);
                }
            } else {
                List<String> translationStanzas = splitNumberedStanzas(translation);
                // A translation already tagged like the source is returned as is; otherwise it is
                // split by the same fallback chain as alignByMode, with splitAsSource false.
                if (!sameTags(stanzas, translationStanzas)) {
                    if (translationStanzas.size() != stanzas.size()) {
                        translationStanzas = splitStanzas(translation);
                    }
                    if (translationStanzas.size() != stanzas.size()) {
                        translationStanzas = matchTranslationLines(translation, stanzas, false);
                    }
                    // Stanzas are separated by a blank line, each written as tag, newline, trimmed
                    // body.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < stanzas.size(); i++) {
                        String tag = firstBracketTag(stanzas.get(i));
                        // Any tag a translation piece already carries is dropped so the source's
                        // tag is not doubled; a missing piece leaves the tag alone in its stanza.
                        String body = stripOwnTag(i < translationStanzas.size() ? translationStanzas.get(i) : "");
                        if (builder.length() > 0) {
                            builder.append("\n\n");
                        }
                        if (!TextUtils.isEmpty(tag)) {
                            builder.append(tag);
                        }
                        if (!TextUtils.isEmpty(body)) {
                            if (!TextUtils.isEmpty(tag)) {
                                builder.append('\n');
                            }
                            builder.append(trimBlankLines(body));
                        }
                    }
                    if (builder.length() != 0) {
                        return builder.toString();
                    }
                }
            }
        }
        return translation;
    }
}
