/*
 * Maps the cloud class "QuizResult": one user's outcome for a quiz, with counts, correctness, rank
 * and start and finish times read from its fields.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import java.util.Date;

/**
 * The share dialog reads the title, the correct count and the start and finish dates from this
 * object to build its summary line.
 */
@LCClassName("QuizResult")
public class QuizResult extends LCObject {
    public Quiz getQuiz(){
        return (Quiz) getLCObject("quiz");
    }

    /**
     * May be null or empty. The share dialog shows "考生" in that case.
     */
    public String getTitle() {
        return getString("title");
    }

    public LCUser getUser() {
        return (LCUser) getLCObject("user");
    }
    // 正确数
    public int getCorrectCount() { return getInt("correctsCount"); }
    // 正确率
    public double getCorrectness() { return getDouble("correctness"); }
    // 跳过的问题数
    public int getSkipCount() { return getInt("skipsCount"); }
    // 错误的问题数
    public int getInCorrectCount() { return getInt("incorrectsCount"); }
    // 答题时间
    public int getDuration() { return getInt("duration"); }
    // 答题排名
    public int getRank() { return getInt("rank"); }
    // 答题开始时间
    public Date getStart() { return getDate("startedAt"); }
    // 答题结束时间
    public Date getFinish() { return getDate("finishedAt"); }
}
