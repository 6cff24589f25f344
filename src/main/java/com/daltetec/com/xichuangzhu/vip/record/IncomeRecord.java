package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Post;

/**
 * Typed accessors for the LeanCloud "IncomeRecord" class.
 */
@AVClassName("IncomeRecord")
public class IncomeRecord extends AVObject {

    public AVUser getFromUser() {
        return (AVUser) getAVObject("fromUser");
    }

    public Object getMoney() {
        return get("money");
    }

    public String getPayment() {
        // No empty-string default here, unlike ExpenseRecord.getPayment.
        return getString("payment");
    }

    public String getKind() {
        return getString("kind");
    }

    public Post getPost(){
        return (Post) getAVObject("post");
    }
}
