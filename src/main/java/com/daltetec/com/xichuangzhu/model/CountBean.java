/*
 * Reads the integer "count" field of a LeanCloud object record.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;

public class CountBean extends LCObject {
    public int getCount() {
        return getInt("count");
    }
}
