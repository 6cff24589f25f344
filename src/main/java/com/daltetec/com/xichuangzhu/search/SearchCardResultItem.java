/*
 * A mutable display model for one entry in the search card list. It is built through static
 * factories that each set kind plus only the fields that kind uses, leaving the rest null. quote,
 * book and category copy their arguments directly, while accessory derives its fields from a
 * WorkAccessorySearchResult. Callers can use hasDisplayable to skip entries that have nothing to
 * show.
 */
package com.daltetec.com.xichuangzhu.search;

import com.daltetec.com.xichuangzhu.utils.StringUtils;

/**
 * 卡片区列表项的统一展示类型，可表征金句、配套内容、
 * 书架、分类四种命中来源。
 */
public class SearchCardResultItem {
    public enum Kind { QUOTE, ACCESSORY, BOOK, CATEGORY }

    public Kind kind;
    public String title;
    public String authorLine;
    public String preview;
    /** QUOTE / ACCESSORY 命中时对应的诗词 ID */
    public Integer workId;
    /** ACCESSORY 命中时的子类型 */
    public WorkAccessorySearchKind accessoryKind;
    /** BOOK 命中时的 bookObject ID */
    public String bookObjectId;
    /** BOOK 命中时的封面图 URL，可空 */
    public String coverUrl;
    /** QUOTE 命中时的金句 ID，可空 */
    public Integer quoteId;
    /** CATEGORY 命中时的分类类型 */
    public String categoryType;
    /** CATEGORY 命中时的 categoryId */
    public String categoryId;

    public static SearchCardResultItem quote(String title, String authorLine, String preview, Integer workId,
                                      Integer quoteId) {
        SearchCardResultItem it = new SearchCardResultItem();
        it.kind = Kind.QUOTE;
        it.title = title;
        it.authorLine = authorLine;
        it.preview = preview;
        it.workId = workId;
        it.quoteId = quoteId;
        return it;
    }

    public static SearchCardResultItem accessory(WorkAccessorySearchResult r) {
        SearchCardResultItem it = new SearchCardResultItem();
        it.kind = Kind.ACCESSORY;
        it.title = r.title;
        // The author line joins the result's dynasty and author through
        // StringUtils.formatWithAuthor rather than being copied from the result.
        it.authorLine = StringUtils.formatWithAuthor(r.dynasty, r.author);
        it.preview = r.snippet;
        try {
            // workLocalId arrives as a string, so "12" becomes 12. A non-numeric value, or one
            // outside int range, leaves workId null instead of propagating NumberFormatException.
            it.workId = r.workLocalId == null ? null : Integer.parseInt(r.workLocalId);
        } catch (NumberFormatException ignore) {
            it.workId = null;
        }
        it.accessoryKind = r.kind;
        return it;
    }

    /**
     * Delegates to the five-argument overload with a null cover URL.
     */
    public static SearchCardResultItem book(String title, String authorLine, String preview, String bookObjectId) {
        return book(title, authorLine, preview, bookObjectId, null);
    }

    public static SearchCardResultItem book(String title, String authorLine, String preview, String bookObjectId,
                                     String coverUrl) {
        SearchCardResultItem it = new SearchCardResultItem();
        it.kind = Kind.BOOK;
        it.title = title;
        it.authorLine = authorLine;
        it.preview = preview;
        it.bookObjectId = bookObjectId;
        it.coverUrl = coverUrl;
        return it;
    }

    public static SearchCardResultItem category(String categoryType, String categoryId, String title,
                                         String authorLine, String preview) {
        SearchCardResultItem it = new SearchCardResultItem();
        it.kind = Kind.CATEGORY;
        it.categoryType = categoryType;
        it.categoryId = categoryId;
        it.title = title;
        it.authorLine = authorLine;
        it.preview = preview;
        return it;
    }

    /**
     * True when either title or preview is not blank, so an item that has only an author line
     * counts as not displayable.
     */
    public boolean hasDisplayable() {
        return !StringUtils.isBlank(title) || !StringUtils.isBlank(preview);
    }
}
