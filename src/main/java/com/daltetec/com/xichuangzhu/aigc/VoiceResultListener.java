/*
 * Receives speech-recognition callbacks for one recording session of a
 * VoiceSearchHelper.VoiceTouchListener and feeds them back into that listener's state. Each
 * instance carries the session number that was current when it was created, so results or errors
 * from an older session are dropped. Only onResult and onError act; the other callbacks are empty.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

class VoiceResultListener implements RecognizerListener {
    final int requestId;
    final VoiceSearchHelper.VoiceTouchListener owner;

    VoiceResultListener(VoiceSearchHelper.VoiceTouchListener owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // A mismatch means the owner has since reset or started a new session. For example, an
        // instance created with 3 while the owner is at 4 appends nothing.
        if (requestId != VoiceSearchHelper.VoiceTouchListener.getSession(owner) || recognizerResult == null) {
            return;
        }
        VoiceSearchHelper.VoiceTouchListener.getResultBuffer(owner).append(VoiceSearchHelper.extractWords(recognizerResult.getResultString()));
        if (isLast) {
            VoiceSearchHelper.VoiceTouchListener.setFinishing(owner, false);
            VoiceSearchHelper.VoiceTouchListener.releaseFromCallback(owner);
            // If the finger is still down, the text stays in the buffer. endPress submits it on
            // release, because recognizer is then null and finishing is false.
            if (!VoiceSearchHelper.VoiceTouchListener.isListening(owner)) {
                VoiceSearchHelper.VoiceTouchListener.finishFromCallback(owner);
            }
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        if (requestId != VoiceSearchHelper.VoiceTouchListener.getSession(owner)) {
            return;
        }
        // An error ends the session the same way a last result does. Any text buffered so far is
        // still submitted once the press is over.
        VoiceSearchHelper.VoiceTouchListener.setFinishing(owner, false);
        VoiceSearchHelper.VoiceTouchListener.releaseFromCallback(owner);
        if (!VoiceSearchHelper.VoiceTouchListener.isListening(owner)) {
            VoiceSearchHelper.VoiceTouchListener.finishFromCallback(owner);
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
