// Stand-in for the Ximalaya OpenSDK (not served here): HTTP callback.
package com.ximalaya.ting.android.opensdk.httputil;

import okhttp3.Response;

public interface IHttpCallBack {
    void onResponse(Response response);

    void onFailure(int errorCode, String errorMessage);
}
