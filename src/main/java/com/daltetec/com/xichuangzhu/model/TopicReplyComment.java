/*
 * Typed read-only access to a LeanCloud TopicReplyComment record: the comment text, review state,
 * hide flag and pointers to its parent reply, topic and author.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

@LCClassName("TopicReplyComment")
public class TopicReplyComment extends LCObject{

    public String getContent() {
        return this.getString("text");
    }

    public TopicReply getTopReply(){
        return this.getLCObject("topicReply");
    }
    public TopicModel getTopic(){
        return this.getLCObject("topic");
    }
    public LCUser getUser(){
        return this.getLCObject("user");
    }

    /**
     * Returns an empty string when the user pointer is absent or when any exception occurs while
     * reading the avatar; otherwise the URL is resized via CommonUtils2.resizeImageUrl with 200.
     */
    public String getAvatarUrl(int value) {
        if (this.getLCObject("user") == null) {
            return "";
        } else {
            String imageUrl = "";
            try {
                LCFile image = this.getLCObject("user").getLCFile("avatar");
                imageUrl = CommonUtils2.resizeImageUrl(image.getUrl(), 200);
            } catch (Exception e) {
            }
            return imageUrl;
        }
    }
    public int getReviewState(){ return this.getInt("reviewState");}
    public boolean isHide(){return this.getBoolean("hide");}
}
