/*
 * Collects a phone number for one of five flows, chosen by the intent action: register, reset
 * password, change number, bind number, or bind from login. A tap on send validates the number
 * and, for registration, requires the agreement box. It then asks a cloud function whether the
 * number already exists and applies the flow's rule. A passing number opens a captcha dialog that
 * sends the SMS code; on success the number is stored in the static sentPhoneNumber and
 * SmsCodeVerifyActivity opens with the same action. An inline image captcha is loaded at start and
 * reloaded on tap. The activity adds itself to the application's activity list in onCreate and
 * removes itself in onDestroy.
 */
package com.daltetec.com.xichuangzhu.login;

import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RequestMobileCodeCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.LCCaptcha;
import cn.leancloud.sms.LCCaptchaDigest;
import cn.leancloud.sms.LCCaptchaOption;
import cn.leancloud.sms.LCCaptchaValidateResult;
import cn.leancloud.sms.LCSMS;
import cn.leancloud.sms.LCSMSOption;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.imagecode.CaptchaDialog;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据发送类型进行用户校验
 * 注册 、 重置密码、 更换手机号、绑定手机号
 */
public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {
    private Button sendButton;
    private EditText phoneInput;
    private String customTitle;
    /**
     * Intent action naming the flow. It selects the title, the button label, the exists-or-not
     * rule and the captcha action. An action matching none of the five names gets no reaction to
     * the existence check.
     */
    private String flowType;
    /**
     * Static and shared across screens. It keeps the last number an SMS was sent to until it is
     * overwritten, and LaststepActivity reads it in onCreate.
     */
    public static String sentPhoneNumber = "";
    private LinearLayout agreementLayout;
    private TextView serviceAgreementText;
    private TextView privacyPolicyText;
    private ImageView agreeCheckBox;
    private ImageView captchaImage;
    private EditText captchaInput;
    /**
     * Result of the latest loadCaptcha request. verifyCaptchaCode needs it, and each successful
     * reload replaces it.
     */
    private LCCaptchaDigest captchaDigest;
    /**
     * Held so onDestroy can dismiss the dialog; each showImageCodeDialog call replaces it.
     */
    private CaptchaDialog captchaHelper;

    /**
     * Package-level static forwarders used by the anonymous listeners and callbacks to reach
     * private instance methods.
     */
    static void onPhoneAvailable(ReceiveSmsCodeActivity receiveSmsCodeActivity, String phoneNumber, String captchaToken) {
        receiveSmsCodeActivity.startImageCodeFlow(phoneNumber, captchaToken);
    }

    static void startPhoneCheck(ReceiveSmsCodeActivity receiveSmsCodeActivity, String phoneNumber) {
        receiveSmsCodeActivity.checkPhoneNumber(phoneNumber);
    }

    /**
     * Only a Boolean result is acted on; an error shows a message, and any other result type gets no reaction.
     * RESET_PASSWORD requires the number to exist already. REGISTER_APP, CHANGE_PHONE_NUM and both
     * bind flows require it to be unused.
     */
    private void checkPhoneRegistration(final String phoneNumber, String captchaToken) {
        Map<String, Object> phoneCheckParams = new HashMap<>();
        phoneCheckParams.put("phone", phoneNumber);
        CloudApi.callFunction("checkMobilePhoneNumberExist", phoneCheckParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // Returns early when isActive() reports false, so no dialog is raised on a screen
                // that is going away.
                if (!isActive()) {
                    return;
                }
                if (o instanceof Boolean) {
                    boolean exists = (Boolean) o;
                    if ("REGISTER_APP".equals(flowType)) {
                        // 注册的手机号不能存在
                        if (!exists) {
                            onPhoneAvailable(ReceiveSmsCodeActivity.this, phoneNumber, captchaToken);
                        } else {
                            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getString(R.string.error_phone_number_singup));
                        }
                    } else if ("RESET_PASSWORD".equals(flowType)) {
                        // 重置密码时手机号必须存在
                        if (!exists) {
                            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, "该手机号未注册");
                        } else {
                            onPhoneAvailable(ReceiveSmsCodeActivity.this, phoneNumber, captchaToken);
                        }
                    } else if ("CHANGE_PHONE_NUM".equals(flowType)) {
                        // 更换手机号的新号码不能存在
                        if (!exists) {
                            onPhoneAvailable(ReceiveSmsCodeActivity.this, phoneNumber, captchaToken);
                        } else {
                            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getString(R.string.error_phone_number_singup));
                        }
                    } else if ("BIND_PHONE_NUM".equals(flowType) || "BIND_PHONE_FROM_LOGIN".equals(flowType)) {
                        // 绑定手机号的号码不能存在
                        if (!exists) {
                            onPhoneAvailable(ReceiveSmsCodeActivity.this, phoneNumber, captchaToken);
                        } else {
                            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getString(R.string.error_phone_number_singup));
                        }
                    }
                } else if (e != null) {
                    DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, ErrorMessageUtils.getErrorMessage(ReceiveSmsCodeActivity.this, e, R.string.error_send_verify_code));
                }
            }
        });
    }

    /**
     * Shows its own dialog for each failure, so callers just stop on false. An empty number and a
     * number rejected by PhoneNumberTools get different messages.
     */
    private boolean isPhoneValid(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, getString(R.string.error_phone_number_null));
            return false;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, getString(R.string.error_phone_number_null));
            return false;
        } else if (PhoneNumberTools.verifyPhoneNumber(phoneNumber)) {
            return true;
        } else {
            DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.error_phone_mumber));
            return false;
        }
    }

    /**
     * The static number is set before startActivity so the following screens can read it. The
     * action is forwarded so the verify screen runs the same flow. The toast appears after the new
     * screen is launched.
     */
    private void openSmsCodeVerify(String phoneNumber) {
        sentPhoneNumber = phoneNumber;
        Intent intent = new Intent(ReceiveSmsCodeActivity.this, SmsCodeVerifyActivity.class);
        intent.setAction(flowType);
        startActivity(intent);
        Toast.makeText(ReceiveSmsCodeActivity.this, getResources().getText(R.string.sms_code_sent_toast), Toast.LENGTH_SHORT).show();
    }


    /**
     * The title from the "back" extra wins over each flow's default. For example, a non-empty
     * extra with REGISTER_APP still shows that extra, and BIND_PHONE_FROM_LOGIN without the extra
     * keeps the layout's own title.
     */
    private void initViews() {
        TextView headerText = findViewById(R.id.header_text);
        sendButton = findViewById(R.id.next_btn);
        phoneInput = findViewById(R.id.content_edx);
        findViewById(R.id.header_right_text).setVisibility(View.GONE);
        agreementLayout = findViewById(R.id.login_agreement_layout);
        serviceAgreementText = findViewById(R.id.tv_service_protocol);
        privacyPolicyText = findViewById(R.id.tv_privacy_protocol);
        agreeCheckBox = findViewById(R.id.btnIsReading);
        captchaImage = findViewById(R.id.captcha_image);
        captchaInput = findViewById(R.id.edit_captcha);
       if (!TextUtils.isEmpty(customTitle)){
            headerText.setText(customTitle);
        } else if ("REGISTER_APP".equals(flowType)) {
            headerText.setText(getString(R.string.sign_up_text));
        } else if ("RESET_PASSWORD".equals(flowType)) {
            headerText.setText(getString(R.string.reset_password_text));
        } else if ("CHANGE_PHONE_NUM".equals(flowType)) {
            headerText.setText(getString(R.string.bind_phone_number_change));
            // Only the change-number flow tells the user to type the new number.
            phoneInput.setHint("请输入您的新手机号");
        } else if ("BIND_PHONE_NUM".equals(flowType)) {
            headerText.setText(getString(R.string.bind_phone_number_change));
        }

        // The finish button label follows the flow; an unknown flow keeps the layout's text.
        TextView finishButton = findViewById(R.id.finish_btn);
        if ("REGISTER_APP".equals(flowType)) {
            finishButton.setText(getString(R.string.next_hint));
        } else if ("RESET_PASSWORD".equals(flowType)) {
            finishButton.setText(getString(R.string.reset_password_text));
        } else if ("CHANGE_PHONE_NUM".equals(flowType)) {
            finishButton.setText(getString(R.string.next_text));
        } else if ("BIND_PHONE_NUM".equals(flowType)) {
            finishButton.setText(getString(R.string.bind_phone_number_btn));
        } else if ("BIND_PHONE_FROM_LOGIN".equals(flowType)) {
            finishButton.setText(getString(R.string.bind_phone_number_btn));
            TextView skipBindBtn = findViewById(R.id.skip_bind);
            skipBindBtn.setVisibility(View.VISIBLE);
            // Skip is shown only when binding was reached from login, and it just closes this
            // screen.
            skipBindBtn.setOnClickListener(this::onBackClicked);
        }
        // Only registration shows the agreement row and wires its two links and the checkbox. The
        // checkbox's selected state is the flag the send button checks.
        if ("REGISTER_APP".equals(flowType)){
            sendButton.setText("下一步");
            agreementLayout.setVisibility(View.VISIBLE);
            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.openWebPage(ReceiveSmsCodeActivity.this,
                            "http://www.poetry-app.example/privacy/privacy.html","隐私政策");
                }
            });
            serviceAgreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.openWebPage(ReceiveSmsCodeActivity.this,
                            "http://www.poetry-app.example/privacy/terms.html","服务协议");
                }
            });

            agreeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                }
            });
        }
        // 图形验证码
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        loadCaptcha();
    }

    // 加载图形验证码
    private void loadCaptcha() {
        LCCaptchaOption option = new LCCaptchaOption();
        option.setHeight(40);
        option.setWidth(80);
        LCCaptcha.requestCaptchaInBackground(option).subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<LCCaptchaDigest>() {
            @Override
            public void done(LCCaptchaDigest digest, LCException e) {
                if (!isActive()) {
                    return;
                }
                if (digest != null) {
                    captchaDigest = digest;
                    String captchaUrl = digest.getCaptchaUrl();
                    LogUtils.logMessage("code==" + captchaUrl);
                    // For captcha URLs containing the cloud provider's domain, every occurrence of
                    // the parsed host text is swapped for the app's own API host. Other URLs and
                    // URLs that fail to parse are loaded unchanged.
                    if (!TextUtils.isEmpty(captchaUrl) && captchaUrl.contains("leancloud.cn")) {
                        try {
                            Uri url = Uri.parse(captchaUrl);
                            captchaUrl = captchaUrl.replace(url.getHost(), "lchttpapi.poetry-app.example");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Guards against the view being absent before handing the URL to the image
                    // loader.
                    if (captchaImage != null) {
                        LogUtils.logMessage("code new==" + captchaUrl);
                        ImageLoadUtils.loadImageSimple(captchaUrl, captchaImage);
                    }
                }
            }
        }));
    }


    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Rejects an empty trimmed code with a toast before any network call; otherwise it verifies
     * the code for this number.
     */
    private void verifyCaptchaInput(String phoneNumber) {
        String captchaCode = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaCode)) {
            showToastInfo("请输入图形验证码");
        } else {
            verifyCaptchaCode(captchaCode, phoneNumber);
        }
    }

    /**
     * Attaches the captcha validation token to the SMS request. Rate-limit errors get their own
     * message, and other errors fall back to error_send_verify_code.
     */
    private void requestSmsCode(final String phoneNumber, String captchaToken) {
        LCSMSOption option = new LCSMSOption();
        option.setCaptchaValidateToken(captchaToken);
        LCSMS.requestSMSCodeInBackground(phoneNumber, option).subscribe(ObserverBuilder.buildSingleObserver(new RequestMobileCodeCallback() {
            @Override
            public void done(LCException e) {
                if (!isActive()) {
                    return;
                }
                if (e == null) {
                    onSmsCodeSent(ReceiveSmsCodeActivity.this, phoneNumber);
                } else if (ErrorMessageUtils.isLimitError(e)) {
                    DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, getString(R.string.regist_get_verify_limit_error));
                } else {
                    DialogUtils2.showMessageDialog(ReceiveSmsCodeActivity.this, ErrorMessageUtils.getErrorMessage(ReceiveSmsCodeActivity.this, e, R.string.error_send_verify_code));
                }
            }
        }));
    }

    /**
     * Only REGISTER_APP uses the "signUp" captcha action. Every other flow, including
     * BIND_PHONE_FROM_LOGIN and unknown actions, uses the "logIn" default. The dialog sends the
     * SMS itself, so onSuccess goes straight to the verify screen and onError shows a snackbar.
     */
    private void showImageCodeDialog(final String phoneNumber) {
        String action = "logIn";
        if ("REGISTER_APP".equals(flowType)) {
            action = "signUp";
        } else if ("RESET_PASSWORD".equals(flowType)) {
            action = "logIn";
        } else if ("CHANGE_PHONE_NUM".equals(flowType)) {
            action = "logIn";
        } else if ("BIND_PHONE_NUM".equals(flowType)) {
            action = "logIn";
        }
        // A new dialog replaces any earlier one, and only the latest is dismissed in onDestroy.
        captchaHelper = new CaptchaDialog(this, action);
        captchaHelper.setCallback(new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onError(LCException e) {
                if (!isActive()) {
                    return;
                }
                ErrorMessageUtils.showSnackbar(ReceiveSmsCodeActivity.this, ErrorMessageUtils.getErrorMessage(ReceiveSmsCodeActivity.this, e, R.string.error_send_verify_code));
            }

            @Override
            public void onSuccess() {
                if (!isActive()) {
                    return;
                }
                onSmsCodeSent(ReceiveSmsCodeActivity.this, phoneNumber);
            }
        });
        captchaHelper.show(phoneNumber);
    }

    private void startImageCodeFlow(String phoneNumber, String captchaToken) {
        showImageCodeDialog(phoneNumber);
    }

    /**
     * Checks run in order: number format, then the agreement box for registration only, then the
     * server existence check. For example, a valid number in REGISTER_APP with the box unchecked
     * only shows a toast and sends no request.
     */
    private void setupListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = phoneInput.getText().toString().trim();
                if (!isPhoneValid(phoneNumber)) {
                    return;
                }
                if ("REGISTER_APP".equals(flowType) && !agreeCheckBox.isSelected()) {
                    showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");
                    return;
                }
                startPhoneCheck(ReceiveSmsCodeActivity.this, phoneNumber);
            }
        });
    }

    /**
     * This path passes a null captcha token to the existence check.
     */
    private void checkPhoneNumber(String phoneNumber) {
        checkPhoneRegistration(phoneNumber, null);
    }

    /**
     * Reads the digest once into a local variable. With no digest it asks the user to check the
     * captcha. A correct code passes its validation token on to the existence check. A wrong code
     * clears the input but does not load a new image.
     */
    private void verifyCaptchaCode(String captchaCode, final String phoneNumber) {
        LCCaptchaDigest digest = captchaDigest;
        if (digest == null) {
            showToastInfo("请检查图形验证码");
        } else {
            LCCaptcha.verifyCaptchaCodeInBackground(captchaCode, digest).subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<LCCaptchaValidateResult>() {
                @Override
                public void done(LCCaptchaValidateResult result, LCException e) {
                    if (!isActive()) {
                        return;
                    }
                    LogUtils.logMessage("ver==" + result + "==" + e);
                    if (e == null) {
                        startPhoneRegistrationCheck(ReceiveSmsCodeActivity.this, phoneNumber, result.getValidateToken());
                    } else {
                        showToastInfo(getString(R.string.validate_img_code_error));
                        captchaInput.setText("");
                    }
                }
            }));
        }
    }

    static ImageView getAgreeCheckBox(ReceiveSmsCodeActivity activity) {
        return activity.agreeCheckBox;
    }

    static EditText getCaptchaInput(ReceiveSmsCodeActivity activity) {
        return activity.captchaInput;
    }

    static ImageView getCaptchaImage(ReceiveSmsCodeActivity activity) {
        return activity.captchaImage;
    }

    static String getFlowType(ReceiveSmsCodeActivity activity) {
        return activity.flowType;
    }

    static EditText getPhoneInput(ReceiveSmsCodeActivity activity) {
        return activity.phoneInput;
    }

    static void setCaptchaDigest(ReceiveSmsCodeActivity activity, LCCaptchaDigest digest) {
        activity.captchaDigest = digest;
    }

    static void startPhoneRegistrationCheck(ReceiveSmsCodeActivity activity, String phoneNumber, String captchaToken) {
        activity.checkPhoneRegistration(phoneNumber, captchaToken);
    }

    static boolean checkPhoneValid(ReceiveSmsCodeActivity activity, String phoneNumber) {
        return activity.isPhoneValid(phoneNumber);
    }

    static void onSmsCodeSent(ReceiveSmsCodeActivity activity, String phoneNumber) {
        activity.openSmsCodeVerify(phoneNumber);
    }

    static void reloadCaptcha(ReceiveSmsCodeActivity activity) {
        activity.loadCaptcha();
    }

    /**
     * flowType and customTitle are read before initViews because it branches on them.
     * setupListeners comes after initViews because it uses sendButton, which initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_verifycode);
        XichuangzhuApplication.addActivity(this);
        flowType = getIntent().getAction();
        customTitle = getIntent().getStringExtra("back");
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open captcha dialog before the activity is destroyed and drops the
        // reference.
        if (captchaHelper != null) {
            captchaHelper.dismissDialog();
            captchaHelper = null;
        }
        super.onDestroy();
        // Taken out of the application's list so later calls to finishAllActivities skip this
        // destroyed instance.
        XichuangzhuApplication.removeActivity(this);
    }


}
