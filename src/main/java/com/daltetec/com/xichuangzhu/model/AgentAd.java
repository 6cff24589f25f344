/*
 * Typed LeanCloud wrapper over the server class "AgentAd", exposing a cover image URL plus the
 * title and intro strings.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("AgentAd")
public class AgentAd extends LCObject {

    /**
     * Returns "" when no cover file is set.
     */
    public String getUrl() {
        LCFile image = getLCFile("cover");
        if (image == null) {
            return "";
        }
        return image.getUrl();
    }

    /**
     * 智能体名字
     */
    public String getTitle(){
        return getString("title");
    }
    /**
     * 智能体介绍
     */
    public String getIntro(){
        return getString("intro");
    }
}
