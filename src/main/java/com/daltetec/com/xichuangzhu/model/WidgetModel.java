/*
 * Plain holder of public fields for one widget entry: a title, author name, dynasty, content and
 * quote text, a works count and an image URL, integer local ids for the quote and work, string ids
 * for the work and author, and an int named bmp. No values are checked or derived.
 */
package com.daltetec.com.xichuangzhu.model;

public class WidgetModel {
    public String title;
    public String authorName;
    public String dynasty;
    public String content;
    public String quote;
    public int worksCount;
    public String imageUrl;

    public int quoteLocalId;
    public int workLocalId;
    public String workId;
    public String authorId;
    public int bmp;

    @Override
    public String toString() {
        // Lists every field, wrapping string values in single quotes.
        return "WidgetModel{" +
                "title='" + title + '\'' +
                ", authorName='" + authorName + '\'' +
                ", dynasty='" + dynasty + '\'' +
                ", content='" + content + '\'' +
                ", quote='" + quote + '\'' +
                ", worksCount=" + worksCount +
                ", imageUrl='" + imageUrl + '\'' +
                ", quoteLocalId=" + quoteLocalId +
                ", workLocalId=" + workLocalId +
                ", workId='" + workId + '\'' +
                ", authorId='" + authorId + '\'' +
                ", bmp=" + bmp +
                '}';
    }

}
