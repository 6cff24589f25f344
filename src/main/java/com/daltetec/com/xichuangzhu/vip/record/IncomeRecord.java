/*
 * Read-only accessors over a LeanCloud "IncomeRecord" object: who paid, how much, the payment
 * method and kind, and the LikePost it belongs to.
 */
package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("IncomeRecord")
public class IncomeRecord extends LCObject {

    public LCUser getFromUser() {
        return (LCUser) getLCObject("fromUser");
    }

    public Object getMoney() {
        return get("money");
    }

    /**
     * Unlike ExpenseRecord.getPayment, this getter does not substitute "" for a missing value.
     */
    public String getPayment() {
        return getString("payment");
    }

    public String getKind() {
        return getString("kind");
    }

    public LikePost getPost(){
        return (LikePost) getLCObject("post");
    }
}
