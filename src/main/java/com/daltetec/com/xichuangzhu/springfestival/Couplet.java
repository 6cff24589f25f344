/*
 * Typed LeanCloud object for the "Couplet" class. It reads the up, down and horizon text, the
 * secret flag and the owning user from its fields.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

@LCClassName("Couplet")
public class Couplet extends LCObject {

    public Couplet() {
    }

    public String getUp() {
        return getString("up");
    }

    public String getDown() {
        return getString("down");
    }

    /**
     * A missing horizon comes back as "" instead of null, so callers can use it without a null
     * check.
     */
    public String getHorizon() {
        if (this.getString("horizon") == null) {
            return "";
        }
        return getString("horizon");
    }

    public boolean isSecret() {
        return getBoolean("secret");
    }

    public LCUser getUser() {
        return getLCObject("user");
    }
}
