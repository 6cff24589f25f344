/*
 * Publishes the AudioPlayer's state to the system through a MediaSessionCompat and routes
 * transport controls and media buttons back to that player. init must come first, with the player
 * and a context, because it creates the session that every other method uses. updatePlaybackState
 * and updateMetaData then push the current state, position and track details, and release tears
 * the session down.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.daltetec.com.xichuangzhu.vip.AudioModel;

public class MediaSessionManager {
    private static final String TAG =  "MediaSessionManager" ;
    /**
     * The actions advertised in every playback state.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY //开始播放
            | PlaybackStateCompat.ACTION_PAUSE //暂停
            | PlaybackStateCompat.ACTION_PLAY_PAUSE //播放/暂停切换按钮
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT //下一首
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS //上一首
            | PlaybackStateCompat.ACTION_STOP //停止
            | PlaybackStateCompat.ACTION_SEEK_TO; //改变播放位置
    private MediaSessionCompat mediaSession;
    private AudioPlayer playService;
    private Context context;

    private static class SingletonHolder {
        /**
         * Created on the first get() call; the JVM runs class initialization once.
         */
        private static MediaSessionManager instance = new MediaSessionManager();
    }

    public static MediaSessionManager get() {
        return SingletonHolder.instance;
    }

    private MediaSessionManager() {
    }

    public void init(AudioPlayer playService, Context context) {
        this.playService = playService;
        this.context = context;
        setupMediaSession();
    }

    private void setupMediaSession() {
        mediaSession = new MediaSessionCompat(context, TAG);
        //设置MediaSession的标志,setFlags()必须传入的标志如下:
        //FLAG_HANDLES_MEDIA_BUTTONS,FLAG_HANDLES_TRANSPORT_CONTROLS表示MediaSession对媒体按键和传输控制命令的处理
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        //传入标志后必须把MediaSession设置为启用状态:

        //自定义回调如下
        mediaSession.setCallback(callback);
        //激活才可以显示
        mediaSession.setActive(true);

    }

    public void updatePlaybackState() {
        // Any state other than playing is reported as paused, including stopped. The position is
        // the player's, in milliseconds, and the rate is always given as 1.0.
        int state;
        //判断当前播放状态,也可以由其他判断

        if (playService.isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }

        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, playService.mediaPlayer.getCurrentPosition(), 1.0f)
                .build();

        mediaSession.setPlaybackState(playbackStateCompat);
    }

    /**
     * 更新媒体元数据
     *
     * @param updateBitmap
     */
    public void updateMetaData(AudioModel audioModel, Bitmap updateBitmap) {
        // A null audio leaves the previous metadata in place. The model's duration is in seconds,
        // so 95 becomes 95000 ms.
        if (audioModel!=null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audioModel.getWorkTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audioModel.getUserName())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioModel.getAudioDuration()*1000)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, updateBitmap);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The track count is read from the player's live list.
                builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, playService.getAudioList().size());
            }

            mediaSession.setMetadata(builder.build());
        }
    }

    public void release() {
        // The callback is removed first so no commands arrive while the session is torn down.
        mediaSession.setCallback(null);
        mediaSession.setActive(false);
        mediaSession.release();
    }

    /**
     * Play and pause both toggle through playAndPause, so a pause command while paused resumes
     * playback. Commands other than seek are ignored while the list is empty.
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            if(playService.getAudioList() != null && playService.getAudioList().size() != 0){
            playService.playAndPause();}
        }

        @Override
        public void onPause() {
            if(playService.getAudioList() != null && playService.getAudioList().size() != 0){
            playService.playAndPause();}
        }

        @Override
        public void onSkipToNext() {
            if(playService.getAudioList() != null && playService.getAudioList().size() != 0){
            playService.next();
            }
        }

        @Override
        public void onSkipToPrevious() {
            if(playService.getAudioList() != null && playService.getAudioList().size() != 0){
            playService.last();
            }
        }

        @Override
        public void onStop() {
            if(playService.getAudioList() != null && playService.getAudioList().size() != 0){
            playService.stop();}
        }

        @Override
        public void onSeekTo(long pos) {
            //获取到进度条改变后的位置,播放进度转到该位置
            playService.seekTo((int) (pos / 1000));
        }

    };
}
