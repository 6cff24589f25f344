// Stand-in for Huawei HMS HUAWEI ID (not served here): answers not signed in: the sign-in
// screen closes at once and the result is always a failed task (status 2001, not signed in).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hwid.internal.ui.activity.HwIdSignInHubActivity;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.feature.service.AuthService;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public final class HuaweiIdAuthManager {
    private HuaweiIdAuthManager() {
    }

    public static AuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return () -> new Intent(activity, HwIdSignInHubActivity.class);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return Tasks.fromException(new ApiException(new Status(2001, "not signed in")));
    }
}
