/*
 * Lets the current user change their bound email address. The field is prefilled with the current
 * email, and submitting that same value just closes the screen. A new value must match an email
 * pattern. The cloud function "checkEmailExist" is then asked whether the address is already
 * taken, and only a false answer leads to setting the email on the current user and saving it. A
 * successful save shows a toast and finishes; a failed save shows a mapped error message and
 * leaves the screen open.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BindEmailActivity extends XCZBaseFragmentActivity{
 
    private Button submitButton;
    private EditText  emailEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.bind_email_layout);
        ((TextView) super.findViewById(R.id.go_back)).setText(super.getString(R.string.cancel));
        ((TextView) super.findViewById(R.id.title)).setText(super.getString(R.string.bind_email));
    
        submitButton = super.findViewById(R.id.submitBtn);
        emailEdit = super.findViewById(R.id.emailEdt);

        // This dereferences the current user directly, so the screen requires a logged-in user.
        emailEdit.setText(LCUser.getCurrentUser().getEmail());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }

    private void submitEmail() {
        final String email = emailEdit.getText().toString().trim();
        // The comparison uses the trimmed text, so resubmitting the current address with extra
        // spaces also closes the screen without any network call.
        if (email.equals(LCUser.getCurrentUser().getEmail())) {
            finish();
            return;
        }
        if (isValidEmail(email)) {
            checkEmailExists(email);
        } else {
            showToastInfo("邮箱格式不正确");
        }

    }

    private void checkEmailExists(final String email) {
        //validate the email exists
        Map<String,Object> map = new HashMap<>();
        map.put("email",email);

        CloudApi.callFunction("checkEmailExist", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Only a non-null result with no error goes on to the next step. The result is
                // cast to Boolean, where true means another account already uses the address.
                if(e == null && object != null ) {
                    boolean isExist = (Boolean) object;
                    if(isExist) {
                        showToastInfo("该邮箱已被绑定");
                    }else {
                        forwardUpdateEmail(email);
                    }

                }

            }
        });



    }

    private void forwardUpdateEmail(final String email)  {
        //updateEmail
        LCUser.getCurrentUser().setEmail((email));
        // save the user
        CloudApi.saveObject(LCUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    showToastInfo("绑定成功");
                    finish();
                }else {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(BindEmailActivity.this, e, R.string.save_failed));
                }
            }
        });


    }


    public boolean isValidEmail(final String email) {
        if(email != null && !("").equals(email)){
            boolean flag = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$").matcher(email).matches();
            return flag;
        }
        return false;
    }

}
