/*
 * Wraps a LeanCloud UserNotification record whose pointer fields link it to a sender, a post, a
 * post collection, a list, a study plan, a topic and a topic reply. Each getter casts the stored
 * pointer to the app's matching model type. The helper getters derive display text or an id from
 * those pointers. When the pointer is absent they return an empty string instead of null, so views
 * can bind them without checks.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;

import cn.leancloud.LCObject;
import cn.leancloud.LCParcelableObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;

import java.util.Date;

@LCClassName("UserNotification")
public class UserNotification extends LCObject {
    public static final Parcelable.Creator CREATOR = LCParcelableObject.LCObjectCreator.instance;
    /**
     * The constant named USER holds the sender key, so getUSER returns the object stored as
     * sender.
     */
    public static final String USER = "sender";
    public static final String POST = "post";

    public static final String POST_COLLECTION = "postCollection";
    public static final String TOPIC_REPLY = "topicReply";
    public static final String CONTENT = "content";
    public static final String CREATEDAT = "createdAt";

    public UserNotification() {
        super();
    }

    public String getCONTENT() {
        return getString(CONTENT);
    }

    public Date getCREATEDAT() {
        return getDate(CREATEDAT);
    }

    /**
     * Takes the channel from the linked post; with no post linked the result is an empty string.
     */
    public String getChannelName() {
        LikePost post = getPOST();
        if(post!=null){
            return post.getChannelName();
        }
        return "";
    }

    public PoetryList getList() {
        return (PoetryList) getLCObject("list");
    }

    public int getMoney() {
        return getInt("money");
    }

    public LikePost getPOST() {
        return (LikePost) getLCObject(POST);
    }
    /**
     * Returns only the linked collection's object id, read from the pointer without casting it to
     * a model type; it is empty when no collection is linked.
     */
    public String getPostCollectionId() {
        if (getLCObject(POST_COLLECTION) != null) {
            return getLCObject(POST_COLLECTION).getObjectId();
        }
        return "";
    }

    public StudyPlan getStudyPlan() {
        return (StudyPlan) getLCObject("studyPlan");
    }

    public TopicModel getTopic() {
        return (TopicModel) getLCObject("topic");
    }

    /**
     * Maps the topic's kind code to a fixed label, with codes 0, 1, 2 and 3 each having their own.
     * Any other code, or a notification without a topic, yields an empty string.
     */
    public String getTopicName(){
        TopicModel mTopic = getTopic();
        if(mTopic!=null){
            if(mTopic.getKind()==3){
                return "飞花";
            }else if(mTopic.getKind()==0){
                return "活动";
            }else if(mTopic.getKind()==2){
                return "接龙";
            }else if(mTopic.getKind()==1){
                return "征集";
            }
        }
        return "";
    }
    public TopicReply getTopicReply() {
        return (TopicReply) getLCObject(TOPIC_REPLY);
    }
    public LCUser getUSER() {
        return (LCUser) getLCObject(USER);
    }
}
