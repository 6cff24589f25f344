/*
 * Caches the ids of the books the logged-in user owns, loaded once from cloud functions and handed
 * to callers through callbacks. requestBookIds answers at once when logged out or when the cache
 * is filled. Otherwise it queues the callback and, unless a load is already running, calls
 * getAllBoughtBooksByUser; when that yields no ids, getBooksByUser is asked for its first page of
 * up to 100. Either result is walked recursively to gather distinct ids, then storeBookIds fills
 * the cache, ends the loading state and answers every queued callback. markBought and
 * markBoughtInTabs flag Appreciation entries against that cache, and clear empties it so the next
 * request loads again.
 */
package com.daltetec.com.xichuangzhu.books;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedBooksManager {
    private static PurchasedBooksManager instance;
    /**
     * Null until the first load finishes, and again after clear; an empty list still counts as
     * loaded.
     */
    private List<String> bookIds;
    /**
     * True from the start of a fetch until storeBookIds runs, so concurrent requests only queue
     * their callbacks.
     */
    private boolean loading;
    private List<BookIdsCallback> pendingCallbacks;

    private static final class BookIdHolder {
        final List<String> bookIds;

        private BookIdHolder() {
            this.bookIds = new ArrayList();
        }
    }

    public interface BookIdsCallback {
        void onResult(List<String> list);
    }

    /**
     * Skips null, empty and already present ids, keeping first-seen order.
     */
    private static void addUnique(List<String> ids, String id) {
        if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
            ids.add(id);
        }
    }

    private void addCallback(BookIdsCallback callback) {
        if (this.pendingCallbacks == null) {
            this.pendingCallbacks = new ArrayList();
        }
        this.pendingCallbacks.add(callback);
    }

    /**
     * Tries, in order: the object's own id when it is a Book, the id of the resolved book pointer,
     * a "bookId" string field, the "book" field, and then "book" and "bookId" in the raw server
     * data; any exception thrown in that last step yields null.
     */
    private static String extractBookId(LCObject object) {
        if (object == null) {
            return null;
        }
        if ((object instanceof Book) || "Book".equals(object.getClassName())) {
            return object.getObjectId();
        }
        LCObject book2 = resolveBook(object);
        if (book2 != null && !TextUtils.isEmpty(book2.getObjectId())) {
            return book2.getObjectId();
        }
        String bookId = object.getString("bookId");
        if (!TextUtils.isEmpty(bookId)) {
            return bookId;
        }
        String bookId2 = extractObjectId(object.get("book"));
        if (!TextUtils.isEmpty(bookId2)) {
            return bookId2;
        }
        try {
            Map<String, Object> serverData = object.getServerData();
            if (serverData == null) {
                return null;
            }
            String bookId3 = extractObjectId(serverData.get("book"));
            if (!TextUtils.isEmpty(bookId3)) {
                return bookId3;
            }
            Object raw = serverData.get("bookId");
            if (raw == null) {
                return null;
            }
            return String.valueOf(raw);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each lookup is wrapped so that a failing one falls through to the next: UserBook.getBook,
     * then the "book" pointer, then a raw "book" value that happens to be an LCObject.
     */
    private static LCObject resolveBook(LCObject object) {
        LCObject book;
        try {
            if ((object instanceof UserBook) && (book = ((UserBook) object).getBook()) != null) {
                return book;
            }
        } catch (Exception e) {
        }
        try {
            LCObject book2 = object.getLCObject("book");
            if (book2 != null) {
                return book2;
            }
        } catch (Exception e2) {
        }
        Object raw = object.get("book");
        if (raw instanceof LCObject) {
            return (LCObject) raw;
        }
        return null;
    }

    private static BookIdHolder collectIds(Object body) {
        BookIdHolder holder = new BookIdHolder();
        collectInto(body, holder);
        return holder;
    }

    /**
     * Lists are walked element by element, nested lists included; values of other types, such as
     * numbers, add nothing.
     */
    private static void collectInto(Object item, BookIdHolder holder) {
        if (item == null) {
            return;
        }
        if (item instanceof List) {
            for (Object value : (List) item) {
                collectInto(value, holder);
            }
            return;
        }
        if (item instanceof LCObject) {
            collectFromObject((LCObject) item, holder);
        } else if (item instanceof Map) {
            collectFromMap((Map) item, holder);
        } else if (item instanceof String) {
            addUnique(holder.bookIds, (String) item);
        }
    }

    /**
     * A "book" entry wins; otherwise a map whose className is "Book" gives its objectId, and any
     * other map gives its "bookId".
     */
    private static void collectFromMap(Map<?, ?> map, BookIdHolder holder) {
        String id = extractObjectId(map.get("book"));
        if (!TextUtils.isEmpty(id)) {
            addUnique(holder.bookIds, id);
        } else if ("Book".equals(toTrimmedString(map.get("className")))) {
            addUnique(holder.bookIds, toTrimmedString(map.get("objectId")));
        } else {
            addUnique(holder.bookIds, toTrimmedString(map.get("bookId")));
        }
    }

    private static void collectFromObject(LCObject object, BookIdHolder holder) {
        // Expired user-book records are dropped so their books don't enter the id list.
        if (isExpiredUserBook(object)) {
            return;
        }
        if ((object instanceof Book) || "Book".equals(object.getClassName())) {
            addUnique(holder.bookIds, object.getObjectId());
        } else {
            addUnique(holder.bookIds, extractBookId(object));
        }
    }

    /**
     * A failing expiry check counts as not expired, so the id is kept.
     */
    private static boolean isExpiredUserBook(LCObject object) {
        if (object instanceof UserBook) {
            try {
                return ((UserBook) object).isExpired();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void fetchBoughtBooks() {
        CloudApi.request("getAllBoughtBooksByUser", new HashMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // The LCException isn't read; a null result collects no ids and so also leads to
                // the fallback request.
                BookIdHolder holder = PurchasedBooksManager.collectIds(result);
                // Nothing bought found: fall back to the user's book list
                if (holder.bookIds.isEmpty()) {
                    PurchasedBooksManager.this.fetchPagedBooks();
                } else {
                    PurchasedBooksManager.this.storeBookIds(holder);
                }
            }
        });
    }

    private void fetchPagedBooks() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 100);
        CloudApi.request("getBooksByUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                BookIdHolder holder = PurchasedBooksManager.collectIds(result);
                // Stored even when empty, which marks the load done, so later requests answer from
                // the empty cache until clear is called.
                PurchasedBooksManager.this.storeBookIds(holder);
            }
        });
    }

    public static PurchasedBooksManager getInstance() {
        if (instance == null) {
            synchronized (PurchasedBooksManager.class) {
                if (instance == null) {
                    instance = new PurchasedBooksManager();
                }
            }
        }
        return instance;
    }

    /**
     * Strings are trimmed and the text "null" counts as absent; a map tries "objectId", "bookId",
     * then "id", so {"bookId": 42} gives "42".
     */
    private static String extractObjectId(Object book) {
        if (book == null) {
            return null;
        }
        if (book instanceof String) {
            String value = ((String) book).trim();
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                return null;
            }
            return value;
        }
        if (book instanceof LCObject) {
            return ((LCObject) book).getObjectId();
        }
        if (!(book instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map) book;
        Object id = map.get("objectId");
        if (id == null) {
            id = map.get("bookId");
        }
        if (id == null) {
            id = map.get("id");
        }
        if (id == null) {
            return null;
        }
        return String.valueOf(id);
    }

    /**
     * Every queued callback gets the same cached list instance, then the queue is emptied for the
     * next load.
     */
    private void notifyCallbacks() {
        List<BookIdsCallback> callbacks = this.pendingCallbacks;
        if (callbacks != null) {
            for (BookIdsCallback callback : callbacks) {
                callback.onResult(this.bookIds);
            }
            this.pendingCallbacks.clear();
        }
    }

    /**
     * " abc " gives "abc", while blank text or "null" gives null.
     */
    private static String toTrimmedString(Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value).trim();
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            return null;
        }
        return text;
    }

    public void markBought(List<Appreciation> appreciations) {
        // Before the first load finishes nothing is changed, so entries keep their current bought
        // flags.
        if (appreciations == null || this.bookIds == null) {
            return;
        }
        for (Appreciation appreciation : appreciations) {
            if (appreciation != null) {
                appreciation.bought = isBought(appreciation.bookId);
            }
        }
    }

    public void markBoughtInTabs(List<AppreciationTab> tabs) {
        if (tabs != null) {
            for (AppreciationTab tab : tabs) {
                if (tab != null) {
                    markBought(tab.entries);
                }
            }
        }
    }

    /**
     * Logged-out callers get a new empty list; logged-in callers get the cache itself, which is
     * null before the first load.
     */
    public List<String> getBookIds() {
        if (!CommonUtils2.isLoggedIn()) {
            return new ArrayList();
        }
        return this.bookIds;
    }

    /**
     * Queued callbacks are left in place and are answered by whichever load stores ids next.
     */
    public void clear() {
        this.bookIds = null;
        this.loading = false;
    }

    public boolean isBought(String bookId) {
        return !TextUtils.isEmpty(bookId) && this.bookIds != null && this.bookIds.contains(bookId);
    }

    /**
     * A logged-out caller is answered with null straight away, without queueing.
     */
    public void requestBookIds(BookIdsCallback callback) {
        if (!CommonUtils2.isLoggedIn()) {
            callback.onResult(null);
            return;
        }
        if (this.bookIds != null) {
            callback.onResult(this.bookIds);
            return;
        }
        // The callback is queued before the loading check, so callers arriving mid-load are
        // answered with the same result.
        addCallback(callback);
        if (this.loading) {
            return;
        }
        this.loading = true;
        fetchBoughtBooks();
    }

    public boolean isBookBought(Appreciation appreciation) {
        return appreciation != null && isBought(appreciation.bookId);
    }

    private void storeBookIds(BookIdHolder holder) {
        this.bookIds = holder.bookIds;
        this.loading = false;
        notifyCallbacks();
    }
}
