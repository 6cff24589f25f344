/*
 * Maps one row of the local collections table through ORMLite and implements Serializable. Every
 * column except onLine is held as a string. The display getters for name, abbreviation,
 * description, kind and short description return the _tr column when the text mode is "2" and that
 * column is non-empty, and the plain column otherwise. presentable filters a list down to entries
 * whose current display name is not blank. Cover handling is split between a resized remote URL
 * and a bundled drawable looked up by id.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "collections")
public class Collections implements Serializable {

    /**
     * No-argument constructor for ORMLite, which fills the annotated fields after creating the
     * object.
     */
    public Collections() {}
    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "works_count")
    private String works_count;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "abbr")
    private String abbr;

    @DatabaseField(columnName = "desc")
    private String desc;

    @DatabaseField(columnName = "cover")
    private String cover;

    @DatabaseField(columnName = "link")
    private String link;

    @DatabaseField(columnName = "kind_id")
    private String kind_id;

    @DatabaseField(columnName = "kind")
    private String kind;

    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    @DatabaseField(columnName = "abbr_tr")
    private String abbr_tr;

    @DatabaseField(columnName = "desc_tr")
    private String desc_tr;

    @DatabaseField(columnName = "kind_tr")
    private String kind_tr;

    /**
     * book_remote_id, short_desc and short_desc_tr have no setter and are not in the full
     * constructor; they get their values from their columns when ORMLite loads a row.
     */
    @DatabaseField(columnName = "book_remote_id")
    private String book_remote_id;

    @DatabaseField(columnName = "short_desc")
    private String short_desc;

    @DatabaseField(columnName = "short_desc_tr")
    private String short_desc_tr;

    /**
     * Stored in the online_data column. It defaults to false, including for objects made by either
     * constructor.
     */
    @DatabaseField(columnName = "online_data")
    private boolean onLine;

    /**
     * Returns a new list, empty for null input, in the original order, without null entries or
     * entries whose mode-dependent name is blank.
     */
    public static List<Collections> presentable(List<Collections> collections) {
        List<Collections> visibleCollections = new ArrayList<>();
        if (collections == null) {
            return visibleCollections;
        }
        for (Collections collection : collections) {
            if (collection != null && collection.hasDisplayableName()) {
                visibleCollections.add(collection);
            }
        }
        return visibleCollections;
    }

    public String getAbbr() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(abbr_tr)){
            return abbr_tr;
        }
        return abbr;
    }

    public String getAbbr_tr() {
        return abbr_tr;
    }

    public String getBookId() { return book_remote_id; }

    /**
     * Passes the stored cover URL and the requested height to CommonUtils2.resizeImageUrl and
     * returns its result unchanged.
     */
    public String getCover(int height) {
        return CommonUtils2.resizeImageUrl(cover, height);
    }

    /**
     * Looks up a drawable named "collection_" plus the id, so id "12" asks for "collection_12".
     * The result is whatever resource id CommonUtils2 returns for that name.
     */
    public int getCoverRes(Context context) {
        return CommonUtils2.getDrawableResId(context, "collection_" + getId());
    }

    public String getDesc() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(desc_tr)){
            return desc_tr;
        }
        return desc;
    }

    public String getDesc_tr() {
        return desc_tr;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(kind_tr)){
            return kind_tr;
        }
        return kind;
    }

    public String getKind_id() {
        return kind_id;
    }

    public String getKind_tr() {
        return kind_tr;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(name_tr)){
            return name_tr;
        }
        return name;
    }

    /**
     * Falls back to getName() when name_tr is empty; getName then also skips the empty name_tr, so
     * the result is the plain name. For example, name "A" with an empty name_tr returns "A" in any
     * mode.
     */
    public String getName_tr() {
        return TextUtils.isEmpty(name_tr)? getName(): name_tr;
    }

    public String getShort_desc() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(short_desc_tr)){
            return short_desc_tr;
        }
        return short_desc;
    }

    public String getShow_order() {
        return show_order;
    }

    public String getWorks_count() {
        return works_count;
    }

    /**
     * Depends on the text mode through getName, so the same object can be displayable in one mode
     * and not in another.
     */
    public boolean hasDisplayableName() {
        return !StringUtils.isBlank(getName());
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setAbbr_tr(String abbr_tr) {
        this.abbr_tr = abbr_tr;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDesc_tr(String desc_tr) {
        this.desc_tr = desc_tr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setKind_id(String kind_id) {
        this.kind_id = kind_id;
    }

    public void setKind_tr(String kind_tr) {
        this.kind_tr = kind_tr;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    /**
     * Lists the fourteen constructor fields; book_remote_id, short_desc, short_desc_tr and onLine
     * are left out.
     */
    @Override
    public String toString() {
        return "Collections{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", works_count='" + works_count + '\'' +
                ", name='" + name + '\'' +
                ", abbr='" + abbr + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", link='" + link + '\'' +
                ", kind_id='" + kind_id + '\'' +
                ", kind='" + kind + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", abbr_tr='" + abbr_tr + '\'' +
                ", desc_tr='" + desc_tr + '\'' +
                ", kind_tr='" + kind_tr + '\'' +
                '}';
    }

    /**
     * Arguments follow the column declaration order from id to kind_tr. All are strings, so
     * callers passing them by position must keep that order, since a swap still compiles.
     */
    public Collections(String id, String show_order, String works_count, String name, String abbr, String desc, String cover, String link, String kind_id, String kind, String name_tr, String abbr_tr, String desc_tr, String kind_tr) {
        this.id = id;
        this.show_order = show_order;
        this.works_count = works_count;
        this.name = name;
        this.abbr = abbr;
        this.desc = desc;
        this.cover = cover;
        this.link = link;
        this.kind_id = kind_id;
        this.kind = kind;
        this.name_tr = name_tr;
        this.abbr_tr = abbr_tr;
        this.desc_tr = desc_tr;
        this.kind_tr = kind_tr;
    }
}
