// Stand-in for the Ximalaya OpenSDK (not served here): reads an OkHttp response.
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Response;

public class BaseResponse {
    private final Response response;

    public BaseResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public String getResponseBodyToString() throws IOException {
        return response.body() == null ? null : response.body().string();
    }
}
