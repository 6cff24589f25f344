package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * A quote channel (an author or a theme) that the user can subscribe to. Serializable because the
 * subscribed lists are cached in files.
 */
public class ChannelModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String desc;
    private boolean subscribed;

    public ChannelModel(String id, String name, boolean subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
