/*
 * Offers account closing behind a chain of three confirmation dialogs and logs the user out once
 * the server accepts the request. The logout button shows close_account_tip; accepting it opens
 * confirm_logout, then confirm_close_account. Only the last acceptance calls the closeAccount
 * cloud function. On success logoutUser ends the IM session, logs out the LeanCloud user and opens
 * LoginActivity. It then finishes every activity held in the static activityStack, broadcasts to
 * the main screen and finishes itself.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.lcim.ImConversationStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.DialogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherSettingsActivity extends XCZBaseFragmentActivity{
    /**
     * 活动栈
     */
    public static List<Activity> activityStack = new ArrayList<>();

    /**
     * No parameters are sent. When the call succeeds, a toast is shown and the user is logged out;
     * when it fails, a failure toast is shown and the user stays logged in.
     */
    private void requestCloseAccount() {
        CloudApi.invokeFunction("closeAccount", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException avException) {
                if (avException != null) {
                    showToastInfo("注销失败");
                    return;
                }
                showToastInfo("注销成功");
                performLogout(OtherSettingsActivity.this);
            }
        });
    }

    /**
     * Static hop used by the close-account callback; it only forwards to the instance logoutUser.
     */
    static void performLogout(OtherSettingsActivity activity) {
        activity.logoutUser();
    }

    private void logoutUser() {
        ImConversationStore.getInstance().close();
        LCUser.logOut();
        startActivity(new Intent(this, LoginActivity.class));
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
        }
        //通知主界面
        Intent intent = new Intent("com.main.receiver")
                .putExtra("code", 6);
        // The broadcast carries code 6 under the "code" extra.
        BroadcastUtils.send(this, intent);

        finish();
    }

    /**
     * Second dialog in the chain. Accepting it moves on to confirmCloseAccount; it does not log
     * out.
     */
    private void confirmLogout() {
        OtherSettingsActivity self = this;
        DialogUtils.showAlert(this, R.string.tit_logout, R.string.confirm_logout, () -> {
            self.confirmCloseAccount();
        });
    }

    /**
     * Last dialog in the chain. Only accepting here sends the close request to the server.
     */
    private void confirmCloseAccount() {
        OtherSettingsActivity self = this;
        DialogUtils.showAlert(this, R.string.tit_logout, R.string.confirm_close_account, () -> {
            self.requestCloseAccount();
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.base_white_background));
        TextView textView = findViewById(R.id.header_text);
        textView.setText(getString(R.string.tit_logout));
        TextView tv = findViewById(R.id.header_back_text);
        tv.setText(getString(R.string.close_account));
        // Starts the dialog chain; the first alert shows close_account_tip.
        findViewById(R.id.logout_button).setOnClickListener((v) -> {
            DialogUtils.showAlert(this, R.string.tit_logout, R.string.close_account_tip, () -> {
                confirmLogout();
            });

        });
    }


    @Override
    protected void onDestroy() {
        // Clears the shared list whether or not logout ran, so activities added earlier are
        // forgotten once this screen is destroyed.
        super.onDestroy();
        if (activityStack != null) {
            activityStack.clear();
        }
    }

}
