/*
 * Caches AI-generated translation, annotation and appreciation text for a work in a process-wide
 * ConcurrentHashMap backed by the private SharedPreferences file work_body_ai. buildKeys gives
 * each work up to three keys, by objectId, by local id and by a hash of title and content, each
 * suffixed with the kind and the current text mode. save, cacheInMemory and clearSaved touch every
 * key, while loads return the first non-empty hit, so an entry is found when any one identity
 * matches. Lookups check memory before preferences and copy preference hits into memory. Full-text
 * translations use a separate single key.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 译注赏缓存：内存 + SharedPreferences 持久化。
 */
final class WorkBodyAiStore {
    private WorkBodyAiStore() {
    }

    enum Kind {
        TRANSLATION,
        ANNOTATION,
        APPRECIATION
    }

    private static final String PREFS_NAME = "work_body_ai";
    /**
     * Shared by both key families. Entries stay until clearSaved removes them or the process ends,
     * and the translation keys are never removed here.
     */
    private static final Map<String, String> memoryCache = new ConcurrentHashMap<>();

    private static SharedPreferences prefs(@NonNull Context context) {
        // The application context is used so the same preferences file is reached from any
        // Activity or View context.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String loadCached(@Nullable Context context, @Nullable Works work, @Nullable Kind kind) {
        if (work == null || kind == null) {
            return "";
        }
        List<String> keys = buildKeys(work, kind);
        // Keys are tried in buildKeys order, so an objectId hit wins over the local id and body
        // hash keys.
        for (String key : keys) {
            String cached = memoryCache.get(key);
            if (!TextUtils.isEmpty(cached)) {
                return cached;
            }
        }
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = prefs(context);
        for (String key : keys) {
            String cached = prefs.getString(key, "");
            if (!TextUtils.isEmpty(cached)) {
                // A preferences hit is promoted into memory under the matching key only, not under
                // the other variants.
                memoryCache.put(key, cached);
                return cached;
            }
        }
        return "";
    }

    /** 全文翻译单独缓存，键由 buildTranslationKey 生成。 */
    static String loadCachedTranslation(@Nullable Context context, @Nullable Works work, @Nullable String fullTranslation) {
        // A null or blank full translation gives an empty key, which makes this lookup return
        // empty.
        String key = buildTranslationKey(work, fullTranslation);
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String cached = memoryCache.get(key);
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        if (context == null) {
            return "";
        }
        cached = prefs(context).getString(key, "");
        if (!TextUtils.isEmpty(cached)) {
            memoryCache.put(key, cached);
        }
        return cached == null ? "" : cached;
    }

    static String primaryKey(@Nullable Works work, @Nullable Kind kind) {
        List<String> keys = buildKeys(work, kind);
        // The first key is the objectId variant when present, then the local id variant, then the
        // body hash. A null work or kind, or a work with no id, title or content, gives an empty
        // string.
        return keys.isEmpty() ? "" : keys.get(0);
    }

    static boolean hasAnyKey(@Nullable Set<String> keys, @Nullable Works work, @Nullable Kind kind) {
        if (keys == null || work == null || kind == null) {
            return false;
        }
        // True if the set holds any of the work's key variants, so an entry recorded with addKeys
        // is detected through whichever identity still matches.
        for (String variant : buildKeys(work, kind)) {
            if (keys.contains(variant)) {
                return true;
            }
        }
        return false;
    }

    static void addKeys(@Nullable Set<String> keys, @Nullable Works work, @Nullable Kind kind) {
        if (keys == null || work == null || kind == null) {
            return;
        }
        keys.addAll(buildKeys(work, kind));
    }

    static void removeKeys(@Nullable Set<String> keys, @Nullable Works work, @Nullable Kind kind) {
        if (keys == null || work == null || kind == null) {
            return;
        }
        keys.removeAll(buildKeys(work, kind));
    }

    static List<String> buildKeys(@Nullable Works work, @Nullable Kind kind) {
        List<String> keys = new ArrayList<>();
        if (work == null || kind == null) {
            return keys;
        }
        // A missing application instance falls back to mode "1". Because the mode is part of every
        // key, entries saved under one text mode are not found under another.
        String mode = XichuangzhuApplication.getInstance() == null
                ? "1"
                : XichuangzhuApplication.getInstance().getTextMode();
        // Example: objectId abc, local id 12, kind ANNOTATION and mode 1 give abc_ANNOTATION_1,
        // local_12_ANNOTATION_1 and body_<hex>_ANNOTATION_1, in that order.
        String suffix = "_" + kind.name() + "_" + mode;
        String objectId = work.getObjectId();
        if (!TextUtils.isEmpty(objectId)) {
            keys.add(objectId + suffix);
        }
        // Zero is treated as having no local id; any other value, including a negative one,
        // produces a key.
        if (work.getLocalWorkId() != 0) {
            keys.add("local_" + work.getLocalWorkId() + suffix);
        }
        String title = work.getTitle() == null ? "" : work.getTitle().trim();
        // Carriage returns are removed and both parts trimmed before hashing, so \r\n and \n line
        // endings map to the same body key. Works with identical title and content share this key.
        String content = work.getContent() == null ? "" : work.getContent().replace("\r", "").trim();
        if (!title.isEmpty() || !content.isEmpty()) {
            keys.add("body_" + Integer.toHexString((title + "\n" + content).hashCode()) + suffix);
        }
        return keys;
    }

    static void save(@Nullable Context context, @Nullable Works work, @Nullable Kind kind, @Nullable String json) {
        if (work == null || kind == null || TextUtils.isEmpty(json)) {
            return;
        }
        // Memory is updated even when context is null, so the value lasts for the process but is
        // not persisted.
        cacheInMemory(work, kind, json);
        if (context != null) {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (String key : buildKeys(work, kind)) {
                editor.putString(key, json);
            }
            // commit writes synchronously on the calling thread before returning, and its boolean
            // result is ignored.
            editor.commit();
        }
    }

    static void cacheInMemory(@Nullable Works work, @Nullable Kind kind, @Nullable String json) {
        if (work == null || kind == null || TextUtils.isEmpty(json)) {
            return;
        }
        for (String key : buildKeys(work, kind)) {
            memoryCache.put(key, json);
        }
    }

    static void saveTranslation(@Nullable Context context, @Nullable Works work, @Nullable String fullTranslation, @Nullable String translation) {
        String key = buildTranslationKey(work, fullTranslation);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(translation)) {
            return;
        }
        memoryCache.put(key, translation);
        if (context != null) {
            prefs(context).edit().putString(key, translation).commit();
        }
    }

    static String buildTranslationKey(@Nullable Works work, @Nullable String fullTranslation) {
        String body = fullTranslation == null ? "" : fullTranslation.replace("\r", "").trim();
        // This empty key makes both loadCachedTranslation and saveTranslation do nothing for blank
        // input.
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        String mode = XichuangzhuApplication.getInstance() == null
                ? "1"
                : XichuangzhuApplication.getInstance().getTextMode();
        String title = work == null || work.getTitle() == null ? "" : work.getTitle().trim();
        // The key changes whenever the trimmed full translation, the title or the text mode
        // changes, so altered source text gets a new entry. A null work leaves the work id segment
        // empty.
        return "qtrans_"
                + getWorkKey(work)
                + "_"
                + Integer.toHexString((title + "\n" + body).hashCode())
                + "_"
                + mode;
    }

    static void clearSaved(@Nullable Context context, @Nullable Works work, @Nullable Kind kind) {
        if (work == null || kind == null) {
            return;
        }
        // Removes every variant for the current text mode from both layers, so no copy under
        // another identity can reappear. Translation entries are left untouched.
        for (String key : buildKeys(work, kind)) {
            memoryCache.remove(key);
        }
        if (context != null) {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (String key : buildKeys(work, kind)) {
                editor.remove(key);
            }
            editor.commit();
        }
    }

    static String getWorkKey(@Nullable Works work) {
        if (work == null) {
            return "";
        }
        if (!TextUtils.isEmpty(work.getObjectId())) {
            return work.getObjectId();
        }
        // With neither id set this yields local_0.
        return "local_" + work.getLocalWorkId();
    }
}
