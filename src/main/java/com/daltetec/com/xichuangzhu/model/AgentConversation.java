/*
 * Typed LeanCloud wrapper over "AgentConversation" that links a conversationId string to the Agent
 * reached through its agent pointer.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("AgentConversation")
public class AgentConversation extends LCObject {
    public String getConversationId() {
        return getString("conversationId");
    }

    public Agent getAgent() {
        return getLCObject("agent");
    }
}
