/*
 * Keeps a process-wide cache of which book ids are hidden and uses it to prune appreciation tabs.
 * Callers collect book ids from tabs or entries, and fetchHiddenStates queries LeanCloud only for
 * ids not yet cached, storing each returned book's isHidden value. removeHiddenEntries then drops
 * entries that Appreciation.bookHidden reports as hidden, along with tabs left with no entries and
 * no local or AI content. loadAndFilterTabs chains these steps for one tab list, and the done
 * callback goes through runOnMainThread both when nothing needs fetching and after a query,
 * including a failed one.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Centralizes hidden-book status checks for appreciation lists.
 * Synchronization: use the hiddenCache Map intrinsic lock.
 * Callback thread: onDone() always runs on the main thread.
 */
public final class HiddenBookFilter {
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Maps a book id to its hidden flag, and all reads and writes lock on this map; ids the query
     * does not return are never stored, so they are queried again on the next fetch.
     */
    private static final Map<String, Boolean> hiddenCache = new HashMap<>();
    /**
     * Bound to the main looper so background callbacks can be posted to the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HiddenBookFilter() {}

    public static void loadAndFilterTabs(List<AppreciationTab> tabs, final DoneCallback callback) {
        // Filtering waits for the fetch so that removeHiddenEntries sees the newly cached states;
        // the caller's tab list is changed in place.
        fetchHiddenStates(collectTabBookIds(tabs), new DoneCallback() {
            @Override
            public void onDone() {
                removeHiddenEntries(tabs);
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    public static Set<String> collectTabBookIds(List<AppreciationTab> tabs) {
        // LinkedHashSet keeps the order in which ids are first seen and drops duplicates.
        Set<String> bookIds = new LinkedHashSet<>();
        if (tabs != null) {
            for (AppreciationTab tab : tabs) {
                if (tab != null) {
                    addBookIds(tab.entries, bookIds);
                }
            }
        }
        return bookIds;
    }

    public static Set<String> collectEntryBookIds(List<Appreciation> entries) {
        Set<String> bookIds = new LinkedHashSet<>();
        addBookIds(entries, bookIds);
        return bookIds;
    }

    private static void addBookIds(List<Appreciation> entries, Set<String> bookIds) {
        if (entries == null) {
            return;
        }
        for (Appreciation entry : entries) {
            // Each entry is normalized before its bookId is read, so ids are taken from the
            // normalized entry.
            Appreciation.normalize(entry);
            if (entry != null && !TextUtils.isEmpty(entry.bookId)) {
                bookIds.add(entry.bookId);
            }
        }
    }

    public static boolean isBookHidden(String bookId) {
        // A null or empty id is never hidden, and an id not yet cached counts as visible until it
        // is fetched.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        synchronized (hiddenCache) {
            return Boolean.TRUE.equals(hiddenCache.get(bookId));
        }
    }

    public static void fetchHiddenStates(Collection<String> bookIds, final DoneCallback callback) {
        // An ArrayList with a contains check keeps order and removes duplicates; for ids [a, a, b]
        // with b already cached, only [a] is queried.
        List<String> missingBookIds = new ArrayList<>();
        if (bookIds != null) {
            synchronized (hiddenCache) {
                for (String bookId : bookIds) {
                    if (!TextUtils.isEmpty(bookId)
                            && !hiddenCache.containsKey(bookId)
                            && !missingBookIds.contains(bookId)) {
                        missingBookIds.add(bookId);
                    }
                }
            }
        }
        // With nothing to query the callback fires right away, inline when already on the main
        // thread.
        if (missingBookIds.isEmpty()) {
            runOnMainThread(callback);
            return;
        }

        LCQuery<Book> query = LCQuery.getQuery(Book.class);
        query.whereContainedIn("objectId", missingBookIds);
        query.selectKeys(Arrays.asList("objectId", "hide"));
        // At most 1000 books come back from one fetch.
        query.limit(1000);
        CloudApi.find(query, new FindCallback<Book>() {
            @Override
            public void done(List<Book> books, LCException e) {
                if (e == null && books != null) {
                    // getHiddenCache returns the same map, so this lock matches the one the other
                    // methods use.
                    synchronized (getHiddenCache()) {
                        for (Book book : books) {
                            if (book != null && !TextUtils.isEmpty(book.getObjectId())) {
                                getHiddenCache().put(book.getObjectId(), book.isHidden());
                            }
                        }
                    }
                }
                // Called after both success and failure, so callers always continue even when the
                // cache was not updated.
                invokeCallback(callback);
            }
        });
    }

    /**
     * Iterator removal lets entries and tabs be dropped while walking the lists without a
     * ConcurrentModificationException. Null tabs are removed. A tab whose only two entries are
     * hidden and whose content is empty is removed, but the same tab with aiContent stays with
     * zero entries.
     */
    public static void removeHiddenEntries(List<AppreciationTab> tabs) {
        if (tabs == null) {
            return;
        }
        Iterator<AppreciationTab> tabIterator = tabs.iterator();
        while (tabIterator.hasNext()) {
            AppreciationTab tab = tabIterator.next();
            if (tab == null) {
                tabIterator.remove();
                continue;
            }
            if (tab.entries != null) {
                Iterator<Appreciation> entryIterator = tab.entries.iterator();
                while (entryIterator.hasNext()) {
                    if (Appreciation.bookHidden(entryIterator.next())) {
                        entryIterator.remove();
                    }
                }
            }
            boolean hasEntries = tab.entries != null && !tab.entries.isEmpty();
            boolean hasContent = !TextUtils.isEmpty(tab.localContent) || !TextUtils.isEmpty(tab.aiContent);
            if (!hasEntries && !hasContent) {
                tabIterator.remove();
            }
        }
    }

    /**
     * Package-private access to the same static map, used as the lock inside the query callback.
     */
    static Map<String, Boolean> getHiddenCache() {
        return hiddenCache;
    }

    private static void runOnMainThread(DoneCallback callback) {
        if (callback == null) {
            return;
        }
        // Runs inline on the main thread and otherwise posts to the main handler, so onDone never
        // runs on the caller's background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onDone();
        } else {
            mainHandler.post(() -> callback.onDone());
        }
    }

    /**
     * Package-private entry to runOnMainThread, used by the query callback.
     */
    static void invokeCallback(DoneCallback callback) {
        runOnMainThread(callback);
    }
}
