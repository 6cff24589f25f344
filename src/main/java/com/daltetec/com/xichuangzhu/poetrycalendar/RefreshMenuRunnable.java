package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Defers PoetryCalendarDialogs.reloadCardFaceMenu with captured arguments: after a card face is
 * chosen, the card-face menu is filled again so the selection mark moves.
 */
public final class RefreshMenuRunnable implements Runnable {
    public final FragmentActivity activity;
    public final View anchorView;
    public final LinearLayout container;
    public final LayoutInflater inflater;
    public final View contentView;
    public final PopupWindow popup;
    public final Runnable onThemeChanged;
    public final boolean isLegacyExcerpt;

    public RefreshMenuRunnable(FragmentActivity activity, View anchorView, LinearLayout container, LayoutInflater inflater, View contentView, PopupWindow popup, Runnable onThemeChanged, boolean isLegacyExcerpt) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.container = container;
        this.inflater = inflater;
        this.contentView = contentView;
        this.popup = popup;
        this.onThemeChanged = onThemeChanged;
        this.isLegacyExcerpt = isLegacyExcerpt;
    }

    @Override
    public final void run() {
        // The argument order must match reloadCardFaceMenu's parameter list.
        PoetryCalendarDialogs.reloadCardFaceMenu(this.activity, this.anchorView, this.container, this.inflater, this.contentView, this.popup, this.onThemeChanged, this.isLegacyExcerpt);
    }
}
