/*
 * Wraps a LeanCloud "ConversationMainData" record and reads its "ads", "banners" and "recommends"
 * arrays as typed lists; getBanners returns AgentAd items, just as getAgentAd does.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.util.List;

@LCClassName("ConversationMainData")
public class ConversationMainData extends LCObject {
    public List<AgentAd> getAgentAd() {
        return getList("ads");
    }

    public List<AgentAd> getBanners() {
        return getList("banners");
    }

    public List<AgentGroup> getRecommends() {
        return getList("recommends");
    }
}
