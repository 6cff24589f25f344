/*
 * Typed access to a LeanCloud TopicReply record: its text, like and comment counters, liked and
 * hide flags, and pointers to the topic, work and author. The three setters write liked,
 * likesCount and commentsCount into this object with put.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

@LCClassName("TopicReply")
public class TopicReply extends LCObject{
    
    public String getContent(){
        return this.getString("text");
    }
    public int getLikeCount(){return  this.getInt("likesCount");}
    public boolean isLiked(){return this.getBoolean("liked");}
    public int getCommCount(){return this.getInt("commentsCount");}
    /**
     * Because getLCObject is generic, the stored pointer is returned as TopicModel without an
     * explicit cast, so the stored object must actually be of that class.
     */
    public TopicModel getTopic(){
        return this.getLCObject("topic");
    }
    public Works getWors(){
        return this.getLCObject("work");
    }
    public LCUser getUser(){
        return this.getLCObject("user");
    }
    public void setLiked(boolean value){
        this.put("liked",value);
    }
    public void setlikeCount(int count){
        this.put("likesCount",count);
    }
    public void setCommCount(int count){
        this.put("commentsCount",count);
    }
    /**
     * Returns an empty string when there is no user pointer or when any exception occurs;
     * otherwise returns the avatar URL resized through CommonUtils2.resizeImageUrl with 200.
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
    public Boolean isHide(){ return this.getBoolean("hide");}
}
