/*
 * Typed LeanCloud wrapper over "AgentVoiceTag" that exposes only the stored name of each tag.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.io.Serializable;

@LCClassName("AgentVoiceTag")
public class AgentVoiceTag extends LCObject implements Serializable {
    /**
     * 名称
     */
    public String getName(){
        return getString("name");
    }
}
