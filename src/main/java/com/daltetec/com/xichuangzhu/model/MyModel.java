package com.daltetec.com.xichuangzhu.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A plain list entry: an id, a name, a tag line, an icon, a share platform and a selected state.
 */
public class MyModel {
    private String id;
    private String name;
    private String tag;
    private int res;
    private SHARE_MEDIA share_media;
    private boolean selected;

    public MyModel(String name) {
        this.name = name;
    }

    public MyModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public MyModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public MyModel(String id, String name, String tag) {
        this.id = id;
        this.name = name;
        this.tag = tag;
    }

    public MyModel(String name, int res) {
        this.name = name;
        this.res = res;
    }

    public MyModel(String name, int res, SHARE_MEDIA share_media) {
        this.name = name;
        this.res = res;
        this.share_media = share_media;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRes() {
        return res;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
