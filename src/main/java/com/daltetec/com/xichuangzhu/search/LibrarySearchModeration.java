/*
 * Checks a search query through the LeanCloud cloud function scanText, naming the moderation
 * service, and reports pass or fail through a callback. Empty text fails at once and makes no
 * remote call, and a null callback makes no call at all. A query passes only when the call has no
 * error and returns Boolean true; any error, null or non-Boolean result counts as a failure.
 */
package com.daltetec.com.xichuangzhu.search;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 馆藏搜索词自动审核（LeanCloud {@code scanText} + {@code comment_detection_pro}）。
 */
public final class LibrarySearchModeration {

    public static final String SERVICE_AIGC_MODERATION = "comment_detection_pro";

    public static final long MODERATION_IDLE_MS = 1500L;

    public interface Callback {
        void onResult(boolean passed);
    }

    private LibrarySearchModeration() {
    }

    public static void scanQuery(String text, Callback callback) {
        // With no callback there is nothing to report to, so no request is sent.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            callback.onResult(false);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("service", SERVICE_AIGC_MODERATION);
        CloudApi.callFunction("scanText", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // Passes only on a successful call that returns Boolean true; null, any other
                // type, false, or an error counts as a failure.
                callback.onResult(e == null && o instanceof Boolean && (Boolean) o);
            }
        });
    }
}
