/*
 * Captures the activity, anchor view, container, content view, popup window and menu callback at
 * construction, and passes them in that order to PoetryCalendarDialogs.reloadMainMenu when run.
 * The fields are final, so the references stay fixed between posting and running. A view or popup
 * that has been detached in the meantime is still passed on unchanged.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Defers PoetryCalendarDialogs.reloadMainMenu with captured arguments so the call can be posted and run
 * later.
 */
public final class PopupHideRunnable implements Runnable {
    public final FragmentActivity activity;
    public final View anchorView;
    public final LinearLayout container;
    public final View contentView;
    public final PopupWindow popup;
    public final PoetryCalendarDialogs.PopupMenuCallback callback;

    public PopupHideRunnable(FragmentActivity activity, View anchorView, LinearLayout container, View contentView, PopupWindow popup, PoetryCalendarDialogs.PopupMenuCallback callback) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.container = container;
        this.contentView = contentView;
        this.popup = popup;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The argument order must match reloadMainMenu's parameter list.
        PoetryCalendarDialogs.reloadMainMenu(this.activity, this.anchorView, this.container, this.contentView, this.popup, this.callback);
    }
}
