/*
 * Searches one book for a keyword and reports chapter hits to a SearchListener, and also resolves
 * a chapter's full text and author-decorated titles. searchInBook runs on a background thread. It
 * gathers catalog-name hits (level 0) and content snippets (level 1) from a local text or EPUB
 * file. It prunes and caps them, posts the local list to the main thread, then calls the
 * searchBookContent cloud function, trying a second function call when the first yields nothing.
 * deliverResults merges the remote hits over the local ones and sends the final update with
 * searchFinished true. Parsed chapters for findChapterContent are cached in shared static state
 * guarded by cacheLock.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCatalog;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.fenrerex.reader.utils.EncodingDetector;
import com.valdafen.commonlib.api.CloudApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookSearchService {

    /**
     * Callback used by the public search methods; it may be called more than once per search.
     */
    public interface SearchListener {

        /**
         * searchFinished is false only for the first, local-only update of a searchInBook run that
         * will go on to query the server; every path ends with a call whose flag is true.
         */
        void onUpdate(List<ChapterInfo> results, boolean searchFinished);
    }

    /**
     * Maps catalog positions and compact titles to author names, built by buildAuthorLookup;
     * decorate reads both maps but never changes them.
     */
    public static final class AuthorLookup {

        /**
         * Catalog position to author, one entry per catalog item that resolved to a non-empty
         * author.
         */
        private final Map<Integer, String> authorsByIndex = new HashMap<>();

        /**
         * compactTitle form of an item name to author; when two items share a compact title the
         * first one seen keeps its author.
         */
        private final Map<String, String> authorsByTitle = new HashMap<>();

        /**
         * Returns the cleaned title, prefixed with its author and wrapped between the two marks
         * when an author is known. The index lookup is tried before the title lookup.
         */
        public String decorate(Integer catalogIndex, String title) {

            String display = cleanText(title);

            // The placeholder title and empty titles are never decorated.
            if (TextUtils.isEmpty(display) || "\u6b63\u6587".equals(display)) {



                return display;

            }

            int laquo = display.indexOf('\u300a');

            int raquo = display.indexOf('\u300b');

            // A title that already holds an opening mark before a closing mark counts as decorated
            // and is returned as is.
            if (laquo >= 0 && raquo > laquo) {



                return display;

            }

            // A null index skips straight to the title lookup, because "" fails the isEmpty check
            // below.
            String author = catalogIndex == null ? "" : authorsByIndex.get(catalogIndex);

            if (TextUtils.isEmpty(author)) {

                String titleAuthor = authorsByTitle.get(BookSearchService.compactTitle(display));

                if (!TextUtils.isEmpty(titleAuthor)) {

                    author = titleAuthor;

                }

            }

            // No wrapping when the title is the author's name or already starts with it. Example:
            // author "Li" with title "Li Bai poems" stays "Li Bai poems".
            if (!TextUtils.isEmpty(author) && !author.equals(display)

                    && !display.startsWith(author)) {

                return author + "\u300a" + display + "\u300b";

            }

            return display;

        }

    }

    /**
     * One parsed chapter of a book file; produced by the split and EPUB parsers and read by
     * collectContentMatches and findChapterContent.
     */
    private static final class ChapterEntry {

        String title;

        String content;

        /**
         * Zip entry name for EPUB chapters; null for chapters cut from plain text.
         */
        String path;

        /**
         * Position in the book catalog, or null when the parser could not tie the chapter to one.
         */
        Integer catalogIndex;

        /**
         * Usually catalogIndex + 1; for EPUB entries with no catalog match it is a running count
         * of such entries instead.
         */
        Integer chapterIndex;

    }

    /**
     * Cap on snippets per chapter and on level-1 results sharing one chapter key in
     * limitDuplicates.
     */
    private static final int maxDuplicates = 3;

    /**
     * Characters of context kept on each side of a keyword hit in extractSnippets.
     */
    private static final int contextRadius = 48;

    /**
     * Size cap for text files accepted by isUsableFile.
     */
    private static final long maxTextBytes = 16L * 1024L * 1024L;

    private static final long maxEpubBytes = 80L * 1024L * 1024L;

    /**
     * Main-thread handler; the listener updates that go through post arrive on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Multiline pattern for a whole chapter header line: up to 8 leading characters, the prefix
     * character, 1 to 10 digits or listed numeral characters, the suffix character, then up to 80
     * characters to line end.
     */
    private static final Pattern chapterHeaderPattern = Pattern.compile(

            "(?m)^.{0,8}\u7b2c[0-9\u96f6\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\u4f70\u4edf]{1,10}\u7ae0.{0,80}$");

    /**
     * Captures ASCII digits only between the same prefix and suffix, so headers numbered with the
     * other numeral characters yield no number.
     */
    private static final Pattern chapterNumberPattern = Pattern.compile(

            "\u7b2c\\s*([0-9]{1,10})\\s*\u7ae0");

    /**
     * Guards cacheKey and cachedChapters. The parse itself runs outside the lock, so two
     * concurrent callers can both parse and the last writer's list is kept.
     */
    private static final Object cacheLock = new Object();

    /**
     * Absolute path, length and modification time of the cached file joined by colons; a changed
     * file gets a new key.
     */
    private static String cacheKey;

    private static List<ChapterEntry> cachedChapters;

    private BookSearchService() {

    }

    /**
     * Adds a level-0 result for every catalog item whose name contains the keyword, ignoring case
     * under Locale.ROOT.
     */
    private static void addCatalogMatches(Book book, String keyword,

                                          List<ChapterInfo> results) {

        List<?> catalogs = book.getCatalog();

        if (catalogs == null) {

            return;

        }

        String lower = keyword.toLowerCase(Locale.ROOT);

        for (int index = 0; index < catalogs.size(); index++) {

            Object catalog = catalogs.get(index);

            String name = catalogName(catalog);

            if (TextUtils.isEmpty(name)) {

                continue;

            }

            if (!name.toLowerCase(Locale.ROOT).contains(lower)) {

                continue;

            }

            ChapterInfo result = new ChapterInfo();

            result.level = 0;

            result.name = cleanText(name);

            result.chapterId = result.name;

            // startPage holds the catalog position and endPage position + 1. These match the
            // chapter keys of level-1 hits, so removeSupersededEntries can drop this entry when a
            // snippet from the same chapter exists.
            result.startPage = index;

            result.endPage = index + 1;

            results.add(result);

        }

    }

    private static void addIfAbsent(List<String> values, String value) {

        if (TextUtils.isEmpty(value) || values.contains(value)) {

            return;

        }

        values.add(value);

    }

    /**
     * Same as addCatalogMatches but over caller-supplied title strings, which are normalized
     * first; positions are indexes in that list.
     */
    private static void addTitleMatches(List<String> titles, String keyword,

                                        List<ChapterInfo> results) {

        if (titles == null || titles.isEmpty()) {

            return;

        }

        String lower = keyword.toLowerCase(Locale.ROOT);

        for (int index = 0; index < titles.size(); index++) {

            String name = normalizeTitle(titles.get(index));

            if (TextUtils.isEmpty(name)) {

                continue;

            }

            if (!name.toLowerCase(Locale.ROOT).contains(lower)) {

                continue;

            }

            ChapterInfo result = new ChapterInfo();

            result.level = 0;

            result.name = name;

            result.chapterId = name;

            result.startPage = index;

            result.endPage = index + 1;

            results.add(result);

        }

    }

    /**
     * True when at least one value is in keys; an empty list gives false.
     */
    private static boolean containsAny(HashSet<String> keys, List<String> values) {

        for (String value : values) {

            if (keys.contains(value)) {

                return true;

            }

        }

        return false;

    }

    /**
     * Cleans a remote excerpt and marks it as partial with ellipses. Example: "foo" becomes
     * "…foo…", while "...foo" gains only a trailing ellipsis.
     */
    private static String buildSnippet(String snippet, String title) {

        String cleaned = cleanText(snippet);

        if (TextUtils.isEmpty(cleaned)) {

            return "";

        }

        // An excerpt equal to the title is returned without ellipses.
        if (TextUtils.equals(cleaned, title)) {

            return cleaned;

        }

        boolean prefix = !(cleaned.startsWith("\u2026") || cleaned.startsWith("..."));

        boolean postfix = !(cleaned.endsWith("\u2026") || cleaned.endsWith("..."));

        return (prefix ? "\u2026" : "") + cleaned + (postfix ? "\u2026" : "");

    }

    /**
     * Reads the display name from any of the three catalog item shapes; Map and LCObject items
     * fall back to "title" when "name" is missing. Any other type gives "".
     */
    public static String catalogName(Object target) {

        if (target instanceof BookCatalog) {

            return ((BookCatalog) target).name;

        }

        if (target instanceof Map) {

            Map<?, ?> map = (Map<?, ?>) target;

            Object value = map.get("name");

            if (value == null) {

                value = map.get("title");

            }

            return value == null ? "" : String.valueOf(value);

        }

        if (target instanceof LCObject) {

            LCObject object = (LCObject) target;

            String value = object.getString("name");

            if (TextUtils.isEmpty(value)) {

                value = object.getString("title");

            }

            return value == null ? "" : value;

        }

        return "";

    }

    /**
     * Finds keyword snippets in the chapter text of the book's file and appends them as level-1
     * results. It returns quietly when no usable file resolves or a text file reads as empty.
     */
    private static void collectContentMatches(Book book, String filePath,

                                              List<String> catalogs, String keyword,

                                              List<ChapterInfo> results) {

        File file = resolveFile(book, filePath);

        if (file == null) {

            return;

        }

        // Titles from the book catalog go in first; indexCatalog only adds caller titles whose
        // keys are not present yet, so the book's positions win on clashes.
        Map<String, Integer> titleIndex = buildTitleIndex(book);

        indexCatalog(titleIndex, catalogs);

        List<ChapterEntry> chapters;

        if (isEpub(file)) {

            chapters = parseEpubChapters(file, titleIndex);

        } else {

            String content = readTextFile(file);

            if (TextUtils.isEmpty(content)) {

                return;

            }

            // Plain text is first cut at the caller's catalog titles, searched in the raw text
            // before any HTML is stripped.
            chapters = splitByKeywords(content, catalogs);

            if (chapters.isEmpty()) {

                // Next come header-pattern splitting and then book-catalog splitting, both over
                // stripped text.
                String cleaned = stripHexIds(stripHtml(content));

                chapters = splitByHeaders(cleaned, titleIndex);

                if (chapters.isEmpty() && book != null) {

                    chapters = splitByCatalog(cleaned, book);

                }

                if (chapters.isEmpty()) {

                    ChapterEntry chapter = new ChapterEntry();

                    // Last resort is one chapter holding all the text, titled from the first
                    // caller title, else the first book catalog name, else the placeholder.
                    String firstTitle = catalogs == null || catalogs.isEmpty()

                            ? firstCatalogTitle(book) : catalogs.get(0);

                    chapter.title = normalizeTitle(firstTitle);

                    if (TextUtils.isEmpty(chapter.title)) {

                        chapter.title = "\u6b63\u6587";

                    }

                    chapter.content = stripHexIds(stripHtml(content));

                    chapter.catalogIndex = 0;

                    chapter.chapterIndex = 1;

                    chapters = new ArrayList<>();

                    chapters.add(chapter);

                }

            }

        }

        // Up to maxDuplicates snippets are taken per chapter.
        for (ChapterEntry chapter : chapters) {

            List<String> snippets = extractSnippets(chapter.content, keyword, maxDuplicates);

            boolean titleMatch = !TextUtils.isEmpty(chapter.title)

                    && chapter.title.toLowerCase(Locale.ROOT)

                    .contains(keyword.toLowerCase(Locale.ROOT));

            for (String snippet : snippets) {

                // When the title itself contains the keyword, a snippet whose cleaned text equals
                // the title is skipped, since it adds nothing beyond the title.
                if (titleMatch && TextUtils.equals(cleanText(snippet), chapter.title)) {

                    continue;

                }

                ChapterInfo result = new ChapterInfo();

                result.level = 1;

                result.name = chapter.title;

                result.chapterId = snippet;

                // result.title carries the EPUB entry path, and startPage/endPage carry the
                // chapter's catalogIndex/chapterIndex, either of which may be null.
                result.title = chapter.path;

                result.startPage = chapter.catalogIndex;

                result.endPage = chapter.chapterIndex;

                results.add(result);

            }

        }

    }

    /**
     * Key form of a title used by AuthorLookup. After cleanText it also removes plain and
     * ideographic spaces, which cleanText's ASCII-only \s split leaves behind, and maps the
     * full-width parentheses to ASCII ones.
     */
    private static String compactTitle(String text) {

        String clean = cleanText(text);

        if (TextUtils.isEmpty(clean)) {

            return "";

        }

        return clean.replace(" ", "")

                .replace("\u3000", "")

                .replace('\uff08', '(')

                .replace('\uff09', ')');

    }

    /**
     * Rebuilds extra as all of primary, in order, followed by extra's items whose resultKey is not
     * already present. Equal keys inside primary collapse to the last one, keeping the first one's
     * position.
     */
    private static void dedupeByKey(List<ChapterInfo> primary,

                                    List<ChapterInfo> extra) {

        LinkedHashMap<String, ChapterInfo> merged = new LinkedHashMap<>();

        for (ChapterInfo item : primary) {

            merged.put(resultKey(item), item);

        }

        for (ChapterInfo item : extra) {

            String key = resultKey(item);

            if (!merged.containsKey(key)) {

                merged.put(key, item);

            }

        }

        // extra is refilled in place, so the caller's list reference now holds the merged result.
        extra.clear();

        extra.addAll(merged.values());

    }

    /**
     * Sends the final update. With no remote hits the local list goes out unchanged and unsorted.
     */
    private static void deliverResults(List<ChapterInfo> remote,

                                       List<ChapterInfo> local,

                                       SearchListener listener) {

        List<ChapterInfo> merged = new ArrayList<>(local);

        // Remote hits come first in the merge and win on equal keys; the pruning, capping and sort
        // then run over the combined list.
        if (remote != null && !remote.isEmpty()) {

            dedupeByKey(remote, merged);

            removeSupersededEntries(merged);

            limitDuplicates(merged);

            // Collections.sort is stable, so items with equal page counts keep the
            // remote-then-local order.
            Collections.sort(merged, (left, right) -> Integer.compare(left.getPageCount(),

                    right.getPageCount()));

        }

        // Called on whatever thread runs the cloud callback; it is not posted through mainHandler.
        listener.onUpdate(merged, true);

    }

    /**
     * Digs a result list out of the many shapes a cloud response can take, returning null when
     * none is found.
     */
    private static List<?> unwrapList(Object raw) {

        if (raw instanceof List) {

            return (List<?>) raw;

        }

        if (raw instanceof JSONArray) {

            JSONArray array = (JSONArray) raw;

            List<Object> items = new ArrayList<>();

            for (int index = 0; index < array.length(); index++) {

                items.add(array.opt(index));

            }

            return items;

        }

        if (raw instanceof String) {

            String text = ((String) raw).trim();

            // Strings are parsed only when they look like a JSON array or object; a parse failure
            // yields null.
            if (text.startsWith("[")) {

                try {

                    return unwrapList(new JSONArray(text));

                } catch (Exception ignored) {

                    return null;

                }

            }

            if (text.startsWith("{")) {

                try {

                    return unwrapList(new JSONObject(text));

                } catch (Exception ignored) {

                    return null;

                }

            }

            return null;

        }

        // For map-like values the keys are tried in the order listed, recursively. Example:
        // {"data":{"hits":[a,b]}} resolves via data then hits to [a,b].
        Map<String, Object> map = asMap(raw);

        if (map == null) {

            return null;

        }

        String[] keys = new String[]{"result", "results", "hits", "data", "list"};

        for (String key : keys) {

            Object value = map.get(key);

            if (value == null) {

                continue;

            }

            List<?> items = unwrapList(value);

            if (items != null) {

                return items;

            }

        }

        return null;

    }

    /**
     * The downloaded EPUB is named by object id in the reader's EPUB directory and must be
     * non-empty and at most 80 MB.
     */
    private static File localEpubFile(Book book) {

        if (book == null || TextUtils.isEmpty(book.getObjectId())) {

            return null;

        }

        long maxSize = 80L * 1024L * 1024L;

        File file = new File(ReaderUtils.getEpubDir(), book.getObjectId() + ".epub");

        if (file.exists() && file.isFile() && file.length() > 0L && file.length() <= maxSize) {

            return file;

        }

        return null;

    }

    /**
     * Parses the book file into chapters for findChapterContent, reusing the last result when
     * path, size and modification time are unchanged.
     */
    private static List<ChapterEntry> loadChapters(Book book, File file) {

        // Only one file is cached at a time; a different book replaces the entry.
        String key = file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();

        synchronized (cacheLock) {

            if (key.equals(cacheKey) && cachedChapters != null) {

                return cachedChapters;

            }

        }

        List<ChapterEntry> chapters;

        if (isEpub(file)) {

            chapters = parseEpubChapters(file, buildTitleIndex(book));

        } else {

            // Unlike collectContentMatches, text files skip keyword splitting and go straight to
            // header, then catalog splitting.
            String content = stripHexIds(stripHtml(readTextFile(file)));

            if (TextUtils.isEmpty(content)) {

                chapters = new ArrayList<>();

            } else {

                chapters = splitByHeaders(content, buildTitleIndex(book));

                if (chapters.isEmpty()) {

                    chapters = splitByCatalog(content, book);

                }

                if (chapters.isEmpty()) {

                    // The single fallback chapter gets catalogIndex 0 but no chapterIndex.
                    ChapterEntry chapter = new ChapterEntry();

                    chapter.title = "\u6b63\u6587";

                    chapter.content = content;

                    chapter.catalogIndex = 0;

                    chapters = new ArrayList<>();

                    chapters.add(chapter);

                }

            }

        }

        synchronized (cacheLock) {

            cacheKey = key;

            cachedChapters = chapters;

        }

        return chapters;

    }

    /**
     * Title part of a header line: text after the first suffix character, cut before the first
     * star or '#' in either form, then cleaned.
     */
    private static String cleanTitle(String raw) {

        if (raw == null) {

            return "";

        }

        String value = raw.replace('\r', ' ').trim();

        // The cut is skipped when the suffix is the last character, so the whole line is kept.
        int chapterIndex = value.indexOf('\u7ae0');

        if (chapterIndex >= 0 && chapterIndex + 1 < value.length()) {

            value = value.substring(chapterIndex + 1);

        }

        // Example: a line "X Title*abc" keeps "X Title" before cleaning, whose whitespace removal
        // gives "XTitle".
        int star = indexOfEither(value, '\uff0a', '*');

        int hash = indexOfEither(value, '\uff03', '#');

        int end = value.length();

        if (star >= 0) {

            end = Math.min(end, star);

        }

        if (hash >= 0) {

            end = Math.min(end, hash);

        }

        return cleanText(value.substring(0, end));

    }

    /**
     * First h1 to h3 heading text, else the <title> text, each stripped of tags and cleaned; ""
     * when neither exists.
     */
    private static String extractHtmlTitle(String html) {

        if (TextUtils.isEmpty(html)) {

            return "";

        }

        Matcher heading = Pattern

                .compile("(?is)<h[1-3][^>]*>(.*?)</h[1-3]>").matcher(html);

        if (heading.find()) {

            return cleanText(stripHtml(heading.group(1)));

        }

        Matcher title = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);

        if (title.find()) {

            return cleanText(stripHtml(title.group(1)));

        }

        return "";

    }

    /**
     * Collects up to limit cleaned excerpts around case-insensitive keyword hits, with an ellipsis
     * on each side that was cut.
     */
    private static List<String> extractSnippets(String content, String keyword, int limit) {

        List<String> snippets = new ArrayList<>();

        String lowerContent = content.toLowerCase(Locale.ROOT);

        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);

        int searchFrom = 0;

        int previousEnd = 0;

        while (snippets.size() < limit) {

            int match = lowerContent.indexOf(lowerKeyword, searchFrom);

            if (match < 0) {

                break;

            }

            // Skip matches already covered by the previous snippet.
            if (match < previousEnd) {

                searchFrom = match + lowerKeyword.length();

                continue;

            }

            // Example: keyword length 2 found at 100 gives the window 52 to 150. A later hit at
            // 120 lies before previousEnd 150 and is skipped as already shown.
            int start = Math.max(0, match - contextRadius);

            int end = Math.min(content.length(), match + lowerKeyword.length() + contextRadius);

            boolean hasPrefix = start > 0;

            boolean hasSuffix = end < content.length();

            String snippet = cleanText(content.substring(start, end));

            if (TextUtils.isEmpty(snippet)) {

                searchFrom = match + lowerKeyword.length();

                continue;

            }

            // The ellipsis marks come from window bounds, not from the cleaned text, so a window
            // ending in whitespace still gets one.
            snippets.add((hasPrefix ? "\u2026" : "") + snippet

                    + (hasSuffix ? "\u2026" : ""));

            previousEnd = end;

            searchFrom = match + lowerKeyword.length();

        }

        return snippets;

    }

    /**
     * Lowest index of either character, or -1 when neither occurs.
     */
    private static int indexOfEither(String text, char first, char second) {

        int firstIndex = text.indexOf(first);

        int secondIndex = text.indexOf(second);

        if (firstIndex < 0) {

            return secondIndex;

        }

        if (secondIndex < 0) {

            return firstIndex;

        }

        return Math.min(firstIndex, secondIndex);

    }

    /**
     * Adds normalized list titles to index with their list positions; blank keys and keys already
     * present are skipped.
     */
    private static void indexCatalog(Map<String, Integer> index, List<String> catalogs) {

        if (index == null || catalogs == null) {

            return;

        }

        for (int position = 0; position < catalogs.size(); position++) {

            String key = normalizeTitle(catalogs.get(position));

            if (!TextUtils.isEmpty(key) && !index.containsKey(key)) {

                index.put(key, position);

            }

        }

    }

    private static String firstCatalogTitle(Book book) {

        if (book == null) {

            return "";

        }

        List<?> catalogs = book.getCatalog();

        if (catalogs == null || catalogs.isEmpty()) {

            return "";

        }

        return catalogName(catalogs.get(0));

    }

    /**
     * Every key a result can be matched on: chapter number when positive, catalog position, and
     * cleaned name.
     */
    private static List<String> keysOf(ChapterInfo result) {

        List<String> values = new ArrayList<>();

        if (result.endPage != null && result.endPage > 0) {

            values.add("c:" + result.endPage);

        }

        if (result.startPage != null) {

            values.add("k:" + result.startPage);

        }

        String title = cleanText(result.name);

        if (!TextUtils.isEmpty(title)) {

            values.add("t:" + title);

        }

        return values;

    }

    /**
     * Keeps at most maxDuplicates level-1 results per chapter key, first come first kept; other
     * levels are all kept.
     */
    private static void limitDuplicates(List<ChapterInfo> results) {

        Map<String, Integer> seen = new HashMap<>();

        List<ChapterInfo> kept = new ArrayList<>();

        String type;

        for (ChapterInfo result : results) {

            if (result.level != 1) {

                kept.add(result);

                continue;

            }

            // The key prefers endPage, then startPage, then name, so results with the same chapter
            // number share one cap even if their catalog positions differ.
            if (result.endPage != null) {

                type = "ch:" + result.endPage;

            } else if (result.startPage != null) {

                type = "ca:" + result.startPage;

            } else {

                type = "t:" + result.name;

            }

            int hits = seen.containsKey(type) ? seen.get(type) : 0;

            if (hits >= maxDuplicates) {

                continue;

            }

            seen.put(type, hits + 1);

            kept.add(result);

        }

        results.clear();

        results.addAll(kept);

    }

    /**
     * Picks the catalog title for an EPUB entry, returning "" when none fits.
     */
    private static String matchChapterName(String htmlTitle, String plain,

                                           Map<String, Integer> titleIndex) {

        String title = cleanText(htmlTitle);

        if (!TextUtils.isEmpty(title) && titleIndex.containsKey(title)) {

            return title;

        }

        String content = cleanText(plain);

        String best = "";

        // titleIndex is a HashMap, so when several keys relate to the HTML title by containment,
        // which one returns is unspecified.
        for (String key : titleIndex.keySet()) {

            if (TextUtils.isEmpty(key)) {

                continue;

            }

            if (!TextUtils.isEmpty(title) && (title.contains(key) || key.contains(title))) {

                return key;

            }

            // Without an HTML-title match the longest key found anywhere in the cleaned body wins.
            if (!content.startsWith(key) && !content.contains(key)) {

                continue;

            }

            if (key.length() > best.length()) {

                best = key;

            }

        }

        return best;

    }

    /**
     * Accepts HTML and XHTML entries by case-insensitive name, leaving out names that look like
     * navigation, table of contents or cover pages.
     */
    private static boolean isContentEntry(String name) {

        String value = name == null ? "" : name.toLowerCase(Locale.ROOT);

        if (!(value.endsWith(".xhtml") || value.endsWith(".html") || value.endsWith(".htm"))) {

            return false;

        }

        return !value.contains("/nav.") && !value.endsWith("nav.xhtml")

                && !value.endsWith("nav.html")

                && !value.contains("toc.xhtml")

                && !value.contains("toc.html")

                && !value.endsWith(".ncx")

                && !value.contains("cover");

    }

    private static boolean isEpub(File file) {

        return file != null && file.getName().toLowerCase(Locale.ROOT).endsWith(".epub");

    }

    /**
     * Existing regular file, non-empty, at most maxTextBytes.
     */
    private static boolean isUsableFile(File file) {

        return file.exists() && file.isFile() && file.length() > 0L

                && file.length() <= maxTextBytes;

    }

    /**
     * cleanTitle, falling back to the cleaned raw text when that is empty. Example: "*Intro" cuts
     * to "" at the star, so cleanText gives "Intro".
     */
    private static String normalizeTitle(String raw) {

        String title = cleanTitle(raw);

        if (!TextUtils.isEmpty(title)) {

            return title;

        }

        return cleanText(raw);

    }

    /**
     * Returns the digits between the prefix and suffix as a number, or null when absent or too
     * large for an int.
     */
    private static Integer parseChapterNumber(String text) {

        Matcher matcher = chapterNumberPattern.matcher(text == null ? "" : text);

        if (!matcher.find()) {

            return null;

        }

        try {

            return Integer.parseInt(matcher.group(1));

        } catch (Exception ignored) {

            return null;

        }

    }

    /**
     * Maps each cleaned catalog name to its first position; empty for a null book or catalog.
     */
    private static Map<String, Integer> buildTitleIndex(Book book) {

        Map<String, Integer> index = new HashMap<>();

        if (book == null) {

            return index;

        }

        List<?> catalogs = book.getCatalog();

        if (catalogs == null) {

            return index;

        }

        for (int position = 0; position < catalogs.size(); position++) {

            String title = cleanText(catalogName(catalogs.get(position)));

            if (TextUtils.isEmpty(title) || index.containsKey(title)) {

                continue;

            }

            index.put(title, position);

        }

        return index;

    }

    /**
     * Views a catalog or response item as a map. LCObject and JSONObject data are copied into a
     * new HashMap, while a Map is cast and returned itself.
     */
    private static Map<String, Object> asMap(Object target) {

        if (target instanceof Map) {

            return (Map<String, Object>) target;

        }

        if (target instanceof LCObject) {

            return new HashMap<>(((LCObject) target).getServerData());

        }

        if (target instanceof JSONObject) {

            JSONObject json = (JSONObject) target;

            Map<String, Object> map = new HashMap<>();

            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                map.put(key, json.opt(key));

            }

            return map;

        }

        return null;

    }

    /**
     * Normalizes text for display and comparison. It strips hex ids, removes number-style chapter
     * markers and runs of two or more decoration characters, and drops all ASCII whitespace. It
     * then trims decoration and hex runs of six or more characters from both ends. Example: "  ##
     * Foo bar ##" becomes "Foobar".
     */
    public static String cleanText(String text) {

        if (text == null) {

            return "";

        }

        // Carriage returns become newlines and tabs become spaces before the split, so all of them
        // vanish there.
        String normalized = stripHexIds(text.replace('\r', '\n').replace('\t', ' '));

        String clean = normalized

                .replaceAll("\u7b2c\\s*\\d+\\s*\u7ae0", "")

                .replaceAll("[#*\u00b7\u2022]{2,}", "");

        StringBuilder result = new StringBuilder();

        // Parts are joined with no separator, so "Foo bar" becomes "Foobar"; titles compared after
        // cleaning ignore word spacing.
        for (String part : clean.split("[\\s\\n]+")) {

            if (!part.isEmpty()) {

                result.append(part);

            }

        }

        // Last step also strips leading ellipsis characters, so "…abc" becomes "abc".
        return result.toString()

                .replaceAll("^[*#\u00b7\u2022|/]+|[*#\u00b7\u2022|/]+$", "")

                .replaceAll("^[0-9a-fA-F]{6,}", "")

                .replaceAll("[0-9a-fA-F]{6,}$", "")

                .replaceAll("^[*#\u00b7\u2022|/\u2026]+|[*#\u00b7\u2022|/]+$", "");

    }

    /**
     * Removes '#' (either form) followed by 8 to 24 hex digits, and standalone hex runs of 16 to
     * 24 digits not touching other hex digits.
     */
    private static String stripHexIds(String text) {

        if (TextUtils.isEmpty(text)) {

            return text;

        }

        return text

                .replaceAll("[\uff03#][0-9a-fA-F]{8,24}", "")

                .replaceAll("(?i)(?<![0-9a-fA-F])[0-9a-fA-F]{16,24}(?![0-9a-fA-F])", "");

    }

    /**
     * Walks the catalog in order, carrying the name of the latest "author" item down to the items
     * that follow it.
     */
    public static AuthorLookup buildAuthorLookup(Book book) {

        AuthorLookup lookup = new AuthorLookup();

        if (book == null) {

            return lookup;

        }

        List<?> catalogs = book.getCatalog();

        if (catalogs == null || catalogs.isEmpty()) {

            return lookup;

        }

        String currentAuthor = "";

        for (int index = 0; index < catalogs.size(); index++) {

            Object catalog = catalogs.get(index);

            String kind = catalogKind(catalog);

            String name = cleanText(catalogName(catalog));

            if ("author".equals(kind)) {

                currentAuthor = name;

                continue;

            }

            // Any other level-0 item that is not a "work" ends the current author's section.
            if (catalogLevel(catalog) == 0 && !"work".equals(kind)) {

                currentAuthor = "";

                continue;

            }

            // An author field on the item itself takes precedence over the carried section author.
            String author = cleanText(getFirstField(catalog, "author", "authorName"));

            if (TextUtils.isEmpty(author)) {

                author = currentAuthor;

            }

            if (TextUtils.isEmpty(author)) {

                continue;

            }

            lookup.authorsByIndex.put(index, author);

            String key = compactTitle(name);

            // Only the first author seen for a compact title is kept.
            if (!TextUtils.isEmpty(key) && !lookup.authorsByTitle.containsKey(key)) {

                lookup.authorsByTitle.put(key, author);

            }

        }

        return lookup;

    }

    /**
     * Rebuilds the lookup, walking the full catalog, on every call; buildAuthorLookup returns one
     * that can be reused.
     */
    public static String formatAuthorTitle(Book book, Integer catalogIndex, String title) {

        return buildAuthorLookup(book).decorate(catalogIndex, title);

    }

    /**
     * Returns the full text of one chapter of the book's file, or "" when no file or chapter is
     * available.
     */
    public static String findChapterContent(Book book, String chapterTitle,

                                            int catalogIndex) {

        if (book == null) {

            return "";

        }

        File file = resolveBookFile(book);

        if (file == null) {

            return "";

        }

        List<ChapterEntry> chapters = loadChapters(book, file);

        if (chapters == null || chapters.isEmpty()) {

            return "";

        }

        String title = cleanText(chapterTitle);

        ChapterEntry fallback = null;

        for (ChapterEntry chapter : chapters) {

            String current = cleanText(chapter.title);

            // An exact cleaned-title match returns at once.
            if (!title.isEmpty() && title.equals(current)) {

                return chapter.content;

            }

            // A containment match in either direction is remembered only if nothing was remembered
            // earlier.
            if (fallback == null && !title.isEmpty()

                    && (current.contains(title) || title.contains(current))) {

                fallback = chapter;

            }

            // A catalogIndex match overrides any earlier fallback, and later ones override earlier
            // ones.
            if (chapter.catalogIndex != null && chapter.catalogIndex == catalogIndex) {

                fallback = chapter;

            }

        }

        if (fallback != null && !TextUtils.isEmpty(fallback.content)) {

            return fallback.content;

        }

        // Without a usable fallback, catalogIndex is used as a position in the chapter list, else
        // the first chapter.
        if (catalogIndex >= 0 && catalogIndex < chapters.size()) {

            return chapters.get(catalogIndex).content;

        }

        return chapters.get(0).content;

    }

    /**
     * Delegates with no local path and no caller titles, so text comes from the file resolved for
     * the book.
     */
    public static void searchBookSimple(Book book, String keyword, boolean unused,

                                        SearchListener listener) {

        searchInBook(book, null, null, keyword, unused, listener);

    }

    /**
     * Searches only catalog names and the server; the catalog pass runs on the calling thread.
     */
    public static void searchCatalog(Book book, String keyword, SearchListener listener) {

        if (listener == null) {

            return;

        }

        String text = keyword == null ? "" : keyword.trim();

        if (TextUtils.isEmpty(text) || book == null

                || TextUtils.isEmpty(book.getObjectId())) {

            // Empty keywords and books without an object id get one empty, finished update on the
            // main thread.
            mainHandler.post(() -> listener.onUpdate(new ArrayList<>(), true));

            return;

        }

        List<ChapterInfo> results = new ArrayList<>();

        try {

            addCatalogMatches(book, text, results);

        } catch (Exception ignored) {

            // Continue with the catalog matches found so far.

        }

        // Local catalog hits are only pruned and sorted later if the server returns hits.
        searchRemote(book, text, results, listener);

    }

    /**
     * Main entry point: local search on a new thread, then the server search when the book has an
     * object id.
     */
    public static void searchInBook(Book book, String localFilePath, List<String> catalogs,

                                    String keyword, boolean unused,

                                    SearchListener listener) {

        if (listener == null) {

            return;

        }

        String text = keyword == null ? "" : keyword.trim();

        // The caller's list is copied so the worker thread does not read the original.
        List<String> safeCatalogs = catalogs == null ? new ArrayList<>() : new ArrayList<>(catalogs);

        if (TextUtils.isEmpty(text) || (book == null && TextUtils.isEmpty(localFilePath))) {

            mainHandler.post(() -> listener.onUpdate(new ArrayList<>(), true));

            return;

        }

        // Level-0 title hits are gathered before content hits so removeSupersededEntries can drop
        // them in favor of matching snippets.
        new Thread(() -> {

            List<ChapterInfo> results = new ArrayList<>();

            boolean canSearchRemote = false;

            try {

                if (book != null) {

                    addCatalogMatches(book, text, results);

                }

                addTitleMatches(safeCatalogs, text, results);

                collectContentMatches(book, localFilePath, safeCatalogs, text, results);

                removeSupersededEntries(results);

                limitDuplicates(results);

                // Set only after all local steps succeed; after an exception the partial local
                // list is sent as finished and the server is not asked.
                canSearchRemote = book != null && !TextUtils.isEmpty(book.getObjectId());

            } catch (Exception ignored) {

                // Return whatever local results were found before the failure.

            }

            // The main-thread update gets its own copy, and snapshot is passed on as the local
            // list for the remote merge.
            List<ChapterInfo> snapshot = new ArrayList<>(results);

            boolean finished = !canSearchRemote;

            mainHandler.post(() -> listener.onUpdate(new ArrayList<>(snapshot), finished));

            if (canSearchRemote) {

                searchRemote(book, text, snapshot, listener);

            }

        }).start();

    }

    /**
     * Handles the primary cloud call; it keeps the params so the fallback call can resend them.
     */
    private static final class SearchCallback extends FunctionCallback<Object> {

        final Book book;

        final List<ChapterInfo> results;

        final SearchListener listener;

        final Map<String, Object> params;

        SearchCallback(Book book, List<ChapterInfo> results,

                       SearchListener listener, Map<String, Object> params) {

            this.book = book;

            this.results = results;

            this.listener = listener;

            this.params = params;

        }

        @Override

        public void done(Object response, LCException error) {

            // A failed call is treated like an empty result, which also triggers the fallback.
            List<ChapterInfo> remote = error == null

                    ? parseRemoteResults(book, response) : new ArrayList<>();

            if (!remote.isEmpty()) {

                deliverResults(remote, results, listener);

                return;

            }

            // No remote hits: ask the cloud function again through the fallback call.
            CloudApi.callFunctionFallback("searchBookContent", params, new RemoteFallbackCallback(this));

        }

    }

    /**
     * Handles the fallback call, whose outcome always ends the search.
     */
    private static final class RemoteFallbackCallback extends FunctionCallback<Object> {

        final SearchCallback owner;

        RemoteFallbackCallback(SearchCallback owner) {

            this.owner = owner;

        }

        @Override

        public void done(Object response, LCException error) {

            // Errors are not checked; a null or unrecognized response parses to an empty list, and
            // deliverResults then sends the local hits as finished.
            List<ChapterInfo> remote = parseRemoteResults(owner.book, response);

            deliverResults(remote, owner.results, owner.listener);

        }

    }

    /**
     * Starts the asynchronous cloud search; its callbacks deliver the final update.
     */
    private static void searchRemote(Book book, String keyword,

                                     List<ChapterInfo> localResults,

                                     SearchListener listener) {

        if (TextUtils.isEmpty(book.getObjectId())) {

            mainHandler.post(() -> listener.onUpdate(localResults, true));

            return;

        }

        Map<String, Object> params = buildSearchParams(book, keyword);

        CloudApi.callFunction("searchBookContent", params,

                new SearchCallback(book, localResults, listener, params));

    }

    /**
     * Request body for searchBookContent.
     */
    private static Map<String, Object> buildSearchParams(Book book, String keyword) {

        Map<String, Object> params = new HashMap<>();

        params.put("bookId", book.getObjectId());

        params.put("keyword", keyword);

        // tr is 0 in standard text mode and 1 otherwise.
        params.put("tr", XichuangzhuApplication.getInstance().isStandardTextMode() ? 0 : 1);

        params.put("fullBook", true);

        params.put("includeLocked", true);

        return params;

    }

    /**
     * Converts a cloud response into level-1 results, skipping items that are not map-like or lack
     * both a title and an excerpt.
     */
    private static List<ChapterInfo> parseRemoteResults(Book book, Object raw) {

        List<ChapterInfo> results = new ArrayList<>();

        List<?> list = unwrapList(raw);

        if (list == null) {

            return results;

        }

        // The catalog title index is built lazily, only when an item lacks a catalog position.
        Map<String, Integer> titleToIndex = null;

        for (Object item : list) {

            Map<String, Object> map = asMap(item);

            if (map == null) {

                continue;

            }

            // Field names are tried in order and the first non-empty wins; numeric values become
            // text.
            String title = cleanText(getFirstString(map, "title", "chapterTitle",

                    "name", "chapter"));

            String body = buildSnippet(getFirstString(map, "snippet", "highlight",

                    "excerpt", "text", "content", "body"), title);

            // With no excerpt the title doubles as the snippet.
            if (TextUtils.isEmpty(body)) {

                body = title;

            }

            if (TextUtils.isEmpty(body)) {

                continue;

            }

            ChapterInfo result = new ChapterInfo();

            result.level = 1;

            result.name = TextUtils.isEmpty(title) ? "\u6b63\u6587" : title;

            result.chapterId = body;

            result.startPage = toInteger(getFirstValue(map, "catalogIndex", "index"));

            result.endPage = toInteger(getFirstValue(map, "chapterIndex", "chapter"));

            // Missing positions are recovered by exact cleaned-title lookup in the book catalog.
            if (result.startPage == null && !TextUtils.isEmpty(title)) {

                if (titleToIndex == null) {

                    titleToIndex = buildTitleIndex(book);

                }

                if (titleToIndex.containsKey(title)) {

                    result.startPage = titleToIndex.get(title);

                }

            }

            // Example: catalogIndex 4 with no chapter index gives endPage 5, matching the local
            // chapterIndex convention.
            if (result.endPage == null && result.startPage != null) {

                result.endPage = result.startPage + 1;

            }

            results.add(result);

        }

        return results;

    }

    /**
     * Drops level-0 results that share any key with a level-1 result, so a chapter listed by name
     * disappears once a snippet from it is present.
     */
    private static void removeSupersededEntries(List<ChapterInfo> results) {

        HashSet<String> allowed = new HashSet<>();

        for (ChapterInfo result : results) {

            if (result.level == 1) {

                allowed.addAll(keysOf(result));

            }

        }

        // With no level-1 results nothing is removed.
        if (allowed.isEmpty()) {

            return;

        }

        List<ChapterInfo> kept = new ArrayList<>();

        for (ChapterInfo result : results) {

            if (result.level == 0 && containsAny(allowed, keysOf(result))) {

                continue;

            }

            kept.add(result);

        }

        results.clear();

        results.addAll(kept);

    }

    private static String getFirstString(Map<String, Object> map, String... keys) {

        Object value = getFirstValue(map, keys);

        return value == null ? "" : String.valueOf(value);

    }

    /**
     * First value whose text form is non-empty, else null.
     */
    private static Object getFirstValue(Map<String, Object> map, String... keys) {

        for (String key : keys) {

            Object value = map.get(key);

            if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {

                return value;

            }

        }

        return null;

    }

    /**
     * First non-empty string field among keys on a Map or LCObject; other types give "".
     */
    private static String getFirstField(Object target, String... keys) {

        if (keys == null) {

            return "";

        }

        for (String key : keys) {

            String value = getStringField(target, key);

            if (!TextUtils.isEmpty(value)) {

                return value;

            }

        }

        return "";

    }

    private static String getStringField(Object target, String key) {

        if (target instanceof Map) {

            Object value = ((Map<?, ?>) target).get(key);

            return value == null ? "" : String.valueOf(value);

        }

        if (target instanceof LCObject) {

            String value = ((LCObject) target).getString(key);

            return value == null ? "" : value;

        }

        return "";

    }

    /**
     * Catalog nesting level, defaulting to 0 when missing or unparsable.
     */
    static int catalogLevel(Object item) {

        if (item instanceof BookCatalog) {

            return ((BookCatalog) item).level;

        }

        if (item instanceof Map) {

            Integer level = toInteger(((Map<?, ?>) item).get("level"));

            return level == null ? 0 : level;

        }

        if (item instanceof LCObject) {

            Object raw = ((LCObject) item).get("level");

            Integer level = toInteger(raw);

            return level == null ? 0 : level;

        }

        return 0;

    }

    /**
     * Catalog item kind such as "author" or "work", or "" when absent.
     */
    static String catalogKind(Object item) {

        if (item instanceof BookCatalog) {

            return ((BookCatalog) item).kind;

        }

        if (item instanceof Map) {

            Object raw = ((Map<?, ?>) item).get("kind");

            return raw == null ? "" : String.valueOf(raw);

        }

        if (item instanceof LCObject) {

            String kind = ((LCObject) item).getString("kind");

            return kind == null ? "" : kind;

        }

        return "";

    }

    /**
     * Identity used by dedupeByKey: chapter key, level and the snippet with whitespace collapsed.
     * The same snippet at another level or in another chapter is kept apart.
     */
    private static String resultKey(ChapterInfo result) {

        String type;

        if (result.endPage != null && result.endPage > 0) {

            type = "ch:" + result.endPage;

        } else if (result.startPage != null) {

            type = "ca:" + result.startPage;

        } else {

            type = "t:" + result.name;

        }

        String chapter = result.chapterId == null ? ""

                : result.chapterId.replaceAll("\\s+", " ").trim();

        return type + "|" + result.level + "|" + chapter;

    }

    /**
     * Finds the local file holding the book's text, or null.
     */
    private static File resolveBookFile(Book book) {

        if (book == null) {

            return null;

        }

        File local = localEpubFile(book);

        // Use the local EPUB directly when the book has an EPUB source.

        if (local != null && !TextUtils.isEmpty(book.getEpubUrl())) {

            return local;

        }

        // Candidate file names in order: title, title field, translated title field, object id,
        // with empties and repeats skipped.
        List<String> names = new ArrayList<>();

        addIfAbsent(names, book.getTitle());

        addIfAbsent(names, book.getString("title"));

        addIfAbsent(names, book.getString("titleTr"));

        addIfAbsent(names, book.getObjectId());

        File dir = new File(ReaderUtils.getBookDir());

        for (String name : names) {

            File file = new File(dir, ReaderUtils.encodeFileName(name));

            if (isUsableFile(file)) {

                return file;

            }

            // For each name a copy with a fixed suffix is tried after the plain name.
            File trial = new File(dir, ReaderUtils.encodeFileName(name) + "_\u8bd5\u8bfb");

            if (isUsableFile(trial)) {

                return trial;

            }

        }

        // Falls back to the downloaded EPUB even when the book records no EPUB URL.
        return localEpubFile(book);

    }

    /**
     * An explicit path wins when it names a usable file; otherwise the book's own file is
     * resolved.
     */
    private static File resolveFile(Book book, String localFilePath) {

        if (!TextUtils.isEmpty(localFilePath)) {

            File file = new File(localFilePath);

            if (isUsableFile(file)) {

                return file;

            }

        }

        return resolveBookFile(book);

    }

    /**
     * Reads every content entry of the EPUB as a chapter, returning the chapters parsed before any
     * failure.
     */
    private static List<ChapterEntry> parseEpubChapters(File file,

                                                        Map<String, Integer> titleIndex) {

        List<ChapterEntry> chapters = new ArrayList<>();

        ZipFile zip = null;

        try {

            zip = new ZipFile(file);

            List<ZipEntry> entries = new ArrayList<>();

            Enumeration<? extends ZipEntry> enumerator = zip.entries();

            while (enumerator.hasMoreElements()) {

                ZipEntry entry = enumerator.nextElement();

                if (entry.isDirectory() || !isContentEntry(entry.getName())) {

                    continue;

                }

                entries.add(entry);

            }

            // Order follows entry names alone, case-insensitively. Example: "ch10.xhtml" sorts
            // before "ch2.xhtml".
            Collections.sort(entries, (left, right) ->

                    left.getName().compareToIgnoreCase(right.getName()));

            // Counts entries without a catalog match, giving them chapter numbers 1, 2, ... in
            // sorted order.
            int fallbackIndex = 0;

            for (ZipEntry entry : entries) {

                String html = readZipEntry(zip, entry);

                String text = stripHexIds(stripHtml(html));

                // Entries with no visible text are skipped and get no number.
                if (TextUtils.isEmpty(text.trim())) {

                    continue;

                }

                String htmlTitle = extractHtmlTitle(html);

                String title = matchChapterName(htmlTitle, text, titleIndex);

                if (TextUtils.isEmpty(title)) {

                    title = !TextUtils.isEmpty(htmlTitle) ? htmlTitle : "\u6b63\u6587";

                }

                ChapterEntry chapter = new ChapterEntry();

                chapter.title = title;

                chapter.content = text;

                chapter.path = entry.getName();

                // The catalog position is looked up by the chosen title, then by the raw HTML
                // title.
                Integer catalogIndex = titleIndex.get(cleanText(title));

                if (catalogIndex == null && !TextUtils.isEmpty(htmlTitle)) {

                    catalogIndex = titleIndex.get(cleanText(htmlTitle));

                }

                chapter.catalogIndex = catalogIndex;

                if (catalogIndex != null) {

                    chapter.chapterIndex = catalogIndex + 1;

                } else {

                    fallbackIndex++;

                    chapter.chapterIndex = fallbackIndex;

                }

                chapters.add(chapter);

            }

        } catch (Exception ignored) {

            // Return whatever chapters were parsed before the failure.

        } finally {

            try {

                if (zip != null) {

                    zip.close();

                }

            } catch (Exception ignored) {

                // Ignore close failures.

            }

        }

        return chapters;

    }

    /**
     * Reads a whole text file and decodes it with the detected charset, or UTF-8 when detection
     * fails; any error yields "".
     */
    private static String readTextFile(File file) {

        FileInputStream input = null;

        try {

            input = new FileInputStream(file);

            // The buffer is sized to the full file length; callers only pass files that passed
            // isUsableFile or are EPUBs handled elsewhere.
            byte[] buffer = new byte[(int) file.length()];

            int read = input.read(buffer);

            if (read <= 0) {

                return "";

            }

            String charset = "UTF-8";

            try {

                charset = EncodingDetector.detectCharset(file.getAbsolutePath()).getName();

            } catch (Exception ignored) {

                // Default to UTF-8 when detection is unavailable.

            }

            // Only the bytes returned by the single read call are decoded.
            return new String(buffer, 0, read, Charset.forName(charset));

        } catch (Exception ignored) {

            return "";

        } finally {

            try {

                if (input != null) {

                    input.close();

                }

            } catch (Exception ignored) {

                // Ignore close failures.

            }

        }

    }

    /**
     * Reads an entry as UTF-8 text, returning "" on any error.
     */
    private static String readZipEntry(ZipFile zip, ZipEntry entry) {

        InputStream input = null;

        try {

            input = zip.getInputStream(entry);

            // entry.getSize() is -1 when unknown; the max keeps the capacity at least 1.
            int capacity = Math.max(1, (int) entry.getSize());

            byte[] data = new byte[capacity];

            // Known sizes up to 4 MB are read in a loop into an exact buffer, since one read may
            // return fewer bytes.
            if (entry.getSize() > 0 && entry.getSize() <= 4 * 1024 * 1024) {

                int read = 0;

                while (read < capacity) {

                    int part = input.read(data, read, capacity - read);

                    if (part <= 0) {

                        break;

                    }

                    read += part;

                }

                return read > 0 ? new String(data, 0, read, Charset.forName("UTF-8")) : "";

            }

            // Unknown or large size: read in chunks up to the 4 MB cap.
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];

            int total = 0;

            while (true) {

                int read = input.read(buffer);

                // The cap is checked before writing each chunk, so the output can pass 4 MB by
                // less than one 4096-byte chunk.
                if (read <= 0 || total >= 4 * 1024 * 1024) {

                    break;

                }

                output.write(buffer, 0, read);

                total += read;

            }

            return output.toString("UTF-8");

        } catch (Exception ignored) {

            return "";

        } finally {

            try {

                if (input != null) {

                    input.close();

                }

            } catch (Exception ignored) {

                // Ignore close failures.

            }

        }

    }

    /**
     * Text without '<' is returned unchanged, so its entities stay encoded. Script and style
     * blocks go first, so their code doesn't leak into the text. &amp; is decoded last, so
     * "&amp;lt;" becomes "&lt;", not "<".
     */
    private static String stripHtml(String html) {

        if (TextUtils.isEmpty(html) || html.indexOf('<') < 0) {

            return html;

        }

        return html

                .replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")

                .replaceAll("(?is)<[^>]+>", "")

                .replace("&nbsp;", " ")

                .replace("&lt;", "<")

                .replace("&gt;", ">")

                .replace("&amp;", "&")

                .replace("&quot;", "\"")

                .replace("&#39;", "'")

                .replace("&ldquo;", "\u201c")

                .replace("&rdquo;", "\u201d")

                .replace("&mdash;", "\u2014")

                .replace("&hellip;", "\u2026");

    }

    /**
     * Numbers are truncated to int, so 3.9 becomes 3; strings must parse as a plain int; anything
     * else gives null.
     */
    private static Integer toInteger(Object value) {

        if (value instanceof Number) {

            return ((Number) value).intValue();

        }

        if (value instanceof String) {

            try {

                return Integer.parseInt((String) value);

            } catch (Exception ignored) {

                return null;

            }

        }

        return null;

    }

    /**
     * Splits text at catalog names found in order, each chapter running to the next found name.
     */
    private static List<ChapterEntry> splitByCatalog(String content, Book book) {

        List<?> catalogs = book.getCatalog();

        List<ChapterEntry> chapters = new ArrayList<>();

        if (catalogs == null || catalogs.isEmpty()) {

            return chapters;

        }

        List<int[]> positions = new ArrayList<>();

        List<Integer> indexes = new ArrayList<>();

        List<String> titles = new ArrayList<>();

        int previous = 0;

        for (int index = 0; index < catalogs.size(); index++) {

            String title = cleanText(catalogName(catalogs.get(index)));

            // Names shorter than two characters are skipped, as they would match almost anywhere.
            if (TextUtils.isEmpty(title) || title.length() < 2) {

                continue;

            }

            // Searching from the previous match keeps chapters in reading order; a name found only
            // earlier falls back to its first occurrence.
            int position = content.indexOf(title, previous);

            if (position < 0) {

                position = content.indexOf(title);

            }

            if (position < 0) {

                continue;

            }

            positions.add(new int[]{position, position + title.length()});

            indexes.add(index);

            titles.add(title);

            previous = position + title.length();

        }

        for (int index = 0; index < positions.size(); index++) {

            int start = positions.get(index)[0];

            int end = index + 1 < positions.size() ? positions.get(index + 1)[0]

                    : content.length();

            // When a fallback match lies before the current start, the chapter is clamped to empty
            // text instead of a negative range.
            end = Math.max(start, end);

            ChapterEntry chapter = new ChapterEntry();

            chapter.title = titles.get(index);

            chapter.content = content.substring(start, end);

            chapter.catalogIndex = indexes.get(index);

            chapter.chapterIndex = indexes.get(index) + 1;

            chapters.add(chapter);

        }

        return chapters;

    }

    /**
     * Splits text at header lines; text before the first header belongs to no chapter.
     */
    private static List<ChapterEntry> splitByHeaders(String content,

                                                     Map<String, Integer> titleIndex) {

        List<ChapterEntry> chapters = new ArrayList<>();

        Matcher matcher = chapterHeaderPattern.matcher(content);

        List<int[]> headers = new ArrayList<>();

        List<String> titles = new ArrayList<>();

        while (matcher.find()) {

            headers.add(new int[]{matcher.start(), matcher.end()});

            titles.add(matcher.group());

        }

        for (int index = 0; index < headers.size(); index++) {

            int start = headers.get(index)[0];

            int end = index + 1 < headers.size() ? headers.get(index + 1)[0]

                    : content.length();

            ChapterEntry chapter = new ChapterEntry();

            chapter.title = cleanTitle(titles.get(index));

            chapter.content = content.substring(start, end);

            // Catalog lookup uses the header's title part; the number in the header is used only
            // when that fails.
            Integer fromCatalog = titleIndex.get(chapter.title);

            Integer fromNumber = parseChapterNumber(titles.get(index));

            if (fromCatalog != null) {

                chapter.catalogIndex = fromCatalog;

                chapter.chapterIndex = fromCatalog + 1;

            } else if (fromNumber != null) {

                // Example: a header numbered 12 with no catalog match gives catalogIndex 11 and
                // chapterIndex 12.
                chapter.catalogIndex = fromNumber - 1;

                chapter.chapterIndex = fromNumber;

            }

            // A header with no title text is named from its number, or the placeholder when there
            // is none.
            if (TextUtils.isEmpty(chapter.title)) {

                chapter.title = chapter.chapterIndex != null

                        ? "\u7b2c" + chapter.chapterIndex + "\u7ae0" : "\u6b63\u6587";

            }

            chapters.add(chapter);

        }

        return chapters;

    }

    /**
     * Cuts raw text at the given titles, found in list order, and strips HTML from each piece.
     */
    private static List<ChapterEntry> splitByKeywords(String content, List<String> keywords) {

        List<ChapterEntry> chapters = new ArrayList<>();

        if (keywords == null || keywords.isEmpty() || TextUtils.isEmpty(content)) {

            return chapters;

        }

        List<int[]> positions = new ArrayList<>();

        List<Integer> indexes = new ArrayList<>();

        List<String> titles = new ArrayList<>();

        int previous = 0;

        for (int index = 0; index < keywords.size(); index++) {

            String keyword = keywords.get(index);

            if (TextUtils.isEmpty(keyword)) {

                continue;

            }

            // Search resumes after the previous hit, falling back to the first occurrence as in
            // splitByCatalog.
            int position = content.indexOf(keyword, previous);

            if (position < 0) {

                position = content.indexOf(keyword);

            }

            if (position < 0) {

                continue;

            }

            positions.add(new int[]{position, position + keyword.length()});

            indexes.add(index);

            titles.add(keyword);

            previous = position + keyword.length();

        }

        for (int index = 0; index < positions.size(); index++) {

            int start = positions.get(index)[0];

            int end = index + 1 < positions.size() ? positions.get(index + 1)[0]

                    : content.length();

            end = Math.max(start, end);

            ChapterEntry chapter = new ChapterEntry();

            chapter.title = normalizeTitle(titles.get(index));

            // HTML is stripped per piece here because positions were found in the raw text.
            chapter.content = stripHexIds(stripHtml(content.substring(start, end)));

            chapter.catalogIndex = indexes.get(index);

            chapter.chapterIndex = indexes.get(index) + 1;

            chapters.add(chapter);

        }

        return chapters;

    }

}
