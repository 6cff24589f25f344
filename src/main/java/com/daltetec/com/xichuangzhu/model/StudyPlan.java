/*
 * Reads a user's study plan from a cloud "StudyPlan" record: its name, owner, kind, progress
 * percentage, works studied against the total works count, last study time, streak and total study
 * days, and display order. The class has no setters, so none of these values change through it.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import java.util.Date;

/**
 * 我的学习进度
 */
@LCClassName("StudyPlan")
public class StudyPlan extends LCObject {
    public String getName() {
        return getString("name");
    }

    public LCUser getUser() {
        return getLCObject("user");
    }

    public int getKind() {
        return getInt("kind");
    }

    /**
     * 进度
     *
     * @return
     */
    public int getPercent() {
        // Returns the stored percentage as is: an int with no range check here.
        return getInt("percentage");
    }

    /**
     * 已学习作品数
     * @return
     */
    public int getStudiedCount() {
        return getInt("studiedWorksCount");
    }


    /**
     * 最后一次学习时间
     *
     * @return
     */
    public Date getLastDate() {
        // Returns null when lastStudiedAt was never set.
        return getDate("lastStudiedAt");
    }

    /**
     * 持续学习天数
     *
     * @return
     */
    public int getcontinualStudyDays() {
        // Counts consecutive days, as opposed to the total that getStudyDays returns.
        return getInt("continualStudyDays");
    }

    /**
     * 创建以来，学习天数
     *
     * @return
     */
    public int getStudyDays() {
        return getInt("studyDays");
    }

    public int getWorksCount() {
        return getInt("worksCount");
    }

    /**
     * 排序
     *
     * @return
     */
    public int getShowOrder() {
        return getInt("showOrder");
    }


}
