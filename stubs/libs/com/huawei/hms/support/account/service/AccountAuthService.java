// Stand-in for Huawei HMS account kit (not served here): the sign-in service.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public interface AccountAuthService {
    Intent getSignInIntent();
}
