/*
 * Receives recognizer events for one SpeechInputHelper session and turns them into UI changes
 * through the helper's package-level accessors. Volume drives the level bars, the start and end of
 * speech update the status text, and partial results accumulate in the helper's buffer. The last
 * result or an error ends the session through stopVoiceInput.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.VoiceLevelBarsView;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

class SpeechListener implements RecognizerListener {
    final SpeechInputHelper helper;

    SpeechListener(SpeechInputHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onVolumeChanged(int level, byte[] data) {
        VoiceLevelBarsView bars = SpeechInputHelper.getLevelBars(helper);
        if (bars != null) {
            // The level is clamped to 0..30 and scaled to 0..1; for example, 15 gives 0.5, and 45
            // or more gives 1.
            bars.setLevel(Math.min(1f, Math.max(0, level) / 30f));
        }
    }

    @Override
    public void onBeginOfSpeech() {
        // The listening hint appears only before any text has arrived, so it never overwrites
        // partial results.
        if (SpeechInputHelper.getResultBuffer(helper).length() == 0) {
            SpeechInputHelper.updateStatus(helper, SpeechInputHelper.getActivity(helper).getString(R.string.speech_listening_hint));
        }
    }

    @Override
    public void onEndOfSpeech() {
        SpeechInputHelper.updateStatus(helper, SpeechInputHelper.getActivity(helper).getString(R.string.speech_processing));
        VoiceLevelBarsView bars = SpeechInputHelper.getLevelBars(helper);
        if (bars != null) {
            bars.setLevel(0f);
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle params) {
    }

    @Override
    public void onError(SpeechError error) {
        // Errors after the session was stopped are ignored; a null error counts as code 0 and
        // falls through to the unavailable message.
        if (!SpeechInputHelper.isListening(helper)) {
            return;
        }
        int code = error == null ? 0 : error.getErrorCode();
        helper.stopVoiceInput();
        if (SpeechInputHelper.getActivity(helper).isFinishing()) {
            return;
        }
        // Code 10118 shows the no-result message. Code 20006 shows the permission rationale only
        // while RECORD_AUDIO is not granted. Every other code, including 20006 with permission
        // granted, shows the unavailable message.
        if (code == 10118) {
            ToastUtils.showMessage(SpeechInputHelper.getActivity(helper).getString(R.string.speech_no_result));
        } else if (code == 20006
                && ContextCompat.checkSelfPermission(SpeechInputHelper.getActivity(helper), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showMessage(SpeechInputHelper.getActivity(helper).getString(R.string.speech_permission_rationale));
        } else {
            ToastUtils.showMessage(SpeechInputHelper.getActivity(helper).getString(R.string.speech_unavailable));
        }
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        if (!SpeechInputHelper.isListening(helper) || results == null) {
            return;
        }
        // Each partial result is appended, and the status shows the text so far without trailing
        // punctuation.
        SpeechInputHelper.getResultBuffer(helper).append(SpeechInputHelper.extractResultText(results.getResultString()));
        if (SpeechInputHelper.getResultBuffer(helper).length() > 0) {
            SpeechInputHelper.updateStatus(helper, SpeechInputHelper.trimTrailingPunctuation(SpeechInputHelper.getResultBuffer(helper).toString()));
        }
        if (!isLast) {
            return;
        }
        // The callback is captured before stopVoiceInput, which does not clear it. Empty text
        // shows the no-result toast instead of calling back, and nothing is delivered to a
        // finishing activity.
        String result = SpeechInputHelper.trimTrailingPunctuation(SpeechInputHelper.getResultBuffer(helper).toString().trim());
        SpeechInputHelper.ResultCallback resultCallback = SpeechInputHelper.getCallback(helper);
        helper.stopVoiceInput();
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showMessage(SpeechInputHelper.getActivity(helper).getString(R.string.speech_no_result));
            return;
        }
        if (resultCallback != null && !SpeechInputHelper.getActivity(helper).isFinishing()) {
            resultCallback.onTextReady(result);
        }
    }
}
