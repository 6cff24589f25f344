// Stand-in for zhy okhttputils (com.zhy.http.okhttp, not served here): a built request, ready to run.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public int getId() {
        return id;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * This stub builds the call here on first use and keeps it, so timeouts set after that are
     * ignored. okhttputils builds the call when execute runs.
     */
    public Call getCall() {
        if (call == null) {
            OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
            if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
                OkHttpClient.Builder b = client.newBuilder();
                if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
                if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                client = b.build();
            }
            call = client.newCall(request);
        }
        return call;
    }

    @SuppressWarnings("rawtypes")
    public void execute(Callback callback) {
        if (callback != null) callback.onBefore(request, id);
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Response execute() throws IOException {
        return getCall().execute();
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
