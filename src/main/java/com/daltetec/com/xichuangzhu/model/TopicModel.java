/*
 * Typed read-only access to a LeanCloud Topic record. Most getters read one stored key, some
 * follow the user or channel pointer, and three parse the ext field as a JSON string. The cover,
 * avatar, channel and ext readers turn missing data or parse failures into empty strings, null or
 * true instead of throwing.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@LCClassName("Topic")
public class TopicModel extends LCObject implements Serializable{

    public Date getEndTime(){
        return this.getDate("endTime");
    }
    public Date getStartTime(){
        // The start time is stored under the key startAt, while both end-time getters read
        // endTime.
        return this.getDate("startAt");
    }
    public Date getEndtime(){
        return getDate("endTime");
    }

    public Date expectedPublishAt() {
        return getDate("expectedPublishAt");
    }

    public String getDesc(){ return this.getString("desc"); }
    public String getTitle(){ return this.getString("title"); }

    public String getKeyWord(){ return this.getString("keyword");}
    public int getKind(){ return this.getInt("kind");}
    public int getSubKind(){ return this.getInt("subKind");}
    public int contentKind(){ return this.getInt("contentKind");}
    public int getItemCounts(){ return this.getInt("itemsCount");}
    public int getItemsCount(){return this.getInt("itemsCount");}
    /**
     * The primitive result of getBoolean is boxed here, so these Boolean returns are never null.
     */
    public Boolean isHide(){ return this.getBoolean("hide");}
    public Boolean isTop(){ return this.getBoolean("top");}
    public Boolean hasTimeLimit(){ return this.getBoolean("hasTimeLimit");}
    public String getCover(){
        String imageUrl = "";
        // Any exception while reading the cover file, such as a null file reference, is printed
        // and leaves the empty string as the result.
        try {
            imageUrl = this.getLCFile("cover").getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUrl;
    }
    public boolean getDisableHelper(){ return this.getBoolean("disableHelper");}

    public LCUser getUser(){
        if(this.getLCObject("user")== null){
            return  null;
        }
        return this.getLCObject("user");
    }

    /**
     * Returns an empty string when there is no user pointer. Otherwise the avatar URL goes through
     * CommonUtils2.resizeImageUrl with 200, and any exception along the way also yields an empty
     * string.
     */
    public String getAvatarUrl(int value){
        if (this.getLCObject("user") == null) {
            return "";
        }else{
            String imageUrl = "";
            try {
                LCFile image = this.getLCObject("user").getLCFile("avatar");
                imageUrl = CommonUtils2.resizeImageUrl(image.getUrl(), 200);
            } catch (Exception e) {
            }
            return imageUrl;
        }
    }
    public String getChannel(){
        if(this.getLCObject("channel")== null){
            return "";
        }
        return this.getLCObject("channel").getObjectId();
    }
    public String getChannelName(){
        if(this.getLCObject("channel")== null){
            return "";
        }
        return this.getLCObject("channel").getString("name");
    }
    /**
     * Parses ext on every call. A null ext, malformed JSON, or an absent immediatePublish key
     * (org.json getBoolean throws JSONException in that case) all fall through to true, so only an
     * explicit false disables immediate publishing.
     */
    public boolean getImmediatePublish(){
        if(this.getString("ext")== null){
            return  true;
        }
        String ext = this.getString("ext");
        try {
            JSONObject jsonObject = new JSONObject(ext);
           return jsonObject.getBoolean("immediatePublish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Uses the same ext parsing as getImmediatePublish, but a null ext, bad JSON or a missing
     * bgColor key gives an empty string.
     */
    public String getBgColor(){
        if(this.getString("ext")== null){
            return "";
        }
        String ext = this.getString("ext");
        try {
            JSONObject jsonObject = new JSONObject(ext);
            return jsonObject.getString("bgColor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String getIntro(){
        if(this.getString("ext")== null){
            return "";
        }
        String ext = this.getString("ext");
        try {
            JSONObject jsonObject = new JSONObject(ext);
            return jsonObject.getString("intro");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

 }
