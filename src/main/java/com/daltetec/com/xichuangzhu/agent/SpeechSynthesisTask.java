/*
 * Performs one speech request once a token is available. CozeTtsManager.fetchAccessToken calls
 * onToken, which derives the cache file name from the model and the voice preference, posts the
 * text and voice id, and hands the download to SpeechFileCallback.
 */
package com.daltetec.com.xichuangzhu.agent;

import com.daltetec.com.xichuangzhu.aigc.AigcApi;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

class SpeechSynthesisTask implements CozeTtsManager.TokenCallback {

    final Context context;
    final AudioModel model;
    final CozeTtsManager.SpeechCallback callback;

    SpeechSynthesisTask(Context context, AudioModel model, CozeTtsManager.SpeechCallback callback) {
        this.context = context;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void onToken(String token) {
        String voiceId = AppPrefs.getString3(context, "voice_id_agent");
        if (TextUtils.isEmpty(voiceId)) {
            voiceId = "7426720361732915209";
        }
        String title = model.getWorkTitle();
        String content = model.getWorkContent();
        String author = model.getWorkAuthor();
        String dynasty = model.getWorkDynasty();
        String fileName = title + "_" + author + "_" + voiceId + ".mp3";
        File cachedFile = new File(FileUtils.getAudioCacheDir(), fileName);
        // A zero-length file from an earlier attempt is removed. The request is sent whether or
        // not a non-empty file already exists, so callers such as playAudio check isAudioCached
        // first.
        if (cachedFile.exists() && cachedFile.length() == 0) {
            cachedFile.delete();
        }
        try {
            // createNewFile simply returns false if the file is already there.
            cachedFile.createNewFile();
            JSONObject json = new JSONObject();
            json.put("input", title + dynasty + content);
            json.put("voice_id", voiceId);
            // The header uses the static CozeTtsManager.accessToken rather than the token
            // argument; fetchAccessToken stores the same value just before calling onToken.
            OkHttpUtils.postString().url(AigcApi.COZE_BASE_URL + "/v1/audio/speech")
                    .content(json.toString().trim())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .addHeader("Authorization", "Bearer " + CozeTtsManager.accessToken)
                    .build()
                    .execute(new SpeechFileCallback(this, FileUtils.getAudioCacheDir(), fileName, cachedFile));
        } catch (JSONException e) {
            // These failures are only printed, so the callback gets no onError.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
