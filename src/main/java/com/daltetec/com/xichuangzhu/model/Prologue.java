/*
 * Plain holder of a description and a prologue text. Both start as empty strings, so the getters
 * return "" until set, unless a setter is passed null.
 */
package com.daltetec.com.xichuangzhu.model;

public class Prologue {
    private  String  description = "";
    private String  prologue = "";

    public String getDescription() {
        return description;
    }

    public String getPrologue() {
        return prologue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }
}
