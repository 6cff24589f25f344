// Stand-in for Huawei HMS IAP (not served here): never produced: the subscription pages do not exist here.
package com.huawei.hms.iap.entity;

import android.content.Context;

public class StartIapActivityResult {
    public void startActivity(Context context) {
    }
}
