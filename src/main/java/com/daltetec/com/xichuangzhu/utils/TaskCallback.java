package com.daltetec.com.xichuangzhu.utils;

/**
 * A page of a pager that loads its data: told when loading starts, and when the host's request
 * succeeded or failed.
 */
public abstract class TaskCallback {

    public abstract void onStart();

    public abstract void onSuccess();

    public abstract void onError();
}
