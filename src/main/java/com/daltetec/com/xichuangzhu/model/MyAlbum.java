/*
 * Plain holder for an album entry: a kind taken from the KIND_ constants, an int id, a string
 * album id, and cover, description and title text.
 */
package com.daltetec.com.xichuangzhu.model;

public class MyAlbum {
    /**
     * Kind codes run from 100 to 106, and nothing here checks that setKind receives one of them.
     */
    public static final int KIND_BOOK = 100;
    public static final int KIND_CATEGORY = 101;
    public static final int KIND_AUTHOR = 102;
    public static final int KIND_LIST = 103;
    public static final int KIND_STUDY_PLAN = 104;
    public static final int KIND_COLLECT = 105;
    public static final int KIND_TIME = 106;

    /**
     * The int id and the string album_id are separate identifiers, set independently.
     */
    private int id;
    private int kind;
    /**
     * String fields start empty, so their getters return empty text rather than null until a
     * setter stores something else.
     */
    private String coverUrl = "";
    private String desc = "";
    private String title = "";
    private String album_id = "";

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }



    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
