package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Work;

/**
 * Track records of class "XTTrack"; each getter reads one field.
 */
@AVClassName("XTTrack")
public class Track extends AVObject {

    public Track(){}
    public String getTitle(){
        return this.getString("title");
    }
    public String getDesc(){
        return getString("desc");
    }
    public boolean isPaid(){return getBoolean("isPaid");}

    public int getKind(){
        return getInt("kind");
    }

    public AVUser getUser(){
        return (AVUser) getAVObject("user");
    }

    /**
     * The stored pointer is cast, so the "album" field must hold an Album.
     */
    public Album getAlbum(){
        return (Album) getAVObject("album");
    }

    /**
     * Reads the single field "work" despite the plural getter name, and casts it to Work.
     */
    public Work getWorks() {
        return (Work) getAVObject("work");
    }

    /**
     * Read as a long here, while Album reads its xmId as an int.
     */
    public long getXmId() {
        return getLong("xmId");
    }

    public String getAudioUrl() {
        return getString("audioUrl");
    }

    public String getSpeaker() {
        return getString("speaker");
    }

    public int getPlaysCount() {
        return getInt("playsCount");
    }

    public int getDuration() {
        return getInt("duration");
    }
}
