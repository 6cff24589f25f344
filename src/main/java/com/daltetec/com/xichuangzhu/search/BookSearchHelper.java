package com.daltetec.com.xichuangzhu.search;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.books.ChapterInfo;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;

/**
 * Book search over the LeanCloud "Book" and "BookCollection" classes: books whose title or author
 * holds the keyword, collections named by it or holding the books found, and the in-book content
 * hits the book search screen found for a query (kept for that query until a new scan begins).
 */
public final class BookSearchHelper {

    /** Books fetched per page by {@link #loadAllSearchBooks}. */
    private static final int PAGE_SIZE = 100;

    public static class BookSearchResult {
        public String objectId;
        public String title;
        public String author;
        public String snippet;
        public String coverUrl;
        public Book book;
        /** True when the hit is inside the book's text (then {@link #chapter} is its start). */
        public boolean contentHit;
        public int chapter = -1;
    }

    public static class ContentHit {
        public BookSearchResult book;
        public List<ChapterInfo> hits;
    }

    public interface ResultCallback {
        void onResult(List<BookSearchResult> results);
    }

    public interface PageCallback {
        void onPage(List<BookSearchResult> results, boolean finished);
    }

    public interface BooksPageCallback {
        void onPage(List<Book> books, boolean finished);
    }

    public interface CollectionsCallback {
        void onResult(List<BookCollection> collections);
    }

    private static String contentQuery;
    private static final Map<String, ContentHit> contentHitsByBook = new LinkedHashMap<>();

    private BookSearchHelper() {
    }

    /** All matching books in one list; an empty keyword gives an empty list. */
    public static void search(String keyword, ResultCallback callback) {
        searchPage(keyword, (results, finished) -> callback.onResult(results));
    }

    /** Title and author matches, hidden books left out; delivered as one finished page. */
    public static void searchPage(String keyword, PageCallback callback) {
        final String q = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(q)) {
            callback.onPage(new ArrayList<>(), true);
            return;
        }
        String pattern = java.util.regex.Pattern.quote(q);
        LCQuery<Book> byTitle = LCQuery.getQuery(Book.class);
        byTitle.whereMatches("title", pattern);
        LCQuery<Book> byTitleTr = LCQuery.getQuery(Book.class);
        byTitleTr.whereMatches("titleTr", pattern);
        LCQuery<Book> byAuthor = LCQuery.getQuery(Book.class);
        byAuthor.whereMatches("author", pattern);
        LCQuery<Book> query = LCQuery.or(Arrays.asList(byTitle, byTitleTr, byAuthor));
        query.limit(PAGE_SIZE);
        CloudApi.find(query, new FindCallback<Book>() {
            @Override
            public void done(List<Book> books, LCException e) {
                List<BookSearchResult> results = new ArrayList<>();
                if (e == null && books != null) {
                    for (Book book : books) {
                        if (book == null || book.isHidden()) continue;
                        results.add(toResult(book, q));
                    }
                }
                callback.onPage(results, true);
            }
        });
    }

    /** Every shown book, page by page; finished on the last page (or on an error). */
    public static void loadAllSearchBooks(BooksPageCallback callback) {
        loadBooksPage(0, callback);
    }

    private static void loadBooksPage(int skip, BooksPageCallback callback) {
        LCQuery<Book> query = LCQuery.getQuery(Book.class);
        query.limit(PAGE_SIZE);
        query.skip(skip);
        CloudApi.find(query, new FindCallback<Book>() {
            @Override
            public void done(List<Book> books, LCException e) {
                List<Book> page = new ArrayList<>();
                if (e == null && books != null) {
                    for (Book book : books) {
                        if (book != null && !book.isHidden()) page.add(book);
                    }
                }
                boolean finished = e != null || books == null || books.size() < PAGE_SIZE;
                callback.onPage(page, finished);
                if (!finished) {
                    loadBooksPage(skip + books.size(), callback);
                }
            }
        });
    }

    /** Collections named by the keyword, or with an id in collectionIds. */
    public static void searchCollections(String keyword, Collection<String> bookIds,
                                         Collection<String> collectionIds, CollectionsCallback callback) {
        final String q = keyword == null ? "" : keyword.trim();
        List<LCQuery<BookCollection>> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(q)) {
            LCQuery<BookCollection> byName = LCQuery.getQuery(BookCollection.class);
            byName.whereMatches("name", java.util.regex.Pattern.quote(q));
            parts.add(byName);
        }
        if (collectionIds != null && !collectionIds.isEmpty()) {
            LCQuery<BookCollection> byId = LCQuery.getQuery(BookCollection.class);
            byId.whereContainedIn("objectId", collectionIds);
            parts.add(byId);
        }
        if (parts.isEmpty()) {
            callback.onResult(new ArrayList<>());
            return;
        }
        LCQuery<BookCollection> query = parts.size() == 1 ? parts.get(0) : LCQuery.or(parts);
        CloudApi.find(query, new FindCallback<BookCollection>() {
            @Override
            public void done(List<BookCollection> collections, LCException e) {
                callback.onResult(e == null && collections != null ? collections : new ArrayList<>());
            }
        });
    }

    /** Starts a content scan for q: hits remembered for an earlier query are dropped. */
    public static synchronized void beginContentScan(String q) {
        if (!TextUtils.equals(contentQuery, q)) {
            contentQuery = q;
            contentHitsByBook.clear();
        }
    }

    /** The content hits remembered for q (empty for any other query). */
    public static synchronized List<ContentHit> contentHits(String q) {
        if (!TextUtils.equals(contentQuery, q)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(contentHitsByBook.values());
    }

    public static synchronized void rememberContentHit(String query, BookSearchResult book, List<ChapterInfo> rawHits) {
        if (book == null || TextUtils.isEmpty(book.objectId)) return;
        if (!TextUtils.equals(contentQuery, query)) {
            contentQuery = query;
            contentHitsByBook.clear();
        }
        ContentHit hit = new ContentHit();
        hit.book = book;
        hit.hits = rawHits == null ? new ArrayList<>() : new ArrayList<>(rawHits);
        contentHitsByBook.put(book.objectId, hit);
    }

    private static BookSearchResult toResult(Book book, String q) {
        BookSearchResult result = new BookSearchResult();
        result.objectId = book.getObjectId();
        result.title = book.getTitle();
        result.author = book.getAuthor();
        result.coverUrl = book.getCover();
        result.book = book;
        String desc = book.getDesc();
        result.snippet = !TextUtils.isEmpty(desc) && desc.contains(q) ? desc : null;
        return result;
    }
}
