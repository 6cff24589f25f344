/*
 * Wraps InputMethodManager to show or hide the soft keyboard, and ignores a null activity or view.
 * The other public names are aliases of hideKeyboard and showKeyboard.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for a field, or hides it from an activity's focused view.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token is used, so the keyboard still
        // closes for that window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void closeSoftWareInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested before the show call because the input method attaches to the focused
        // view; SHOW_IMPLICIT marks this as an implicit request rather than a forced one.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void show(View view) {
        showKeyboard(view);
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void showSoftWareInput(View view) {
        showKeyboard(view);
    }
}
