package com.daltetec.com.xichuangzhu.model;

/**
 * The AI service's text answer (e.g. speech turned into text).
 */
public class CozeTextBean {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
