package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

/**
 * Typed read accessors over a LeanCloud object of class "XTAlbum". Each getter reads the field
 * named in its string.
 */
@AVClassName("XTAlbum")
public class Album extends AVObject {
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
    /**
     * Kind 0 opens on the track screen. Lists open kinds 0 and 1, and any other kind shows a toast
     * instead.
     */
    public int getKind(){
        return getInt("kind");
    }
    /**
     * payKind 1 marks a VIP album, both in the list label and in the detail pay bar.
     */
    public int getPayKind(){
        return getInt("payKind");
    }
    public boolean hasSample(){return getBoolean("hasSample");}
    public int getTracksCount(){
        return getInt("tracksCount");
    }
    public int getFreeTracksCount(){return getInt("freeTracksCount");}
    public AVUser getUser(){
        return (AVUser) getAVObject("user");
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
     * The detail screen also sets this locally after a purchase, without a refetch.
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
}
