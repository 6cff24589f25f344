/*
 * Holds a reader's place in a book (book id, title, chapter, chapter list, offline flag, and the
 * Book, Works and Album it relates to) and turns it into a BookRecordBean for storage. mergeFrom
 * lets a fuller instance fill in a sparse one without blanking what is already set. The title
 * follows the Book: setBook copies a non-empty book title into title, and getDisplayTitle prefers
 * the book's title over the stored one. isPlayable decides from the Book's URLs, and otherwise
 * from the ReadiumSession singleton, whether this book can be played now.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.text.TextUtils;

import com.gallelio.readium.ReadiumSession;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.fenrerex.reader.model.BookRecordBean;

import java.util.List;

public class ReadProgress {
    private Works works;
    private Book book;
    private String author;
    public String bookId;
    public String title;
    public int chapter;
    private boolean offline; // 是否离线

    private List<ChapterItem> items;

    /**
     * Null or empty values in progress never overwrite: bookId, book, items and title are copied
     * only when present, while offline is always copied, even false. works, author, chapter, album
     * and the index fields are not copied. A null progress leaves this instance unchanged.
     */
    public void mergeFrom(ReadProgress progress) {
        if (progress == null) return;
        if (!TextUtils.isEmpty(progress.bookId)) {
            this.bookId = progress.bookId;
        }
        this.setOffline(progress.isOffline());
        if (progress.getBook() != null) {
            this.setBook(progress.getBook());
        }
        if (progress.getItems() != null) {
            this.setItems(progress.getItems());
        }
        // getDisplayTitle prefers the source's book title, so title becomes that book's title when
        // it has one, else the source's stored title.
        String p = progress.getDisplayTitle();
        if (!TextUtils.isEmpty(p)) {
            this.title = p;
        }
    }

    public Book getBook() {
        return book;
    }

    public String getWorksId() {
        return works != null ? works.getObjectId() : null;
    }

    public List<ChapterItem> getItems() {
        return items;
    }

    /**
     * Only book id and chapter come from this instance; the page position is always written as 0.
     */
    public BookRecordBean toBookRecord() {
        BookRecordBean bookRecordBean = new BookRecordBean();
        bookRecordBean.setBookId(bookId);
        bookRecordBean.setChapter(chapter);
        bookRecordBean.setPagePos(0);
        return bookRecordBean;
    }

    public Works getWorks() {
        return works;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Playable when the book has an EPUB URL but no book URL. Otherwise it is playable only when
     * bookId equals ReadiumSession.INSTANCE.getBookId() and ReadiumSession.INSTANCE.getPublication() is non-null.
     */
    public boolean isPlayable() {
        // Example: a book with an EPUB URL and an empty book URL returns true at once; a book with
        // both URLs, or no book, falls through to the session check.
        boolean lhasEpub = this.book != null && !TextUtils.isEmpty(this.book.getEpubUrl());
        boolean mHasEpub = this.book != null && !TextUtils.isEmpty(this.book.getBookUrl());
        if (lhasEpub && !mHasEpub) {
            return true;
        }
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        // True only when the session holds this same book id and a non-null publication.
        return bookId.equals(ReadiumSession.INSTANCE.getBookId()) && ReadiumSession.INSTANCE.getPublication() != null;
    }

    /**
     * Never returns null: "" when neither the book title nor title is set.
     */
    public String getDisplayTitle() {
        if (book != null && !TextUtils.isEmpty(book.getTitle())) {
            return book.getTitle();
        }
        return title == null ? "" : title;
    }

    /**
     * A null book, or one with an empty title, keeps the previous title, so clearing the book does
     * not clear title.
     */
    public void setBook(Book book) {
        this.book = book;
        if (book != null && !TextUtils.isEmpty(book.getTitle())) {
            this.title = book.getTitle();
        }
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setItems(List<ChapterItem> items) {
        this.items = items;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Immutable chapter entry; locked is carried as given and not checked here.
     */
    public static final class ChapterItem {
        public final String title;
        public final String url;
        public final boolean locked;

        public ChapterItem(String title, String url, boolean locked) {
            this.title = title;
            this.url = url;
            this.locked = locked;
        }
    }

    /** Position of the read item in its list (-1 unknown) and the key of its list. */
    public int index = -1;
    public String key;
    /** Chapter shown by the reader, its book title and the album the book belongs to. */
    public int chapterIndex;
    public String bookTitle;
    public String albumId;
    private com.daltetec.com.xichuangzhu.mlaya.Album album;

    /** The id stored for a book without album: its book id. */
    public String getModelId() {
        return bookId;
    }

    public com.daltetec.com.xichuangzhu.mlaya.Album getAlbum() {
        return album;
    }

    public void setAlbum(com.daltetec.com.xichuangzhu.mlaya.Album album) {
        this.album = album;
        // A null album keeps the previous albumId; a non-null one replaces it with the album's
        // object id.
        this.albumId = album == null ? albumId : album.getObjectId();
    }
}
