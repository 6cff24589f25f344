/*
 * Captures nine values at construction and passes them to
 * PoetryCalendarDialogs.onLegacyStyleChosen when run. These are an animation flag, two Runnables,
 * the menu callback, the activity, the anchor and content views, the container and the popup.
 * Nothing is read or changed in between, so the call sees exactly the references that were present
 * when the runnable was built.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Defers PoetryCalendarDialogs.onLegacyStyleChosen with captured arguments so the call can be posted and
 * run later.
 */
public final class PopupRevealRunnable implements Runnable {
    public final boolean animate;
    public final Runnable onStart;
    public final PoetryCalendarDialogs.PopupMenuCallback callback;
    public final FragmentActivity activity;
    public final Runnable onEnd;
    public final View anchorView;
    public final LinearLayout container;
    public final View contentView;
    public final PopupWindow popup;

    /**
     * The parameter order follows neither the field order nor PopupHideRunnable's order. Several
     * parameters share the View or Runnable type, so passing them in the wrong order would still
     * compile.
     */
    public PopupRevealRunnable(boolean animate, Runnable onStart, PoetryCalendarDialogs.PopupMenuCallback callback, FragmentActivity activity, Runnable onEnd, View anchorView, LinearLayout container, View contentView, PopupWindow popup) {
        this.animate = animate;
        this.onStart = onStart;
        this.callback = callback;
        this.activity = activity;
        this.onEnd = onEnd;
        this.anchorView = anchorView;
        this.container = container;
        this.contentView = contentView;
        this.popup = popup;
    }

    @Override
    public final void run() {
        // The argument order must match onLegacyStyleChosen's parameter list; keep both in step when
        // either changes.
        PoetryCalendarDialogs.onLegacyStyleChosen(this.animate, this.onStart, this.callback, this.activity, this.onEnd, this.anchorView, this.container, this.contentView, this.popup);
    }
}
