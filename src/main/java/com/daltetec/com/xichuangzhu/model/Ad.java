/*
 * Typed LeanCloud wrapper over the server class "Ad". Every getter reads one field of the loaded
 * record. The pointer fields quiz, post, postCollection, album and topic come back cast to their
 * model types through the generic getLCObject.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.Quiz;

@LCClassName("Ad")
public class Ad extends LCObject {

    public String getUrl(){
        return getString("url");
    }

    public String getName(){return getString("name");}

    public Quiz getQuiz(){
        return getLCObject("quiz");
    }

    /**
     * Yields "" when the image file field is missing or when reading it throws; otherwise it
     * returns the file's URL.
     */
    public String getImageUrl() {
        String imageUrl = "";
        try {
            if (getLCFile("image") == null) return imageUrl;
            imageUrl = getLCFile("image").getUrl();
        } catch (Exception e) {
        }
        return imageUrl;
    }
    public LikePost getPost(){
        return getLCObject("post");
    }
    public PostCollection getPostColl(){
        return getLCObject("postCollection");
    }


    public XTAlbum getAlbum(){
        return getLCObject("album");
    }
    public TopicModel getTopic(){
        return getLCObject("topic");
    }

    public int getKind() {
        return getInt("kind");
    }

}
