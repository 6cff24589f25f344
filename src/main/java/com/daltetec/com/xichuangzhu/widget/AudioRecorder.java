/*
 * Process-wide singleton that records microphone audio to AMR narrowband files named by timestamp,
 * in a directory fixed on first use. startRecording builds a fresh MediaRecorder each time and
 * sets the recording flag only after start succeeds. stopRecording releases the recorder, and
 * discard also deletes the last file. getVolumeLevel samples amplitude while recording, and an
 * optional listener is told about each successful start.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioRecorder {
    private static AudioRecorder instance;
    private MediaRecorder recorder;
    private String filePath;
    private boolean recording = false;
    private String saveDir; // 存储录音的目录
    public interface RecordListener {
        void onRecordStarted();
    }

    private RecordListener listener;


    // 外部设置 saveDir
    private AudioRecorder(String saveDir) {
        this.saveDir = saveDir;
    }

    // 创建文件名（格式：AUDIO_yyyyMMdd_HHmmss.amr）
    private String createFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "AUDIO_" + timeStamp + ".amr";
    }

    /**
     * Double-checked creation: only the first call's saveDir is used, and later calls return the
     * same instance whatever directory they pass.
     */
    public static AudioRecorder getInstance(String saveDir) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(saveDir);
                }
            }
        }
        return instance;
    }

    public void discard() {
        stopRecording();
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            filePath = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns a level from 1 to maxLevel+1 based on the peak amplitude since the previous read;
     * when not recording, or when the read fails, it returns 1.
     */
    public int getVolumeLevel(int maxLevel) {
        if (!recording || recorder == null) return 1;

        try {
            int amplitude = recorder.getMaxAmplitude(); // 范围 0~32768
            // Example: amplitude 16384 with maxLevel 10 gives 163840 / 32768 = 5, which is
            // returned as 6.
            int volume = (int) ((amplitude * maxLevel) / 32768); // 映射到 0~maxLevel
            return volume + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }


    // 开始录音
    public void startRecording() {
        try {
            recording = false;

            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 创建完整文件路径
            String fileName = createFileName();
            File outputFile = new File(dir, fileName);
            // The path is stored before prepare, so after a failed start getFilePath and discard
            // still refer to the intended file.
            filePath = outputFile.getAbsolutePath();

            // 初始化录音器
            recorder = new MediaRecorder();
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null) {
                listener.onRecordStarted();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    // 停止录音
    public void stopRecording() {
        // stop throws a RuntimeException when nothing valid was recorded; the finally block
        // releases the recorder either way and leaves it null.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }

        }
    }

    // 设置监听器
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
