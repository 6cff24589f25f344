/*
 * Loads a local text book and serves its chapters. initChapterList runs readChapters through
 * SchedulerUtils.applySchedulers. That reads the whole file into memory, decodes it with the
 * detected charset, keeps it in content and cuts it into ChapterItems at chapter heading lines. On
 * success the list is stored in the PageLoader state, the listener is told, and pagination starts.
 * openChapterReader and isChapterAvailable work only on content, so they return nothing useful
 * until readChapters has filled it.
 */
package com.fenrerex.reader.page;

import android.text.TextUtils;

import com.fenrerex.reader.model.CollBookBean;
import com.fenrerex.reader.utils.EncodingDetector;
import com.fenrerex.reader.utils.SchedulerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Loader of a local text book (the file at CollBookBean.get_id()): reads it in its encoding and
 * cuts it into chapters at the "第…章" lines.
 */
public class BookPageController extends PageLoader {
    /** A whole line: up to 8 characters, 第, a number, 章, then up to 80 characters. */
    private static final Pattern CHAPTER_PATTERN = Pattern.compile(
            "(?m)^.{0,8}\u7b2c[0-9\u96f6\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07]{1,10}\u7ae0.{0,80}$");

    /**
     * Empty until the book is read; while it stays empty, isChapterAvailable reports false for
     * every chapter.
     */
    private String content = "";

    public BookPageController(PageView pageView, CollBookBean collBook) {
        super(pageView, collBook);
    }

    @Override
    public void initChapterList() {
        Single.fromCallable(this::readChapters)
                .compose(SchedulerUtils::applySchedulers)
                .subscribe(new SingleObserver<List<ChapterItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<ChapterItem> items) {
                        // The load can finish after the reader was closed, so the result is
                        // dropped then.
                        if (isDestroyed()) {
                            return;
                        }
                        chapters = items;
                        opened = true;
                        if (pageListener != null) {
                            pageListener.onChaptersReady(chapters);
                            pageListener.onChapterListChanged(chapters);
                        }
                        // A saved chapter index can point past the new list, for example when the
                        // file now has fewer headings, so it restarts at the first chapter.
                        if (chapterIndex >= chapters.size()) {
                            chapterIndex = 0;
                        }
                        initPages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (!isDestroyed()) {
                            showError();
                        }
                    }
                });
    }

    private List<ChapterItem> readChapters() throws Exception {
        File file = new File(book.get_id());
        String charset = EncodingDetector.detectCharset(file.getAbsolutePath()).getName();
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // array is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        }
        String text = new String(data, Charset.forName(charset));
        // Drops a leading byte order mark, so it does not show on the first page or stop the first
        // line from matching as a heading.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        content = text;

        List<ChapterItem> items = new ArrayList<>();
        Matcher m = CHAPTER_PATTERN.matcher(text);
        ChapterItem last = null;
        // Each heading closes the previous chapter at its own start. The new chapter's body begins
        // after the heading line and runs to the end of the text until the next heading cuts it.
        while (m.find()) {
            if (last == null) {
                // Non-blank text before the first heading becomes its own chapter, titled with the
                // book title.
                String preface = text.substring(0, m.start());
                if (!TextUtils.isEmpty(preface.trim())) {
                    items.add(newChapter(items.size(), book.getTitle(), 0, m.start()));
                }
            } else {
                last.end = m.start();
            }
            last = newChapter(items.size(), m.group().trim(), m.end(), text.length());
            items.add(last);
        }
        // A file with no heading becomes a single chapter; a blank file gives an empty list.
        if (items.isEmpty() && !TextUtils.isEmpty(text.trim())) {
            items.add(newChapter(0, book.getTitle(), 0, text.length()));
        }
        return items;
    }

    private ChapterItem newChapter(int index, String title, int start, int end) {
        ChapterItem item = new ChapterItem();
        item.setRawTitle(title);
        // A "第N章title＊subtitle＃workId＠kind" line (as ReaderUtils.saveWork writes it) gives the
        // title, the subtitle of the page bar and the work id of the chapter's pages.
        int hash = title.indexOf('\uFF03');
        // Cutting at the hash mark first keeps the work id out of the later star split. Example:
        // "Ch1＊Sub＃42＠x" gives extra "42", then sourceId "Sub" and title "Ch1", while rawTitle
        // keeps the whole line. With no hash mark, extra stays null.
        if (hash >= 0) {
            String work = title.substring(hash + 1);
            int at = work.indexOf('\uFF20');
            item.extra = at >= 0 ? work.substring(0, at) : work;
            title = title.substring(0, hash);
        }
        int star = title.indexOf('\uFF0A');
        if (star >= 0) {
            item.setSourceId(title.substring(star + 1).trim());
            title = title.substring(0, star);
        }
        item.setTitle(title);
        // The link is the file path plus the chapter's list position. Because it is set here,
        // every chapter from a local book has a link and is not a group header.
        item.setLink(book.get_id() + "#" + index);
        item.setUrl(book.get_id() + "#" + index);
        item.start = start;
        item.end = end;
        return item;
    }

    @Override
    protected BufferedReader openChapterReader(ChapterItem chapterItem) {
        // Clamping both ends into 0..length, with end at least start, means substring cannot throw
        // even for a range that no longer fits the text.
        int start = Math.max(0, Math.min(chapterItem.start, content.length()));
        int end = Math.max(start, Math.min(chapterItem.end, content.length()));
        return new BufferedReader(new StringReader(content.substring(start, end)));
    }

    @Override
    protected boolean isChapterAvailable(ChapterItem chapterItem) {
        // Checks only that the text is loaded, not that the chapter's range lies inside it.
        return chapterItem != null && !TextUtils.isEmpty(content);
    }
}
