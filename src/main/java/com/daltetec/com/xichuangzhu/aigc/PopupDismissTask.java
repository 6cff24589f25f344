/*
 * Captures the arguments of PopupMenuHelper.showLanguageMenu at construction and replays them in
 * one call each time run is invoked, so the call can be handed around or posted as a Runnable. All
 * fields are public and final, so the task holds its activity, popup and container references for
 * as long as it is itself referenced.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * 把参数转交给 {@link PopupMenuHelper#showLanguageMenu} 的任务。
 */
public final class PopupDismissTask implements Runnable {
    public final FragmentActivity activity;
    public final PopupWindow popupWindow;
    public final LinearLayout container;
    public final AigcViewHelper.ResultSupplier resultSupplier;
    public final boolean flag;
    public final Runnable callback;

    public PopupDismissTask(
            FragmentActivity activity,
            PopupWindow popupWindow,
            LinearLayout container,
            AigcViewHelper.ResultSupplier resultSupplier,
            boolean flag,
            Runnable callback) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.container = container;
        this.resultSupplier = resultSupplier;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Arguments are passed in exactly the captured order, and none is checked for null here.
        PopupMenuHelper.showLanguageMenu(activity, popupWindow, container, resultSupplier, flag, callback);
    }
}
