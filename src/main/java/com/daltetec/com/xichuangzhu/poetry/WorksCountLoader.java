/*
 * Counts the cloud objects of a given class whose "user" field is the logged-in user, then shows
 * the number in a TextView. loadCountInto does nothing without an activity, a view or a logged-in
 * user. The count is shown only on success with a count of zero or more while the activity is
 * alive. The text is set on the UI thread, the activity is checked again there, and the optional
 * runnable runs after the text is set.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.CountCallback;

import com.valdafen.commonlib.api.CloudApi;

public final class WorksCountLoader {
    private WorksCountLoader() {
    }

    public static void loadCountInto(final Activity activity, final TextView textView,
                                     String className, final Runnable runnable) {
        final LCUser loginUser = LCUser.getCurrentUser();
        if (activity == null || textView == null || loginUser == null) {
            return;
        }
        LCQuery<LCObject> query = new LCQuery<>(className);
        query.whereEqualTo("user", loginUser);
        CloudApi.countObjects(query, new CountCallback() {
            @Override
            public void done(int count, LCException e) {
                if (!activity.isFinishing() && e == null && count >= 0) {
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            setCountText(textView, count);
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a negative count as 0 and makes the view visible; a null view is ignored.
     */
    public static void setCountText(TextView textView, int count) {
        if (textView == null) {
            return;
        }
        textView.setText(String.valueOf(Math.max(0, count)));
        textView.setVisibility(View.VISIBLE);
    }
}
