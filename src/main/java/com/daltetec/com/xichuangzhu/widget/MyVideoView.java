/*
 * Plays a single remote video inside a LinearLayout that holds a VideoView, a cover image, a
 * centre play button, a loading bar and a control bar with a play button, seek bar and time
 * labels. Callers construct it and then must call init(), which inflates the layout, sets the URL,
 * binds the child views and registers the player listeners. The first play click sets the video
 * path, hides the cover and starts playback. The handler runs two timed tasks on the shared flags:
 * MSG_HIDE hides the controls after a delay, and MSG_PROGRESS refreshes the seek bar and times at
 * each whole second while the controls are showing and the user is not dragging. On completion the
 * view returns to the cover, and the next play click sets the path again.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class MyVideoView extends LinearLayout implements View.OnClickListener {

    protected static final String TAG = "VideoViewSubtitle";
    /**
     * Handler message codes: MSG_HIDE hides the controls and MSG_PROGRESS refreshes progress and
     * reposts itself. The handler also takes the literal code 3, which onClick sends to clear
     * needsReload.
     */
    private static final int MSG_HIDE = 1;
    private static final int MSG_PROGRESS = 2;

    /**
     * Stream that is muted while the seek bar is dragged with instant seeking on.
     */
    private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;


    /**
     * Delay before the controls hide after each show or click.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private VideoView videoView;
    private RelativeLayout controlsLayout;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView coverImage;
    private ImageView centerPlayButton;
    private ProgressBar loadingBar;
    /**
     * Logical visibility of the controls, used by the touch toggle and the progress task; it is
     * set even when controlsEnabled is false.
     */
    private boolean controlsShowing;
    /**
     * Duration in ms cached by refreshProgress; the seek listener scales 0..1000 progress by it,
     * so a drag before the first refresh seeks to 0.
     */
    private long duration;
    /**
     * True while the user drags the seek bar; it makes refreshProgress return early and stops the
     * progress task from reposting.
     */
    private boolean seeking;
    private AudioManager audioManager;
    private String videoUrl = "";
    /**
     * When true, seeking happens during the drag and the stream is muted; when false, a single
     * seek happens on release. setupPlayer turns it on.
     */
    private boolean instantSeeking = false;
    private boolean controlsEnabled = false;
    /**
     * True at start and after completion; the next play click then calls setVideoPath before
     * toggling playback.
     */
    private boolean needsReload = true;
    private Context context;
    private OnHiddenListener hiddenListener;

    private OnShownListener shownListener;
    long lastPosition;

    /**
     * Only stores the context; child views are not inflated here, so init() must run before any
     * method that touches them.
     */
    public MyVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }



    /**
     * Order matters: inflate must come before findViewById in bindViews, and the URL must be set
     * before setupPlayer checks it.
     */
    public void init() {
        inflate(context, R.layout.view_my_video, this);
        loadVideoUrl();
        bindViews();
        setupPlayer();
    }

    public boolean isShowing() {
        return controlsShowing;
    }


    public void show() {
        Log.i(TAG, "show");
        showWithTimeout(HIDE_DELAY_MS);
    }


    /**
     * A nonzero timeout replaces any queued hide with a new one; a timeout of 0 queues no hide and
     * also leaves any queued hide in place. The icon update and the immediate progress message run
     * on every call, not only when the controls were hidden.
     */
    public void showWithTimeout(int timeout) {
        if (!controlsShowing) {
            if (playButton != null) {
                playButton.requestFocus();
            }
            if (controlsEnabled) {
                controlsLayout.setVisibility(VISIBLE);
            }
            controlsShowing = true;
            if (shownListener != null)
                shownListener.onShown();
        }
        updatePlayIcon();
        handler.sendEmptyMessage(MSG_PROGRESS);
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE);
            Message msg = handler.obtainMessage(MSG_HIDE);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Stops the progress task before hiding, so the seek bar stops updating while the controls are
     * gone; any IllegalArgumentException is swallowed and the flag is still cleared.
     */
    public void hide() {
        Log.i(TAG, "hide");
        if (controlsShowing) {
            try {
                handler.removeMessages(MSG_PROGRESS);
                if (controlsEnabled) {
                    controlsLayout.setVisibility(GONE);
                } else {
                    controlsLayout.setVisibility(GONE);
                }
            } catch (IllegalArgumentException ex) {
            }
            controlsShowing = false;
            if (hiddenListener != null)
                hiddenListener.onHidden();
        }
    }

    public void setInstantSeeking(boolean seekWhileDragging) {
        Log.i(TAG, "setInstantSeeking");
        instantSeeking = seekWhileDragging;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }


    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }


    /**
     * Assigns a fixed URL; setupPlayer stops early if this is left empty.
     */
    private void loadVideoUrl() {
        videoUrl = "http://cdn.example/video.mp4";
    }

    /**
     * Requires the layout inflated by init(); the control listeners are wired here, and
     * controlsEnabled is set so later shows make the control bar visible.
     */
    private void bindViews() {
        centerPlayButton = findViewById(R.id.center_play_btn);
        centerPlayButton.setOnClickListener(this);
        loadingBar = findViewById(R.id.progress_bar);
        controlsLayout = findViewById(R.id.controllers);
        videoView = this.findViewById(R.id.videoview);
        coverImage = findViewById(R.id.cover_image);
        playButton = this.findViewById(R.id.play_btn);
        currentTimeText = this.findViewById(R.id.play_time);
        seekBar = this.findViewById(R.id.play_seekbar);
        durationText = this.findViewById(R.id.total_time);
        // Kept hidden until refreshProgress finds a duration whose formatted text does not end in
        // 00:00.
        durationText.setVisibility(INVISIBLE);
        playButton.requestFocus();
        playButton.setOnClickListener(this);
        // seekbar拖动监听器
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Progress is in per-mille of the duration; for a 60000 ms video, progress 250 maps to
        // 15000 ms.
        seekBar.setMax(1000);
        controlsEnabled = true;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        findViewById(R.id.shareBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * With an empty URL it shows a toast and registers no listeners. Otherwise it ends by calling
     * togglePlayback, which calls start() since nothing is playing and updates the icon; the path
     * itself is only set on the first play click.
     */
    private void setupPlayer() {

        if (videoUrl == "") {
            ToastUtils.showMessage("数据链接有误");
            return;
        }
        setInstantSeeking(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // 视频加载完成后的回调
                loadingBar.setVisibility(GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // 播放完成后的回调
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Returns to the cover and marks the path for reloading, then removes both queued
                // messages so no task hides or refreshes the reset controls.
                resetViews();
                needsReload = true;
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_HIDE);
            }
        });
        // 设置屏幕触碰监听
        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Toggles the controls only on ACTION_DOWN; returning true consumes every touch on
                // the video.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controlsShowing) {
                        hide();
                    } else {
                        show();
                    }
                }
                return true;
            }
        });
        togglePlayback();   //开始播放
    }



    /**
     * Restores the pre-play look: cover shown, video hidden, controls visible, progress and time
     * at zero, play icon.
     */
    private void resetViews() {
        videoView.pause();
        coverImage.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        controlsLayout.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        currentTimeText.setText("00:00");
        playButton.setImageResource(R.mipmap.video_play);
    }


    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view, so its
     * messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case MSG_HIDE:
                    hide();
                    break;
                case MSG_PROGRESS:
                    pos = refreshProgress();
                    if (!seeking && controlsShowing) {
                        msg = obtainMessage(MSG_PROGRESS);
                        // 在下一个整秒时再次刷新进度
                        sendMessageDelayed(msg, 1000L - (pos % 1000L));
                        updatePlayIcon();
                    }
                    break;
                // Sent by onClick after setVideoPath; it clears needsReload, so later clicks only
                // toggle playback.
                case 3:  //标识准备开始播放
                    needsReload = false;
                default:
                    break;
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Scales per-mille progress to ms: duration 200000 with progress 500 gives 100000.
                long newposition = (duration * progress) / 1000L;
                String time = CommonUtils2.formatElapsedTime(newposition);
                if (instantSeeking)
                    videoView.seekTo((int) newposition);
                if (currentTimeText != null)
                    currentTimeText.setText(time);
            }
        }

        // The one-hour timeout keeps the controls up for the whole drag, and removing MSG_PROGRESS
        // stops refreshes from moving the thumb under the finger.
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            showWithTimeout(3600000);
            handler.removeMessages(MSG_PROGRESS);
            if (instantSeeking)
                audioManager.setStreamMute(AUDIO_STREAM, true);
        }

        // Without instant seeking, the single seek happens here. The stream is unmuted on every
        // release, even if it was never muted.
        public void onStopTrackingTouch(SeekBar bar) {
            Log.i(TAG, "onStopTrackingTouch");
            if (!instantSeeking) {
                videoView.seekTo((int) ((duration * bar.getProgress()) / 1000L));
            }
            showWithTimeout(HIDE_DELAY_MS);
            // Drops the progress message that showWithTimeout just queued, so refreshing resumes
            // only from the delayed message one second later.
            handler.removeMessages(MSG_PROGRESS);
            audioManager.setStreamMute(AUDIO_STREAM, false);
            seeking = false;
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    };

    /**
     * Returns 0 without touching the views while dragging or before binding; otherwise it returns
     * the position in ms. For position 30000 and duration 120000 the bar is set to 250. The buffer
     * percent (0..100) is multiplied by 10 to fit the 1000 scale. The stored duration is what the
     * seek listener scales by.
     */
    private long refreshProgress() {
        if (videoView == null || seeking)
            return 0;
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        if (durationText != null) {
            if (CommonUtils2.formatElapsedTime(duration).endsWith("00:00")) {
                durationText.setVisibility(INVISIBLE);
            } else {
                durationText.setVisibility(VISIBLE);
                durationText.setText(CommonUtils2.formatElapsedTime(this.duration));
            }

        }
        if (currentTimeText != null)
            currentTimeText.setText(CommonUtils2.formatElapsedTime(position));
        return position;
    }

    /**
     * 更新播放按钮样式
     */
    private void updatePlayIcon() {
        // Guards calls made before bindViews has found the button.
        if (playButton == null)
            return;
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.mipmap.video_pause);
            centerPlayButton.setVisibility(GONE);
        } else {
            playButton.setImageResource(R.mipmap.video_play);
            centerPlayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Pauses if playing, otherwise starts, then syncs the icon and centre button with the new
     * state.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        updatePlayIcon();
    }

    /**
     * Both play buttons behave the same. On a reload it sets the path, queues code 3 to clear
     * needsReload and shows the loading bar until onPrepared; then it always reveals the video,
     * hides the cover and toggles playback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_play_btn:
            case R.id.play_btn:
                if (needsReload) {
                    videoView.setVideoPath(videoUrl);
                    handler.sendEmptyMessage(3);
                    loadingBar.setVisibility(VISIBLE);
                }
                coverImage.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                centerPlayButton.setVisibility(GONE);
                togglePlayback();
                showWithTimeout(HIDE_DELAY_MS);
                break;
        }
    }


    /**
     * Trackball input only re-shows the controls; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(HIDE_DELAY_MS);
        return false;
    }

}
