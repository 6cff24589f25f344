// Stand-in for Honor WearKit (not served here): answer to a permission request.
package com.hihonor.mcs.fitness.wear.api.auth;

public interface AuthCallback {
    void onOk(Permission[] permissions);

    void onCancel();
}
