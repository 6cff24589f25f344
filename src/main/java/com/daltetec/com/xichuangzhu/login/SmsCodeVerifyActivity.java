/*
 * Checks the SMS code the user types and then moves on to the next step chosen by the intent
 * action. onCreate reads the action, finds the views, adds the listeners, then creates and starts
 * a 60-second countdown that keeps the resend button disabled. When the input reaches 6
 * characters, verifyCodeOnServer sends the code, phone number and a signUp or logIn flag to the
 * "verifySMSCode" cloud function. On success, handleVerified stops the timer and opens
 * ResetPassWord or LaststepActivity, or saves a changed phone number. The phone number comes from
 * the static ReceiveSmsCodeActivity.sentPhoneNumber.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.MobilePhoneVerifyCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.LCSMS;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeVerifyActivity extends XCZBaseFragmentActivity {

    /**
     * Intent action set in onCreate; verifyCodeOnServer and handleVerified both branch on it.
     */
    private String action;

    private TextView titleView;
    private EditText codeInput;
    private Button resendButton;
    private CountDownTimer countDownTimer;

    /**
     * 创建计时器
     */
    private void createCountDownTimer() {
        // Runs for 60000 ms with a tick every 1000 ms. Integer division shows whole seconds, e.g.
        // 45300 ms left gives the "resend" template followed by "(45)".
        countDownTimer = new CountDownTimer(60000, 1000) {
            /**
             * 剩余倒计时
             */
            @Override
            public void onTick(long millisUntilFinished) {
                String template = getResources().getString(R.string.resend);
                resendButton.setEnabled(false);
                resendButton.setText(template + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // At the end the countdown label is replaced with the resend hint and the button
                // is enabled again.
                resendButton.setText(getResources().getString(R.string.resend_sms_code_hint));
                resendButton.setEnabled(true);

            }
        };
    }

    /**
     * 关闭此页面
     */
    private void finishActivity() {
        this.finish();
    }

    /**
     * 验证短信验证码
     */
    private void verifySmsCode() {
        // Checks the code directly through the LCSMS SDK instead of the cloud function, and
        // handles the result the same way as verifyCodeOnServer.
        final String code = codeInput.getText().toString().trim();
        final String phoneNumber = ReceiveSmsCodeActivity.sentPhoneNumber;
        LogUtils.log("pp--"+ReceiveSmsCodeActivity.sentPhoneNumber);
        LCSMS.verifySMSCodeInBackground(code, phoneNumber)
                .subscribe(ObserverBuilder.buildSingleObserver(new MobilePhoneVerifyCallback() {

                    @Override
                    public void done(LCException e) {
                        if (null != e) {
                            DialogUtils2.showMessageDialog(SmsCodeVerifyActivity.this, ErrorMessageUtils.getErrorMessage(SmsCodeVerifyActivity.this, e, R.string.sms_code_check_error));
                        } else {
                            handleVerified(phoneNumber);
                        }
                    }
                }));
    }


    /**
     * 设置事件监听
     */
    private void setListeners() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown and then closes this screen.
                countDownTimer.start();
                finishActivity();

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text length becomes exactly 6, so editing back to six
                // characters sends another request.
                if (s.length() == 6) {
                    verifyCodeOnServer();

                }
            }
        });
    }
    private void verifyCodeOnServer(){
        final String code = codeInput.getText().toString().trim();
        final String phoneNumber = ReceiveSmsCodeActivity.sentPhoneNumber;
        Map<String,Object> params=new HashMap<>();
        params.put("code",code);
        params.put("client","android");
        // Only "REGISTER_APP" maps to "signUp"; every other action, including the password reset
        // and bind flows, sends "logIn".
        final String verifyAction="REGISTER_APP".equals(action) ? "signUp" : "logIn";
        params.put("action",verifyAction);
        params.put("mobilePhone",phoneNumber);
        CloudApi.callFunction("verifySMSCode", params, new FunctionCallback() {
            @Override
            public void done(Object obj, LCException e) {
                LogUtils.log("obj:"+obj+",err:"+e);
                if (null != e) {
                    DialogUtils2.showMessageDialog(SmsCodeVerifyActivity.this, ErrorMessageUtils.getErrorMessage(SmsCodeVerifyActivity.this, e, R.string.sms_code_check_error));
                } else {
                    handleVerified(phoneNumber);
                }
            }
        });
    }


    /**
     * Shared success path for both verification methods. An action that matches no branch only
     * stops the timer.
     */
    private void handleVerified(String phoneNumber) {
        // 成功
        if (null != countDownTimer) countDownTimer.cancel();

        if ("RESET_PASSWORD".equals(action)) {
            ToastUtils.showMessage("验证成功");
            // Passes the same action on so ResetPassWord starts in reset mode, then finishes this
            // screen so Back does not return to it.
            startActivity(new Intent(this, ResetPassWord.class).setAction("RESET_PASSWORD"));
            finish();
        } else if ("REGISTER_APP".equals(action)) {
            ToastUtils.showMessage("验证成功");
            Intent intent = new Intent(this, LaststepActivity.class);
            // LaststepActivity receives the verified number in the "phone" extra.
            intent.putExtra("phone", phoneNumber);
            startActivity(intent);
            finish();
        } else if ("CHANGE_PHONE_NUM".equals(action)) {
            // Saves the new number on the current user. On failure the screens stay open and a
            // dialog shows the error.
            LCUser.getCurrentUser().setMobilePhoneNumber(phoneNumber);
            CloudApi.updateUser(LCUser.getCurrentUser(), new SaveCallback() {
                @Override
                public void done(LCException e) {
                    if (null != e) {
                        DialogUtils2.showMessageDialog(SmsCodeVerifyActivity.this, ErrorMessageUtils.getErrorMessage(SmsCodeVerifyActivity.this, e, R.string.save_failed));
                        return;
                    }
                    ToastUtils.showMessage("修改成功");
                    XichuangzhuApplication.finishAllActivities();
                    // This activity never calls addActivity, so it is finished here on its own.
                    finish();
                }
            });
        } else if("BIND_PHONE_NUM".equals(action) || "BIND_PHONE_FROM_LOGIN".equals(action)) {
            ToastUtils.showMessage("验证成功");

            startActivity(new Intent(this, ResetPassWord.class).setAction("BIND_PHONE_NUM"));
            finish();
        }
    }

    /**
     * 初始化视图
     */
    public void initView() {

        codeInput = findViewById(R.id.edit_sms_code);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.check_sms_code));
        resendButton = findViewById(R.id.btn_commit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_sms_code);
        action = this.getIntent().getAction();
        initView();
        setListeners();
        createCountDownTimer();
        countDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so ticks stop touching the button after the screen is gone.
        if (null != countDownTimer) countDownTimer.cancel();
    }
}
