/*
 * Holds one shared OkHttpClient, with 10-second connect, read and write timeouts, and a Handler on
 * the main looper. RequestBuilder sends its calls through this client and posts its callbacks
 * through this handler. getInstance creates the instance on first use, and cancelByTag cancels
 * queued and running calls whose request tag matches.
 */
package com.valdafen.commonlib.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpManager {
    private static HttpManager instance;
    private OkHttpClient client;
    private Handler mainHandler;

    private HttpManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static RequestBuilder newRequestBuilder() {
        return new RequestBuilder();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }


    /**
     * 取消一个请求根据tag
     */
    public void cancelByTag(String tag) {
        Dispatcher dispatcher = client.dispatcher();
        // Holding the dispatcher's lock over both scans keeps a call from moving from the queued
        // list to the running list between them. tag must be non-null, since equals is called on
        // it.
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }

    }

    public Handler getHandler() {
        return mainHandler;
    }

    public OkHttpClient getClient() {
        return client;
    }


}
