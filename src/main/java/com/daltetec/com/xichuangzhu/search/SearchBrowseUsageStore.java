/*
 * Keeps per-tile usage counts in the default shared preferences as one string, and ranks those
 * counts to pick the most used tiles. Every public call first reads and parses the whole string
 * with load, with no cache kept between calls. recordUsage and remove each change one entry in
 * that map, then write the whole map back through save. frequentTileIds only reads: it filters,
 * sorts and trims the map.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SearchBrowseUsageStore {

    public static final String FREQUENT_SECTION_ID = "frequent";

    public static final int FREQUENT_LIMIT = 8;

    private static final String PREF_KEY = "search_browse_usage_v1";

    private SearchBrowseUsageStore() {
    }

    /**
     * Returns at most FREQUENT_LIMIT ids. Only ids in keptIds with a positive count are kept,
     * ordered by count descending, then by id ascending. Example: stored {a:3, b:5, c:3, d:0} with
     * all four kept gives [b, a, c], and d is dropped for its zero count. A null context, or a
     * null or empty keptIds, returns an empty list.
     */
    public static List<String> frequentTileIds(Context context, Set<String> keptIds) {
        List<String> ids = new ArrayList<>();
        if (context == null || keptIds == null || keptIds.isEmpty()) {
            return ids;
        }
        Map<String, Integer> usage = load(context);
        List<Map.Entry<String, Integer>> matched = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : usage.entrySet()) {
            if (keptIds.contains(entry.getKey()) && entry.getValue() != null && entry.getValue() > 0) {
                matched.add(entry);
            }
        }
        Collections.sort(matched, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                // Comparing b to a gives descending counts. Equal counts fall back to the id, so
                // the result does not depend on HashMap iteration order.
                int byCount = Integer.compare(b.getValue(), a.getValue());
                if (byCount != 0) {
                    return byCount;
                }
                return a.getKey().compareTo(b.getKey());
            }
        });
        int max = Math.min(FREQUENT_LIMIT, matched.size());
        for (int i = 0; i < max; i++) {
            ids.add(matched.get(i).getKey());
        }
        return ids;
    }

    // Stored as comma-separated "id:count" pairs.
    private static Map<String, Integer> load(Context context) {
        Map<String, Integer> usage = new HashMap<>();
        // The empty default makes "nothing stored yet" return an empty map.
        String raw = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_KEY, "");
        if (TextUtils.isEmpty(raw)) {
            return usage;
        }
        for (String chunk : raw.split(",")) {
            if (TextUtils.isEmpty(chunk)) {
                continue;
            }
            // Splitting at the last colon lets an id contain ':'. For example "x:y:4" gives id
            // "x:y" and count 4. sep <= 0 rejects a chunk with no colon or an empty id, and a
            // colon at the end rejects an empty count.
            int sep = chunk.lastIndexOf(':');
            if (sep <= 0 || sep >= chunk.length() - 1) {
                continue;
            }
            try {
                String id = chunk.substring(0, sep);
                // Chunks whose count is not a number are skipped. If an id appears twice, the
                // later pair overwrites the earlier one.
                int count = Integer.parseInt(chunk.substring(sep + 1));
                usage.put(id, count);
            } catch (NumberFormatException ignored) {
            }
        }
        return usage;
    }

    public static void recordUsage(Context context, String tileId) {
        if (context == null || TextUtils.isEmpty(tileId)) {
            return;
        }
        Map<String, Integer> usage = load(context);
        Integer count = usage.get(tileId);
        // A tile's first use stores 1, and each later use adds one to its count.
        usage.put(tileId, count == null ? 1 : count + 1);
        save(context, usage);
    }

    public static void remove(Context context, String tileId) {
        if (context == null || TextUtils.isEmpty(tileId)) {
            return;
        }
        Map<String, Integer> usage = load(context);
        // The map is written back even when the id was not present.
        usage.remove(tileId);
        save(context, usage);
    }

    /**
     * Pairs are written in HashMap iteration order, so the stored order is arbitrary. An empty map
     * stores "", which load reads back as no data. apply() commits to memory at once and writes to
     * disk asynchronously.
     */
    private static void save(Context context, Map<String, Integer> usage) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : usage.entrySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(PREF_KEY, builder.toString())
                .apply();
    }
}
