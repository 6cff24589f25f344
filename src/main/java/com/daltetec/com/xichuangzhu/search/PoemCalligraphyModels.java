/*
 * Holds the data model and pure logic behind poem calligraphy. It splits text into lines of Han
 * and non-Han tokens, counts and de-duplicates Han characters, and chooses one glyph per character
 * from fetched candidates. parseLines turns raw text into Lines, hanCount and hanCharacters feed
 * the length check and the glyph fetch, and pickBatch uses preferredAuthor, pickIndex and score to
 * build a GlyphPick per character. Picking favours a single author across the poem, then the
 * preferred style, then the best preference score.
 */
package com.daltetec.com.xichuangzhu.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PoemCalligraphyModels {
    /**
     * Upper limit on Han characters counted with repeats, which the composer enforces before any
     * glyph fetch.
     */
    static final int MAX_HAN = 80;
    static final String[] STYLE_CHOICES = {"草书", "篆书", "行书", "楷书", "隶书"};
    /**
     * Full-width and ASCII punctuation. A non-Han token containing any one of these characters
     * ends a horizontal line.
     */
    private static final String HORIZONTAL_BREAK = "，。；？！、,.;?!";

    enum Layout {
        VERTICAL_RTL,
        HORIZONTAL_LTR
    }

    /**
     * Either one ideographic code point (han true) or a run of consecutive non-ideographic
     * characters such as punctuation, Latin letters or spaces.
     */
    static class Token {
        final boolean han;
        final String text;

        Token(boolean han, String text) {
            this.han = han;
            this.text = text;
        }
    }

    static class Line {
        final List<Token> tokens;

        Line(List<Token> tokens) {
            this.tokens = tokens;
        }
    }

    static class Preference {
        String style;
        String dynasty;
        String author;
    }

    /**
     * missing is true when no candidates exist. selectedIndex is then null and selected returns
     * null.
     */
    static class GlyphPick {
        String character;
        List<CalligraphyPreviewHelper.Item> candidates = new ArrayList<>();
        Integer selectedIndex;
        boolean missing;

        /**
         * Returns null for an unset index or one outside candidates, so callers get null rather
         * than an exception.
         */
        CalligraphyPreviewHelper.Item selected() {
            if (selectedIndex == null || selectedIndex < 0 || selectedIndex >= candidates.size()) {
                return null;
            }
            return candidates.get(selectedIndex);
        }
    }

    private PoemCalligraphyModels() {
    }

    /**
     * Null gives an empty list. Blank lines and whitespace-only lines are dropped, so the result
     * may be empty even for non-empty input.
     */
    static List<Line> parseLines(String raw, Layout layout) {
        List<Line> lines = new ArrayList<>();
        if (raw == null) {
            return lines;
        }
        // Turns CRLF and lone CR into LF so all three line endings split the same way.
        String normalized = raw.replace("\r\n", "\n").replace('\r', '\n');
        for (String piece : normalized.split("\n", -1)) {
            List<Token> tokens = tokenize(piece);
            if (!lineHasContent(tokens)) {
                continue;
            }
            // Vertical layout keeps each input line whole. For example, "床前明月光，疑是地上霜。" stays one
            // line vertically, and horizontally becomes two lines, each ending with its
            // punctuation.
            if (layout == Layout.HORIZONTAL_LTR) {
                lines.addAll(splitByPunctuation(tokens));
            } else {
                lines.add(new Line(tokens));
            }
        }
        return lines;
    }

    static int hanCount(List<Line> lines) {
        int count = 0;
        for (Line line : lines) {
            for (Token token : line.tokens) {
                if (token.han) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes repeats while keeping first-seen order. "明月明" gives ["明", "月"], while hanCount gives
     * 3.
     */
    static List<String> hanCharacters(List<Line> lines) {
        Set<String> seen = new HashSet<>();
        List<String> out = new ArrayList<>();
        for (Line line : lines) {
            for (Token token : line.tokens) {
                if (token.han && seen.add(token.text)) {
                    out.add(token.text);
                }
            }
        }
        return out;
    }

    /**
     * Returns the first code point after trimming, kept whole even when it is a surrogate pair. It
     * does not check that the character is ideographic.
     */
    static String firstHanGrapheme(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        int first = trimmed.codePointAt(0);
        return new String(Character.toChars(first));
    }

    static boolean isHanCharacter(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int cp = text.codePointAt(0);
        // Rejects strings longer than one code point. "明" passes, "明月" fails, and a single
        // supplementary ideograph of two chars passes.
        if (Character.charCount(cp) != text.length()) {
            return false;
        }
        return Character.isIdeographic(cp);
    }

    static Map<String, GlyphPick> pickBatch(Map<String, List<CalligraphyPreviewHelper.Item>> glyphMap,
                                            Preference preference) {
        // Works on a copy so filling in the author does not change the caller's preference.
        Preference batchPreference = new Preference();
        batchPreference.style = preference == null ? null : preference.style;
        batchPreference.dynasty = preference == null ? null : preference.dynasty;
        batchPreference.author = preference == null ? null : preference.author;
        // With no author given, the author who covers the most characters is used, so glyphs
        // across the poem tend to come from one hand.
        if (TextUtils.isEmpty(batchPreference.author)) {
            batchPreference.author = preferredAuthor(glyphMap, batchPreference);
        }
        // Keeps glyphMap's iteration order in the result. A null candidate list becomes empty and
        // gives a missing pick with a null index.
        Map<String, GlyphPick> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<CalligraphyPreviewHelper.Item>> entry : glyphMap.entrySet()) {
            List<CalligraphyPreviewHelper.Item> candidates = entry.getValue() == null
                    ? Collections.emptyList()
                    : entry.getValue();
            GlyphPick pick = new GlyphPick();
            pick.character = entry.getKey();
            pick.candidates = candidates;
            pick.selectedIndex = pickIndex(candidates, batchPreference);
            pick.missing = candidates.isEmpty();
            out.put(entry.getKey(), pick);
        }
        return out;
    }

    static String preferredAuthor(Map<String, List<CalligraphyPreviewHelper.Item>> glyphMap,
                                  Preference preference) {
        // glyphCount counts every glyph by the author. charCount counts characters with at least
        // one glyph by them. styledCharCount counts characters with at least one glyph in the
        // preferred style.
        class Score {
            int glyphCount;
            int charCount;
            int styledCharCount;
        }
        Map<String, Score> stats = new HashMap<>();
        for (List<CalligraphyPreviewHelper.Item> items : glyphMap.values()) {
            if (items == null) {
                continue;
            }
            Set<String> allAuthors = new HashSet<>();
            Set<String> styledAuthors = new HashSet<>();
            for (CalligraphyPreviewHelper.Item item : items) {
                // Authors are trimmed, and blank or null ones are skipped, so a map with only
                // anonymous glyphs returns null.
                String author = item.author == null ? "" : item.author.trim();
                if (author.isEmpty()) {
                    continue;
                }
                Score score = stats.get(author);
                if (score == null) {
                    score = new Score();
                    stats.put(author, score);
                }
                score.glyphCount++;
                allAuthors.add(author);
                if (preference != null
                        && !TextUtils.isEmpty(preference.style)
                        && preference.style.equals(item.style)) {
                    styledAuthors.add(author);
                }
            }
            // The sets make an author with three glyphs of one character add 1 to charCount, not
            // 3. For example, A with three glyphs of 月 has charCount 1, and B with one each of 明
            // and 月 has charCount 2, so B ranks higher.
            for (String author : allAuthors) {
                stats.get(author).charCount++;
            }
            for (String author : styledAuthors) {
                stats.get(author).styledCharCount++;
            }
        }
        if (stats.isEmpty()) {
            return null;
        }
        // Rank by characters in the preferred style (if any), then characters covered, then glyph count.
        String best = null;
        Score bestScore = null;
        boolean preferStyled = preference != null && !TextUtils.isEmpty(preference.style);
        // Only a strictly better score replaces the leader, so on a full tie the author met first
        // in the HashMap iteration is kept.
        for (Map.Entry<String, Score> entry : stats.entrySet()) {
            Score score = entry.getValue();
            if (bestScore == null) {
                best = entry.getKey();
                bestScore = score;
                continue;
            }
            if (preferStyled && score.styledCharCount != bestScore.styledCharCount) {
                if (score.styledCharCount > bestScore.styledCharCount) {
                    best = entry.getKey();
                    bestScore = score;
                }
                continue;
            }
            if (score.charCount != bestScore.charCount) {
                if (score.charCount > bestScore.charCount) {
                    best = entry.getKey();
                    bestScore = score;
                }
                continue;
            }
            if (score.glyphCount > bestScore.glyphCount) {
                best = entry.getKey();
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Tries the author filter first, then the style filter, and finally all candidates. Within the
     * first filter that matches anything, the highest score wins.
     */
    static Integer pickIndex(List<CalligraphyPreviewHelper.Item> candidates, Preference preference) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        if (preference != null && !TextUtils.isEmpty(preference.author)) {
            Integer byAuthor = bestScored(candidates, preference, item -> preference.author.equals(item.author));
            if (byAuthor != null) {
                return byAuthor;
            }
        }
        if (preference != null && !TextUtils.isEmpty(preference.style)) {
            Integer byStyle = bestScored(candidates, preference, item -> preference.style.equals(item.style));
            if (byStyle != null) {
                return byStyle;
            }
        }
        Integer best = bestScored(candidates, preference, item -> true);
        return best == null ? 0 : best;
    }

    private interface GlyphFilter {
        boolean accept(CalligraphyPreviewHelper.Item item);
    }

    /**
     * Starts from Integer.MIN_VALUE so the first accepted item always wins initially. The strict
     * comparison keeps the earliest index on ties. Returns null when the filter accepts nothing.
     */
    private static Integer bestScored(List<CalligraphyPreviewHelper.Item> candidates,
                                      Preference preference,
                                      GlyphFilter filter) {
        int bestIndex = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < candidates.size(); i++) {
            CalligraphyPreviewHelper.Item item = candidates.get(i);
            if (!filter.accept(item)) {
                continue;
            }
            int score = score(item, preference);
            if (score > bestScore) {
                bestScore = score;
                bestIndex = i;
            }
        }
        return bestIndex >= 0 ? bestIndex : null;
    }

    /**
     * An author match (200) outweighs style plus dynasty (140). An item matching style and dynasty
     * scores 140, and one matching author and style scores 300.
     */
    private static int score(CalligraphyPreviewHelper.Item item, Preference preference) {
        if (preference == null) {
            return 0;
        }
        int score = 0;
        if (!TextUtils.isEmpty(preference.author) && preference.author.equals(item.author)) {
            score += 200;
        }
        if (!TextUtils.isEmpty(preference.style) && preference.style.equals(item.style)) {
            score += 100;
        }
        if (!TextUtils.isEmpty(preference.dynasty) && preference.dynasty.equals(item.dynasty)) {
            score += 40;
        }
        return score;
    }

    /**
     * Walks by code point so characters outside the BMP are not split. Non-ideographic characters
     * collect into one token until the next ideograph.
     */
    private static List<Token> tokenize(String line) {
        List<Token> tokens = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < line.length(); ) {
            int cp = line.codePointAt(i);
            i += Character.charCount(cp);
            String part = new String(Character.toChars(cp));
            if (Character.isIdeographic(cp)) {
                if (latin.length() > 0) {
                    tokens.add(new Token(false, latin.toString()));
                    latin.setLength(0);
                }
                tokens.add(new Token(true, part));
            } else {
                latin.append(part);
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(false, latin.toString()));
        }
        return tokens;
    }

    /**
     * The breaking token stays at the end of its line. A token like "，a" therefore carries "a"
     * into the line that ends at the comma.
     */
    private static List<Line> splitByPunctuation(List<Token> tokens) {
        List<Line> out = new ArrayList<>();
        List<Token> current = new ArrayList<>();
        for (Token token : tokens) {
            current.add(token);
            if (!token.han && containsBreak(token.text)) {
                if (lineHasContent(current)) {
                    // The list is copied because current is cleared next. The final leftover line
                    // needs no copy.
                    out.add(new Line(new ArrayList<>(current)));
                }
                current.clear();
            }
        }
        if (lineHasContent(current)) {
            out.add(new Line(current));
        }
        return out;
    }

    private static boolean containsBreak(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (HORIZONTAL_BREAK.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitespace-only text does not count as content, but punctuation does, so a line holding only
     * "，" is kept.
     */
    private static boolean lineHasContent(List<Token> tokens) {
        for (Token token : tokens) {
            if (token.han || !TextUtils.isEmpty(token.text.trim())) {
                return true;
            }
        }
        return false;
    }
}
