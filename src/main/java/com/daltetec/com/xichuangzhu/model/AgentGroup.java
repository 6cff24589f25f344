/*
 * Typed LeanCloud wrapper over "AgentGroup": one AgentTag pointer and the list of agents stored
 * under the field "items".
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.util.List;

@LCClassName("AgentGroup")
public class AgentGroup extends LCObject{
    public AgentTag getTag(){
        return getLCObject("tag");
    }
    public List<Agent> getAgents(){
        return getList("items");
    }
}
