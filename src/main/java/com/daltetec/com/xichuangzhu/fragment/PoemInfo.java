/*
 * Holds a source, title and author as plain mutable strings. Each getter returns whatever its
 * setter last stored, or null if that setter was never called.
 */
package com.daltetec.com.xichuangzhu.fragment;

public class PoemInfo {
    private String source;
    private String title;
    private String author;

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
