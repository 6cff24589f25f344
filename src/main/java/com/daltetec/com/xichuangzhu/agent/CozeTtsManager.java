/*
 * Turns a poem's title, dynasty and text into speech through a remote text-to-speech endpoint and
 * plays the resulting MP3. Each synthesis first gets a bearer token from a LeanCloud cloud
 * function. It then posts a JSON body with the text and a voice id, and streams the response into
 * an audio cache file named from title, author and voice id. That same name is rebuilt in
 * isAudioCached, playAudio, synthesizeAndPlay and SpeechSynthesisTask, so a file written by one
 * path is found by the others.
 */
package com.daltetec.com.xichuangzhu.agent;

import com.daltetec.com.xichuangzhu.aigc.AigcApi;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.valdafen.commonlib.api.CloudApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class CozeTtsManager {

    private static final String SPEAK_URL = AigcApi.COZE_BASE_URL + "/v1/audio/speech";
    /**
     * Holds the last token delivered by fetchAccessToken. SpeechSynthesisTask reads this field
     * instead of its token argument, which works because the field is assigned before onToken
     * runs.
     */
    public static String accessToken = "";
    SpeechCallback listener;

    /**
     * The callback fires only when the cloud function result is a HashMap. On an error or any
     * other result type, neither accessToken nor the callback is touched, so callers get no
     * signal; a map without access_token yields a null token.
     */
    public static void fetchAccessToken(final TokenCallback callback) {
        CloudApi.callFunction("getCozeToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (object instanceof HashMap) {
                    String token = (String) ((HashMap) object).get("access_token");
                    accessToken = token;
                    if (callback != null) {
                        callback.onToken(token);
                    }
                }
            }
        });
    }

    /**
     * Wraps the request in a SpeechSynthesisTask, whose SpeechFileCallback reports the finished
     * path through callback.onSuccess but does not play it.
     */
    public static void synthesizeWithToken(final Context context, final AudioModel audioModel, final SpeechCallback callback) {
        fetchAccessToken(new SpeechSynthesisTask(context, audioModel, callback));
    }

    public static boolean isAudioCached(Context context, AudioModel audioModel) {
        if (context == null || audioModel == null) {
            return false;
        }
        // Falls back to a fixed default voice when no preference is stored; the same fallback
        // appears in every method that builds the cache name.
        String voiceId = AppPrefs.getString3(context, "voice_id_agent");
        if (TextUtils.isEmpty(voiceId)) {
            voiceId = "7426720361732915209";
        }
        String workTitle = audioModel.getWorkTitle();
        String workAuthor = audioModel.getWorkAuthor();
        // A null title or author becomes the text "null" through concatenation, e.g. title "A"
        // with a null author gives "A_null_<voice>.mp3".
        String fileName = workTitle + "_" + workAuthor + "_" + voiceId + ".mp3";
        File cachedFile = new File(FileUtils.getAudioCacheDir(), fileName);
        // Only existence is checked, so a zero-length file also counts as cached.
        return cachedFile.exists();
    }

    public static void playAudio(Context context, final AudioModel audioModel) {
        if (context == null || audioModel == null) {
            return;
        }
        if (isAudioCached(context, audioModel)) {
            String voiceId = AppPrefs.getString3(context, "voice_id_agent");
            if (TextUtils.isEmpty(voiceId)) {
                voiceId = "7426720361732915209";
            }
            String fileName = audioModel.getWorkTitle() + "_" + audioModel.getWorkAuthor() + "_" + voiceId + ".mp3";
            audioModel.setLocalAudioUrl(FileUtils.getAudioCacheDir() + fileName);
            AudioPlayer.getInstance().play(audioModel, null);
        } else {
            // On a cache miss the audio is synthesized first and played from the success callback;
            // start and error events are ignored here.
            synthesizeWithToken(context, audioModel, new SpeechCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String audioUrl) {
                    audioModel.setLocalAudioUrl(audioUrl);
                    AudioPlayer.getInstance().play(audioModel, null);
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    public static void synthesizeAfterToken(final Context context, final String collectionUrl, final String workTitle, final String workDynasty, final String workContent, final String workAuthor, final String workId, final SpeechCallback callback) {
        // Empty content means no token request and no callback at all.
        if (!TextUtils.isEmpty(workContent)) {
            fetchAccessToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    synthesizeAndPlay(context, token, collectionUrl, workTitle, workDynasty, workContent, workAuthor, workId, callback);
                }
            });
        }
    }

    public static void synthesizeAndPlay(final Context context, String token, final String collectionUrl, final String workTitle, final String workDynasty, final String workContent, final String workAuthor, final String workId, final SpeechCallback callback) {
        if (callback != null) {
            // onStart is reported before any cache check, even when the file is already present
            // and is played at once.
            callback.onStart();
        }
        String voiceId = AppPrefs.getString3(context, "voice_id_agent");
        if (TextUtils.isEmpty(voiceId)) {
            voiceId = "7426720361732915209";
        }
        String fileName = workTitle + "_" + workAuthor + "_" + voiceId + ".mp3";
        final File file = new File(FileUtils.getAudioCacheDir(), fileName);
        // A zero-length file is treated as an earlier failed or unfinished download and is
        // removed, so the request below runs again.
        if (file.exists() && file.length() == 0) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                // Creates the empty file that FileCallBack fills under the same directory and
                // name; the error handler deletes it again.
                file.createNewFile();
                JSONObject json = new JSONObject();
                try {
                    // Title, dynasty and content are joined with no separator, e.g. "T" + "D" +
                    // "C" gives the input "TDC".
                    json.put("input", workTitle + workDynasty + workContent);
                    json.put("voice_id", voiceId);
                    OkHttpUtils.postString().url(SPEAK_URL).content(json.toString().trim()).mediaType(MediaType.parse("application/json; charset=utf-8")).addHeader("Authorization", "Bearer " + token).build().execute(new FileCallBack(FileUtils.getAudioCacheDir(), fileName) {
                        @Override
                        public void onError(Call call, Exception exception, int i) {
                            // The callback, the toast and the deletion of the partial file all run
                            // only when context is non-null.
                            if (context != null) {
                                if (callback != null) {
                                    callback.onError(exception.getMessage());
                                }
                                ToastUtils.showMessage("语音转换错误");
                                file.delete();
                            }
                        }

                        @Override
                        public void onResponse(File response, int i) {
                            if (callback != null) {
                                callback.onSuccess(response.getAbsolutePath());
                            }
                            // Builds a fresh model tagged "post" that carries the work details
                            // along with the downloaded path for the player.
                            AudioModel audioModel = new AudioModel();
                            audioModel.setTag("post");
                            audioModel.setLocalAudioUrl(response.getAbsolutePath());
                            audioModel.setWorkTitle(workTitle);
                            audioModel.setWorkContent(workContent);
                            audioModel.setWorkDynasty(workDynasty);
                            audioModel.setWorkId(workId);
                            audioModel.setWorkAuthor(workAuthor);
                            audioModel.setCollectionUrl(collectionUrl);
                            AudioPlayer.getInstance().play(audioModel, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null) {
                callback.onSuccess(file.getAbsolutePath());
            }
            AudioModel audioModel = new AudioModel();
            audioModel.setTag("post");
            audioModel.setLocalAudioUrl(file.getAbsolutePath());
            audioModel.setWorkTitle(workTitle);
            audioModel.setWorkContent(workContent);
            audioModel.setWorkDynasty(workDynasty);
            audioModel.setWorkId(workId);
            audioModel.setWorkAuthor(workAuthor);
            audioModel.setCollectionUrl(collectionUrl);
            AudioPlayer.getInstance().play(audioModel, null);
            // Only this cached branch asks the hosting activity to show its floating player.
            if (context instanceof XCZBaseFragmentActivity) {
                ((XCZBaseFragmentActivity) context).showFloatPlayer();
            }
        }
    }

    public interface CompletionCallback {
        void onDone();
    }

    public interface SpeechCallback {
        void onStart();

        void onSuccess(String str);

        void onError(String str);
    }

    public interface TokenCallback {
        void onToken(String str);
    }
}
