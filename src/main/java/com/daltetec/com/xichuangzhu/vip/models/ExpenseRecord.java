/*
 * Typed read-only view of a LeanCloud object of class "ExpenseRecord": each getter reads one
 * stored key, numbers through getInt and pointers cast to their model subclasses.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@LCClassName("ExpenseRecord")
public class ExpenseRecord extends LCObject {

    public int getHelperTimes() {
        return getInt("helperTimes");
    }

    public int getMonths() {
        return getInt("months");
    }

    /**
     * A missing payment comes back as an empty string, so callers can compare or show it without a
     * null check, unlike getKind, which can return null.
     */
    public String getPayment() {
        String pay = getString("payment");
        return pay == null ? "" : pay;
    }

    public String getKind() {
        return getString("kind");
    }

    /**
     * Returned untyped, so the caller decides which number type to read.
     */
    public Object getMoney() {
        return get("money");
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getLCObject("album");
    }

    public Book getBook() {
        return (Book) getLCObject("book");
    }

    public LikePost getTargetPost() {
        return (LikePost) getLCObject("targetPost");
    }

    public LCUser getTargetUser() {
        return (LCUser) getLCObject("targetUser");
    }

    public Font getFont() {
        return (Font) getLCObject("font");
    }
}
