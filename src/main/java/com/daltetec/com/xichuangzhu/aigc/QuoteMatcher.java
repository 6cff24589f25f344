/*
 * Finds the work a quoted passage comes from. findMatches first tests the work being viewed with
 * matchesWork. If that fails, it splits the quote at whitespace and punctuation into up to four
 * longest distinct keywords and searches each one through WorksDao, keeping only hits whose
 * normalized text really contains the keyword. The first keyword with any such hit decides the
 * result: a single work, or up to twelve candidates with the viewed work first. All comparisons
 * use normalize, which strips whitespace and punctuation; the translation flag switches matching
 * from content and title to translation and content.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 引文与作品的比对：先比对当前作品，再按片段检索，返回命中作品或候选列表。
 */
public final class QuoteMatcher {

    /**
     * Shortest normalized quote that is compared as a whole, and the shortest keyword that
     * splitKeywords keeps.
     */
    private static final int minMatchLength = 4;
    /**
     * Shortest normalized segment of a work's text that containsSegment looks for inside the
     * quote.
     */
    private static final int minSegmentLength = 4;
    /**
     * Cap on returned candidates; each search asks for one more than this.
     */
    private static final int maxResultCount = 12;
    /**
     * Matches runs of whitespace or Unicode punctuation. It is used both to split text into
     * segments and, in normalize, to strip it out.
     */
    private static final Pattern separatorPattern =
            Pattern.compile("[\\s\\p{P}]+");

    private QuoteMatcher() {}

    /**
     * Joins non-empty values with newlines; empty values add nothing.
     */
    private static void appendLine(StringBuilder buf, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (buf.length() > 0) {
            buf.append('\n');
        }
        buf.append(value);
    }

    /**
     * Matches in either direction: the whole quote inside the work's text, or a segment of the
     * work's text inside the quote. In translation mode, the translation text is tried as a whole,
     * then translation and content segments; otherwise content and title are used. A quote shorter
     * than four normalized characters never matches, because segment checks need a four-character
     * segment inside it.
     */
    static boolean matchesWork(Works work, String quote, boolean translation) {
        if (work == null || TextUtils.isEmpty(quote)) {
            return false;
        }
        String clean = normalize(quote);
        if (TextUtils.isEmpty(clean)) {
            return false;
        }
        String content = getWorkText(work, "content", "contentTr");
        String title = getWorkText(work, "title", "titleTr");
        String translationText = getWorkText(work, "translation", "translationTr");
        if (translation) {
            if (clean.length() >= minMatchLength
                    && normalize(translationText).contains(clean)) {
                return true;
            }
            if (containsSegment(clean, translationText)) {
                return true;
            }
            return containsSegment(clean, content);
        }
        if (clean.length() >= minMatchLength
                && (normalize(content).contains(clean)
                || normalize(title).contains(clean))) {
            return true;
        }
        return containsSegment(clean, content) || containsSegment(clean, title);
    }

    /**
     * Segments come from splitting the raw source at separators. Example: source "abcd, xy" yields
     * "abcd" and "xy"; "xy" is too short, so the result is true only if the quote contains "abcd".
     */
    private static boolean containsSegment(String clean, String source) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(clean)) {
            return false;
        }
        String[] parts = separatorPattern.split(source);
        for (String part : parts) {
            String p = normalize(part);
            if (p.length() >= minSegmentLength && clean.contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static boolean arrayContains(String[] fields, String field) {
        for (String f : fields) {
            if (field.equals(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keyword must already be normalized; collectUniqueWorks does this before calling.
     */
    private static boolean workContains(
            Works work, String keyword, boolean translation) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        if (translation) {
            String tr = getWorkText(work, "translation", "translationTr");
            String content = getWorkText(work, "content", "contentTr");
            return normalize(tr).contains(keyword)
                    || normalize(content).contains(keyword);
        }
        String content = getWorkText(
                work, "content", "contentTr", "title", "titleTr");
        return normalize(content).contains(keyword);
    }

    /**
     * The three known names are read through their getters. Then every name, including those
     * three, is also looked up with work.get. Non-null values are appended line by line, and
     * lookup exceptions are ignored.
     */
    private static String getWorkText(Works work, String... fields) {
        if (work == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        if (arrayContains(fields, "content")) {
            appendLine(buf, work.getContent());
        }
        if (arrayContains(fields, "title")) {
            appendLine(buf, work.getTitle());
        }
        if (arrayContains(fields, "translation")) {
            appendLine(buf, work.getTranslation());
        }
        for (String field : fields) {
            try {
                Object value = work.get(field);
                if (value != null) {
                    appendLine(buf, String.valueOf(value));
                }
            } catch (Exception ignored) {
            }
        }
        return buf.toString();
    }

    /**
     * Keeps only works whose text contains the normalized keyword, de-duplicated by workKey; the
     * first occurrence wins and search order is preserved. Works with neither a local id nor an
     * object id have an empty key and are dropped.
     */
    private static List<Works> collectUniqueWorks(
            List<Works> works, String keyword, boolean translation) {
        List<Works> out = new ArrayList<>();
        if (works == null) {
            return out;
        }
        LinkedHashMap<String, Works> map = new LinkedHashMap<>();
        String k = normalize(keyword);
        for (Works work : works) {
            if (work == null || !workContains(work, k, translation)) {
                continue;
            }
            String id = workKey(work);
            if (!TextUtils.isEmpty(id) && !map.containsKey(id)) {
                map.put(id, work);
            }
        }
        out.addAll(map.values());
        return out;
    }

    private static MatchResult resultFor(Works single) {
        return new MatchResult(single, null);
    }

    /**
     * Returns an empty result for a null context, or for a quote that is empty after normalize.
     * The viewed work is tried first, without touching the database.
     */
    public static MatchResult findMatches(
            Context context, Works contextWork, String quote, boolean translation) {
        if (context == null || TextUtils.isEmpty(quote)) {
            return emptyResult();
        }
        if (TextUtils.isEmpty(normalize(quote))) {
            return emptyResult();
        }
        if (contextWork != null && matchesWork(contextWork, quote, translation)) {
            return resultFor(contextWork);
        }
        List<String> keywords = splitKeywords(quote);
        if (keywords.isEmpty()) {
            return emptyResult();
        }
        WorksDao dao = new WorksDao(context.getApplicationContext());
        // Keywords are tried longest first, and the loop ends at the first one that yields any
        // containing work; later keywords are not searched.
        for (String keyword : keywords) {
            List<Works> hits = dao.searchLeanCloudWorks(
                    keyword, translation, maxResultCount + 1);
            List<Works> contains = collectUniqueWorks(hits, keyword, translation);
            if (contains.isEmpty()) {
                continue;
            }
            List<Works> ordered = moveWorkFirst(contains, contextWork);
            if (ordered.size() == 1) {
                Works single = ordered.get(0);
                // When the single hit is the viewed work, the viewed instance is returned rather
                // than the search copy.
                Works pick = isSameWork(single, contextWork) ? contextWork : single;
                return resultFor(pick);
            }
            // More than twelve candidates are cut to the first twelve, which keeps the viewed work
            // if it was moved to the front.
            List<Works> limited = ordered.size() > maxResultCount
                    ? new ArrayList<>(ordered.subList(0, maxResultCount))
                    : ordered;
            return new MatchResult(null, limited);
        }
        return emptyResult();
    }

    private static MatchResult emptyResult() {
        return new MatchResult(null, null);
    }

    /**
     * Null or empty input gives an empty string; otherwise every separator run is removed.
     */
    static String normalize(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return separatorPattern.matcher(value).replaceAll("");
    }

    /**
     * Keeps parts with at least four normalized characters and orders them by that length, longest
     * first; the sort is stable, so equal lengths keep quote order. It then drops normalized
     * duplicates and stops at four. Example: "ab, cdef, ghijk, cdef" gives [ghijk, cdef].
     */
    private static List<String> splitKeywords(String quote) {
        List<String> keywords = new ArrayList<>();
        if (TextUtils.isEmpty(quote)) {
            return keywords;
        }
        String[] parts = separatorPattern.split(quote);
        for (String part : parts) {
            String word = part == null ? "" : part.trim();
            if (normalize(word).length() >= minMatchLength) {
                keywords.add(word);
            }
        }
        // 片段按去标点后的长度从长到短排列
        Collections.sort(keywords, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(normalize(b).length(), normalize(a).length());
            }
        });
        List<String> out = new ArrayList<>();
        for (String word : keywords) {
            String clean = normalize(word);
            boolean dup = false;
            for (String kept : out) {
                if (normalize(kept).equals(clean)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                out.add(word);
                if (out.size() >= 4) {
                    break;
                }
            }
        }
        return out;
    }

    /**
     * With no viewed work, or a list shorter than two, the list comes back unchanged. Otherwise
     * every entry that isSameWork matches is removed and the viewed instance is put first once, so
     * the list can shrink when several entries match.
     */
    private static List<Works> moveWorkFirst(List<Works> list, Works contextWork) {
        if (contextWork == null || list == null || list.size() < 2) {
            return list;
        }
        List<Works> out = new ArrayList<>();
        Works hit = null;
        for (Works w : list) {
            if (isSameWork(w, contextWork)) {
                hit = contextWork;
                continue;
            }
            out.add(w);
        }
        if (hit != null) {
            out.add(0, hit);
        }
        return out;
    }

    /**
     * Two works are the same when they share a positive local id or equal non-empty object ids;
     * two works without ids are never the same.
     */
    private static boolean isSameWork(Works a, Works b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.getLocalWorkId() > 0
                && a.getLocalWorkId() == b.getLocalWorkId()) {
            return true;
        }
        String idA = a.getObjectId();
        String idB = b.getObjectId();
        return !TextUtils.isEmpty(idA) && idA.equals(idB);
    }

    /**
     * The prefixes keep a local id and an object id from colliding as keys; the key is empty when
     * the work has neither.
     */
    private static String workKey(Works work) {
        if (work.getLocalWorkId() > 0) {
            return "l" + work.getLocalWorkId();
        }
        String id = work.getObjectId();
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return "r" + id;
    }

    /**
     * Holds either a single work or a candidate list. candidates is never null, and an empty
     * result has neither.
     */
    public static final class MatchResult {

        public final Works work;
        public final List<Works> candidates;

        private MatchResult(Works work, List<Works> candidates) {
            this.work = work;
            this.candidates = candidates == null
                    ? new ArrayList<Works>() : candidates;
        }

        public boolean hasWork() {
            return work != null;
        }

        /**
         * True only when there is no single work and at least two candidates.
         */
        public boolean isAmbiguous() {
            return work == null && candidates.size() > 1;
        }
    }
}
