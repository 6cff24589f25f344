/*
 * Typed view of a LeanCloud "IncomeRecord" object, where getters read stored keys and "post" and
 * "fromUser" are pointers cast to LikePost and LCUser.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("IncomeRecord")
public class IncomeRecord extends LCObject {

    public String getPayment() {
        return getString("payment");
    }

    public String getKind() {
        return getString("kind");
    }

    /**
     * Untyped, so callers cast it to the number type they need.
     */
    public Object getMoney() {
        return get("money");
    }

    public LikePost getPost() {
        return (LikePost) getLCObject("post");
    }

    public LCUser getFromUser() {
        return (LCUser) getLCObject("fromUser");
    }
}
