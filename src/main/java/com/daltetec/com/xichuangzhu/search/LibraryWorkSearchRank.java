/*
 * Filters and orders library work search results for a query. Each work gets a relevance tier: the
 * whole query (as typed, or in its simplified or traditional variant) found in the title or the
 * body, then any two-character piece of it, then any single character. order drops works with no
 * match and sorts the rest by heat, then tier, then search score. boostCollected first merges the
 * cached collect rankings and looked-up post counts into the heat values and appends matching
 * collected works, and fromRpc decodes a cloud-function result before ordering it.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/**
 * Ordering of library work search results.
 */
public final class LibraryWorkSearchRank {

    /**
     * Relevance tiers, where a lower value is a better match; order drops works at NONE, and
     * leadsWithPhrase accepts only the first two.
     */
    private static final int TITLE_PHRASE = 0;
    private static final int BODY_PHRASE = 1;
    private static final int TITLE_BIGRAM = 2;
    private static final int BODY_BIGRAM = 3;
    private static final int UNIGRAM = 4;
    private static final int NONE = 5;

    private LibraryWorkSearchRank() {
    }

    /**
     * Merge the cached collect rankings (lists 30 and 3) into the results: works already in the input get
     * their posts_count raised to the collect count when that is higher; collected works not in the input
     * that match the query are appended as synthetic Works (title/content filled, posts_count = collect
     * count). Returns a NEW sorted list.
     */
    public static List<Works> boostCollected(Context context, List<Works> input, String searchTerm) {
        List<Works> out = new ArrayList<>();
        if (input != null) out.addAll(input);
        // An empty search term still yields an empty list, because order returns nothing when the
        // query is empty.
        if (context == null || TextUtils.isEmpty(searchTerm)) return order(out, searchTerm);

        // Keyed by work id, holding the item with the highest heat from either cached ranking.
        Map<Integer, CollectRankLoader.Item> collected = collectedWorks(context);
        Map<Integer, Integer> countByWorkId = new HashMap<>();
        for (Map.Entry<Integer, CollectRankLoader.Item> e : collected.entrySet()) {
            countByWorkId.put(e.getKey(), e.getValue().heat);
        }

        // Post counts for works on this page that are not in the collect rankings. Best-effort; failures are ignored.
        List<Integer> missingIds = new ArrayList<>();
        for (Works w : out) {
            int id = w == null ? 0 : w.getLocalWorkId();
            // Null works and works without a positive id are not looked up.
            if (id > 0 && !countByWorkId.containsKey(id)) missingIds.add(id);
        }
        if (!missingIds.isEmpty()) {
            try {
                // Only ids missing from the collect rankings are queried; if the lookup throws,
                // those works keep their own heat.
                countByWorkId.putAll(new WorksDao(context.getApplicationContext()).countPostsByIds(missingIds));
            } catch (Exception ignored) { }
        }

        java.util.Set<Integer> seenIds = new java.util.HashSet<>();
        java.util.Set<String> seenTitles = new java.util.LinkedHashSet<>();
        for (Works w : out) {
            if (w == null) continue;
            int id = w.getLocalWorkId();
            if (id > 0) seenIds.add(id);
            // Count by id first; fall back to the collect ranking count matched by exact title. Only raise, never lower.
            Integer live = id > 0 ? countByWorkId.get(id) : null;
            // The title fallback compares the bracket-stripped display title with each collected
            // item's title for exact equality.
            if (live == null) live = heatOfTitle(collected, w);
            // Raise only: with heat(w) = 12 and live = 40, posts_count becomes 40; with live = 5
            // it stays 12.
            if (live != null && live > heat(w)) w.put("posts_count", live);
            String t = displayTitle(w);
            if (!TextUtils.isEmpty(t)) seenTitles.add(t);
        }
        // Collected works not already present (by id or exact title): append the ones that also match the query.
        for (CollectRankLoader.Item it : collected.values()) {
            if (it == null || it.workId <= 0 || countByWorkId.get(it.workId) == null) continue;
            // Skips collected works already in the results by id, or by title so that the same
            // work is not listed twice.
            if (seenIds.contains(it.workId) || seenTitles.contains(it.title)) continue;
            // Appending needs a whole-phrase match in title or subtitle; bigram or
            // single-character matches are not enough here.
            if (!containsPhrase(it.title, it.subtitle, searchTerm)) continue;
            Works w = new Works();
            w.setLocalWorkId(it.workId);
            w.setTitle(it.title);
            w.setContent(it.subtitle);
            w.setAuthor(it.authorName);
            w.put("posts_count", it.heat);
            out.add(w);
            // Recording the title stops a second collected item with the same title from being
            // appended.
            seenTitles.add(it.title);
        }
        return order(out, searchTerm);
    }

    private static Map<Integer, CollectRankLoader.Item> collectedWorks(Context context) {
        Map<Integer, CollectRankLoader.Item> out = new HashMap<>();
        // On equal heat the item from the first list kept here stays, because replacement needs a
        // strictly higher heat.
        addCollected(out, CollectRankLoader.cached(context, "work", 30, CollectRankLoader.Span.ALL));
        addCollected(out, CollectRankLoader.cached(context, "work", 3, CollectRankLoader.Span.ALL));
        return out;
    }

    private static void addCollected(Map<Integer, CollectRankLoader.Item> out, List<CollectRankLoader.Item> input) {
        if (input == null) return;
        for (CollectRankLoader.Item it : input) {
            // Items without a positive id or a positive heat are dropped.
            if (it == null || it.workId <= 0 || it.heat <= 0) continue;
            CollectRankLoader.Item current = out.get(it.workId);
            if (current == null || it.heat > current.heat) out.put(it.workId, it);
        }
    }

    private static boolean containsPhrase(String title, String content, String key) {
        java.util.Set<String> keys = phraseKeys(key);
        return containsAny(title, keys) || containsAny(content, keys);
    }

    private static boolean containsAny(String text, java.util.Set<String> needles) {
        if (TextUtils.isEmpty(text) || needles == null) return false;
        for (String n : needles) {
            // Empty needles are skipped so an empty key cannot match every text.
            if (!TextUtils.isEmpty(n) && text.contains(n)) return true;
        }
        return false;
    }

    static double scoreOf(Works w) {
        return score(w);
    }

    static int relevanceOf(Works w, String q) {
        return relevance(w, q);
    }

    /**
     * The first positive value among the four fields wins; for example posts_count 0, postsCount
     * 0, likesCount 7 gives 7. If none is positive, likes_count is returned as it is, 0 when
     * absent.
     */
    static int heat(Works w) {
        int h = intField(w, "posts_count");
        if (h > 0) return h;
        h = intField(w, "postsCount");
        if (h > 0) return h;
        h = intField(w, "likesCount");
        if (h > 0) return h;
        return intField(w, "likes_count");
    }

    /**
     * Returns the highest heat among collected items whose title equals the work's display title,
     * or null when none does.
     */
    private static Integer heatOfTitle(Map<Integer, CollectRankLoader.Item> collected, Works w) {
        String t = displayTitle(w);
        if (TextUtils.isEmpty(t)) return null;
        Integer best = null;
        for (CollectRankLoader.Item it : collected.values()) {
            if (it == null || !t.equals(it.title)) continue;
            if (best == null || it.heat > best) best = it.heat;
        }
        return best;
    }

    /**
     * Uses getTitle when it is non-empty, else the map's "title" entry, with square brackets
     * removed either way.
     */
    private static String displayTitle(Works w) {
        try {
            String t = w.getTitle();
            if (!TextUtils.isEmpty(t)) return plain(t);
        } catch (Exception ignored) {
        }
        return plain(text(w, "title"));
    }

    /**
     * Numbers are truncated by intValue; strings are trimmed and parsed, and a non-numeric string
     * such as "12a" gives 0.
     */
    private static int intField(Works w, String key) {
        try {
            Object o = w.get(key);
            if (o instanceof Number) return ((Number) o).intValue();
            if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                return Integer.parseInt(((String) o).trim());
            }
        } catch (Exception ignored) { }
        return 0;
    }

    /**
     * True when the first work matches the whole query phrase (in its title or body, including
     * the traditional/simplified variants), not just a bigram or single-character fallback.
     */
    public static boolean leadsWithPhrase(List<Works> top, String query) {
        if (top == null || top.isEmpty()) return false;

        // Only the first work's tier is checked; the rest of the list does not matter here.
        int firstTier = relevance(top.get(0), query);
        return firstTier == TITLE_PHRASE || firstTier == BODY_PHRASE;
    }

    /**
     * A result list is ready to show when it leads with a phrase match and no work has a higher
     * search score than the first one (which must be positive).
     */
    public static boolean readyToShow(List<Works> top, String query) {
        return leadsWithPhrase(top, query) && sortedByScore(top);
    }

    private static boolean sortedByScore(List<Works> top) {
        if (top == null || top.isEmpty()) return false;
        // The first score must be positive and no later score may exceed it: scores 3.0, 3.0, 1.0
        // pass, while 3.0, 5.0 fail.
        double first = score(top.get(0));
        if (first <= 0) return false;
        for (Works w : top) {
            if (score(w) > first) return false;
        }
        return true;
    }

    private static double score(Works w) {
        try {
            // Only numeric values count; a string or missing searchScore scores 0.
            Object o = w.get("searchScore");
            if (o instanceof Number) return ((Number) o).doubleValue();
        } catch (Exception ignored) {
        }
        return 0.0;
    }

    public static List<Works> order(List<Works> input, String query) {
        List<Works> list = new ArrayList<>();
        if (input == null || TextUtils.isEmpty(query)) return list;
        for (Works w : input) {
            if (w == null) continue;
            // Works whose title and body share no character with the query are dropped.
            if (relevance(w, query) < NONE) list.add(w);
        }
        if (list.isEmpty()) return list;
        // Heat descending, then tier ascending, then score descending; a heat-10 single-character
        // match sorts above a heat-5 title phrase match. The sort is stable, so full ties keep the
        // input order.
        Collections.sort(list, new Comparator<Works>() {
            @Override
            public int compare(Works a, Works b) {
                int hc = Integer.compare(heat(b), heat(a));
                if (hc != 0) return hc;
                int rc = Integer.compare(relevanceOf(a, query), relevanceOf(b, query));
                if (rc != 0) return rc;
                return Double.compare(scoreOf(b), scoreOf(a));
            }
        });
        return list;
    }

    /** Decode an RPC result (List, or a Map carrying {"result": [...]}) into Works. */
    public static List<Works> fromRpc(Object raw, String searchTerm) {
        List callResult = null;
        if (raw instanceof List) {
            callResult = (List) raw;
        } else if (raw instanceof Map) {
            Object inner = ((Map) raw).get("result");
            if (inner instanceof List) callResult = (List) inner;
        }
        // Any other shape, including null, gives an empty list.
        if (callResult == null) return new ArrayList<>();
        List<Works> works = Works.presentable(Works.mapToWorks(callResult));
        return order(works, searchTerm);
    }

    private static int relevance(Works work, String query) {
        // The phrase set holds the trimmed query plus its simplified and traditional forms,
        // without duplicates.
        java.util.Set<String> phrase = phraseKeys(query);
        String title = titleOf(work);
        String content = bodyOf(work);

        if (containsAny(title, phrase)) return TITLE_PHRASE;
        if (containsAny(content, phrase)) return BODY_PHRASE;

        // For query "abc" the bigrams are "ab" and "bc"; for query "ab" the only bigram equals the
        // phrase and is removed, so the tier goes straight from phrase to single character.
        java.util.Set<String> bigrams = bigrams(phrase);
        if (containsAny(title, bigrams)) return TITLE_BIGRAM;
        if (containsAny(content, bigrams)) return BODY_BIGRAM;

        // Single characters exclude any that already equal a phrase key or bigram; for "abc" they
        // are "a", "b" and "c".
        if (containsAny(title, unigrams(phrase, bigrams)) || containsAny(content, unigrams(phrase, bigrams))) {
            return UNIGRAM;
        }
        return NONE;
    }

    private static java.util.Set<String> phraseKeys(String query) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        String q = query == null ? "" : query.trim();
        if (TextUtils.isEmpty(q)) return keys;

        keys.add(q);
        // If conversion throws, only the trimmed query is used as a key.
        try {
            String sc = ChineseConverter.getInstance().toSimplified(q);
            String tc = ChineseConverter.getInstance().toTraditional(q);
            if (!TextUtils.isEmpty(sc)) keys.add(sc);
            if (!TextUtils.isEmpty(tc)) keys.add(tc);
        } catch (Exception ignored) {
        }
        return keys;
    }

    private static java.util.Set<String> bigrams(java.util.Set<String> phrase) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String p : phrase) {
            // Keys shorter than two characters give no bigrams.
            if (p.length() < 2) continue;
            for (int i = 0; i + 1 < p.length(); i++) out.add(p.substring(i, i + 2));
        }
        out.removeAll(phrase);
        return out;
    }

    private static java.util.Set<String> unigrams(java.util.Set<String> phrase, java.util.Set<String> bigrams) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String p : phrase) {
            for (int i = 0; i < p.length(); i++) out.add(String.valueOf(p.charAt(i)));
        }
        out.removeAll(phrase);
        out.removeAll(bigrams);
        return out;
    }

    /**
     * Matching runs on one joined string of the map title, the map titleTr and getTitle, each with
     * brackets removed.
     */
    private static String titleOf(Works work) {
        String out = "";
        out += plain(text(work, "title"));
        out += plain(text(work, "titleTr"));
        try {
            out += plain(work.getTitle());
        } catch (Exception ignored) {
        }
        return out;
    }

    private static String bodyOf(Works work) {
        String out = "";
        out += plain(text(work, "content"));
        out += plain(text(work, "contentTr"));
        try {
            // If either getter throws, neither getter's text is added, while the map fields stay.
            out += plain(work.getContent()) + plain(work.getHiLightContent());
        } catch (Exception ignored) {
        }
        return out;
    }

    private static String text(Works work, String key) {
        try {
            Object o = work.get(key);
            // Non-null values of any type are turned into their string form.
            return o == null ? "" : String.valueOf(o);
        } catch (Exception e) {
            return "";
        }
    }

    private static String plain(String s) {
        if (s == null) return "";
        // Only square brackets are removed; all other characters stay.
        return s.replace("[", "").replace("]", "");
    }
}
