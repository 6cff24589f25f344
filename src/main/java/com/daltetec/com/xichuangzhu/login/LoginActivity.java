/*
 * Runs the app's login screen, offering password or SMS-code login on two tabs, QQ, WeChat and
 * Weibo OAuth through UMeng, Huawei sign-in, a helper auto-login, and an email screen. loginMode
 * follows the selected tab and decides which form resetFormForMode shows and which call
 * submitLogin makes. accountState is set by the phone-registration check before an SMS code is
 * sent, and after a phone login a value of 0 opens LaststepActivity. The OAuth handlers fill
 * thirdPartyAuthData and unionId before processThirdPartyLogin reads them. Successful logins end
 * in onLoginSuccess, which broadcasts the result and finishes the activity.
 */
package com.daltetec.com.xichuangzhu.login;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.callback.SendCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.LCCaptcha;
import cn.leancloud.sms.LCCaptchaDigest;
import cn.leancloud.sms.LCCaptchaOption;
import cn.leancloud.sms.LCCaptchaValidateResult;
import cn.leancloud.sms.LCSMS;
import cn.leancloud.sms.LCSMSOption;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dispatch.HuaweiSignIn;
import com.daltetec.com.xichuangzhu.login.imagecode.CaptchaDialog;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Login screen supporting phone/password, phone/SMS, third-party providers, and QQ/WeChat/Weibo OAuth.
 */
public class LoginActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Set from the tab position in onTabSelected, so the tab order added in initTabs must stay in
     * step with these values.
     */
    private int loginMode = 0; // 0 -> password, 1 -> SMS
    private boolean isAuthing = false;

    private TabLayout ac_login_tablayout;
    private EditText ac_input_mobile_et;
    private EditText ac_input_pwd_et;
    private TextView ac_input_pwd_title_tv;
    private TextView ac_register_btn;
    private TextView ac_reset_password_btn;

    private ImageView ac_login_with_qq;
    private ImageView ac_login_with_weixin;
    private ImageView ac_login_with_weibo;
    private ImageView ac_login_with_third_party;
    private ImageView ac_login_with_helper;
    private TextView ac_send_phone_msg;
    /**
     * A 60-second countdown on the resend button. It is started after a code is sent, or after a
     * rate-limit error, and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    private TextView ac_img_code_hint;
    private View ac_sms_code_layout;
    private View captchaLayout;
    private EditText imgCodeET;
    private ImageView captchImg;
    /**
     * The handle for the last image captcha fetched. It stays null until fetchCaptcha succeeds,
     * and verifyImageCode refuses to run without it.
     */
    private LCCaptchaDigest captchaDigest;

    /**
     * A QQ union id returned by the server lookup in loginWithQq. It is not cleared between
     * attempts, so a later QQ login can still write a union id from an earlier one.
     */
    private String unionId;
    /**
     * Built by the platform handler for the current OAuth attempt, and passed as-is to
     * loginWithAuthData in processThirdPartyLogin, so it must be assigned before that call.
     */
    Map<String, Object> thirdPartyAuthData;
    UMShareAPI shareApi;
    private LoadingDialog dialog;
    private Handler handler;
    /**
     * Created at the end of onCreate with the loading dialog. Huawei results reach it through
     * onActivityResult.
     */
    private HuaweiSignIn dispatcher;
    private AutoLoginHelper loginHelper;
    /**
     * Filled by a successful image-captcha check and sent with the SMS request in requestSmsCode.
     */
    private String validateToken;
    private TextView ac_protocol_tv;
    private TextView ac_privacy_tv;
    private ImageView ac_agreement_icon;


    /**
     * Receives UMeng OAuth results and sends each platform's raw SDK data to its own login path.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The loading dialog opened here is closed by the error branches of the login calls or
            // by onLoginSuccess.
            if (dialog != null) {
                dialog.show();
            }

            // QQ and WeChat need a server lookup before their auth data can be built. Weibo builds
            // it at once from its uid.
            if (platform == SHARE_MEDIA.QQ) {
                loginWithQq(data);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                loginWithWechat(data);
            } else if (platform == SHARE_MEDIA.SINA) {
                // Weibo is neither QQ nor WeChat, so buildAuthData stores the id under "uid",
                // giving {access_token, expires_in, uid}.
                thirdPartyAuthData = buildAuthData(data, "uid", LCUser.SNS_PLATFORM.WEIBO.getName());
                processThirdPartyLogin(platform, data);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e(TAG, "oauth error platform=" + platform + " code=" + action, t);
            ToastUtils.showMessage("登录错误");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.showMessage("取消登录");
        }
    };
    /**
     * -1 means unknown, 0 means the phone number is not registered, and 1 means it is. The value
     * comes from checkPhoneRegistered and is reset to -1 when the password tab is shown.
     */
    private int accountState = -1;

    /**
     * Only selects the other tab. The tab listener then updates loginMode and rebuilds the form,
     * so loginMode must not be set here as well.
     */
    private void switchLoginMode() {
        TabLayout.Tab tab = ac_login_tablayout.getTabAt(loginMode == 0 ? 1 : 0);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Clears the secret field and reconfigures it for the current mode. SMS mode shows the send
     * button and a 6-digit numeric input and fetches a fresh captcha. Password mode shows a masked
     * input of up to 50 characters.
     */
    private void resetFormForMode() {
        // setFilters at the end replaces every filter on the field with this one, so the length
        // cap swaps cleanly between 6 and 50 when the mode changes.
        InputFilter[] inputFilters = new InputFilter[1];

        ac_input_pwd_et.setText("");
        if (loginMode == 1) {
            // Each time SMS mode is entered, a new captcha is requested, so an older digest is
            // replaced before it can be verified.
            fetchCaptcha();
            ac_send_phone_msg.setVisibility(View.VISIBLE);
            ac_input_pwd_et.setHint(R.string.mobilePhoneVerifyCodeHint);
            ac_input_pwd_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputFilters[0] = new InputFilter.LengthFilter(6);
            ac_img_code_hint.setVisibility(View.VISIBLE);
            // The image-code layout stays hidden here in both modes. It is only faded out and
            // swapped for the SMS layout inside verifyImageCode.
            captchaLayout.setVisibility(View.GONE);
            ac_sms_code_layout.setVisibility(View.VISIBLE);
        } else {
            ac_send_phone_msg.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.GONE);
            ac_sms_code_layout.setVisibility(View.VISIBLE);
            ac_input_pwd_et.setHint(R.string.signUpPasswordHint);
            ac_input_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputFilters[0] = new InputFilter.LengthFilter(50);
            ac_img_code_hint.setVisibility(View.GONE);
            // Without this reset, a registration check done in SMS mode could make a later
            // password login open LaststepActivity.
            accountState = -1;

        }

        // In mode 1 the label shows the text of tab 0, and in mode 0 the text of tab 1. Tapping
        // this view calls switchLoginMode, so the label always names the mode it switches to.
        TextView signTv = findViewById(R.id.sign_up_or_login_btn_tv);
        if (signTv != null) {
            signTv.setText(loginMode == 1 ? R.string.signIn : R.string.button_title_sign_in);
        }
        if (ac_reset_password_btn != null) {
            ac_reset_password_btn.setVisibility(View.VISIBLE);
        }
        ac_input_pwd_et.setFilters(inputFilters);
    }

    /**
     * The agreement is checked before the fields. Password mode signs in with the phone and
     * password. SMS mode sends the phone and code to the verifySMSCodeAndSignUp cloud function.
     */
    private void submitLogin() {
        String phone = ac_input_mobile_et.getText().toString();
        String secret = ac_input_pwd_et.getText().toString();

        if (checkAgreement()) {
            if (loginMode == 0) {
                // The && stops at the first empty field, so the user sees at most one message
                // dialog per tap.
                if (validateField(phone, 0) && validateField(secret, 1)) {
                    loginWithPhoneNumber(phone, secret);
                }
            } else if (validateField(phone, 0) && validateField(secret, 2)) {
                signUpWithSmsCode(phone, secret);
            }
        }
    }
    /**
     * Triggered by the text watcher once 4 characters are typed. On success it keeps the validate
     * token and crossfades the image-code layout out and the SMS layout in, 300 ms each. On
     * failure it clears the input so the user can try again.
     */
    private void verifyImageCode(String code) {
        if (captchaDigest == null) {
            showToastInfo("请检查图形验证码");
            return;
        }
        LCCaptcha.verifyCaptchaCodeInBackground(code, captchaDigest).subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<LCCaptchaValidateResult>() {
            @Override
            public void done(LCCaptchaValidateResult lcCaptchaValidateResult, LCException e) {
                LogUtils.e("ver=="+lcCaptchaValidateResult+"=="+e);
                if (e==null) {
                    // Kept for requestSmsCode, which attaches it to the SMS request as proof that
                    // the captcha passed.
                    validateToken = lcCaptchaValidateResult.getValidateToken();


                    //界面切换动画
                    captchaLayout.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Emptying the field leaves it at length 0, so the text watcher does
                            // not call verifyImageCode again.
                            imgCodeET.setText("");
                            captchaLayout.setVisibility(View.GONE);
                            // Opacity goes back to full after the fade, so showing the layout
                            // again later is not invisible.
                            captchaLayout.setAlpha(1f);

                            // The SMS layout starts fully transparent before it is made visible,
                            // so the fade-in begins from nothing rather than flashing.
                            ac_sms_code_layout.setAlpha(0f);
                            ac_sms_code_layout.setVisibility(View.VISIBLE);
                            ac_sms_code_layout.animate().alpha(1f).setDuration(300).start();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();


                    ToastUtils.showMessage("验证成功");

                } else {
                    showToastInfo(getString(R.string.errorVerifyCode));
                    // Clearing lets the next 4 typed characters trigger a fresh check.
                    imgCodeET.setText("");

                }
            }
        }));
    }

    /**
     * Checks emptiness only, with no format check. fieldType 0 is the phone, 1 the password and 2
     * the SMS code. Any other type shows an empty message and still returns false.
     */
    private boolean validateField(String value, int fieldType) {
        if (TextUtils.isEmpty(value)) {
            DialogUtils2.showMessageDialog(this, fieldType == 0
                    ? getResources().getString(R.string.signUpMobilePhoneHint)
                    : fieldType == 1
                    ? getResources().getString(R.string.signUpUsernamePwdHint)
                    : fieldType == 2 ? getResources().getString(R.string.signUpMobilePhoneVerifyCode) : "");
            return false;
        }
        return true;
    }

    /**
     * Asks the checkMobilePhoneNumberExist cloud function whether the number exists. Only a
     * Boolean answer moves on: true sets accountState 1, false sets 0, and then the captcha dialog
     * opens. An error or other result stops quietly here.
     */
    private void checkPhoneRegistered(String phoneNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        CloudApi.callFunction("checkMobilePhoneNumberExist", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (o instanceof Boolean) {
                    if ((Boolean) o) {
                        accountState=1;
                    }else {
                        accountState=0;
                    }
                    // The dialog reads accountState to choose between "signUp" and "logIn", so the
                    // state has to be set first.
                    showImageCodeDialog(phoneNumber);
                }
            }
        });
    }

    /**
     * Exchanges the QQ access token for a union id on the server. When a union id comes back, the
     * auth data is built from the SDK data. When the server map lacks one, it is built from that
     * map. If the call fails, it falls back to the SDK data.
     */
    private void loginWithQq(Map<String, String> data) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", data.get("access_token"));
        CloudApi.callFunction("getUserAuthDataByQQAccessToken", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object obj, LCException e) {
                if (e == null && obj != null) {
                    // The cloud result is handled as a HashMap, whose "unionId" entry decides
                    // which source the openid comes from.
                    HashMap map = (HashMap) obj;
                    String uid = (String) map.get("unionId");
                    if (!TextUtils.isEmpty(uid)) {
                        unionId = uid;
                        thirdPartyAuthData = buildAuthData(data, "openid", LCUser.SNS_PLATFORM.QQ.getName());
                    } else {
                        thirdPartyAuthData = buildAuthData(map, "openid", LCUser.SNS_PLATFORM.QQ.getName());
                    }
                } else {
                    thirdPartyAuthData = buildAuthData(data, "openid", LCUser.SNS_PLATFORM.QQ.getName());
                }
                // The raw SDK data is passed on in every branch, because processThirdPartyLogin
                // reads the profile name and icon from it.
                processThirdPartyLogin(SHARE_MEDIA.QQ, data);
            }
        });
    }

    /**
     * Gates every login action on the agreement icon being selected. Passing the check also starts
     * the SDKs through initSdkIfConsented(true), so SDK setup can first happen here.
     */
    private boolean checkAgreement() {
        if (!ac_agreement_icon.isSelected()) {
            showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");

            KeyboardUtils.hideKeyboard(this);
            return false;
        }else {
            XichuangzhuApplication.getInstance().initSdkIfConsented( true);
            return true;
        }

    }

    /**
     * Asks getNonRepetitiveUsername for a username based on u and, if one comes back, puts it on
     * the current user. The user is saved and the login completed either way.
     */
    private void ensureUniqueUsername(String u) {
        Map<String, String> params = new HashMap<>();
        params.put("username", u);

        CloudApi.callFunction("getNonRepetitiveUsername", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                Log.e("LoginActivity","check---"+u+e+o);
                if (e==null && o!=null) {
                    // save to server to make sure you can use
                    LCUser.getCurrentUser().put("username",o.toString());
                    }
                // This save runs even when the lookup failed, so the login still finishes with the
                // old username.
                CloudApi.saveUser(LCUser.getCurrentUser(), new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        CloudApi.refreshUser(LCUser.getCurrentUser(), null);
                        onLoginSuccess();
                    }
                });

            }
        });

    }

    /**
     * Without a unionid the WeChat openid is used directly. With one, the server is asked for the
     * stored auth data, and the SDK data is used if that request fails.
     */
    private void loginWithWechat(Map<String, String> data) {
        String openId = data.get("unionid");
        if (TextUtils.isEmpty(openId)) {
            thirdPartyAuthData = buildAuthData(data, "openid", LCUser.SNS_PLATFORM.WECHAT.getName());
            processThirdPartyLogin(SHARE_MEDIA.WEIXIN, data);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("unionId", data.get("unionid"));
            CloudApi.callFunction("getUserAuthDataByWechatUnionId_v2", params, new FunctionCallback<Object>() {

                @Override
                public void done(Object obj, LCException e) {
                    if (e == null && obj != null) {
                        HashMap map = (HashMap) obj;
                        thirdPartyAuthData = buildAuthData(map, "openid", LCUser.SNS_PLATFORM.WECHAT.getName());
                    } else {
                        thirdPartyAuthData = buildAuthData(data, "openid", LCUser.SNS_PLATFORM.WECHAT.getName());
                    }
                    processThirdPartyLogin(SHARE_MEDIA.WEIXIN, data);
                }
            });
        }
    }

    /**
     * Copies access_token and expires_in, and stores data.get(key) under "openid" for QQ and
     * WeChat or "uid" for other platforms. Example: a WeChat map with key "openid" gives
     * {access_token, expires_in, openid}. Missing entries become null values.
     */
    public static Map<String, Object> buildAuthData(Map data, String key, String platform) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("access_token", data.get("access_token"));
        map.put("expires_in", data.get("expires_in"));
        String authDataUidKey = "uid";
        if (platform.equalsIgnoreCase(LCUser.SNS_PLATFORM.QQ.getName()) || platform.equalsIgnoreCase(LCUser.SNS_PLATFORM.WECHAT.getName())) {
            authDataUidKey = "openid";
        }
        map.put(authDataUidKey, data.get(key));
        return map;
    }

    /**
     * Runs before each OAuth attempt. It starts the SDKs, marks the Tencent permission as granted
     * for this device model, and makes sure shareApi exists for startOauth.
     */
    private void grantQqPermission() {
        XichuangzhuApplication.getInstance().initSdkIfConsented( true);
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        initShareApi2();
    }

    /**
     * Opens the phone-binding screen only when someone is logged in and has no phone number.
     */
    private void promptBindPhone() {

        if (LCUser.getCurrentUser() != null && TextUtils.isEmpty(LCUser.getCurrentUser().getMobilePhoneNumber())) {
            Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
            intent.setAction("BIND_PHONE_FROM_LOGIN");
            intent.putExtra("back", "返回");
            startActivity(intent);
        }
    }

    /**
     * 使用华为登陆的数据来登陆
     */
    private void loginWithHuawei(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so absent Huawei fields give empty
        // values rather than an exception.
        Map<String, Object> authData = new HashMap<>();
        authData.put("access_token", jsonObject.optString("accessToken"));
        authData.put("uid", jsonObject.optString("openId"));
        LCUser.loginWithAuthData(authData, "huawei").subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser avUser, LCException e) {
                Log.i(TAG, "huawei==" + e + "==" + avUser);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (e != null) {
                    DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                            .getErrorMessage(LoginActivity.this, e, R.string.errorCommon));
                    return;
                }

                if (LCUser.getCurrentUser() == null) {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                    return;
                }

                // The bindHuawei flag marks a returning user, who is only saved. A new user gets
                // the flag, and the profile update saves it.
                if (LCUser.getCurrentUser().getBoolean("bindHuawei")) {
                    Log.i(TAG, "huawei--老");
                    CloudApi.saveUser(LCUser.getCurrentUser(), new SaveCallback() {
                        @Override
                        public void done(LCException e) {
                            onLoginSuccess();
                        }
                    });
                } else {
                    Log.i(TAG, "huawei--新");
                    LCUser.getCurrentUser().put("bindHuawei", true);
                    updateThirdPartyProfile(jsonObject.optString("displayName"), jsonObject.optString("photoUriString"));
                }

            }
        }));

    }

    /**
     * Sends the third-party name and avatar to setUserInfoFromThirdPartyAccount, ignoring its
     * result and error. It then saves the current user, which carries any bind flags put earlier,
     * refreshes it and completes the login.
     */
    private void updateThirdPartyProfile(String u, String p) {
        Map<String, String> params = new HashMap<>();
        params.put("username", u);
        params.put("avatarUrl", p);
        CloudApi.callFunction("setUserInfoFromThirdPartyAccount", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object waitTimesObj, LCException e) {
                // The save also ignores its error, so the login completes even if the profile or
                // bind flags were not stored.
                CloudApi.saveUser(LCUser.getCurrentUser(), new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        CloudApi.refreshUser(LCUser.getCurrentUser(), null);
                        onLoginSuccess();
                    }
                });
            }
        });
    }

    private void startThirdPartyFlow() {
        dispatcher.startSignIn();
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks. At 45000 ms left the label reads "45s" plus the
     * suffix. The button stays disabled until onFinish restores the resend label, the tint colour
     * and the click.
     */
    private void initCountDownTimer() {
        ac_send_phone_msg = findViewById(R.id.ac_send_phone_msg);
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ac_send_phone_msg.setEnabled(false);
                ac_send_phone_msg.setText(millisUntilFinished / 1000 + "s 后重试");

                ac_send_phone_msg.setTextColor(getResources().getColor(R.color.xczWeakTextColor));

            }

            @Override
            public void onFinish() {
                ac_send_phone_msg.setText(getResources().getString(R.string.resendMobilePhoneVerifyCode));
                ac_send_phone_msg.setEnabled(true);
                ac_send_phone_msg.setTextColor(getResources().getColor(R.color.xczTintColor));

            }
        };
        // The phone must be non-empty and the agreement accepted. Then the registration check
        // runs, and it opens the captcha dialog that sends the code.
        ac_send_phone_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = ac_input_mobile_et.getText().toString();
                if (validateField(phone, 0)) {
                    if (checkAgreement()) {
                        checkPhoneRegistered(phone);
                    }
                }


            }
        });
    }


    /**
     * Requests an 80x40 captcha image. On success it stores the digest for verifyImageCode and
     * loads the image. On failure the digest is left unchanged.
     */
    private void fetchCaptcha() {
        LCCaptchaOption option = new LCCaptchaOption();
        option.setHeight(40);
        option.setWidth(80);
        LCCaptcha.requestCaptchaInBackground(option).subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<LCCaptchaDigest>() {
            @Override
            public void done(LCCaptchaDigest digest, LCException e) {
                if (digest != null) {
                    captchaDigest = digest;
                    String url = digest.getCaptchaUrl();
                    //域名替换
                    LogUtils.e("code=="+url);
                    // When the URL points at the LeanCloud domain, its host is swapped for a fixed
                    // host before loading. A parse failure keeps the original URL.
                    if(!TextUtils.isEmpty(url) && url.contains("leancloud.cn")){
                        try {
                            Uri uri = Uri.parse(url);
                            url = url.replace(uri.getHost(), "api.site.example");

                        } catch (Exception ex){
                            ex.printStackTrace();

                        }
                    }
                    // captchImg is assigned in initViews. The null check covers a response that
                    // arrives before or without that view.
                    if (captchImg != null) {
                        LogUtils.e("code new=="+url);

                        ImageLoadUtils.loadImageSimple(url, captchImg);
                    }
                }
            }
        }));
    }

    /**
     * Tab positions 0 and 1 become loginMode values. The listener is added after the tabs, so the
     * automatic selection of the first tab does not call resetFormForMode.
     */
    private void initTabs() {
        ac_login_tablayout = findViewById(R.id.ac_login_tablayout);
        ac_login_tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.xczTintColor));
        ac_login_tablayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1));

        ac_login_tablayout.setTabTextColors(getResources().getColor(R.color.xczAppTextColor), getResources().getColor(R.color.xczTintColor));

        ac_login_tablayout.addTab(ac_login_tablayout.newTab().setText(R.string.signIn));
        ac_login_tablayout.addTab(ac_login_tablayout.newTab().setText(R.string.button_title_sign_in));
        ac_login_tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loginMode = tab.getPosition();
                resetFormForMode();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs only once, and later calls return early. It turns on user-info authorization, so the
     * OAuth data includes profile fields such as the name and icon that processThirdPartyLogin
     * reads.
     */
    private void initShareApi2() {
        if (shareApi != null) {
            return;
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI api = UMShareAPI.get(this);
        shareApi = api;
        api.setShareConfig(config);
    }

    /**
     * The dialog is created first because onCreate hands it to HuaweiSignIn. initCountDownTimer
     * looks up its own button, and the mobile field it reads is assigned below, before any click
     * can happen.
     */
    private void initViews() {
        dialog = new LoadingDialog(this);
        initTabs();
        initCountDownTimer();

        ac_input_mobile_et = findViewById(R.id.ac_input_mobile_et);
        ac_input_pwd_et = findViewById(R.id.ac_input_pwd_et);
        ac_input_pwd_title_tv = findViewById(R.id.ac_input_pwd_title_tv);

        //编辑Button容器布局
        ac_register_btn = findViewById(R.id.ac_signup_btn);
        styleRegisterButton();


        ac_login_with_qq = findViewById(R.id.ac_login_with_qq);
        ac_login_with_helper = findViewById(R.id.ac_login_with_email);
        ac_login_with_weixin = findViewById(R.id.ac_login_with_weixin);
        ac_login_with_weibo = findViewById(R.id.ac_login_with_weibo);
        ac_login_with_third_party = findViewById(R.id.ac_login_with_third_party);
        ac_input_pwd_title_tv.setText(getResources().getString(R.string.signInPasswordHint));
        View inputTitle = findViewById(R.id.ac_input_title_tv);
        if (inputTitle != null) {
            inputTitle.setVisibility(View.GONE);
        }
        ac_reset_password_btn = findViewById(R.id.ac_reset_password_btn);
        ac_protocol_tv = findViewById(R.id.ac_protocol_tv);
        ac_privacy_tv = findViewById(R.id.ac_privacy_tv);
        ac_agreement_icon = findViewById(R.id.ac_agreement_icon);
        ac_img_code_hint = findViewById(R.id.ac_img_code_hint);
        ac_sms_code_layout = findViewById(R.id.ac_sms_code_layout);
        captchaLayout = findViewById(R.id.ac_img_code_layout);
        captchImg = findViewById(R.id.ac_img_code_iv);
        imgCodeET = findViewById(R.id.ac_img_code_et);

        ac_privacy_tv.setOnClickListener(v ->{
            IntentRouter.openWebPage(this,"http://site.example/privacy/privacy.html", "隐私政策");
        });
        ac_protocol_tv.setOnClickListener(v ->{
            IntentRouter.openWebPage(this,"http://site.example/privacy/terms.html", "服务协议");
        });
        // The selected state toggled here is the only thing checkAgreement reads.
        ac_agreement_icon.setOnClickListener(v->{
            ac_agreement_icon.setSelected(!ac_agreement_icon.isSelected());
        });
        // Tapping the image fetches a new captcha, which also replaces captchaDigest.
        captchImg.setOnClickListener(v->{
            fetchCaptcha();
        });

        imgCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 4 triggers a check, so typing a fifth character does
                // not verify again.
                if (s.length()==4) {
                    verifyImageCode(s.toString());
                }
            }
        });

    }

    /**
     * Maps the UMeng platform to its LeanCloud name and logs in with thirdPartyAuthData. A user
     * with any bind flag is saved and finished. A new user gets the flag for this platform, plus
     * union ids, and then goes through updateThirdPartyProfile.
     */
    private void processThirdPartyLogin(final SHARE_MEDIA platform, final Map<String, String> data) {
        Log.i(TAG, "info:" + data.keySet());

        // A platform outside the three listed keeps an empty name.
        String platformName = "";
        if (platform == SHARE_MEDIA.QQ) {
            platformName = LCUser.SNS_PLATFORM.QQ.getName();
        } else if (platform == SHARE_MEDIA.SINA) {
            platformName = LCUser.SNS_PLATFORM.WEIBO.getName();
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            platformName = LCUser.SNS_PLATFORM.WECHAT.getName();
        }
        LCUser.loginWithAuthData(thirdPartyAuthData, platformName).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {

            @Override
            public void done(LCUser avUser, LCException e) {
                if (e != null) {
                    dialog.dismiss();
                    DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                            .getErrorMessage(LoginActivity.this, e, R.string.errorCommon));
                    return;
                }
                // On a missing current user the dialog is dismissed here, because onLoginSuccess
                // will not run to dismiss it.
                if (LCUser.getCurrentUser() == null) {
                    dialog.dismiss();
                    ToastUtils.showMessage("登录失败");
                    return;
                }
                //老用户
                if (LCUser.getCurrentUser().getBoolean("bindQQ")
                        || LCUser.getCurrentUser().getBoolean("bindWechat")
                        || LCUser.getCurrentUser().getBoolean("bindWeibo")) {
                    Log.e(TAG, "老用户");
                    // Returning QQ users still get the latest union id written before the save.
                    if (!TextUtils.isEmpty(unionId)) {
                        LCUser.getCurrentUser().put("qqUnionId", unionId);
                    }
                    CloudApi.saveUser(LCUser.getCurrentUser(),new SaveCallback(){

                        @Override
                        public void done(LCException e) {
                            onLoginSuccess();
                        }
                    });

                } else {//首次登陆
                    Log.e(TAG, "新用户");
                    if (e == null) {
                        if (platform == SHARE_MEDIA.QQ) {
                            LCUser.getCurrentUser().put("bindQQ", true);
                            if (!TextUtils.isEmpty(unionId)) {
                                LCUser.getCurrentUser().put("qqUnionId", unionId);
                            }
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            LCUser.getCurrentUser().put("bindWechat", true);
                            // The WeChat union id is read from the raw SDK data, so it can be null
                            // when WeChat returned none.
                            LCUser.getCurrentUser().put("wechatUnionId", data.get("unionid"));
                        } else if (platform == SHARE_MEDIA.SINA) {
                            LCUser.getCurrentUser().put("bindWeibo", true);
                        }
                        // "name" and "iconurl" are the keys UMeng returns with user info, made
                        // available by the config in initShareApi2.
                        updateThirdPartyProfile(data.get("name"), data.get("iconurl"));
                    }
                }
            }
        }));
    }

    /**
     * Builds the helper and its callbacks on first use and reuses them later. Success completes
     * the login, and failure shows a generic error toast.
     */
    private void startHelperLogin() {
        if (loginHelper == null) {
            loginHelper = new AutoLoginHelper(this);
            loginHelper.setListener(new AutoLoginHelper.LoginCallback() {
                @Override
                public void onFailure(String errMsg) {
                    showToastInfo(getString(R.string.errorCommon));
                }

                @Override
                public void onSuccess(LCUser avUser) {
                    onLoginSuccess();
                }
            });
        }
        loginHelper.login();
    }

    /**
     * Signs up or logs in with the phone and SMS code. If the number was found unregistered
     * earlier, it also opens LaststepActivity and requests a server username. The codes 215, 211
     * and 210 get fixed messages.
     */
    private void signUpOrLoginWithSms(String phone, String code) {
        dialog.show();
        LCUser.signUpOrLoginByMobilePhoneInBackground(phone,code).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser avUser, LCException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (e == null && avUser != null) {
                    if (accountState==0){
                        startActivity(new Intent(LoginActivity.this,LaststepActivity.class));
                        fetchUsernameFromServer();

                    }
                    onLoginSuccess();
                } else {
                    // The code is compared as a string. Codes other than the three listed fall
                    // back to ErrorMessageUtils with errorCommon.
                    String code = e.getCode() + "";
                    if ("215".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "未验证的手机号码");
                    }else if ("211".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "找不到用户");
                    }else if ("210".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "用户名和密码不匹配");
                    } else {
                        DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                                .getErrorMessage(LoginActivity.this, e, R.string.errorCommon));
                    }

                }
            }
        }));
    }

    /**
     * Password login with the same success and error handling as the SMS variant above, including
     * the accountState check.
     */
    private void loginWithPhoneNumber(String phoneNumber, String password) {

        dialog.show();
        LCUser.loginByMobilePhoneNumber(phoneNumber,password).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser avUser, LCException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (e == null && avUser != null) {
                    // accountState is only 0 after an SMS-mode registration check, because showing
                    // the password tab resets it to -1.
                    if (accountState==0){
                        startActivity(new Intent(LoginActivity.this,LaststepActivity.class));
                        fetchUsernameFromServer();

                    }
                    onLoginSuccess();
                } else {
                    String code = e.getCode() + "";
                    if ("215".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "未验证的手机号码");
                    }else if ("211".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "找不到用户");
                    }else if ("210".equals(code)){
                        DialogUtils2.showMessageDialog(LoginActivity.this, "用户名和密码不匹配");
                    } else {
                        DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                                .getErrorMessage(LoginActivity.this, e, R.string.errorCommon));
                    }

                }
            }
        }));
    }

    /**
     * verifySMSCodeAndSignUp returns a session token. The user is then restored from that token
     * and made current with changeCurrentUser(avUser, true). The loading dialog is already gone
     * during this second step.
     */
    private void signUpWithSmsCode(String phoneNumber, String verifyCode) {
        dialog.show();
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("mobilePhone", phoneNumber);
        parm.put("code", verifyCode);
        parm.put("client", "android");
        CloudApi.callFunction("verifySMSCodeAndSignUp", parm, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                // the result is a session token, so only its presence is logged
                LogUtils.e("obj:"+(o != null)+",err:"+e);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(e != null){
                    DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                            .getErrorMessage(LoginActivity.this, e, R.string.errorVerifyCode));
                    return;
                }

                if(o != null){
                    LCUser.becomeWithSessionTokenInBackground(o.toString()).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
                        @Override
                        public void done(LCUser avUser, LCException e) {
                            LogUtils.e("obj:"+avUser+",err:"+e);
                            if(e != null){
                                DialogUtils2.showMessageDialog(LoginActivity.this, ErrorMessageUtils
                                        .getErrorMessage(LoginActivity.this, e, R.string.errorCommon));
                                return;
                            }
                            if(avUser != null) {
                                // After the switch, the current user is the one built from the
                                // token, and onLoginSuccess and the rest of the app read that
                                // user.
                                LCUser.changeCurrentUser(avUser, true);
                                if (accountState==0){
                                    startActivity(new Intent(LoginActivity.this,LaststepActivity.class));
                                }
                                onLoginSuccess();
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * grantQqPermission runs first because it is what creates shareApi if needed. Skipping it
     * could leave shareApi null here.
     */
    private void startOauth(SHARE_MEDIA platform) {
        grantQqPermission();

        shareApi.doOauthVerify(this, platform, authListener);
    }

    /**
     * Sends the captcha validate token with the SMS request. Success starts the countdown only if
     * the activity is still active. Failure shows the error and rebuilds the form, which in SMS
     * mode also fetches a new captcha.
     */
    private void requestSmsCode(String phoneNumber) {
        LCSMSOption option = new LCSMSOption();
        option.setCaptchaValidateToken(validateToken);
        LCSMS.requestSMSCodeInBackground(phoneNumber,option).subscribe(ObserverBuilder.buildSingleObserver(new SendCallback() {
            @Override
            public void done(LCException e) {

                if (e == null) {
                    ToastUtils.showMessage(getResources().getText(R.string.codeSentNotice).toString());
                    //记得请求验证码立即开始倒计时
                    if (isActive()){
                        timer.start();
                    }
                } else {
                    handleCodeError(e);
                    resetFormForMode();
                }
            }

        }));

    }

    /**
     * The local dialog hides the loading-dialog field. Its purpose string comes from accountState,
     * where 0 means "signUp" and anything else "logIn". Both results share the same countdown and
     * error handling as requestSmsCode.
     */
    private void showImageCodeDialog(String phone) {
        CaptchaDialog dialog = new CaptchaDialog(this, accountState==0?"signUp":"logIn");
        dialog.setCallback(new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showMessage(getResources().getText(R.string.codeSentNotice).toString());
                //记得请求验证码立即开始倒计时
                if (isActive()){
                    timer.start();
                }
            }

            @Override
            public void onError(LCException error) {
                handleCodeError(error);
            }
        });
        dialog.show(phone);

    }

    /**
     * The email icon is stored as ac_login_with_helper but routes to the email screen in onClick.
     * The login_with_helper view starts the helper login.
     */
    private void bindClickListeners() {
        ac_register_btn.setOnClickListener(this);
        ac_reset_password_btn.setOnClickListener(this);
        findViewById(R.id.sign_up_or_login_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_or_login_btn_tv).setOnClickListener(this);
        findViewById(R.id.login_with_helper).setOnClickListener(this);
        ac_login_with_qq.setOnClickListener(this);
        ac_login_with_helper.setOnClickListener(this);
        ac_login_with_weixin.setOnClickListener(this);
        ac_login_with_weibo.setOnClickListener(this);
        ac_login_with_third_party.setOnClickListener(this);

        // 该渠道下隐藏第三方登录入口
        if (AppUtils.getAppFlavor().equals(AppUtils.xczFlavor)){
            ac_login_with_third_party.setVisibility(View.GONE);
        }
    }

    /**
     * Sends null params, unlike ensureUniqueUsername, and applies the returned username only if a
     * user is logged in. The save has no callback, so its result is not observed.
     */
    private void fetchUsernameFromServer() {
        CloudApi.callFunction("getNonRepetitiveUsername",null,new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.e("getUserNameFromServer---" + e +o);
                if(e == null && o != null){
                  String userName = (String) o;
                  if(LCUser.getCurrentUser() != null){
                      LCUser.getCurrentUser().setUsername(userName);
                      CloudApi.saveUser(LCUser.getCurrentUser(),null);
                  }
                }
            }
        });
    }


    /**
     * Styles the sign-up link as a bordered button: 13 sp text, 14 dp by 6 dp padding and a
     * minimum height of 32 dp.
     */
    private void styleRegisterButton() {
        ac_register_btn.setText(R.string.signUp);
        ac_register_btn.setTextColor(getResources().getColor(R.color.xczHighlightedTextColor));
        ac_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ac_register_btn.setIncludeFontPadding(false);
        ac_register_btn.setGravity(Gravity.CENTER);
        ac_register_btn.setBackgroundResource(R.drawable.signup_button_border_bg);
        int horizontalPadding = DensityUtils.dip2px(this, 14);
        int verticalPadding = DensityUtils.dip2px(this, 6);
        ac_register_btn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        ac_register_btn.setMinHeight(DensityUtils.dip2px(this, 32));
        ac_register_btn.setVisibility(View.VISIBLE);
    }

    /**
     * When ErrorMessageUtils reports a rate limit, the countdown starts as if a code had been
     * sent. Every error then shows in a snackbar.
     */
    private void handleCodeError(LCException error) {
        if (ErrorMessageUtils.isLimitError(error)){
            if (timer!=null&&isActive()) {
                timer.start();
            }
        }
        ErrorMessageUtils.showSnackbar(this, ErrorMessageUtils
                .getErrorMessage(this, error, R.string.actionFail));
    }

    /**
     * Forwards results to UMeng for OAuth and to the Huawei dispatcher. The dispatcher is created
     * in onCreate, so it exists by the time a result arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        dispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Registration and password reset both open ReceiveSmsCodeActivity, told apart only by the
        // intent action.
        if (viewId == R.id.ac_signup_btn) {
            Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
            intent.setAction("REGISTER_APP");
            startActivity(intent);
        } else if (viewId == R.id.ac_reset_password_btn) {
            Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
            intent.setAction("RESET_PASSWORD");
            startActivity(intent);
        } else if (viewId == R.id.login_with_helper) {
            startHelperLogin();
        } else if (viewId == R.id.sign_up_or_login_btn_tv) {
            switchLoginMode();
        } else if (viewId == R.id.sign_up_or_login_btn) {
            submitLogin();
        } else if (viewId == R.id.ac_login_with_qq) {
            android.util.Log.i(TAG, "qqqq");
            // QQ, WeChat and Weibo share one path: the agreement check, then startOauth, with
            // results arriving in authListener.
            if (checkAgreement()) {
                isAuthing = true;
                startOauth(SHARE_MEDIA.QQ);
            }
        } else if (viewId == R.id.ac_login_with_weixin) {
            android.util.Log.i("aaa", "login_with_weixin");
            if (checkAgreement()) {
                isAuthing = true;
                startOauth(SHARE_MEDIA.WEIXIN);
            }
        } else if (viewId == R.id.ac_login_with_weibo) {
            android.util.Log.i("aaa", "login_with_sina");
            if (checkAgreement()) {
                isAuthing = true;
                startOauth(SHARE_MEDIA.SINA);
            }
        } else if (viewId == R.id.ac_login_with_third_party) {
            if (checkAgreement()) {
                startThirdPartyFlow();
            }
        } else if (viewId == R.id.ac_login_with_email) {
            startActivity(new Intent(this, EmailLoginActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initViews and bindClickListeners, which look up their
        // views from this layout, and the views must exist before the click listeners are
        // attached.
        setContentView(R.layout.signin_ac_layout);
        XichuangzhuApplication.addActivity(this);
        handler = new Handler();
        // Registered early so Huawei results sent as events reach onEvent, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        bindClickListeners();
        // When this preference is set, the SDKs start at once instead of waiting for the first
        // agreed action in checkAgreement.
        boolean isFirst = AppPrefs.getBoolean2(this, "PRIVACY_SHOW");
        if (isFirst){
            XichuangzhuApplication.getInstance().initSdkIfConsented( true);
        }
        initShareApi2();
        dispatcher = new HuaweiSignIn(this, dialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XichuangzhuApplication.removeActivity(this);
        EventBus.getDefault().unregister(this);
        // Cancelling stops ticks from updating the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Delivered on the main thread. Type 200 carries the Huawei sign-in JSON, 201 reports a login
     * finished elsewhere, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.log("onEvent", "login event:" + event.object);
        switch (event.type) {
            case 200:
                JSONObject object = (JSONObject) event.object;
                loginWithHuawei(object);
                break;
            case 201:
                onLoginSuccess();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts itself to the UI thread when called from a background callback. It then clears pending
     * handler messages, shows the success toast, broadcasts code 2 to the main receiver, closes
     * the dialog and finishes.
     */
    private void onLoginSuccess() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::onLoginSuccess);
            return;
        }
        // handler was created on the main thread in onCreate, so clearing it here drops only this
        // screen's pending messages.
        handler.removeCallbacksAndMessages(null);
        ToastUtils.showMessage("登录成功");
        BroadcastUtils.send(this, new Intent("com.main.receiver").putExtra("code", 2));
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }
}
