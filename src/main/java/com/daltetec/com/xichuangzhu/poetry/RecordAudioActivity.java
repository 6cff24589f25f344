/*
 * Records a spoken reading of a chosen literary work, or takes an existing audio file, and hands
 * the audio path and its duration to CommitAudioActivity. onCreate reads the work from the intent
 * and, when it has no title, fetches the full record through a cloud function before initData
 * binds views and listeners. Recording state lives in recordState, recorder, recordStartTime and
 * recordDuration: toggleRecording starts a take, stopRecording ends it and sets the duration, and
 * a Timer ticks every 500 ms into a Handler that refreshes the elapsed time and the wave volume. A
 * display-settings listener, registered between onStart and onStop, plus a version check on
 * resume, rebinds the work text when those settings change.
 */
package com.daltetec.com.xichuangzhu.poetry;

import org.jetbrains.annotations.NotNull;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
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

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.search.SearchBrowseSpeechEvalActivity;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.UriPathUtils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;
import com.valdafen.commonlib.utils.PermissionRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class RecordAudioActivity extends MyBaseActivity implements MediaRecorder.OnInfoListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a search result from a picked audio file.
     */
    private final int SearchRequestCode = 11;
    private final int PickFileRequestCode = 12;
    /**
     * Every recording writes to this one fixed path, so each new take overwrites the previous one;
     * the submit button always sends this path.
     */
    private final String audioPath = FileUtils.getAudioDir() + "android" + ".mp3";
    /**
     * 15 * 60 * 1000 = 900000 ms; used both as the MediaRecorder limit and as the cutoff checked
     * on each timer tick.
     */
    private final int maxDuration = 15 * 60 * 1000;

    /**
     * Values compared against tabIndex; the recite tab always shows the text, while the memorize
     * tab lets the user hide it.
     */
    private final int tabRecite = 0;
    private final int tabMemorize = 1;
    @SuppressWarnings("unused")
    private final int tabPractice = 2;

    private View channelView;

    private TextView reciteTab;
    private TextView memorizeTab;
    private TextView practiceButton;
    private TextView musicTitle;
    private ImageView expandButton;
    private WaveLineView waveLineView;
    private ImageView modeButton;

    private ImageView recordButton;
    private ImageView uploadButton;
    private TextView timerText;
    private TextView resetButton;
    private TextView submitButton;
    private ImageView recordIcon;

    private ScrollView contentScroll;
    private TextView titleView;
    private TextView dynastyView;
    private TextView authorView;
    private TextView contentView;

    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Length of the pending take in milliseconds; zero means there is nothing to submit, and
     * openCommitAudio refuses in that case.
     */
    private long recordDuration = 0;
    private int tabIndex;
    private String channelId;
    private Typeface typeface;
    private Works work;
    private MediaRecorder recorder;
    private long recordStartTime = 0;


    /**
     * Set to 0 only in toggleRecording and set back to 1 by stopRecording or by a failed prepare
     * or start.
     */
    private int recordState = 1; // 1:ready状态 0:recording状态
    private Timer refreshTimer = null;
    private Handler timerHandler = null;
    private TimerTask refreshTask = null;
    /**
     * Only consulted on the memorize tab; INVISIBLE rather than GONE is used when collapsed, so
     * the layout keeps its space.
     */
    private boolean expanded = true;
    /**
     * Snapshot of the display-settings version the text was last bound with; a mismatch on start
     * or resume triggers a rebind.
     */
    private int workVersion = WorkDisplaySettings.getSettingsVersion();
    /**
     * Held in a field so the same listener instance can be removed in onStop.
     */
    private final WorkDisplaySettings.DisplayChangeListener workListener = this::refreshWorkDisplayNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558454);
        // Loaded once here and applied to all four text views in showWork.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/syst.otf");
        // Missing extra defaults to 0, the recite tab.
        tabIndex = getIntent().getIntExtra("tab", 0);
        channelId = getIntent().getStringExtra("channelId");
        // A null result leaves work null, which makes showWork display the clickable empty view
        // instead of the text.
        work = (Works) CloudApi.parseWork(getIntent().getStringExtra(Works.class.getSimpleName()));
        // a work without a title is only a reference and has to be loaded first
        if (work != null && TextUtils.isEmpty(work.getTitle())) {
            // initData runs only after a non-null record arrives, with work already replaced by
            // it.
            loadWork(work.getObjectId(), this::initData);
            return;
        }
        initData();
    }

    private void initView() {
        channelView = findViewById(R.id.channel_menu);
        reciteTab = findViewById(R.id.recite_tab);
        memorizeTab = findViewById(R.id.memorize_tab);
        practiceButton = findViewById(R.id.speech_eval_btn);
        // Registers the tab clicks and paints the initial tab selection from tabIndex.
        setupTabListeners();
        expandButton = findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(this);
        musicTitle = findViewById(R.id.mubiao_title);
        resetButton = findViewById(R.id.reset_voice);
        submitButton = findViewById(R.id.commit_voice);
        timerText = findViewById(R.id.voice_time);
        recordIcon = findViewById(R.id.record_icon);
        contentScroll = findViewById(R.id.work_scrollview);

        titleView = findViewById(R.id.work_title);
        dynastyView = findViewById(R.id.dynasty);
        authorView = findViewById(R.id.author);
        contentView = findViewById(R.id.work_content);
        emptyText = findViewById(R.id.empty_text);
        emptyLayout = findViewById(R.id.empty_view);
        // Tapping the empty view opens the search screen; the chosen work comes back in
        // onActivityResult under SearchRequestCode.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordAudioActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, SearchRequestCode);

            }
        });
        recordButton = findViewById(R.id.record_btn);
        waveLineView = findViewById(R.id.wave_view);
        uploadButton = findViewById(R.id.upload_icon);
        uploadButton.setOnClickListener(this::onUploadClick);
        modeButton = findViewById(R.id.mode_btn);
        // The mode button may be absent from the layout, so every use of it is null-checked.
        if (modeButton != null) {
            modeButton.setOnClickListener(this);
        }

        musicTitle.setVisibility(View.GONE);
        // For this one fixed channel id, compared after trimming, the tab menu and mode button are
        // hidden and a fixed music title is shown instead.
        if (!TextUtils.isEmpty(channelId) && channelId.trim().equals("58e728258d6d81006174b7f1")) {
            channelView.setVisibility(View.GONE);
            musicTitle.setVisibility(View.VISIBLE);
            musicTitle.setText("音乐");
            if (modeButton != null) {
                modeButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void updateTimer() {
        // The Handler binds to the looper of the thread that calls updateTimer; the Timer thread
        // only posts empty messages, so the view updates run on that looper.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (recorder != null && recordState == 0) {
                    updateVolumeMeter();
                    // Elapsed milliseconds since start; the 15-minute cap of 900000 fits easily in
                    // an int.
                    int timerDuration = (int) (System.currentTimeMillis() - recordStartTime);
                    SimpleDateFormat simple;
                    simple = new SimpleDateFormat("mm:ss");
                    // Formatting a millisecond count as a UTC time renders it as elapsed minutes
                    // and seconds, e.g. 75000 ms gives "01:15"; a local zone with a non-hour
                    // offset would shift the minutes.
                    simple.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String dateStr = simple.format(timerDuration);
                    timerText.setText(dateStr);
                    // Once the elapsed time reaches maxDuration the take is ended here, which also
                    // sets recordDuration from the start time.
                    if (timerDuration >= maxDuration) {
                        stopRecording();
                        Toast.makeText(RecordAudioActivity.this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        };
    }

    /**
     * Cancels the task, the timer and any queued messages, so no tick already in flight can update
     * the views after recording ends.
     */
    private void stopTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Any earlier timer is cancelled first so that only one 500 ms ticker runs; the first tick
     * fires immediately.
     */
    private void startTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTask = new TimerTask() {
            public void run() {
                // Runs on the Timer thread; it skips posting once recording has stopped, and the
                // handler checks the same condition again.
                if (recorder == null || recordState != 0) return;
                timerHandler.sendEmptyMessage(0);
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 0, 500);
    }

    private void onUploadClick(View view) {
        pickAudioFile();
    }

    private void onReciteTabClick(View view) {
        switchTab(tabRecite);
    }

    private void onMemorizeTabClick(View view) {
        switchTab(tabMemorize);
    }

    private void onPracticeClick(View view) {
        startSpeechEvaluation("recite");
    }

    /**
     * Any MIME type is allowed here; the file is filtered by its extension and size in
     * onActivityResult.
     */
    private void pickAudioFile() {
        if (work == null) {
            ToastUtils.showMessage("请选择文学作品");
            return;
        }
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PickFileRequestCode);
    }

    private void showModeMenu() {
        if (modeButton == null) {
            return;
        }
        // The boolean tells the menu whether the memorize tab is active; choosing an entry calls
        // startModeEvaluation.
        PoetryMoreMenu.showPinyinMenu(this, modeButton, tabIndex == tabMemorize, this::startModeEvaluation);
    }

    private void startModeEvaluation() {
        // Maps the current tab to the mode string passed to the evaluation screen.
        startSpeechEvaluation(tabIndex == tabMemorize ? "memorize" : "recite");
    }

    private void startSpeechEvaluation(String mode) {
        if (work == null) {
            ToastUtils.showMessage("请选择文学作品");
            return;
        }
        // A live take is ended first so the microphone is released before the next screen opens.
        stopRecording();
        Intent intent = new Intent(this, SearchBrowseSpeechEvalActivity.class);
        // The work is passed as its toString form, the same form openCommitAudio sends.
        intent.putExtra("work", work.toString());
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    @SuppressLint("CheckResult")
    private void loadAudioDuration(final String path) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        io.reactivex.Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<Integer> e) throws Exception {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    e.onNext(mediaPlayer.getDuration());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // An IOException is reported as duration 0, which the consumer treats as an
                    // unreadable file.
                    e.onNext(0);
                } finally {
                    // The player is released on every path once the duration has been read.
                    mediaPlayer.release();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        loadingDialog.dismiss();
                        LogUtils.log("duration:" + integer);
                        if (integer > 0) {
                            // stopRecording must come before the assignment: it can overwrite
                            // recordDuration when a take is active, and afterwards the second call
                            // inside openCommitAudio finds nothing active and leaves the file
                            // duration intact.
                            stopRecording();
                            recordDuration = integer;
                            openCommitAudio(path);
                        } else {
                            ToastUtils.showMessage("音频文件解析错误，请重新上传");
                        }
                    }
                });
    }

    /**
     * initView has to come first because the later steps dereference its views, and updateTimer
     * creates the Handler before any take can start the timer.
     */
    private void initData() {
        initView();
        showWork(work);
        updateTimer();
        setupRecordButton();
        setupSubmitButton();
        setupResetButton();
    }

    private void toggleRecording() {
        if (recordState == 1) {
            recordState = 0;
            // The state is set to recording before prepare; each failure path below sets it back
            // to ready and drops the recorder.
            initMediaRecoder();
            try {
                //准备
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                recordState = 1;
                releaseRecorder();
                return;
            }
            try {
                recorder.start();
                // The start time is taken only after start() returns, so elapsed time and
                // recordDuration measure the actual capture.
                recordStartTime = System.currentTimeMillis();
                startTimer();
                //界面调整
                recordIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.record_ing_icon));
                showRecordingUi(true);

            } catch (Exception e) {
                recordState = 1;
                releaseRecorder();
                ToastUtils.showMessage("录音失败，请允许应用录音及存储权限");
            }


        } else if (recordState == 0) {
            stopRecording();
        }
    }

    /**
     * The field is cleared before teardown so the timer and volume code immediately see no
     * recorder; errors from reset or release are swallowed so cleanup always finishes.
     */
    private void releaseRecorder() {
        MediaRecorder r = recorder;
        recorder = null;
        if (r == null) return;
        try {
            r.reset();
        } catch (RuntimeException ignored) {
        }
        try {
            r.release();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Choosing the tab that is already active does nothing; otherwise the tabs and text visibility
     * are refreshed and any live take is ended, keeping its duration if it saved.
     */
    private void switchTab(int index) {
        if (tabIndex == index) {
            return;
        }
        tabIndex = index;
        updateTabs();
        updateExpandUi();
        stopRecording();
    }

    private void setupTabListeners() {
        // Skips wiring when any of the three views is missing from the layout.
        if (reciteTab == null || memorizeTab == null || practiceButton == null) {
            return;
        }
        reciteTab.setOnClickListener(this::onReciteTabClick);
        memorizeTab.setOnClickListener(this::onMemorizeTabClick);
        practiceButton.setOnClickListener(this::onPracticeClick);
        updateTabs();
    }

    private void updateTabs() {
        setTabSelected(reciteTab, tabIndex == tabRecite);
        setTabSelected(memorizeTab, tabIndex == tabMemorize);
        // The practice button opens a screen rather than selecting a tab, so it is never drawn as
        // selected.
        setTabSelected(practiceButton, false);

    }

    private void setupRecordButton() {
        recordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (work == null) {
                    ToastUtils.showMessage("请选择文学作品");
                    return;
                }
                // The permission result arrives in onNext as a Boolean; onError and onComplete are
                // left empty.
                PermissionRequest request = new PermissionRequest(AppUtils.getActivity(RecordAudioActivity.this));
                request.setObserver(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean hasPermissions) {
                        // Shared playback is stopped before recording so it does not run alongside
                        // the microphone.
                        if (AudioPlayer.getInstance().isPlaying()) {
                            AudioPlayer.getInstance().stop();
                        }
                        closeAudio();
                        if (hasPermissions) {
                            toggleRecording();
                        } else {
                            ToastUtils.showMessage("请开启麦克风/录音权限");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                request.requestPermissions(Manifest.permission.RECORD_AUDIO);
            }
        });
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends a live take first so its duration is computed; if nothing was recorded,
                // recordDuration stays 0 and openCommitAudio shows its prompt.
                stopRecording();
                openCommitAudio(audioPath);
            }
        });
    }

    private void setupResetButton() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                // Zeroing the duration discards the take for submission; the file at audioPath
                // stays until the next recording overwrites it.
                recordDuration = 0;
            }

        });
    }

    private void showRecordingUi(boolean recording) {
        if (recording) {
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
        } else {
            waveLineView.stopAnim();
            waveLineView.setVisibility(View.GONE);
        }
        // The record button and the animated wave line are shown alternately.
        recordButton.setVisibility(recording ? View.GONE : View.VISIBLE);
    }

    private void showWork(Works work) {
        if (work == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.click_here_to_choose_work));
            // With no work, the hint text is centered and given a 50 dp left margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
            params.leftMargin = CommonUtils2.dpToPx(this, 50);
            emptyText.setGravity(Gravity.CENTER);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        dynastyView.setTag(work);
        authorView.setTag(work);
        // 配置字体
        titleView.setTypeface(typeface);
        dynastyView.setTypeface(typeface);
        authorView.setTypeface(typeface);
        contentView.setTypeface(typeface);
        // Adds 11 px of extra spacing and multiplies line height by 1.2.
        contentView.setLineSpacing(11, 1.2F);
        titleView.setTextSize(24);
        contentView.setTextSize(18);
        authorView.setTextSize(18);
        dynastyView.setTextSize(18);
        // Text binding is kept separate so a settings change can rebind it without repeating the
        // font and size setup.
        bindWorkText(work);
        updateExpandUi();
    }

    private void bindWorkText(Works work) {
        if (work == null) {
            return;
        }
        WorkPinyinBinder.setTitleText(titleView, work.getTitle());
        WorkPinyinBinder.setAuthorText(dynastyView,
                work.getDynasty() == null ? "" : "[" + work.getDynasty() + "]");
        WorkPinyinBinder.setAuthorText(authorView, work.getAuthor());

        if (work.getContent() != null) {
            // Removing carriage returns makes CRLF text break as single newlines.
            String content = work.getContent().replaceAll("\r", "");
            boolean indent = "indent".equals(work.getLayout());
            // Layout "indent" gives start gravity plus indentation, "center" centers the text, and
            // any other value leaves the gravity unchanged.
            if (indent) {
                contentView.setGravity(Gravity.START);
            } else if ("center".equals(work.getLayout())) {
                contentView.setGravity(Gravity.CENTER);
            }
            WorkPinyinBinder.setPinyinTextWithIndent(contentView, content, indent);
        }
    }

    /**
     * MediaRecorder needs this order: the source before the output format, and the format before
     * the encoder; prepare is called later in toggleRecording.
     */
    private void initMediaRecoder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Samples at 44.1 kHz and encodes AAC at 96 kbps.
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(maxDuration); // 设置最大录音时长
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(audioPath);
    }

    /**
     * 打开去提交音频
     */
    private void openCommitAudio(String path) {
        // Both a chosen work and a nonzero duration are required before the commit screen opens.
        if (work == null) {
            Toast.makeText(this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }
        if (recordDuration == 0) {
            Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Does nothing when no take is active, so a duration that the caller has just set survives
        // this call.
        stopRecording();
        Intent intent = new Intent(this, CommitAudioActivity.class);
        intent.putExtra("work", work.toString());
        intent.putExtra("duration", recordDuration);
        intent.putExtra("audio", path);
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra("channelId", channelId);
        }
        startActivity(intent);
        // Zeroed after launch so a later submit needs a new take or file.
        recordDuration = 0;
    }

    /**
     * 取消音频弹窗
     */
    public void cancelRecordAudio(View v){
        // Closes the screen without submitting anything.
        finish();
    }

    /**
     * Runs when recording is in progress or a recorder still exists. The field is cleared first,
     * then stop, reset and release are each tried separately so one failure does not skip the
     * rest. MediaRecorder.stop throws a RuntimeException when no valid audio was captured, which
     * is treated here as too short; e.g. a stop 3.2 s after start stores recordDuration = 3200.
     */
    private void stopRecording() {
        if (recordState == 0 || recorder != null) {
            // Separates a real session from a leftover recorder, so the too-short prompt appears
            // only for an actual take.
            boolean wasRecording = recordState == 0 && recorder != null;
            boolean saved = false;
            recordState = 1;
            stopTimer();
            MediaRecorder r = recorder;
            recorder = null;
            if (r != null) {
                try {
                    r.stop();
                    saved = true;
                } catch (RuntimeException ignored) {
                }
                try {
                    r.reset();
                } catch (RuntimeException ignored) {
                }
                try {
                    r.release();
                } catch (RuntimeException ignored) {
                }
            }
            if (saved) {
                recordDuration = System.currentTimeMillis() - recordStartTime;
            } else if (wasRecording) {
                recordDuration = 0;
                // No toast while the activity is finishing, as when this runs from onDestroy.
                if (!isFinishing()) {
                    ToastUtils.showMessage("录音时间太短");
                }
            }
            // The icon, timer text and wave are reset on every stop, whether or not the take
            // saved.
            recordIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.record_icon));
            timerText.setText("00:00");
            showRecordingUi(false);
        }
    }

    private void setTabSelected(TextView view, boolean selected) {
        // Resource 0 clears the background of the unselected tab.
        view.setBackgroundResource(selected ? R.drawable.recite_bg : 0);
        view.setTextColor(getResources().getColor(selected ? R.color.selected : R.color.index_text));

    }


    /**
     * Calls the cloud function getWorkById with the id; only a non-null result replaces work and
     * runs onLoaded.
     */
    private void loadWork(String id, Runnable onLoaded) {

        Map<String, Object> params = new HashMap<>();
        params.put("workId", id);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works o, LCException e) {
                if (o != null) {
                    work = o;
                    onLoaded.run();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when the picker or search is cancelled, is ignored.
        if (data != null) {
            if (requestCode == SearchRequestCode) {
                Works picked = (Works) CloudApi.parseWork(data.getStringExtra("work"));
                LogUtils.log("work==" + picked);

                if (picked != null) {
                    // The search result is only a reference. work is replaced, and shown, only
                    // after the full record has been fetched.
                    loadWork(picked.getObjectId(), new Runnable() {
                        @Override
                        public void run() {
                            showWork(work);
                        }
                    });
                }
            } else if (requestCode == PickFileRequestCode) {
                Uri uri = data.getData();
                LogUtils.log("uri==" + uri);
                try {
                    String path = UriPathUtils.getFilePath(this, uri);
                    File file = new File(path);
                    LogUtils.log("path==" + path + "," + file.length());
                    // Accepted extensions in lower or upper case, except m4a, which only matches
                    // lowercase; e.g. "a.WAV" passes and "a.M4A" is rejected with the format
                    // toast.
                    if (path.endsWith(".mp3") || path.endsWith(".MP3") || path.endsWith(".ogg") || path.endsWith(".OGG")
                            || path.endsWith(".aac") || path.endsWith(".AAC")
                            || path.endsWith(".amr") || path.endsWith(".AMR")
                            || path.endsWith(".WAV") || path.endsWith(".wav")
                            || path.endsWith(".m4a")) {
                        // 100 * 1024 * 1024 = 104857600 bytes; larger files are rejected before
                        // any decoding.
                        if (file.length() > 100 * 1024 * 1024) {
                            ToastUtils.showMessage("音频文件过大，请重新上传");
                            return;
                        }
                        loadAudioDuration(path);
                    } else {
                        ToastUtils.showMessage("音频文件格式不正确，请重新上传");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage("音频文件解析错误，请重新上传");
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Toggling changes only the arrow icon and the text visibility; updateExpandUi reapplies
        // the same flag whenever the tab changes.
        if (v.getId() == R.id.expand_btn) {
            expanded = !expanded;
            expandButton.setImageResource(expanded ? R.mipmap.up : R.mipmap.down);
            contentScroll.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        } else if (v.getId() == R.id.mode_btn) {
            showModeMenu();
        }
    }

    /**
     * On the recite tab the text is always visible and the toggle is hidden; on the memorize tab
     * the toggle shows only when a work is loaded, and the text follows expanded.
     */
    private void updateExpandUi() {
        if (tabIndex == tabRecite) {
            expandButton.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            return;
        }
        expandButton.setVisibility(work == null ? View.GONE : View.VISIBLE);
        expandButton.setImageResource(expanded ? R.mipmap.up : R.mipmap.down);
        contentScroll.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    protected void onDestroy() {
        // Ends any live take and frees the recorder before the wave view is released.
        stopRecording();
        if (waveLineView != null) {
            waveLineView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waveLineView != null) {
            waveLineView.onResume();
        }
        // Catches settings changes made while the screen was not started and the listener was not
        // registered.
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (waveLineView != null) {
            waveLineView.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered only while the activity is started and is removed in onStop.
        WorkDisplaySettings.addDisplayChangeListener(workListener);
        refreshWorkDisplayIfNeeded();
    }

    @Override
    protected void onStop() {
        WorkDisplaySettings.removeDisplayChangeListener(workListener);
        super.onStop();
    }

    /**
     * Amplitude scale for the decibel estimate in updateVolumeMeter.
     */
    private final int amplitudeDivisor = 10;

    /**
     * 录音时调用麦克风音量大小并改变UI
     */
    private void updateVolumeMeter() {
        double volume = 0;
        if (recorder != null && recordState == 0) {
            int v = 0;
            try {
                // getMaxAmplitude reports the peak since its previous call, so each 500 ms tick
                // measures that window; an IllegalStateException skips the tick.
                v = recorder.getMaxAmplitude();
            }catch (IllegalStateException ignored){
                return;
            }

            // ratio = amplitude / 10 and db = 20 * log10(ratio); e.g. amplitude 10000 gives ratio
            // 1000 and 60 dB, the maximum 32767 gives about 70.3 dB, and ratios up to 1 give 0.
            double ratio = (double) v / amplitudeDivisor;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            LogUtils.log("分贝值：" + db + "----" + ratio);
            volume = db;
            waveLineView.setVolume((int) volume);
        }
    }

    /**
     * Rebinds only when the stored version differs from the current one.
     */
    private void refreshWorkDisplayIfNeeded() {
        if (workVersion == WorkDisplaySettings.getSettingsVersion()) {
            return;
        }
        refreshWorkDisplayNow();
    }

    private void refreshWorkDisplayNow() {
        // The version is recorded before rebinding so the next check after this notification finds
        // nothing to do.
        workVersion = WorkDisplaySettings.getSettingsVersion();
        if (work != null) {
            bindWorkText(work);
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Shows the raw what and extra codes from MediaRecorder in a short toast.
        Toast.makeText(this, String.format("OnInfo what:%d extra%d", what, extra), Toast.LENGTH_SHORT).show();
    }
}
