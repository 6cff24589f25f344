/*
 * Finds local library categories whose names contain a keyword, always off the main thread, and
 * delivers the matches on the main thread. search() starts a plain background thread that runs
 * collect() and posts the list through a main-looper Handler. collect() walks collection kinds in
 * their stored order and matches each kind's collections before the kind itself, then matches
 * genre tiles. Anything treated as a book category is left out, both when matching and again in
 * open(). A title seen once, ignoring case, blocks any later item with the same title. open()
 * looks the item up again by type and id before routing to it.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.CollectionKindOrderStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LibraryCategorySearch {
    /**
     * The three values are stored as categoryType on result items and decide which lookup open()
     * performs.
     */
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_KIND = "kind";
    public static final String TYPE_TILE = "tile";

    public interface Callback {
        void onResult(List<SearchCardResultItem> items);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LibraryCategorySearch() {
    }

    /**
     * The callback always runs on the main thread, even for the empty-result shortcut. A null
     * callback makes the call do nothing at all. The worker thread holds the application context,
     * not the one passed in.
     */
    public static void search(Context context, String keyword, Callback callback) {
        if (callback == null) return;
        if (context == null || TextUtils.isEmpty(keyword) || keyword.trim().isEmpty()) {
            MAIN.post(() -> callback.onResult(new ArrayList<>()));
            return;
        }
        Context appContext = context.getApplicationContext();
        String query = keyword.trim();
        new Thread(() -> {
            List<SearchCardResultItem> items = collect(appContext, query);
            MAIN.post(() -> callback.onResult(items));
        }).start();
    }

    /**
     * Runs on the worker thread and reads the database through CollectionDao. Result order follows
     * the stored kind order, then tiles. Within each kind, its matching collections come before
     * the kind entry.
     */
    private static List<SearchCardResultItem> collect(Context context, String keyword) {
        List<SearchCardResultItem> items = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        CollectionDao dao = new CollectionDao(context);
        List<CollectionKinds> orderedKinds = CollectionKindOrderStore.getOrderedKinds(
                context,
                dao.getAllCollectionKinds()
        );
        for (CollectionKinds kind : CollectionKinds.presentable(orderedKinds)) {
            // Kinds that are null, book kinds or frequent-collection ids are skipped, along with
            // all their collections.
            if (kind == null || isBookKind(kind) || FrequentCollectionHelper.isFrequentId(kind.getId())) {
                continue;
            }
            List<Collections> collections = Collections.presentable(dao.getCollectionsByKind(kind));
            for (Collections collection : collections) {
                // Collections are also checked by their own kind id, so a book collection listed
                // under another kind stays hidden.
                if (collection == null || isBookKindId(collection.getKind_id())) {
                    continue;
                }
                if (contains(keyword, collection.getName(), collection.getName_tr(),
                        collection.getAbbr(), collection.getAbbr_tr())) {
                    // An empty works count becomes "". A null works count also reads as empty to
                    // TextUtils.isEmpty, so it becomes "" too.
                    add(items, titles, SearchCardResultItem.category(
                            TYPE_COLLECTION,
                            collection.getId(),
                            collection.getName(),
                            kind.getName(),
                            TextUtils.isEmpty(collection.getWorks_count()) ? "" : collection.getWorks_count()
                    ));
                }
            }
            // Because the kind is added after its collections, a collection with the same title
            // (ignoring case) hides the kind entry.
            if (contains(keyword, kind.getName(), kind.getName_tr())) {
                add(items, titles, SearchCardResultItem.category(
                        TYPE_KIND,
                        kind.getId(),
                        kind.getName(),
                        "",
                        ""
                ));
            }
        }
        List<SearchBrowseModels.Tile> tiles = SearchBrowseSectionOrderHelper.libraryGenreTiles(context);
        for (SearchBrowseModels.Tile tile : tiles) {
            if (tile == null || isBookTile(tile)) {
                continue;
            }
            if (contains(keyword, tile.title)) {
                // Tiles use the literal "体裁" as their subtitle and have no count.
                add(items, titles, SearchCardResultItem.category(
                        TYPE_TILE,
                        tile.id,
                        tile.title,
                        "体裁",
                        ""
                ));
            }
        }
        return items;
    }

    /**
     * Drops items with no title. Example: a tile titled "Ci" after a collection titled "ci" yields
     * the same key "ci", so only the collection stays.
     */
    private static void add(List<SearchCardResultItem> items, Set<String> titles, SearchCardResultItem item) {
        if (item == null || TextUtils.isEmpty(item.title)) {
            return;
        }
        String key = item.title.toLowerCase(Locale.ROOT);
        if (titles.add(key)) {
            items.add(item);
        }
    }

    /**
     * Case-insensitive substring match against any of the values, using Locale.ROOT. Empty or null
     * values never match.
     */
    private static boolean contains(String keyword, String... values) {
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && value.toLowerCase(Locale.ROOT).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBookKind(CollectionKinds kind) {
        if (isBookKindId(kind.getId())) {
            return true;
        }
        return isBookName(kind.getName()) || isBookName(kind.getName_tr());
    }

    /**
     * Only the ids "6" and "28" count as book kinds in this check.
     */
    private static boolean isBookKindId(String id) {
        return "6".equals(id) || "28".equals(id);
    }

    /**
     * A tile counts as a book tile if its title is a book name, if its destination contains "book"
     * ignoring case, or if its payload carries any book tag or category field.
     */
    private static boolean isBookTile(SearchBrowseModels.Tile tile) {
        if (isBookName(tile.title)) {
            return true;
        }
        String route = tile.destination == null ? "" : tile.destination.toLowerCase(Locale.ROOT);
        if (route.contains("book")) {
            return true;
        }
        SearchBrowseModels.Payload payload = tile.payload;
        return payload != null && (!TextUtils.isEmpty(payload.bookTagId)
                || !TextUtils.isEmpty(payload.bookCategoryId)
                || !TextUtils.isEmpty(payload.bookTagName));
    }

    /**
     * Exact match only, against the simplified and the traditional spelling of the same word.
     */
    private static boolean isBookName(String name) {
        return "书籍".equals(name) || "書籍".equals(name);
    }

    /**
     * Re-reads the category from the database or the tile list and repeats the book check before
     * routing. A stale id, a book category or an unknown type does nothing.
     */
    public static void open(Context context, SearchCardResultItem item) {
        if (context == null || item == null || TextUtils.isEmpty(item.categoryId)) {
            return;
        }
        CollectionDao dao = new CollectionDao(context);
        if (TYPE_COLLECTION.equals(item.categoryType)) {
            Collections collection = dao.getCollectionById(item.categoryId);
            if (collection != null && !isBookKindId(collection.getKind_id())) {
                FrequentCollectionHelper.openCollection(context, collection);
            }
            return;
        }
        if (TYPE_KIND.equals(item.categoryType)) {
            CollectionKinds kind = dao.getCollectionKindById(item.categoryId);
            if (kind != null && !isBookKind(kind)) {
                FrequentCollectionHelper.openKind(context, kind);
            }
            return;
        }
        if (TYPE_TILE.equals(item.categoryType)) {
            // Tiles are looked up again by id. The first non-book match opens and the search stops
            // there.
            List<SearchBrowseModels.Tile> tiles = SearchBrowseSectionOrderHelper.libraryGenreTiles(context);
            for (SearchBrowseModels.Tile tile : tiles) {
                if (tile != null && TextUtils.equals(tile.id, item.categoryId) && !isBookTile(tile)) {
                    SearchBrowseRouter.openTile(context, tile);
                    return;
                }
            }
        }
    }
}
