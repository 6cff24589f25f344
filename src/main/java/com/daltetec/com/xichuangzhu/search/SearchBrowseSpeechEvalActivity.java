/*
 * Runs a speech evaluation screen for one poem. The user either recites with the text shown or, in
 * memorize mode, recites after the text is hidden, and the recording is scored by the iFlytek
 * SpeechEvaluator. onCreate decodes the work from the intent, builds the views, creates the
 * evaluator ahead of time and may fetch a fuller copy of the work from a cloud function. The mic
 * button goes through the RECORD_AUDIO permission to startEval. Once recording ends, the
 * listener's onResult parses the XML score, fills missing pinyin and opens the result screen. The
 * flags evaluating, scoring and memorizePreview are shared by all these paths and decide which
 * controls respond and whether the poem is shown.
 */
package com.daltetec.com.xichuangzhu.search;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechInitializer;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 语音评测：背诵/默写；结束走科大讯飞 ISE。 */
public class SearchBrowseSpeechEvalActivity extends XCZBaseFragmentActivity {

    /**
     * Intent key for the work, carried as the string that CloudApi.decodeWork reads back; onResult
     * passes work.toString() under the same key to the result screen.
     */
    public static final String EXTRA_WORK = "work";
    /**
     * Mode extra; only the exact value "memorize" selects memorize mode, and any other value or no
     * value means recite. The result intent always gets either "memorize" or "recite".
     */
    public static final String EXTRA_MODE = "mode";
    /**
     * Request code for the result screen; onActivityResult ignores results that carry any other
     * code.
     */
    static final int REQ_RESULT = 78;

    private Works work;
    /**
     * Changed only through selectMode, which refuses while an evaluation or scoring is running.
     */
    private boolean memorize;
    /**
     * Created lazily by ensureEvaluator after the speech SDK is initialized; cancelled, destroyed
     * and cleared in onDestroy.
     */
    private SpeechEvaluator evaluator;
    /**
     * True from a successful startEvaluating until stopEval, a final result, an error or a cancel;
     * gates the timer, the wave volume and the cancel/finish buttons.
     */
    private boolean evaluating;
    /**
     * True between stopEval and the final result or error, while the scoring overlay is visible;
     * blocks mic clicks and mode changes.
     */
    private boolean scoring;
    /** 默写准备阶段；为 false 时隐藏诗文，只显示提示 */
    private boolean memorizePreview = true;
    /**
     * Wall-clock start of recording, read by timerTick to compute the elapsed time.
     */
    private long recordStartMs;

    private TextView titleView;
    private TextView metaView;
    private LinearLayout poemView;
    private TextView hintView;
    private TextView cancelView;
    private TextView finishView;
    private TextView timeView;
    private ImageView micView;
    private View scoringView;
    private View audioLine;
    private SearchBrowseVoiceWaveView waveView;
    private TextView modeRecite;
    private TextView modeMemorize;

    /**
     * Settings version last applied to this screen; a mismatch with the current version makes
     * refreshWorkDisplayIfNeeded redraw once.
     */
    private int lastWorkDisplayRevision = WorkDisplaySettings.getSettingsVersion();

    /**
     * Refreshes the header and poem when the work display settings change; registered
     * in onStart and removed in onStop.
     */
    private final WorkDisplaySettings.DisplayChangeListener workDisplayListener =
            () -> refreshWorkDisplayNow();

    /**
     * Bound to the main looper so every tick touches views on the UI thread.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Updates the mm:ss clock once a second while evaluating. It stops rescheduling itself once
     * evaluating is false, and each stop path also removes any pending tick.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!evaluating) return;
            // Clamped at zero so a clock that moved backwards cannot produce a negative time;
            // 75,400 ms elapsed gives 75 s, shown as 01:15.
            int sec = (int) (Math.max(0, System.currentTimeMillis() - recordStartMs) / 1000);
            timeView.setText(String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60));
            timerHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcz_search_browse_speech_eval_activity);
        // The work string from the intent is decoded and passed through hydrateWork; a null result
        // closes the screen before any view is bound.
        work = SearchBrowseFeatureDispatcher.hydrateWork(this, (Works) CloudApi.decodeWork(getIntent().getStringExtra(EXTRA_WORK)));
        memorize = "memorize".equals(getIntent().getStringExtra(EXTRA_MODE));
        if (work == null) {
            finish();
            return;
        }

        TextView lineMode = findViewById(R.id.lineMode);
        // The display mode dialog is unavailable while the memorize text is hidden, matching the
        // disabled look set in renderPoem.
        lineMode.setOnClickListener(v -> {
            if (isMemorizeHidden()) {
                return;
            }
            WorkDisplaySettings.openWorkDisplayModeDialog(this);
        });

        titleView = findViewById(R.id.txtTitle);
        metaView = findViewById(R.id.txtMeta);
        poemView = findViewById(R.id.txtPoem);
        hintView = findViewById(R.id.txtHint);
        cancelView = findViewById(R.id.txtCancel);
        finishView = findViewById(R.id.txtFinish);
        timeView = findViewById(R.id.txtTime);
        micView = findViewById(R.id.imgMic);
        scoringView = findViewById(R.id.layoutScoring);
        audioLine = findViewById(R.id.imgAudioLine);
        waveView = findViewById(R.id.audioWaveView);
        modeRecite = findViewById(R.id.tabModeRecite);
        modeMemorize = findViewById(R.id.tabModeMemorize);

        bindWorkHeader();
        applyModeTabChrome();
        modeRecite.setOnClickListener(v -> selectMode(false));
        modeMemorize.setOnClickListener(v -> selectMode(true));
        // While evaluating, this button acts as restart: the current session is cancelled and a
        // new one starts after the mic permission is checked again; otherwise it does nothing.
        cancelView.setOnClickListener(v -> {
            if (!evaluating) return;
            cancelEvaluating();
            requestMicThenStart();
        });
        finishView.setOnClickListener(v -> {
            if (evaluating) stopEval();
        });
        micView.setOnClickListener(v -> onMicClick());

        // Order matters: applyModeUi renders the preview, cancel/finish start disabled, the
        // evaluator is created with no follow-up action, and the fetch runs last because it may
        // replace work and re-render.
        applyModeUi();
        setChromeEnabled(false);
        ensureEvaluator(null);
        fetchFullWorkIfNeeded();
    }

    /**
     * The title has poem markup stripped; the meta line reads "[dynasty] author", with null parts
     * turned into empty strings by safe.
     */
    private void bindWorkHeader() {
        WorkPinyinBinder.setTitleText(titleView, SearchBrowseFeatureDispatcher.stripPoemMarkup(safe(work.getTitle())));
        WorkPinyinBinder.setAuthorText(metaView, "[" + safe(work.getDynasty()) + "] " + safe(work.getAuthor()));
    }

    /**
     * Highlights the tab that matches memorize and mutes the other one.
     */
    private void applyModeTabChrome() {
        int active = getResources().getColor(R.color.xczTextPrimary);
        int inactive = getResources().getColor(R.color.xczTextMuted);
        styleModeTab(modeRecite, active, inactive, !memorize);
        styleModeTab(modeMemorize, active, inactive, memorize);
    }

    private void styleModeTab(TextView tab, int active, int inactive, boolean on) {
        tab.setBackgroundResource(on ? R.drawable.xcz_search_browse_speech_segment_on : 0);
        tab.setTextColor(on ? active : inactive);
    }

    /**
     * Toggles recording: ignored while scoring, stops an active evaluation, or otherwise asks for
     * the mic and starts a new one.
     */
    private void onMicClick() {
        if (scoring) return;
        if (evaluating) {
            stopEval();
            return;
        }
        requestMicThenStart();
    }

    /**
     * On grant, the evaluator is ensured and startEval runs once it exists. On refusal, a dialog
     * offers to open this app's system settings page so the permission can be turned on there.
     */
    private void requestMicThenStart() {
        PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                getString(R.string.search_browse_mic_rationale), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ensureEvaluator(() -> startEval());
                    }

                    @Override
                    public void onRefused(String message) {
                        new MaterialAlertDialogBuilder(SearchBrowseSpeechEvalActivity.this)
                                .setMessage(R.string.search_browse_mic_rationale)
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(R.string.search_browse_settings, (d, w) -> {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(i);
                                })
                                .show();
                    }
                });
    }

    /**
     * Runs then at once when the evaluator already exists; otherwise it initializes the speech SDK
     * and creates the evaluator in the success callback. The failure toast appears only when then
     * is non-null, so the warm-up call from onCreate fails silently. Callbacks that arrive after
     * the activity is finishing or destroyed do nothing.
     */
    private void ensureEvaluator(Runnable then) {
        if (evaluator != null) {
            if (then != null) then.run();
            return;
        }
        SpeechInitializer.initIfNeeded(this, () -> {
            if (isFinishing() || isDestroyed()) return;
            if (evaluator == null) {
                evaluator = SpeechEvaluator.createEvaluator(this, null);
            }
            if (evaluator == null) {
                if (then != null) ToastUtils.showMessage(getString(R.string.search_browse_eval_init_fail));
                return;
            }
            if (then != null) then.run();
        }, () -> {
            if (then != null && !isFinishing() && !isDestroyed()) {
                ToastUtils.showMessage(getString(R.string.search_browse_eval_init_fail));
            }
        });
    }

    /**
     * Fetches a fuller copy only when the current text has fewer than two sentence-ending marks.
     * The local id is preferred over the object id when choosing the cloud function, and with
     * neither id nothing is fetched.
     */
    private void fetchFullWorkIfNeeded() {
        String poem = poemText();
        if (sentenceStops(poem) >= 2) return;
        int localWorkId = work.getLocalWorkId();
        String objectId = work.getObjectId();
        Map<String, Object> params = new HashMap<>();
        String method;
        if (localWorkId > 0) {
            params.put("workLocalId", localWorkId);
            method = "getWorkByLocalId";
        } else if (!TextUtils.isEmpty(objectId)) {
            params.put("workId", objectId);
            method = "getWorkById";
        } else {
            return;
        }
        CloudApi.callFunction(method, params, new FunctionCallback<Works>() {
            @Override
            public void done(Works object, LCException e) {
                // The fetched work replaces the current one only when its plain content is longer,
                // so a shorter or empty reply keeps the text already shown.
                if (isFinishing() || object == null) return;
                String merged = SearchBrowseFeatureDispatcher.plainContent(object);
                if (merged.length() > poemText().length()) {
                    work = object;
                    bindWorkHeader();
                    renderPoem();
                }
            }
        });
    }

    /**
     * True only in memorize mode after the preview phase has ended, which startEval does just
     * before recording begins.
     */
    private boolean isMemorizeHidden() {
        return memorize && !memorizePreview;
    }

    private String poemText() {
        return SearchBrowseFeatureDispatcher.plainContent(work);
    }

    /**
     * Rebuilds the poem area from scratch each time. When hidden, title and meta are removed, the
     * display mode entry is dimmed and disabled, and a centered hint replaces the poem. Otherwise
     * the text is split into sentence lines for verse or into paragraphs for prose, joined with
     * newlines, and shown either through the pinyin binder or as a span styled with the work's
     * body layout.
     */
    private void renderPoem() {
        poemView.removeAllViews();
        boolean hidden = isMemorizeHidden();
        titleView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        metaView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        TextView lineMode = findViewById(R.id.lineMode);
        lineMode.setEnabled(!hidden);
        lineMode.setAlpha(hidden ? 0.35f : 1f);
        updatePinyinActionChrome(lineMode);
        if (!hidden) bindWorkHeader();
        if (hidden) {
            TextView tip = new TextView(this);
            tip.setText(R.string.search_browse_poem_hidden_hint);
            tip.setTextColor(getResources().getColor(R.color.xczTextMuted));
            tip.setTextSize(16);
            tip.setGravity(Gravity.CENTER);
            tip.setLineSpacing(dp(6), 1f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(48);
            poemView.addView(tip, lp);
            return;
        }
        String text = poemText();
        if (TextUtils.isEmpty(text)) return;
        boolean prose = SearchBrowseFeatureDispatcher.usesProseBodyLayout(work);
        poemView.setGravity(prose ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        List<String> lines = prose ? proseParagraphs(text) : splitPoemLines(text);
        String bodyText = joinLines(lines);
        TextView body = new TextView(this);
        body.setTextColor(getResources().getColor(R.color.xczTextPrimary));
        body.setTextSize(18);
        body.setLineSpacing(dp(8), 1f);
        // Indent applies only to verse whose layout is "indent"; a "center" layout centers the
        // body, and prose stays start-aligned.
        boolean indent = !prose && work != null && "indent".equals(work.getLayout());
        if (prose) {
            body.setGravity(Gravity.START);
        } else if (work != null && "center".equals(work.getLayout())) {
            body.setGravity(Gravity.CENTER);
        }
        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            WorkPinyinBinder.setPinyinTextWithIndent(body, bodyText, indent);
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder(bodyText);
            SearchBrowseFeatureDispatcher.applyBodyLayout(body, sb, work);
            body.setText(sb);
        }
        poemView.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uses the primary accent color while pinyin is enabled and the plain text color otherwise.
     */
    private void updatePinyinActionChrome(TextView lineMode) {
        if (lineMode == null) return;
        int color = getResources().getColor(WorkPinyinBinder.isPinyinEnabled(this) ? R.color.xczPrimary : R.color.xczTextPrimary);
        lineMode.setTextColor(color);
    }

    /**
     * Converts dp to pixels with rounding; at density 2.0, dp(6) gives 12.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Resets every evaluation flag and view to the preview state, including memorizePreview, so
     * applyModeUi shows the poem again.
     */
    private void cancelEvaluating() {
        if (evaluator != null) evaluator.cancel();
        evaluating = false;
        scoring = false;
        scoringView.setVisibility(View.GONE);
        setModeTabsEnabled(true);
        memorizePreview = true;
        setChromeEnabled(false);
        timerHandler.removeCallbacks(timerTick);
        stopWave();
        try {
            micView.setImageResource(R.drawable.call_record_icon_stop);
        } catch (Exception ignored) {
        }
        applyModeUi();
    }

    /**
     * Ignored during an evaluation or scoring, or when the mode is already selected; a change
     * always returns memorize mode to its preview phase.
     */
    private void selectMode(boolean mem) {
        if (evaluating || scoring || memorize == mem) return;
        memorize = mem;
        memorizePreview = true;
        applyModeTabChrome();
        applyModeUi();
    }

    private void setModeTabsEnabled(boolean enabled) {
        modeRecite.setEnabled(enabled);
        modeMemorize.setEnabled(enabled);
        float a = enabled ? 1f : 0.4f;
        modeRecite.setAlpha(a);
        modeMemorize.setAlpha(a);
    }

    /**
     * Resets the hint, clock and scoring overlay for the current mode and redraws the poem;
     * memorize mode has separate hints for the ready phase and the hidden phase.
     */
    private void applyModeUi() {
        scoringView.setVisibility(View.GONE);
        timeView.setText("00:00");
        if (memorize) {
            hintView.setText(memorizePreview ? R.string.search_browse_hint_memorize_ready : R.string.search_browse_hint_memorize);
        } else {
            hintView.setText(R.string.search_browse_hint_recite);
        }
        renderPoem();
    }

    /**
     * Enabled turns cancel into restart and lights both buttons; disabled shows plain cancel, with
     * both buttons muted and semi-transparent.
     */
    private void setChromeEnabled(boolean enabled) {
        int on = getResources().getColor(R.color.xczTextPrimary);
        int off = getResources().getColor(R.color.xczTextMuted);
        cancelView.setText(enabled ? R.string.search_browse_eval_restart : R.string.dialog_cancel);
        cancelView.setTextColor(enabled ? on : off);
        finishView.setTextColor(enabled ? on : off);
        cancelView.setEnabled(enabled);
        finishView.setEnabled(enabled);
        cancelView.setAlpha(enabled ? 1f : 0.45f);
        finishView.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Sends the poem with all whitespace removed as the reference text. In memorize mode the poem
     * is hidden before recording starts. If startEvaluating returns nonzero, the preview is
     * restored and an error toast is shown, and the evaluating flag stays false.
     */
    private void startEval() {
        if (evaluator == null) {
            ToastUtils.showMessage(getString(R.string.search_browse_eval_init_fail));
            return;
        }
        String text = normalizePaper(poemText());
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showMessage(getString(R.string.search_browse_eval_empty));
            return;
        }
        if (memorize && memorizePreview) {
            memorizePreview = false;
            renderPoem();
        }
        // All parameter keys and values are passed as strings and must be set before
        // startEvaluating is called.
        evaluator.setParameter("language", "zh_cn");
        evaluator.setParameter("accent", "mandarin");
        evaluator.setParameter("category", "read_sentence");
        evaluator.setParameter("text_encoding", "utf-8");
        evaluator.setParameter("result_type", "xml");
        evaluator.setParameter("result_level", "complete");
        evaluator.setParameter("plev", "0");
        evaluator.setParameter("ise_rst", "xml");
        evaluator.setParameter("audio_format", "wav");
        evaluator.setParameter("vad_bos", "5000");
        evaluator.setParameter("vad_eos", "1800");
        int ret = evaluator.startEvaluating(text, null, listener);
        if (ret != 0) {
            memorizePreview = true;
            applyModeUi();
            ToastUtils.showMessage(getString(R.string.search_browse_eval_init_fail));
            return;
        }
        // Reached only after a successful start: the tabs lock, restart and finish unlock, and the
        // clock restarts after any stray tick is cleared.
        evaluating = true;
        scoring = false;
        setModeTabsEnabled(false);
        setChromeEnabled(true);
        hintView.setText(memorize ? R.string.search_browse_hint_memorize : R.string.search_browse_hint_eval);
        recordStartMs = System.currentTimeMillis();
        timeView.setText("00:00");
        timerHandler.removeCallbacks(timerTick);
        timerHandler.post(timerTick);
        startWave();
        try {
            micView.setImageResource(R.drawable.call_record_icon_start);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends recording and switches to the scoring overlay; scoring stays true until onResult or
     * onError arrives.
     */
    private void stopEval() {
        if (evaluator != null && evaluating) evaluator.stopEvaluating();
        evaluating = false;
        scoring = true;
        scoringView.setVisibility(View.VISIBLE);
        setChromeEnabled(false);
        timerHandler.removeCallbacks(timerTick);
        stopWave();
    }

    /**
     * Swaps the static line for the wave, starting it at volume 24 until onVolumeChanged supplies
     * real levels.
     */
    private void startWave() {
        if (waveView == null) return;
        audioLine.setVisibility(View.GONE);
        waveView.setVisibility(View.VISIBLE);
        waveView.requestLayout();
        waveView.setVolume(24);
        waveView.start();
    }

    private void stopWave() {
        if (waveView == null) return;
        waveView.stop();
        waveView.setVisibility(View.GONE);
        audioLine.setVisibility(View.VISIBLE);
    }

    /**
     * Evaluator callbacks; onResult and onError both return the screen to its preview state before
     * reporting.
     */
    private final EvaluatorListener listener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (waveView != null && evaluating) {
                // Scales the volume by four and clamps it to 18–100: 3 gives 18, 10 gives 40, and
                // 30 gives 100.
                int v = Math.max(18, Math.min(100, volume * 4));
                waveView.setVolume(v);
            }
        }
        @Override
        public void onBeginOfSpeech() {
        }
        @Override
        public void onEndOfSpeech() {
        }
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is handled; partial results are ignored.
            if (!isLast) return;
            evaluating = false;
            scoring = false;
            scoringView.setVisibility(View.GONE);
            setModeTabsEnabled(true);
            setChromeEnabled(false);
            timerHandler.removeCallbacks(timerTick);
            stopWave();
            try {
                micView.setImageResource(R.drawable.call_record_icon_stop);
            } catch (Exception ignored) {
            }
            memorizePreview = true;
            renderPoem();
            // A null result gives null XML to the parser. The parsed result, with pinyin filled
            // in, goes to the result screen together with the work and the current mode.
            String xml = result == null ? null : result.getResultString();
            IseEvalResult eval = IseEvalResultParser.parse(xml);
            fillMissingPinyin(eval);
            Intent intent = new Intent(SearchBrowseSpeechEvalActivity.this, SearchBrowseSpeechEvalResultActivity.class);
            intent.putExtra(EXTRA_WORK, work.toString());
            intent.putExtra(EXTRA_MODE, memorize ? "memorize" : "recite");
            intent.putExtra("eval_result", eval);
            startActivityForResult(intent, REQ_RESULT);
        }
        // Resets to the preview first, then replaces the hint that applyModeUi just set with a
        // no-result message, which is also shown as a toast.
        @Override
        public void onError(SpeechError error) {
            evaluating = false;
            scoring = false;
            scoringView.setVisibility(View.GONE);
            setModeTabsEnabled(true);
            memorizePreview = true;
            setChromeEnabled(false);
            timerHandler.removeCallbacks(timerTick);
            stopWave();
            try {
                micView.setImageResource(R.drawable.call_record_icon_stop);
            } catch (Exception ignored) {
            }
            applyModeUi();
            String msg = getString(R.string.search_browse_eval_no_result);
            hintView.setText(msg);
            ToastUtils.showMessage(msg);
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_RESULT) return;
        // RESULT_FIRST_USER from the result screen is passed on and closes this screen too; any
        // other result returns to the preview.
        if (resultCode == RESULT_FIRST_USER) {
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        memorizePreview = true;
        applyModeUi();
    }

    /**
     * Fills empty pinyin on tips and words from their characters; a null parse result is skipped.
     */
    private void fillMissingPinyin(IseEvalResult eval) {
        if (eval == null) return;
        for (IseEvalResult.Tip tip : eval.tips) {
            if (TextUtils.isEmpty(tip.pinyin)) tip.pinyin = pinyinOf(tip.character);
        }
        for (IseEvalResult.WordMark word : eval.words) {
            if (TextUtils.isEmpty(word.pinyin)) word.pinyin = pinyinOf(word.character);
        }
    }

    /**
     * Uses tone marks with no separator between syllables; an empty character or a failed lookup
     * gives an empty string.
     */
    private static String pinyinOf(String character) {
        if (TextUtils.isEmpty(character)) return "";
        try {
            return PinyinHelper.convertToPinyinString(character, "", PinyinFormat.WITH_TONE_MARK);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Null becomes an empty string; any other value is trimmed.
     */
    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Removes every whitespace run, so "床前 明月光\n疑是" becomes "床前明月光疑是".
     */
    private static String normalizePaper(String text) {
        if (TextUtils.isEmpty(text)) return "";
        return text.replaceAll("\\s+", "");
    }

    /**
     * Joins the lines with single newlines and no trailing newline; an empty list gives an empty
     * string.
     */
    private static String joinLines(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    /**
     * Counts full-width full stops, question marks and exclamation marks, plus ASCII ? and !,
     * which fetchFullWorkIfNeeded uses to judge whether the text looks complete.
     */
    private static int sentenceStops(String text) {
        if (TextUtils.isEmpty(text)) return 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u3002' || c == '\uff1f' || c == '\uff01' || c == '?' || c == '!') count++;
        }
        return count;
    }

    /**
     * Splits each trimmed non-empty line after every sentence-ending mark, keeping the mark with
     * its segment and adding any trailing text as its own line. For example, "白日依山尽，黄河入海流。欲穷千里目"
     * gives two lines, the second being "欲穷千里目". When nothing survives, the raw content is
     * returned as the only line.
     */
    private static List<String> splitPoemLines(String content) {
        List<String> out = new ArrayList<>();
        for (String raw : content.replace("\r", "").split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            int start = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\u3002' || c == '\uff1f' || c == '\uff01' || c == '?' || c == '!') {
                    String segment = line.substring(start, i + 1).trim();
                    if (!segment.isEmpty()) out.add(segment);
                    start = i + 1;
                }
            }
            if (start < line.length()) {
                String tail = line.substring(start).trim();
                if (!tail.isEmpty()) out.add(tail);
            }
        }
        if (out.isEmpty()) out.add(content);
        return out;
    }

    /**
     * Keeps each trimmed non-empty line as one paragraph. Empty input gives an empty list, and
     * whitespace-only input gives a single empty entry.
     */
    private static List<String> proseParagraphs(String content) {
        List<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(content)) return out;
        for (String raw : content.replace("\r", "").split("\n")) {
            String line = raw.trim();
            if (!line.isEmpty()) out.add(line);
        }
        if (out.isEmpty()) out.add(content.trim());
        return out;
    }

    /**
     * While recording or scoring, back asks for confirmation, and confirming cancels the
     * evaluation before leaving.
     */
    @Override
    public void onBackPressed() {
        if (evaluating || scoring) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.search_browse_eval_result_title)
                    .setMessage(R.string.search_browse_feedback_dialog_msg)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        cancelEvaluating();
                        super.onBackPressed();
                    })
                    .show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Picks up display setting changes made while the listener was not registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removal in onStop; the check right after registering redraws once if the
        // version changed in the meantime.
        WorkDisplaySettings.addDisplayChangeListener(workDisplayListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        WorkDisplaySettings.removeDisplayChangeListener(workDisplayListener);
        super.onStop();
    }

    /**
     * Skips the redraw when the settings version equals the last one applied.
     */
    private void refreshWorkDisplayIfNeeded() {
        if (lastWorkDisplayRevision == WorkDisplaySettings.getSettingsVersion()) return;
        refreshWorkDisplayNow();
    }

    private void refreshWorkDisplayNow() {
        // The version is stored before redrawing, so a later check in onStart or onResume finds no
        // change and does not redraw again.
        lastWorkDisplayRevision = WorkDisplaySettings.getSettingsVersion();
        bindWorkHeader();
        renderPoem();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and the wave, then cancels any session before destroying the evaluator
        // and clearing the field.
        timerHandler.removeCallbacks(timerTick);
        if (waveView != null) waveView.stop();
        if (evaluator != null) {
            evaluator.cancel();
            evaluator.destroy();
            evaluator = null;
        }
        super.onDestroy();
    }
}
