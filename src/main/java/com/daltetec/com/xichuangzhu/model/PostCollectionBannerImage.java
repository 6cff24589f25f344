/*
 * Reads a cloud "PostCollectionBannerImage" record: an integer kind, an image file, an external
 * URL and links to a post and a user. Each getter reads one stored key, and linked objects come
 * back typed through getLCObject's generic return.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("PostCollectionBannerImage")
public class PostCollectionBannerImage extends LCObject {

    public int getKind() {
        return getInt("kind");
    }

    /**
     * 图片 url
     *
     * @return
     */
    public String getImg() {
        // Without this check, a record with no image file would throw on getUrl.
        if (getLCFile("image") == null) {
            return "";
        }
        return getLCFile("image").getUrl();
    }

    /**
     * 外链 URL
     *
     * @return
     */
    public String getUrl() {
        return getString("url");
    }

    public LikePost getPost() {
        return getLCObject("post");
    }

    public LCUser getUser() {
        return getLCObject("user");
    }


}
