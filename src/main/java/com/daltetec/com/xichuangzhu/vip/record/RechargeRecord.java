/*
 * Read-only accessors over a LeanCloud "RechargeRecord" object, covering a coin amount and the
 * payment method.
 */
package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("RechargeRecord")
public class RechargeRecord extends LCObject {

    /**
     * Untyped, like the money fields of the other records.
     */
    public Object getCoins() {
        return get("coins");
    }

    public String getPayment() {
        return getString("payment");
    }
}
