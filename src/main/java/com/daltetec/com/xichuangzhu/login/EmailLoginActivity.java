package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * Log-in with e-mail and password. On success it tells the main screen (as LoginActivity does)
 * and closes.
 */
public class EmailLoginActivity extends XCZBaseFragmentActivity {
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        emailInput = findViewById(R.id.email_login_email);
        passwordInput = findViewById(R.id.email_login_password);
        findViewById(R.id.email_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            DialogUtils2.showMessageDialog(this, getString(R.string.import_info_email_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DialogUtils2.showMessageDialog(this, getString(R.string.signInPasswordHint));
            return;
        }
        LCUser.loginByEmail(email, password).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser user, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (e == null && user != null) {
                    ToastUtils.showMessage("登录成功");
                    BroadcastUtils.send(EmailLoginActivity.this, new Intent("com.main.receiver").putExtra("code", 2));
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(EmailLoginActivity.this,
                            ErrorMessageUtils.getErrorMessage(EmailLoginActivity.this, e, R.string.errorCommon));
                }
            }
        }));
    }
}
