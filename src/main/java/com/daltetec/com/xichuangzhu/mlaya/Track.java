/*
 * Track gives typed accessors over the XTTrack server class, one per field. Its pointer fields are
 * cast to LCUser, Album and Works. xmId is read as a long here, while Album reads its own xmId as
 * an int.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

@LCClassName("XTTrack")
public class Track extends LCObject {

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

    public LCUser getUser(){
        return (LCUser) getLCObject("user");
    }

    /**
     * The album pointer is cast to Album, so the SDK must produce an Album instance for it or the
     * cast throws ClassCastException.
     */
    public Album getAlbum(){
        return (Album) getLCObject("album");
    }

    /**
     * Reads the single field "work" despite the plural getter name, and casts it to Works.
     */
    public Works getWorks() {
        return (Works) getLCObject("work");
    }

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

    /**
     * The duration is returned as a raw int with no unit conversion.
     */
    public int getDuration() {
        return getInt("duration");
    }
}
