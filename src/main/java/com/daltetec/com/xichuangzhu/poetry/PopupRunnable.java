/*
 * Holds the five arguments of PoetryMenuPopup.dismissAndReopenMenu so that the call can be
 * deferred to whatever later executes this Runnable.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * 延迟调用 PoetryMenuPopup.dismissAndReopenMenu
 */
public final class PopupRunnable implements Runnable {

    /**
     * These fields are final, so run forwards exactly the values given at construction, however
     * many times it executes.
     */
    public final PopupWindow popupWindow;
    public final FragmentActivity activity;
    public final View anchorView;
    public final PoetryMenuPopup.MenuCallback callback;
    public final boolean flag;

    public PopupRunnable(PopupWindow popupWindow, FragmentActivity activity, View anchorView, PoetryMenuPopup.MenuCallback callback, boolean flag) {
        this.popupWindow = popupWindow;
        this.activity = activity;
        this.anchorView = anchorView;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void run() {
        PoetryMenuPopup.dismissAndReopenMenu(popupWindow, activity, anchorView, callback, flag);
    }

}
