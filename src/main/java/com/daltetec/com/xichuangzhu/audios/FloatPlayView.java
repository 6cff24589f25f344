/*
 * Round floating button, positioned through the host Activity's WindowManager, that the user can
 * drag or tap to reopen whatever is playing. Drags update the shared layout params and write the
 * position into AppConstants.scrollPosition and AppConstants.retryCount; show reads these back to
 * restore the spot. show also registers a SpeechPlayer listener and starts, resumes or pauses a
 * continuous icon rotation to match playback. That listener pauses or resumes the spin, and hides
 * the view when a start state change or completion is reported. hide and detachment unregister the
 * listener.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

public class FloatPlayView extends LinearLayout {

    private WindowManager windowManager;
    /**
     * Supplied by the caller and changed in place by every drag and position update;
     * updateViewLayout only works once the view has been added to this WindowManager.
     */
    private WindowManager.LayoutParams layoutParams;
    private ImageView iconView;
    /**
     * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
     */
    private float lastRawX, lastRawY;
    private ValueAnimator rotateAnimator;

    private Context context;

    /**
     * Builds a fresh animator on every call: one full turn every 5000 ms, repeated indefinitely at
     * constant speed.
     */
    private void startRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    private void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }


    public FloatPlayView(Context context,WindowManager.LayoutParams layoutParams) {
        super(context);
        this.context=context;
        // The context must be an Activity; any other Context throws ClassCastException here.
        windowManager = ((Activity) context).getWindowManager();
        this.layoutParams=layoutParams;
        LogUtils.e("params=="+(layoutParams.x)+"=="+layoutParams.y);
        initView();
    }

    private void initView() {
        inflate(context, R.layout.float_paly_layout, this);
        iconView = findViewById(R.id.float_icon);
        applyBackground();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechPlayer player=SpeechPlayer.getInstance();
                // Speech playback wins when it has a current item and is active: playAt is called
                // with the current index and false before its screen opens. With neither speech
                // nor AudioPlayer audio, the tap just hides the button.
                if (player.getCurrentItem() != null&&player.isActive()) {
                    player.playAt(player.getCurrentIndex(), false);
                    context.startActivity(new Intent(context, XFSpeechActivity.class));
                }else if (AudioPlayer.getInstance().hasAudio()){
                    context.startActivity(new Intent(context, AudioPlayActivity.class));

                }else {
                    hide();
                }
            }
        });
    }

    public void applyBackground() {
        int fillColor = ContextCompat.getColor(getContext(),R.color.color_f7f7f7);
        int strokeColor = ContextCompat.getColor(getContext(), R.color.color_alpha_30);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(fillColor); // 外圈背景色
        // Stroke width is one dp rounded to pixels but never under 2 px: density 3.0 gives 3, 1.5
        // rounds to 2, and 0.75 rounds to 1, which is then raised to 2.
        int strokeWidth = Math.max(2, Math.round(getResources().getDisplayMetrics().density)); // 线宽至少 2px
        shape.setStroke(strokeWidth, strokeColor); // 描边宽度和颜色
        setBackground(shape);
    }

    public void hide() {
        System.out.println("================隐藏");
        setVisibility(View.GONE);
        // Removing the listener here stops a hidden button from reacting to later playback events
        // until show registers it again.
        SpeechPlayer.getInstance().removeListener(playbackListener);
    }


    public void setPosition(int x, int y) {
        // A null window token means the view is not attached to a window, so updateViewLayout
        // cannot be used and the call does nothing.
        if (layoutParams == null || windowManager == null || getWindowToken() == null) return;
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }



    public void moveBy(int dx, int dy) {
        // A zero move is skipped so no layout update is requested.
        if ((dx == 0 && dy == 0) || layoutParams == null || windowManager == null || getWindowToken() == null) return;
        layoutParams.x += dx;
        layoutParams.y += dy;
        // The position is saved here so that a later show restores it.
        AppConstants.scrollPosition = layoutParams.x;
        AppConstants.retryCount =  layoutParams.y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void show() {
        System.out.println("================显示");
        // A saved position of exactly (0, 0) is treated as nothing saved, so the params keep their
        // current values.
        if (AppConstants.scrollPosition!=0||AppConstants.retryCount!=0){
            layoutParams.x = AppConstants.scrollPosition;
            layoutParams.y = AppConstants.retryCount;
            windowManager.updateViewLayout(this, layoutParams);
        }
        applyBackground();

        setVisibility(View.VISIBLE);
        // There are three cases while playing. A running spin is left alone, and a paused one
        // resumes from its current angle. A missing or cancelled animator is replaced by a new one
        // starting from zero.
        if (SpeechPlayer.getInstance().isPlaying()) {
            if (rotateAnimator != null && rotateAnimator.isStarted() && !rotateAnimator.isPaused()) {
            } else if (rotateAnimator != null && rotateAnimator.isPaused()) {
                rotateAnimator.resume();
            } else {
                cancelRotation();
                startRotation();
            }
        } else {
            if (rotateAnimator != null && rotateAnimator.isStarted() && !rotateAnimator.isPaused())
                rotateAnimator.pause();
        }
        // Removing before adding means repeated show calls leave a single registration.
        SpeechPlayer.getInstance().removeListener(playbackListener);
        SpeechPlayer.getInstance().addListener(playbackListener);

    }

    /**
     * Each callback posts its work to the view's queue, so visibility and animator changes run on
     * the UI thread.
     */
    SpeechPlayer.PlaybackListener playbackListener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onProgress(int currentPos) {
        }

        @Override
        public void onPause() {
            // isPaused is checked again so the spin pauses only if the player still reports paused
            // when notified.
            if (SpeechPlayer.getInstance().isPaused()) {
                FloatPlayView.this.post(this::pauseRotation);
            }
        }

        private void pauseRotation() {
            // 暂停动画
            if (rotateAnimator != null && rotateAnimator.isStarted() && !rotateAnimator.isPaused()) {
                rotateAnimator.pause();
            }
        }

        @Override
        public void onResume() {
            if (!SpeechPlayer.getInstance().isPaused()&&SpeechPlayer.getInstance().isPlaying()) {
                FloatPlayView.this.post(this::resumeRotation);
            }
        }

        private void resumeRotation() {
            // 恢复动画
            if (rotateAnimator != null && rotateAnimator.isPaused()) {
                rotateAnimator.resume();
            }
        }

        @Override
        public void onStateChanged(boolean isStart) {
            // Only a start transition hides the button; isStart false leaves it visible.
            if (isStart) {
                FloatPlayView.this.post(this::hideForStateChange);
            }

        }

        private void hideForStateChange() {
            hide();
        }

        @Override
        public void onCompleted() {
            FloatPlayView.this.post(this::hideForCompletion);
        }

        private void hideForCompletion() {
            hide();

        }

        @Override
        public void onStart() {
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        SpeechPlayer.getInstance().removeListener(playbackListener);
        cancelRotation();
        super.onDetachedFromWindow();
    }

    /**
     * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downRawX, downRawY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                 downRawX = event.getRawX();
                 downRawY = event.getRawY();
                LogUtils.e("float==="+"dd"+(lastRawX)+"=="+(lastRawY));

                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // The delta is taken from the previous event rather than from the down point, so
                // the view follows the finger step by step. Adding the float delta to the int
                // coordinate narrows the sum to int.
                float dx = rawX - lastRawX;
                float dy = rawY - lastRawY;
                LogUtils.e("down==="+"mm"+(dx)+"=="+(dy));
                lastRawX = rawX;
                lastRawY = rawY;
                // 更新位置
                layoutParams.x += dx;
                layoutParams.y += dy;
                AppConstants.scrollPosition = layoutParams.x;
                AppConstants.retryCount =  layoutParams.y;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.e("down==="+"up"+(event.getRawX())+"=="+(event.getRawY()));
                LogUtils.e("down==="+"up"+(downRawX)+"=="+(downRawY));
                float upX = event.getRawX();
                float upY = event.getRawY();

                // A release within 50 px of the press on both axes counts as a tap. Down at (100,
                // 200) and up at (130, 240) differ by 30 and 40, so it clicks; up at (160, 200)
                // differs by 60, so it does not. A drag that ends near its start also counts as a
                // tap.
                if (Math.abs(upX - downRawX) < 50 && Math.abs(upY - downRawY) < 50) {
                    LogUtils.e("down==="+"click");

                    this.performClick();  // 识别为点击事件
                }
                break;
        }
        // Every event is consumed, which is why taps are delivered through performClick instead of
        // the normal click path.
        return true;
    }

}
