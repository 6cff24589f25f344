/*
 * Typed view of a LeanCloud "RechargeRecord" object, exposing its payment string and its untyped
 * coins value.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("RechargeRecord")
public class RechargeRecord extends LCObject {

    public String getPayment() {
        return getString("payment");
    }

    public Object getCoins() {
        return get("coins");
    }
}
