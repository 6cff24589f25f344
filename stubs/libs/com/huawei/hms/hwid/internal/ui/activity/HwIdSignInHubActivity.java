// Stand-in for Huawei HMS HUAWEI ID (not served here): the sign-in screen. Nobody can sign in
// here, so it closes at once with RESULT_CANCELED and the caller reads "not signed in".
package com.huawei.hms.hwid.internal.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class HwIdSignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
