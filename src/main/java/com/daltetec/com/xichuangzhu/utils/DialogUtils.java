package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Small confirmation dialogs: a titled alert, a yes/no question, and "save the draft?" on
 * leaving an editor.
 */
public class DialogUtils {

    /** A title and a message; "确定" runs onConfirm, "取消" closes. */
    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, Runnable onConfirm) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton("确定", (d, w) -> onConfirm.run())
                .setNegativeButton("取消", null)
                .show();
    }

    /** The message with a cancel button (cancelRes) and "确定", which runs onConfirm. */
    public static AlertDialog showConfirmDialog(Context context, int cancelRes, int messageRes, Runnable onConfirm) {
        return new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton("确定", (d, w) -> onConfirm.run())
                .setNegativeButton(cancelRes, null)
                .show();
    }

    /** Leaving an editor: "保存" runs onSave, "不保存" runs onDiscard, "取消" stays. */
    public static AlertDialog showConfirmDialog(Context context, Runnable onSave, Runnable onDiscard) {
        return showSaveDialog(context, onSave, onDiscard);
    }

    public static AlertDialog showSaveDialog(Context context, Runnable onSave, Runnable onDiscard) {
        return new AlertDialog.Builder(context)
                .setMessage("是否保存草稿？")
                .setPositiveButton("保存", (d, w) -> onSave.run())
                .setNegativeButton("不保存", (d, w) -> onDiscard.run())
                .setNeutralButton("取消", null)
                .show();
    }
}
