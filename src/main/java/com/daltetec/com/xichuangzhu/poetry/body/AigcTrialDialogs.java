/*
 * Gates AIGC text features for non-members by a per-scene free trial count read from
 * AigcTextFreeTrialStore, with premium membership of the current LCUser taking priority.
 * hasTrialAccess gives the yes or no answer, showTrialDialog offers the upgrade path, and
 * getTrialHint builds the text about remaining or used-up trials.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leancloud.LCUser;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.AigcTextFreeTrialStore;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

/**
 * 非会员使用 AIGC 文本功能时的体验次数检查与提示。
 */
public final class AigcTrialDialogs {

    private AigcTrialDialogs() {
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity is found. It returns
     * null when the chain reaches a non-wrapper, such as the base of the application context.
     */
    @Nullable
    private static Activity findActivity(@NonNull Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * 已开通会员，或当前场景剩余体验次数 &gt; 0 时返回 true。
     */
    public static boolean hasTrialAccess(@NonNull Context context, @NonNull AigcTextFreeTrialStore.Scene scene) {
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return true;
        }
        return AigcTextFreeTrialStore.getRemainingCount(context, scene) > 0;
    }

    public static void showTrialDialog(@NonNull Context context, @NonNull AigcTextFreeTrialStore.Scene scene) {
        Activity activity = findActivity(context);
        // The dialog needs a live Activity window, so nothing is shown when the context has no
        // Activity behind it or that Activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialAlertDialogBuilder(activity, com.google.android.material.R.style.ThemeOverlay_Material3_MaterialAlertDialog)
                .setTitle(R.string.aigc_trial_dialog_title)
                .setMessage(R.string.aigc_trial_dialog_message)
                .setPositiveButton(R.string.aigc_trial_button, (dialog, which) ->
                        IntentRouter.promptVipUpgrade(activity, false, 1))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @NonNull
    public static String getTrialHint(@Nullable Context context, @Nullable AigcTextFreeTrialStore.Scene scene) {
        // An empty string lets callers show no hint for members or for missing inputs. A count of
        // 0 or below yields the exhausted hint, while, for example, 3 remaining is formatted into
        // aigc_trial_hint.
        if (context == null || scene == null || CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return "";
        }
        int remaining = AigcTextFreeTrialStore.getRemainingCount(context, scene);
        if (remaining > 0) {
            return context.getString(R.string.aigc_trial_hint, remaining);
        }
        return context.getString(R.string.aigc_trial_exhausted_hint);
    }
}
