/*
 * Maps an exception from a request to text for the user. getErrorMessage tests, in order, for a
 * connection failure, a request limit, and a usable server message from a LeanCloud exception, and
 * otherwise uses the fallback. Both getMessage overloads lead to it. showSnackbar shows any such
 * text on an activity's content view.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import cn.leancloud.LCException;

/**
 * Turns a failed request's exception into a message for the user: a network failure, a
 * request limit, the server's own message, or the caller's fallback text.
 */
public class ErrorMessageUtils {

    /** LeanCloud: the connection failed. */
    public static final int CONNECTION_FAILED = 100;
    /** The server refused because too many requests came too fast. */
    public static final int TOO_MANY_REQUESTS = 429;

    private static int codeOf(Throwable e) {
        // Any exception that is not an LCException gets code 0, which matches neither constant.
        return e instanceof LCException ? ((LCException) e).getCode() : 0;
    }

    public static boolean isLimitError(Throwable e) {
        if (e == null) {
            return false;
        }
        String msg = e.getMessage();
        // A limit is recognised by either code, or by message text containing "频繁" or, ignoring
        // case, "too many".
        return codeOf(e) == TOO_MANY_REQUESTS || codeOf(e) == 155
                || (msg != null && (msg.contains("频繁") || msg.toLowerCase().contains("too many")));
    }

    public static String getMessage(Context context, Throwable e) {
        return getMessage(context, e, 0);
    }

    public static String getMessage(Context context, Throwable e, int fallbackRes) {
        return getErrorMessage(context, e, fallbackRes);
    }

    public static String getErrorMessage(Context context, Throwable e, int fallbackRes) {
        // A fallback resource of 0, or a null context, selects the built-in default text.
        String fallback = fallbackRes != 0 && context != null ? context.getString(fallbackRes) : "操作失败，请稍后再试";
        if (e == null) {
            return fallback;
        }
        // Only the exception itself and its direct cause are checked for IOException. The network
        // test runs before the limit test, so a connection failure always gets the network
        // message.
        if (codeOf(e) == CONNECTION_FAILED || e instanceof java.io.IOException
                || e.getCause() instanceof java.io.IOException) {
            return "网络连接失败，请检查网络后重试";
        }
        if (isLimitError(e)) {
            return "操作过于频繁，请稍后再试";
        }
        String msg = e.getMessage();
        // The server's text is shown only for an LCException with a non-empty message that does
        // not start with "{" or "java.". Raw JSON bodies and Java exception text fall back to the
        // generic message.
        if (e instanceof LCException && !TextUtils.isEmpty(msg) && !msg.startsWith("{") && !msg.startsWith("java.")) {
            return msg;
        }
        return fallback;
    }

    public static void showSnackbar(Activity activity, String message) {
        // A finishing activity gets no snackbar.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            Snackbar.make(root, message == null ? "" : message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
