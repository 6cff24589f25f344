package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

/**
 * A book category tab of the book shelf: a name, and the server object's id when it has one.
 */
@LCClassName("BookCategory")
public class BookCategory extends LCObject {

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }
}
