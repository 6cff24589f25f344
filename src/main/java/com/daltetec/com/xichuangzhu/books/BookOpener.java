package com.daltetec.com.xichuangzhu.books;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.fenrerex.reader.model.BookRecordBean;
import com.fenrerex.reader.utils.CacheManager;

import java.io.File;

/**
 * Shared trial-chapter gate and open-book actions.
 */
public final class BookOpener {
    private BookOpener() {}

    /** Trial gate for a Book object; false when the book is null. */
    public static boolean isTrialExceeded(Book book, boolean purchased, int chapterIndex) {
        if (book == null) {
            return false;
        }
        return isChapterLocked(purchased, book.getTrialChap(), chapterIndex);
    }

    /**
     * A chapter is locked only when the caller has not purchased the book and
     * passes a non-negative chapter index at or beyond the free chapter count
     * (3 when trialChap is not positive).
     */
    public static boolean isChapterLocked(boolean purchased, int trialChap, int chapterIndex) {
        // With trialChap 0 the free indices are 0 to 2, so index 3 is locked. With trialChap 5,
        // index 5 onward is locked.
        int freeChapter = trialChap > 0 ? trialChap : 3;
        // A negative index means no particular chapter and is never locked.
        return !purchased && chapterIndex >= 0 && chapterIndex >= freeChapter;
    }

    /**
     * Opens the book. A non-negative chapterIndex is saved as the reader's
     * record before launching the reader.
     */
    public static void openBook(Activity activity, Book book, boolean purchased, int chapterIndex) {
        if (book == null || activity == null) {
            return;
        }
        if (isTrialExceeded(book, purchased, chapterIndex)) {
            ToastUtils.showMessage(activity.getString(R.string.chapter_locked));
            return;
        }
        // The record key is "record" plus the absolute path of the file named from the encoded
        // title. The page position is reset to 0, so the reader starts at the top of the chapter.
        if (chapterIndex >= 0) {
            File file = new File(ReaderUtils.getBookDir(),
                    ReaderUtils.encodeFileName(book.getTitle()));
            BookRecordBean bookRecord = new BookRecordBean();
            bookRecord.setBookId(file.getAbsolutePath());
            bookRecord.setChapter(chapterIndex);
            bookRecord.setPagePos(0);
            CacheManager.getInstance().put("record" + bookRecord.getBookId(),
                    new Gson().toJson(bookRecord));
        }
        // bookUrl takes priority over epubUrl. With neither, nothing opens, though the chapter
        // record has already been saved.
        if (!TextUtils.isEmpty(book.getBookUrl())) {
            ReaderUtils.getInstance().openBook(activity, book, purchased);
        } else if (!TextUtils.isEmpty(book.getEpubUrl())) {
            ReaderUtils.getInstance().openEpubOrDownload(activity, book, purchased);
        }
    }
}
