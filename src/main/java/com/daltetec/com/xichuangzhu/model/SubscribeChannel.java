/*
 * Records a user's subscription to a channel as a cloud "SubscribeChannel" record, exposing the
 * linked channel, the user and the display order read from showOrder.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

/**
 * 订阅频道类
 */
@LCClassName("SubscribeChannel")
public class SubscribeChannel extends LCObject {
    public Channel getChannel(){
        return getLCObject("channel");
    }

    public int getOrder(){
        return getInt("showOrder");
    }

    public LCUser getUser(){
        return getLCObject("user");
    }
}
