/*
 * Reads the name of a cloud "ShareImageTag" record, the item type of ShareImage's tag list.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("ShareImageTag")
public class ShareImageTag extends LCObject{
    public String getName() {
        return getString("name");
    }
}
