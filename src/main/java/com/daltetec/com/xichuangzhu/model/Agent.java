/*
 * Typed LeanCloud wrapper over the server class "Agent", read one field at a time. The file fields
 * avatarFile and chatBg become a URL or their objectId, with "" when the file is absent. The user
 * pointer yields its username or objectId, again with "" when unset.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.io.Serializable;
import java.util.List;

@LCClassName("Agent")
public class Agent extends LCObject implements Serializable {
    /**
     * 名称
     */
    public String getName(){
        return getString("name");
    }
    public String getBotId(){
        return getString("botId");
    }
    public boolean isLiked(){
        return getBoolean("isLiked");
    }
    /**
     * put changes only this local copy; the flag reaches the server only if the object is saved
     * later.
     */
    public void setLiked(boolean isLiked){
        put("isLiked",isLiked);
    }
    /**
     * 简介
     */
    public String getIntro(){
        return getString("intro");
    }
    /**
     * 分类
     */
    public List<AgentCategory> getCategories(){
        return getList("categories");
    }

    /**
     * 标签
     */
    public List<AgentTag> getTags(){
        return getList("tags");
    }
    public String getUrl(){
        return getLCFile("avatarFile") != null ? getLCFile("avatarFile").getUrl(): "";
    }

    public String getAvatarUrlId(){
        // The objectId is taken from the file's raw server data map and cast to String, so it is
        // null if that map lacks the key.
        return getLCFile("avatarFile") != null ? (String) getLCFile("avatarFile").getServerData().get("objectId"): "";
    }
    /**
     * bg
     */
    public String getBgUrl(){
        return getLCFile("chatBg") != null ? getLCFile("chatBg").getUrl(): "";
    }

    /**
     * bgId
     */
    public String getBgUrlId(){
        // Same lookup as getAvatarUrlId, applied to the chatBg file.
        return getLCFile("chatBg") != null ? (String)getLCFile("chatBg").getServerData().get("objectId"): "";
    }
    public String getVoiceId(){
        return getString("voiceId");
    }
    public String getVoiceName(){
        return getString("voiceName");
    }
    public String getUserName(){
        LCObject user = getLCObject("user");
        return user != null ? user.getString("username") : "";
    }
    public String getUserId(){
        LCObject user = getLCObject("user");
        return user != null ? user.getObjectId() : "";
    }

}
