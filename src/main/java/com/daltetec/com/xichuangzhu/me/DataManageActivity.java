/*
 * A menu screen that turns each tapped row into an Intent for its target activity. Every Intent
 * carries a "from" extra holding this screen's data_manage label, which ChangePhonePwdActivity,
 * for example, shows as its title. A tap on a view id not listed leaves the intent null, and
 * nothing is started.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class DataManageActivity extends XCZBaseFragmentActivity {

    /**
     * Sets the title bar and header text from string resources.
     */
    private void initViewTexts() {
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.data_manage_title));
        ((TextView) findViewById(R.id.header_text)).setText(R.string.data_manage);
    }

    public void clickView(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.account_security_layout: {
                intent = new Intent(this, ChangePhonePwdActivity.class);
                break;
            }
            case R.id.to_modify_info: {
                intent = new Intent(this, UserInfoActivity.class);
                break;
            }
            case R.id.unbind_phone_layout: {
                intent = new Intent(this, PhoneStateActivity.class);
                break;
            }
            case R.id.bottom_btn_layout: {
                intent = new Intent(this, OtherStateActivity.class);
                break;
            }
            case R.id.import_data_layout: {
                intent = new Intent(this, InfoImportActivity.class);
                break;
            }
            case R.id.export_data_layout: {
                // The same activity is opened with "type" 2 for the export row.
                intent = new Intent(this, MyAttentionActivity.class).putExtra("type", 2);
                break;
            }
            case R.id.wallet_layout: {
                intent = new Intent(this, WalletAndRecordActivity.class);
                break;
            }
        }
        // Null when the view id matched none of the cases.
        if (intent != null) {
            intent.putExtra("from", getString(R.string.data_manage));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.bar_bg));
        initViewTexts();
    }
}
