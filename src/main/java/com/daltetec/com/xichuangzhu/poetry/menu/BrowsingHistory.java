/*
 * Keeps two separate view histories, one for quotes and one for works, in the default
 * SharedPreferences as JSON arrays of id and viewedAt pairs, and mirrors the plain id list under
 * an older key through ObjectPrefs. Every read goes through loadEntries. It parses the JSON and
 * rewrites it when it looks oversized, and it rebuilds entries from the older id list only when
 * the JSON yields nothing. Add, remove and clear each load the list, build a new one and save it
 * under LOCK, and saveEntries writes both keys so the two copies stay in step. groupByDay and
 * getDayLabel turn a loaded list into day sections labelled today, yesterday or a date, and the
 * last selected history tab is stored alongside.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BrowsingHistory {

    /**
     * Tab indexes stored under KEY_LAST_TAB; getLastTab and setLastTab deal only in TAB_FIRST and
     * TAB_SECOND.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_NONE = -1;

    /**
     * The JSON lists live under these keys, and each is paired with an older id-only key
     * ("quote_history", "work_history") that is passed with it to every load and save.
     */
    private static final String KEY_QUOTE_HISTORY = "quoteHistoryEntries";
    private static final String KEY_WORK_HISTORY = "workHistoryEntries";
    private static final String KEY_LAST_TAB = "LibraryBrowsingHistoryHubLastTab";
    // 历史记录限制
    private static final int MAX_ENTRIES = 1000;
    // 最大JSON字符串长度（512KB）
    private static final int MAX_JSON_LENGTH = 512 * 1024;
    /**
     * Guards the read-modify-write in add, remove and clear. The getters are synchronized too,
     * because loadEntries may write when it compacts or migrates a list.
     */
    private static final Object LOCK = new Object();

    private BrowsingHistory() {
    }

    /**
     * Returns ids in stored order, newest first, without timestamps, and reloads from preferences
     * on each call.
     */
    public static List<Integer> getWorkIds(Context context) {
        return toIds(getWorkEntries(context));
    }

    /**
     * Clearing saves an empty list rather than removing the key, so the older id key is emptied
     * too. Otherwise the next load would find no JSON entries and rebuild the history from the old
     * ids.
     */
    private static void clearStore(Context context, String key, String legacyKey) {
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            saveEntries(context.getApplicationContext(), key, legacyKey, new ArrayList<HistoryEntry>());
        }
    }

    public static void clearQuoteHistory(Context context) {
        clearStore(context, KEY_QUOTE_HISTORY, "quote_history");
    }

    public static void clearWorkHistory(Context context) {
        clearStore(context, KEY_WORK_HISTORY, "work_history");
    }

    /**
     * dayStart should be a local midnight such as DayGroup.dayStart. Any other instant, even one
     * from today or yesterday, will not match exactly and gets a date label instead.
     */
    public static String getDayLabel(Context context, long dayStart) {
        return buildDayLabel(context, Calendar.getInstance(), dayStart);
    }

    private static String buildDayLabel(Context context, Calendar now, long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);

        // The clone leaves the caller's now untouched, because groupByDay passes one Calendar for
        // every group.
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        // Stepping the day field back rolls over month and year, so on 1 March the previous start
        // is the last day of February.
        today.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = today.getTimeInMillis();

        if (dayStart == todayStart) {
            return context.getString(R.string.browsing_history_day_today);
        }
        if (dayStart == yesterdayStart) {
            return context.getString(R.string.browsing_history_day_yesterday);
        }

        // Calendar.MONTH is zero-based, hence the + 1: a day in May gives month 5. Dates in the
        // current year leave the year out.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return context.getString(R.string.browsing_history_day_month_day, month, day);
        }
        return context.getString(R.string.browsing_history_day_year_month_day, calendar.get(Calendar.YEAR), month, day);
    }

    /**
     * Builds one group per local day from entries in any order. Only new bucket lists are sorted,
     * so the caller's list keeps its order.
     */
    public static List<DayGroup> groupByDay(Context context, List<HistoryEntry> entries) {
        List<DayGroup> groups = new ArrayList<>();
        if (entries == null || entries.isEmpty()) {
            return groups;
        }

        Calendar now = Calendar.getInstance();
        // Entries are bucketed by local midnight, so two views at 08:00 and 23:00 on the same day
        // share one key.
        Map<Long, List<HistoryEntry>> grouped = new LinkedHashMap<>();
        for (HistoryEntry entry : entries) {
            long dayStart = startOfDay(entry.viewedAt);
            List<HistoryEntry> dayEntries = grouped.get(dayStart);
            if (dayEntries == null) {
                dayEntries = new ArrayList<>();
                grouped.put(dayStart, dayEntries);
            }
            dayEntries.add(entry);
        }

        List<Long> dayKeys = new ArrayList<>(grouped.keySet());
        // Newest day first.
        Collections.sort(dayKeys, Collections.reverseOrder());

        for (Long dayKey : dayKeys) {
            List<HistoryEntry> dayEntries = grouped.get(dayKey);
            // Within a day the newest view comes first, and ties keep bucket order because
            // Collections.sort is stable.
            Collections.sort(dayEntries, new Comparator<HistoryEntry>() {
                @Override
                public int compare(HistoryEntry first, HistoryEntry second) {
                    return Long.compare(second.viewedAt, first.viewedAt);
                }
            });
            // Every label is computed against the same now, so all groups agree on which day is
            // today.
            groups.add(new DayGroup(dayKey, buildDayLabel(context, now, dayKey), dayEntries));
        }
        return groups;
    }

    private static List<Integer> toIds(List<HistoryEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (HistoryEntry entry : entries) {
            ids.add(entry.entryId);
        }
        return ids;
    }

    /**
     * A null context and any stored value other than TAB_SECOND both come back as TAB_FIRST, so
     * TAB_NONE is never returned.
     */
    public static int getLastTab(Context context) {
        if (context == null) {
            return TAB_FIRST;
        }
        int tabIndex = getPrefs(context).getInt(KEY_LAST_TAB, TAB_FIRST);
        if (tabIndex == TAB_SECOND) {
            return TAB_SECOND;
        }
        return TAB_FIRST;
    }

    /**
     * Called only under LOCK, because it may write. Non-empty parsed JSON wins, and it is saved
     * back when it reaches MAX_ENTRIES or the stored string passes 64 KB, which drops unreadable
     * items and anything past the cap. The older ids are migrated only when the JSON yields
     * nothing.
     */
    private static List<HistoryEntry> loadEntries(Context context, String key, String legacyKey) {
        List<HistoryEntry> entries = parseEntries(context, key);
        if (!entries.isEmpty()) {
            if (isOversized(context, key, entries)) {
                saveEntries(context, key, legacyKey, entries);
            }
            return entries;
        }
        List<Integer> legacyIds = readLegacyIds(context, legacyKey);
        if (!legacyIds.isEmpty()) {
            // Legacy ids carry no time, so they get synthetic times a minute apart, newest first:
            // ids [7, 3, 9] become 7 at now, 3 at now minus 60000 ms and 9 at now minus 120000 ms.
            // A skipped id (null or not positive) still uses up its minute.
            long baseTime = System.currentTimeMillis();
            List<HistoryEntry> migrated = new ArrayList<>();
            for (int i = 0; i < legacyIds.size(); i++) {
                Integer id = legacyIds.get(i);
                if (id != null && id > 0) {
                    migrated.add(new HistoryEntry(id, baseTime - i * 60L * 1000L));
                }
            }
            trimEntries(migrated);
            // Saving at once writes the JSON key, so later loads take the JSON path and do not
            // migrate again.
            saveEntries(context, key, legacyKey, migrated);
            return migrated;
        }
        return entries;
    }

    /**
     * Always uses the application context's default preferences, so any Context passed in reads
     * the same store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Builds a fresh list on every call, so changing it does not touch storage.
     */
    public static List<HistoryEntry> getQuoteEntries(Context context) {
        synchronized (LOCK) {
            return loadEntries(context, KEY_QUOTE_HISTORY, "quote_history");
        }
    }

    public static List<Integer> getQuoteIds(Context context) {
        return toIds(getQuoteEntries(context));
    }

    // 解析历史记录
    private static List<HistoryEntry> parseEntries(Context context, String key) {
        List<HistoryEntry> entries = new ArrayList<>();
        String json = getPrefs(context).getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            // 大字符串保护
            if (json.length() > MAX_JSON_LENGTH) {
                // A string over 512 KB is deleted before parsing. With the JSON gone, loadEntries
                // may rebuild the list from the older id key.
                getPrefs(context).edit().remove(key).apply();
                return entries;
            }
            try {
                JSONArray array = new JSONArray(json);
                // Stops once MAX_ENTRIES valid entries have been read. Objects without a positive
                // id are skipped, and a missing viewedAt becomes 0.
                for (int i = 0; i < array.length() && entries.size() < MAX_ENTRIES; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    int id = object.optInt("id", 0);
                    long viewedAt = object.optLong("viewedAt", 0);
                    if (id > 0) {
                        entries.add(new HistoryEntry(id, viewedAt));
                    }
                }
                trimEntries(entries);
                return entries;
            } catch (OutOfMemoryError e) {
                getPrefs(context).edit().remove(key).apply();
                return entries;
            } catch (Exception e) {
                // 解析失败返回空列表
            }
        }
        // Reached with an empty list when the key is missing or empty, or when parsing threw an
        // ordinary exception, in which case the key is kept and loadEntries falls back to the
        // older ids.
        return entries;
    }

    /**
     * Accepts only a List. Integer items are kept, other Number types are narrowed with intValue
     * (a Long 42 becomes 42), and anything else, null included, is skipped. Any value that is not
     * a list gives an empty result.
     */
    private static List<Integer> readLegacyIds(Context context, String legacyKey) {
        Object object = ObjectPrefs.getObject(context, legacyKey);
        List<Integer> ids = new ArrayList<>();
        if (object instanceof List) {
            for (Object item : (List) object) {
                if (item instanceof Integer) {
                    ids.add((Integer) item);
                } else if (item instanceof Number) {
                    ids.add(((Number) item).intValue());
                }
            }
        }
        return ids;
    }

    /**
     * Moves the id to the front: the new entry with the current time comes first and every older
     * entry with the same id is dropped. Each id then appears once and position order is newest
     * first. A null context or a non-positive id is ignored.
     */
    private static void addEntry(Context context, String key, String legacyKey, int id) {
        if (context == null || id <= 0) {
            return;
        }
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext();
            List<HistoryEntry> existing = loadEntries(appContext, key, legacyKey);
            List<HistoryEntry> updated = new ArrayList<>();
            updated.add(new HistoryEntry(id, System.currentTimeMillis()));
            for (HistoryEntry entry : existing) {
                if (entry.entryId != id) {
                    updated.add(entry);
                }
            }
            // Past 1000 entries the tail, which holds the oldest, is cut.
            trimEntries(updated);
            saveEntries(appContext, key, legacyKey, updated);
        }
    }

    public static void addQuote(Context context, int id) {
        addEntry(context, KEY_QUOTE_HISTORY, "quote_history", id);
    }

    public static void addWork(Context context, int id) {
        addEntry(context, KEY_WORK_HISTORY, "work_history", id);
    }

    /**
     * Drops every entry with this id, and an unknown id saves the list unchanged.
     */
    private static void removeEntry(Context context, String key, String legacyKey, int id) {
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext();
            List<HistoryEntry> existing = loadEntries(appContext, key, legacyKey);
            List<HistoryEntry> updated = new ArrayList<>();
            for (HistoryEntry entry : existing) {
                if (entry.entryId != id) {
                    updated.add(entry);
                }
            }
            saveEntries(appContext, key, legacyKey, updated);
        }
    }

    public static void removeQuote(Context context, int id) {
        removeEntry(context, KEY_QUOTE_HISTORY, "quote_history", id);
    }

    public static void removeWork(Context context, int id) {
        removeEntry(context, KEY_WORK_HISTORY, "work_history", id);
    }

    // 保存历史记录，内存不足时降级保存
    private static void saveEntries(Context context, String key, String legacyKey, List<HistoryEntry> entries) {
        // Trims the passed list in place, so a caller's list is capped too. The JSON is written
        // through apply, which commits to disk asynchronously.
        trimEntries(entries);
        try {
            JSONArray array = new JSONArray();
            List<Integer> legacyIds = new ArrayList<>();
            for (HistoryEntry entry : entries) {
                // An entry that fails to serialize is left out of the JSON, but its id still goes
                // into the older id list.
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", entry.entryId);
                    object.put("viewedAt", entry.viewedAt);
                    array.put(object);
                } catch (Exception e) {
                }
                legacyIds.add(entry.entryId);
            }
            getPrefs(context).edit().putString(key, array.toString()).apply();
            // Mirroring the ids under the older key keeps readLegacyIds in step with the JSON, so
            // an emptied list is not rebuilt from stale ids.
            ObjectPrefs.putObject(context, legacyIds, legacyKey);
        } catch (OutOfMemoryError e) {
            // 内存不足时，只保留最新的100条
            List<HistoryEntry> trimmed = new ArrayList<>();
            // On a memory failure it retries with the first 100 entries, which are the newest:
            // 1000 entries become 100.
            for (int i = 0; i < entries.size() && trimmed.size() < 100; i++) {
                trimmed.add(entries.get(i));
            }
            // An empty list here means nothing is left to save, so both keys are emptied instead.
            if (!trimmed.isEmpty()) {
                saveEntries(context, key, legacyKey, trimmed);
            } else {
                // 没有可保存的条目，清空历史记录
                getPrefs(context).edit().remove(key).apply();
                ObjectPrefs.putObject(context, new ArrayList<>(), legacyKey);
            }
        }
    }

    /**
     * Only TAB_FIRST and TAB_SECOND are stored. Any other value, TAB_NONE included, leaves the
     * saved tab as it was.
     */
    public static void setLastTab(Context context, int tabIndex) {
        if (context == null) {
            return;
        }
        if (tabIndex == TAB_FIRST || tabIndex == TAB_SECOND) {
            getPrefs(context).edit().putInt(KEY_LAST_TAB, tabIndex).apply();
        }
    }

    /**
     * Returns true at MAX_ENTRIES, because parsing stops there and the stored array may hold more,
     * or when the stored string is over 64 KB. Either way loadEntries rewrites the list.
     */
    private static boolean isOversized(Context context, String key, List<HistoryEntry> entries) {
        if (entries.size() >= MAX_ENTRIES) {
            return true;
        }
        String json = getPrefs(context).getString(key, "");
        return json.length() > 64 * 1024;
    }

    private static long startOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // A zero or negative timestamp is treated as now, so entries without a view time group
        // under today.
        calendar.setTimeInMillis(timestamp <= 0 ? System.currentTimeMillis() : timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Removes from the end, so the list must be newest first for the oldest entries to go.
     */
    private static void trimEntries(List<HistoryEntry> entries) {
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
    }

    public static List<HistoryEntry> getWorkEntries(Context context) {
        synchronized (LOCK) {
            return loadEntries(context, KEY_WORK_HISTORY, "work_history");
        }
    }

    /**
     * Pairs an item id with its view time in epoch milliseconds. Ids produced by this class are
     * positive, and viewedAt is 0 when the stored JSON lacked it.
     */
    public static final class HistoryEntry {
        public final int entryId;
        public final long viewedAt;

        public HistoryEntry(int entryId, long viewedAt) {
            this.entryId = entryId;
            this.viewedAt = viewedAt;
        }
    }

    /**
     * Holds one local day of history: dayStart is its midnight in epoch ms, label comes from
     * buildDayLabel, and entries are sorted newest first. The list is kept as given, not copied.
     */
    public static final class DayGroup {
        public final long dayStart;
        public final String label;
        public final List<HistoryEntry> entries;

        DayGroup(long dayStart, String label, List<HistoryEntry> entries) {
            this.dayStart = dayStart;
            this.label = label;
            this.entries = entries;
        }
    }
}
