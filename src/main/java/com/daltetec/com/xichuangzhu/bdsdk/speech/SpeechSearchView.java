/*
 * Push-to-talk speech input panel. Holding the say button past a short delay starts a recognizer
 * with the selected pid, and releasing it stops recording. Result, end and error messages come
 * back through a Handler, which resets the UI and passes trimmed text to a SpeechResultListener.
 * The recognizing flag is shared between the touch listener and handleRecogMessage, and it blocks
 * new presses while a result is pending. Callers release the recognizer, pending callbacks and
 * wave view through release.
 */
package com.daltetec.com.xichuangzhu.bdsdk.speech;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpeechSearchView extends LinearLayout {
    private TextView statusText, pidText;
    private FrameLayout sayButton;
    /**
     * Null when construction failed in initRecognizer; the touch listener then ignores every
     * press.
     */
    protected MyRecognizer recognizer;
    private Handler handler;

    private View lineView;
    /**
     * Sent as the "pid" start parameter; it changes only through the popup options and starts at
     * the first option's value.
     */
    private int pid = 1536;

    private WaveLineView waveView;
    /**
     * True from a long-press release until a recognizer message calls resetState; while true,
     * touches on the say button are swallowed.
     */
    private boolean recognizing=false;
    private Context context;
    /**
     * Time of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a hold.
     */
    private long pressTime=0;
    private ImageView closeView;

    public interface SpeechResultListener{
        void onResult(String text);
    }
    private SpeechResultListener speechListener;
    public void setSpeechListener(SpeechResultListener speechListener) {
        this.speechListener = speechListener;
    }

    public SpeechSearchView(Context context) {
        this(context,null);
    }

    /**
     * The Handler used by the touch listener is created in initRecognizer, so it exists before any
     * touch can arrive.
     */
    public SpeechSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRecognizer();
        initViews();
    }

    private void hideSpeech(){
        resetState();
        Animation animation= AnimationUtils.loadAnimation(context,R.anim.window_out);
        this.startAnimation(animation);
        waveView.stopAnim();
        waveView.setVisibility(GONE);
        lineView.setVisibility(VISIBLE);
        this.setVisibility(GONE);
    }

    private void initViews() {
        inflate(context, R.layout.speech_layout, this);
        waveView = findViewById(R.id.speech_wave);
        lineView = findViewById(R.id.speech_line);
        closeView = findViewById(R.id.speech_close);

        pidText = findViewById(R.id.speech_pid);
        pidText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPidPopup(pidText);
            }
        });
        sayButton = findViewById(R.id.speech_say);
        statusText = findViewById(R.id.speech_txt);
        sayButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Ignore input while awaiting a result or when no recognizer exists, but still
                // consume the event so the gesture stays with this view.
                if(recognizing || recognizer == null){
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        // Recording begins only after a 200 ms hold, with a short vibration and
                        // the wave animation; a release before then removes this runnable so
                        // nothing starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                                statusText.setText("松开结束");
                                sayButton.setBackgroundResource(R.drawable.speech_bg);
                                lineView.setVisibility(GONE);
                                waveView.setVisibility(VISIBLE);
                                waveView.startAnim();
                                startRecognition();
                            }
                        },200);
                        break;
                    case MotionEvent.ACTION_UP:
                        long timeOnPress = System.currentTimeMillis() - pressTime;
                        // Holds under 500 ms count as taps. At 150 ms the delayed start never ran
                        // and is removed; at 300 ms it already started, so cancel discards that
                        // session instead of recognizing it.
                        if(timeOnPress < 500){
                            handler.removeCallbacksAndMessages(null);
                            ToastUtils.show("请按住话筒讲话");
                            sayButton.setBackgroundResource(0);
                            resetState();
                            recognizer.cancel();
                            return true;
                        }
                        sayButton.setBackgroundResource(0);
                        statusText.setText("正在识别...");
                        // stop ends recording but lets recognition finish; recognizing stays true
                        // until message 6, 7 or 8 calls resetState.
                        recognizing=true;
                        recognizer.stop();
                        break;
                    // A cancelled gesture discards any pending start and session, like a short tap
                    // but without the hint toast.
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacksAndMessages(null);
                        sayButton.setBackgroundResource(0);
                        resetState();
                        recognizer.cancel();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpeech();
            }
        });
    }

    private void initRecognizer() {
        // The listener posts recognizer events to this Handler, which dispatches them on the
        // Looper of the thread that ran the constructor.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleRecogMessage(msg);
            }

        };
        // On failure recognizer stays null, which disables the say button instead of failing
        // construction.
        try {
            MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
            recognizer = new MyRecognizer(context, listener);
        } catch (Exception e) {
            LogUtils.log("recognizer init failed: " + e);
        }
    }

    /*
     * 开始录音，点击“开始”按钮后调用。
     */
    private void startRecognition() {
        // Volume callbacks are turned off and the endpoint timeout is set to 0; the map goes as
        // built to MyRecognizer.start.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("pid", pid);
        params.put("vad.endpoint-timeout", 0);
        recognizer.start(params);
    }

    /**
     * Returns the panel to idle: clears the busy flag, swaps the wave for the static line and
     * restores the prompt text.
     */
    private void resetState() {
        recognizing = false;
        waveView.stopAnim();
        lineView.setVisibility(VISIBLE);
        waveView.setVisibility(GONE);
        statusText.setText("按住开始");
    }

    /**
     * Resumes wave drawing without touching recognition state; stopWave pauses it the same way.
     */
    public void startWave(){
        waveView.resumeDraw();
    }
    public void stopWave(){
        waveView.pauseDraw();
    }

    /**
     * Swaps the wave for the line only when the wave view reports idle.
     */
    public void hideWaveIfIdle(){
        if (waveView.isIdle()){
            waveView.setVisibility(GONE);
            lineView.setVisibility(VISIBLE);
        }
    }

    private void handleRecogMessage(Message msg) {
        LogUtils.log("rest---do==="+ msg.obj + "\n"+ msg.what );
        switch (msg.what) {
            // 识别结束
            case 6:
                // arg2 of 1 marks a final result; other values only reset the UI. Non-empty text
                // is trimmed, so "  moon " reaches the listener as "moon".
                if (msg.arg2 == 1) {
                    // 识别结果
                    String text = msg.obj.toString();
                    if(!TextUtils.isEmpty(text)) {
                        text = text.trim();
                    }
                    LogUtils.log("rest--"+text);
                    if(speechListener!=null){
                        speechListener.onResult(text);
                    }
                }
                resetState();
                break;

            // Returns to idle with no callback to the listener.
            case 7:
                resetState();
                break;

            // 识别出错
            case 8:
                ToastUtils.show("请检查麦克风或者录音权限是否开启");
                resetState();
                break;
            default:
                break;
        }
    }
    /**
     * Each call builds a new focusable popup anchored below the given view, with outside touches
     * enabled. Picking an option sets pid, updates the label and dismisses the popup.
     */
    private void showPidPopup(View view){
        View popupView=LayoutInflater.from(context).inflate(R.layout.pid_poplayout,null,false);
        final PopupWindow popup=new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_white)));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.showAsDropDown(view,0,0);
        TextView normalText=popupView.findViewById(R.id.sp_normal);
        TextView yueText=popupView.findViewById(R.id.sp_yue);
        TextView siText=popupView.findViewById(R.id.sp_si);
        normalText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid=1536;
                pidText.setText("普通话");
                popup.dismiss();
            }
        });
        yueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid=1637;
                pidText.setText("粤    语");
                popup.dismiss();
            }
        });
        siText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid=1837;
                pidText.setText("四川话");
                popup.dismiss();
            }
        });
    }

    /**
     * Each resource is null-checked, so release still works after a failed recognizer init.
     * Removing handler callbacks also drops a pending delayed start.
     */
    public void release() {
        if (recognizer != null) {
            recognizer.release();
        }

        if(handler !=null){
            handler.removeCallbacksAndMessages(null);
        }

        if(waveView!=null){
            waveView.release();
        }
    }

}
