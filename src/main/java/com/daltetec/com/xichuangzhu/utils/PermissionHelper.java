/*
 * Checks every requested permission with RxPermissions, and calls back at once with no prompt when
 * all are already granted. Otherwise a rationale dialog that cannot be cancelled comes first, when
 * a rationale is given: its continue button starts the system request and its cancel button
 * reports a refusal. The dialog and the current request subscription are kept in static fields,
 * one of each, so dismissDialog can close both.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

/**
 * Asks for runtime permissions: when some are missing and a rationale is given, it is shown
 * first; then the system prompt. The callback hears onGranted, or onRefused with a message.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onRefused(String message);
    }

    private static AlertDialog rationaleDialog;
    private static Disposable pending;

    public static void requestPermissions(Activity activity, String[] permissions, String rationale,
                                          PermissionCallback callback) {
        // A finishing activity gets no callback at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RxPermissions rx = new RxPermissions(activity);
        boolean all = true;
        for (String p : permissions) {
            // Every permission is checked, and a single missing one makes all false.
            all &= rx.isGranted(p);
        }
        if (all) {
            callback.onGranted();
            return;
        }
        if (TextUtils.isEmpty(rationale)) {
            ask(rx, permissions, callback);
            return;
        }
        // Any earlier dialog and pending request are dropped before the new dialog takes their
        // place.
        dismissDialog();
        rationaleDialog = new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage(rationale)
                .setPositiveButton("继续", (d, w) -> ask(rx, permissions, callback))
                .setNegativeButton("取消", (d, w) -> callback.onRefused("已取消授权"))
                .setCancelable(false)
                .show();
    }

    private static void ask(RxPermissions rx, String[] permissions, PermissionCallback callback) {
        // rx.request emits one combined boolean that is true only when every permission was
        // granted. The subscription is kept in pending so that dismissDialog can dispose it, which
        // also stops the callback.
        pending = rx.request(permissions).subscribe(granted -> {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onRefused("未获得所需权限，请在系统设置中开启");
            }
        }, e -> callback.onRefused(String.valueOf(e.getMessage())));
    }

    public static void requestCameraPermission(Activity activity, PermissionCallback callback) {
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                "需要使用相机拍摄照片，用于设置头像、创作发布等。", callback);
    }

    /** Notifications need asking from Android 13 on; before that they are allowed. */
    public static void requestNotificationPermission(Activity activity, PermissionCallback callback) {
        // On these versions the callback is called synchronously, before this method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            callback.onGranted();
            return;
        }
        requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                "需要通知权限，以便在通知栏显示播放控制。", callback);
    }

    public static void dismissDialog() {
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a later call never acts on an old
        // dialog.
        rationaleDialog = null;
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
    }
}
