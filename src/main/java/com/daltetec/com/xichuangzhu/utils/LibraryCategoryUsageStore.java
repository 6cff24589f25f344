/*
 * Tracks how often and how recently library collections and collection kinds are used, and builds
 * a ranked frequent list from those records. The usage records live as one JSON map in the default
 * shared preferences. Each key is "collection:" or "kind:" followed by the object id, and each
 * value is a count plus the last-used time in seconds. A second JSON list holds keys the user
 * dismissed; recording a use removes that key from the list, so a dismissed item returns once used
 * again. Every operation loads and parses the whole preference value, and every change
 * re-serialises it and saves it with apply.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LibraryCategoryUsageStore {
    /**
     * A kind id equal to this value is never recorded as usage.
     */
    public static final String FREQUENT_KEY = "frequent";
    /**
     * The item cap for getFrequentItemsWithKinds, and the threshold that hasMoreFrequentItems
     * compares against.
     */
    public static final int DEFAULT_LIMIT = 8;

    private static final String COLLECTION_PREFIX = "collection:";
    private static final String KIND_PREFIX = "kind:";
    private static final String USAGE_PREF_KEY = "libraryCategoryUsage";
    private static final String DISMISSED_PREF_KEY = "libraryCategoryFrequentDismissedIds";
    private static final Gson GSON = new Gson();
    private static final Type USAGE_MAP_TYPE = new TypeToken<Map<String, UsageStat>>() {}.getType();
    private static final Type ID_LIST_TYPE = new TypeToken<List<String>>() {}.getType();

    /**
     * Gson leaves a field at zero when its JSON name is missing. Changing these serialised names
     * would make existing stored records load with count 0, and those records are then filtered
     * out.
     */
    public static class UsageStat {
        // stored JSON keys
        @SerializedName("a")
        public int count;
        /**
         * Seconds with a fractional part. For example, a currentTimeMillis of 1234567 is stored as
         * 1234.567.
         */
        @SerializedName("b")
        public double lastUsedTime;
    }

    private LibraryCategoryUsageStore() {
    }

    public static String collectionKey(String objectId) {
        return COLLECTION_PREFIX + objectId;
    }

    public static String kindKey(String objectId) {
        return KIND_PREFIX + objectId;
    }

    public static void recordCollectionUsage(Context context, String collectionId) {
        // Empty ids and the id "0" are ignored, so they never enter the store.
        if (TextUtils.isEmpty(collectionId) || "0".equals(collectionId)) {
            return;
        }
        recordUsage(context, collectionKey(collectionId));
    }

    public static void recordKindUsage(Context context, String kindId) {
        if (TextUtils.isEmpty(kindId) || "0".equals(kindId) || FREQUENT_KEY.equals(kindId)) {
            return;
        }
        recordUsage(context, kindKey(kindId));
    }

    private static void recordUsage(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The key is taken off the dismissed list before it is counted, so a use makes a dismissed
        // item eligible again.
        removeDismissedId(context, key);

        Map<String, UsageStat> usageMap = loadUsageMap(context);
        UsageStat stat = usageMap.get(key);
        if (stat == null) {
            stat = new UsageStat();
        }
        // A new record starts at count 0, so the first use stores count 1.
        stat.count++;
        stat.lastUsedTime = System.currentTimeMillis() / 1000.0;
        usageMap.put(key, stat);
        saveUsageMap(context, usageMap);
    }

    public static List<CategoryUsage> getFrequentItems(Context context,
                                                       Map<String, Collections> collectionsMap) {
        // Collections only, with no limit. The empty kinds map means no kind key can become valid.
        return buildFrequentItems(context, collectionsMap, new HashMap<>(), false, null);
    }

    public static List<CategoryUsage> getFrequentItemsWithKinds(Context context,
                                                                Map<String, Collections> collectionsMap,
                                                                Map<String, CollectionKinds> kindsMap) {
        return buildFrequentItems(context, collectionsMap, kindsMap, true, DEFAULT_LIMIT);
    }

    private static List<CategoryUsage> buildFrequentItems(Context context,
                                                          Map<String, Collections> collectionsMap,
                                                          Map<String, CollectionKinds> kindsMap,
                                                          boolean includeKinds,
                                                          Integer limit) {
        List<CategoryUsage> items = new ArrayList<>();
        if (context == null) {
            return items;
        }

        // Only ids present in the given maps count. Records for ids that no longer exist stay
        // stored but are not shown.
        Set<String> validKeys = new HashSet<>();
        if (collectionsMap != null) {
            for (String objectId : collectionsMap.keySet()) {
                validKeys.add(collectionKey(objectId));
            }
        }
        if (includeKinds && kindsMap != null) {
            for (String objectId : kindsMap.keySet()) {
                validKeys.add(kindKey(objectId));
            }
        }

        Set<String> dismissedIds = new HashSet<>(loadDismissedIds(context));
        Map<String, UsageStat> usageMap = loadUsageMap(context);

        List<Map.Entry<String, UsageStat>> entries = new ArrayList<>();
        for (Map.Entry<String, UsageStat> entry : usageMap.entrySet()) {
            UsageStat stat = entry.getValue();
            String key = entry.getKey();
            // Records with no positive count, unknown ids or dismissed keys are excluded before
            // sorting.
            if (stat == null || stat.count <= 0 || !validKeys.contains(key) || dismissedIds.contains(key)) {
                continue;
            }
            if (!includeKinds && !key.startsWith(COLLECTION_PREFIX)) {
                continue;
            }
            entries.add(entry);
        }

        // Sorts by count, highest first, then by most recent use. For example, two entries both
        // with count 3 and times 100.0 and 200.0 put the 200.0 entry first. Full ties keep the
        // map's iteration order.
        entries.sort(new Comparator<Map.Entry<String, UsageStat>>() {
            @Override
            public int compare(Map.Entry<String, UsageStat> left, Map.Entry<String, UsageStat> right) {
                int countCompare = Integer.compare(right.getValue().count, left.getValue().count);
                if (countCompare != 0) {
                    return countCompare;
                }
                return Double.compare(right.getValue().lastUsedTime, left.getValue().lastUsedTime);
            }
        });

        for (Map.Entry<String, UsageStat> entry : entries) {
            CategoryUsage item = resolveItem(entry.getKey(), collectionsMap, kindsMap);
            // resolveItem returns null when the map maps the id to a null model. Such entries are
            // skipped and do not use up the limit.
            if (item == null) {
                continue;
            }
            items.add(item);
            // A null limit means no cap. The check runs after each add, so the list stops at
            // exactly the limit.
            if (limit != null && items.size() >= limit.intValue()) {
                break;
            }
        }

        return items;
    }

    public static boolean hasMoreFrequentItems(Context context,
                                               Map<String, Collections> collectionsMap) {
        // Uses the uncapped collections-only list, so kinds are not counted. For example, 9
        // eligible collections gives true and 8 gives false.
        return getFrequentItems(context, collectionsMap).size() > DEFAULT_LIMIT;
    }

    /**
     * Removes only collection records and collection dismissals. Records and dismissals for kinds
     * are left untouched.
     */
    public static void clearCollectionUsage(Context context) {
        if (context == null) {
            return;
        }
        Map<String, UsageStat> usageMap = loadUsageMap(context);
        Iterator<Map.Entry<String, UsageStat>> iterator = usageMap.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getKey().startsWith(COLLECTION_PREFIX)) {
                iterator.remove();
            }
        }
        saveUsageMap(context, usageMap);

        List<String> dismissedIds = loadDismissedIds(context);
        Iterator<String> dismissedIterator = dismissedIds.iterator();
        while (dismissedIterator.hasNext()) {
            if (dismissedIterator.next().startsWith(COLLECTION_PREFIX)) {
                dismissedIterator.remove();
            }
        }
        saveDismissedIds(context, dismissedIds);
    }

    public static void addDismissedId(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        List<String> dismissedIds = loadDismissedIds(context);
        // Duplicates are not added, and nothing is written when the id is already present.
        if (!dismissedIds.contains(id)) {
            dismissedIds.add(id);
            saveDismissedIds(context, dismissedIds);
        }
    }

    private static void removeDismissedId(Context context, String id) {
        List<String> dismissedIds = loadDismissedIds(context);
        if (!dismissedIds.contains(id)) {
            return;
        }
        dismissedIds.remove(id);
        saveDismissedIds(context, dismissedIds);
    }

    private static List<String> loadDismissedIds(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(DISMISSED_PREF_KEY, null);
        // A missing value, an empty value or unparsable JSON all produce an empty list. The result
        // is always a fresh ArrayList the caller can change.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<String> list = GSON.fromJson(json, ID_LIST_TYPE);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static Map<String, UsageStat> loadUsageMap(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(USAGE_PREF_KEY, null);
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            Map<String, UsageStat> map = GSON.fromJson(json, USAGE_MAP_TYPE);
            // A missing value or unparsable JSON gives an empty HashMap, so callers never get
            // null.
            return map == null ? new HashMap<>() : map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static void saveUsageMap(Context context, Map<String, UsageStat> usageMap) {
        // apply writes asynchronously. An immediately following load still sees the new value,
        // because the in-memory preferences are updated first.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(USAGE_PREF_KEY, GSON.toJson(usageMap))
                .apply();
    }

    private static void saveDismissedIds(Context context, List<String> ids) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(DISMISSED_PREF_KEY, GSON.toJson(ids))
                .apply();
    }

    private static CategoryUsage resolveItem(String usageKey,
                                             Map<String, Collections> collectionsMap,
                                             Map<String, CollectionKinds> kindsMap) {
        // The display name comes from the model's getName. null is returned when neither map holds
        // the id taken from the key.
        if (usageKey.startsWith(COLLECTION_PREFIX) && collectionsMap != null) {
            String objectId = usageKey.substring(COLLECTION_PREFIX.length());
            Collections collection = collectionsMap.get(objectId);
            if (collection != null) {
                return new CategoryUsage(usageKey, collection.getName(), collection, null);
            }
        }
        if (usageKey.startsWith(KIND_PREFIX) && kindsMap != null) {
            String objectId = usageKey.substring(KIND_PREFIX.length());
            CollectionKinds kind = kindsMap.get(objectId);
            if (kind != null) {
                return new CategoryUsage(usageKey, kind.getName(), null, kind);
            }
        }
        return null;
    }
}
