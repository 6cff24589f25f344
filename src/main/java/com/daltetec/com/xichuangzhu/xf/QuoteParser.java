/*
 * Repairs the playback list held by the SpeechPlayer singleton so that its items carry works and
 * book data. rebuildList turns one item's progress record into per-chapter items from
 * ChapterPlayer.collectChapters, places the item itself at its matching chapter, installs the
 * list, then runs propagateRecord and syncBook. propagateRecord merges the fullest record found by
 * findBestRecord into each matching playlist record. A complete book is saved at once; an
 * incomplete one is fetched through the cloud function getBookById and saved in its callback.
 */
package com.daltetec.com.xichuangzhu.xf;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.dao.XfModelDao;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.playback.ChapterPlayer;
import com.daltetec.com.xichuangzhu.playback.ParsedWorks;
import com.daltetec.com.xichuangzhu.playback.ReadProgress;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repairs missing works / book fields on speech list items.
 */
public final class QuoteParser {
    private QuoteParser() {}

    /** Persists a book record to the local store. */
    public static void saveBook(Book book) { persistBook(book); }
    /** Saves the record's book locally, fetching it by id first when it is incomplete. */
    public static void syncBook(ReadProgress book) {
        if (book == null) {
            return;
        }
        Book source = book.getBook();
        String bookId = book.bookId;
        // The record's own bookId is preferred, and the Book object's id is used only when that is
        // empty; with neither id the method does nothing.
        if (TextUtils.isEmpty(bookId) && source != null) {
            bookId = source.getObjectId();
        }
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // A Book lacking any of id, title or cover is not saved partially; it is fetched by id and
        // saved when the asynchronous call returns.
        if (!isBookComplete(source)) {
            fetchBookById(bookId);
        } else {
            saveBook(source);
        }
    }

    /**
     * Rebuilds the whole playlist around fillerItem, which must carry a progress record or nothing
     * happens. Each catalog entry except author entries becomes a disabled filler item, but
     * fillerItem itself takes the place of the first entry it matches.
     */
    public static void rebuildList(SpeechContent fillerItem) {
        if (fillerItem == null || !fillerItem.hasProgress()) {
            return;
        }
        ReadProgress seed = fillerItem.getProgress();
        fillTitleFromBook(seed);

        List<ChapterPlayer.ChapterEntry> entries = new ArrayList<>();
        ChapterPlayer.collectChapters(seed, entries);

        List<SpeechContent> items = new ArrayList<>();
        boolean added = false;
        for (ChapterPlayer.ChapterEntry entry : entries) {
            if (entry.isAuthorEntry) {
                continue;
            }
            // The added flag lets only the first matching entry be replaced; later entries that
            // also match still get their own filler items.
            if (!added && matchesEntry(entry, fillerItem)) {
                fillWorksFields(fillerItem, entry);
                fillerItem.getProgress().mergeFrom(seed);
                items.add(fillerItem);
                added = true;
            } else {
                items.add(newListItem(entry, seed));
            }
        }
        // No entry matched, so fillerItem only gets a default works id and is inserted at its
        // chapter. Example: chapter 7 with five items built inserts at index 5, the end; chapter 2
        // inserts at index 2; a negative chapter also appends.
        if (!added) {
            fillWorksFields(fillerItem, null);
            fillerItem.getProgress().mergeFrom(seed);
            items.add(clampIndex(items, seed), fillerItem);
        }

        SpeechPlayer store = SpeechPlayer.getInstance();
        store.setPlaylist(items, fillerItem);
        propagateRecord(seed);
        syncBook(seed);
    }

    /**
     * Checks the current item first, then the playlist in order, for a record with a Book object
     * and one with a display title, stopping once both are found. Returns the Book record if it
     * also has a title, else the titled record, else the Book record, or null.
     */
    public static ReadProgress findBestRecord(String bookId) {
        ReadProgress scLoc = null;
        ReadProgress scTit = null;
        SpeechContent cur = SpeechPlayer.getInstance().getCurrentItem();
        if (cur != null && cur.getProgress() != null) {
            ReadProgress sc = cur.getProgress();
            if (isSameRecord(sc, bookId)) {
                if (sc.getBook() != null) {
                    scLoc = sc;
                }
                if (!TextUtils.isEmpty(sc.getDisplayTitle())) {
                    scTit = sc;
                }
            }
        }
        List<SpeechContent> list = SpeechPlayer.getInstance().getPlaylist();
        if (list != null) {
            for (SpeechContent sc : list) {
                ReadProgress rec = sc == null ? null : sc.getProgress();
                if (isSameRecord(rec, bookId)) {
                    if (scLoc == null && rec.getBook() != null) {
                        scLoc = rec;
                    }
                    if (scTit == null && !TextUtils.isEmpty(rec.getDisplayTitle())) {
                        scTit = rec;
                    }
                    if (scLoc != null && scTit != null) {
                        break;
                    }
                }
            }
        }
        ReadProgress best = scLoc;
        if (best == null || TextUtils.isEmpty(best.getDisplayTitle())) {
            best = scTit != null ? scTit : scLoc;
        }
        return best;
    }

    /** Refreshes a single item to match the repaired source. */
    public static void refreshEntry(SpeechContent item) {
        if (item == null) {
            return;
        }
        if (item.hasProgress()) {
            // A playlist of at least two items whose first item has the same bookId is taken as
            // already built, so only the works id is defaulted to bookId#chapter and records are
            // propagated; otherwise the list is rebuilt.
            if (isFirstEntryMatch(item)) {
                fillWorksFields(item, null);
                propagateRecord(item.getProgress());
            } else {
                rebuildList(item);
            }
        }
    }

    private static void fetchBookById(final String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, LCException e) {
                // A null book ends the callback without saving; the exception argument is not
                // examined, so a non-null book is saved even when one is passed.
                if (book == null) {
                    return;
                }
                saveBook(book);
            }
        });
    }

    private static void persistBook(Book book) {
        if (book == null) {
            return;
        }
        String objectId = book.getObjectId();
        String title = book.getTitle();
        String cover = book.getCover();
        // Each step checks its own input: a book without an id writes no album row but still
        // updates subtitles when it has a title.
        insertBookRecord(objectId, title, cover);
        updateTitleInDb(title);
    }

    private static void insertBookRecord(String objectId, String title, String cover) {
        if (TextUtils.isEmpty(objectId)) {
            return;
        }
        try {
            // The cover is stored after resizeImageUrl with 200 and a null title as an empty
            // string; any exception from resizing or the DAO is swallowed.
            if (!TextUtils.isEmpty(cover)) {
                cover = CommonUtils2.resizeImageUrl(cover, 200);
            }
            AlbumDao albumDao = new AlbumDao(XichuangzhuApplication.appContext);
            albumDao.saveAlbum(objectId, title == null ? "" : title, cover);
        } catch (Exception ignored) {
        }
    }

    private static void updateTitleInDb(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Context context = XichuangzhuApplication.appContext;
        if (context == null) {
            return;
        }
        try {
            XfModelDao dao = new XfModelDao(context);
            List<SpeechContent> list = SpeechPlayer.getInstance().getPlaylist();
            if (list == null) {
                return;
            }
            for (SpeechContent sc : list) {
                if (sc == null || !sc.hasProgress()) {
                    continue;
                }
                // Every playlist item with progress gets this title as subtitle, keyed by its
                // display line; items are not filtered by book id.
                dao.updateSubtitle(sc.getDisplayLine(), title);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a disabled filler list item for a catalog chapter, with info
     * fields copied from the seed progress.
     */
    private static SpeechContent newListItem(ChapterPlayer.ChapterEntry entry, ReadProgress book) {
        Works res = new Works();
        res.setTitle(ParsedWorks.extractTitle(entry.title));
        // The entry's own id when present, else bookId#chapter; a null seed gives the prefix book.
        res.setObjectId(resolveObjectId(entry, book == null ? "" : book.bookId));
        if (!TextUtils.isEmpty(entry.authorName)) {
            res.setAuthor(entry.authorName);
        }
        ReadProgress sc = new ReadProgress();
        sc.mergeFrom(book);
        // A negative catalogIndex means the entry has no catalog position, so its list index is
        // used, the same rule resolveId applies.
        sc.chapter = entry.catalogIndex < 0 ? entry.index : entry.catalogIndex;
        sc.setWorks(res);
        SpeechContent item = new SpeechContent();
        item.setProgress(sc);
        item.setEnabled(false);
        return item;
    }

    private static void fillTitleFromBook(ReadProgress book) {
        if (book == null) {
            return;
        }
        Book b = book.getBook();
        if (b != null && TextUtils.isEmpty(book.getDisplayTitle())) {
            book.title = b.getTitle();
        }
    }

    /** Fills the missing works fields on an item, using the catalog entry when given. */
    public static void fillWorksFields(SpeechContent item, ChapterPlayer.ChapterEntry entry) {
        // Only empty fields are filled, so existing works data is kept. Without an entry only the
        // id can be filled, from bookId and chapter; title and author stay empty.
        if (item == null || item.getProgress() == null) {
            return;
        }
        ReadProgress rec = item.getProgress();
        Works works = rec.getWorks();
        if (works == null) {
            works = new Works();
            rec.setWorks(works);
        }
        if (TextUtils.isEmpty(works.getObjectId())) {
            works.setObjectId(
                    entry == null
                            ? buildDefaultId(rec.bookId, rec.chapter)
                            : resolveObjectId(entry, rec.bookId));
        }
        if (TextUtils.isEmpty(works.getTitle()) && entry != null) {
            works.setTitle(ParsedWorks.extractTitle(entry.title));
        }
        if (TextUtils.isEmpty(works.getAuthor()) && entry != null && !TextUtils.isEmpty(entry.authorName)) {
            works.setAuthor(entry.authorName);
        }
    }

    private static boolean isBookComplete(Book book) {
        return book != null
                && !TextUtils.isEmpty(book.getObjectId())
                && !TextUtils.isEmpty(book.getTitle())
                && !TextUtils.isEmpty(book.getCover());
    }

    private static int clampIndex(List<SpeechContent> list, ReadProgress book) {
        int i = book == null ? list.size() : book.chapter;
        if (i < 0) {
            i = list.size();
        }
        return Math.min(i, list.size());
    }

    private static boolean isFirstEntryMatch(SpeechContent item) {
        List<SpeechContent> list = SpeechPlayer.getInstance().getPlaylist();
        if (list == null || list.size() < 2) {
            return false;
        }
        ReadProgress rec = item.getProgress();
        if (rec == null) {
            return false;
        }
        String bookId = rec.bookId;
        SpeechContent first = list.get(0);
        return first != null && first.hasProgress()
                && first.getProgress() != null
                && !TextUtils.isEmpty(bookId)
                && bookId.equals(first.getProgress().bookId);
    }

    /**
     * Tries four tests in order: the entry's explicit id, the resolved id, the chapter number and
     * the parsed title. Example: an entry without an id and with catalogIndex 3, for bookId b1,
     * resolves to b1#3 and matches an item whose id is b1#3.
     */
    private static boolean matchesEntry(ChapterPlayer.ChapterEntry entry, SpeechContent item) {
        String itemId = item.getId();
        if (!TextUtils.isEmpty(entry.objectId) && entry.objectId.equals(itemId)) {
            return true;
        }
        ReadProgress rec = item.getProgress();
        String resolvedId = resolveObjectId(entry, rec == null ? "" : rec.bookId);
        if (resolvedId.equals(itemId)) {
            return true;
        }
        // The chapter is compared with catalogIndex only when that is non-negative, and with the
        // list index in either case.
        if (rec != null
                && ((entry.catalogIndex >= 0 && entry.catalogIndex == rec.chapter)
                || entry.index == rec.chapter)) {
            return true;
        }
        String itemTitle = item.resolveTitle();
        return !TextUtils.isEmpty(itemTitle) && itemTitle.equals(ParsedWorks.extractTitle(entry.title));
    }

    /**
     * Content counts as missing only when the item has progress, its record has no author and its
     * works is absent or has empty content; a record with an author counts as complete.
     */
    public static boolean isContentMissing(SpeechContent item) {
        if (item == null || !item.hasProgress()) {
            return false;
        }
        ReadProgress rec = item.getProgress();
        if (rec != null && !TextUtils.isEmpty(rec.getAuthor())) {
            return false;
        }
        Works res = item.getWorks();
        return res == null || TextUtils.isEmpty(res.getContent());
    }

    /** Resolves the works id for a catalog entry, or a default id when there is no entry. */
    public static String resolveObjectId(ChapterPlayer.ChapterEntry entry, String bookId) {
        if (entry == null) {
            return buildDefaultId(bookId, 0);
        }
        return resolveId(entry.objectId, bookId, entry.catalogIndex, entry.index);
    }

    /**
     * Example: empty objectId, bookId b1, catalogIndex -1 and index 4 give b1#4; a non-empty
     * objectId is returned unchanged.
     */
    public static String resolveId(String objectId, String bookId, int catalogIndex, int index) {
        return !TextUtils.isEmpty(objectId)
                ? objectId
                : buildDefaultId(bookId, catalogIndex < 0 ? index : catalogIndex);
    }

    /** Falls back to the book id and chapter index when nothing else exists. */
    private static String buildDefaultId(String bookId, int chapter) {
        // Negative chapters are clamped to 0, so bookId b1 with chapter -2 gives b1#0; an empty
        // bookId gives book#0.
        String id = TextUtils.isEmpty(bookId) ? "book" : bookId;
        return id + "#" + Math.max(0, chapter);
    }

    /**
     * Lenient: an empty id on either side matches, and only two different non-empty ids reject; a
     * null record never matches.
     */
    private static boolean isSameRecord(ReadProgress other, String bookId) {
        return other != null
                && (TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(other.bookId)
                || bookId.equals(other.bookId));
    }

    /**
     * Propagates an authoritative record to every peer and list item.
     *
     * @param source any record of the current syncing book
     */
    public static void propagateRecord(ReadProgress source) {
        String bookId = source == null ? "" : source.bookId;
        ReadProgress best = findBestRecord(bookId);
        if (source != null && source.getBook() != null && !TextUtils.isEmpty(source.getDisplayTitle())) {
            best = source;
        }
        if (best == null) {
            best = source;
        }
        if (best == null) {
            return;
        }
        // source is merged from best first; then every playlist record matching best's bookId,
        // source included if it is listed, merges from best too.
        if (source != null && source != best) {
            source.mergeFrom(best);
        }
        List<SpeechContent> list = SpeechPlayer.getInstance().getPlaylist();
        if (list != null) {
            String bid = best.bookId;
            for (SpeechContent sc : list) {
                ReadProgress rec = sc == null ? null : sc.getProgress();
                if (rec != null && isSameRecord(rec, bid)) {
                    rec.mergeFrom(best);
                }
            }
        }
    }
}
