/*
 * Wraps the LeanCloud CollectionWork record, which stores a copy of a work's title, author,
 * dynasty and content, plus a local workId and a pointer to the work. Text getters return the "Tr"
 * variant in text mode "2" when it is non-empty. toWorks turns the record into a Works pointer
 * that already carries these values.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

@LCClassName("CollectionWork")
public class CollectionWorkRemote extends LCObject {

    public String getAuthor() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("workAuthorNameTr"))){
            return getString("workAuthorNameTr");
        }
        return getString("workAuthorName");
    }

    public String getContent() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("workContentTr"))){
            return getString("workContentTr");
        }
        return getString("workContent");
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("dynastyTr"))){
            return getString("dynastyTr");
        }
        return getString("dynasty");
    }

    public int getLocalWorkId() {
        return getInt("workId");
    }

    /**
     * Returns the objectId of the work pointer, or an empty string when the pointer is absent.
     */
    public String getRemoteId() {
        if (getLCObject("work") != null) {
            return getLCObject("work").getObjectId();
        }
        return "";
    }

    public String getTitle() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("workTitleTr"))){
            return getString("workTitleTr");
        }
        return getString("workTitle");
    }

    /**
     * Builds a Works pointer from the remote id without fetching it, then copies the mode-resolved
     * text and the local work id. A failure to create the pointer is only logged, and any
     * exception from the setters is swallowed. w is returned as far as it got, or null when
     * creation failed.
     */
    public Works toWorks() {
        Works w = null;
        try {
            w = (Works) LCObject.createWithoutData(Works.class, getRemoteId());
        } catch (LCException e) {
            e.printStackTrace();
        }
        try {
            w.setTitle(getTitle());
            w.setAuthor(getAuthor());
            w.setDynasty(getDynasty());
            w.setContent(getContent());
            w.setLocalWorkId(getLocalWorkId());
        }catch (Exception e){}
        return w;
    }
}
