/*
 * Lets the current user replace the mobile number on their account with a single button that acts
 * in two stages. While the code field is empty, a tap checks the number and requests an SMS code
 * for it. Once a code is typed, a tap verifies that code and then saves the number on the current
 * user. Each outcome is reported in a hint dialog except a successful save, which sets RESULT_OK
 * and closes the screen. The number field is read again at every step, so editing it between
 * sending and verifying changes which number is verified and stored.
 */
package com.daltetec.com.xichuangzhu.me;

import com.valdafen.commonlib.api.CloudApi;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.LCSMS;
import cn.leancloud.sms.LCSMSOption;
import cn.leancloud.LCUser;
import cn.leancloud.callback.MobilePhoneVerifyCallback;
import cn.leancloud.callback.RequestMobileCodeCallback;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

public class ChangePhoneNoActivity extends MyBaseActivity {
    private EditText phoneNum;
    private EditText smsCode;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_no);
        setToolbar();
        initViews();
    }
    private void setToolbar(){
        TextView navTxt = findViewById(R.id.tv_nav_txt);
        navTxt.setText(getString(R.string.account_and_passwd));
        TextView appTitle = findViewById(R.id.tv_title_txt);
        appTitle.setText(getString(R.string.acount_change_phonenumber));
    }

    /**
     * All behaviour hangs on the send button, whose listener picks one branch from the field
     * contents.
     */
    private void initViews(){
        phoneNum = findViewById(R.id.tv_phone_number);
        smsCode = findViewById(R.id.edit_sms_code);
        sendBtn = findViewById(R.id.send_button);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: empty number, then a number PhoneNumberTools
                // rejects, then an empty code (send one), and only otherwise verify. So a code is
                // never checked against a malformed number.
                if(TextUtils.isEmpty(phoneNum.getText().toString().trim())){
                    DialogFactory.hintDialog(ChangePhoneNoActivity.this, getString(R.string.phone_number_not_empity));
                }else if(!PhoneNumberTools.verifyPhoneNumber(phoneNum.getText().toString().trim())){
                    DialogFactory.hintDialog(ChangePhoneNoActivity.this, "请输入正确的手机号码");
                }else if(TextUtils.isEmpty(smsCode.getText().toString().trim())){
                    // An empty code field is taken to mean no code has been requested yet. The
                    // dialog from createLoadingDialog is dismissed in the callback on both success
                    // and failure.
                    final Dialog loading = DialogFactory.createLoadingDialog(ChangePhoneNoActivity.this, "");
                    LCSMSOption option = new LCSMSOption();
                    // The SMS request carries the app name, an operation label and a time-to-live
                    // of 10.
                    option.setApplicationName(getResources().getString(R.string.app_name));
                    option.setOperation("更改手机号码");
                    option.setTtl(10);
                    LCSMS.requestSMSCodeInBackground(phoneNum.getText().toString().trim(), option).subscribe(ObserverBuilder.buildSingleObserver(new RequestMobileCodeCallback() {
                        @Override
                        public void done(LCException e) {
                            loading.dismiss();
                            if(null == e){
                                DialogFactory.hintDialog(ChangePhoneNoActivity.this,
                                        getResources().getString(R.string.sms_code_sent_toast));
                            }else{
                                DialogFactory.hintDialog(ChangePhoneNoActivity.this,
                                        getResources().getString(R.string.sms_send_error));
                            }
                        }
                    }));

                }else{
                    // The number is bound only once the code sent to it is verified.
                    LCSMS.verifySMSCodeInBackground(smsCode.getText().toString().trim(), phoneNum.getText().toString().trim()).subscribe(ObserverBuilder.buildSingleObserver(new MobilePhoneVerifyCallback() {
                        @Override
                        public void done(LCException e) {
                            if(null == e){

                                // The previous number is kept so the in-memory user can be put
                                // back if the save fails. Without that, the current user would
                                // keep a number the server never stored.
                                final String oldPhone = LCUser.getCurrentUser().getMobilePhoneNumber();
                                LCUser.getCurrentUser().setMobilePhoneNumber(phoneNum.getText().toString().trim());
                                CloudApi.saveUser(LCUser.getCurrentUser(), new SaveCallback() {
                                    @Override
                                    public void done(LCException e) {
                                        if(null == e){
                                            // RESULT_OK tells the launching activity that the
                                            // number was changed and saved.
                                            setResult(RESULT_OK);
                                            finish();
                                        }else{
                                            LCUser.getCurrentUser().setMobilePhoneNumber(oldPhone);
                                            DialogFactory.hintDialog(ChangePhoneNoActivity.this, e.getMessage());
                                        }
                                    }
                                });
                            }else{
                                // A failed verification leaves the current user untouched, so the
                                // user can retype the code and tap again.
                                DialogFactory.hintDialog(ChangePhoneNoActivity.this,
                                        getResources().getString(R.string.sms_code_check_error));
                            }
                        }
                    }));
                }
            }
        });
    }

}
