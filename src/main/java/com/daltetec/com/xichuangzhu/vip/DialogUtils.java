/*
 * Sizes a dialog's window so it spans the host width minus a 15 dp margin on each side, stays
 * centered and wraps its content's height. It also makes the window's decor view consume all
 * window insets. The single static method returns without changes when the dialog or its window is
 * null.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public final class DialogUtils {
    private DialogUtils() {
    }

    public static void sizeDialog(Dialog dialog) {
        if (null == dialog) return;
        Window window = dialog.getWindow();
        if (null == window) return;

        // Passing true lets the system fit the decor view to the system bars, as opposed to
        // edge-to-edge drawing.
        WindowCompat.setDecorFitsSystemWindows(window, true);

        Context ctx = dialog.getContext();
        int decorPadding = CommonUtils2.dpToPx(ctx, 15f);
        // Display metrics are only the fallback width: an activity's decor view reports 0 until
        // its first layout, so its own width is used only once it is positive.
        int windowWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        if (ctx instanceof Activity) {
            View windowDecorView = ((Activity) ctx).getWindow().getDecorView();
            int decorViewWidth = windowDecorView.getWidth();
            if (decorViewWidth > 0) {
                windowWidth = decorViewWidth;
            }
        }
        // At density 2 the padding is 30 px, so a 1080 px host gives 1020 px, and the result is
        // never below 120 px (four paddings).
        int dialogWidth = windowWidth - decorPadding * 2;
        int minWidth = 4 * decorPadding;
        dialogWidth = Math.max(dialogWidth, minWidth);

        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = dialogWidth;
        windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(windowLayoutParams);

        // 直接消费所有 insets
        View decorView = window.getDecorView();
		// Returning CONSUMED stops insets from reaching the dialog's child views.
		ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> WindowInsetsCompat.CONSUMED);
    }
}
