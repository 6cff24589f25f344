/*
 * Keeps a persisted, newest-first list of downloaded post audio files under the prefs key
 * "LOACAL_AUDIO" and answers lookups by post id. startDownload goes to downloadAudio, which checks
 * isDownloaded and otherwise fetches the audio bytes through LCFile. On success, writeAudioFile
 * saves the bytes on a new thread, prepends an entry and re-persists the whole list. getLocalPath
 * returns the stored path for a post. The list is loaded lazily on first lookup, and each access
 * to it runs under the singleton's lock. getInstance sets the static context used for the prefs,
 * so callers should obtain the instance that way.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.GetDataCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalAudioCache {
    /**
     * Application context refreshed by every getInstance call; ObjectPrefs reads and writes go
     * through it.
     */
    private static Context context;
    /**
     * Null until the first lookup loads it from prefs, or an empty list when nothing was stored;
     * shared between the UI thread and writer threads.
     */
    private static List<AudioModel> audioList;


    /**
     * A post counts as downloaded only if an entry exists and its file is still on disk. Otherwise
     * the audio is fetched. A failed or empty fetch ends with a failure toast.
     */
    private  void downloadAudio(final LikePost post) {
        if (isDownloaded(post.getObjectId())) {
            ToastUtils.showMessage("该语音已经下载过");
        } else {
            ToastUtils.showMessage("已加入下载队列");
            // The "audio.mp3" name only labels the remote file object; the saved file's real name
            // is built in writeAudioFile.
            new LCFile("audio.mp3", post.getAudioUrl(), null).getDataInBackground()
                    .subscribe(ObserverBuilder.buildSingleObserver(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, LCException e) {
                            if (null == e && null != bytes) {
                                writeAudioFile(post, bytes);
                            } else {
                                ToastUtils.showMessage("下载失败");
                            }
                        }
                    }));
        }

    }

    private static LocalAudioCache instance;

    public static LocalAudioCache getInstance() {
        context = XichuangzhuApplication.appContext;
        if (instance == null) {
            instance = new LocalAudioCache();
        }
        return instance;
    }

    /**
     * Entries whose file has since been deleted stay in the list but are not counted, so that post
     * can be downloaded again.
     */
    private synchronized boolean isDownloaded(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return false;
        }
        if (null == audioList) {
            audioList = (List<AudioModel>) ObjectPrefs.getObject(context, "LOACAL_AUDIO");
        }
        if (null == audioList) {
            audioList = new ArrayList<>();
        }
        for (AudioModel audioModel : audioList) {
            if (postId.equals(audioModel.getPostId())&&FileUtils.fileExists(audioModel.getLocalAudioUrl())) {
                return true;
            }
        }
        return false;
    }

    private void writeAudioFile(final LikePost post, final byte[] bytes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Slashes in the title or user name become underscores so they cannot create
                    // subdirectories, e.g. title "a/b", user "c" gives "a_b_c_<millis>.mp3"; the
                    // timestamp keeps repeat downloads from overwriting each other.
                    File file = new File(FileUtils.getAudioDirectory(), (post.getWorks().getTitle() + "_" + post.getUser().getUsername()).replace(File.separatorChar, '_') + "_" + System.currentTimeMillis() + ".mp3");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        outputStream.write(bytes, 0, bytes.length);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    AudioModel audioModel = AudioModel.fromPost(post);
                    audioModel.setLocalAudioUrl(file.getAbsolutePath());
                    // Locks the same instance monitor as isDownloaded and getLocalPath, so lookups
                    // never see the list mid-update or mid-persist.
                    synchronized (LocalAudioCache.this) {
                        // Inserting at index 0 keeps the newest entry first, so getLocalPath
                        // returns the latest download when a post has several.
                        audioList.add(0, audioModel);
                        ObjectPrefs.putObject(context, audioList, "LOACAL_AUDIO");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Returns an empty string for an empty id or when no entry's file still exists, never null.
     */
    public synchronized String getLocalPath(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return "";
        }
        if (null == audioList) {
            audioList = (List<AudioModel>) ObjectPrefs.getObject(context, "LOACAL_AUDIO");
        }
        if (null == audioList) {
            audioList = new ArrayList<>();
        }
        for (AudioModel audioModel : audioList) {
            if (postId.equals(audioModel.getPostId()) && FileUtils.fileExists(audioModel.getLocalAudioUrl())) {
                return audioModel.getLocalAudioUrl();
            }
        }
        return "";
    }


    public void startDownload(Context context, LikePost post) {
        // Only the post is used; the prefs context comes from getInstance.
        downloadAudio(post);
    }
}
