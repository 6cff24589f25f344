/*
 * Links one work to a study plan and a user in a cloud "StudyPlanWork" record, with a studied
 * flag, a study time and a display order. The two setters only stage changes with put. Marking a
 * work done therefore takes setStudied(true), setStudiedAt() and then a save of the object.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.Date;

@LCClassName("StudyPlanWork")
public class StudyPlanWork extends LCObject {
    public StudyPlan getStudyPlan() {
        return getLCObject("studyPlan");
    }

    public Works getWorks() {
        return getLCObject("work");
    }

    public LCUser getUser() {
        return getLCObject("user");
    }

    public boolean getStudied() {
        return getBoolean("studied");
    }

    public Date getStudiedAt(){
        return getDate("studiedAt");
    }

    public int getShowOrder(){
        return getInt("showOrder");
    }

    public void setStudied(boolean studied) {
        this.put("studied", studied);
    }

    /**
     * Stamps the device's current time on each call, not a value passed in.
     */
    public void setStudiedAt() {
        this.put("studiedAt", new Date());
    }
}
