/*
 * Changes the logged-in user's password. The entered old and new passwords are checked locally,
 * then both are passed to the user's password-update call. Validation runs in order: old password
 * non-empty, new password non-empty, then both at least six characters. Each failure shows a
 * dialog and stops. Success shows a toast, sets RESULT_OK and finishes. A "forgot password" link
 * instead hands off to the SMS-code screen with a reset action and closes this one.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.UpdatePasswordCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;

public class ChangePasswordActivity extends MyBaseActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private Button submitButton;
    private TextView forgotPasswordView;

    private void initViews() {
        oldPasswordEdit = super.findViewById(R.id.oldPw);
        newPasswordEdit = super.findViewById(R.id.newPw);
        submitButton =  super.findViewById(R.id.btn_sure);
        forgotPasswordView = super.findViewById(R.id.forgetPw);

        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Unlike the other input screens, passwords are not trimmed, so spaces count as
                // characters and a value of "  " is non-empty.
                if(TextUtils.isEmpty(oldPasswordEdit.getText().toString())){
                    DialogUtils2.showMessageDialog(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.input_old_password));
                    return;
                }
                if(TextUtils.isEmpty(newPasswordEdit.getText().toString())){
                    DialogUtils2.showMessageDialog(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.input_new_password));
                    return;
                }
                // The six-character minimum applies to the old password too, so an old password
                // like "12345" is rejected locally before any request is made.
                if(oldPasswordEdit.getText().toString().length()<6 ||
                        newPasswordEdit.getText().toString().length()<6 ){
                    DialogUtils2.showMessageDialog(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.set_password_length_greatter));
                    return;
                }

                // The update returns an observable. Wrapping the callback with
                // ObserverBuilder.buildSingleObserver and subscribing starts the request and
                // routes its outcome into done.
                LCUser.getCurrentUser().updatePasswordInBackground(
                        oldPasswordEdit.getText().toString(),
                        newPasswordEdit.getText().toString()).subscribe(ObserverBuilder.buildSingleObserver(new UpdatePasswordCallback() {
                    @Override
                    public void done(LCException e) {
                        if(e==null){
                            showToastInfo(ChangePasswordActivity.this.getString(R.string.update_success));
                            ChangePasswordActivity.this.setResult(RESULT_OK);
                            ChangePasswordActivity.this.finish();
                        }else {
                            // Every error, whatever its cause, shows the same input-wrong dialog,
                            // and the screen stays open.
                            DialogUtils2.showMessageDialog(ChangePasswordActivity.this,ChangePasswordActivity.this.getString(R.string.input_wrong));
                        }
                    }
                }));
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePasswordActivity.this, ReceiveSmsCodeActivity.class);
                // The reset action and a back-button label are passed to the SMS-code screen.
                // Finishing here means pressing back from that flow does not return to this form.
                intent.setAction("RESET_PASSWORD");
                intent.putExtra("back","返回");
                startActivity(intent);
                finish();
            }
        });
    }

    private void initTitleBar() {
        ((TextView) super.findViewById(R.id.go_back)).setText(ChangePasswordActivity.this.getString(R.string.cancel));
        ((TextView) super.findViewById(R.id.title)).setText(ChangePasswordActivity.this.getString(R.string.modify_password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews look up their views in it.
        super.setContentView(R.layout.setting_change_pw);
        initTitleBar();
        initViews();

    }
}
