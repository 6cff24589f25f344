/*
 * Wraps the LeanCloud Channel record: publish and subscribe permissions, member count,
 * mode-dependent name and description, and a subscribed flag the app can set locally.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@LCClassName("Channel")
public class Channel extends LCObject {

    public boolean allowPublish() {
        return getBoolean("allowPublish");
    }

    public boolean canSubscribe() {
        return getBoolean("canSubscribe");
    }

    /**
     * Unlike most models here, there is no fallback: text mode "1" reads desc, and any other mode
     * reads descTr even when it is empty. getName follows the same rule.
     */
    public String getDesc() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
            return getString("desc");
        } else {
            return getString("descTr");
        }
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
            return getString("name");
        } else {
            return getString("nameTr");
        }
    }

    public int getUsersCount() {
        return getInt("usersCount");
    }

    public boolean isSubscribed() {
        return getBoolean("subscribed");
    }

    public void setSubscribed(boolean subscribed) {
        // Stored in the server data, so isSubscribed reads it back and toString() carries it (the
        // join broadcast sends the channel as its string).
        getServerData().put("subscribed", subscribed);
    }

}
