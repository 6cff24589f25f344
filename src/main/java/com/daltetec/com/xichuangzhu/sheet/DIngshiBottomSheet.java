/*
 * Lets the user choose a countdown length for SpeechPlayer's timer, start or stop it with a
 * toggle, and watch the time left. The SpeechPlayer singleton holds all the shared state:
 * remaining time, saved time and the single timing listener. Each choice, whether a preset tap or
 * a picked time, goes through setTime, which writes both values and calls initTime; startTiming
 * and checking the toggle follow. initTime redraws the label for the toggle's state and, while
 * running, binds a listener that keeps the label current. On dismiss the player gets a do-nothing
 * listener and the owner is told.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;

import java.util.Locale;

public class DIngshiBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {
    private Context context;
    private TextView tv_10;
    private TextView tv_20;
    private TextView tv_30;
    private TextView tv_45;
    private TextView tv_60;
    private TextView tv_90;
    private TextView tv_zidingyi;
    private TextView tv_time;
    private ToggleButton toggleButton;
    /**
     * Last chosen countdown length in milliseconds, 20 minutes (1,200,000 ms) until a preset or
     * the picker changes it; the toggle falls back to it when the player has no saved time.
     */
    private long selectDingshiTime = 20 * 60 * 1000;

    /**
     * Owner callback, run at the end of onDismiss after the player's timing listener has been
     * swapped out; while null, nobody is told.
     */
    DIngshiBottomSheet.OnDisMissListener onDisMissListener;

    public interface OnDisMissListener {
        void onDisMiss();
    }


    public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
        this.onDisMissListener = onDisMissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Replace this sheet's listener before the caller installs its own, so the player no
        // longer holds this sheet's views.
        SpeechPlayer.getInstance().setTimingListener(new SpeechPlayer.TimingListener() {
            @Override
            public void onTick(String remainingTime) {
            }

            @Override
            public void onFinish() {
            }
        });
        if (onDisMissListener != null) {
            onDisMissListener.onDisMiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dingshi_layout, container, false);
        context = getActivity();
        toggleButton = view.findViewById(R.id.toggleButton);
        tv_time = view.findViewById(R.id.tv_time);
        tv_10 = view.findViewById(R.id.tv_10);
        tv_20 = view.findViewById(R.id.tv_20);
        tv_30 = view.findViewById(R.id.tv_30);
        tv_45 = view.findViewById(R.id.tv_45);
        tv_60 = view.findViewById(R.id.tv_60);
        tv_90 = view.findViewById(R.id.tv_90);
        tv_zidingyi = view.findViewById(R.id.tv_zidingyi);
        tv_10.setOnClickListener(this);
        tv_20.setOnClickListener(this);
        tv_30.setOnClickListener(this);
        tv_45.setOnClickListener(this);
        tv_60.setOnClickListener(this);
        tv_90.setOnClickListener(this);
        tv_zidingyi.setOnClickListener(this);
        tv_zidingyi.setVisibility(View.VISIBLE);
        // Switching on restarts the countdown only when none is running. It reuses the player's
        // saved duration if that is positive, otherwise selectDingshiTime, and writes it as both
        // remaining and saved time before starting. If time is still left, it only rebinds the
        // display. Switching off stops the player's timing, and the label then shows the saved
        // time.
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (SpeechPlayer.getInstance().getRemainingTime() <= 0) {
                    if (SpeechPlayer.getInstance().getSavedTime() > 0) {
                        long savedTime = SpeechPlayer.getInstance().getSavedTime();
                        setTime(savedTime, savedTime);
                    } else {
                        setTime(selectDingshiTime, selectDingshiTime);
                    }
                    SpeechPlayer.getInstance().startTiming();
                } else {
                    initTime();
                }
            } else {
                SpeechPlayer.getInstance().stopTiming();
            }
            initTime();
        });
        // CompoundButton.setChecked notifies the listener only when the state changes, so the
        // unchecked branch calls initTime itself to fill the label.
        if (SpeechPlayer.getInstance().getRemainingTime() > 0) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
            initTime();
        }
        // The divider is optional in the layout. Its colour is an overlay over a fixed dark shade
        // in system night mode, or over the divider colour resource otherwise.
        View divider = view.findViewById(R.id.viewdivider);
        if (divider != null) {
            divider.setBackgroundColor(VoiceColorUtils.getOverlayColor(
                    NightModeUtils.isSystemNightOn(view.getContext()) ? 0xFF1B1B1B
                            : view.getResources().getColor(R.color.viewDividerColor)));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Renders tv_time for the toggle's state. When checked, it shows the remaining time as mm:ss,
     * e.g. 125,000 ms → 125 s → "02:05". Minutes are not folded into hours, so 90 minutes shows
     * "90:00". It then installs a listener so ticks and the finish keep the label current. When
     * unchecked, it shows the saved duration with a prefix, using 20 minutes when the saved time
     * is zero.
     */
    private void initTime() {
        if (toggleButton.isChecked()) {//运行
            long time = SpeechPlayer.getInstance().getRemainingTime();
            // With no time left the label keeps its old text until the listener's next tick or
            // finish.
            if (time > 0) {
                long totalSeconds = time / 1000;
                long minutes = totalSeconds / 60;
                long seconds = totalSeconds % 60;
                tv_time.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
            }
            SpeechPlayer.getInstance().setTimingListener(new SpeechPlayer.TimingListener() {
                @Override
                public void onTick(String remainingTime) {
                    tv_time.setText(remainingTime);
                }

                @Override
                public void onFinish() {
                    tv_time.setText("00:00");
                }
            });

        } else {//暂停
            long time = SpeechPlayer.getInstance().getSavedTime();
            if (time == 0) {
                time = 20 * 60 * 1000;
            }
            long totalSeconds = time / 1000;
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            tv_time.setText("上次定时 " + String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        }
    }

    /**
     * Writes the countdown's remaining time and its full length to the player, then redraws; every
     * caller passes the same value for both.
     */
    private void setTime(long interval, long total) {
        SpeechPlayer.getInstance().setRemainingTime(interval);
        SpeechPlayer.getInstance().setSavedTime(total);
        initTime();
    }

    @Override
    public void onClick(View v) {
        // Each preset records its length, loads it into the player, starts timing and checks the
        // toggle; e.g. tv_45 gives 45 × 60 × 1000 = 2,700,000 ms. If the toggle was unchecked,
        // checking it runs the toggle listener, which finds time remaining and only rebinds the
        // display.
        switch (v.getId()) {
            case R.id.tv_10:
                selectDingshiTime = 10 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_20:
                selectDingshiTime = 20 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_30:
                selectDingshiTime = 30 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_45:
                selectDingshiTime = 45 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_60:
                selectDingshiTime = 60 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_90:
                selectDingshiTime = 90 * 60 * 1000;
                setTime(selectDingshiTime, selectDingshiTime);
                SpeechPlayer.getInstance().startTiming();
                toggleButton.setChecked(true);
                break;
            case R.id.tv_zidingyi:
                showTimePickerDialog(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * TimePicker.getHour and getMinute exist only from API 23, hence the API level requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showTimePickerDialog(Context context) {
        // The picker runs in 24-hour mode, and its hour and minute are read as a duration, not a
        // clock time.
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        DialogBuilders.createDialogBuilder(context)

                .setTitle("选择时间")
                .setView(timePicker)
                .setPositiveButton("确定", (dialog, which) -> {
                    int hour = timePicker.getHour();
                    int minute = timePicker.getMinute();
                    String selectedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
                    // Int arithmetic is enough: the largest pick, 23:59, gives 86,340,000 ms. As
                    // an example, 01:30 gives 3,600,000 + 1,800,000 = 5,400,000 ms.
                    selectDingshiTime = hour * 60 * 60 * 1000 + minute * 60 * 1000;
                    setTime(selectDingshiTime, selectDingshiTime);
                    SpeechPlayer.getInstance().startTiming();
                    toggleButton.setChecked(true);
                })
                .setNegativeButton("取消", null)
                .show();
    }

}
