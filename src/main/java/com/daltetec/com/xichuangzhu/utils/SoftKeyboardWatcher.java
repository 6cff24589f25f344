/*
 * Watches the activity's decor view on each layout pass and compares the visible window height
 * with the last recorded one. It reports the keyboard as shown or hidden when that height shrinks
 * or grows by more than 200 pixels.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听键盘的工具类
 */
public class SoftKeyboardWatcher {

    private View decorView;
    /**
     * Holds the last visible window height, not the keyboard's; 0 means no layout pass has been
     * seen yet.
     */
    int keyboardHeight;

    public interface OnSoftKeyboardListener {
        void onKeyboardHidden(int distance);

        void onKeyboardShown(int height);
    }

    public SoftKeyboardWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.log("=======glo==");
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                // The first pass only records a baseline and reports nothing.
                if (keyboardHeight == 0) {
                    keyboardHeight = visibleHeight;
                    return;
                }
                if (keyboardHeight != visibleHeight) {
                    // For example, with a baseline of 1800 and a visible height of 1100, 700 >
                    // 200, so onKeyboardShown(700) fires and 1100 becomes the baseline. A later
                    // return to 1800 fires onKeyboardHidden(700).
                    if (keyboardHeight - visibleHeight > 200) {
                        if (null != listener) {
                            listener.onKeyboardShown(keyboardHeight - visibleHeight);
                        }
                        keyboardHeight = visibleHeight;
                        return;
                    }
                    // Changes of 200 or less keep the old baseline, so later heights are still
                    // measured against it.
                    if (visibleHeight - keyboardHeight > 200) {
                        if (null != listener) {
                            listener.onKeyboardHidden(visibleHeight - keyboardHeight);
                        }
                        keyboardHeight = visibleHeight;
                        return;
                    }
                }
            }
        });
    }

    private OnSoftKeyboardListener listener;

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }
}
