/*
 * Maps the LeanCloud class "CollectPost" and exposes three boolean flags, each read from the
 * stored object by field name.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("CollectPost")
public class CollectPost extends LCObject {

    public boolean getIsWorkAudio() {
        return this.getBoolean("isWorkAudio");
    }

    public boolean getIsWorkNote() {
        return this.getBoolean("isWorkNote");
    }

    public boolean getIsWorkWriting() {
        return this.getBoolean("isWorkWriting");
    }
}
