/*
 * Shows the app's version details under a header whose back label comes from the caller. onCreate
 * reads the "from" extra before initHeader, which uses it or falls back to "返回". showVersionInfo
 * then fills in the tip, the version name and a fixed language label.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class OtherStateActivity extends XCZBaseFragmentActivity {
    private String source;

    private void showVersionInfo() {
        TextView tip = findViewById(R.id.tip);
        tip.setText(getString(R.string.version_desc));
        TextView versionText = findViewById(R.id.version);
        try {
            // Looks up this app's own package. If the lookup throws, the stack trace is printed
            // and the version text keeps the layout's value.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView language = findViewById(R.id.language);
        language.setText("中文");
    }

    private void initHeader() {
        TextView ba = findViewById(R.id.header_back_text);
        if (!TextUtils.isEmpty(source)) {
            ba.setText(source);
        } else {
            ba.setText("返回");
        }
        TextView textView = findViewById(R.id.header_text);
        textView.setText(R.string.comm_set);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_state);
        // Must be read before initHeader, which uses it. A missing extra gives null, and the
        // header then shows the fallback label.
        source = getIntent().getStringExtra("from");
        initHeader();
        showVersionInfo();

    }
}
