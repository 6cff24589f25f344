/*
 * Reads SpeechContent texts aloud one sentence at a time through one shared TextToSpeech engine
 * and reports each step to registered listeners. Entry points select an item and call
 * speakCurrent. It splits the text, creates the engine if needed and, once the engine is ready,
 * speaks sentence by sentence until finishItem picks the next queue item by the play mode. A
 * session counter, bumped on every stop, pause and new reading, tags each utterance so callbacks
 * from an interrupted one are dropped. Engine callbacks are posted to the main-thread handler,
 * where a sleep timer also runs and pauses playback when it ends.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide speech player: reads the text of a SpeechContent aloud, sentence by sentence, through
 * the platform TextToSpeech engine, keeps the play list (list, random or repeat-one), the sleep timer,
 * the notification and the listeners of the screens and widgets. Listener calls arrive on the main
 * thread.
 */
public class SpeechPlayer {
    public static final String TAG = "SpeechPlayer";

    /** Play modes: 0 list, 1 random, 2 repeat one. */
    public static final int MODE_LIST = 0;
    public static final int MODE_RANDOM = 1;
    public static final int MODE_REPEAT_ONE = 2;

    /**
     * PREPARING means a reading was requested but the engine isn't ready yet, or the next item is
     * being started. COMPLETED is set just before finishItem and is replaced by the time it
     * returns. ERROR follows an engine failure.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_ERROR = 5;

    /** Estimated reading speed used for position and duration: milliseconds per character. */
    private static final long MS_PER_CHAR = 250L;

    /** Callbacks of the player; every method has an empty default so a screen overrides only what it uses. */
    public interface PlaybackListener {
        /**
         * One event fires several overlapping callbacks. For example, a reading start calls
         * onStart, onStateChanged(true) and onPlayingChanged(true), so each listener can use
         * whichever set it needs.
         */
        default void onStart() {}

        default void onPause() {}

        default void onResume() {}

        default void onProgress(int progress) {}

        default void onTextChanged(int index, String text) {}

        default void onComplete(boolean finished) {}

        default void onCompleted() {}

        default void onStateChanged(boolean isStart) {}

        default void onSegmentChanged(int index) {}

        default void onPlayingChanged(boolean playing) {}

        default void onSpeechProgress(int position) {}

        default void onSpeechText(int sentence, String text) {}

        default void onSpeechStateChanged(boolean stopped) {}
    }

    /** The single screen listener of the speech screen (setListener). */
    public interface Listener extends PlaybackListener {
    }

    /**
     * Receives the sleep timer's countdown text on each tick, and onFinish when the timer runs out
     * or is stopped.
     */
    public interface TimingListener {
        default void onTick(String remainingTime) {}

        default void onFinish() {}
    }

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed player.
     */
    private static volatile SpeechPlayer instance;

    /**
     * A main-looper handler: engine callbacks and timer ticks run on it, which keeps all state
     * changes on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners inside a callback without breaking
     * the loop that is notifying them.
     */
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    /**
     * The speech screen's own listener, which is also in listeners. It is remembered so
     * setListener can swap it out.
     */
    private Listener screenListener;
    private TimingListener timingListener;

    private TextToSpeech tts;
    /**
     * ttsReady becomes true on a successful init. ttsFailed marks an engine that must be rebuilt.
     * playWhenReady says a reading is waiting for the engine.
     */
    private boolean ttsReady;
    private boolean ttsFailed;
    private boolean playWhenReady;

    private final List<SpeechContent> playlist = new ArrayList<>();
    private SpeechContent current;
    /**
     * -1 means there is no queue position. current can still hold an item after the queue is
     * cleared.
     */
    private int currentIndex = -1;
    private int playMode = MODE_LIST;
    private boolean autoPlay = true;

    /**
     * The current item's text as split by splitSentences. sentenceIndex is the sentence being
     * spoken, or the next one to speak.
     */
    private List<String> sentences = new ArrayList<>();
    private int sentenceIndex;
    /**
     * Incremented on each stop and pause and at the start of each sentence run. Utterance ids
     * carry this number, and callbacks from older sessions are ignored.
     */
    private int session;
    private int state = STATE_IDLE;
    private boolean hasError;

    private boolean playlistMode;
    private String sourceName = "";
    private String sourceId = "";
    private int sourceType;
    private String playbackSource = "";
    /**
     * True when the queue holds a single item, so select replaces that item instead of appending a
     * new one.
     */
    private boolean singleItem;

    /**
     * remainingTime is the sleep timer's time left in ms, and timingEnd is its deadline on the
     * uptime clock. savedTime is only stored and returned.
     */
    private long remainingTime;
    private long savedTime;
    private long timingEnd;

    private SpeechPlayer() {
    }

    public static SpeechPlayer getInstance() {
        if (instance == null) {
            synchronized (SpeechPlayer.class) {
                if (instance == null) {
                    instance = new SpeechPlayer();
                }
            }
        }
        return instance;
    }

    public static SpeechPlayer instance() {
        return getInstance();
    }

    public static SpeechPlayer getCurrent() {
        return getInstance();
    }

    // ---- entry points of the screens ----

    /** Plays one item as a one-item queue and opens the speech screen. */
    public static void play(Context context, SpeechContent content) {
        startPlayback(context, content);
    }

    public static void start(Context context, SpeechContent content) {
        startPlayback(context, content);
    }

    public static void startSpeech(Context context, SpeechContent content) {
        startPlayback(context, content);
    }

    public static void startPlayback(Context context, SpeechContent content) {
        if (content == null) {
            return;
        }
        SpeechPlayer player = getInstance();
        player.setSourceInfo(false, "", "", 0);
        // Content with progress is treated as a book and anything else as a work. This decides
        // whether back reopens the work screen.
        player.setPlaybackSource(content.hasProgress() ? "book" : "work", true);
        // setPlaylist runs after setPlaybackSource, so its own singleItem rule (true for one item)
        // is the value that stays.
        player.setPlaylist(java.util.Collections.singletonList(content), content);
        // Reading starts here, before the screen opens.
        player.setCurrentItem(content);
        if (context != null) {
            Intent intent = new Intent(context, XFSpeechActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** Hands new content to the player (the speech screen loaded its work) and speaks it. */
    public static void setContent(Context context, SpeechContent content) {
        getInstance().setContent(content);
    }

    /** Drops the source and queue of the last session. */
    public static void resetSession() {
        // Only the queue and source fields are reset. The current item, the state and the engine
        // are left as they are, so a reading in progress goes on.
        SpeechPlayer player = getInstance();
        player.playlistMode = false;
        player.playlist.clear();
        player.currentIndex = -1;
        player.sourceId = "";
        player.sourceName = "";
        player.sourceType = 0;
    }

    /** Called by SpeechInitializer once the speech service is set up. */
    public static void onSpeechReady() {
        LogUtils.log(TAG, "speech ready");
    }

    /** The voice to use: the given one, else the voice the user picked. */
    public static String findVoiceId(Activity activity, String voiceId) {
        if (!TextUtils.isEmpty(voiceId)) {
            return voiceId;
        }
        // An empty id falls back to the stored "voice_id" setting. Without an activity there is
        // nowhere to read it from, so an empty string is returned.
        return activity == null ? "" : AppPrefs.getString3(activity, "voice_id");
    }

    // ---- listeners ----

    public void addListener(PlaybackListener listener) {
        // Null and duplicates are ignored, so registering the same listener twice still gives one
        // call per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void addPlaybackListener(PlaybackListener listener) {
        addListener(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        removeListener(listener);
    }

    public void setListener(Listener listener) {
        // Replacing the screen listener removes the old one. Passing null only removes it, because
        // addListener skips null.
        if (screenListener != null) {
            listeners.remove(screenListener);
        }
        screenListener = listener;
        addListener(listener);
    }

    public void setTimingListener(TimingListener listener) {
        timingListener = listener;
    }

    // ---- queue ----

    public void setPlaylist(List<SpeechContent> items, SpeechContent currentItem) {
        playlist.clear();
        if (items != null) {
            for (SpeechContent item : items) {
                if (item != null) {
                    playlist.add(item);
                }
            }
        }
        // A size of 0 or 1 marks the queue as single, so a later select of an unknown item
        // replaces it instead of growing the queue.
        singleItem = playlist.size() <= 1;
        // With no currentItem the first item is chosen. An item that isn't in the list gives -1
        // and leaves current unchanged.
        currentIndex = currentItem == null ? (playlist.isEmpty() ? -1 : 0) : indexOf(currentItem);
        if (currentIndex >= 0) {
            current = playlist.get(currentIndex);
        }
    }

    public List<SpeechContent> getPlaylist() {
        // The live list is returned, so changes made by the caller change the queue.
        return playlist;
    }

    public void setSourceInfo(boolean playlistMode, String name, String id, int type) {
        this.playlistMode = playlistMode;
        this.sourceName = name == null ? "" : name;
        this.sourceId = id == null ? "" : id;
        this.sourceType = type;
    }

    public void setPlaybackSource(String source, boolean single) {
        this.playbackSource = source == null ? "" : source;
        this.singleItem = single;
    }

    /** "work" or "book": which screen the player's source reopens. */
    public String getPlaybackSource() {
        return playbackSource;
    }

    public void setPlaybackMode(int mode) {
        setPlayMode(mode);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isPlaylistMode() {
        return playlistMode;
    }

    public String getPlaylistTitle() {
        return sourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceType() {
        return sourceType;
    }

    /** Back finishes the player unless its source is a work, which it reopens. */
    public boolean shouldFinishOnBack() {
        // Only the "work" source keeps the player open on back; "book", an empty source or
        // anything else finishes it.
        return !"work".equals(playbackSource);
    }

    /** The text of the item being read, its key and the source's title. */
    public String getSourceText() {
        return current == null ? "" : current.getText();
    }

    public String getSourceKey() {
        return getPendingKey();
    }

    public String getSourceTitle() {
        return sourceName;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlaybackIndex() {
        return currentIndex;
    }

    public void removeAt(int position) {
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        playlist.remove(position);
        // Removing the playing item stops its reading and moves to the item that slid into its
        // place, or to the new last item when the last one was removed. Reading restarts only if
        // the item was playing, paused or preparing before.
        if (position == currentIndex) {
            boolean wasPlaying = isSpeaking();
            stopSpeaking();
            if (playlist.isEmpty()) {
                currentIndex = -1;
                current = null;
                stop();
                return;
            }
            // For example, removing index 3 of a 4-item queue while index 3 plays makes index 2
            // current.
            currentIndex = Math.min(position, playlist.size() - 1);
            current = playlist.get(currentIndex);
            if (wasPlaying) {
                speakCurrent();
            }
        } else if (position < currentIndex) {
            // An earlier item was removed, so the current index shifts down. For example, playing
            // index 3 and removing index 1 leaves the current item at index 2.
            currentIndex--;
        }
    }

    public void clearQueue() {
        // Only the queue is cleared; the current item and any reading go on.
        playlist.clear();
        currentIndex = -1;
        playlistMode = false;
    }

    public SpeechContent getNext() {
        // finished is false here, so repeat-one does not pin the current item, and random mode
        // draws a fresh index on each call.
        int next = nextIndex(false);
        return next < 0 ? null : playlist.get(next);
    }

    // ---- current item ----

    public SpeechContent getCurrentContent() {
        return current;
    }

    public SpeechContent getCurrentItem() {
        return current;
    }

    public SpeechContent getContent() {
        return current;
    }

    public SpeechContent getSpeechContent() {
        return current;
    }

    /** Selects an item and starts reading it. */
    public void setCurrentItem(SpeechContent item) {
        setCurrentItem(item, true);
    }

    /** Selects an item; with play false an item that is already current keeps its state. */
    public void setCurrentItem(SpeechContent item, boolean play) {
        if (item == null) {
            return;
        }
        // Re-selecting the current item without play leaves its reading untouched.
        if (!play && item == current) {
            return;
        }
        select(item);
        // With play false, a new item is still read when autoPlay is on.
        if (play || autoPlay) {
            speakCurrent();
        }
    }

    public void setCurrentContent(SpeechContent item) {
        setCurrentItem(item, true);
    }

    public void setSpeechContent(SpeechContent item) {
        // Selects the item without reading it and without touching the state.
        if (item != null) {
            select(item);
        }
    }

    public void setContent(SpeechContent item) {
        setCurrentItem(item, true);
    }

    /** Loads an item; reading starts when play is true. */
    public void loadContent(SpeechContent item, boolean play) {
        if (item == null) {
            return;
        }
        select(item);
        if (play) {
            speakCurrent();
        }
    }

    public void applyItem(SpeechContent item, boolean play) {
        loadContent(item, play);
    }

    /** Reads the item from its start; with restart false the current item keeps its place. */
    public void speak(SpeechContent item, boolean restart) {
        if (item == null) {
            return;
        }
        // The current place is kept only when the same item is paused. A playing or stopped item
        // goes through select and starts over.
        if (!restart && item == current && isPaused()) {
            resume();
            return;
        }
        select(item);
        speakCurrent();
    }

    public void play(SpeechContent item) {
        if (item == null) {
            return;
        }
        select(item);
        speakCurrent();
    }

    /** Plays the current item (from the paused sentence when paused). */
    public void play() {
        // With no current item, the first queued item is taken.
        if (current == null) {
            if (playlist.isEmpty()) {
                return;
            }
            currentIndex = 0;
            current = playlist.get(0);
        }
        // A paused item goes on from its sentence, and a playing or preparing one is left alone.
        // Any other state (idle, completed, error) reads the item from the start.
        if (state == STATE_PAUSED) {
            resume();
        } else if (state != STATE_PLAYING && state != STATE_PREPARING) {
            speakCurrent();
        }
    }

    public void playAt(int position) {
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        currentIndex = position;
        current = playlist.get(position);
        speakCurrent();
    }

    /** With restart false the item that is already playing goes on where it is. */
    public void playAt(int position, boolean restart) {
        // isActive covers playing, paused and preparing, so a paused item also stays paused here.
        if (!restart && position == currentIndex && isActive()) {
            return;
        }
        playAt(position);
    }

    public boolean isCurrent(String id) {
        return current != null && !TextUtils.isEmpty(id) && TextUtils.equals(id, current.getId());
    }

    public boolean isCurrentSource(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Matches either the queue's source id or the current item's own id.
        return TextUtils.equals(id, sourceId) || isCurrent(id);
    }

    public boolean hasActiveSource() {
        return isActive() && !TextUtils.isEmpty(sourceId);
    }

    public String getCurrentText() {
        // Empty unless a sentence is being spoken or is paused, so the idle, preparing and error
        // states show nothing.
        if (sentenceIndex >= 0 && sentenceIndex < sentences.size() && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            return sentences.get(sentenceIndex);
        }
        return "";
    }

    public String currentText() {
        return getCurrentText();
    }

    public String getPendingKey() {
        return current == null ? "" : current.getKey();
    }

    // ---- state ----

    public boolean isPlaying() {
        // Preparing counts as playing, so a reading that is waiting for the engine is reported as
        // running.
        return state == STATE_PLAYING || state == STATE_PREPARING;
    }

    public boolean isSpeaking() {
        // Also true while paused. stop uses this to decide whether to notify listeners.
        return state == STATE_PLAYING || state == STATE_PREPARING || state == STATE_PAUSED;
    }

    public boolean isRunning() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isLoading() {
        return state == STATE_PREPARING;
    }

    public boolean isPending() {
        return state == STATE_PREPARING;
    }

    /** An item has been read (split into sentences); it stays prepared after its end, a stop or an engine error. */
    public boolean isPrepared() {
        return current != null && !sentences.isEmpty();
    }

    public boolean isLoaded() {
        return isPrepared();
    }

    public boolean isReady() {
        return current != null && isSpeaking();
    }

    /** True while there is something in the player (playing, paused or preparing). */
    public boolean isActive() {
        return current != null && isSpeaking();
    }

    /** True after a finished item while the player goes on with the next one. */
    public boolean isContinuing() {
        return state == STATE_PREPARING || state == STATE_PLAYING;
    }

    public boolean hasError() {
        return hasError;
    }

    /** The app's audio player (recorded readings) is playing. */
    public boolean isAudioPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    public boolean isPremium() {
        return false;
    }

    public int cacheLimit() {
        return 0;
    }

    public int maxQueue() {
        return 0;
    }

    public int pendingCount() {
        // Counts the sentences not yet finished, the current one included: with 8 sentences at
        // index 3 this is 5.
        return current == null ? 0 : Math.max(0, sentences.size() - sentenceIndex);
    }

    public int getRetryCount() {
        return 0;
    }

    // ---- progress ----

    public int getProgressPercent() {
        if (sentences.isEmpty()) {
            return 0;
        }
        // While the end of an item is being reported, 100 is returned.
        if (state == STATE_COMPLETED) {
            return 100;
        }
        // Based on finished sentences: 3 of 8 done gives 3*100/8 = 37 with integer division.
        return Math.min(100, sentenceIndex * 100 / sentences.size());
    }

    /** Estimated position in ms (characters already read at the reading speed). */
    public long getPosition() {
        // For example, finished sentences of 6 and 8 characters give 14 × 250 = 3500 ms. The
        // sentence in progress adds nothing until it ends.
        long chars = 0;
        for (int i = 0; i < sentenceIndex && i < sentences.size(); i++) {
            chars += sentences.get(i).length();
        }
        return chars * MS_PER_CHAR;
    }

    public int getCurrentPosition() {
        return (int) getPosition();
    }

    /** Estimated duration in ms of the current item. */
    public long getDuration() {
        // Counts all sentences of the last split text. Before any reading the list is empty and
        // this returns 0.
        long chars = 0;
        for (String s : sentences) {
            chars += s.length();
        }
        return chars * MS_PER_CHAR;
    }

    // ---- controls ----

    public void pause() {
        if (state != STATE_PLAYING && state != STATE_PREPARING) {
            return;
        }
        // Bumping the session makes any late callback of the stopped utterance a no-op.
        session++;
        playWhenReady = false;
        if (tts != null) {
            tts.stop();
        }
        // sentenceIndex stays, so resume speaks the interrupted sentence again from its beginning.
        state = STATE_PAUSED;
        for (PlaybackListener l : listeners) {
            l.onPause();
            l.onPlayingChanged(false);
        }
        notifyNotification();
    }

    public void resume() {
        if (state != STATE_PAUSED) {
            // When not paused, every state except playing (preparing included) restarts the
            // current item from its first sentence.
            if (state != STATE_PLAYING && current != null) {
                speakCurrent();
            }
            return;
        }
        // Without a ready engine the player waits in PREPARING. onEngineInit then starts the
        // sentence, because playWhenReady is set.
        state = ttsReady ? STATE_PLAYING : STATE_PREPARING;
        playWhenReady = true;
        for (PlaybackListener l : listeners) {
            l.onResume();
            l.onPlayingChanged(true);
        }
        if (ttsReady) {
            speakSentence(++session);
        }
        notifyNotification();
    }

    public void playOrPause() {
        if (isPaused()) {
            resume();
        } else if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void togglePause() {
        playOrPause();
    }

    public void stop() {
        // Listeners hear about the stop only when something was playing, paused or preparing.
        boolean wasActive = isSpeaking();
        stopSpeaking();
        state = STATE_IDLE;
        // The sentences remain, so isPrepared stays true and getDuration still reflects the item.
        sentenceIndex = 0;
        if (wasActive) {
            for (PlaybackListener l : listeners) {
                l.onStateChanged(false);
                l.onSpeechStateChanged(true);
                l.onPlayingChanged(false);
                l.onComplete(false);
            }
        }
        PlaybackNotifier.getInstance().clearNotification();
    }

    public void stopPlayback() {
        stop();
    }

    /** Stops and frees the engine; the queue stays. */
    public void release() {
        stop();
        // With tts null, the next reading builds a new engine in ensureEngine.
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ttsReady = false;
            ttsFailed = false;
        }
    }

    public void next() {
        playNext();
    }

    public void previous() {
        playPrevious();
    }

    public void skipNext() {
        playNext();
    }

    public void skipPrevious() {
        playPrevious();
    }

    public void playNext() {
        int next = nextIndex(true);
        // With no next item (list mode at the end of the queue, or an empty queue) the player
        // stops.
        if (next < 0) {
            stop();
            return;
        }
        playAt(next);
    }

    public void playPrevious() {
        if (playlist.isEmpty()) {
            return;
        }
        int prev;
        // Random mode may pick the current item again. Otherwise the index wraps from the first
        // item to the last.
        if (playMode == MODE_RANDOM && playlist.size() > 1) {
            prev = random.nextInt(playlist.size());
        } else {
            prev = currentIndex - 1;
            if (prev < 0) {
                prev = playlist.size() - 1;
            }
        }
        playAt(prev);
    }

    // ---- sleep timer ----

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long time) {
        remainingTime = time;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long time) {
        savedTime = time;
    }

    /** Counts remainingTime down once a second; when it ends the player pauses. */
    public void startTiming() {
        // Removing any pending tick first keeps two countdowns from running at once when the timer
        // is restarted.
        handler.removeCallbacks(timingTick);
        if (remainingTime <= 0) {
            return;
        }
        // The deadline is fixed on the uptime clock, so each tick recomputes the time left instead
        // of subtracting a second, and late ticks add no drift.
        timingEnd = android.os.SystemClock.uptimeMillis() + remainingTime;
        timingTick.run();
    }

    private final Runnable timingTick = new Runnable() {
        @Override
        public void run() {
            long left = timingEnd - android.os.SystemClock.uptimeMillis();
            // When time is up the player pauses (a no-op unless it is playing or preparing) and
            // the listener hears onFinish.
            if (left <= 0) {
                remainingTime = 0;
                pause();
                if (timingListener != null) {
                    timingListener.onFinish();
                }
                return;
            }
            remainingTime = left;
            if (timingListener != null) {
                // Rounds up to whole seconds: 61500 ms left shows "01:02". Minutes are not wrapped
                // into hours, so 6000 s shows "100:00".
                long seconds = (left + 999) / 1000;
                timingListener.onTick(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            }
            // The last delay is cut to the time that is left, so the timer ends on time.
            handler.postDelayed(this, Math.min(1000L, left));
        }
    };

    public void stopTiming() {
        // Stopping also reports onFinish, so listeners handle both kinds of end with one callback.
        handler.removeCallbacks(timingTick);
        remainingTime = 0;
        if (timingListener != null) {
            timingListener.onFinish();
        }
    }

    // ---- engine ----

    private int indexOf(SpeechContent item) {
        // Looks up by List.indexOf first, then by matching a non-empty id, so a different object
        // for the same item still finds its queue entry.
        int index = playlist.indexOf(item);
        if (index < 0 && item != null && !TextUtils.isEmpty(item.getId())) {
            for (int i = 0; i < playlist.size(); i++) {
                if (TextUtils.equals(item.getId(), playlist.get(i).getId())) {
                    return i;
                }
            }
        }
        return index;
    }

    private void select(SpeechContent item) {
        int index = indexOf(item);
        if (index < 0) {
            // An unknown item replaces a single-item or empty queue and is appended to a longer
            // one. For example, a 3-item queue gets it at index 3.
            if (singleItem || playlist.isEmpty()) {
                playlist.clear();
            }
            playlist.add(item);
            index = playlist.size() - 1;
        }
        currentIndex = index;
        current = item;
    }

    private int nextIndex(boolean finished) {
        if (playlist.isEmpty()) {
            return -1;
        }
        // Repeat-one applies only to a finished item. playNext also passes true, so next in
        // repeat-one mode replays the current item.
        if (playMode == MODE_REPEAT_ONE && finished && currentIndex >= 0) {
            return currentIndex;
        }
        // Draws until the index differs from the current one. The loop ends because at least two
        // indexes exist.
        if (playMode == MODE_RANDOM && playlist.size() > 1) {
            int next;
            do {
                next = random.nextInt(playlist.size());
            } while (next == currentIndex);
            return next;
        }
        // In list mode, or random mode with one item, this is the following index, or -1 past the
        // end.
        int next = currentIndex + 1;
        return next < playlist.size() ? next : -1;
    }

    /** Splits a text into sentences at the Chinese and Western sentence marks and line breaks. */
    static List<String> splitSentences(String text) {
        List<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return out;
        }
        StringBuilder sb = new StringBuilder();
        // Example: "床前明月光，疑是地上霜。\n举头望明月" gives "床前明月光，疑是地上霜。" and "举头望明月". The comma does not
        // split, and the mark stays with its sentence.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                addSentence(out, sb);
                continue;
            }
            sb.append(c);
            if ("。！？；!?;".indexOf(c) >= 0) {
                addSentence(out, sb);
            }
        }
        addSentence(out, sb);
        return out;
    }

    private static void addSentence(List<String> out, StringBuilder sb) {
        // Trimming drops pieces that are only spaces, such as the gap between a mark and a line
        // break.
        String s = sb.toString().trim();
        if (!s.isEmpty()) {
            out.add(s);
        }
        sb.setLength(0);
    }

    /** Stops the engine but keeps the item and its place (startSpeaking reads it again). */
    public void stopSpeaking() {
        // The state is not changed here; callers set it after stopping.
        session++;
        playWhenReady = false;
        if (tts != null) {
            tts.stop();
        }
    }

    /** Reads the current item again from its start (after a change of voice or speed). */
    public void startSpeaking() {
        speakCurrent();
    }

    private void speakCurrent() {
        if (current == null) {
            return;
        }
        // Stopping first bumps the session, so callbacks of the previous reading cannot advance
        // the new one.
        stopSpeaking();
        hasError = false;
        sentences = splitSentences(current.getText());
        sentenceIndex = 0;
        // A text with no sentences is finished at once, which lets the queue move on to the next
        // item.
        if (sentences.isEmpty()) {
            state = STATE_COMPLETED;
            finishItem();
            return;
        }
        state = STATE_PREPARING;
        // The start is reported even while the engine is still initialising.
        for (PlaybackListener l : listeners) {
            l.onStart();
            l.onStateChanged(true);
            l.onPlayingChanged(true);
        }
        notifyNotification();
        // playWhenReady is set before ensureEngine because the init callback, posted to the
        // handler, checks it.
        playWhenReady = true;
        ensureEngine();
        if (ttsReady) {
            state = STATE_PLAYING;
            speakSentence(++session);
        }
    }

    /** Makes the engine once; an engine that failed is made again on the next reading. */
    private void ensureEngine() {
        // A working engine is reused; a failed one is shut down and replaced.
        if (tts != null && !ttsFailed) {
            return;
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ttsFailed = false;
        Context context = XichuangzhuApplication.appContext;
        if (context == null) {
            ttsFailed = true;
            onEngineError();
            return;
        }
        // Posting the result to the handler runs onEngineInit on the main thread, whatever thread
        // the engine calls back on.
        tts = new TextToSpeech(context, status -> handler.post(() -> onEngineInit(status)));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Posting keeps sentence handling on the main thread with the rest of the player
                // state.
                handler.post(() -> onSentenceDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                // A failed sentence is treated like a finished one, so reading skips to the next
                // sentence instead of stopping.
                handler.post(() -> onSentenceDone(utteranceId));
            }
        });
    }

    private void onEngineInit(int status) {
        // tts is null when release ran before the engine finished starting.
        if (status != TextToSpeech.SUCCESS || tts == null) {
            ttsFailed = true;
            onEngineError();
            return;
        }
        tts.setLanguage(Locale.CHINESE);
        applySpeed();
        ttsReady = true;
        // Reading starts only if it is still wanted: a pause or stop in the meantime clears
        // playWhenReady or changes the state.
        if (playWhenReady && state == STATE_PREPARING) {
            state = STATE_PLAYING;
            speakSentence(++session);
        }
    }

    private void onEngineError() {
        LogUtils.log(TAG, "speech engine unavailable");
        hasError = true;
        // The current item and its sentences stay. Because ttsFailed is set on every path here,
        // the next reading rebuilds the engine.
        state = STATE_ERROR;
        playWhenReady = false;
        for (PlaybackListener l : listeners) {
            l.onSpeechStateChanged(true);
            l.onPlayingChanged(false);
            l.onComplete(false);
        }
        PlaybackNotifier.getInstance().clearNotification();
    }

    /** Reading speed from the settings: "voice_speed" 0..100, 50 being normal. */
    private void applySpeed() {
        Context context = XichuangzhuApplication.appContext;
        if (tts == null || context == null) {
            return;
        }
        try {
            String speed = AppPrefs.getString3(context, "voice_speed");
            if (!TextUtils.isEmpty(speed)) {
                float value = Float.parseFloat(speed);
                // 50 maps to the normal rate 1.0, 100 to 2.0 and 25 to 0.5. Zero or negative
                // values fall back to 1.0, and an empty setting leaves the engine's rate as it is.
                tts.setSpeechRate(value > 0 ? value / 50f : 1f);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    private void speakSentence(int forSession) {
        // Does nothing for a call from an older session, a released engine or an index past the
        // end.
        if (forSession != session || tts == null || sentenceIndex >= sentences.size()) {
            return;
        }
        String text = sentences.get(sentenceIndex);
        int index = sentenceIndex;
        for (PlaybackListener l : listeners) {
            l.onTextChanged(index, text);
            l.onSpeechText(index, text);
            l.onSegmentChanged(index);
        }
        // QUEUE_FLUSH replaces anything the engine still has queued. The id "session:index", e.g.
        // "7:2", lets onSentenceDone tell current callbacks from old ones.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, forSession + ":" + index);
    }

    private void onSentenceDone(String utteranceId) {
        // Only callbacks of the current session count, and only while playing. After a pause the
        // state is PAUSED, so a late callback is dropped.
        if (utteranceId == null || !utteranceId.startsWith(session + ":") || state != STATE_PLAYING) {
            return;
        }
        sentenceIndex++;
        int progress = getProgressPercent();
        for (PlaybackListener l : listeners) {
            l.onProgress(progress);
            l.onSpeechProgress(sentenceIndex);
        }
        if (sentenceIndex < sentences.size()) {
            speakSentence(session);
            return;
        }
        state = STATE_COMPLETED;
        finishItem();
    }

    private void finishItem() {
        // Auto-advance is skipped when autoPlay is off. It is also skipped when this item had no
        // sentences and either repeat-one is on or no queued item has any text. Without that
        // check, empty items would restart each other in an endless loop.
        int next = autoPlay && !(sentences.isEmpty() && (playMode == MODE_REPEAT_ONE || !hasSpeakableItem()))
                ? nextIndex(true) : -1;
        if (next >= 0) {
            // The listeners see "continuing" (preparing) while the next item starts.
            state = STATE_PREPARING;
            for (PlaybackListener l : listeners) {
                l.onComplete(false);
            }
            // A listener may stop or pause the player from onComplete(false). The state is then no
            // longer PREPARING, and the next item is not started.
            if (state == STATE_PREPARING) {
                playAt(next);
            }
            return;
        }
        // COMPLETED during these callbacks makes getProgressPercent report 100; the player returns
        // to IDLE afterwards.
        state = STATE_COMPLETED;
        for (PlaybackListener l : listeners) {
            l.onComplete(true);
            l.onCompleted();
            l.onSpeechStateChanged(true);
            l.onPlayingChanged(false);
        }
        state = STATE_IDLE;
        PlaybackNotifier.getInstance().clearNotification();
    }

    private boolean hasSpeakableItem() {
        for (SpeechContent item : playlist) {
            // Splits each item's text, so the cost grows with the size of the queue.
            if (!splitSentences(item.getText()).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void notifyNotification() {
        // A notification failure is logged and swallowed, so it cannot interrupt playback.
        try {
            PlaybackNotifier.getInstance().showNotification();
        } catch (RuntimeException e) {
            LogUtils.log(TAG, "notification: " + e);
        }
    }
}
