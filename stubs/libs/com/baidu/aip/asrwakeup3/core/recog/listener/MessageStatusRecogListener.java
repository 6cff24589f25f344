// Stand-in for the recogniser core of Baidu's ASR demo (not served here): turns recogniser callbacks into Handler messages
// (what 8 = the recognition failed, obj = the message).
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

public class MessageStatusRecogListener implements IRecogListener {
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_LONG_SPEECH_FINISHED = 7;
    public static final int STATUS_ERROR = 8;

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage) {
        if (handler == null) return;
        Message msg = Message.obtain(handler, STATUS_ERROR, errorCode, subErrorCode, descMessage);
        handler.sendMessage(msg);
    }
}
