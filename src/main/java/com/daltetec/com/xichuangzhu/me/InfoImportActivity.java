/*
 * Collects an email address, filled in with the signed-in user's email when there is one, and
 * calls the cloud RPC "requestPersonalInfoExport" with it. requestExport checks the trimmed text
 * on the device and disables the submit button while the call runs. On success it toasts and
 * finishes; on error it enables the button again and shows the error message.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class InfoImportActivity extends XCZBaseFragmentActivity {

    private EditText emailInput;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_import);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.primary_color));
        initViews();
    }

    private void initViews() {
        TextView leftButton = findViewById(R.id.top_left_button);
        leftButton.setText(getString(R.string.back));
        TextView titleView = findViewById(R.id.top_title_textview);
        titleView.setText(R.string.info_import_nav_title);
        emailInput = findViewById(R.id.import_email_input);
        submitButton = findViewById(R.id.import_info_button);
        LCUser currentUser = LCUser.getCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getEmail())) {
            emailInput.setText(currentUser.getEmail());
            // Puts the cursor after the prefilled address.
            emailInput.setSelection(emailInput.getText().length());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestExport();
            }
        });
    }

    private void requestExport() {
        String email = emailInput.getText().toString().trim();
        // Empty input and a failed Patterns.EMAIL_ADDRESS match get separate messages, and neither
        // sends a request.
        if (TextUtils.isEmpty(email)) {
            showToastInfo(getString(R.string.import_info_email_empty));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToastInfo(getString(R.string.import_info_email_invalid));
            return;
        }
        // Stops repeated taps from sending another request while one is pending; only the error
        // branch turns the button back on.
        submitButton.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        CloudApi.callRpc("requestPersonalInfoExport", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // The reply can arrive after the screen has started closing; returning here skips
                // the toast and the button update.
                if (isFinishing()) {
                    return;
                }
                if (e == null) {
                    showToastInfo(getString(R.string.import_info_success));
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    showToastInfo(ErrorMessageUtils.getErrorMessage(InfoImportActivity.this, e,
                            R.string.import_info_failed));
                }
            }
        });
    }
}
