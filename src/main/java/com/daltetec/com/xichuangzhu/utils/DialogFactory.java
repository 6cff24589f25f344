/*
 * Builds the app's dialogs on the shared LoadingDialogStyle: a loading dialog that cannot be
 * cancelled and is returned unshown, a cancellable hint dialog with one confirm button, and a
 * bottom-anchored verification menu with a cancel button. The hint and menu dialogs call show()
 * themselves and drop any exception it throws, so callers get the dialog back whether or not it
 * appeared.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class DialogFactory {
    /**
     * The caller must show this dialog and also dismiss it, since back presses and outside touches
     * are both disabled.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_consume_time , null);
        TextView tipTextView = v.findViewById(R.id.tvMsg);// 提示文字
        tipTextView.setText(msg);// 设置加载信息
        Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return dialog;
    }

    /**
     * 提示框
     *
     * @param context
     * @param msg
     */
    public static Dialog hintDialog(Context context, String msg) {
        return hintDialog(context, msg, null);
    }

    /** As hintDialog(context, msg); the confirm button also runs onButton (when given). */
    public static Dialog hintDialog(Context context, String msg, final View.OnClickListener onButton) {
        // A null message becomes an empty string before it is set on the text view.
        String tipStr = msg != null ? msg : "";
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_common_hint, null); // 得到加载view
        TextView tipTextView = v.findViewById(R.id.tvMsg);
        tipTextView.setText(tipStr);
        final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        v.findViewById(R.id.sure_button).setOnClickListener(new View.OnClickListener() { // 确认一下
            @Override
            public void onClick(View v) {
                // The dialog closes before the optional listener runs, and the listener receives
                // the clicked button view, not the dialog.
                dialog.dismiss();
                if (onButton != null) {
                    onButton.onClick(v);
                }
            }
        });

        // If show() throws, the exception is dropped and the unshown dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }
    /**
     * 校验
     *
     * @param context
     */
    public static Dialog verifyCodeMenu(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.verify_code_menu, null); // 得到加载view
        final Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        v.findViewById(R.id.cancle_button).setOnClickListener(new View.OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Anchors the menu's window to the bottom of the screen; besides the cancel button,
        // outside touches and back presses also close it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Same as the two-argument hintDialog: builds, shows and returns a hint dialog with no extra
     * button action.
     */
    public static Dialog showHintDialog(Context context, String msg) {
        return hintDialog(context, msg);
    }
}
