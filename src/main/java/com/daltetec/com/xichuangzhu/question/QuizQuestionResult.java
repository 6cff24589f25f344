/*
 * Maps the cloud class "QuizQuestionResult", which records one user's answer and state for one
 * question within a quiz.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

@LCClassName("QuizQuestionResult")
public class QuizQuestionResult extends LCObject {
    public Quiz getQuiz() {
        return (Quiz) getLCObject("quiz");
    }
    public LCUser getUser() {
        return (LCUser) getLCObject("user");
    }
    public QuizQuestion getQuestion() {
        // The question is stored under "baseQuestion" and read as a QuizQuestion.
        return (QuizQuestion) getLCObject("baseQuestion");
    }
    // 答题状态
    public int getState() {
        return getInt("state");
    }
    public String getAnswer() {
        return getString("answer");
    }
}
