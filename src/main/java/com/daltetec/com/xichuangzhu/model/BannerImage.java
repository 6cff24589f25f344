/*
 * Typed LeanCloud wrapper over "BannerImage": a link url, an int kind, a name and an image file,
 * plus pointers to a post, post collection, album or topic, each cast to its model type.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("BannerImage")
public class BannerImage extends LCObject {

    public String getUrl(){
        return getString("url");
    }
    public int getKind() {
        return getInt("kind");
    }

    public String getName(){return getString("name");}

    /**
     * Returns "" when the image file is missing or when reading it throws; otherwise it returns
     * the file's URL.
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

}
