// Stand-in for Honor WearKit (not served here): no Honor wearable service here: the request is
// cancelled and its task fails.
package com.hihonor.mcs.fitness.wear.api.auth;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.api.connect.WearKitClient;
import com.hihonor.mcs.fitness.wear.task.Task;

public class AuthClient extends WearKitClient {
    public AuthClient(Context context) {
        super(context);
    }

    public Task<Void> requestPermissions(AuthCallback callback, Permission... permissions) {
        if (callback != null) callback.onCancel();
        return Task.fromException(new IllegalStateException("Honor wearable service is not available"));
    }
}
