/*
 * Keeps a user-chosen order and an on/off set for collection kinds in a private SharedPreferences
 * file, each stored as one comma-joined string of ids. Both readers rebuild these against the kind
 * list they are given, so saved ids that are no longer present drop out and kinds not yet saved
 * are appended in their given order. saveOrder writes both keys in one edit, and a missing or
 * empty key means default order or all kinds enabled.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionKindOrderStore {
    public static final String PREFS_NAME = "library_collection_kind_order";
    public static final String KEY_ORDER = "LibraryCollectionKindOrder";
    public static final String KEY_ENABLED = "LibraryCollectionKindEnabled";

    private CollectionKindOrderStore() {
    }

    /**
     * Returns only enabled kinds, in saved order. Example: raw kinds a,b,c with saved order "c,a"
     * and enabled "c" gives ordered ids c,a,b and the result [c].
     */
    @NonNull
    public static List<CollectionKinds> getOrderedKinds(@NonNull Context context,
                                                        @Nullable List<CollectionKinds> rawKinds) {
        if (rawKinds == null || rawKinds.isEmpty()) return new ArrayList<>();
        List<String> orderedIds = getOrderedIds(context, rawKinds);
        Set<String> enabledIds = getEnabledIds(context, rawKinds);
        Map<String, CollectionKinds> kindById = kindsById(rawKinds);
        List<CollectionKinds> result = new ArrayList<>();
        for (String id : orderedIds) {
            if (!enabledIds.contains(id)) continue;
            CollectionKinds item = kindById.get(id);
            if (item != null) {
                result.add(item);
            }
        }
        // If no enabled id matches a current kind, this returns a copy of every raw kind in raw
        // order instead of an empty list, including any null or blank-id entries.
        if (result.isEmpty()) {
            return new ArrayList<>(rawKinds);
        }
        return result;
    }

    /**
     * Null kinds and blank ids are skipped; if two kinds share an id, the later one wins.
     */
    @NonNull
    private static Map<String, CollectionKinds> kindsById(@NonNull List<CollectionKinds> kinds) {
        Map<String, CollectionKinds> map = new HashMap<>();
        for (CollectionKinds kind : kinds) {
            if (kind != null && !TextUtils.isEmpty(kind.getId())) {
                map.put(kind.getId(), kind);
            }
        }
        return map;
    }

    /**
     * Unlike getOrderedKinds, this keeps disabled kinds and marks each with its flag. A null list
     * is treated as empty and gives an empty result.
     */
    @NonNull
    public static List<KindItem> getKindItems(@NonNull Context context,
                                              @Nullable List<CollectionKinds> rawKinds) {
        List<CollectionKinds> kinds = rawKinds == null ? new ArrayList<>() : rawKinds;
        List<String> orderedIds = getOrderedIds(context, kinds);
        Set<String> enabledIds = getEnabledIds(context, kinds);
        Map<String, CollectionKinds> kindById = kindsById(kinds);
        List<KindItem> result = new ArrayList<>();
        for (String id : orderedIds) {
            CollectionKinds kind = kindById.get(id);
            if (kind != null) {
                result.add(new KindItem(kind, enabledIds.contains(id)));
            }
        }
        return result;
    }

    /**
     * Readers split on ',' and trim, so ids must not contain commas or rely on edge spaces. The
     * enabled string follows the set's iteration order. An empty enabled set saves "", which
     * readers treat as unset, so every kind is enabled again.
     */
    public static void saveOrder(@NonNull Context context,
                                 @NonNull List<String> orderedIds,
                                 @NonNull Set<String> enabledIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        StringBuilder orderBuilder = new StringBuilder();
        for (int i = 0; i < orderedIds.size(); i++) {
            if (i > 0) orderBuilder.append(',');
            orderBuilder.append(orderedIds.get(i));
        }
        StringBuilder enabledBuilder = new StringBuilder();
        int index = 0;
        for (String id : enabledIds) {
            if (index++ > 0) enabledBuilder.append(',');
            enabledBuilder.append(id);
        }
        editor.putString(KEY_ORDER, orderBuilder.toString())
                .putString(KEY_ENABLED, enabledBuilder.toString())
                .apply();
    }

    /**
     * Saved ids that match no current kind are dropped. With nothing saved, every non-blank id
     * counts as enabled.
     */
    @NonNull
    private static Set<String> getEnabledIds(@NonNull Context context,
                                             @NonNull List<CollectionKinds> rawKinds) {
        Set<String> all = new LinkedHashSet<>();
        for (CollectionKinds kind : rawKinds) {
            if (kind != null && !TextUtils.isEmpty(kind.getId())) {
                all.add(kind.getId());
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_ENABLED, null);
        if (TextUtils.isEmpty(saved)) {
            return all;
        }
        Set<String> enabled = new LinkedHashSet<>();
        for (String id : saved.split(",")) {
            id = id.trim();
            if (all.contains(id)) {
                enabled.add(id);
            }
        }
        return enabled;
    }

    /**
     * Example: raw a,b,c with saved "c, x,c,a" gives c,a: x is unknown and the second c is a
     * duplicate. Then b is appended, giving c,a,b.
     */
    @NonNull
    private static List<String> getOrderedIds(@NonNull Context context,
                                              @NonNull List<CollectionKinds> rawKinds) {
        List<String> defaultIds = new ArrayList<>();
        for (CollectionKinds kind : rawKinds) {
            if (kind != null && !TextUtils.isEmpty(kind.getId())) {
                defaultIds.add(kind.getId());
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_ORDER, null);
        if (TextUtils.isEmpty(saved)) {
            return defaultIds;
        }
        List<String> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String id : saved.split(",")) {
            id = id.trim();
            if (defaultIds.contains(id) && seen.add(id)) {
                result.add(id);
            }
        }
        // Appends kinds missing from the saved order, in raw order, so new kinds show up at the
        // end.
        for (String id : defaultIds) {
            if (seen.add(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Pairs a kind with a mutable enabled flag, so the flag can be changed in place before the ids
     * are passed to saveOrder.
     */
    public static final class KindItem {
        @NonNull
        public final CollectionKinds kind;
        public boolean enabled;

        public KindItem(@NonNull CollectionKinds kind, boolean enabled) {
            this.kind = kind;
            this.enabled = enabled;
        }
    }
}
