/*
 * Each method forwards its arguments unchanged to one CloudApi call: callFunction, callRpc or
 * refreshUser. Threading, null handling and current-user cache updates are therefore exactly those
 * of CloudApi.
 */
package com.valdafen.commonlib.api;

import java.util.Map;

import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LCCallback;

/** The older name of {@link CloudApi}'s calls, kept for the callers that use it. */
public final class AVCloudApiUtils {

    private AVCloudApiUtils() {
    }

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        CloudApi.callFunction(name, params, callback);
    }

    public static <T> void rpcFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        CloudApi.callRpc(name, params, callback);
    }

    public static void refreshInBackground(LCUser user, LCCallback<?> callback) {
        CloudApi.refreshUser(user, callback);
    }
}
