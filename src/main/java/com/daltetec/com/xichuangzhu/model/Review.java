/*
 * Maps one row of the local "quotes" table through ORMLite annotations: a quote with its author,
 * work title and dynasty in plain and traditional forms, plus ids, kind and update time. The
 * display getters pick the traditional column when the application text mode is "2" and that
 * column is not empty, and the plain column otherwise. getQuote first defers to the saved font
 * group's script needs. title and cardId carry no column annotation, so they live only in memory.
 * The raw accessors expose columns for code that needs one specific script.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "quotes")
public class Review implements Serializable {

    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "id")
    private Integer id;
    @DatabaseField(columnName = "quote")
    private String quote;
    @DatabaseField(columnName = "author_id")
    private Integer author_id;
    @DatabaseField(columnName = "work_id")
    private Integer work_id;
    @DatabaseField(columnName = "work_title")
    private String work;
    @DatabaseField(columnName = "wygtfs_error")
    private String wygtfs_error;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    @DatabaseField(columnName = "quote_tr")
    private String quote_tr;
    @DatabaseField(columnName = "author_tr")
    private String author_tr;
    /**
     * Backs the "work_title_tr" column, which getWork prefers in text mode "2".
     */
    @DatabaseField(columnName = "work_title_tr")
    private String worwork_trk_tr;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "dynasty_tr")
    private String dynasty_tr;
    /**
     * Not annotated, so ORMLite neither reads nor writes it; rows loaded from the table have null
     * here until it is set.
     */
    private String title;
    private String cardId;

    /**
     * Falls back to author when author_tr is null or "", so a row without a traditional form still
     * shows a name.
     */
    public String getAuthor() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(author_tr)) {
            return author_tr;
        }
        return author;
    }

    public Integer getAuthor_id() {
        return author_id;
    }

    public String getAuthor_tr() {
        return author_tr;
    }

    public String getCardId() {
        return cardId;
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(dynasty_tr)) {
            return dynasty_tr;
        }
        return dynasty;
    }

    public Integer getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getQuote() {
        // The stored font group is fetched and parsed on every call; a parse failure or a null
        // group skips to the text-mode rule at the end.
        String fontGroupJson = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL");
        try {
            FontGroup f = (FontGroup) LCObject.parseLCObject(fontGroupJson);
            if (f != null) {
                Font font = f.getFont();
                // The font's own script need wins over the text mode: a simplified-only font gets
                // quote even in mode "2", and a traditional-only font gets quote_tr as stored.
                if (font.needSimple()) {
                    return quote;
                } else if (font.needTradtional()) {
                    return quote_tr;
                } else {
                    // A font with neither need follows the same text-mode rule as the fallback
                    // below.
                    if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(quote_tr)) {
                        return quote_tr;
                    }
                    return quote;
                }

            }
        } catch (Exception e) {
            // Exceptions from reading prefs, parsing or getFont are only logged, and the method
            // still returns a value below.
            e.printStackTrace();
        }

        if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(quote_tr)) {
            return quote_tr;
        }

        return quote;
    }

    public String getQuote_tr() {
        return quote_tr;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getWork() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(worwork_trk_tr)) {
            return worwork_trk_tr;
        }
        return work;
    }

    public Integer getWork_id() {
        return work_id;
    }

    public String getWorwork_trk_tr() {
        return worwork_trk_tr;
    }

    public String getWygtfs_error() {
        return wygtfs_error;
    }

    /**
     * Uses the mode-aware getters, so the check follows the text that would be shown. A row with a
     * blank quote and a blank work title returns false even when an author is set.
     */
    public boolean hasDisplayableText() {
        return !StringUtils.isBlank(getQuote()) || !StringUtils.isBlank(getWork());
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_id(Integer author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_tr(String author_tr) {
        this.author_tr = author_tr;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setDynasty_tr(String dynasty_tr) {
        this.dynasty_tr = dynasty_tr;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setQuote_tr(String quote_tr) {
        this.quote_tr = quote_tr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setWork_id(Integer work_id) {
        this.work_id = work_id;
    }

    public void setWorwork_trk_tr(String worwork_trk_tr) {
        this.worwork_trk_tr = worwork_trk_tr;
    }

    public void setWygtfs_error(String wygtfs_error) {
        this.wygtfs_error = wygtfs_error;
    }

    /**
     * Prints raw columns, not the mode-aware values, and leaves out dynasty, dynasty_tr, title and
     * cardId.
     */
    @Override
    public String toString() {
        return "Review{" +
                "author='" + author + '\'' +
                ", id=" + id +
                ", quote='" + quote + '\'' +
                ", author_id=" + author_id +
                ", work_id=" + work_id +
                ", work='" + work + '\'' +
                ", wygtfs_error='" + wygtfs_error + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", quote_tr='" + quote_tr + '\'' +
                ", author_tr='" + author_tr + '\'' +
                ", worwork_trk_tr='" + worwork_trk_tr + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}
