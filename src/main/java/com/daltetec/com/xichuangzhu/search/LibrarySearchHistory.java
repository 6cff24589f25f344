/*
 * Keeps search history for each scope in the default SharedPreferences as a JSON array, newest
 * first. Each public call switches to the application context and does its load, change and save
 * under one static lock, so record, remove and clear calls within the process don't overwrite each
 * other. Every read goes through load. On the first access to a scope, load writes an initial list
 * and sets that scope's migrated flag: the default scope's list comes from the old file cache, and
 * the book scope's list is empty. preview and sections are built on entries, and sections groups
 * entries by local calendar day in stored order.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 馆藏统一搜索的"搜索历史"本地存储与读取。
 */
public final class LibrarySearchHistory {

    /** 书库内搜索 scope；与馆藏统一搜索（默认 scope）分池 */
    public static final String SCOPE_BOOK = "book";

    /**
     * Cap used by record and migrate. After prepending, a list of 1001 entries loses its last one,
     * so indexes 0 to 999 remain.
     */
    private static final int MAX_ENTRIES = 1000;
    /**
     * Keys for the default scope; entriesKey and migratedKey send SCOPE_BOOK to its own keys, so
     * the two pools never share stored data.
     */
    private static final String PREF_ENTRIES = "librarySearchHistoryEntries";
    private static final String PREF_MIGRATED = "librarySearchHistoryMigrated";

    /**
     * One lock shared by every scope; it covers the reads in entries and the whole
     * load-modify-save of record, remove and clear.
     */
    private static final Object LOCK = new Object();

    /** 单条历史 */
    public static final class Entry {
        /**
         * Trimmed, non-empty text. record keeps at most one copy of the word it adds, but parse
         * and migrate do not remove duplicates.
         */
        public final String text;
        /**
         * Epoch milliseconds. parse gives 0 when the "t" key is missing, and startOfDay treats 0
         * as the current time.
         */
        public final long time;

        Entry(String text, long time) {
            this.text = text;
            this.time = time;
        }
    }

    private LibrarySearchHistory() {
    }

    /**
     * Any scope other than SCOPE_BOOK, null included, maps to the default pool.
     */
    private static String entriesKey(String scope) {
        return SCOPE_BOOK.equals(scope) ? "bookSearchHistoryEntries" : PREF_ENTRIES;
    }

    private static String migratedKey(String scope) {
        return SCOPE_BOOK.equals(scope) ? "bookSearchHistoryMigrated" : PREF_MIGRATED;
    }

    /** 按时间倒序的全部历史 */
    public static List<Entry> entries(Context context) {
        return entries(context, null);
    }

    /**
     * A null context gives an empty list instead of throwing. The order is the stored order, which
     * record keeps newest first.
     */
    public static List<Entry> entries(Context context, String scope) {
        if (context == null) {
            return new ArrayList<>();
        }
        synchronized (LOCK) {
            return load(context.getApplicationContext(), scope);
        }
    }

    /** 按时间倒序的前 4 条 */
    public static List<String> preview(Context context) {
        return preview(context, null);
    }

    public static List<String> preview(Context context, String scope) {
        List<String> out = new ArrayList<>();
        List<Entry> all = entries(context, scope);
        // With 2 stored entries this gives 2; with 10 it gives PREVIEW_LIMIT, which is 4.
        int n = Math.min(PREVIEW_LIMIT, all.size());
        for (int i = 0; i < n; i++) {
            out.add(all.get(i).text);
        }
        return out;
    }

    public static final int PREVIEW_LIMIT = 4;

    /** 记录一次搜索历史：放到最前，同词去重，最多 1000 条 */
    public static void record(Context context, String keyword) {
        record(context, null, keyword);
    }

    public static void record(Context context, String scope, String keyword) {
        // Trimming makes " 李白 " and "李白" the same word for the duplicate check; a null or blank
        // keyword records nothing.
        String key = keyword == null ? "" : keyword.trim();
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (LOCK) {
            Context app = context.getApplicationContext();
            List<Entry> updated = new ArrayList<>();
            // The new entry goes first, and the loop drops every older copy of the same text. For
            // example, recording a on [b, a] gives [a, b].
            updated.add(new Entry(key, System.currentTimeMillis()));
            for (Entry entry : load(app, scope)) {
                if (!key.equals(entry.text)) {
                    updated.add(entry);
                }
            }
            if (updated.size() > MAX_ENTRIES) {
                updated.subList(MAX_ENTRIES, updated.size()).clear();
            }
            // save uses apply, so a load right after this call already reads the new list.
            save(app, scope, updated);
        }
    }

    /** 删除某一条历史 */
    public static void remove(Context context, String keyword) {
        remove(context, null, keyword);
    }

    public static void remove(Context context, String scope, String keyword) {
        // Trimmed the same way as in record, so it matches text that record stored trimmed.
        String key = keyword == null ? "" : keyword.trim();
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (LOCK) {
            Context app = context.getApplicationContext();
            List<Entry> updated = new ArrayList<>();
            // Drops every entry equal to the key, duplicates included.
            for (Entry entry : load(app, scope)) {
                if (!key.equals(entry.text)) {
                    updated.add(entry);
                }
            }
            save(app, scope, updated);
        }
    }

    /** 清空全部历史 */
    public static void clear(Context context) {
        clear(context, null);
    }

    public static void clear(Context context, String scope) {
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            // Writes an empty array and sets the migrated flag, so a cleared default scope is
            // never filled again from the old cache.
            save(context.getApplicationContext(), scope, new ArrayList<>());
        }
    }

    /** 按日分组（最新日期在前），用于历史列表页 */
    public static List<DaySection> sections(Context context) {
        return sections(context, null);
    }

    public static List<DaySection> sections(Context context, String scope) {
        List<DaySection> result = new ArrayList<>();
        List<Entry> all = entries(context, scope);
        // Buckets are keyed by local midnight; because entries come newest first, the first bucket
        // is the newest day.
        Map<Long, List<Entry>> grouped = new LinkedHashMap<>();
        // Day keys in first-seen order; this list decides the section order in the result.
        List<Long> order = new ArrayList<>();
        for (Entry entry : all) {
            // Entries at 09:00 and 23:00 on the same local day get the same midnight key and land
            // in one section.
            long dayStart = startOfDay(entry.time);
            List<Entry> bucket = grouped.get(dayStart);
            if (bucket == null) {
                bucket = new ArrayList<>();
                grouped.put(dayStart, bucket);
                order.add(dayStart);
            }
            bucket.add(entry);
        }
        for (Long dayStart : order) {
            result.add(new DaySection(
                    BrowsingHistory.getDayLabel(context, dayStart), grouped.get(dayStart)));
        }
        return result;
    }

    /** 单日分组 */
    public static final class DaySection {
        public final String title;
        public final List<Entry> entries;

        DaySection(String title, List<Entry> entries) {
            this.title = title;
            this.entries = entries;
        }
    }

    // ------------------------------------------------------------------
    // 存取（SharedPreferences + JSON；首次从旧 ObjectFileCache 迁移）
    // ------------------------------------------------------------------

    private static List<Entry> load(Context context, String scope) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing flag means this scope has never been loaded or saved.
        if (!prefs.getBoolean(migratedKey(scope), false)) {
            // Only the default scope has old cached data to bring over.
            List<Entry> migrated = SCOPE_BOOK.equals(scope) ? new ArrayList<>() : migrate(context);
            // Saving at once sets the flag, so migration runs only once for each scope.
            save(context, scope, migrated);
            return migrated;
        }
        // A missing key reads as "", and parse turns that into an empty list.
        return parse(prefs.getString(entriesKey(scope), ""));
    }

    private static void save(Context context, String scope, List<Entry> entries) {
        JSONArray arr = new JSONArray();
        for (Entry entry : entries) {
            JSONObject obj = new JSONObject();
            // JSONObject.put can throw JSONException; an entry that fails is left out of the
            // array, and the rest of the save continues.
            try {
                obj.put("q", entry.text);
                obj.put("t", entry.time);
                arr.put(obj);
            } catch (Exception ignored) {
            }
        }
        // The list and the flag are written in one edit, so they are applied together.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(entriesKey(scope), arr.toString())
                .putBoolean(migratedKey(scope), true)
                .apply();
    }

    private static List<Entry> parse(String json) {
        List<Entry> out = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return out;
        }
        try {
            // A string that is not a JSON array throws here, and the result is an empty list.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Array elements that are not objects are skipped.
                if (obj == null) {
                    continue;
                }
                // Entries with blank text are dropped; a missing time becomes 0.
                String q = obj.optString("q", "").trim();
                if (!TextUtils.isEmpty(q)) {
                    out.add(new Entry(q, obj.optLong("t", 0L)));
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** 从旧版 ObjectFileCache（List<String>）迁移，依次赋递减时间戳保持顺序 */
    @SuppressWarnings("unchecked")
    private static List<Entry> migrate(Context context) {
        List<Entry> out = new ArrayList<>();
        Object cached = ObjectFileCache.readObjectFromFile(context, "SEARCH_HISTORY");
        if (cached instanceof List) {
            // The old list has no times, so timestamps count down from now: item 0 gets base, item
            // 1 gets base-1, and so on. This keeps the stored order newest first and puts all of
            // them on today.
            long base = System.currentTimeMillis();
            int i = 0;
            for (Object item : (List<?>) cached) {
                // Items that are not strings, or are blank, are skipped and use up no timestamp.
                if (item instanceof String && !TextUtils.isEmpty(((String) item).trim())) {
                    out.add(new Entry(((String) item).trim(), base - i));
                    i++;
                    // Stops copying once MAX_ENTRIES entries have been taken.
                    if (out.size() >= MAX_ENTRIES) {
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static long startOfDay(long time) {
        // The calendar uses the device's default time zone, so day boundaries follow local time.
        Calendar cal = Calendar.getInstance();
        // A time of 0 or less, such as the 0 from parse, is grouped under today.
        cal.setTimeInMillis(time > 0 ? time : System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
