/*
 * Typed LeanCloud wrapper over "AgentVoiceCategory" that exposes only the stored name of each
 * category.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.io.Serializable;

@LCClassName("AgentVoiceCategory")
public class AgentVoiceCategory extends LCObject implements Serializable {
    /**
     * 名称
     */
    public String getName(){
        return getString("name");
    }
}
