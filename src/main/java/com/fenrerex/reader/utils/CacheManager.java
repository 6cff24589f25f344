/*
 * A singleton wrapper around the SharedPreferences file "reader_cache". get and put are aliases of
 * getString and putString, writes go through apply(), and a missing key reads as null.
 */
package com.fenrerex.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * Small key-value store of the reader (reading records as JSON, "record" + bookId).
 */
public class CacheManager {
    private static final String PREFS = "reader_cache";
    private static volatile CacheManager instance;

    private final SharedPreferences prefs;

    private CacheManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lazy creation over a volatile field; XichuangzhuApplication.appContext must
     * be set before the first call.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(XichuangzhuApplication.appContext);
                }
            }
        }
        return instance;
    }

    public static CacheManager instance() {
        return getInstance();
    }

    public String getString(String key) {
        // Returns null for a key that was never stored, so callers must handle a book with no
        // record.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return getString(key);
    }

    public void put(String key, String value) {
        putString(key, value);
    }
}
