// Stand-in for Huawei HMS app update (not served here): the check always answers that there is no update
// (status 3, NO_UPGRADE_INFO).
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

public final class JosApps {
    private JosApps() {
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return (ctx, callback) -> {
            Intent intent = new Intent();
            intent.putExtra("status", 3);
            callback.onUpdateInfo(intent);
        };
    }
}
