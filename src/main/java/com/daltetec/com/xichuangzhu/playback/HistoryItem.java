/*
 * Mutable record for one history entry, with plain getters and setters and no validation. Strings
 * default to null and the int fields to 0 until set. Several accessors do not share their field's
 * name, so each getter must be paired with the right setter: getWorkId reads what setWorks stores,
 * and getAlbumId reads what setXfBookModel stores.
 */
package com.daltetec.com.xichuangzhu.playback;

public class HistoryItem {
    private String title;
    private int type;
    private String content;
    private String url;
    private String source;
    private String image;
    private String author;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
    private String dynasty;

    public String getDynasty() {
        return dynasty;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    /**
     * Fields declared here, after the accessors above, are still ordinary instance fields;
     * declaration order does not affect them.
     */
    private int id;
    private String works;
    private String xfBookModel;
    private String bookArticle;
    private String subtitle;
    private String tag;

    /** Row id in the speech history table. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Object id of the work that was read. */
    public String getWorkId() {
        return works;
    }

    public void setWorks(String workId) {
        this.works = workId;
    }

    /** Album id (or read-progress model id) of a book or album item. */
    public String getAlbumId() {
        return xfBookModel;
    }

    public void setXfBookModel(String progressId) {
        this.xfBookModel = progressId;
    }

    public String getBookArticle() {
        return bookArticle;
    }

    public void setBookArticle(String articleId) {
        this.bookArticle = articleId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
