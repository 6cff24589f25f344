/*
 * Reads a cloud "Store" record's name, description, banner URL and banner dimensions.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("Store")
public class Store extends LCObject {
    public String getName(){
        return getString("name");
    }

    public String getDesc(){
        return getString("desc");
    }

    public String getBanner(){
        try {
            // A missing banner file makes getUrl throw, and the method returns "" instead.
            return getLCFile("banner").getUrl();
        } catch (Exception e){
            return "";
        }
    }

    /**
     * getInt yields 0 when the width or height is unset, so 0 stands for an unknown size.
     */
    public int getBannerWidth(){
        return getInt("bannerWidth");
    }

    public int getBannerHeight(){
        return getInt("bannerHeight");
    }
}
