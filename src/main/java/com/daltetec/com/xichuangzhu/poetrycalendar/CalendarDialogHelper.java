package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * The poetry calendar's card-face menu and text-size dialog, for the excerpt "more" menu
 * (excerpt/menu/ExcerptMoreMenu), which shows them in its own popup.
 */
public final class CalendarDialogHelper {

    private CalendarDialogHelper() {
    }

    /**
     * Replaces the rows of the open popup with the card-face menu; onThemeChanged runs after a
     * face is chosen. legacyExcerpt selects the excerpt's own settings instead of the calendar's.
     */
    public static void showCardFaceDialog(@NonNull FragmentActivity activity, @NonNull View popupView,
            @NonNull LinearLayout container, @NonNull View anchor, @NonNull PopupWindow popup,
            Runnable onThemeChanged, boolean legacyExcerpt) {
        container.removeAllViews();
        PoetryCalendarDialogs.reloadCardFaceMenu(activity, anchor, container, LayoutInflater.from(activity),
                popupView, popup, onThemeChanged, legacyExcerpt);
    }

    /** Poem and note text-size dialog; onDismiss runs when it closes. */
    public static void showTextSizeDialog(@NonNull FragmentActivity activity, Runnable onDismiss,
            boolean legacyExcerpt) {
        PoetryCalendarDialogs.showPoetryCalendarDialogFull(activity, onDismiss, legacyExcerpt);
    }
}
