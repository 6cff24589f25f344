package com.daltetec.com.xichuangzhu.vip.record;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.poetry.model.Post;

/**
 * Typed accessors for the LeanCloud "ExpenseRecord" class. Pointer getters cast to the app's own
 * subclasses.
 */
@AVClassName("ExpenseRecord")
public class ExpenseRecord extends AVObject {

    /**
     * Returned untyped, as stored; callers convert it.
     */
    public Object getMoney() {
        return get("money");
    }

    public int getMonths() {
        return getInt("months");
    }

    public String getPayment() {
        String s = getString("payment");
        // Never null: a missing payment comes back as "".
        return s == null ? "" : s;
    }

    public Post getTargetPost() {
        return (Post) getAVObject("targetPost");
    }

    public AVUser getTargetUser() {
        return (AVUser) getAVObject("targetUser");
    }

    public Album getAlbum() {
        return (Album) getAVObject("album");
    }

    public Font getFont() {
        return (Font) getAVObject("font");
    }

    public String getKind() {
        return getString("kind");
    }
}
