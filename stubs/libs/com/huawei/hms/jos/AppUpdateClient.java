// Stand-in for Huawei HMS app update (not served here): the update client.
package com.huawei.hms.jos;

import android.content.Context;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public interface AppUpdateClient {
    void checkAppUpdate(Context context, CheckUpdateCallBack callback);
}
