// Stand-in for iFlytek MSC speech SDK (not served here): the speech service is unavailable: createEvaluator
// answers null and an evaluation never starts.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    private final Map<String, String> params = new HashMap<>();

    private SpeechEvaluator() {
    }

    public static synchronized SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (listener != null) listener.onInit(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED);
        return null;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String grammar, EvaluatorListener listener) {
        return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
