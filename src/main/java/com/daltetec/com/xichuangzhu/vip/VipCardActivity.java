/*
 * Lets a logged-in user redeem an activation code for a membership. onCreate runs the login check,
 * fills the title and guide text, and wires the submit button to submitPromotionCode. That method
 * trims the input and sends non-blank codes to the cloud function "usePromotionCode". On success
 * it opens VipSuccessActivity for a result, and any later result makes this screen return
 * RESULT_OK and close.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 激活会员卡页面
 *
 */
public class VipCardActivity extends XCZBaseFragmentActivity {

    private Button submitButton;
    private EditText codeInput;

    /**
     * requestCode and resultCode are ignored, so any activity returning here, not only request
     * 109, ends this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils2.checkLoginOrRedirect(this);

        setContentView(R.layout.activity_vip_card);
        TextView vipTitle = findViewById(R.id.vipTitle);
        vipTitle.setText(getString(R.string.vip));
        TextView guideTv = findViewById(R.id.guideTV);
        guideTv.setText(getString(R.string.card_desc_loong));

        submitButton = findViewById(R.id.submit);
        codeInput = findViewById(R.id.promotionCode);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPromotionCode();
            }
        });
    }

    private void submitPromotionCode() {
        // Trimming means input of only spaces counts as empty and shows the prompt instead of
        // calling the server.
        String code = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            showToastInfo("请输入激活码");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // The code is sent as the single "code" parameter of the cloud function.
            map.put("code", code);
            CloudApi.callFunction("usePromotionCode", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object response, LCException e) {
                    // A null exception is treated as success, and the response object itself is
                    // not inspected.
                    if (e == null) {
                        showToastInfo("激活成功");
                        startActivityForResult(new Intent(VipCardActivity.this, VipSuccessActivity.class), 109);
                    }
                    else {
                        // Failures keep this screen open; the exception is passed to
                        // ErrorMessageUtils along with R.string.operation_failed to build the
                        // toast text.
                        showToastInfo(ErrorMessageUtils.getErrorMessage(VipCardActivity.this, e, R.string.operation_failed));
                    }
                }
            });
        }
    }
}
