/*
 * Read-only accessors over a LeanCloud "ExpenseRecord" object, each reading one stored field. The
 * pointer fields targetPost, targetUser, album and font are cast to their app types.
 */
package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("ExpenseRecord")
public class ExpenseRecord extends LCObject {

    /**
     * Returned untyped, so callers must convert the stored number themselves.
     */
    public Object getMoney() {
        return get("money");
    }

    public int getMonths() {
        return getInt("months");
    }

    public String getPayment() {
        // payment is the only field here defaulted to "", so callers can use it without a null
        // check.
        String s = getString("payment");
        return s == null ? "" : s;
    }

    public LikePost getTargetPost() {
        return (LikePost) getLCObject("targetPost");
    }

    public LCUser getTargetUser() {
        return (LCUser) getLCObject("targetUser");
    }

    public Album getAlbum() {
        return (Album) getLCObject("album");
    }

    public Font getFont() {
        return (Font) getLCObject("font");
    }

    public String getKind() {
        return getString("kind");
    }
}
