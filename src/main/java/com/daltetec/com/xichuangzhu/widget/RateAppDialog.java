/*
 * Asks the user at random to rate the app in the market, with never more than one dialog at a
 * time, and stores the answer in preferences. showRateDialogIfNeeded applies its gates in order:
 * already rated, still snoozed, a dialog already up, a one-in-eight roll, and a live Activity.
 * Accepting sets the rated flag and opens the market. Declining or cancelling moves the snooze
 * time a week ahead. The static currentDialog is what stops a second dialog from stacking on the
 * first.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;

import java.util.Random;

/**
 * 对话框引导用户去市场评分。本地偏好：
 * {@code rate}：已选择去评分；
 * {@code rate_snooze_until}：在此时间之前不再拉起。
 */
public final class RateAppDialog {

    private static final String RATE_KEY = "rate";
    private static final String SNOOZE_UNTIL_KEY = "rate_snooze_until";
    /** 拒绝或取消后的静默时长 */
    private static final long SNOOZE_DURATION_MILLIS = 7L * 24L * 60L * 60L * 1000L;

    /**
     * Set just before show and cleared by the dismiss listener.
     */
    private static AlertDialog currentDialog;

    private RateAppDialog() {
    }

    /**
     * 窗口宽度为 0 时改为按内容自适应。
     */
    private static void fitDialogWidth(AlertDialog dialog) {
        Window w = dialog.getWindow();
        if (w == null) {
            return;
        }
        // Read after show, so the width is that of the window as shown.
        int w0 = w.getAttributes().width;
        w.setLayout(w0 == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : w0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 如有对话框显示中仅返回，不重复弹出 */
    public static void showRateDialogIfNeeded(final Context context) {
        Context appContext = context;
        if (AppPrefs.getBoolean2(appContext, RATE_KEY)) {
            return;
        }
        if (System.currentTimeMillis() < AppPrefs.getLong(appContext, SNOOZE_UNTIL_KEY)) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }

        // nextInt(8) yields 0 to 7, so the dialog appears on about one call in eight.
        int next = new Random().nextInt(8);
        LogUtils.debug("next==" + next);
        if (next != 5) {
            return;
        }

        // Dialogs need an Activity window, and a finishing Activity is skipped.
        Activity activity = com.valdafen.commonlib.utils.AppUtils.getActivity(appContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = DialogBuilders.createDialogBuilder(activity)
                .setTitle(R.string.prompt)
                .setMessage(R.string.five_star_rate_app_tip)
                .setPositiveButton(R.string.yes, (dialog1, which) -> {
                    // The flag is saved before the market opens, so it sticks even if no market
                    // app is found.
                    markRated(appContext);
                    openMarket(appContext, appContext.getPackageName());
                })
                .setNegativeButton(R.string.sure_least, (dialog1, which) -> {
                    snoozeRateDialog(appContext);
                })
                .setOnCancelListener(dialogInterface -> {
                    snoozeRateDialog(appContext);
                })
                .setCancelable(true)
                .create();
        // Clears the static reference only if no newer dialog has replaced it.
        dialog.setOnDismissListener(d -> {
            if (currentDialog == dialog) {
                currentDialog = null;
            }
        });
        currentDialog = dialog;
        dialog.show();
        // Runs after show, once the window's layout attributes exist.
        fitDialogWidth(dialog);
    }

    private static void snoozeRateDialog(Context context) {
        // The snooze lasts 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days from now.
        AppPrefs.putLong(context, SNOOZE_UNTIL_KEY, System.currentTimeMillis() + SNOOZE_DURATION_MILLIS);
    }

    private static void markRated(Context context) {
        AppPrefs.putBoolean(context, RATE_KEY, true);
    }

    /** 打开应用市场详情页，没有可用的市场时给出提示。 */
    public static void openMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start work from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.un_known_error, Toast.LENGTH_SHORT).show();
        }
    }
}
