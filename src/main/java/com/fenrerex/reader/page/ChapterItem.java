package com.fenrerex.reader.page;

import android.text.TextUtils;

/**
 * One chapter of a book in the text reader: its title, where its text lies in the book file,
 * and the catalog entry (id) and work (extra) it stands for. An item without a link is a group
 * header of the catalog.
 */
public class ChapterItem {
    private String id;
    private String title;
    private String rawTitle;
    private String heading;
    private String sourceId;
    private String link;
    private String url;
    /** The work id of this chapter, shown on its pages (PageInfo.info). */
    public String extra;
    /** Pages of this chapter, once paginated. */
    public int lineCount;
    /** Character range of the chapter in the book text. */
    public int start;
    public int end;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getRawTitle() { return rawTitle; }
    public void setRawTitle(String rawTitle) { this.rawTitle = rawTitle; }

    /** The first paragraph of the chapter's pages: its heading, else its title. */
    public String getHeading() {
        return !TextUtils.isEmpty(heading) ? heading : (title == null ? "" : title);
    }

    public void setHeading(String heading) { this.heading = heading; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
