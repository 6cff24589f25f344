/*
 * Receives the speech download started by SpeechSynthesisTask: the file is written into the given
 * directory under the given name, and the outcome is forwarded to the task's SpeechCallback.
 */
package com.daltetec.com.xichuangzhu.agent;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

class SpeechFileCallback extends FileCallBack {

    final SpeechSynthesisTask synthesisTask;
    final File file;

    SpeechFileCallback(final SpeechSynthesisTask synthesisTask, String dir, String fileName, final File file) {
        super(dir, fileName);
        this.synthesisTask = synthesisTask;
        this.file = file;
    }

    @Override
    public void onError(Call call, Exception exception, int i) {
        // The partial file is deleted only when the task's context is non-null, so a failed
        // download is not later found as cached.
        if (synthesisTask.context != null) {
            if (synthesisTask.callback != null) {
                synthesisTask.callback.onError(exception.getMessage());
            }
            ToastUtils.showMessage("语音转换错误");
            file.delete();
        }
    }

    @Override
    public void onResponse(File response, int i) {
        if (synthesisTask.callback != null) {
            synthesisTask.callback.onSuccess(response.getAbsolutePath());
        }
    }
}
