/*
 * Describes one item for the speech player, built from a poem (Works), a book article
 * (BookArticle), a ReadProgress, or only a key, and derives its title, author line, type label,
 * cover and spoken text from whichever source is set. The getters check the sources in a fixed
 * order, but the order differs between methods, so the same item can take its title and its works
 * from different sources. mode (default -1) and sourceType mark columns, free and limited items,
 * and isAccessible combines them with the playing flag. Most string setters turn null into "" so
 * their getters never return null; key and customText are stored as given.
 */
package com.daltetec.com.xichuangzhu.playback;

import com.daltetec.com.xichuangzhu.xf.QuoteParser;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

public class SpeechContent {
    private ReadProgress progress;
    private BookArticle article;
    private Works works;
    private String key = "";
    private String headline = "";
    private String customText = "";
    private String subtitle = "";
    private String fallbackTitle = "";
    private String titleLine = "";
    private String authorLine = "";
    private String dynastyLine = "";
    private String dynasty = "";
    private String note = "";
    private String sourceId;
    private int sourceType;
    private int mode = -1;
    private int pageIndex;
    private boolean enabled = true;
    private boolean visible;
    private boolean raw;
    private boolean repeat;
    private boolean playing;

    /**
     * Skips null and empty parts and separates the rest with newlines, with no trailing newline.
     * Example: ("A。", "", null, "B") gives "A。\nB"; no parts gives "".
     */
    private static String joinNonEmpty(String... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Trims the value and adds "。" unless it already ends in one of the full-width or ASCII stops
     * below. Example: " Title " gives "Title。", "Go!" stays "Go!", and null or blank gives "" so
     * joinNonEmpty drops it.
     */
    private static String ensureEndingPeriod(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return "";
        }

        char last = trimmed.charAt(trimmed.length() - 1);
        if (last == '。' || last == '．' || last == '.' || last == '！' || last == '!' || last == '？' || last == '?') {
            return trimmed;
        }

        return trimmed + "。";
    }

    /**
     * The mode defaults to -1, so any mode from 0 up, or source type TYPE_ALBUM, makes this a column.
     */
    public boolean isColumn() {
        return sourceType == PlaybackLauncher.TYPE_ALBUM || mode >= 0;
    }

    public boolean isLimited() {
        // Mode 1 is a column that is neither free nor limited.
        return mode == 2 || mode == 3;
    }

    public boolean isFree() {
        return mode == 0;
    }

    /**
     * Modes 2 and 3 are refused even while playing; mode 0 is always accessible; any other mode,
     * including the default -1 and 1, is accessible only while playing.
     */
    public boolean isAccessible() {
        if (isLimited()) {
            return false;
        }
        return isFree() || isPlaying();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * isImageItem relies on this: a key with no works, article or progress set.
     */
    public boolean isKeyOnly() {
        return !TextUtils.isEmpty(key) && works == null && article == null && progress == null;
    }

    public boolean hasWorks() {
        return works != null;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public int getMode() {
        return mode;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getHeadline() {
        return headline == null ? "" : headline;
    }

    public BookArticle getArticle() {
        return article;
    }

    public void assignProgress(ReadProgress progress) {
        this.progress = progress;
    }

    /**
     * Only a progress that has works goes through ParsedWorks.extractTitle; a progress without
     * works falls through to the article, then the own works, then fallbackTitle. Never returns
     * null.
     */
    public String resolveTitle() {
        if (progress != null && progress.getWorks() != null) {
            return ParsedWorks.extractTitle(progress.getWorks().getTitle());
        }
        if (article != null) {
            return article.getTitle() == null ? "" : article.getTitle();
        }
        if (works != null) {
            return works.getTitle() == null ? "" : works.getTitle();
        }
        return fallbackTitle == null ? "" : fallbackTitle;
    }

    public String getCustomText() {
        return customText;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    /**
     * Order here is works, article, progress, unlike resolveTitle. A progress without works yields
     * null from getWorksId, not the subtitle; only with no source set is the subtitle returned.
     */
    public String getId() {
        if (works != null) {
            return works.getObjectId();
        }
        if (article != null) {
            return article.getObjectId();
        }
        if (progress != null) {
            return progress.getWorksId();
        }
        return subtitle == null ? "" : subtitle;
    }

    /**
     * For a progress this returns the book's title, not an author. When that title is empty it
     * first tries a record from QuoteParser.findBestRecord, then the AlbumDao title stored under
     * the book id. An article gives its origin author; works give the formatted type title, else
     * the raw author; a column with no source gives the formatted title of an empty author.
     */
    public String resolveAuthor() {
        if (progress != null) {
            String bookTitle = progress.getDisplayTitle();
            if (TextUtils.isEmpty(bookTitle)) {
                ReadProgress record = QuoteParser.findBestRecord(progress.bookId);
                if (record != null) {
                    // Merging changes the shared progress itself, so later calls find the title
                    // without another lookup.
                    progress.mergeFrom(record);
                    bookTitle = progress.getDisplayTitle();
                }
            }
            if (TextUtils.isEmpty(bookTitle) && !TextUtils.isEmpty(progress.bookId)) {
                // Without an application context the album lookup is skipped and the result stays
                // "".
                if (XichuangzhuApplication.appContext != null) {
                    AlbumDao dao = new AlbumDao(XichuangzhuApplication.appContext);
                    bookTitle = dao.getTitleByAlbumId(progress.bookId);
                }
            }
            return bookTitle == null ? "" : bookTitle;
        } else if (article != null) {
            return article.getOriginAuthor();
        } else if (works != null) {
            String author = PlaybackLauncher.formatTypeTitle(works.getAuthor(), sourceType, sourceId);
            if (!TextUtils.isEmpty(author)) {
                return author;
            }
            return works.getAuthor();
        } else if (isColumn()) {
            return PlaybackLauncher.formatTypeTitle("", sourceType, sourceId);
        }
        return "";
    }

    /**
     * The column check comes first, so a column that also has a progress or article is still
     * labelled "专栏". Next come progress, article key title, the label for sourceType, and "诗词" for
     * works, in that order; "" when none apply.
     */
    public String getTypeLabel() {
        if (isColumn()) {
            return "专栏";
        }
        if (progress != null) {
            return "书籍";
        }
        if (article != null) {
            return article.getKeyTitle();
        }
        String label = PlaybackLauncher.labelForType(sourceType);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        if (works != null) {
            return "诗词";
        }
        return "";
    }

    /**
     * Example: progress works with author " X " and title "Y" give "X ｜ Y"; only the author is
     * trimmed, and an empty author or title returns the title alone.
     */
    public String getDisplayLine() {
        if (progress != null && progress.getWorks() != null) {
            String title = resolveTitle();
            String author = progress.getWorks().getAuthor();
            if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(title)) {
                return author.trim() + " ｜ " + title;
            }
            return title;
        } else if (article != null) {
            return article.getTitle();
        } else if (works != null) {
            return works.getTitle();
        } else {
            return fallbackTitle == null ? "" : fallbackTitle;
        }
    }

    public String getTitleLine() {
        return titleLine == null ? "" : titleLine;
    }

    public String getAuthorLine() {
        return authorLine == null ? "" : authorLine;
    }

    public String getDynastyLine() {
        return dynastyLine == null ? "" : dynastyLine;
    }

    public String getDynasty() {
        return dynasty == null ? "" : dynasty;
    }

    public String getKey() {
        return key;
    }

    /**
     * Order is article, progress, own works, so this can return works that hasWorks, which checks
     * only the own field, does not report.
     */
    public Works getWorks() {
        if (article != null) {
            return article.getWorks();
        } else if (progress != null) {
            return progress.getWorks();
        } else {
            return works;
        }
    }

    public ReadProgress getProgress() {
        return progress;
    }

    /**
     * Non-empty customText overrides every source. Works read title, dynasty and author, each
     * ending in a stop, then the content, one per line. An article reads its works the same way,
     * then its key title and content, and gives "" when it has no works.
     */
    public String getText() {
        String text;
        if (!TextUtils.isEmpty(customText)) {
            text = customText;
        } else if (works != null) {
            text = joinNonEmpty(
                    ensureEndingPeriod(works.getTitle()),
                    ensureEndingPeriod(works.getDynasty()),
                    ensureEndingPeriod(works.getAuthor()),
                    works.getContent());
        } else if (article != null) {
            Works w = article.getWorks();
            text = w != null
                    ? joinNonEmpty(
                    ensureEndingPeriod(w.getTitle()),
                    ensureEndingPeriod(w.getDynasty()),
                    ensureEndingPeriod(w.getAuthor()),
                    w.getContent(),
                    ensureEndingPeriod(article.getKeyTitle()),
                    article.getContent())
                    : "";
        } else if (progress != null) {
            String author = progress.getAuthor();
            // The progress's author field is the first text source; only when it strips to empty
            // are the works' title, author and content used, joined with newlines even when a part
            // is empty.
            text = ParsedWorks.stripHeadings(author);
            if (TextUtils.isEmpty(text) && progress.getWorks() != null) {
                Works w = progress.getWorks();
                text = ParsedWorks.stripHeadings(emptyIfNull(w.getTitle()) + "\n" + emptyIfNull(w.getAuthor()) + "\n" + emptyIfNull(w.getContent()));
            }
        } else {
            text = "";
        }

        if (raw) {
            return text;
        }
        // Unless raw is set, ASCII digits, square brackets and 《》 are removed everywhere, content
        // included. Example: "《Y》[1] line2" becomes "Y line".
        return text.replaceAll("\\d", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\《", "").replaceAll("\\》", "");
    }

    public boolean hasHeadline() {
        return !TextUtils.isEmpty(headline);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasProgress() {
        return getProgress() != null;
    }

    public boolean hasArticle() {
        return article != null;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNote(String note) {
        this.note = note == null ? "" : note;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageIndex(int pageIndex) {
        // Negative indexes are clamped to 0.
        this.pageIndex = Math.max(0, pageIndex);
    }

    public void setHeadline(String headline) {
        this.headline = headline == null ? "" : headline;
    }

    public void setArticle(BookArticle article) {
        this.article = article;
    }

    public void setProgress(ReadProgress progress) {
        this.progress = progress;
    }

    public void setSource(int sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setLines(String titleLine, String authorLine, String dynastyLine) {
        this.titleLine = titleLine == null ? "" : titleLine;
        this.authorLine = authorLine == null ? "" : authorLine;
        this.dynastyLine = dynastyLine == null ? "" : dynastyLine;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty == null ? "" : dynasty;
    }

    public void setFallbackTitle(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle == null ? "" : fallbackTitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    /** The text to read, in place of the item's own text. */
    public void setText(String text) {
        setCustomText(text);
    }

    /** Title shown in play lists (see resolveTitle). */
    public String getTitle() {
        return resolveTitle();
    }

    /** Author (or book title) shown in play lists (see resolveAuthor). */
    public String getAuthor() {
        return resolveAuthor();
    }

    /** Kind label shown in play lists (see getTypeLabel). */
    public String getType() {
        return getTypeLabel();
    }

    /** Cover of the book being read (read progress first, then the article's book); "" for works. */
    public String getCoverUrl() {
        // A book with a null cover falls through to the next source; the result is "" rather than
        // null when none has one.
        if (progress != null && progress.getBook() != null && progress.getBook().getCover() != null) {
            return progress.getBook().getCover();
        }
        if (article != null && article.getBook() != null && article.getBook().getCover() != null) {
            return article.getBook().getCover();
        }
        return "";
    }

    /** An item known only by its key has no text to show: the player shows its picture. */
    public boolean isImageItem() {
        return isKeyOnly();
    }

    public String getImageUrl() {
        return getCoverUrl();
    }

    /** A column shows its name in place of a work's header. */
    public boolean isNamedItem() {
        return isColumn();
    }

    /** The track's title, else the album's (an album track's source id is the album title). */
    public String getName() {
        // An empty fallbackTitle, including one set from null, falls back to sourceId, and to ""
        // when that is null.
        return !TextUtils.isEmpty(fallbackTitle) ? fallbackTitle : (sourceId == null ? "" : sourceId);
    }

    /** Limited items (modes 2 and 3) show the other play status. */
    public boolean usesAlternateStatus() {
        return isLimited();
    }

    /** Length in seconds; spoken text has none until the engine reports it. */
    public int getDuration() {
        return 0;
    }
}
