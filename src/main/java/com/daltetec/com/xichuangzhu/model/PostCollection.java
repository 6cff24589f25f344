/*
 * Reads fields of a cloud "PostCollection" record by key, such as its counts, name, description
 * and whether posts may be submitted. The image getters turn a missing file into an empty string.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("PostCollection")
public class PostCollection extends LCObject {
    public int getLikesCount(){
        return getInt("likesCount");
    }
    public int getPostsCount(){
        return getInt("postsCount");
    }
    public String getName(){
        return getString("name");
    }
    public String getDesc(){
        return getString("desc");
    }
    /**
     * Any exception, including the one raised when no bannerImage file is set, is printed and
     * mapped to "".
     */
    public String getCover() {
        try {
            return getLCFile("bannerImage").getUrl();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getUserCover(int width){
        if (getLCObject("user") == null) {
            return "";
        }
        try {
            // Appends the image-view query directly, so for width 200 the result ends in
            // "?imageView2/2/w/200"; the catch covers a user without an avatar.
            return getLCObject("user").getLCFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        }catch ( Exception e){
            return "";
        }
    }

    public boolean allowSubmitPost() {
        return getBoolean("allowSubmitPost");
    }



}
