package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Defers PoetryCalendarDialogs.showCardFaceMenu with captured arguments: the "card face" row of the
 * settings popup opens the card-face menu in the same popup.
 */
public final class ReloadMenuRunnable implements Runnable {
    public final LinearLayout container;
    public final FragmentActivity activity;
    public final View anchorView;
    public final LayoutInflater inflater;
    public final View contentView;
    public final PopupWindow popup;
    public final Runnable onThemeChanged;

    public ReloadMenuRunnable(LinearLayout container, FragmentActivity activity, View anchorView, LayoutInflater inflater, View contentView, PopupWindow popup, Runnable onThemeChanged) {
        this.container = container;
        this.activity = activity;
        this.anchorView = anchorView;
        this.inflater = inflater;
        this.contentView = contentView;
        this.popup = popup;
        this.onThemeChanged = onThemeChanged;
    }

    @Override
    public final void run() {
        // The argument order must match showCardFaceMenu's parameter list.
        PoetryCalendarDialogs.showCardFaceMenu(this.container, this.activity, this.anchorView, this.inflater, this.contentView, this.popup, this.onThemeChanged);
    }
}
