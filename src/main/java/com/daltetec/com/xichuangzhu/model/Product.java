/*
 * Reads a cloud "Product" record for display: its text fields, a cover image, a price formatted as
 * text, a link URL, the cover dimensions and a sold-out flag.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.text.DecimalFormat;

@LCClassName("Product")
public class Product extends LCObject {
    public String getName(){
        return getString("name");
    }

    public String getDesc(){
        return getString("desc");
    }

    public String getuffix(){
        return getString("suffix");
    }

    public String getBanner(){
        try {
            // A missing cover throws on getUrl and is returned as "".
            return getLCFile("cover").getUrl();
        } catch (Exception e){
            return "";
        }
    }

    public String getStringPrice(){
        // The pattern always prints two decimal places, so 12.5 becomes "12.50" and 3 becomes
        // "3.00"; a stored value that is not a number makes format throw.
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        return df.format(get("price"));
    }

    public String getLinkurl(){
        return getString("url");
    }

    public int getCoverWidth(){
        return getInt("coverWidth");
    }

    public int getCoverHeight(){
        return getInt("coverHeight");
    }

    public boolean isSoldOut() {
        return getBoolean("isSoldOut");
    }
}
