// Stand-in for the Ximalaya OpenSDK (not served here): hands results to the callback on the Handler's thread.
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.Handler;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

public class ExecutorDelivery {
    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    public <T> void postSuccess(final IDataCallBack<T> callback, final T result) {
        if (callback == null) return;
        handler.post(() -> callback.onSuccess(result));
    }

    public <T> void postError(final int code, final String message, final IDataCallBack<T> callback) {
        if (callback == null) return;
        handler.post(() -> callback.onError(code, message));
    }
}
