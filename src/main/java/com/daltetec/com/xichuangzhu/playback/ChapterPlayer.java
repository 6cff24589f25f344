/*
 * Builds a flat chapter list for the book being read aloud, picks where to start or steps to the
 * previous or next chapter, gets that chapter's text and hands it to SpeechPlayer. The list comes
 * from the first source that yields rows: the progress's own items, a static cache keyed by book
 * id and epub path, the book's catalog (with hrefs filled from the open Readium publication), the
 * publication's table of contents or reading order, and finally the single current work. Text
 * comes from BookSearchService, else from the epub zip with its HTML stripped, else from the
 * getWorkById cloud function. Searching runs on worker threads, and opening a chapter is posted to
 * the main-thread handler. A shared volatile play token is bumped by each new request, so any
 * older loop or callback that sees a different value stops.
 */
package com.daltetec.com.xichuangzhu.playback;

import com.daltetec.com.xichuangzhu.xf.QuoteParser;
import app.reader.prefs.ReaderBridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.gallelio.readium.ReadiumSession;
import com.daltetec.com.xichuangzhu.books.BookSearchService;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCatalog;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.readium.r2.shared.publication.Link;
import org.readium.r2.shared.publication.Publication;

/**
 * 全书章节播放器：构建章节目录、定位当前章节、上一/下一章步进，并把章节正文交给播放器朗读。
 */
public final class ChapterPlayer {

    /**
     * Worker threads and the cloud callback post openChapter and their toasts through this handler
     * so that they run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 目录缓存，按缓存 key（书 id + 文件路径）命中。 */
    private static final Object lock = new Object();
    /**
     * Replaced by cacheChapters with a fresh copy and only read under lock through addAll, so
     * callers never hold this list itself.
     */
    private static List<ChapterEntry> cachedChapters;
    /**
     * The key the cached list was built for; a hit needs a non-empty key equal to the current
     * buildCacheKey result.
     */
    private static String cacheKey;
    /** 播放请求的版本号，新请求会让旧的链路失效。 */
    private static volatile int playToken;

    private ChapterPlayer() {
    }

    /**
     * A failure while reading the link's URL yields "", which callers treat as no href.
     */
    private static String linkHref(Link link) {
        if (link == null) {
            return "";
        }
        try {
            return normalizeHref(link.url().toString());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Reduces a raw href or a toString form to a path relative to the epub root. Example:
     * Link(href="/OEBPS/ch1.xhtml#p3") keeps the text after href=, turns the quotes and
     * parenthesis into spaces and trims to /OEBPS/ch1.xhtml#p3, then drops the fragment and the
     * leading slash to give OEBPS/ch1.xhtml.
     */
    private static String normalizeHref(Object value) {
        if (value == null) {
            return "";
        }
        String href = String.valueOf(value).trim();
        // A value whose string form is the word null counts as empty, the same as a blank one.
        if (TextUtils.isEmpty(href) || "null".equals(href)) {
            return "";
        }
        // For a descriptive string, only the first token after href= is kept; quotes, parentheses
        // and closing brackets become separators that end the token.
        int hrefIdx = href.indexOf("href=");
        if (hrefIdx >= 0) {
            href = href.substring(hrefIdx + 5);
            href = href.replaceAll("[\"')\\]]", " ").trim();
            int space = href.indexOf(' ');
            if (space > 0) {
                href = href.substring(0, space);
            }
        }
        // Query and fragment are dropped so that several TOC links into one file resolve to the
        // same zip entry, and the leading slash goes because zip entry names are relative.
        int q = href.indexOf('?');
        if (q >= 0) {
            href = href.substring(0, q);
        }
        int h = href.indexOf('#');
        if (h >= 0) {
            href = href.substring(0, h);
        }
        if (href.startsWith("/")) {
            href = href.substring(1);
        }
        return href;
    }

    // ------------------------------------------------------------------
    // 对外入口
    // ------------------------------------------------------------------

    /**
     * 从指定章节开始，在后台线程找到第一个可朗读的章节并播放。
     */
    static void startPlayback(ChapterEntry entry, ReadProgress progress) {
        // Author heading rows are never played directly.
        if (entry == null || entry.isAuthorEntry) {
            return;
        }
        // Claiming a new token makes every earlier start or step thread and any pending server
        // callback see a mismatch and quit.
        int token = ++playToken;
        new Thread(() -> {
            List<ChapterEntry> list = new ArrayList<>();
            collectChapters(progress, list);
            if (list.isEmpty()) {
                mainHandler.post(() -> ToastUtils.showMessage("暂无法朗读该章"));
                return;
            }
            // The start row is the entry itself (by identity, or by title plus id), else the
            // current progress position, else the first row.
            int startIndex = indexOfChapter(list, entry);
            if (startIndex < 0) {
                startIndex = findCurrentIndex(list, progress);
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
            // A start row that is front matter or an author heading moves forward to the next row
            // that passes the structural check; -1 here skips the loop and ends in the toast.
            if (!isPlayable(list.get(startIndex), null)) {
                startIndex = findNextPlayable(list, startIndex, 1);
            }
            // Rows are walked forward and each one's text is loaded. The token is checked on every
            // step and again inside the posted runnable, because a newer request may arrive
            // between posting and running.
            for (int idx = startIndex; idx >= 0; idx = findNextPlayable(list, idx, 1)) {
                if (token != playToken) {
                    return;
                }
                ChapterEntry chapter = list.get(idx);
                String content = chapterText(chapter, progress);
                if (isPlayable(chapter, content)) {
                    mainHandler.post(() -> {
                        if (token != playToken) {
                            return;
                        }
                        openChapter(chapter, content, progress, null);
                    });
                    return;
                }
                // A row with no local text but an id without "#" hands off to the server fetch and
                // ends this search; the fetch result alone then decides whether anything plays.
                // Rows whose text is too short are skipped and the walk continues.
                if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(chapter.objectId)
                        && !chapter.objectId.contains("#")) {
                    fetchChapterFromServer(chapter, progress, token);
                    return;
                }
            }
            // Reached when the forward walk runs off the end of the list.
            mainHandler.post(() -> ToastUtils.showMessage("暂无法朗读该章"));
        }, "book-tts-play").start();
    }

    /**
     * 播放下一章（direction=+1）/ 上一章（-1），以当前播放内容为起点在后台线程查找。
     * @return 当前没有播放内容或 direction 为 0 时返回 false。
     */
    static boolean skipChapter(int direction) {
        // Stepping is relative to whatever SpeechPlayer currently holds; without current content
        // there is nothing to step from.
        ReadProgress progress = currentPlaybackState();
        if (progress == null || direction == 0) {
            return false;
        }
        // The token is taken on the caller thread, so a later call invalidates this one even
        // before the worker runs. Passing movedOff=false makes the step always leave the current
        // chapter.
        int token = ++playToken;
        new Thread(() -> stepChapter(progress, direction, token, false), "book-tts-step").start();
        return true;
    }

    /**
     * 按播放内容在目录中定位章节并播放；匹配不到时按 id 从服务器获取。
     */
    static void playFromProgress(SpeechContent entry) {
        // Unlike startPlayback, this builds the catalog on the calling thread before delegating.
        if (entry == null || entry.getProgress() == null) {
            return;
        }
        ReadProgress progress = entry.getProgress();
        QuoteParser.propagateRecord(progress);
        List<ChapterEntry> list = new ArrayList<>();
        collectChapters(progress, list);
        String targetId = entry.getId();
        String title = entry.resolveTitle();
        int current = progress.chapter;
        ChapterEntry match = null;
        // id 命中立即采用；否则取最后一个按目录下标或标题命中的条目。
        for (ChapterEntry candidate : list) {
            if (candidate.isAuthorEntry) {
                continue;
            }
            boolean idHit = !TextUtils.isEmpty(candidate.objectId) && candidate.objectId.equals(targetId);
            if (idHit || QuoteParser.resolveObjectId(candidate, progress.bookId).equals(targetId)) {
                match = candidate;
                break;
            }
            // Index or title hits keep overwriting match, so when no id hit appears the last such
            // row in list order wins. Example: current = 1 and a later row with the same cleaned
            // title as the speech content both hit, and the later row is used.
            if ((current >= 0 && candidate.catalogIndex == current) || sameTitle(title, candidate.title)) {
                match = candidate;
            }
        }
        // startPlayback takes its own token and may still move past this row to a later playable
        // one.
        if (match != null) {
            startPlayback(match, progress);
            return;
        }
        // With no catalog row, a temporary entry carrying the title, id and current index is
        // fetched from the server under a fresh token.
        if (!TextUtils.isEmpty(targetId) && !targetId.contains("#")) {
            fetchChapterFromServer(new ChapterEntry(title, targetId, "", false, 0, current),
                    progress, ++playToken);
            return;
        }
        ToastUtils.showMessage("暂无法朗读该章");
    }

    /**
     * One row of the flat list, either an author heading or a chapter. index is the row's list
     * position when it was built, and catalogIndex counts only the chapter rows before it, so it
     * lines up with progress.chapter. Example: rows [Author X, Ch1, Ch2, Author Y, Ch3] get index
     * 0..4 and catalogIndex -1, 0, 1, -1, 2. href stays mutable so fillHrefs can attach an epub
     * path later.
     */
    public static final class ChapterEntry {
        public final String title;
        public final String objectId;
        public String href;
        public final boolean isAuthorEntry;
        public final int index;
        /** 非作者条目的序号；作者条目为 -1。 */
        public final int catalogIndex;
        /** 所属作者名，作者条目为空。 */
        public final String authorName;

        /**
         * Leaves authorName empty.
         */
        ChapterEntry(String title, String objectId, String href,
                     boolean isAuthorEntry, int index, int catalogIndex) {
            this(title, objectId, href, isAuthorEntry, index, catalogIndex, "");
        }

        ChapterEntry(String title, String objectId, String href,
                     boolean isAuthorEntry, int index, int catalogIndex, String authorName) {
            this.title = title;
            this.objectId = objectId;
            // Null href and author become "" so that later isEmpty and endsWith checks need no
            // null guard.
            this.href = href == null ? "" : href;
            this.isAuthorEntry = isAuthorEntry;
            this.index = index;
            this.catalogIndex = catalogIndex;
            this.authorName = authorName == null ? "" : authorName;
        }
    }

    /**
     * 构建章节目录：依次尝试 progress 的条目、缓存、书籍目录、epub 目录，最后退回当前作品。
     */
    public static void collectChapters(ReadProgress progress, List<ChapterEntry> out) {
        out.clear();
        String currentKey = buildCacheKey(progress);
        boolean sourceList = false;
        try {
            // A source that throws midway may leave partial rows, so out is cleared before the
            // next source is tried.
            sourceList = collectFromSourceList(progress, out);
        } catch (Throwable ignored) {
            out.clear();
        }
        if (sourceList) {
            cacheChapters(currentKey, out);
            return;
        }

        synchronized (lock) {
            if (!TextUtils.isEmpty(currentKey) && currentKey.equals(cacheKey)
                    && cachedChapters != null) {
                out.addAll(cachedChapters);
                return;
            }
        }

        boolean fromCatalog = false;
        try {
            fromCatalog = collectFromCatalog(progress, out);
        } catch (Throwable ignored) {
            out.clear();
        }
        if (fromCatalog) {
            cacheChapters(currentKey, out);
            return;
        }

        try {
            if (collectFromPublication(progress, out)) {
                cacheChapters(currentKey, out);
                return;
            }
        } catch (Throwable ignored) {
        }

        // Last resort: one row for the current work with index and catalogIndex 0. With no work
        // either, the list stays empty.
        if (progress != null && progress.getWorks() != null) {
            Works w = progress.getWorks();
            out.add(new ChapterEntry(cleanTitle(w.getTitle()), w.getObjectId(),
                    "", false, 0, 0));
        }
        // The single-work result is cached as well, so later calls with the same key reuse it.
        cacheChapters(currentKey, out);
    }

    /**
     * Locked items act as author headings: their cleaned title becomes authorName for the chapter
     * rows that follow, until the next locked item. Rows without a url get an id from
     * ReaderBridge.extractFragment on the title. countPlayable runs before add, so it gives the
     * zero-based count of the chapter rows already present.
     */
    private static boolean collectFromSourceList(ReadProgress progress, List<ChapterEntry> out) {
        if (progress == null || progress.getItems() == null || progress.getItems().isEmpty()) {
            return false;
        }
        String author = "";
        for (ReadProgress.ChapterItem item : progress.getItems()) {
            if (item == null || TextUtils.isEmpty(item.title)) {
                continue;
            }
            String id = item.url;
            if (TextUtils.isEmpty(id)) {
                id = ReaderBridge.extractFragment(item.title, null);
            }
            if (item.locked) {
                author = cleanTitle(item.title);
            }
            out.add(new ChapterEntry(cleanTitle(item.title), id, "", item.locked,
                    out.size(), item.locked ? -1 : countPlayable(out),
                    item.locked ? "" : author));
        }
        return !out.isEmpty();
    }

    /**
     * Catalog elements may be BookCatalog, Map or LCObject, and any other type is skipped. A kind
     * of "author" (any case) marks a heading. fillHrefs then gives the chapter rows a path inside
     * the epub by matching titles against the publication.
     */
    private static boolean collectFromCatalog(ReadProgress progress, List<ChapterEntry> out) {
        if (progress == null || progress.getBook() == null) {
            return false;
        }
        List catalog = progress.getBook().getCatalog();
        if (catalog == null || catalog.isEmpty()) {
            return false;
        }
        String author = "";
        for (Object o : catalog) {
            String name = "";
            String kind = "";
            String id = "";
            if (o instanceof BookCatalog) {
                BookCatalog c = (BookCatalog) o;
                name = c.name;
                kind = c.kind;
                id = c.id;
            } else if (o instanceof Map) {
                Map map = (Map) o;
                name = mapValue(map, "name", "title");
                kind = mapValue(map, "kind");
                // The key aliases are tried in order, and the first usable value wins.
                id = mapValue(map, "id", "workId", "objectId", "work_id");
            } else if (o instanceof LCObject) {
                LCObject lc = (LCObject) o;
                name = firstNonEmpty(lc.getString("name"), lc.getString("title"));
                kind = lc.getString("kind");
                id = firstNonEmpty(lc.getString("id"), lc.getString("workId"), lc.getString("objectId"));
            } else {
                continue;
            }
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (TextUtils.isEmpty(id)) {
                id = ReaderBridge.extractFragment(name, null);
            }
            boolean locked = "author".equalsIgnoreCase(kind);
            if (locked) {
                author = cleanTitle(name);
            }
            out.add(new ChapterEntry(cleanTitle(name), id, "", locked, out.size(),
                    locked ? -1 : countPlayable(out), locked ? "" : author));
        }
        fillHrefs(out);
        return !out.isEmpty();
    }

    /**
     * Returns the first key whose trimmed value is non-empty and not the word null, else "".
     * Example: {name=" ", title="Ch 1"} gives "Ch 1".
     */
    private static String mapValue(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            String s = String.valueOf(value).trim();
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                return s;
            }
        }
        return "";
    }

    /**
     * Returns the first value that is non-empty and not the word null, trimmed; "" when none
     * qualifies or the array is null.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String s : values) {
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                return s.trim();
            }
        }
        return "";
    }

    /**
     * Uses the open Readium publication only when progress has no book id or its book id matches
     * the session's. The TOC is flattened depth-first, and the reading order is used only if the
     * TOC yields no titled links. On an exception, whatever rows were already added are still
     * reported as success.
     */
    private static boolean collectFromPublication(ReadProgress progress, List<ChapterEntry> out) {
        Publication publication;
        try {
            ReadiumSession session = ReadiumSession.INSTANCE;
            publication = session.getPublication();
            if (publication == null) {
                return false;
            }
            if (progress != null && !TextUtils.isEmpty(progress.bookId)
                    && !progress.bookId.equals(session.getBookId())) {
                return false;
            }
            List<Link> toc = publication.getTableOfContents();
            if (toc != null && !toc.isEmpty()) {
                addLinksRecursive(toc, out);
            }
            if (out.isEmpty()) {
                List<Link> table = publication.getReadingOrder();
                if (table != null) {
                    for (Link link : table) {
                        addLinkChapter(link, out);
                    }
                }
            }
            return !out.isEmpty();
        } catch (Throwable ignored) {
            return !out.isEmpty();
        }
    }

    /**
     * Stores a copy, so a later clear of the caller's list leaves the cache intact.
     */
    private static void cacheChapters(String currentKey, List<ChapterEntry> out) {
        if (TextUtils.isEmpty(currentKey) || out == null || out.isEmpty()) {
            return;
        }
        synchronized (lock) {
            cacheKey = currentKey;
            cachedChapters = new ArrayList<>(out);
        }
    }

    /**
     * Key form is bookId|filePath. Example: bookId "b1" with file "/data/b1.epub" gives
     * "b1|/data/b1.epub". A null progress gives "|path", and a failing session leaves the path
     * part empty.
     */
    private static String buildCacheKey(ReadProgress progress) {
        String bookId = progress == null ? "" : String.valueOf(progress.bookId);
        String filePath = "";
        try {
            filePath = ReadiumSession.INSTANCE.getFilePath();
        } catch (Throwable ignored) {
        }
        return bookId + "|" + filePath;
    }

    /**
     * 找到当前正在读 / 上次读到的章节条目的 listIndex。
     * 优先 workId 精确匹配，其次按标题或 progress.chapter 目录下标，最后直接把 chapter 当作下标。
     * 仅返回 isAuthorEntry == false 的下标；找不到返回 -1。
     */
    private static int findCurrentIndex(List<ChapterEntry> items, ReadProgress progress) {
        // Title hits and catalogIndex hits both overwrite bestIndex as the loop runs, so the last
        // hit in list order wins over earlier ones. Example: savedIndex 1 on [Author, Ch1 (cat 0),
        // Ch2 (cat 1)] returns 2.
        String workId = progress == null ? null
                : (progress.getWorks() == null ? null : progress.getWorks().getObjectId());
        String title = progress == null ? null
                : (progress.getWorks() == null ? null : progress.getWorks().getTitle());
        int savedIndex = progress == null ? -1 : progress.chapter;

        int bestIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            ChapterEntry entry = items.get(i);
            if (entry.isAuthorEntry) {
                continue;
            }
            if (!TextUtils.isEmpty(workId) && workId.equals(entry.objectId)) {
                return i;
            }
            if (sameTitle(title, entry.title)) {
                bestIndex = i;
            }
            if (savedIndex >= 0 && entry.catalogIndex == savedIndex) {
                bestIndex = i;
            }
        }
        if (bestIndex >= 0) {
            return bestIndex;
        }
        // 最后兜底：直接采用目录下标本身
        if (savedIndex >= 0 && savedIndex < items.size() && !items.get(savedIndex).isAuthorEntry) {
            return savedIndex;
        }
        return bestIndex;
    }

    /**
     * The getWorkById cloud function is called with workId. Its callback is posted to the main
     * thread and dropped if the token has changed meanwhile. The fetched title and a newline are
     * prefixed to the content, and the fetched Works is passed through instead of a newly built
     * one.
     */
    private static void fetchChapterFromServer(ChapterEntry entry, ReadProgress progress, int token) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", entry.objectId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                getHandler().post(() -> {
                    if (token != playToken) {
                        return;
                    }
                    if (works != null && !TextUtils.isEmpty(works.getContent())) {
                        openWorkChapter(entry,
                                (works.getTitle() == null ? "" : works.getTitle()) + "\n" + works.getContent(), progress, works);
                        return;
                    }
                    ToastUtils.showMessage("暂无法朗读该章");
                });
            }
        });
    }

    /**
     * 从当前章节按 direction 查找下一个有正文的章节并打开；
     * 本地没有正文时按 id 从服务器获取。
     */
    private static void stepChapter(ReadProgress baseProgress, int direction,
                                    int token, boolean movedOff) {
        // The list is built before the token check, so a stale step quits before any search.
        List<ChapterEntry> list = new ArrayList<>();
        collectChapters(baseProgress, list);
        if (token != playToken) {
            return;
        }
        ReadProgress latest = currentPlaybackState();
        // Playback may have moved on since the step was requested, so the player's latest progress
        // is preferred as the position to step from.
        ReadProgress progress = latest != null ? latest : baseProgress;
        int index = findCurrentIndex(list, progress);
        if (index < 0) {
            index = 0;
        }
        // With movedOff false the search always leaves the current row in the given direction;
        // with true the current row is kept unless it fails the structural check. The only caller
        // here passes false.
        if (!movedOff) {
            index = findNextPlayable(list, index, direction);
        } else if (!isPlayable(list.get(index), null)) {
            // A direction of 0 is treated as forward.
            index = findNextPlayable(list, index, direction == 0 ? 1 : direction);
        }
        // Same load, post or fetch sequence as in startPlayback, but it walks in the requested
        // direction.
        while (index >= 0) {
            if (token != playToken) {
                return;
            }
            ChapterEntry entry = list.get(index);
            String content = chapterText(entry, progress);
            if (isPlayable(entry, content)) {
                ReadProgress openProgress = progress;
                mainHandler.post(() -> {
                    if (token != playToken) {
                        return;
                    }
                    openChapter(entry, content, openProgress, null);
                });
                return;
            }
            if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(entry.objectId)
                    && !entry.objectId.contains("#")) {
                fetchChapterFromServer(entry, progress, token);
                return;
            }
            index = findNextPlayable(list, index, direction == 0 ? 1 : direction);
        }
        // The toast text follows the direction that ran off the end.
        mainHandler.post(() -> ToastUtils.showMessage(
                direction < 0 ? "已经是第一章" : "已经是最后一章"));
    }

    private static ReadProgress currentPlaybackState() {
        SpeechContent content = SpeechPlayer.getInstance().getSpeechContent();
        return content == null ? null : content.getProgress();
    }

    /**
     * Matches by identity first, then by equal cleaned title together with either both ids empty
     * or equal ids.
     */
    private static int indexOfChapter(List<ChapterEntry> items, ChapterEntry target) {
        if (target == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            ChapterEntry entry = items.get(i);
            if (entry == target) {
                return i;
            }
            if (sameTitle(target.title, entry.title)
                    && (TextUtils.isEmpty(target.objectId) && TextUtils.isEmpty(entry.objectId)
                    || TextUtils.equals(target.objectId, entry.objectId))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * direction = +1 向下一个可播放条目，-1 向上一个。返回 -1 表示没有更多可播放条目。
     */
    private static int findNextPlayable(List<ChapterEntry> items, int start, int direction) {
        if (items.isEmpty() || direction == 0) {
            return -1;
        }
        int delta = direction > 0 ? 1 : -1;
        int guard = 0;
        while (guard++ < items.size()) {
            start += delta;
            if (start < 0 || start >= items.size()) {
                return -1;
            }
            if (isPlayable(items.get(start), null)) {
                return start;
            }
        }
        return -1;
    }

    /**
     * 一章是否可被朗读：跳过作者行，跳过明显只有标题的章节，并跳过封面、版权、目录等前置页。
     */
    private static boolean isPlayable(ChapterEntry chapter, String chapterContent) {
        // A null content means only the structural check is done (author row, front matter).
        if (chapter == null || chapter.isAuthorEntry || isFrontMatter(chapter.title)) {
            return false;
        }
        if (chapterContent == null) {
            return true;
        }
        // Headings, whitespace and common punctuation are removed before measuring. Fewer than 2
        // characters is never playable, and more than 8 is always playable. Otherwise the text
        // must differ from the title, so a body that only repeats a short title such as 序言 is
        // rejected.
        String contentPlain = ParsedWorks.stripHeadings(chapterContent)
                .replaceAll("[\\s\u3000,.，。、:：]+", "");
        if (contentPlain.length() < 2) {
            return false;
        }
        String titlePlain = ParsedWorks.extractTitle(chapter.title)
                .replaceAll("[\\s\u3000,.，。、:：]+", "");
        return contentPlain.length() > 8 || TextUtils.isEmpty(titlePlain)
                || !contentPlain.equals(titlePlain);
    }

    /** 封面、版权页、目录等前置页，或空标题。 */
    private static boolean isFrontMatter(String title) {
        // The whole cleaned title must equal a listed word, so a title like 目录一 is not front
        // matter. Both ASCII and full-width spaces are removed first.
        String key = ParsedWorks.extractTitle(title).replaceAll("[\\s　]+", "");
        if (key.isEmpty()) {
            return true;
        }
        return "封面".equals(key) || "封面页".equals(key) || "封底".equals(key)
                || "版权".equals(key) || "版权页".equals(key) || "版权信息".equals(key)
                || "目录".equals(key) || "扉页".equals(key) || "插图".equals(key)
                || "献词".equals(key) || "书名页".equals(key) || "出版说明".equals(key);
    }

    /**
     * 把章节正文交给播放器播放；works 为 null 时用章节标题和正文新建。
     */
    private static void openChapter(ChapterEntry entry, String content,
                                    ReadProgress progress, Works works) {
        // Callers in this file reach this through the main handler, so SpeechPlayer is driven from
        // the UI thread.
        if (works == null) {
            works = new Works();
            works.setTitle(ParsedWorks.extractTitle(entry.title));
            works.setContent(content);
            if (!TextUtils.isEmpty(entry.objectId)) {
                works.setObjectId(entry.objectId);
            }
        }
        ParsedWorks.fillMissingFields(works, content);
        if (TextUtils.isEmpty(works.getAuthor()) && !TextUtils.isEmpty(entry.authorName)) {
            works.setAuthor(entry.authorName);
        }
        // A new ReadProgress copies the given one, and chapter becomes catalogIndex, or the list
        // index for rows without one.
        ReadProgress np = new ReadProgress();
        QuoteParser.propagateRecord(progress);
        np.mergeFrom(progress);
        np.chapter = entry.catalogIndex >= 0 ? entry.catalogIndex : entry.index;
        // A missing object id is resolved from the entry and the book id so that the played work
        // always carries one.
        if (TextUtils.isEmpty(works.getObjectId())) {
            works.setObjectId(QuoteParser.resolveObjectId(entry, np.bookId));
        }
        np.setWorks(works);
        np.setAuthor(content);

        SpeechContent spc = new SpeechContent();
        spc.setProgress(np);
        QuoteParser.refreshEntry(spc);
        SpeechPlayer.getInstance().setSpeechContent(spc);
        SpeechPlayer.getInstance().play();
    }

    /**
     * An empty cleaned title never matches, so two blank titles are not treated as the same.
     */
    private static boolean sameTitle(String a, String b) {
        String ca = BookSearchService.cleanText(a);
        String cb = BookSearchService.cleanText(b);
        return !TextUtils.isEmpty(ca) && ca.equals(cb);
    }

    /**
     * Called while the list is being built, so the result is the catalogIndex of the row about to
     * be added.
     */
    private static int countPlayable(List<ChapterEntry> items) {
        int count = 0;
        for (ChapterEntry e : items) {
            if (!e.isAuthorEntry) {
                count++;
            }
        }
        return count;
    }

    /** 取指定章节的正文：先从 BookSearch 取，再退到本地 epub。 */
    private static String chapterText(ChapterEntry entry, ReadProgress progress) {
        // BookSearchService is asked by title and catalogIndex (or list index); an empty answer
        // falls back to the epub. Never returns null.
        Book book = progress == null ? null : progress.getBook();
        String bookId = progress == null ? "" : progress.bookId;
        String hint = BookSearchService.findChapterContent(book, entry.title,
                entry.catalogIndex >= 0 ? entry.catalogIndex : entry.index);
        if (!TextUtils.isEmpty(hint)) {
            return hint;
        }
        String raw = readChapterFromEpub(entry, bookId);
        return raw == null ? "" : raw;
    }

    private static String readChapterFromEpub(ChapterEntry entry, String bookId) {
        // Lookup order is the href path, then the n-th HTML file by catalogIndex, then a title
        // search. Any exception while opening or reading the zip gives "".
        File file = resolveEpubFile(bookId);
        if (file == null) {
            return "";
        }
        String href = normalizeHref(entry.href);
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry target = findEntryByPath(zip, href);
            if (target == null) {
                if (entry.catalogIndex >= 0) {
                    // The n-th HTML file is taken in zip entry order, so it corresponds to the
                    // chapter when the archive stores chapters in reading order.
                    target = entryAtIndex(zip, entry.catalogIndex);
                }
            }
            if (target == null && !TextUtils.isEmpty(entry.title)) {
                target = findEntryByTitle(zip, entry.title);
            }
            if (target == null) {
                return "";
            }
            String raw = readEntryText(zip, target);
            return htmlToText(raw);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The session's file path is tried first, then bookId.epub in the reader's epub directory;
     * null if neither exists.
     */
    private static File resolveEpubFile(String bookId) {
        String filePath = ReadiumSession.INSTANCE.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file;
            }
        }
        if (!TextUtils.isEmpty(bookId)) {
            File file = new File(ReaderUtils.getEpubDir(), bookId + ".epub");
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * An exact entry name is tried first, then a scan for an equal name, a name ending in "/href",
     * an href ending in the name, or the same file name under any folder. Example: href
     * Text/ch1.xhtml matches OEBPS/Text/ch1.xhtml.
     */
    private static ZipEntry findEntryByPath(ZipFile zip, String href) {
        if (TextUtils.isEmpty(href)) {
            return null;
        }
        int slash = href.lastIndexOf('/');
        String fileName = slash >= 0 ? href.substring(slash + 1) : href;
        ZipEntry direct = zip.getEntry(href);
        if (direct != null) {
            return direct;
        }
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (name.equals(href) || name.endsWith("/" + href) || href.endsWith(name)
                    || !TextUtils.isEmpty(fileName) && name.endsWith("/" + fileName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Indexes into the HTML-only entries, in zip order.
     */
    private static ZipEntry entryAtIndex(ZipFile zip, int index) {
        List<ZipEntry> entries = htmlEntries(zip);
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    /**
     * Each HTML file is read and converted in full, but only its first 80 characters are compared,
     * with containment accepted in either direction after cleaning.
     */
    private static ZipEntry findEntryByTitle(ZipFile zip, String title) {
        String cleanTitle = BookSearchService.cleanText(title);
        if (TextUtils.isEmpty(cleanTitle)) {
            return null;
        }
        for (ZipEntry entry : htmlEntries(zip)) {
            String head = htmlToText(readEntryText(zip, entry));
            if (head.length() > 80) {
                head = head.substring(0, 80);
            }
            String text = BookSearchService.cleanText(head);
            if (!TextUtils.isEmpty(text) && (text.contains(cleanTitle) || cleanTitle.contains(text))) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The extension check is case-insensitive, and directories are skipped.
     */
    private static List<ZipEntry> htmlEntries(ZipFile zip) {
        List<ZipEntry> entries = new ArrayList<>();
        Enumeration<? extends ZipEntry> raw = zip.entries();
        while (raw.hasMoreElements()) {
            ZipEntry entry = raw.nextElement();
            String name = entry.getName().toLowerCase();
            if (entry.isDirectory()) {
                continue;
            }
            if (name.endsWith(".xhtml") || name.endsWith(".html") || name.endsWith(".htm")) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Bytes are decoded as UTF-8 whatever the file declares, and a read error gives "".
     */
    private static String readEntryText(ZipFile zip, ZipEntry entry) {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Untitled links are skipped. The id comes from extractFragment on the title, and the href
     * from the link's URL.
     */
    private static void addLinkChapter(Link link, List<ChapterEntry> out) {
        if (link == null) {
            return;
        }
        String title = link.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        out.add(new ChapterEntry(cleanTitle(title),
                ReaderBridge.extractFragment(title, null), linkHref(link),
                false, out.size(), countPlayable(out)));
    }

    /**
     * Rows that already have an href, and author rows, are left alone; for the others the first
     * publication row with the same cleaned title and a non-empty href supplies the path.
     */
    private static void fillHrefs(List<ChapterEntry> items) {
        Publication publication = ReadiumSession.INSTANCE.getPublication();
        if (publication == null) {
            return;
        }
        List<ChapterEntry> source = new ArrayList<>();
        addLinksRecursive(publication.getTableOfContents(), source);
        if (source.isEmpty()) {
            List<Link> table = publication.getReadingOrder();
            if (table != null) {
                for (Link link : table) {
                    addLinkChapter(link, source);
                }
            }
        }
        for (ChapterEntry entry : items) {
            if (entry.isAuthorEntry || !TextUtils.isEmpty(entry.href)) {
                continue;
            }
            for (ChapterEntry candidate : source) {
                if (sameTitle(entry.title, candidate.title)
                        && !TextUtils.isEmpty(candidate.href)) {
                    entry.href = candidate.href;
                    break;
                }
            }
        }
    }

    /**
     * Pre-order walk: a parent row is added before its children, so list indexes follow the
     * nesting order.
     */
    private static void addLinksRecursive(List<Link> links, List<ChapterEntry> out) {
        if (links == null) {
            return;
        }
        for (Link link : links) {
            addLinkChapter(link, out);
            addLinksRecursive(link.getChildren(), out);
        }
    }

    private static String cleanTitle(String title) {
        return ParsedWorks.extractTitle(title);
    }

    /**
     * Example: <p>A&amp;B</p><p>C</p> has its closers turned into newlines, its tags stripped,
     * &amp; decoded and the ends trimmed, giving A&B, a newline, then C.
     */
    private static String htmlToText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Order matters here. Script and style bodies go before the general tag strip so their
        // code never leaks into text. Block closers become newlines before tags vanish. &amp; is
        // decoded after &lt;/&gt;, so "&amp;lt;" ends as "&lt;", not "<". Finally, runs of 3+
        // newlines shrink to 2.
        return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?is)<br\\s*/?>", "\n")
                .replaceAll("(?is)</(p|div|h[1-6]|li|tr|blockquote|section|article|header)>", "\n")
                .replaceAll("(?is)<[^>]+>", "")
                .replace("&nbsp;", " ")
                .replace("&#160;", " ")
                .replace("&emsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace('\u00a0', ' ')
                .replace('\u3000', ' ')
                .replaceAll("[ \\t]+", " ")
                .replaceAll(" *\\n *", "\n")
                .replaceAll("\\n{3,}", "\n\n")
                .trim();
    }

    /** 主线程 handler。 */
    static Handler getHandler() {
        // Returns the same main-looper handler that the play and step paths use.
        return mainHandler;
    }

    /** 带着给定的 Works 打开章节并播放。 */
    static void openWorkChapter(ChapterEntry chapter, String content,
                                ReadProgress progress, Works works) {
        // Applies no play-token check itself; it simply opens the chapter with the given Works.
        openChapter(chapter, content, progress, works);
    }

    /** 返回章节目录。 */
    static List<ChapterEntry> listChapters(ReadProgress progress) {
        // Returns a fresh list on each call.
        List<ChapterEntry> out = new ArrayList<>();
        collectChapters(progress, out);
        return out;
    }
}
