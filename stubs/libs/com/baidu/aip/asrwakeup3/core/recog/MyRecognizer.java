// Stand-in for the recogniser core of Baidu's ASR demo (not served here): the speech service is unavailable: each start
// reports an error to the listener.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.util.Map;

public class MyRecognizer {
    /** Baidu ASR error 2: network not available. */
    private static final int ERROR_NETWORK = 2;

    private IRecogListener listener;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        if (listener != null) listener.onAsrFinishError(ERROR_NETWORK, 0, "语音识别服务不可用");
    }

    public void stop() {
    }

    public void cancel() {
    }

    public void release() {
        listener = null;
    }
}
