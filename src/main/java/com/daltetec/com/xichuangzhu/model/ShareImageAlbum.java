/*
 * Reads a cloud "ShareImageAlbum" record's name, description, banner and cover. Both image getters
 * null-check the file, so a record without one returns "" instead of throwing.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("ShareImageAlbum")
public class ShareImageAlbum extends LCObject {
    public String getName(){
        return getString("name");
    }

    public String getDesc(){
        return getString("desc");
    }

    public String getBanner() {
        LCFile file = getLCFile("bannerImage");
        if (file != null) {
            return file.getUrl();
        }
        return "";
    }

    public String getCover() {
        LCFile file = getLCFile("cover");
        if (file != null) {
            return file.getUrl();
        }
        return "";
    }
}
