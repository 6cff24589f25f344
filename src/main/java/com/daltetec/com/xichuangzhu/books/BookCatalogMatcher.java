/*
 * Lines up a book's catalog with the reader's chapter pages by title. Every page is indexed under
 * its cleaned title and under a normalized form. Each catalog entry, in catalog order, then claims
 * a still-unused page, trying the exact key before the normalized one. An entry with no page gets
 * a freshly built page instead. The result holds the reordered pages and, in parallel, each page's
 * position in the input list or -1, while a book without catalog entries keeps the input pages in
 * order with indices 0, 1, 2 and so on.
 */
package com.daltetec.com.xichuangzhu.books;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCatalog;
import com.fenrerex.reader.page.ChapterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookCatalogMatcher {

    /**
     * Parallel lists: pages.get(i) is the page for position i, and indices.get(i) is its index in
     * the pages passed to matchCatalog, or -1 when the page was built from a catalog entry.
     */
    public static final class MatchResult {
        public final List<Integer> indices;
        public final List<ChapterItem> pages;

        MatchResult(List<ChapterItem> pages, List<Integer> indices) {
            this.pages = pages;
            this.indices = indices;
        }
    }

    private BookCatalogMatcher() {
    }

    /**
     * An empty or null title becomes ""; an id-bearing entry whose id comes back empty gets
     * "catalog" instead.
     */
    private static ChapterItem buildPage(String title, Object catalogItem) {
        ChapterItem page = new ChapterItem();
        page.setTitle(TextUtils.isEmpty(title) ? "" : title);
        String kind = BookSearchService.catalogKind(catalogItem);
        // Only level-1 entries and works get an id
        if (BookSearchService.catalogLevel(catalogItem) == 1 || "work".equals(kind)) {
            String id = extractId(catalogItem);
            page.setId(TextUtils.isEmpty(id) ? "catalog" : id);
        }
        return page;
    }

    private static MatchResult identityMatch(List<ChapterItem> pages) {
        List<Integer> indices = new ArrayList<>(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            indices.add(i);
        }
        return new MatchResult(pages, indices);
    }

    public static MatchResult matchCatalog(List<ChapterItem> pages, Book book) {
        // A null list is treated as empty, so every catalog entry then becomes a built page.
        if (pages == null) {
            pages = Collections.emptyList();
        }
        if (!hasCatalog(book)) {
            return identityMatch(pages);
        }
        List<?> catalog = book.getCatalog();
        List<ChapterItem> orderedPages = new ArrayList<>(catalog.size());
        List<Integer> indices = new ArrayList<>(catalog.size());
        // One flag per input page, so no page is handed to two catalog entries.
        boolean[] used = new boolean[pages.size()];
        Map<String, Integer> pageIndexByKey = new HashMap<>();
        Map<String, Integer> pageIndexByNormalizedKey = new HashMap<>();
        for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
            ChapterItem page = pages.get(pageIndex);
            String exactKey = pageKey(page);
            // Only the first page with a given key is recorded; a later page with the same title
            // can't be reached through this map.
            if (!TextUtils.isEmpty(exactKey) && !pageIndexByKey.containsKey(exactKey)) {
                pageIndexByKey.put(exactKey, pageIndex);
            }
            String normalizedKey = normalizeTitle(exactKey);
            if (!TextUtils.isEmpty(normalizedKey) && !pageIndexByNormalizedKey.containsKey(normalizedKey)) {
                pageIndexByNormalizedKey.put(normalizedKey, pageIndex);
            }
        }
        // Each catalog entry takes the first unused page with the same title, exact match first, then normalized
        for (int catalogIndex = 0; catalogIndex < catalog.size(); catalogIndex++) {
            Object catalogItem = catalog.get(catalogIndex);
            String title = BookSearchService.catalogName(catalogItem);
            String exactKey = BookSearchService.cleanText(title);
            int matchedPageIndex = findUnmatchedIndex(pageIndexByKey, used, exactKey);
            if (matchedPageIndex < 0) {
                matchedPageIndex = findUnmatchedIndex(pageIndexByNormalizedKey, used, normalizeTitle(exactKey));
            }
            if (matchedPageIndex >= 0) {
                used[matchedPageIndex] = true;
                orderedPages.add(pages.get(matchedPageIndex));
                indices.add(matchedPageIndex);
            } else {
                orderedPages.add(buildPage(title, catalogItem));
                indices.add(-1);
            }
        }
        return new MatchResult(orderedPages, indices);
    }

    /**
     * Turns full-width parentheses, the full-width comma and the ideographic full stop into their
     * ASCII forms and drops ASCII spaces, so "卷一 （上）" becomes "卷一(上)".
     */
    private static String normalizeTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.replace('\uff08', '(').replace('\uff09', ')').replace('\uff0c', ',').replace('\u3002', '.').replace(" ", "");
    }

    /**
     * Returns -1 for an empty key, a key not in the map, an index outside the flags array, or a
     * page already claimed.
     */
    private static int findUnmatchedIndex(Map<String, Integer> pageIndexByKey, boolean[] used, String key) {
        if (TextUtils.isEmpty(key) || !pageIndexByKey.containsKey(key)) {
            return -1;
        }
        int matchedPageIndex = pageIndexByKey.get(key);
        if (matchedPageIndex < 0 || matchedPageIndex >= used.length || used[matchedPageIndex]) {
            return -1;
        }
        return matchedPageIndex;
    }

    private static String pageKey(ChapterItem page) {
        return page == null ? "" : BookSearchService.cleanText(page.getTitle());
    }

    /**
     * A BookCatalog gives its id field; a Map gives "id", else "workId", as text; anything else
     * gives an empty string.
     */
    private static String extractId(Object catalogItem) {
        if (catalogItem instanceof BookCatalog) {
            return ((BookCatalog) catalogItem).id;
        }
        if (catalogItem instanceof Map) {
            Map<?, ?> map = (Map) catalogItem;
            Object id = map.get("id");
            if (id == null) {
                id = map.get("workId");
            }
            return id == null ? "" : String.valueOf(id);
        }
        return "";
    }

    /**
     * True only for a non-null book whose catalog is non-null and non-empty.
     */
    public static boolean hasCatalog(Book book) {
        return (book == null || book.getCatalog() == null || book.getCatalog().isEmpty()) ? false : true;
    }
}
