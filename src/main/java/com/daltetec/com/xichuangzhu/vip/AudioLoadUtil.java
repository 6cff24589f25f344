/*
 * Downloads a post's audio through the LeanCloud file API, writes the bytes to a new file on a
 * background thread, and keeps a list of downloaded-audio records that is persisted in shared
 * preferences under the "LOACAL_AUDIO" key. load first asks isLoaded, which lazily fills the
 * shared list from preferences, or with an empty list, before searching it. Only when no live file
 * exists does it start the download, whose callback hands the bytes to saveAudio. saveAudio
 * prepends the new record and saves the whole list. The list is reached from the UI thread and the
 * writer thread, so the search methods and the add-and-save step all lock the singleton instance.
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
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioLoadUtil {
    /**
     * Created lazily on first getInstance call; the check-and-create is not synchronized.
     */
    private static AudioLoadUtil audioUtil = null;
    /**
     * Null until isLoaded or isLoadedUrl first runs with a non-empty id; newest records sit at
     * index 0 because saveAudio inserts at the front.
     */
    private static List<AudioModel> models;
    private  static Context mcontext;

    public static AudioLoadUtil getInstance() {
        // Reassigned on every call, even when the instance already exists, so persistence always
        // uses the application context.
        mcontext = XichuangzhuApplication.mContext;
        if (audioUtil == null) {
            audioUtil = new AudioLoadUtil();
        }
        return audioUtil;
    }
    /**
     * The toast is shown before the download starts; the result arrives later in the callback, on
     * whatever thread the observer uses.
     */
    public void load(final LikePost post) {
        if(isLoaded(post.getObjectId())){
            ToastUtils.shortShowToast("该语音已经下载过");
        } else{
            ToastUtils.shortShowToast("已加入下载队列");
            // The name given here does not decide the local file name; saveAudio builds its own
            // from the work title and user name.
            LCFile avFile = new LCFile("audio.mp3",post.getAudioUrl(),null);
            avFile.getDataInBackground().subscribe(ObserverBuilder.buildSingleObserver(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, LCException e) {
                    // Failed or empty downloads end with a failure toast.
                    if(e==null&&bytes!=null){
                        saveAudio(post, bytes);
                    } else {
                        ToastUtils.shortShowToast("下载失败");
                    }
                }
            }));
        }

    }
    /**
     * True only when a record with the same post id exists and its file is still on disk; a record
     * whose file was deleted counts as not loaded, so a new download adds a second record for that
     * post. A null or empty id returns false without touching the list.
     */
    private synchronized boolean isLoaded(String postId){
        if(!TextUtils.isEmpty(postId)){
            if(models == null){
                models =  (List<AudioModel>) SharedPreferenceUtils.get(mcontext,"LOACAL_AUDIO");
            }
            if(models==null) {
                models = new ArrayList<>();
            }
            for(AudioModel model:models){
                if(postId.equals(model.getPostId())){
                    if(FileUtils.isFileExist(model.getLocalAudioUrl())){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Same search as isLoaded, but returns the first matching record's live file path, or "" when
     * there is none.
     */
    public synchronized String isLoadedUrl(String postId){
        if(!TextUtils.isEmpty(postId)){
            if(models == null){
                models =  (List<AudioModel>) SharedPreferenceUtils.get(mcontext,"LOACAL_AUDIO");
            }
            if(models==null) {
                models = new ArrayList<>();
            }
            for(AudioModel model:models){
                if(postId.equals(model.getPostId())){
                    if(FileUtils.isFileExist(model.getLocalAudioUrl())){
                        return model.getLocalAudioUrl();
                    }
                }
            }
        }
        return "";
    }
    /**
     * Relies on models being non-null; load guarantees this because it always calls isLoaded with
     * the post id first.
     */
    private void saveAudio(final LikePost post,final byte[] bytes) {
         new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     // The name parts are joined straight onto the directory string with no
                     // separator added, e.g. title "a/b", user "li" and time 123 give
                     // "<dir>a_b_li_123.mp3".
                     File file = new File(FileUtils.getXczDbPath() +  fileNamePart(post.getWorks().getTitle()) + "_" + fileNamePart(post.getUser().getUsername()) + "_" + System.currentTimeMillis()+".mp3");
                     FileOutputStream fileOutputStream = new FileOutputStream(file);
                     // If write or flush throws, the partial file is deleted after closing, and
                     // the exception still reaches the outer catch, so no record is added.
                     boolean written = false;
                     try {
                         fileOutputStream.write(bytes, 0, bytes.length);
                         fileOutputStream.flush();
                         written = true;
                     } finally {
                         fileOutputStream.close();
                         if (!written) {
                             file.delete();
                         }
                     }
                     AudioModel audioModel = AudioModel.fromPost(post);
                     audioModel.setLocalAudioUrl(file.getAbsolutePath());
                     // Locks the same monitor as the synchronized search methods, so the insert
                     // cannot happen while they iterate the list.
                     synchronized (AudioLoadUtil.this) {
                         models.add(0,audioModel);
                         SharedPreferenceUtils.save(mcontext,models,"LOACAL_AUDIO");
                     }
                 } catch (IOException e) {
                     // An I/O failure is only logged; no toast or record follows.
                     e.printStackTrace();
                 }
             }
         }).start();
    }

    /**
     * Null becomes the text "null"; '/', '\\' and NUL become '_', so a title cannot add directory
     * levels, e.g. "a\\b" gives "a_b".
     */
    private static String fileNamePart(String part) {
        if (part == null) {
            return "null";
        }
        return part.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

}
