package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

/**
 * Accessors for "RechargeRecord". Coins come back untyped, as stored.
 */
@AVClassName("RechargeRecord")
public class RechargeRecord extends AVObject {

    public Object getCoins() {
        return get("coins");
    }

    public String getPayment() {
        return getString("payment");
    }
}
