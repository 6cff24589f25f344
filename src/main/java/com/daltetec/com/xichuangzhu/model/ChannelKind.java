/*
 * Wraps the LeanCloud ChannelKind record, exposing its channel count, display order, and a name
 * chosen by text mode: "name" in mode "1", and "nameTr" in any other mode with no fallback.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@LCClassName("ChannelKind")
public class ChannelKind extends LCObject {

    public int getCount() {
        return getInt("channelsCount");
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
            return getString("name");
        } else {
            return getString("nameTr");
        }
    }

    public int getOrder() {
        return getInt("showOrder");
    }
}
