/*
 * Shows toasts through an Application context that setApplication must store first; until then
 * every show method returns silently. All show methods share one throttle timestamp. A request
 * arriving within the interval after the last shown toast, 2000 ms by default, is dropped rather
 * than queued.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Application;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Starts at 0 so the first request always passes the throttle.
     */
    private static long lastToastTime=0l;
    private static long toastIntervalMillis=2000l; // 间隔2秒
    public static void setToastInterval(long intervalMillis) {
        toastIntervalMillis = intervalMillis;
    }

    private static Application application;
    public static void setApplication(Application application1) {
        application = application1;
    }

    public static void showLoginToast() {
        if (application == null) {
            return;
        }
        if (shouldShowToast()) {
            Toast toast=Toast.makeText(application, "请先登录", Toast.LENGTH_SHORT);

            toast.show();
        }
    }
    /// <summary>
    /// 吐出提示
    /// </summary>
    /// <param name="message">要显示的文本消息</param>
    public static void showMessage(String message)
    {
        if (application == null) {
            return;
        }
        if (shouldShowToast()) {
            Toast toast=Toast.makeText(application, message, Toast.LENGTH_SHORT);

            toast.show();
        }
    }

    public static void showToast(String message)
    {
        if (application == null) {
            return;
        }
        if (shouldShowToast()) {
            Toast toast=Toast.makeText(application, message, Toast.LENGTH_SHORT);

            toast.show();
        }
    }
    /**
     * show and shortShowToast only forward to showToast, with the same throttle.
     */
    public static void show(String message) {
        showToast(message);
    }

    public static void shortShowToast(String message) {
        showToast(message);
    }

    /** A long toast, under the same interval rule as the others. */
    public static void longShowToast(String message) {
        if (application == null) {
            return;
        }
        if (shouldShowToast()) {
            Toast.makeText(application, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The elapsed time must strictly exceed the interval, and the timestamp only moves when a
     * toast is allowed. With 2000 ms, a toast at t=0 blocks a call at t=1500, while a call at
     * t=2001 shows; the dropped call does not extend the wait.
     */
    private static boolean shouldShowToast() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToastTime > toastIntervalMillis) {
            lastToastTime = currentTime;
            return true;
        }
        return false;
    }
}
