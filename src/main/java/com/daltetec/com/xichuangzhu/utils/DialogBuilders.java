/*
 * Builds MaterialAlertDialogBuilder instances with one fixed theme overlay and dialog style, so
 * every dialog in the app gets the same look. newBuilder is only an alias for createDialogBuilder.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.valdafen.commonlib.utils.AppUtils;

/**
 * 统一构造应用内使用的 MaterialAlertDialog。
 */
public final class DialogBuilders {

    private DialogBuilders() {
    }

    @NonNull
    public static MaterialAlertDialogBuilder createDialogBuilder(@NonNull Context context) {
        // Uses the Activity behind the context when one is found, so the dialog takes that
        // activity's theme. Otherwise it falls back to the given context.
        Activity activity = AppUtils.getActivity(context);
        Context themeContext = activity != null ? activity : context;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(themeContext, 2132018024);
        return new MaterialAlertDialogBuilder(wrapper, 2132018142);
    }

    public static MaterialAlertDialogBuilder newBuilder(@NonNull Context context) {
        return createDialogBuilder(context);
    }
}
