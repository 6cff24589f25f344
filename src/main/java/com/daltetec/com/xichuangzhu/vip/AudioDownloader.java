/*
 * Downloads a post's audio into the app's audio folder and keeps a saved list of downloaded
 * entries, stored under "LOACAL_AUDIO" and keyed by post id. download asks for storage write
 * permission, then downloadAudio skips posts that already have a file, fetches the bytes in the
 * background through LCFile, and saveAudio writes them on a new thread. The static list is loaded
 * lazily by hasDownloaded or getLocalPath, and saveAudio relies on downloadAudio having called
 * hasDownloaded first so the list exists. All access to the list locks the singleton.
 */
package com.daltetec.com.xichuangzhu.vip;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.FileUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.GetDataCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioDownloader {
    private static  Context context;
    private static AudioDownloader instance;
    private static List<AudioModel> audioList;

    /**
     * Each call refreshes the shared context, since the list helpers read preferences through it.
     * The single instance is created on the first call.
     */
    public static AudioDownloader getInstance(){
        context = XichuangzhuApplication.appContext;
        if(instance == null){
            instance = new AudioDownloader();
        }
        return instance;
    }


    /**
     * 是否已经下载过
     */
    private synchronized boolean hasDownloaded(String postId){
        if(TextUtils.isEmpty(postId)){
            return false;
        }
        if(audioList == null){
            audioList = (List<AudioModel>)AppPrefs.getObject(context,"LOACAL_AUDIO");
        }
        // Falls back to an empty list when nothing is stored yet, so the loop and the later add in
        // saveAudio both work.
        if(audioList == null){
            audioList = new ArrayList<AudioModel>();
        }
        for(AudioModel model : audioList){
            if(postId.equals(model.getPostId())){
                // An entry whose file has since been deleted does not count. That post can then be
                // downloaded again, which adds a second entry with the same post id.
                if(FileUtils.fileExists(model.getLocalAudioUrl()))
                    return true;
            }
        }
        return false;
    }

    public void download(Context mContext,final LikePost post){
        // RxPermissions needs an Activity, so any other context returns without a download or a
        // toast.
        if(!(mContext instanceof Activity)){
            return;
        }

        new RxPermissions((Activity)mContext)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A granted permission starts the download, and a denial only shows a
                        // toast.
                        if(aBoolean){
                            downloadAudio(post);
                        } else {
                            ToastUtils.show("请开启手机存储权限，否则无法下载");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 下载音频
     */
    private void downloadAudio(final LikePost post){
        // Only a post id whose recorded file still exists stops a new download.
        if(hasDownloaded(post.getObjectId())){
            ToastUtils.show("该语音已经下载过");
            return;
        }
        ToastUtils.show("已加入下载队列");
        // Fetches from the post's audio URL. The name "audio.mp3" is not the name of the saved
        // file.
        LCFile file = new LCFile("audio.mp3",post.getAudioUrl(),null);
        file.getDataInBackground()
                .subscribe(ObserverBuilder.buildSingleObserver(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, LCException e) {
                        // Errors and null data end the download with a failure toast.
                        if(e == null && bytes != null){
                            saveAudio(post,bytes);
                        } else {
                            ToastUtils.show("下载失败");
                        }
                    }
                }));
    }

    /**
     * 获取音频的本地路径
     */
    public synchronized String getLocalPath(String postId){
        // Returns "" for an empty id or when no entry has an existing file. New entries are added
        // at the front, so the newest matching download wins.
        if(TextUtils.isEmpty(postId)){
            return "";
        }
        if(audioList == null){
            audioList = (List<AudioModel>)AppPrefs.getObject(context,"LOACAL_AUDIO");
        }
        if(audioList == null){
            audioList = new ArrayList<AudioModel>();
        }
        for(AudioModel model : audioList){
            if(postId.equals(model.getPostId())){
                if(FileUtils.fileExists(model.getLocalAudioUrl())){
                    return model.getLocalAudioUrl();
                }
            }
        }
        return "";
    }

    /**
     * 保存audio
     */
    private void saveAudio(final LikePost post, final byte[] bytes){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: title "Quiet Night" and user "li" give "Quiet
                    // Night_li_<millis>.mp3". Separators become '_' so the name can't point into a
                    // subfolder, and the timestamp keeps repeat downloads apart.
                    File file = new File(FileUtils.getAudioDir(),
                            (post.getWorks().getTitle()+"_"+post.getUser().getUsername()).replace(File.separatorChar,'_')+"_"+System.currentTimeMillis()+".mp3");
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bytes,0,bytes.length);
                        fos.flush();
                    } finally {
                        // Closing in finally releases the stream even when the write fails.
                        fos.close();
                    }

                    AudioModel model = AudioModel.fromPost(post);
                    model.setLocalAudioUrl(file.getAbsolutePath());

                    // Locks the same object as the synchronized methods, so reads never see a
                    // half-updated list.
                    synchronized (AudioDownloader.this) {
                        audioList.add(0,model);
                        AppPrefs.saveObject(context,audioList,"LOACAL_AUDIO");
                    }
                } catch (IOException e1){
                    // A failed write is only printed, with no toast and no list entry.
                    e1.printStackTrace();
                }

            }
        }).start();
    }
}
