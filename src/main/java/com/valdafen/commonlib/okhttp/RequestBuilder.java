/*
 * Builds an OkHttp request from the values given to the chained setters and sends it through
 * HttpManager's client. enqueue posts each callback step through the main-thread handler in order:
 * onStart first, then onSuccess or onError, then onFinish. The target type for parsing comes from
 * the callback's getType.
 */
package com.valdafen.commonlib.okhttp;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request through HttpManager's client: method ("GET" or "POST"), url and parameters
 * (a GET puts them in the query, a POST in a form body). enqueue sends it and reports to the
 * callback on the main thread: the body parsed into the callback's type (the plain text when it
 * names none), or the error.
 */
public class RequestBuilder {
    private String method = "GET";
    private String url;
    private Map<String, String> params;

    /**
     * A null argument keeps the current method. The value is upper-cased, so "post" takes the POST
     * branch, while any other value, such as "PUT", is sent as a GET.
     */
    public RequestBuilder method(String method) {
        if (method != null) {
            this.method = method.toUpperCase();
        }
        return this;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Returns the same object, so enqueue works with or without this step.
     */
    public RequestBuilder build() {
        return this;
    }

    private Request toRequest() {
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty string, so {"q": null} posts q= with no
                    // text.
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            return new Request.Builder().url(url).post(form.build()).build();
        }
        // A malformed url makes this throw IllegalArgumentException, which enqueue turns into an
        // error callback. Unlike the POST branch, null values are passed to addQueryParameter as
        // they are.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(httpUrl.build()).get().build();
    }

    /**
     * A bad url reports "bad url: " plus the url without sending anything. A network failure
     * reports the exception's message, and a missing message shows as "null".
     */
    @SuppressWarnings("unchecked")
    public <T> void enqueue(final TypeCallback<T> callback) {
        final HttpManager manager = HttpManager.getInstance();
        manager.getHandler().post(callback::onStart);
        Request request;
        try {
            request = toRequest();
        } catch (IllegalArgumentException e) {
            manager.getHandler().post(() -> {
                callback.onError("bad url: " + url);
                callback.onFinish();
            });
            return;
        }
        manager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.getHandler().post(() -> {
                    callback.onError(String.valueOf(e.getMessage()));
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // This runs on OkHttp's background thread, so the body is read off the main
                    // thread. A read failure takes the same route as a network failure.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                Type type = callback.getType();
                T result = null;
                String parseError = null;
                if (ok) {
                    try {
                        // Only a 2xx response is parsed. A String type or no type hands over the
                        // raw text, and any other type goes to Gson, so a TypeCallback<List<Item>>
                        // receives a parsed List.
                        result = type == null || type == String.class ? (T) body : new Gson().<T>fromJson(body, type);
                    } catch (Exception e) {
                        parseError = "parse error: " + e.getMessage();
                    }
                }
                final T value = result;
                // A non-2xx status skips parsing and reports "HTTP " plus the code, such as "HTTP
                // 404". A parse failure on a 2xx reports its message instead.
                final String error = ok ? parseError : "HTTP " + code;
                manager.getHandler().post(() -> {
                    if (error == null) {
                        callback.onSuccess(value);
                    } else {
                        callback.onError(error);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
