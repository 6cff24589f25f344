/*
 * Shows a chosen poem and lets the user recite it aloud while a speech recognizer records, laying
 * the recognized characters over the poem's own line structure. A Works object arrives as JSON,
 * either from the launching intent or from SearchActivity through onActivityResult. showWork turns
 * it into fullText: the title spelling, dynasty, author and whitespace-free body in one flat
 * string. Tapping the record control requests permissions and starts the recognizer, whose
 * listener posts to a main-thread Handler read by dispatchMessage. Message 3 enters the recording
 * state and starts a one-second Timer whose ticks go through the same Handler, and each result
 * (message 6) is appended and laid out again by appendRecognized.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PoemUtils;
import com.daltetec.com.xichuangzhu.utils.StatisticsHelper;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.api.CloudApi;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ReciteAudioActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private TextView cancelRecord;
    private TextView finishRecord;
    private TextView recordTime;
    private ImageView recordCtrlIcon;
    private ScrollView contentScroll;
    private TextView workTitle;
    private TextView dynasty;
    private TextView author;
    private TextView workContent;
    private TextView postText;
    private RelativeLayout poetryDetailLayout;
    private ImageView audioLine;
    private WaveLineView waveLineView;

    private Works work;
    private final int maxDurationMs = 15 * 60 * 1000; // 15 minutes max duration
    /**
     * What code posted by the timer task. It shares the Handler with recognizer messages, so it
     * must differ from the codes 3, 6, 7 and 8 handled in dispatchMessage.
     */
    private final int tickMessage = 55;
    /**
     * Set when message 3 arrives; updateTimer measures elapsed time from it.
     */
    private long startTime = 0;
    /**
     * recordState becomes recording only when message 3 arrives, not when startRecognition is
     * called. onClick tests it against the literal 1, which equals stateStopped.
     */
    private final int stateStopped = 1, stateRecording = 0;
    private int recordState = stateStopped;

    /**
     * Only the latest Timer and task are kept: startTimer replaces them, and stop, cancel and
     * onDestroy cancel them.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Handler handler = null;

    /**
     * The no-argument Handler binds to the calling thread, which is the main thread here because
     * onCreate calls this method. If creating the listener or recognizer throws, the exception is
     * dropped and recognizer stays null; every use of it in this class checks for null first.
     */
    @SuppressLint("HandlerLeak")
    private void initRecognizer() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ReciteAudioActivity.this.dispatchMessage(msg);
            }
        };
        try {
            final MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
            recognizer = new MyRecognizer(this, listener);
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here. The Handler and recognizer must exist before any click can reach them,
     * and initView must run before showWork, which writes to the views. If parsing gives null,
     * showWork shows the chooser instead of a poem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite_audio);
        initRecognizer();
        String workJson = getIntent().getStringExtra(Works.class.getSimpleName());
        work = (Works) CloudApi.parseObject(workJson);
        initView();
        showWork(work);
    }

    private void reportEvent() {
        new StatisticsHelper().logEvent("", "");
    }

    private void initView() {
        cancelRecord = findViewById(R.id.cancel_record);
        cancelRecord.setOnClickListener(this);
        finishRecord = findViewById(R.id.finish_record);
        finishRecord.setOnClickListener(this);
        recordTime = findViewById(R.id.record_time);
        recordCtrlIcon = findViewById(R.id.record_ctrl_icon);
        recordCtrlIcon.setOnClickListener(this);
        contentScroll = findViewById(R.id.content);
        workTitle = findViewById(R.id.work_title);
        dynasty = findViewById(R.id.dynasty);
        author = findViewById(R.id.author);
        workContent = findViewById(R.id.work_content);
        postText = findViewById(R.id.post_text);
        poetryDetailLayout = findViewById(R.id.poetry_detail_layout);
        poetryDetailLayout.setOnClickListener(this);
        audioLine = findViewById(R.id.audio_line);
        waveLineView = findViewById(R.id.audio_wave);
    }

    /**
     * Finish, and the record control while recording, end the session through stopRecognition.
     * Cancel uses cancelRecognition, which calls cancel instead of stop on the recognizer but
     * resets the screen the same way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_record:
                cancelRecognition();
                break;

            case R.id.finish_record:
                stopRecognition();
                break;

            case R.id.record_ctrl_icon:
                if (recordState == 1)
                    startRecognition();
                else
                    stopRecognition();
                break;
            case R.id.poetry_detail_layout:
                // The picked work comes back in onActivityResult under the same request code 11.
                Intent intent = new Intent(ReciteAudioActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
                break;
        }
    }


    private void cancelRecognition() {
        if (recognizer != null) recognizer.cancel();
        setWaveVisible(false);
        recordState = stateStopped;
        recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
        ((TextView) findViewById(R.id.record_ctrl_word)).setText("录制");
        // Timer and task stay null until the first message 3, so both are checked.
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
    }

    /**
     * With no work chosen, only a toast is shown. Otherwise RxPermissions emits true only if both
     * permissions are granted, and then the recognizer starts with pid and an outfile.pcm path in
     * the storage directory. The screen changes later, when message 3 arrives.
     */
    private void startRecognition() {
        if (work == null) {
            Toast.makeText(this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Map<String, Object> params = new LinkedHashMap<String, Object>();
                            params.put("accept-audio-volume", true);
                            params.put("pid", pid);
                            params.put("vad.endpoint-timeout", 0);
                            params.put("outfile", FileUtils.getStorageDir()+"outfile.pcm");
                            params.put("accept-audio-data", true);
                            if (recognizer != null) recognizer.start(params);
                        } else {
                            ToastUtils.showToast("请开启手机录音及存储权限");
                        }
                    }
                });


    }

    /**
     * Stays null if construction failed in initRecognizer.
     */
    protected MyRecognizer recognizer;

    /**
     * Ticks fire at once and then every 1000 ms on the Timer's own thread, so the task posts
     * tickMessage instead of touching views. Once recordState is stopped, it posts nothing even
     * before it is cancelled.
     */
    private void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (recordState == stateStopped)
                    return;
                handler.sendEmptyMessage(tickMessage);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopRecognition() {
        if (recognizer != null) recognizer.stop();
        setWaveVisible(false);
        recordState = stateStopped;
        recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
        ((TextView) findViewById(R.id.record_ctrl_word)).setText("录制");
        // 还未开始录音时计时器尚未创建
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
    }

    /**
     * Formatting the elapsed milliseconds in UTC makes mm:ss read as a duration: 75000 ms becomes
     * 01:15. At 900000 ms or more, the session ends through stopRecognition and a toast is shown.
     */
    private void updateTimer() {
        int durationMs = (int) (System.currentTimeMillis() - startTime);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        recordTime.setText(formatter.format(durationMs));
        if (durationMs >= maxDurationMs) {
            stopRecognition();
            Toast.makeText(this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the activity without touching the recognizer; onDestroy then releases it.
     */
    public void cancelRecordAudio(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is assigned to work even when parsing yields null. The display then keeps its
        // previous content, but startRecognition refuses to start.
        if (requestCode == 11 && data != null) {
            String str = data.getStringExtra("work");
            work = (Works) CloudApi.parseObject(str);
            if (work != null)
                showWork(work);
        }
    }

    private String poemTitle;
    private String fullText;
    private String recognizedText = "";
    private void showWork(Works work) {
        // With no work, this shows the chooser with a centered prompt and a 50 dp left margin, and
        // hides the poem.
        if (work == null) {
            poetryDetailLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            postText.setText(getString(R.string.cr_choosework));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postText.getLayoutParams();
            lp.leftMargin = CommonUtils2.dpToPx(this, 50.0F);
            postText.setGravity(Gravity.CENTER);
            return;
        }
        poetryDetailLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);

        // Builds "spelling_dynasty·author_" before the body. appendRecognized uses "_" and "·" as
        // break points, so the header lines up with the first recognized characters. If the
        // content is null, fullText is cleared here.
        String title = work.getTitle().replaceAll(" ", "");
        poemTitle = PoemUtils.toSpelling(title);
        String header = poemTitle + "_" +
                work.getDynasty() + "·" + work.getAuthor() + "_";
        fullText = null;
        if (work.getContent() != null) {
            String content = work.getContent();
            // Removes every whitespace and line-break character, so the segment lengths counted in
            // appendRecognized cover visible characters only.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            content = pattern.matcher(content).replaceAll("");
            fullText = header + content;
        }

        dynasty.setTag(work);
        author.setTag(work);

        workTitle.setText(work.getTitle());
        dynasty.setText("[" + work.getDynasty() + "]");
        author.setText(work.getAuthor());
    }

    /**
     * Runs on the main thread for every Handler message. Codes 3, 6, 7 and 8 come from the
     * recognizer listener and tickMessage from the timer; all are logged first.
     */
    private void dispatchMessage(Message msg) {
        LogUtils.log("rest---do===" + msg.toString() + "\n");
        switch (msg.what) {
            case 3: // 开始录音
                recordState = stateRecording;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_start));
                ((TextView) findViewById(R.id.record_ctrl_word)).setText("停止");
                startTime = System.currentTimeMillis();
                startTimer();
                setWaveVisible(true);
                // Each session starts from an empty transcript, so text from an earlier session is
                // not mixed in.
                recognizedText = "";
                workContent.setText("");

                // While reciting, the title and author views are hidden, and workContent shows the
                // recognized text laid out over the header and body of fullText.
                workTitle.setVisibility(View.GONE);
                author.setVisibility(View.GONE);
                break;
            case tickMessage:
                updateTimer();
                break;
            case 6: // 短语音识别结果
                // Only messages with arg2 equal to 1 count as results; non-empty results are
                // trimmed before being appended.
                if (msg.arg2 == 1) {
                    String result = msg.obj.toString();
                    if (!TextUtils.isEmpty(result)) {
                        result = result.trim();
                    }
                    LogUtils.log("rest---短语音------" + result);

                    appendRecognized(result);
                }
                break;
            case 8:
                ToastUtils.showToast("请检查手机录音或者存储权限是否开启");
                break;
            case 7: // 长语音
                LogUtils.log("rest---长语音==" + msg.toString());
                break;
        }
    }

    /**
     * Sent as the pid parameter in startRecognition.
     */
    private int pid = 1536;
    /**
     * Appends the new result to recognizedText, then rebuilds the display from the whole
     * transcript. fullText is split into segments at punctuation, '_' and '·', with the break
     * characters kept in puncs; text after the last break forms no segment. The transcript is then
     * cut into pieces of the segments' lengths, so recognized characters take the poem's line
     * layout whether or not they match it.
     */
    private void appendRecognized(String recognized) {
        if (fullText == null || recognized == null) return;
        recognizedText += recognized;
        List<String> words = new ArrayList<>();
        List<String> puncs = new ArrayList<>();
        char[] chars = fullText.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            String temp = String.valueOf(chars[i]);
            if (CommonUtils2.isPunctuation(temp) || "_".equals(temp) || "·".equals(temp)) {
                puncs.add(temp);
                if (builder != null && builder.length() > 0) {
                    words.add(builder.toString());
                    builder = null;
                }
            } else {
                if (builder == null)
                    builder = new StringBuilder();
                builder.append(temp);
            }
        }

        try {
            StringBuilder content = new StringBuilder();
            int i = 0;
            int total = 0;
            while (i < words.size()) {
                String word = words.get(i);
                String punc = puncs.get(i);
                // Example, assuming isPunctuation accepts '，': "T_D·A_abcde，" gives segments T, D,
                // A and abcde. An 8-char transcript yields char 1 plus a newline, char 2 plus '·'
                // with no newline, char 3 plus a newline, then the last 5 chars plus '，' and a
                // newline. Because the test is strict, a transcript that exactly fills a segment
                // goes to the else branch, which appends the same text.
                if (recognizedText.length() > total + word.length()) {
                    content.append(recognizedText.substring(total, total + word.length()));
                    // '_' only ends a line and is never shown; '·' is shown and keeps dynasty and
                    // author on one line.
                    if("_".equals(punc))
                        content.append("");
                    else
                        content.append(punc);
                    if (!"·".equals(punc))
                        content.append("\n");
                    total += word.length();
                } else {
                    // The transcript ends within this segment, so the rest is appended with its
                    // break and the layout stops there.
                    content.append(recognizedText.substring(total));
                    if("_".equals(punc))
                        content.append("");
                    else
                        content.append(punc);
                    if (!"·".equals(punc))
                        content.append("\n");
                    break;
                }
                i++;
            }
            workContent.setGravity(Gravity.CENTER);
            workContent.setText("");
            // The laid-out transcript is compared with fullText, and the result goes to formatPoem
            // along with the text.
            String spelling = PoemUtils.compareText(content.toString(), fullText);

            // The title length given to formatPoem is the spelled title's length, capped at the
            // laid-out text's length while less than that has been recited.
            String fullTitle = poemTitle;
            if (fullTitle.length() > content.toString().length())
                fullTitle = content.toString();
            workContent.setText(PoemUtils.formatPoem(content.toString(), spelling, fullTitle.length()));
        } catch ( Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The animated wave and the static audio line are shown in turn; the wave starts at a fixed
     * volume of 60.
     */
    private void setWaveVisible(boolean visible) {
        if (visible) {
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
            waveLineView.setVolume(60);
        } else {
            waveLineView.stopAnim();
            waveLineView.setVisibility(View.GONE);
        }
        audioLine.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recognizer != null) recognizer.release();
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
        // Removing pending messages keeps a queued tick or recognizer message from reaching
        // dispatchMessage after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (waveLineView != null) waveLineView.release();
    }

    /**
     * The wave view follows the activity's pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        waveLineView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        waveLineView.resume();
    }
}
