// Stand-in for the recogniser core of Baidu's ASR demo (not served here): recogniser callbacks.
package com.baidu.aip.asrwakeup3.core.recog.listener;

public interface IRecogListener {
    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage);
}
