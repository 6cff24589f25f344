/*
 * Turns a press-and-hold on a TextView into spoken input and routes the recognized text either to
 * an AI answer request or to the work search screen. bindVoiceTouch attaches a VoiceTouchListener,
 * which starts a recognizer on touch-down, cancels when the finger slides well above the view, and
 * submits the buffered text on release. VoiceResultListener appends partial results to that
 * listener's buffer and finishes the session on the last result or an error. A session counter
 * shared by both classes turns callbacks from superseded sessions into no-ops, and handleSearch
 * then cleans the text and chooses between question and search.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechInitializer;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音问答与作品搜索的入口。
 */
public final class VoiceSearchHelper {

    /**
     * Supplies the context for a question: the work being viewed and any selected text. A null or
     * empty selection is simply left out of the prompt.
     */
    public interface AnswerSource {
        Works getWorks();

        String getSelectedText();
    }

    /**
     * Distance in dp the finger must move above the view's top edge for a release to discard the
     * recording.
     */
    private static final int CANCEL_SLIDE_DP = 48;
    /**
     * A substring match on any of these, anywhere in the text, marks it as a question.
     */
    private static final String[] QUESTION_WORDS = {
            "这首", "这句", "这里", "什么意思", "为何", "为什么",
            "赏析", "翻译", "仿写", "作者"
    };

    private VoiceSearchHelper() {
    }

    /**
     * Called by VoiceTouchListener once recognition ends. A null or blank spokenText ends in the
     * search_nothing toast.
     */
    static void search(FragmentActivity activity, AnswerSource source, String spokenText) {
        handleSearch(activity, source, spokenText);
    }

    /**
     * Lets VoiceResultListener turn each partial JSON result into plain text.
     */
    static String extractWords(String resultJson) {
        return parseWords(resultJson);
    }

    /**
     * The prompt carries the full work text, then the selection prefixed with 选中：, then the
     * question, each on its own line. The display text holds only the selection and the question.
     * For example, if the work formats to an empty string, the selection is 床前明月光 and the question
     * is 什么意思, the prompt is 选中：床前明月光 and 什么意思 on two lines, and the display is the same without
     * the prefix.
     */
    private static void showAnswerDialog(FragmentActivity activity, AnswerSource source, String question) {
        StringBuilder prompt = new StringBuilder();
        String work = WorkTextFormatter.formatFullText(source.getWorks());
        if (!TextUtils.isEmpty(work)) {
            prompt.append(work).append('\n');
        }
        String selected = source.getSelectedText();
        if (!TextUtils.isEmpty(selected)) {
            prompt.append("选中：").append(selected.trim()).append('\n');
        }
        prompt.append(question);
        StringBuilder display = new StringBuilder();
        if (!TextUtils.isEmpty(selected)) {
            display.append(selected.trim()).append('\n');
        }
        display.append(question);
        AigcNavigator.searchWithError(activity,
                prompt.toString(),
                display.toString(),
                activity.getString(R.string.aigc_voice_answer_fail));
    }

    private static void handleSearch(FragmentActivity activity, AnswerSource source, String rawText) {
        String text = rawText == null ? "" : rawText.trim();
        // Text made only of punctuation and spaces cleans to empty and gets the toast below.
        String cleaned = stripTrailingPunctuation(text);
        if (TextUtils.isEmpty(cleaned)) {
            ToastUtils.showMessage(activity.getString(R.string.search_nothing));
            return;
        }
        // The raw text is checked because cleaning strips the trailing ? or ？ that isQuestion
        // looks for. For example, 静夜思是什么意思？ counts as a question and is sent as 静夜思是什么意思, while
        // 静夜思。 becomes a work search for 静夜思.
        if (isQuestion(rawText)) {
            showAnswerDialog(activity, source, cleaned);
            return;
        }
        // Anything not judged a question opens SearchActivity with the cleaned text as a work
        // search.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("type", "work");
        intent.putExtra("search", cleaned);
        activity.startActivity(intent);
    }

    private static boolean isQuestion(String text) {
        if (text == null) {
            return false;
        }
        String normalized = text.trim();
        if (normalized.endsWith("?") || normalized.endsWith("？")) {
            return true;
        }
        for (String keyword : QUESTION_WORDS) {
            if (normalized.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects an object with a ws array whose entries each hold a cw candidate array, and joins
     * the w of the first candidate of each entry. For example,
     * {"ws":[{"cw":[{"w":"床前"}]},{"cw":[{"w":"明月"}]}]} yields 床前明月. Entries with a missing or
     * empty cw are skipped.
     */
    private static String parseWords(String resultJson) {
        if (TextUtils.isEmpty(resultJson)) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(resultJson);
            JSONArray words = result.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.getJSONObject(i);
                JSONArray candidates = word.optJSONArray("cw");
                if (candidates == null || candidates.length() == 0) {
                    continue;
                }
                JSONObject candidate = candidates.getJSONObject(0);
                builder.append(candidate.optString("w"));
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Walks back from the end while the character is one of the listed full- or half-width marks
     * or whitespace, so only trailing marks are removed. For example, "春晓，。 " becomes 春晓, and a
     * string made only of such characters becomes empty.
     */
    private static String stripTrailingPunctuation(String text) {
        int end = text.length();
        while (end > 0) {
            char ch = text.charAt(end - 1);
            if (ch == '。' || ch == '！' || ch == '？' || ch == '.' || ch == '!' || ch == '?'
                    || ch == '，' || ch == ',' || ch == '、' || Character.isWhitespace(ch)) {
                end--;
            } else {
                break;
            }
        }
        return text.substring(0, end);
    }

    private static void applyMicIcon(TextView textView) {
        Drawable source = ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_keyboard_voice);
        if (source == null) {
            return;
        }
        // mutate gives this drawable its own state, so the white tint does not spread to other
        // uses of the same resource. Explicit bounds are needed because setCompoundDrawables uses
        // the bounds exactly as set.
        Drawable icon = DrawableCompat.wrap(source.mutate());
        DrawableCompat.setTint(icon, Color.WHITE);
        int size = ScreenUtils.dpToPx(textView.getContext(), 16f);
        icon.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(icon, null, null, null);
        textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(textView.getContext(), 6f));
    }

    public static void bindVoiceTouch(FragmentActivity activity, final TextView textView, AnswerSource source) {
        // Any null argument makes this a no-op: no touch listener and no icon.
        if (activity == null || textView == null || source == null) {
            return;
        }
        final VoiceTouchListener touchListener = new VoiceTouchListener(activity, textView, source);
        textView.setOnTouchListener(touchListener);
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Resetting bumps the session, so a recognizer result that arrives after the view
                // leaves the window is ignored instead of starting a search.
                VoiceTouchListener.resetSession(touchListener);
            }
        });
        applyMicIcon(textView);
    }

    /**
     * Holds the state of one press-and-hold gesture. VoiceResultListener reaches that state
     * through the static helpers below.
     */
    static final class VoiceTouchListener implements View.OnTouchListener {

        private final FragmentActivity activity;
        private final TextView hintView;
        private final AnswerSource answerSource;
        /**
         * Accumulates recognized text across the partial results of the current session. It is
         * cleared when a session starts, is reset, or is submitted.
         */
        private final StringBuilder resultBuffer = new StringBuilder();
        private SpeechRecognizer recognizer;
        /**
         * True while the finger is down on an active session. Callbacks use it to tell whether the
         * release has already happened.
         */
        private boolean listening;
        private boolean slideCancel;
        /**
         * Set when the finger is lifted while a recognizer is still running. Cleared once the
         * final result or error arrives or the text is submitted.
         */
        private boolean finishing;
        /**
         * Generation counter incremented by launchSession and by reset. A callback whose captured
         * value differs belongs to an abandoned session.
         */
        private int session;

        VoiceTouchListener(FragmentActivity activity, TextView hintView, AnswerSource answerSource) {
            this.activity = activity;
            this.hintView = hintView;
            this.answerSource = answerSource;
        }

        // 供识别回调访问内部状态
        static StringBuilder getResultBuffer(VoiceTouchListener listener) {
            return listener.resultBuffer;
        }

        static boolean isListening(VoiceTouchListener listener) {
            return listener.listening;
        }

        static int getSession(VoiceTouchListener listener) {
            return listener.session;
        }

        static void setFinishing(VoiceTouchListener listener, boolean finishing) {
            listener.finishing = finishing;
        }

        static void resetSession(VoiceTouchListener listener) {
            listener.reset();
        }

        static void finishFromCallback(VoiceTouchListener listener) {
            listener.commitResult();
        }

        static void releaseFromCallback(VoiceTouchListener listener) {
            listener.releaseRecognizer();
        }

        /**
         * Returns to idle. Bumping session turns any pending initializer or recognizer callback
         * into a no-op.
         */
        private void reset() {
            session++;
            listening = false;
            slideCancel = false;
            finishing = false;
            resultBuffer.setLength(0);
            releaseRecognizer();
            resetHint();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent from taking over the gesture, so MOVE and UP keep
                    // reaching this listener.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    beginPress();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (listening) {
                        // getY is relative to the view's top, so only a position more than
                        // CANCEL_SLIDE_DP above that edge counts. The hint is redrawn only when
                        // the state flips.
                        boolean cancel = event.getY() < -ScreenUtils.dpToPx(v.getContext(), CANCEL_SLIDE_DP);
                        if (cancel != slideCancel) {
                            slideCancel = cancel;
                            updateHint();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A system CANCEL is treated like sliding away, so the recording is discarded.
                    endPress(event.getActionMasked() == MotionEvent.ACTION_CANCEL || slideCancel);
                    return true;
                default:
                    return false;
            }
        }

        private void beginPress() {
            if (activity.isFinishing()) {
                return;
            }
            listening = true;
            slideCancel = false;
            // listening is raised before this check and dropped again when the permission is
            // missing. Granting the permission does not start recording; the user has to press
            // again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                listening = false;
                PermissionHelper.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        activity.getString(R.string.permission_record_audio_aigc),
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onRefused(String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showMessage(message);
                                }
                            }
                        });
                return;
            }
            updateHint();
            launchSession();
        }

        private void launchSession() {
            // Any previous recognizer is torn down before the counter moves. current captures the
            // new value, so both initializer callbacks can tell whether they are still wanted.
            releaseRecognizer();
            session++;
            resultBuffer.setLength(0);
            finishing = false;
            listening = true;
            final int current = session;
            updateHint();
            SpeechInitializer.initIfNeeded(activity,
                    () -> startRecognizer(current),
                    () -> onStartFailed(current));
        }

        private void startRecognizer(int current) {
            // The finger may have been lifted, or a newer session begun, while initialization ran;
            // in that case no recognizer is created.
            if (!listening || current != session || activity.isFinishing()) {
                return;
            }
            SpeechRecognizer speechRecognizer = SpeechRecognizer.createRecognizer(activity, null);
            if (speechRecognizer == null) {
                listening = false;
                resetHint();
                ToastUtils.showMessage(activity.getString(R.string.aigc_voice_session_fail));
                return;
            }
            recognizer = speechRecognizer;
            // Configuration is set before startListening. result_type json matches what parseWords
            // reads.
            speechRecognizer.setParameter("domain", "iat");
            speechRecognizer.setParameter("language", "zh_cn");
            speechRecognizer.setParameter("accent", "mandarin");
            speechRecognizer.setParameter("result_type", "json");
            speechRecognizer.setParameter("engine_type", "cloud");
            speechRecognizer.setParameter("vad_bos", "8000");
            speechRecognizer.setParameter("vad_eos", "10000");
            speechRecognizer.setParameter("asr_ptt", "0");
            int ret = speechRecognizer.startListening(new VoiceResultListener(this, current));
            // A non-zero return means listening did not start. reset also bumps the session, so
            // the listener just passed in is ignored.
            if (ret != 0) {
                reset();
                listening = false;
                resetHint();
                ToastUtils.showMessage(activity.getString(R.string.aigc_voice_session_fail));
            }
        }

        private void onStartFailed(int current) {
            // Failure is reported only for the session that asked. A newer session, or a finger
            // already lifted, stays silent.
            if (listening && current == session) {
                listening = false;
                resetHint();
                ToastUtils.showMessage(activity.getString(R.string.aigc_voice_session_fail));
            }
        }

        private void endPress(boolean cancel) {
            if (!listening) {
                return;
            }
            // There is content if a recognizer is still running, since more text may come, or if
            // text is already buffered. If initialization has not yet produced a recognizer and
            // nothing is buffered, release just resets.
            boolean hasContent = recognizer != null || resultBuffer.length() > 0;
            listening = false;
            resetHint();
            if (cancel || !hasContent) {
                reset();
                return;
            }
            // The recognizer is already gone and nothing is pending: the last result arrived while
            // the finger was still down, so the buffered text is submitted now.
            if (!finishing && recognizer == null) {
                String spokenText = resultBuffer.toString();
                resultBuffer.setLength(0);
                VoiceSearchHelper.search(activity, answerSource, spokenText);
                return;
            }
            // Otherwise the commit is left to VoiceResultListener, which submits on the last
            // result or an error because listening is now false. If stopListening throws, the
            // buffer is submitted at once.
            finishing = true;
            SpeechRecognizer speechRecognizer = recognizer;
            if (speechRecognizer != null) {
                try {
                    speechRecognizer.stopListening();
                } catch (RuntimeException ignored) {
                    commitResult();
                }
            } else {
                // finishing is set but no recognizer is held, so no callback will follow and the
                // text is submitted here.
                commitResult();
            }
        }

        /**
         * Empties the buffer and clears finishing first. If the activity is closing, the text is
         * then dropped instead of searched.
         */
        private void commitResult() {
            String spokenText = resultBuffer.toString();
            resultBuffer.setLength(0);
            finishing = false;
            if (activity.isFinishing()) {
                return;
            }
            VoiceSearchHelper.search(activity, answerSource, spokenText);
        }

        private void releaseRecognizer() {
            // The field is cleared first, so later calls find nothing to release even if cancel or
            // destroy throws. Each call is guarded separately, so a failing cancel still lets
            // destroy run.
            SpeechRecognizer speechRecognizer = recognizer;
            recognizer = null;
            if (speechRecognizer != null) {
                try {
                    speechRecognizer.cancel();
                } catch (RuntimeException ignored) {
                }
                try {
                    speechRecognizer.destroy();
                } catch (RuntimeException ignored) {
                }
            }
        }

        private void updateHint() {
            // The dimmed alpha marks that releasing now will cancel.
            hintView.setText(slideCancel ? R.string.aigc_voice_hold_cancel : R.string.aigc_voice_hold_listening);
            hintView.setAlpha(slideCancel ? 0.72f : 1f);
        }

        private void resetHint() {
            hintView.setText(R.string.aigc_voice_hold_idle);
            hintView.setAlpha(1f);
        }
    }
}
