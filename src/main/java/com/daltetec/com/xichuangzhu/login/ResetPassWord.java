/*
 * Lets the user set a password after an SMS check, in one of two modes picked by the intent
 * action. onCreate registers the screen with the application, reads the action and then calls
 * initView, which sets the title and button labels and wires the submit click. submit checks that
 * the trimmed password has at least 6 characters. It then either calls the "resetPassword" cloud
 * function or saves a new password and phone number on the current user. Both modes take the phone
 * number from the static ReceiveSmsCodeActivity.sentPhoneNumber.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWord extends XCZBaseFragmentActivity {

    /**
     * Intent action read in onCreate. Only "RESET_PASSWORD" and "BIND_PHONE_NUM" are acted on; any
     * other value keeps the layout's default labels, and submit stops after validation.
     */
    private String action;
    ImageView logoView;
    private EditText passwordInput;
    TextView titleView;
    TextView hintView;
    private Button submitButton;

    /**
     * 提交表单
     */
    private void submit() {
        // validate
        String password = passwordInput.getText().toString().trim();
        boolean isEmpty = TextUtils.isEmpty(password);
        // Length is measured after trimming, e.g. "  abc12  " becomes "abc12", length 5, so the
        // length-error dialog is shown and nothing is sent.
        if (isEmpty | password.length() < 6) {
            DialogUtils2.showMessageDialog(this,getResources().getString(R.string.password_length_error));
            return;
        }

        if ("RESET_PASSWORD".equals(action)) {
            Map<String,Object> params=new HashMap<>();
            params.put("phoneNumber", ReceiveSmsCodeActivity.sentPhoneNumber);
            params.put("password", passwordInput.getText().toString());
            // The result arrives in the callback; the screen stays as it is until then.
            CloudApi.callFunction("resetPassword", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object obj, LCException e) {
                    if (null == e) {
                        ToastUtils.showMessage("密码设置成功，请重新登录");
                        Intent intent = new Intent(ResetPassWord.this,LoginActivity.class);
                        // If a LoginActivity is already in the task, the activities above it are
                        // finished and that instance is brought to the front instead of stacking a
                        // new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Broadcasts an EventModel with code 300 and no payload to any EventBus
                        // subscribers.
                        EventBus.getDefault().post(new EventModel(300, null));
                    } else {
                        // Uses the server error's message when ErrorMessageUtils finds one,
                        // otherwise the reset_password_error string.
                        DialogUtils2.showMessageDialog(ResetPassWord.this, ErrorMessageUtils.getErrorMessage(ResetPassWord.this, e, R.string.reset_password_error));
                    }
                }
            });
        }

        // Once the user is saved, every activity registered through addActivity is closed, this
        // one included. A failed save shows its message and keeps the screens open.
        if ("BIND_PHONE_NUM".equals(action)) {
            // Both fields change only on the local user object until updateUser below saves them.
            LCUser.getCurrentUser().setPassword(passwordInput.getText().toString());
            LCUser.getCurrentUser().setMobilePhoneNumber(ReceiveSmsCodeActivity.sentPhoneNumber);
            CloudApi.updateUser(LCUser.getCurrentUser(), new SaveCallback() {
                @Override
                public void done(LCException e) {
                    if (null != e) {
                        DialogUtils2.showMessageDialog(ResetPassWord.this, ErrorMessageUtils.getErrorMessage(ResetPassWord.this, e, R.string.save_failed));
                        return;
                    }
                    XichuangzhuApplication.finishAllActivities();
                }
            });
        }

    }

    /**
     * 初始化视图
     */
    public void initView() {
        passwordInput = findViewById(R.id.edtext_login_pwd);
        titleView = findViewById(R.id.tv_title);
        hintView = findViewById(R.id.tv_sumbit_hint);
        submitButton = findViewById(R.id.btn_commit);

        // The hint line is hidden in both modes.
        hintView.setVisibility(View.GONE);

        if ("RESET_PASSWORD".equals(action)) {
            titleView.setText(R.string.reset_password);
            submitButton.setText(R.string.submit_and_reset);
        } else if ("BIND_PHONE_NUM".equals(action)) {
            titleView.setText(R.string.bind_phone_number);
            submitButton.setText(R.string.submit_and_bind);
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_password);
        // Paired with removeActivity in onDestroy, so finishAllActivities in the bind flow also
        // closes this screen.
        XichuangzhuApplication.addActivity(this);
        // Must come before initView, which chooses the labels from the action.
        action = this.getIntent().getAction();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XichuangzhuApplication.removeActivity(this);
    }
}
