// Stand-in for zhy okhttputils (com.zhy.http.okhttp, not served here): hands the body over as a string.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body() == null ? "" : response.body().string();
    }
}
