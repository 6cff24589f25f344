/*
 * Exposes a LeanCloud PostComment record through typed getters, each reading its field by string
 * key from the underlying LCObject. The top flag is the only plain Java field. It is never put
 * into the record's fields, so only this in-memory instance carries it.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCParcelableObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import java.util.Date;

@LCClassName("PostComment")
public class PostComment extends LCObject {
    /**
     * Shares LeanCloud's parcel creator so a comment can be passed between Android components as a
     * Parcelable.
     */
    public static final Parcelable.Creator CREATOR = LCParcelableObject.LCObjectCreator.instance;
    public static final String CONTENT = "content";
    public static final String UPVOTESCOUNT = "upvotesCount";
    public static final String TARGETUSER = "targetUser";
    public static final String USER = "user";
    public static final String CREATEDAT = "createdAt";

    private boolean isTop;

    public PostComment() {
        super();
    }

    public String getCONTENT() {
        return getString(CONTENT);
    }

    public Date getCREATEDAT() {
        return getDate(CREATEDAT);
    }

    public String getIp() {
        // Returns an empty string when the display IP is missing or contains 未知, so callers can
        // hide the label by checking for emptiness alone.
        String ip = getString("ipAddressForShow");
        return TextUtils.isEmpty(ip) || ip.contains("未知") ? "" : ip;
    }

    public int getReviewState() {
        return getInt("reviewState");
    }
    public String getTARGETUSER() {
        return getString(TARGETUSER);
    }
    public int getUPVOTESCOUNT() {
        return getInt(UPVOTESCOUNT);
    }
    public LCUser getUSER() {
        return (LCUser) getLCObject(USER);
    }
    public boolean isTop() {
        return isTop;
    }
    public void setTop(boolean top) {
        isTop = top;
    }
    /**
     * Updates only the local record field, so getUPVOTESCOUNT sees the new value at once; the
     * server copy changes only when the object is saved.
     */
    public void setUpvotescount(int upvotescount) {
        put(UPVOTESCOUNT, upvotescount);
    }
}
