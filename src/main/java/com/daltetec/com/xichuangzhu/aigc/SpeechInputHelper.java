/*
 * Runs one voice-input session. startVoiceInput obtains the microphone permission, showVoiceSheet
 * opens a bottom sheet and initializes the speech SDK, and startListening creates a recognizer
 * whose events go to SpeechListener. SpeechListener fills resultBuffer, updates the status text
 * and level bars, and on the last result hands trimmed text to ResultCallback. Cancel, errors,
 * completion and detach all end in stopVoiceInput, which releases the recognizer and the dialog
 * and clears the view fields. The static package-level accessors give SpeechListener access to
 * this private state.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.VoiceLevelBarsView;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechInitializer;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpeechInputHelper {

    /**
     * Called at most once per session, with non-empty trimmed text, and only while the activity is
     * not finishing.
     */
    public interface ResultCallback {
        void onTextReady(String text);
    }

    private final FragmentActivity activity;
    /**
     * Text of the current session; cleared in startListening and appended by
     * SpeechListener.onResult.
     */
    private final StringBuilder resultBuffer = new StringBuilder();
    @Nullable
    private ResultCallback callback;

    @Nullable
    private BottomSheetDialog dialog;
    @Nullable
    private TextView statusText;
    @Nullable
    private VoiceLevelBarsView levelBars;
    @Nullable
    private SpeechRecognizer recognizer;
    /**
     * True from a successful recognizer start until stopVoiceInput. SpeechListener ignores errors
     * and results while it is false, so events arriving after a cancel do nothing.
     */
    private boolean listening;

    public SpeechInputHelper(FragmentActivity activity, @Nullable ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    static FragmentActivity getActivity(SpeechInputHelper helper) {
        return helper.activity;
    }

    static VoiceLevelBarsView getLevelBars(SpeechInputHelper helper) {
        return helper.levelBars;
    }

    static StringBuilder getResultBuffer(SpeechInputHelper helper) {
        return helper.resultBuffer;
    }

    static ResultCallback getCallback(SpeechInputHelper helper) {
        return helper.callback;
    }

    static boolean isListening(SpeechInputHelper helper) {
        return helper.listening;
    }

    static void updateStatus(SpeechInputHelper helper, CharSequence text) {
        helper.setStatusText(text);
    }

    static String extractResultText(String json) {
        return parseResultJson(json);
    }

    static String trimTrailingPunctuation(String text) {
        return stripTrailingPunctuation(text);
    }

    /**
     * 解绑回调并停止录音。
     */
    public void detach() {
        // After detach, listening is false and the callback is null, so later recognizer events
        // deliver nothing.
        callback = null;
        stopVoiceInput();
    }

    public void startVoiceInput() {
        // A finishing activity makes this a no-op; the constructor does not reject a null
        // activity, hence the null check.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Without permission, the sheet opens only from the grant callback and only if the
            // activity is still alive; on refusal, PermissionHelper's text is shown when it is
            // non-empty.
            PermissionHelper.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    activity.getString(R.string.speech_permission_rationale),
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (!activity.isFinishing()) {
                                showVoiceSheet();
                            }
                        }

                        @Override
                        public void onRefused(String notHitText) {
                            if (!TextUtils.isEmpty(notHitText)) {
                                ToastUtils.showMessage(notHitText);
                            }
                        }
                    });
            return;
        }
        showVoiceSheet();
    }

    public void stopVoiceInput() {
        // Teardown that can safely run again. listening drops first, so events arriving during
        // cancel are ignored, and the field is cleared before cancel and destroy, so a repeated
        // call finds nothing to release. Runtime errors from the SDK are swallowed, so the dialog
        // is still dismissed.
        listening = false;
        SpeechRecognizer current = recognizer;
        recognizer = null;
        if (current != null) {
            try {
                current.cancel();
            } catch (RuntimeException ignored) {
            }
            try {
                current.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            dialog = null;
        }
        statusText = null;
        levelBars = null;
    }

    private void showVoiceSheet() {
        if (activity.isFinishing()) {
            return;
        }
        // Any earlier session is torn down first, so a helper holds at most one sheet and one
        // recognizer.
        stopVoiceInput();
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_voice_input, null);
        statusText = sheetView.findViewById(R.id.voice_status);
        levelBars = sheetView.findViewById(R.id.voice_level_bars);
        sheetView.findViewById(R.id.voice_cancel).setOnClickListener(this::onCancelClicked);

        dialog = new BottomSheetDialog(activity, R.style.Theme_Design_BottomSheetDialog_VoiceInput);
        dialog.setContentView(sheetView);
        // Touching outside or pressing back cancels the dialog, which ends the session through
        // onDialogCancelled.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(this::onDialogCancelled);
        // If the sheet cannot be shown, the session ends here and the SDK is never initialized.
        try {
            dialog.show();
        } catch (RuntimeException ignored) {
            dialog = null;
            return;
        }

        // Initialization may finish later. startListening then checks that the dialog still
        // exists, so a sheet cancelled in the meantime does not start recording.
        SpeechInitializer.initIfNeeded(activity, this::startListening, this::onStartFailed);
    }

    private void onCancelClicked(View view) {
        stopVoiceInput();
    }

    private void onDialogCancelled(DialogInterface dialogInterface) {
        stopVoiceInput();
    }

    private void startListening() {
        if (activity.isFinishing() || dialog == null) {
            return;
        }
        // Each session creates a new recognizer; a null one ends the session with the unavailable
        // message.
        SpeechRecognizer next = SpeechRecognizer.createRecognizer(activity, null);
        if (next == null) {
            stopVoiceInput();
            ToastUtils.showMessage(activity.getString(R.string.speech_unavailable));
            return;
        }
        recognizer = next;
        // These parameters select cloud dictation in Mandarin with JSON results, the format
        // parseResultJson reads.
        next.setParameter(SpeechConstant.DOMAIN, SpeechConstant.IAT);
        next.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        next.setParameter(SpeechConstant.ACCENT, "mandarin");
        next.setParameter(SpeechConstant.RESULT_TYPE, "json");
        next.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        next.setParameter(SpeechConstant.VAD_BOS, "4000");
        next.setParameter(SpeechConstant.VAD_EOS, "1500");
        next.setParameter(SpeechConstant.ASR_PTT, "0");
        // Buffer and flag are reset before startListening, so this recognizer's callbacks start
        // from empty text.
        resultBuffer.setLength(0);
        listening = true;
        int ret = next.startListening(new SpeechListener(this));
        // Any non-zero return is treated as a failed start and tears the session down.
        if (ret != 0) {
            stopVoiceInput();
            ToastUtils.showMessage(activity.getString(R.string.speech_unavailable));
        }
    }

    private void onStartFailed() {
        stopVoiceInput();
        if (!activity.isFinishing()) {
            ToastUtils.showMessage(activity.getString(R.string.speech_unavailable));
        }
    }

    /**
     * Reads the recognizer JSON: for each entry of the ws array it takes w from the first cw
     * candidate and joins them. For example, {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives
     * 你好. Empty input, a missing ws array or malformed JSON gives an empty string, and entries
     * without candidates are skipped.
     */
    private static String parseResultJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject data = new JSONObject(json);
            JSONArray words = data.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < words.length(); i++) {
                JSONArray item = words.getJSONObject(i).optJSONArray("cw");
                if (item != null && item.length() != 0) {
                    builder.append(item.getJSONObject(0).optString("w"));
                }
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    private void setStatusText(@Nullable CharSequence text) {
        if (statusText != null && text != null) {
            statusText.setText(text);
        }
    }

    /**
     * 识别结果展示/写入前去掉末尾中英文标点、顿号与空白（不删中间正文）。
     */
    private static String stripTrailingPunctuation(@Nullable String text) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        // Walks back from the end while the last character is one of the listed marks or
        // whitespace. For example, "你好，。 " becomes "你好", and a string made only of such characters
        // becomes empty.
        while (end > 0) {
            char c = text.charAt(end - 1);
            if (c == '。' || c == '！' || c == '？'
                    || c == '.' || c == '!' || c == '?'
                    || c == '，' || c == ',' || c == '、'
                    || Character.isWhitespace(c)) {
                end--;
                continue;
            }
            break;
        }
        return text.substring(0, end);
    }
}
