/*
 * Shows a back label and title, then routes taps on two buttons: one starts the wallet screen, the
 * other opens an order web page. onCreate reads the "from" extra before initTitle uses it as the
 * back label.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;

public class WalletAndRecordActivity extends XCZBaseFragmentActivity {
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        // Null when the launching intent carries no "from" extra.
        fromSource = getIntent().getStringExtra("from");
        initTitle();
    }

    private void initTitle() {
        TextView appBackText = findViewById(R.id.back_text);
        // isEmpty treats null and "" alike, so either shows the default label.
        if (!TextUtils.isEmpty(fromSource)) {
            appBackText.setText(fromSource);
        } else {
            appBackText.setText("返回");
        }
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.wallet_and_record);
    }

    public void clickView(View view) {
        // Any other clicked id does nothing.
        switch (view.getId()) {
            // 我的钱包
            case R.id.my_wallet_btn:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            // 我的订单
            case R.id.my_order_btn:
                AppUtils.openUrl(this, "https://h5.youzan.com/v2/showcase/usercenter?alias=YOUR_SHOP_ALIAS");
                break;
        }
    }

    /**
     * Finishes only this activity, returning to its launcher.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }
}
