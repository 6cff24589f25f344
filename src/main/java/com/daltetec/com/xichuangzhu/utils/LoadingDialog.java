/*
 * Shows the loading layout in a transparent-themed dialog. Exceptions from show and dismiss are
 * swallowed. A dismiss called from a background thread is handed to the main looper first. The
 * second constructor can also put a gray rounded background on the layout's root view.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception exception){

        }
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posting this::dismiss runs the same method again on the main thread, where the else
            // branch does the real close; a worker thread therefore never touches the dialog
            // window directly.
            new Handler(Looper.getMainLooper()).post(this::dismiss);
        }else {
            try {
                // Checking isShowing first lets a repeated dismiss, such as a second posted call,
                // return quietly instead of reaching super.dismiss again.
                if (this.isShowing()) {
                    super.dismiss();
                }
            }catch (Exception ex){

            }
        }
    }

    // 按下事件不处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down press is reported as unhandled without going through Dialog's own touch handling;
        // every other action still goes to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public LoadingDialog(Context context, boolean showBackground) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.dialog_loading);
        // 显示半透明背景
        if (showBackground) {
            // The background goes on the view with id dialog_layout from the loading layout.
            View dialogView = findViewById(R.id.dialog_layout);
            dialogView.setBackgroundResource(R.drawable.background_gray_r16);
        }
    }
}
