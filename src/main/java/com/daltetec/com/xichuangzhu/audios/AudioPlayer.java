/*
 * Keeps one app-wide MediaPlayer that plays a list of AudioModel items and saves that list and the
 * current index to preferences, so the queue is still there after a restart. Callers choose audio
 * through play, initPlayer, doPlay, next or last. Each of these sets url and passes it to
 * preparePlay, which resets and prepares the player on a worker thread. onPrepared then applies
 * the saved speed, starts playback, broadcasts ACTION_OPT_MUSIC_PREPARED and refreshes the ongoing
 * notification. Static fields (playState, playMode, STATE_PREPARING) hold state that other screens
 * read, and local broadcasts report additions, buffering, preparation and errors.
 */
package com.daltetec.com.xichuangzhu.audios;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
    /**
     * Public so MediaSessionManager can read the playback position directly.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static AudioPlayer ourInstance;
    private List<AudioModel> audioModelList;
    /**
     * Index into audioModelList of the current item, saved as AUDIO_PLAY_POSITION. It can point
     * past the end after the list shrinks, and getCurrAudio then returns null.
     */
    private int currPositon;
    /**
     * Starts as PLAY_STOP. It is changed by play, pause, stop and the listener branch of
     * onCompletion, and playAndPause branches on it.
     */
    public static int playState = 1;
    public static final int PLAY_START = 0;
    public static final int PLAY_STOP = 1;
    public static final int PLAY_PAUSE = 2;
    /** 1 while a source is being prepared, 0 once it is ready. */
    public static int STATE_PREPARING = 0;
    /** 0 list, 1 shuffle, 2 repeat one. */
    public static int playMode = 0;
    private int bufferPercent;
    /**
     * Run on every buffering update, before the buffering broadcast is sent.
     */
    private Runnable progressCallback;
    /**
     * Set only by play(AudioModel, PlaybackListener). It is cleared before any of its callbacks
     * runs, so each listener hears at most one outcome.
     */
    private PlaybackListener playbackListener;
    /**
     * The audio that is handed back to playbackListener with its callback.
     */
    private AudioModel listenedAudio;

    /** Callbacks of one audio played through play(AudioModel, PlaybackListener). */
    public interface PlaybackListener {
        void onNext(Object data);

        void onComplete(Object data);

        void onError(Object data);

        void onCancel(Object data);
    }

    //control
    public static final String NOTIFY_NEXT = "com.valdafen.action.next";
    public static final String NOTIFY_PLAYORPAUSE = "com.valdafen.action.playorpause";
    public static final String NOTIFY_CLOSE = "com.valdafen.action.cancel";

    /**
     * Local broadcast actions for other screens; the code here sends PREPARED, ADD, BUFFERING and
     * ERROR.
     */
    public final static String ACTION_OPT_MUSIC_PREPARED = "ACTION_OPT_MUSIC_PREPARED";
    public final static String ACTION_OPT_MUSIC_COMMPLETE = "ACTION_OPT_MUSIC_COMMPLETE";
    public final static String ACTION_OPT_MUSIC_SEEK_TO = "ACTION_OPT_MUSIC_SEEK_TO";
    public final static String ACTION_OPT_MUSIC_LAST = "ACTION_OPT_MUSIC_LAST";
    public final static String ACTION_OPT_MUSIC_NEXT = "ACTION_OPT_MUSIC_NEXT";
    public final static String ACTION_OPT_MUSIC_PLAYORPAUSE = "ACTION_OPT_MUSIC_PLAYORPAUSE";
    public final static String ACTION_OPT_MUSIC_ADD = "ACTION_OPT_MUSIC_ADD";
    public final static String ACTION_OPT_MUSIC_BUFFERING = "ACTION_OPT_MUSIC_BUFFERING";
    public final static String ACTION_OPT_MUSIC_ERROR = "ACTION_OPT_MUSIC_ERROR";

    private RemoteViews remoteViews;
    private NotificationManager manager;
    private Notification notification;
    //tmp context
    public static Context context;
    /**
     * True while the current audio plays on its own (a recording tagged 我的录音, a listened audio, or
     * one marked not to be added to the list). When it ends, onCompletion stops instead of moving
     * to the next item.
     */
    private boolean isOneState = false;
    /**
     * The source most recently requested. It is volatile because preparePlay's worker thread
     * compares its own url against this field to drop stale requests.
     */
    private volatile String url = "";

    public static AudioPlayer getInstance() {
        context = XichuangzhuApplication.mContext;
        if (ourInstance == null) {
            ourInstance = new AudioPlayer();
        }
        return ourInstance;
    }


    /**
     * Restores the saved list and index. If the saved index is outside the list, it is reset to 0
     * and url stays empty, so the first initPlayer call always prepares a source.
     */
    private AudioPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            currPositon = SharedParametersService.getIntValue(context, "AUDIO_PLAY_POSITION");
            audioModelList = (List<AudioModel>) SharedPreferenceUtils.get(context, "AUDIO_PLAY_LIST");
            if (audioModelList == null) {
                audioModelList = new ArrayList<>();
            }
            // Example: a saved index of 3 with a 3-item list fails this test, so the index becomes
            // 0.
            if (audioModelList != null && currPositon < audioModelList.size()) {
                url = audioModelList.get(currPositon).getAudioUrl();
            } else {
                currPositon = 0;
            }

            // The notification is built once here; setRemoteViews only updates its views and posts
            // it.
            setNotification();
        } catch (Exception e) {

        }

    }

    /**
     * 初始化mediaplayer
     *
     * @param currAudio
     */
    public void initPlayer(AudioModel currAudio) {
        // Releases XmPlayerManager before this player starts, then finds or appends the item with
        // checkExist. If the item's url is already the current one, it is prepared again only when
        // playState is not PLAY_START. A paused item therefore restarts from the beginning, while
        // one that is playing is left alone.
        if (mediaPlayer != null) {
            XmPlayerManager.release();
            if ("我的录音".equals(currAudio.getTag())) {
                isOneState = true;
            } else {
                isOneState = false;
            }
            checkExist(currAudio);
            if (url.equals(currAudio.getAudioUrl())) {
                if (playState != PLAY_START) {
                    preparePlay(url);
                }
            } else {
                url = currAudio.getAudioUrl();

                preparePlay(url);
            }

        }
    }

    /**
     * Matches by audio url. On a match, it moves currPositon to the match without saving it, and
     * for a 我的录音 recording it copies the duration, content, title, layout, dynasty and author into
     * the stored entry. On a miss, it appends the item, broadcasts ACTION_OPT_MUSIC_ADD, and saves
     * the list and the new last index. It returns whether the item was already there.
     */
    private boolean checkExist(AudioModel currAudio) {
        if (audioModelList == null) {
            audioModelList = new ArrayList<>();
        }

        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel model = audioModelList.get(i);
            if (currAudio.getAudioUrl().equals(model.getAudioUrl())) {
                if ("我的录音".equals(currAudio.getTag())) {
                    model.setAudioDuration(currAudio.getAudioDuration());
                    model.setWorkContent(currAudio.getWorkContent());
                    model.setWorkTitle(currAudio.getWorkTitle());
                    model.setWorkLayout(currAudio.getWorkLayout());

                    model.setWorkDynasty(currAudio.getWorkDynasty());
                    model.setWorkAuthor(currAudio.getWorkAuthor());

                }
                currPositon = i;
                return true;
            }
        }
        audioModelList.add(currAudio);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_OPT_MUSIC_ADD));
        currPositon = audioModelList.size() - 1;

        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(context, "AUDIO_PLAY_POSITION", currPositon);
        return false;
    }

    /**
     * Appends without moving currPositon, so only the list is saved. It returns false, and changes
     * nothing, when an entry with the same url already exists.
     */
    public boolean addToList(AudioModel audioModel) {
        if (audioModelList == null) {
            audioModelList = new ArrayList<>();
        }

        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel model = audioModelList.get(i);
            if (audioModel.getAudioUrl().equals(model.getAudioUrl())) {
                return false;
            }
        }
        audioModelList.add(audioModel);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_OPT_MUSIC_ADD));
        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        return true;
    }

    /**
     * 播放
     */
    public void play() {
        // Expects a prepared or paused player. Because the notification is refreshed after start,
        // it shows the pause icon.
        playState = PLAY_START;
        mediaPlayer.start();
        setRemoteViews(getCurrAudio());
    }

    /**
     * 播放和暂停
     */
    public void playAndPause() {
        // Paused resumes, playing pauses, and stopped prepares the current item again.
        if (playState == PLAY_START) {
            pause();
        } else if (playState == PLAY_STOP) {
            // A stopped or reset player is prepared again, with the current item (url may still
            // be a one-off audio's, such as a voice preview). Nothing plays without one.
            play(getCurrAudio());
        } else {
            play();
        }
    }

    /**
     * One timestamp used for two throttles: error broadcasts (1000 ms) and auto-advance on
     * completion (500 ms). onError also stamps it.
     */
    private long lastTime = 0;

    /**
     * 异步准备数据
     *
     * @param url
     */
    private void preparePlay(final String url) {
        LogUtils.i("url--" + url);
        // prepare() blocks until the source is ready, so it runs off the calling thread.
        // Synchronizing on the player runs one prepare at a time. A thread whose url no longer
        // matches the field returns at once. For example, when next() is called twice quickly,
        // only the second url is prepared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AudioPlayer.this) {
                    if (!java.util.Objects.equals(url, AudioPlayer.this.url)) {
                        return;
                    }
                    try {
                        // Set before reset so the UI sees preparing. onPrepared clears it on
                        // success.
                        STATE_PREPARING = 1;
                        mediaPlayer.reset();// 重置多媒体
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare();// 准备播放
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.i("err--md--");
                        STATE_PREPARING = 0;
                        notifyListenerError();

                        // Listeners hear of every failure, but the error broadcast goes out at
                        // most once a second.
                        if (System.currentTimeMillis() - lastTime > 1000) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_OPT_MUSIC_ERROR));
                            lastTime = System.currentTimeMillis();
                        }

                    }
                }

            }
        }).start();
    }

    /**
     * 暂停
     */
    public void pause() {
        playState = PLAY_PAUSE;
        mediaPlayer.pause();
        setRemoteViews(getCurrAudio());
    }

    /**
     * reset puts the player back in its idle state so a new data source can be set. PLAY_STOP
     * makes playAndPause prepare again instead of calling start.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.seekTo(0);
            playState = PLAY_STOP;
        }
    }

    public void last() {
        // Steps back only from a non-zero index and never wraps. For example, index 2 in a 3-item
        // list plays index 1, and index 0 does nothing.
        if (currPositon != 0 && currPositon - 1 <= audioModelList.size() - 1) {
            currPositon--;
            stop();
            url = audioModelList.get(currPositon).getAudioUrl();

            preparePlay(url);
        }
    }

    public void next() {
        // Shuffle picks any index in [0, size), which can be the current one again.
        if (playMode == 1 && !audioModelList.isEmpty()) {
            doPlay((int) (Math.random() * audioModelList.size()));
            return;
        }
        // Wraps to the start: with 3 items at index 2, 3 > 2 calls doPlay(0). With an empty list,
        // doPlay's guard (0 <= -1) fails and nothing plays.
        if (currPositon + 1 > audioModelList.size() - 1) {
            doPlay(0);
        } else {
            currPositon++;

            stop();
            url = audioModelList.get(currPositon).getAudioUrl();

            preparePlay(url);
        }

    }

    public void doPlay(int position) {
        // The guard tests the current index, not position. playAt and playList check their index
        // before calling. Clearing isOneState lets the list advance again after this item.
        if (currPositon <= audioModelList.size() - 1) {
            isOneState = false;
            currPositon = position;

            stop();
            url = audioModelList.get(currPositon).getAudioUrl();

            preparePlay(url);
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.i("au--pre");
        // Speed is applied before start so the new item begins at the configured speed.
        STATE_PREPARING = 0;
        applySpeed();
        play();
        Intent intent = new Intent(ACTION_OPT_MUSIC_PREPARED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        setRemoteViews(getCurrAudio());


    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is cleared before onNext. If it then calls play with a new listener, that
        // call does not send onCancel to the one that just finished.
        if (playbackListener != null) {
            // A listened audio plays once; its listener decides what comes next.
            PlaybackListener listener = playbackListener;
            AudioModel done = listenedAudio;
            playbackListener = null;
            listenedAudio = null;
            playState = PLAY_STOP;
            listener.onNext(done);
            return;
        }

        // Nothing advances while looping. A lone audio stops, and a list item moves to next()
        // unless it already stopped or an error stamped lastTime within the last 500 ms.
        if (!isLooping()) {
            if (isOneState) {
                stop();
            } else if (playState != PLAY_STOP) {
                LogUtils.i("do--send");
                if (System.currentTimeMillis() - lastTime > 500) {
                    next();
                    lastTime = System.currentTimeMillis();
                }
            }
        }

    }

    public void seekTo(int progress) {
        // Takes seconds and converts them to milliseconds, e.g. 90 becomes 90000.
        mediaPlayer.seekTo(progress * 1000);
    }

    public int getCurrentDuration() {
        // Whole seconds, truncated: 1999 ms gives 1.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    /**
     * 获取播放总时长
     *
     * @return
     */
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() / 1000 : 0;
    }

    public boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null) {
            // Exceptions from the player, such as IllegalStateException, are swallowed and read as
            // not playing.
            try {
                result = mediaPlayer.isPlaying();
            } catch (Exception e) {

            }
        }
        return result;
    }

    public boolean isLooping() {
        boolean result = false;
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.isLooping();
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置循环播放
     */
    public void setloop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(!mediaPlayer.isLooping());
        }
    }

    public void setloop(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    //get&set
    public AudioModel getCurrAudio() {

        // The notification and hasAudio checks rely on this null for "nothing to show".
        return audioModelList.size() == 0 || // 避免列表越界
                currPositon >= audioModelList.size() ? null
                : audioModelList.get(currPositon);
    }

    public List<AudioModel> getAudioList() {
        // Returns the live list. Callers that change it should call refreshQueue so the index is
        // synced and saved.
        return audioModelList;
    }

    public int getCurrPosition() {
        return currPositon;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtils.i("au--" + percent);
        bufferPercent = percent;
        if (progressCallback != null) {
            progressCallback.run();
        }

        Intent intent = new Intent(ACTION_OPT_MUSIC_BUFFERING);
        // percent runs 0–100 and is sent as the "buffer" extra.
        intent.putExtra("buffer", percent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void notifyPosition() {
        // Points currPositon at the entry whose url is current; with duplicate urls the last one
        // wins. With no match, the old index is kept but clamped to the end. For example, a list
        // trimmed to 2 items with index 4 gives 1. An empty list leaves the index unchanged.
        if (audioModelList.size() != 0) {
            for (int i = 0; i < audioModelList.size(); i++) {
                AudioModel model = audioModelList.get(i);
                if (url.equals(model.getAudioUrl())) {
                    currPositon = i;
                }
            }
            if (currPositon >= audioModelList.size()) {
                currPositon = audioModelList.size() - 1;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.i("err--md--" + what + "==" + extra);
        STATE_PREPARING = 0;
        // The listener hears onError on the main thread through notifyListenerError.
        notifyListenerError();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_OPT_MUSIC_ERROR));
        // Returning false makes the player also call onCompletion after this error. The stamp
        // keeps that completion from advancing too, since the screens move on at ERROR.
        lastTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Four click targets: the body opens AudioPlayActivity, and the close, play/pause and next
     * buttons broadcast the NOTIFY_* actions. Each PendingIntent has its own request code (5, 1,
     * 2, 3). The notification is posted only from setRemoteViews, under id 105.
     */
    private void setNotification() {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.audio_notify_layout);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "audio_play");

        Intent intent = new Intent(context, AudioPlayActivity.class);

        //点击整个通知的意图
        PendingIntent intent_go = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, intent_go);
        //点击关闭按钮的意图
        Intent close = new Intent();
        close.setAction(NOTIFY_CLOSE);
        close.setPackage(context.getPackageName());
        PendingIntent intent_close = PendingIntent.getBroadcast(context, 1, close, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_close, intent_close);
        //点击播放或者暂停的意图
        Intent playOrpause = new Intent();
        playOrpause.setAction(NOTIFY_PLAYORPAUSE);
        playOrpause.setPackage(context.getPackageName());

        PendingIntent intent_playOrpause = PendingIntent.getBroadcast(context, 2, playOrpause, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_play, intent_playOrpause);
        //点击下一首意图
        Intent next = new Intent();
        next.setAction(NOTIFY_NEXT);
        next.setPackage(context.getPackageName());
        PendingIntent intent_next = PendingIntent.getBroadcast(context, 3, next, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.widget_next, intent_next);
        builder.setSmallIcon(R.drawable.xcz_lg);
        notification = builder.build();
        notification.contentView = remoteViews;// 设置样式
        notification.bigContentView = remoteViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 不可清除
        notification.icon = R.drawable.xcz_lg;
        manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the builder above already uses the
        // "audio_play" channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new android.app.NotificationChannel("audio_play", "播放", NotificationManager.IMPORTANCE_LOW));
        }

    }

    private void setRemoteViews(AudioModel audioModel) {
        // Nothing happens without an audio. The avatar loads on an AsyncTask background thread,
        // and the notification is posted from onPostExecute on the main thread. It therefore
        // appears only after the load finishes or fails, and a failed load falls back to the app
        // logo.
        if (manager != null && remoteViews != null && audioModel != null) {
            remoteViews.setTextViewText(R.id.widget_title, audioModel.getWorkTitle());
            remoteViews.setTextViewText(R.id.widget_artist, audioModel.getUserName());
            if (isPlaying()) {
                remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_pausegray);
            } else {
                remoteViews.setImageViewResource(R.id.widget_play, R.drawable.audio_playgray);
            }
            AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    return ImageLoader.getInstance().loadImageSync(audioModel.getUserAvatar());
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result != null) {
                        remoteViews.setImageViewBitmap(R.id.widget_album, result);
                    } else {
                        remoteViews.setImageViewResource(R.id.widget_album, R.drawable.xcz_logo_large);
                    }
                    try {
                        manager.notify(105, notification);
                    } catch (Exception e) {

                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 取消状态栏播放
     */
    public void cancelNotify() {
        if (manager != null) {
            // Same id 105 that setRemoteViews posts with.
            manager.cancel(105);
        }
    }

    private void notifyListenerError() {
        // Cleared before posting, so a later completion or play call cannot reach the same
        // listener. The callback is posted to the main looper because preparePlay calls this from
        // its worker thread.
        PlaybackListener listener = playbackListener;
        AudioModel failed = listenedAudio;
        playbackListener = null;
        listenedAudio = null;
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onError(failed));
        }
    }

    /** Plays an audio (added to the list unless it is marked not to be). */
    public void play(AudioModel audio) {
        play(audio, null);
    }

    /**
     * Plays an audio; with a listener the audio plays once and the listener hears of its end
     * (onNext), its failure (onError) or its replacement by another audio (onCancel).
     */
    public void play(AudioModel audio, PlaybackListener listener) {
        // A listener already waiting gets onCancel with its own audio before being replaced.
        if (audio == null) {
            return;
        }
        if (playbackListener != null) {
            PlaybackListener previous = playbackListener;
            AudioModel old = listenedAudio;
            playbackListener = null;
            previous.onCancel(old);
        }
        playbackListener = listener;
        listenedAudio = listener == null ? null : audio;
        // A one-off audio plays from getPlayUrl and leaves the list and currPositon alone, so
        // getCurrAudio still returns the list item. Other audio goes through initPlayer and joins
        // the list.
        if (listener != null || audio.isNoAddList()) {
            isOneState = true;
            stop();
            url = audio.getPlayUrl();
            preparePlay(url);
            return;
        }
        initPlayer(audio);
    }

    public AudioModel getCurrentAudio() {
        return getCurrAudio();
    }

    public boolean hasAudio() {
        return getCurrAudio() != null;
    }

    public boolean hasCurrentAudio() {
        return getCurrAudio() != null;
    }

    /** The floating player shows while there is an audio to come back to. */
    public boolean isFloatPlayerEnabled() {
        return hasCurrentAudio();
    }

    /** Speech (text read aloud) is what plays now, not an audio. */
    public boolean isSpeechMode() {
        // True when SpeechPlayer is active and this player is silent.
        return com.daltetec.com.xichuangzhu.playback.SpeechPlayer.getInstance().isActive() && !isPlaying();
    }

    /**
     * The members from here to playAt forward to the methods above under other names.
     */
    public int getCurrentIndex() {
        return currPositon;
    }

    public List<AudioModel> getPlaylist() {
        return audioModelList;
    }

    public List<AudioModel> getPlayList() {
        return audioModelList;
    }

    public boolean addToQueue(AudioModel audioModel) {
        return addToList(audioModel);
    }

    public boolean addToPlaylist(AudioModel audioModel) {
        return addToList(audioModel);
    }

    public void playNext() {
        next();
    }

    public void playPrevious() {
        last();
    }

    public void previous() {
        last();
    }

    public void playOrPause() {
        playAndPause();
    }

    public void togglePlayback() {
        playAndPause();
    }

    public void playAt(int position) {
        // An out-of-range position is ignored.
        if (position >= 0 && position < audioModelList.size()) {
            doPlay(position);
        }
    }

    /** Re-syncs the position after the list changed. */
    public void refreshQueue() {
        // Syncs the index to the current url, then saves both the list and the index.
        notifyPosition();
        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(context, "AUDIO_PLAY_POSITION", currPositon);
    }

    /** Stops playback and takes the notification away. */
    public void reset() {
        // Stops and removes the notification. The MediaPlayer itself stays usable, and release()
        // does the same.
        stop();
        cancelNotify();
    }

    public void release() {
        reset();
    }

    public boolean isShuffle() {
        return playMode == 1;
    }

    public void setShuffle(boolean shuffle) {
        // Turning shuffle off resets the mode only if shuffle was on, so it never clears
        // repeat-one.
        if (shuffle) {
            playMode = 1;
        } else if (playMode == 1) {
            playMode = 0;
        }
    }

    public boolean isRepeatOne() {
        return playMode == 2;
    }

    public void setRepeatOne(boolean repeatOne) {
        if (repeatOne) {
            playMode = 2;
        } else if (playMode == 2) {
            playMode = 0;
        }
        // The player repeats the track itself, so the list does not advance.
        setloop(repeatOne);
    }

    /** Total length in seconds (the progress bar's range). */
    public int getBufferedProgress() {
        return getDuration();
    }

    /** Played seconds. */
    public int getPlayProgress() {
        return getCurrentDuration();
    }

    /** Played milliseconds. */
    public long getPosition() {
        try {
            // Milliseconds, unlike getPlayProgress, which returns whole seconds.
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setProgressCallback(Runnable callback) {
        progressCallback = callback;
    }

    /** Reading speed of agent voices from the settings ("voice_speed_agent", 1.0 normal). */
    public void applySpeed() {
        if (mediaPlayer == null || context == null) {
            return;
        }
        float speed = com.daltetec.com.xichuangzhu.AppPrefs.getFloat2(context, "voice_speed_agent");
        // A speed of zero or less leaves the speed unchanged.
        if (speed <= 0) {
            return;
        }
        try {
            // Setting a non-zero speed starts a paused player, so it is paused again if it was not
            // playing. Failures, such as a player in the wrong state, are only logged.
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            if (!wasPlaying) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            LogUtils.i("speed--" + e);
        }
    }

    /** Replaces the list with the queue and plays the item at startIndex. */
    public void playList(int startIndex, List<AudioModel> queue) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        // The list is a copy, so later changes to queue leave the player's list untouched. An
        // out-of-range startIndex falls back to 0; for example, 5 with 3 items gives 0.
        audioModelList = new ArrayList<>(queue);
        int start = startIndex >= 0 && startIndex < audioModelList.size() ? startIndex : 0;
        SharedPreferenceUtils.save(context, audioModelList, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(context, "AUDIO_PLAY_POSITION", start);
        // Set before doPlay because doPlay's guard tests the old index against the new list. For
        // example, an old index of 7 with 3 new items would fail that guard, and nothing would
        // play.
        currPositon = start;
        doPlay(start);
    }
}
