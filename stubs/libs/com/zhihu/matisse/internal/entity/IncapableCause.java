// Stand-in for Matisse (com.zhihu.matisse, not served here; the project holds Matisse itself): why an item cannot be picked.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int DIALOG = 0x01;
    public static final int NONE = 0x02;

    private int mForm = TOAST;
    private String mTitle;
    private String mMessage;

    public IncapableCause(String message) {
        mMessage = message;
    }

    public IncapableCause(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public IncapableCause(int form, String message) {
        mForm = form;
        mMessage = message;
    }

    public IncapableCause(int form, String title, String message) {
        mForm = form;
        mTitle = title;
        mMessage = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null || cause.mForm == NONE) return;
        // A DIALOG cause also toasts just its message here, title unused; Matisse shows it in a
        // dialog instead.
        Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
    }

    public String getMessage() {
        return mMessage;
    }
}
