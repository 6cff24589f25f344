package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Holds every argument of PoetryMenuPopup.refreshMenu so the call can be queued as a Runnable and
 * run later. The fields are final, so run() always uses the values captured at construction.
 */
public final class PopupDismissTask implements Runnable {
    public final FragmentActivity activity;
    public final View anchorView;
    public final LinearLayout menuLayout;
    public final View contentView;
    public final PopupWindow popupWindow;
    public final PoetryMenuPopup.MenuCallback menuCallback;
    /**
     * Passed through unchanged; refreshMenu gives it its meaning.
     */
    public final boolean flag;

    public PopupDismissTask(FragmentActivity activity, View anchorView, LinearLayout menuLayout, View contentView, PopupWindow popupWindow, PoetryMenuPopup.MenuCallback menuCallback, boolean flag) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.menuLayout = menuLayout;
        this.contentView = contentView;
        this.popupWindow = popupWindow;
        this.menuCallback = menuCallback;
        this.flag = flag;
    }

    // Deferred call into PoetryMenuPopup with the captured arguments
    @Override
    public final void run() {
        PoetryMenuPopup.refreshMenu(this.activity, this.anchorView, this.menuLayout, this.contentView, this.popupWindow, this.menuCallback, this.flag);
    }
}
