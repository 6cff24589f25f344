/*
 * Holds a bot's prologue text and its suggested questions, the latter as one string rather than a
 * list; both start empty and stay non-null unless a setter is given null.
 */
package com.daltetec.com.xichuangzhu.model;

public class Coze_onboarding_info {
    private String prologue = "";
    private String suggested_questions = "";

    public String getPrologue() {
        return prologue;
    }

    public String getSuggested_questions() {
        return suggested_questions;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }

    public void setSuggested_questions(String suggested_questions) {
        this.suggested_questions = suggested_questions;
    }
}
