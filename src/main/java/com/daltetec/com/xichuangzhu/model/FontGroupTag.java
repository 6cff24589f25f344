/*
 * Maps the LeanCloud FontGroupTag class, exposing its name and the stored fontGroupsCount as the
 * count.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("FontGroupTag")
public class FontGroupTag extends LCObject {

    public String getName() {
        return getString("name");
    }

    public int getCount() {
        return getInt("fontGroupsCount");
    }

    public void setName(String name) {
        put("name", name);
    }
}
