package com.fenrerex.reader.model;

/**
 * Where a book was left: chapter index and page index in it (kept as JSON by CacheManager under "record" + bookId).
 */
public class BookRecordBean {
    private String bookId;
    private int chapter;
    private int pagePos;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getChapter() { return chapter; }
    public void setChapter(int chapter) { this.chapter = chapter; }
    public int getPagePos() { return pagePos; }
    public void setPagePos(int pagePos) { this.pagePos = pagePos; }

    @Override
    public String toString() {
        return "BookRecordBean{bookId='" + bookId + "', chapter=" + chapter + ", pagePos=" + pagePos + "}";
    }
}
