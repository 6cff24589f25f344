/*
 * Holds a single prologue string through a getter and setter; it starts as null.
 */
package com.daltetec.com.xichuangzhu.model;

public class Onboarding_info {
    private String prologue; //开场白

    public String getPrologue() {
        return prologue;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }
}
