/*
 * Reads the name of a cloud "ShareImageCategory" record, the item type held in ShareImage's
 * category list.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("ShareImageCategory")
public class ShareImageCategory  extends LCObject{
    public String getName() {
        return getString("name");
    }
}
