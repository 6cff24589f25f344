/*
 * Finds the part of a work's translation that corresponds to a quoted passage, and formats quote
 * text into one clause per line. The forWork-style entry points take the work body as source text,
 * or the quote when the body is empty. They try the work's own translation first and otherwise a
 * caller-supplied or cached AI translation, all through extract. extract runs four matchers in
 * order (whole text, paragraph or aligned-pair, sentence-line, proportional sentence regrouping),
 * keeps the first result that passes validated and normalises its ending. All helpers are static
 * and share only the compiled bracket-label pattern; TranslationText instances just carry the
 * resulting text.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.body.PoetryLineAligner;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public final class TranslationText {

    /**
     * Matches one leading bracket label such as "[label]" or the full-width form: an opening
     * bracket, 1 to 24 characters that are neither closing bracket, then a closing bracket. It is
     * only used as a prefix test, so labels later in the text are left alone.
     */
    private static final Pattern bracketPattern = Pattern.compile(
            "^[\u3010\\[][^\u3011\\]]{1,24}[\u3011\\]]");

    /**
     * Never null, because the constructor maps null to the empty string, so hasText needs no null
     * check.
     */
    public final String text;

    private TranslationText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Returned by the factory methods when there is no work or no quote; hasText is false on it.
     */
    static TranslationText empty() {
        return new TranslationText("");
    }

    /**
     * Cleans a ready-made translation string instead of searching a work, so the result ends in 。
     * unless it is empty.
     */
    public static TranslationText fromTranslationLabel(String text) {
        return new TranslationText(stripTranslationLabel(text));
    }

    public static TranslationText forWork(Context context, Works work, String quote) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return empty();
        }
        String body = work.getContent();
        // With no body the quote itself is the source, so the whole-text comparison uses the
        // quote, and extract's last step (isQuoteAttribution) can accept the whole translation
        // because body and quote coincide.
        String source = TextUtils.isEmpty(body) ? quote : body;
        String official = extract(source, work.getTranslation(), quote);
        if (!TextUtils.isEmpty(official)) {
            return new TranslationText(official);
        }
        // The AI translation is read only through this cache lookup, and it goes through the same
        // extract with the same source as the official text.
        String ai = WorkBodyAiClient.getTranslationIfCached(context, work);
        return new TranslationText(extract(source, ai, quote));
    }

    /**
     * Same order as forWork, except that a non-empty workTranslation from the caller replaces the
     * cached AI translation as the fallback; the work's own translation is still tried first.
     */
    public static TranslationText forWorkWithTranslation(Context context, Works work, String quote,
            String workTranslation) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return empty();
        }
        String body = work.getContent();
        String source = TextUtils.isEmpty(body) ? quote : body;
        String official = extract(source, work.getTranslation(), quote);
        if (!TextUtils.isEmpty(official)) {
            return new TranslationText(official);
        }
        String mine = TextUtils.isEmpty(workTranslation)
                ? WorkBodyAiClient.getTranslationIfCached(context, work) : workTranslation;
        return new TranslationText(extract(source, mine, quote));
    }

    boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Empty for a null post; a post with no quote falls back to the full work content, and the
     * line-breaking mode follows the poem text size setting.
     */
    static String quoteText(LikePost post) {
        if (post == null) return "";
        String quote = post.getQuote();
        if (TextUtils.isEmpty(quote) && post.getWorks() != null) {
            quote = post.getWorks().getContent();
        }
        return formatCore(quote, PoetryCalendarSettings.isPoemTextSizeFull());
    }

    /**
     * breakSentences is passed straight through as formatCore's fullPoem flag.
     */
    public static String formatText(String text, boolean breakSentences) {
        return formatCore(text, breakSentences);
    }

    public static String formatDefault(String text) {
        return formatCore(text, PoetryCalendarSettings.isPoemTextSizeFull());
    }

    /**
     * Collapses text to one line, then re-breaks it after each clause mark so every clause sits on
     * its own line. fullPoem only changes the shortcuts: with it, text without clause marks stays
     * unbroken; without it, text under 12 normalized characters stays unbroken. Example:
     * "床前明月光，疑是地上霜。" has 10 normalized characters, so with fullPoem false it stays one line, and
     * with true it becomes "床前明月光，" and "疑是地上霜。".
     */
    private static String formatCore(String text, boolean fullPoem) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Line breaks are removed first, so the input's own line structure never survives; only
        // clause punctuation decides the new breaks.
        String raw = text.trim()
                .replace("\r\n", "\n")
                .replace('\r', '\n')
                .replace("\n", "");
        if (fullPoem && !hasClausePunct(raw)) {
            return raw;
        }
        if (!fullPoem && normalize(raw).length() < 12) {
            return raw;
        }
        StringBuilder out = new StringBuilder();
        StringBuilder sentence = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            // Whitespace inside the text is dropped, including at the start of each new clause.
            if (Character.isWhitespace(ch)) {
                continue;
            }
            sentence.append(ch);
            // The i < length - 1 check stops a final mark from flushing early; the last clause is
            // flushed after the loop instead, which also covers text that does not end in
            // punctuation.
            if (isClausePunct(ch) && i < raw.length() - 1) {
                flushSentence(out, sentence);
            }
        }
        flushSentence(out, sentence);
        // out stays empty only when no non-whitespace character was collected, e.g. text made only
        // of ideographic spaces, which trim keeps; the raw text is then returned as is.
        return out.length() == 0 ? raw : out.toString();
    }

    private static boolean hasClausePunct(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isClausePunct(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full-width and ASCII marks both count; colons and the ASCII full stop are not in the set, so
     * they never start a new line.
     */
    private static boolean isClausePunct(char ch) {
        return ch == '，' || ch == '。' || ch == '！' || ch == '？' || ch == '；' || ch == '、'
                || ch == ',' || ch == ';' || ch == '!' || ch == '?';
    }

    /** 把当前句写入结果，句与句之间换行 */
    private static void flushSentence(StringBuilder out, StringBuilder sentence) {
        // Trimming and clearing here let the caller reuse one builder; an all-blank sentence adds
        // nothing, so no empty lines appear.
        String line = sentence.toString().trim();
        sentence.setLength(0);
        if (line.isEmpty()) {
            return;
        }
        if (out.length() > 0) {
            out.append('\n');
        }
        out.append(line);
    }

    /**
     * Only the work's own translation is consulted, not the AI cache, so this can be false while
     * forWork still returns text.
     */
    public static boolean hasTranslation(Works work, String quote) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return false;
        }
        String body = work.getContent();
        String source = TextUtils.isEmpty(body) ? quote : body;
        return !TextUtils.isEmpty(extract(source, work.getTranslation(), quote));
    }

    /**
     * Example: "【译文】译文：明亮的月光，" loses its bracket label and label word, then its trailing comma,
     * giving "明亮的月光。".
     */
    public static String stripTranslationLabel(String text) {
        String out = stripBracketPrefix(text);
        if (TextUtils.isEmpty(out)) return "";
        // One leading label word from this list, followed by an ASCII or full-width colon, is
        // removed once.
        out = out.replaceFirst("^(译文|翻译|白话)\\s*[:：]\\s*", "");
        return normalizeEnding(trimQuotes(out));
    }

    /**
     * Like hasTranslation but returns the matched text itself; there is no AI fallback and no
     * wrapping.
     */
    public static String extractFromTranslation(Works work, String quote) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return "";
        }
        String body = work.getContent();
        String source = TextUtils.isEmpty(body) ? quote : body;
        return extract(source, work.getTranslation(), quote);
    }

    /**
     * Unlike forWorkWithTranslation, the work's own translation is skipped entirely: only
     * workTranslation, or the cached AI translation when that is empty, is searched.
     */
    public static String extractWithAiFallback(Context context, Works work, String quote,
            String workTranslation) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return "";
        }
        String body = work.getContent();
        String source = TextUtils.isEmpty(body) ? quote : body;
        String mine = TextUtils.isEmpty(workTranslation)
                ? WorkBodyAiClient.getTranslationIfCached(context, work) : workTranslation;
        return extract(source, mine, quote);
    }

    /**
     * PoetryLineAligner.firstTranslationSection narrows the translation first. Steps 2 and 3
     * receive that section before stripBracketPrefix because stripping also deletes line breaks,
     * which those steps split on; steps 1 and 4 use the stripped, single-line text.
     */
    private static String extract(String body, String translation, String quote) {
        String titled = PoetryLineAligner.firstTranslationSection(translation);
        translation = stripBracketPrefix(titled);
        // A translation that is empty after stripping, or that starts with "{" or with "[" lacking
        // a label, ends the search here.
        if (TextUtils.isEmpty(translation)) return "";

        // 1) 整段原文与译文直接按行、句、分句匹配
        String matched = matchWithText(body, translation, quote);
        matched = validated(matched, quote);
        // 2) 原文段落与译文段落对齐后匹配
        if (TextUtils.isEmpty(matched)) {
            matched = validated(matchSegments(body, titled, quote), quote);
        }
        // 3) 按整句合并的行逐行对齐后匹配
        if (TextUtils.isEmpty(matched)) {
            matched = validated(matchByCandidates(body, titled, quote), quote);
        }
        // 4) 译文句数多于原文时，按长度比例重分布后截取
        if (TextUtils.isEmpty(matched)) {
            matched = validated(matchBySentences(body, translation, quote), quote);
        }
        // Only validated matches reach here; the fallback below skips validated, so a whole
        // translation of any length can be returned from it.
        if (!TextUtils.isEmpty(matched)) {
            return normalizeEnding(matched);
        }
        // 5) 整首和出处接近时，直接用译文
        if (isQuoteAttribution(body, quote)) {
            return ensureSentenceEnd(translation);
        }
        return "";
    }

    /** 原文与译文按段落或对齐行配对后，在含引文的部分里匹配 */
    private static String matchSegments(String body, String translation, String quote) {
        // Paragraph pairing is tried before the aligner, and its result is returned unvalidated;
        // extract validates it afterwards.
        String byParts = matchByParagraph(body, translation, quote);
        if (!TextUtils.isEmpty(byParts)) {
            return byParts;
        }
        // PoetryLineAligner.alignSmart pairs source lines with translation lines; a null result or
        // fewer than two pairs ends this step with no match.
        List<PoetryLineAligner.LinePair> pairs =
                PoetryLineAligner.alignSmart(body, translation, false);
        if (pairs == null || pairs.size() < 2) {
            return "";
        }
        String target = normalize(quote);
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        // Pairs are scanned in order and the first one whose source contains the whole normalized
        // quote and yields a candidate wins, so a quote split across two pairs is not found here.
        for (PoetryLineAligner.LinePair pair : pairs) {
            if (pair == null || TextUtils.isEmpty(pair.source)
                    || TextUtils.isEmpty(pair.translation)) {
                continue;
            }
            if (!normalize(pair.source).contains(target)) {
                continue;
            }
            String matched = pickBest(pair.source, stripBracketPrefix(pair.translation), quote);
            if (!TextUtils.isEmpty(matched)) {
                return matched;
            }
        }
        return "";
    }

    /** 按空行分段，段数一致时在含引文的段里匹配 */
    private static String matchByParagraph(String body, String translation, String quote) {
        // Pairing is by index, so both sides must have the same number of blank-line paragraphs; a
        // single paragraph is rejected here and left to the other steps.
        String[] bodyBlocks = splitBlocks(body);
        String[] transBlocks = splitBlocks(translation);
        if (bodyBlocks.length < 2 || bodyBlocks.length != transBlocks.length) {
            return "";
        }
        String target = normalize(quote);
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        for (int i = 0; i < bodyBlocks.length; i++) {
            if (!normalize(bodyBlocks[i]).contains(target)) {
                continue;
            }
            String trans = stripBracketPrefix(transBlocks[i]);
            String matched = pickBest(bodyBlocks[i], trans, quote);
            if (!TextUtils.isEmpty(matched)) {
                return matched;
            }
        }
        return "";
    }

    /**
     * Step 1 compares the whole body with the whole stripped translation at line, sentence and
     * clause level through pickBest.
     */
    private static String matchWithText(String body, String translation, String quote) {
        translation = stripBracketPrefix(translation);
        if (TextUtils.isEmpty(translation)) {
            return "";
        }
        return pickBest(body, translation, quote);
    }

    /**
     * Step 4 covers translations with more sentences than the body: the body must have 1 to 16
     * sentences and the translation more than the body but at most three times as many. Example: 4
     * body sentences accept 5 to 12 translation sentences.
     */
    private static String matchBySentences(String body, String translation, String quote) {
        String[] bodyParts = splitSentences(body);
        String[] transParts = splitSentences(translation);
        if (bodyParts.length < 1 || bodyParts.length > 16) {
            return "";
        }
        if (transParts.length <= bodyParts.length
                || transParts.length > bodyParts.length * 3) {
            return "";
        }
        // alignSegments gives one bucket of translation sentences per body sentence, so grouped
        // shares bodyParts' indexes and the quote span maps directly.
        String[] grouped = alignSegments(bodyParts, transParts);
        if (grouped == null) {
            return "";
        }
        int[] span = findBestSpan(bodyParts, quote);
        if (span == null) {
            return "";
        }
        // The covered body sentences must be at most one character shorter or two longer than the
        // quote after normalize. Example: a 10-character quote accepts spans of 9 to 12
        // characters.
        int leanBody = normalize(joinRange(bodyParts, span[0], span[1])).length();
        int target = normalize(quote).length();
        if (leanBody == 0 || leanBody + 1 < target || leanBody > target + 2) {
            return "";
        }
        String matched = trimQuotes(joinRange(grouped, span[0], span[1]));
        String bodySlice = joinRange(bodyParts, span[0], span[1]);
        // Length-based grouping can land on the wrong sentences, so the grouped text must share at
        // least one character pair (3 points) or three characters with the body slice.
        if (similarityScore(bodySlice, matched) < 3) {
            return "";
        }
        return matched;
    }

    /**
     * Builds one pickBest candidate at one split level: both sides must split into the same number
     * of parts so they pair by index, and the body span holding the quote maps to the same
     * translation span. The score is the normalized length of that body span, so smaller means a
     * tighter fit.
     */
    private static Candidate buildCandidate(String[] bodyParts, String[] transParts,
            String quote, boolean multiLine, int position) {
        if (bodyParts == null || transParts == null || bodyParts.length == 0
                || bodyParts.length != transParts.length) {
            return null;
        }
        // Line level needs at least two lines, since a single line is the whole text again.
        if (multiLine && bodyParts.length < 2) {
            return null;
        }
        // A lone sentence or clause more than one character longer than the quote cannot be
        // narrowed, so it is rejected rather than returning too much translation.
        if (!multiLine && bodyParts.length == 1
                && normalize(bodyParts[0]).length() > normalize(quote).length() + 1) {
            return null;
        }
        int[] span = findBestSpan(bodyParts, quote);
        if (span == null) {
            return null;
        }
        int leaf = normalize(joinRange(bodyParts, span[0], span[1])).length();
        // Unlike steps 3 and 4 there is no upper length bound here; pickBest prefers the smallest
        // span instead.
        if (leaf == 0 || leaf + 1 < normalize(quote).length()) {
            return null;
        }
        String matched = trimQuotes(joinRange(transParts, span[0], span[1]));
        // A span ending in a comma, colon or opening quote was cut mid-sentence and is rejected.
        if (TextUtils.isEmpty(matched) || endsWithOpenPunct(matched)) {
            return null;
        }
        return new Candidate(matched, leaf, position);
    }

    /**
     * Keeps the lowest score and breaks ties toward the finer split. Example: quote "床前明月光" in
     * body "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。" scores 10 at line and sentence level (sentence wins the
     * tie) but 5 at clause level, so the clause translation is chosen if the translation has four
     * clauses too.
     */
    private static String pickBest(String body, String translation, String quote) {
        Candidate best = null;
        int position = 0;
        // position++ in the array initializer runs left to right, so lines, sentences and clauses
        // get positions 0, 1 and 2.
        for (Candidate candidate : new Candidate[]{
                buildCandidate(splitLines(body), splitLines(translation), quote, true, position++),
                buildCandidate(splitSentences(body), splitSentences(translation), quote, false, position++),
                buildCandidate(splitClauses(body), splitClauses(translation), quote, false, position++)
        }) {
            if (candidate == null) continue;
            if (best == null
                    || candidate.score < best.score
                    || (candidate.score == best.score
                            && candidate.position > best.position)) {
                best = candidate;
            }
        }
        return best == null ? "" : best.text;
    }

    /**
     * The quote is split into clauses so it may cover several body parts. Every start index is
     * tried and the span with the shortest normalized body text wins; equal lengths keep the
     * earliest start because the comparison is strict.
     */
    private static int[] findBestSpan(String[] bodyParts, String quote) {
        String[] quoteParts = splitClauses(quote);
        if (bodyParts == null || bodyParts.length == 0 || quoteParts.length == 0) {
            return null;
        }
        int bestStart = -1;
        int bestEnd = -1;
        int bestLen = Integer.MAX_VALUE;
        for (int i = 0; i < bodyParts.length; i++) {
            int[] span = findSpan(bodyParts, quoteParts, i);
            if (span == null) continue;
            int len = normalize(joinRange(bodyParts, span[0], span[1])).length();
            if (len > 0 && len < bestLen) {
                bestStart = span[0];
                bestEnd = span[1];
                bestLen = len;
            }
        }
        return bestStart < 0 ? null : new int[]{bestStart, bestEnd};
    }

    /**
     * Walks body parts from begin, letting each part consume as many consecutive quote clauses as
     * it contains. Parts before the first hit are skipped, but once matching starts a part with no
     * hit aborts, so the quote must lie in adjacent parts. Example: parts "床前明月光，", "疑是地上霜。" and
     * quote clauses "明月光，", "疑是地上霜" give [0, 1].
     */
    private static int[] findSpan(String[] bodyParts, String[] quoteParts, int begin) {
        int physical = begin;
        int quote = 0;
        int first = -1;
        int last = -1;
        boolean started = false;
        while (physical < bodyParts.length && quote < quoteParts.length) {
            int matched = 0;
            while (quote < quoteParts.length
                    && containsFragment(bodyParts[physical], quoteParts[quote])) {
                quote++;
                matched++;
            }
            if (matched == 0) {
                if (started) {
                    return null;
                }
            } else {
                if (!started) {
                    first = physical;
                    started = true;
                }
                last = physical;
            }
            physical++;
        }
        // A span is returned only if every quote clause was consumed; running out of body parts
        // first gives null.
        return quote == quoteParts.length && first >= 0 ? new int[]{first, last} : null;
    }

    private static boolean containsFragment(String body, String quote) {
        String n1 = normalize(body);
        String n2 = normalize(quote);
        // Fragments under two normalized characters never match, so a quote with a one-character
        // clause yields no span at all.
        return n2.length() >= 2 && n1.contains(n2);
    }

    /**
     * Both sides are normalized and lose the characters removed by removeFunctionWords; each
     * translation character found anywhere in the body adds 1 and each adjacent pair also found as
     * a body pair adds 3. Example: body "明月光" and translation "明亮的月光" become "明月光" and "明亮月光"; 明,
     * 月 and 光 give 3 and the pair 月光 gives 3 more, for 6.
     */
    private static int similarityScore(String body, String translation) {
        String b = removeFunctionWords(normalize(body));
        String t = removeFunctionWords(normalize(translation));
        // Either side under two characters scores 0, below the threshold of 3 used by every
        // caller.
        if (b.length() < 2 || t.length() < 2) {
            return 0;
        }
        Set<String> bigrams = new HashSet<>();
        // Body pairs go into a set, so a repeated pair is stored once, but every matching
        // translation position still adds 3.
        for (int i = 0; i + 1 < b.length(); i++) {
            bigrams.add(b.substring(i, i + 2));
        }
        int score = 0;
        for (int i = 0; i < t.length(); i++) {
            if (b.indexOf(t.charAt(i)) >= 0) {
                score++;
            }
            if (i > 0 && bigrams.contains(t.substring(i - 1, i + 1))) {
                score += 3;
            }
        }
        return score;
    }

    private static String removeFunctionWords(String text) {
        if (TextUtils.isEmpty(text)) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Every character in this fixed set is dropped wherever it appears, not only as a
            // separate word.
            if ("的了着在与和及或其这那是不也而于把被所".indexOf(ch) >= 0) {
                continue;
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Step 3 pairs body and translation sentence-lines by index, so their counts must be equal;
     * only body lines containing the whole normalized quote are searched, and the first match
     * wins.
     */
    private static String matchByCandidates(String body, String translation, String quote) {
        // cleanLines drops leading blank and label-only lines, so a heading on the translation
        // side does not shift the index pairing.
        String cleanTranslation = cleanLines(translation);
        String[] bodyLines = splitSentenceLines(body);
        String[] transLines = splitSentenceLines(cleanTranslation);
        if (bodyLines.length < 1 || bodyLines.length != transLines.length) {
            return "";
        }
        String target = normalize(quote);
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        for (int i = 0; i < bodyLines.length; i++) {
            if (!normalize(bodyLines[i]).contains(target)) {
                continue;
            }
            String matched = matchTranslationPair(bodyLines[i], transLines[i], quote);
            if (!TextUtils.isEmpty(matched)) {
                return matched;
            }
        }
        return "";
    }

    /**
     * If the body line itself is the quote within the same length window as step 4, the whole
     * translation line is returned. Otherwise the line is split into sentences and the quote's
     * sentence span is mapped onto the translation, regrouping translation sentences by similarity
     * when the counts differ.
     */
    private static String matchTranslationPair(String body, String translation, String quote) {
        int target = normalize(quote).length();
        int bodyLen = normalize(body).length();
        if (bodyLen > 0 && bodyLen + 1 >= target && bodyLen <= target + 2
                && normalize(body).contains(normalize(quote))) {
            return trimQuotes(stripBracketPrefix(translation));
        }
        String[] bodyParts = splitSentences(body);
        String[] transParts = splitSentences(translation);
        if (bodyParts.length == 0 || transParts.length == 0) {
            return "";
        }
        if (bodyParts.length != transParts.length) {
            transParts = redistributeSegments(bodyParts, transParts);
        }
        // null here comes from redistributeSegments when no sentence pair reaches similarity 3.
        if (transParts == null) {
            return "";
        }
        int[] span = findBestSpan(bodyParts, quote);
        if (span == null) {
            return "";
        }
        int leanBody = normalize(joinRange(bodyParts, span[0], span[1])).length();
        if (leanBody == 0 || leanBody + 1 < target || leanBody > target + 2) {
            return "";
        }
        String matched = trimQuotes(joinRange(transParts, span[0], span[1]));
        String bodySlice = joinRange(bodyParts, span[0], span[1]);
        if (similarityScore(bodySlice, matched) < 3) {
            return "";
        }
        return matched;
    }

    /**
     * Slots that receive no translation sentence stay null; joinRange skips them because
     * stripBracketPrefix turns null into "". Example: scores [[5,0],[1,4],[0,6]] put sentence 0 in
     * slot 0 and sentences 1 and 2 together in slot 1.
     */
    private static String[] redistributeSegments(String[] bodyParts, String[] transParts) {
        // 每句译文归入相似度最高、且不早于上一句所在位置的原文句
        int[][] scores = new int[transParts.length][bodyParts.length];
        int best = 0;
        for (int b = 0; b < transParts.length; b++) {
            for (int i = 0; i < bodyParts.length; i++) {
                scores[b][i] = similarityScore(bodyParts[i], transParts[b]);
                if (scores[b][i] > best) best = scores[b][i];
            }
        }
        // All scores are computed first so that, if even the best pair scores under 3, no
        // regrouping is attempted.
        if (best < 3) {
            return null;
        }
        String[] out = new String[bodyParts.length];
        int minRange = 0;
        for (int b = 0; b < transParts.length; b++) {
            // The search starts at the current slot and moves only on a strictly higher score, so
            // ties stay at the earlier slot.
            int bestRange = scores[b][minRange];
            for (int range = minRange + 1; range < bodyParts.length; range++) {
                if (scores[b][range] > bestRange) {
                    bestRange = scores[b][range];
                    minRange = range;
                }
            }
            out[minRange] = out[minRange] == null
                    ? transParts[b]
                    : out[minRange] + transParts[b];
        }
        return out;
    }

    /**
     * Concatenates parts start to endIndex inclusive with no separator, clamping the range to the
     * array and stripping each part's leading bracket label.
     */
    private static String joinRange(String[] bodyParts, int start, int endIndex) {
        if (bodyParts == null || bodyParts.length == 0 || start > endIndex) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        start = Math.max(0, start);
        endIndex = Math.min(bodyParts.length - 1, endIndex);
        for (int i = start; i <= endIndex; i++) {
            String part = stripBracketPrefix(bodyParts[i]);
            if (!TextUtils.isEmpty(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Each body sentence gets a run of consecutive translation sentences whose cumulative weight
     * tracks the body's cumulative weight; weights are normalized lengths with a minimum of 1.
     * Example: body weights [5,5] and translation weights [4,3,3] give [t0+t1, t2]: the first
     * target is 5, so after t0 (4) it takes t1, then stops because t2 must remain for the last
     * body sentence.
     */
    private static String[] alignSegments(String[] bodyParts, String[] transParts) {
        int[] weightBody = new int[bodyParts.length];
        int totalBody = 0;
        for (int i = 0; i < bodyParts.length; i++) {
            weightBody[i] = Math.max(1, normalize(bodyParts[i]).length());
            totalBody += weightBody[i];
        }
        int[] weightTrans = new int[transParts.length];
        int totalTrans = 0;
        for (int i = 0; i < transParts.length; i++) {
            weightTrans[i] = Math.max(1, normalize(transParts[i]).length());
            totalTrans += weightTrans[i];
        }
        if (totalBody <= 0 || totalTrans <= 0) {
            return null;
        }
        String[] out = new String[bodyParts.length];
        int bodyUsed = 0;
        int transUsed = 0;
        int transIndex = 0;
        for (int bodyIndex = 0; bodyIndex < bodyParts.length; bodyIndex++) {
            // endWeight is the translation weight to be used up by the end of this body sentence;
            // for the last sentence it equals totalTrans, so it absorbs whatever remains.
            int endWeight = (int) Math.round(
                    (double) (bodyUsed + weightBody[bodyIndex]) * totalTrans / totalBody);
            StringBuilder bucket = new StringBuilder();
            while (transIndex < transParts.length) {
                int bodyLeft = bodyParts.length - bodyIndex - 1;
                int transLeft = transParts.length - (transIndex + 1);
                // Each bucket takes at least one part; after that it stops if taking the next part
                // would leave fewer translation parts than body sentences still to fill.
                if (bucket.length() > 0 && transLeft < bodyLeft) {
                    break;
                }
                if (bucket.length() > 0 && transUsed >= endWeight
                        && transLeft >= bodyLeft) {
                    break;
                }
                bucket.append(stripBracketPrefix(transParts[transIndex]));
                transUsed += weightTrans[transIndex];
                transIndex++;
            }
            // An empty bucket, from running out of parts or from a part that strips to nothing,
            // fails the whole alignment.
            if (bucket.length() == 0) {
                return null;
            }
            out[bodyIndex] = bucket.toString();
            bodyUsed += weightBody[bodyIndex];
        }
        // Fails unless every translation part was placed.
        return transIndex == transParts.length ? out : null;
    }

    /**
     * Lines holding only whitespace also separate paragraphs; paragraphs are trimmed and empty
     * ones dropped.
     */
    private static String[] splitBlocks(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] raw = text.split("\n\\s*\n");
        List<String> out = new ArrayList<>();
        for (String s : raw) {
            if (s == null) continue;
            s = s.trim();
            if (!TextUtils.isEmpty(s)) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Splits after each full-width clause mark and keeps the mark on its clause; ASCII commas are
     * not split points here, unlike in formatCore. stripMarkup joins lines first, so line breaks
     * never separate clauses.
     */
    private static String[] splitClauses(String text) {
        text = stripMarkup(text);
        if (TextUtils.isEmpty(text)) return new String[0];
        return mergeFragments(text.split("(?<=[，。！？；、])"));
    }

    /**
     * Sentence ends include the full-width semicolon and the ASCII period, and lines are joined
     * first by stripMarkup.
     */
    private static String[] splitSentences(String text) {
        text = stripMarkup(text);
        if (TextUtils.isEmpty(text)) return new String[0];
        String[] raw = text.split("(?<=[。！？；.!?])");
        return mergeFragments(raw);
    }

    /**
     * Parts with no content after normalize, such as a lone mark, are dropped; a part starting
     * with a closing quote or bracket is appended to the previous one. Example: "“好。" and "”他说。"
     * merge into "“好。”他说。".
     */
    private static String[] mergeFragments(String[] raw) {
        List<String> out = new ArrayList<>();
        if (raw == null) return new String[0];
        for (String part : raw) {
            if (TextUtils.isEmpty(part) || normalize(part).length() == 0) continue;
            part = part.trim();
            if (!out.isEmpty() && isClosingQuote(part.charAt(0))) {
                out.set(out.size() - 1, out.get(out.size() - 1) + part);
            } else {
                out.add(part);
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Unlike the sentence and clause splitters, this keeps line breaks as boundaries; each line is
     * cleaned on its own, and a line starting with "{" or an unlabelled "[" disappears.
     */
    private static String[] splitLines(String text) {
        if (TextUtils.isEmpty(text)) return new String[0];
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] raw = text.split("\n");
        List<String> out = new ArrayList<>();
        for (String s : raw) {
            s = stripBracketPrefix(s);
            if (!TextUtils.isEmpty(s)) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }

    /** 按行拆分，未以句末标点结束的行与后续行合并成一句 */
    private static String[] splitSentenceLines(String text) {
        if (TextUtils.isEmpty(text)) return new String[0];
        String[] raw = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        List<String> out = new ArrayList<>();
        StringBuilder sentence = new StringBuilder();
        for (String s : raw) {
            String trimmed = s == null ? "" : s.trim();
            if (trimmed.isEmpty()) continue;
            // Lines are joined without a separator, e.g. "床前明月光，" and "疑是地上霜。" form one entry.
            sentence.append(trimmed);
            if (endsSentence(sentence)) {
                out.add(sentence.toString());
                sentence.setLength(0);
            }
        }
        // Trailing text with no ending mark is still kept as the last entry.
        if (sentence.length() > 0) {
            out.add(sentence.toString());
        }
        return out.toArray(new String[0]);
    }

    /**
     * Leading blank lines and lines that are only a bracket label are skipped; once real text
     * starts, every line, blank ones included, is kept verbatim.
     */
    private static String cleanLines(String text) {
        if (TextUtils.isEmpty(text)) return "";
        text = text.trim();
        // Any text whose trimmed form starts with "{", or with "[" but no bracket label, is dropped
        // entirely.
        if ((text.startsWith("[") && !bracketPattern.matcher(text).find()) || text.startsWith("{")) {
            return "";
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] lines = text.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        boolean started = false;
        for (String line : lines) {
            String trimmed = line == null ? "" : line.trim();
            if (!started) {
                if (trimmed.isEmpty() || isBracketTag(trimmed)) {
                    continue;
                }
                started = true;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line == null ? "" : line);
        }
        return sb.toString().trim();
    }

    /**
     * Removes leading labels repeatedly, e.g. "【a】【b】text" becomes "text". Markup is stripped
     * first, so the result is always a single line.
     */
    private static String stripBracketPrefix(String text) {
        text = stripMarkup(text);
        if (TextUtils.isEmpty(text)) return "";
        boolean changed;
        do {
            changed = false;
            Matcher matcher = bracketPattern.matcher(text);
            if (matcher.find()) {
                text = text.substring(matcher.end()).trim();
                changed = true;
            }
        } while (changed && !text.isEmpty());
        return text;
    }

    /**
     * True only when the whole string is one label, as on a heading line.
     */
    private static boolean isBracketTag(String text) {
        Matcher matcher = bracketPattern.matcher(text);
        return matcher.find() && matcher.end() == text.length();
    }

    /**
     * Step 5 test: the body must contain the quote, and what lies outside it must be empty or at
     * most 8 characters ending in one of three specific characters. Example: body "子曰学而时习之" with
     * quote "学而时习之" leaves "子曰", 2 characters ending in 曰, so it qualifies.
     */
    private static boolean isQuoteAttribution(String body, String quote) {
        String nb = normalize(stripBracketPrefix(body));
        String nq = normalize(quote);
        if (TextUtils.isEmpty(nb) || TextUtils.isEmpty(nq) || !nb.contains(nq)) {
            return false;
        }
        // Only the first occurrence is cut out; the text before and after it is joined before the
        // checks.
        int index = nb.indexOf(nq);
        String outside = nb.substring(0, index) + nb.substring(index + nq.length());
        if (TextUtils.isEmpty(outside)) {
            return true;
        }
        return outside.length() <= 8 && (outside.endsWith("曰")
                || outside.endsWith("云") || outside.endsWith("道"));
    }

    /**
     * Text starting with "{" or with "[" lacking a label is discarded whole. Otherwise tags such
     * as <br> become spaces, ideographic spaces become ASCII spaces, line breaks are deleted and
     * space runs collapse to one.
     */
    private static String stripMarkup(String text) {
        if (TextUtils.isEmpty(text)) return "";
        text = text.trim();
        if ((text.startsWith("[") && !bracketPattern.matcher(text).find())
                || text.startsWith("{")) return "";
        text = text.replaceAll("<[^>]+>", " ");
        text = text.replace('\u3000', ' ');
        text = text.replaceAll("[\\r\\n]+", "");
        text = text.replaceAll(" {2,}", " ");
        return text.trim();
    }

    /**
     * Removes marks left at cut points: closing quotes, brackets, commas, semicolons and colons at
     * the start, opening quotes and brackets at the end. An unbalanced “ gets one closing ”
     * appended, however large the imbalance.
     */
    private static String trimQuotes(String text) {
        text = stripBracketPrefix(text);
        if (TextUtils.isEmpty(text)) return "";
        text = text.replaceAll("^[\\s”’』」）】〉》,，、；;：:]+", "");
        text = text.replaceAll("[“‘『「（【〈《\\[\\s]+$", "");
        int left = 0;
        int right = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '“') left++;
            if (ch == '”') right++;
        }
        if (left > right) {
            text += "”";
        }
        return text.trim();
    }

    /**
     * Example: "明亮的月光，" becomes "明亮的月光。"; text that is only punctuation becomes "".
     */
    private static String normalizeEnding(String text) {
        text = trimQuotes(text);
        if (TextUtils.isEmpty(text)) return "";
        text = text.replaceAll("[。！？!?，,、；;：:\\s]+$", "");
        return TextUtils.isEmpty(text) ? "" : text + "。";
    }

    /**
     * Keeps an existing 。, ！, ？, ., ! or ? ending, looking past trailing closing quotes; any other
     * ending goes through normalizeEnding.
     */
    private static String ensureSentenceEnd(String text) {
        text = trimQuotes(text);
        if (TextUtils.isEmpty(text)) return "";
        int end = text.length() - 1;
        while (end >= 0 && isClosingQuote(text.charAt(end))) {
            end--;
        }
        if (end >= 0) {
            char ch = text.charAt(end);
            if (ch == '。' || ch == '！' || ch == '？'
                    || ch == '.' || ch == '!' || ch == '?') {
                return text;
            }
        }
        return normalizeEnding(text);
    }

    /**
     * Applied to the output of each of the four matchers in extract; empty input stays empty.
     */
    private static String validated(String text, String quote) {
        text = trimQuotes(text);
        if (TextUtils.isEmpty(text) || endsWithOpenPunct(text)) return "";
        return isLengthPlausible(text, quote) ? text : "";
    }

    /**
     * The limit is 6 times the quote's normalized length but never below 48: a 5-character quote
     * allows 48, a 10-character one 60. An empty quote fails every text.
     */
    private static boolean isLengthPlausible(String text, String quote) {
        int target = normalize(quote).length();
        int actual = normalize(text).length();
        return target > 0 && actual > 0 && actual <= Math.max(48, target * 6);
    }

    /**
     * Empty text also returns true, which makes validated reject it.
     */
    private static boolean endsWithOpenPunct(String text) {
        if (TextUtils.isEmpty(text)) return true;
        char ch = text.charAt(text.length() - 1);
        return ch == '，' || ch == ',' || ch == '、' || ch == '；'
                || ch == ';' || ch == '：' || ch == ':'
                || ch == '“' || ch == '‘' || ch == '「' || ch == '『';
    }

    /**
     * Walks back past whitespace and closing quotes; unlike ensureSentenceEnd, a semicolon also
     * ends a sentence here.
     */
    private static boolean endsSentence(CharSequence text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch) || isClosingQuote(ch)) continue;
            return ch == '。' || ch == '！' || ch == '？' || ch == '；'
                    || ch == '.' || ch == '!' || ch == '?';
        }
        return false;
    }

    private static boolean isClosingQuote(char ch) {
        return ch == '”' || ch == '’' || ch == '』' || ch == '」'
                || ch == '）' || ch == ')' || ch == '】'
                || ch == '〉' || ch == '》';
    }

    /**
     * Used for every containment and length test, so those comparisons ignore whitespace, ASCII
     * punctuation and the listed full-width marks. ChineseConverter is applied next, and if it
     * throws the unconverted string is kept; three character replacements then make variant forms
     * compare equal.
     */
    private static String normalize(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String normalized = text.replaceAll(
                "[\\s\\p{Punct}，。！？；、：“”‘’（）()《》〈〉【】…—·]", "");
        try {
            normalized = ChineseConverter.getInstance().convert(normalized);
        } catch (Exception ignored) {
        }
        return normalized.replace('惟', '唯').replace('裡', '里')
                .replace('裏', '里');
    }

    /**
     * One pickBest option: the translation text, the normalized body span length as score (lower
     * is tighter), and the split level as position (higher is finer).
     */
    private static final class Candidate {
        final String text;
        final int score;
        final int position;

        Candidate(String text, int score, int position) {
            this.text = text;
            this.score = score;
            this.position = position;
        }
    }
}
