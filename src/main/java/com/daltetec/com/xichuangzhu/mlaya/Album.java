/*
 * Album gives typed read access to a LeanCloud object of class XTAlbum, with one getter per stored
 * field and each getter reading that field through the LCObject accessors. AlbumAdapter reads
 * these values to fill a list row. kind picks the row's source label and whether tapping opens the
 * track screen. isBought, isXMPaid and payKind pick the price badge.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

/**
 * The annotation binds this subclass to the server class name XTAlbum, so the SDK can hand back
 * objects of that class as Album instances.
 */
@LCClassName("XTAlbum")
public class Album extends LCObject {
    /**
     * The public no-argument constructor lets the SDK create instances of this subclass
     * reflectively.
     */
    public Album(){}
    public String getTitle(){
        return this.getString("title");
    }
    public String getDesc(){
        return getString("desc");
    }
    public String getCoverUrl(){
        return getString("coverUrl");
    }
    public int getKind(){
        return getInt("kind");
    }
    public int getPayKind(){
        return getInt("payKind");
    }
    public boolean hasSample(){return getBoolean("hasSample");}
    public int getTracksCount(){
        return getInt("tracksCount");
    }
    public int getFreeTracksCount(){return getInt("freeTracksCount");}
    /**
     * The stored user pointer is cast to LCUser, so a value of another type raises
     * ClassCastException here.
     */
    public LCUser getUser(){
        return (LCUser) getLCObject("user");
    }
    public boolean isXMPaid(){return getBoolean("isXMPaid");}

    public int getXmId() {
        return getInt("xmId");
    }

    public String getSpeaker() {
        return getString("speaker");
    }

    public String getRichDesc() {
        return getString("richDesc");
    }

    public String getOutlineImageUrl() {
        return getString("outlineImageUrl");
    }

    public int getOutlineImageHeight() {
        return getInt("outlineImageHeight");
    }

    /**
     * AlbumAdapter checks this flag first, ahead of isXMPaid and payKind, when it picks the badge.
     */
    public boolean isBought(){return getBoolean("isBought");}

    public int getRichDescImageHeight() {
        return getInt("richDescImageHeight");
    }

    public String getRichDescImageUrl() {
        return getString("richDescImageUrl");
    }

    public String getXmCommentsImageUrl() {
        return getString("xmCommentsImageUrl");
    }

    /**
     * The price is read as a double, so fractional amounts keep their fraction.
     */
    public double getCoins() {
        return getDouble("coins");
    }

    public String getBuyNotes() {
        return getString("buyNotes");
    }

    public String getBuyNotesImageUrl() {
        return getString("buyNotesImageUrl");
    }

    public int getSpeakerDescImageHeight() {
        return getInt("speakerDescImageHeight");
    }

    public String getSpeakerDescImageUrl() {
        return getString("speakerDescImageUrl");
    }

    public String getSpeakerDesc() {
        return getString("speakerDesc");
    }

    /** The cover picture (same as getCoverUrl). */
    public String getCover() {
        return getCoverUrl();
    }
}
