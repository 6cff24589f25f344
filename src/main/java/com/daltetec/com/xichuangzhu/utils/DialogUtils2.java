/*
 * Builds app dialogs from layout resources, all in the same custom dialog style: a blocking
 * loading indicator, a one-button message, a confirm prompt with a callback and a bottom-anchored
 * panel, plus a short toast. Each builder inflates its layout without a parent, fills tipTextView
 * where present and installs the view with explicit layout params. Every close button goes through
 * dismissDialog, which moves the dismissal onto the main thread when needed. The dialog is
 * returned so callers can keep it and later pass it to dismissDialog.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.utils.AppUtils;

public class DialogUtils2 {


    /**
     * createLoadingDialog: 加载提示框
     *
     * @param context 上下文
     * @param msg     信息
     * @return Dialog
     */

    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字

        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_style);// 创建自定义样式dialog

        loadingDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it. It is returned unshown, so the
        // caller must call show() and later close it, for example through dismissDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v, layoutParams);// 设置布局
        return loadingDialog;
    }

    public static Dialog showMessageDialog(Context context, String message){
        // Returns null without building anything when AppUtils.isActivityAlive reports false for
        // the context, so callers must handle a null result.
        if(!AppUtils.isActivityAlive(context)){
            return  null;
        }
        String msg = message;
        if(msg == null){
            msg = "";
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_message, null);// 得到提示view

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字

        tipTextView.setText(msg);// 设置提示信息

        final Dialog confirmDialog = new Dialog(context, R.style.loading_dialog_style);// 创建自定义样式dialog
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        confirmDialog.setContentView(v, layoutParams);// 设置布局
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(confirmDialog);
            }
        });
        // Any exception from show() is swallowed, and the dialog is still returned even if it
        // never appeared.
        try {
            confirmDialog.show();
        }catch (Exception e){
        }
        return confirmDialog;
    }

    public static Dialog showConfirmDialog(Context context, String message, final View.OnClickListener listener){
        if(!AppUtils.isActivityAlive(context)){
            return  null;
        }
        String msg = message;
        if(msg == null){
            msg = "";
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_message, null);// 得到提示view

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字

        tipTextView.setText(msg);// 设置提示信息

        final Dialog confirmDialog = new Dialog(context, R.style.loading_dialog_style);// 创建自定义样式dialog
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        confirmDialog.setContentView(v, layoutParams);// 设置布局
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then forwards the clicked confirm view to the optional listener.
                // Clicks arrive on the main thread, so the dismissal runs at once rather than
                // being posted.
                dismissDialog(confirmDialog);
                if(listener != null){
                    listener.onClick(v);
                }

            }
        });
        try {
            confirmDialog.show();
        }catch (Exception ignore){
        }
        return confirmDialog;
    }

    public static void dismissDialog(final Dialog dialog) {
        if(dialog != null){
            Looper myLooper = Looper.myLooper();
            // Looper.myLooper() is null on a thread without a looper, which also differs from the
            // main looper, so such calls are posted too; the posted call re-enters this method on
            // the main thread and takes the else branch.
            if (myLooper != (Looper.getMainLooper())) {
                // 非主线程时切回主线程关闭
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> dismissDialog(dialog));
            } else {
                try{

                    // The isShowing check makes a second call do nothing, and exceptions from
                    // dismiss are ignored.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }catch (Exception e){
                }

            }

        }

    }

    /**
     * Has no activity-alive check and no message text. The dialog closes by outside touch, by the
     * back key (a Dialog default) or through iv_close.
     */
    public static Dialog showBottomDialog(Context context){


        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_bottom, null);// 得到底部view

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        final Dialog confirmDialog = new Dialog(context, R.style.loading_dialog_style);// 创建自定义样式dialog
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setContentView(v, layoutParams);// 设置布局
        v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(confirmDialog);

            }
        });
        // Gravity is set on the window before show() so that the panel opens at the bottom of the
        // screen.
        confirmDialog.getWindow().setGravity(Gravity.BOTTOM);

        try {
            confirmDialog.show();
        }catch (Exception ignore){
        }
        return confirmDialog;
    }

    public static void showToast(android.app.Activity activity, String message) {
        // Skips the toast when the activity is null or already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
