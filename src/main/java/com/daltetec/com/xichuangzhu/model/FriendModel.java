/*
 * Pairs a LeanCloud user with a mutable integer check state; both can be replaced through setters,
 * and nothing here gives the state's values any meaning.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCUser;

public class FriendModel {

    private LCUser lcUser;
    private int checkState;

    public FriendModel(LCUser lcUser, int checkState) {
        this.lcUser = lcUser;
        this.checkState = checkState;
    }

    public int getCheckState() {
        return checkState;
    }

    /**
     * Returns the wrapped user that the constructor or setLCUser stored.
     */
    public LCUser getLCObject() {
        return lcUser;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public void setLCUser(LCUser lcUser) {
        this.lcUser = lcUser;
    }
}
