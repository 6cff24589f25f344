/*
 * Finishes phone or email sign-up by taking a password typed twice, or sets a new password when a
 * user is already logged in. The phone number comes from the static
 * ReceiveSmsCodeActivity.sentPhoneNumber, and the email comes from the launching intent. A tap on
 * the next button validates the two inputs and branches. With no current user, it asks the cloud
 * for a unique username, signs up with that name, logs in if needed, broadcasts success and closes
 * the whole flow. With a current user, it calls the resetPassword cloud function and closes only
 * this screen.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.callback.SignUpCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信注册是需要验证以下两次校验的密码是否一致
 */
public class LaststepActivity extends XCZBaseFragmentActivity {
    /**
     * Key of the intent extra that onCreate reads as the literal "email"; both must stay equal.
     */
    public static final String EXTRA_EMAIL = "email";
    private EditText confirmPasswordInput;
    /**
     * Copied once in onCreate from the previous screen's static field, so that field must be set
     * before this activity starts.
     */
    private String phoneNumber;
    /**
     * When non-empty, sign-up and the follow-up login use the email instead of phoneNumber.
     */
    private String email;
    private EditText passwordInput;
    private TextView submitView;
    private TextView titleView;

    /**
     * Sends a broadcast with action "com.main.receiver" and code 2 before closing, so a listening
     * receiver learns of the new account before the screens go away.
     */
    private void onRegisterSuccess() {
        BroadcastUtils.send(this, new Intent("com.main.receiver").putExtra("code", 2));
        ToastUtils.showMessage("注册成功");
        finishFlow();
    }

    /**
     * Builds a new LCUser with exactly one contact identifier and signs it up in the background.
     * Success reaches onRegisterSuccess only after a current user exists, and every failure goes
     * to the error dialog.
     */
    private void registerUser(String username, String password) {
        LCUser user = new LCUser();
        user.setUsername(username);
        user.setPassword(password);
        if (!TextUtils.isEmpty(email)) {
            user.setEmail(email);
        } else {
            user.setMobilePhoneNumber(phoneNumber);
        }
        // Extra column stored on the new user record to mark the client platform.
        user.put("device", "android");
        user.signUpInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SignUpCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    // If sign-up left no logged-in user, this logs in with the same identifier
                    // chosen above, so success is reported only once a session exists.
                    if (LCUser.getCurrentUser() == null) {
                        (TextUtils.isEmpty(email) ? LCUser.loginByMobilePhoneNumber(phoneNumber, password) : LCUser.loginByEmail(email, password)).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
                            @Override
                            public void done(LCUser lcUser, LCException e) {
                                if (e == null) {
                                    handleSignUpSuccess(LaststepActivity.this);
                                } else {
                                    handleError(LaststepActivity.this, e);
                                }
                            }
                        }));
                    } else {
                        handleSignUpSuccess(LaststepActivity.this);
                    }
                } else {
                    handleError(LaststepActivity.this, e);
                }
            }
        }));
    }

    /**
     * Closes the activities held by the application's list, then this one.
     */
    private void finishFlow() {
        XichuangzhuApplication.finishAllActivities();
        finish();
    }

    /**
     * Does nothing when no one is logged in. The phone number is taken from the current user, not
     * from phoneNumber. Success finishes only this screen; failure shows a dialog that falls back
     * to error_sign_up.
     */
    private void resetPassword() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        Map<String,Object> resetPasswordParams = new HashMap<>();
        resetPasswordParams.put("phoneNumber", LCUser.getCurrentUser().getMobilePhoneNumber());
        // Trimmed the same way as in validateAndSubmit, so the stored password matches what was
        // compared.
        resetPasswordParams.put("password", passwordInput.getText().toString().trim());
        CloudApi.callFunction("resetPassword", resetPasswordParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("密码设置成功");
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(LaststepActivity.this, ErrorMessageUtils.getErrorMessage(LaststepActivity.this, e, R.string.error_sign_up));
                }
            }
        });
    }

    /**
     * The finish_btn view is only relabeled; the submit action is bound to next_button.
     */
    public void initView() {
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        passwordInput = findViewById(R.id.password_input);
        submitView = findViewById(R.id.finish_btn);
        submitView.setText(R.string.finish_hint);
        titleView = findViewById(R.id.header_text);
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick(LaststepActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_step);
        // Static value set by ReceiveSmsCodeActivity.openSmsCodeVerify just before the verify
        // screen opened.
        phoneNumber = ReceiveSmsCodeActivity.sentPhoneNumber;
        email = getIntent().getStringExtra("email");
        initView();
    }


    /**
     * Package-level static forwarders. The anonymous callbacks in this class reach the private
     * instance methods through handleError, onNextClick, handleSignUpSuccess and startRegister.
     */
    static String getEmail(LaststepActivity lastStepActivity) {
        return lastStepActivity.email;
    }

    static String getPhoneNumber(LaststepActivity lastStepActivity) {
        return lastStepActivity.phoneNumber;
    }

    static void handleError(LaststepActivity lastStepActivity, LCException exception) {
        lastStepActivity.showError(exception);
    }

    static void onNextClick(LaststepActivity lastStepActivity) {
        lastStepActivity.validateAndSubmit();
    }

    static void handleSignUpSuccess(LaststepActivity lastStepActivity) {
        lastStepActivity.onRegisterSuccess();
    }

    static void startRegister(LaststepActivity lastStepActivity, String username, String password) {
        lastStepActivity.registerUser(username, password);
    }
    private boolean areInputsFilled(String confirmPassword, String password) {
        if (TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(password)) {
            DialogUtils2.showMessageDialog(LaststepActivity.this, this.getResources().getString(R.string.error_info_missed));
            return false;
        }
        return true;
    }

    private void checkUsernameValid(String username, String password) {
        Map<String, Object> usernameCheckParams = new HashMap<>();
        usernameCheckParams.put("username", username);
        CloudApi.callFunction("checkUsernameValid", usernameCheckParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    try {
                        HashMap hashMap = (HashMap) o;
                        boolean booleanValue = (Boolean) hashMap.get("valid");
                        String message = (String) hashMap.get("message");
                        if (booleanValue) {
                            startRegister(LaststepActivity.this, username, password);
                        } else {
                            showToastInfo(message);
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return;
                }
                if (e != null) {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(LaststepActivity.this, e, R.string.error_request_time_out));
                }
            }
        });
    }

    /**
     * Asks the getNonRepetitiveUsername cloud function for a name, sending an empty username, and
     * registers with the returned string. An error shows the error dialog. A null result without
     * an error shows the time-out message.
     */
    private void fetchUsername(final String password) {
        Map<String, Object> usernameRequestParams = new HashMap<>();
        usernameRequestParams.put("username", "");
        CloudApi.callFunction("getNonRepetitiveUsername", usernameRequestParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                LogUtils.logMessage("getUserNameFromServer---" + e + obj);
                if (e == null && obj != null) {
                    String username = (String) obj;
                    startRegister(LaststepActivity.this, username, password);
                } else if (e != null) {
                    showError(e);
                } else {
                    DialogUtils2.showMessageDialog(LaststepActivity.this, getString(R.string.error_request_time_out));
                }
            }
        });
    }


    /**
     * Maps the exception to a readable message, falling back to error_request_time_out when it has
     * no specific text.
     */
    private void showError(LCException exception) {
        DialogUtils2.showMessageDialog(this, ErrorMessageUtils.getErrorMessage(this, exception, R.string.error_request_time_out));
    }

    /**
     * Both fields are trimmed, so " abc" and "abc" count as equal. An empty field and a mismatch
     * both show the same "passwords differ" dialog.
     */
    private void validateAndSubmit() {
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && TextUtils.equals(password, confirmPassword)) {
            // A logged-in user means this screen changes a password; otherwise it completes a new
            // registration.
            if (LCUser.getCurrentUser() != null) {
                resetPassword();
            } else {
                fetchUsername(password);
            }
        } else {
            DialogUtils2.showMessageDialog(this, "两次密码输入不一致");
        }
    }
}
