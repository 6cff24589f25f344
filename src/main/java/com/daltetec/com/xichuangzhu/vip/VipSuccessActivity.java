/*
 * Confirmation screen after a membership opens: it reloads the current user from the cloud, then
 * shows the membership expiry date as a full Chinese date after the vip_expire_at label. The
 * confirm button only closes the screen.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.valdafen.commonlib.api.CloudApi;

/**
 * @ Description 会员开通成功
 */
public class VipSuccessActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vip_success);
        TextView titleText = findViewById(R.id.vip_success_title);
        Button confirmBtn = findViewById(R.id.vip_success_confirm);
        CloudApi.refreshUser(LCUser.getCurrentUser(), new GetCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                // Runs whether or not the refresh failed; it reads membershipExpiredAt from the
                // locally held current user, so after an error it shows the value already cached.
                String expireText = getString(R.string.vip_expire_at) + " " + DateTimeUtils.formatChineseFullDate(LCUser.getCurrentUser().getDate("membershipExpiredAt"));
                titleText.setText(expireText);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
