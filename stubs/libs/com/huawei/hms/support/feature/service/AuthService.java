// Stand-in for Huawei HMS HUAWEI ID (not served here): the sign-in service.
package com.huawei.hms.support.feature.service;

import android.content.Intent;

public interface AuthService {
    Intent getSignInIntent();
}
