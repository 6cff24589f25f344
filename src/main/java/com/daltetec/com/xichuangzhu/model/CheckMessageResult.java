/*
 * Wraps a CheckMessageResult record, exposing whether the checked message is valid and its tips
 * text.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("CheckMessageResult")
public class CheckMessageResult extends LCObject {

    public String getTips() {
        return getString("tips");
    }

    public boolean isValid() {
        return getBoolean("isValid");
    }
}
