/*
 * Confirms a login request carried in a scanned code. The JSON from the "qrCode" extra is parsed
 * into QRCode to check it and to choose a title from its client field. Confirming sends the same
 * JSON, as a map, to the "grantActionCode" cloud function; closing or cancelling just finishes the
 * screen.
 */
package com.daltetec.com.xichuangzhu.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.QRCode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Map;

public class QrLoginActivity extends XCZBaseFragmentActivity {
    TextView titleView,confirmButton,cancelButton;
    ImageView closeButton;
    String qrCodeJson;
    QRCode qrCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_login);
        // May be null when the extra is missing; Gson returns null for null input, which leads to
        // the failure path below.
        qrCodeJson = getIntent().getStringExtra("qrCode");
        closeButton = findViewById(R.id.iv_close); //关闭按钮
        titleView = findViewById(R.id.tv_title); //标题
        confirmButton = findViewById(R.id.btn_permit); //授权按钮
        cancelButton = findViewById(R.id.btn_cancel); //取消按钮
        // Malformed JSON throws from Gson; the exception is caught, so qrCode stays null and the
        // screen shows a toast and closes.
        try {
            qrCode = new Gson().fromJson(qrCodeJson, QRCode.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(qrCode==null){
            ToastUtils.showMessage("\u767b\u5f55\u5931\u8d25");
            finish();
            return;
        }
        // Client values not listed keep the title set in the layout.
        if ("huaweiWatch".equals(qrCode.client)) {
            titleView.setText("\u534e\u4e3a\u624b\u8868\u767b\u5f55");
        } else if ("oppoWatch".equals(qrCode.client)) {
            titleView.setText("\u624b\u8868\u767b\u5f55");
        } else if ("xiaomiWatch".equals(qrCode.client)) {
            titleView.setText("\u5c0f\u7c73\u624b\u8868\u767b\u5f55");
        } else if("samsungGalaxyWatch".equals(qrCode.client)){
            titleView.setText("Samsung Galaxy\u624b\u8868\u767b\u5f55");
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grantLogin();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void grantLogin() {
        // Re-parses the raw JSON into a Map, so every field, including those QRCode does not
        // declare, is sent. On failure only a toast appears and the screen stays open so the user
        // can retry; on success it finishes.
        CloudApi.callFunction("grantActionCode", new Gson().fromJson(qrCodeJson, Map.class), new FunctionCallback<Object>() {
            @Override
            public void done(Object  object, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("\u767b\u5f55\u6210\u529f");
                    finish();
                } else {
                    ToastUtils.showMessage("\u767b\u5f55\u5931\u8d25");
                }
            }
        });
    }
}
