/*
 * Shows the track that the shared AudioPlayer singleton is playing, with previous, play/pause and
 * next buttons, on the swipe-to-dismiss screen of ScreenBaseActivity. onCreate sets up the base
 * views first. initViews then reads the player's playlist and current audio, and closes the screen
 * if either is missing. Last, a local broadcast receiver is registered. Player broadcasts drive
 * later updates: a prepared track rebinds the title, author and text and fetches a new background,
 * and a play/pause event resyncs the icon. On destroy, the playlist and current index are written
 * to preferences.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.util.List;

public class ScreenAudioActivity extends ScreenBaseActivity implements View.OnClickListener {

    private AudioPlayer player;
    private List<AudioModel> playList;
    private AudioModel currentAudio;
    private TextView titleView, artistView, contentText;
    private ImageView prevButton, nextButton, playPauseButton;
    /**
     * Set in registerReceiver and checked for null in onDestroy before unregistering from
     * LocalBroadcastManager.
     */
    private PlaybackReceiver receiver;

    /**
     * Returns without action at index 0, so previous never wraps round to the end of the list.
     */
    private void playPrevious() {
        LogUtils.e("do---last");

        if(player.getCurrentIndex()==0){
            return;
        }
       player.playPrevious();
    }

    /**
     * Only asks the player to advance and always returns true; the new track's details are bound
     * later, when the prepared broadcast arrives.
     */
    private boolean playNext() {

        LogUtils.e("do---next");
        player.playNext();
        return true;
    }
    /**
     * The play icon shows while the player is idle and the pause icon while it plays, so the
     * button shows what a tap would do.
     */
    private void updatePlayIcon() {
        if(!player.isPlaying()){
            playPauseButton.setImageResource(R.drawable.ic_play_24);
        }else{
            playPauseButton.setImageResource(R.drawable.ic_pause_24);
        }
    }
    /**
     * Must run after setContentView. If the playlist is null or empty, or there is no current
     * audio, the activity finishes and returns before any view is looked up, so the view fields
     * stay null.
     */
    private void initViews() {
        player = AudioPlayer.getInstance();
        playList = player.getPlayList();
        if (playList != null)
            currentAudio = player.getCurrentAudio();
        if (playList == null || playList.size() == 0 || currentAudio == null) {
            finish();
            return;
        }
        titleView = findViewById(R.id.m_title);
        artistView = findViewById(R.id.m_dynasty);
        contentText = findViewById(R.id.m_content);
        prevButton = findViewById(R.id.m_prev);
        playPauseButton = findViewById(R.id.m_play_pause);
        nextButton = findViewById(R.id.m_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        if(player.isPlaying()){
            playPauseButton.setImageResource(R.drawable.ic_pause_24);
        }else{
            playPauseButton.setImageResource(R.drawable.ic_play_24);
        }
        bindTrackInfo(); // 初始化绑定当前播放的音乐，后续外部监听通知
    }

    /**
     * Only the prepared, error, play/pause and destroy-screen actions cause work in
     * PlaybackReceiver; the other registered actions are received with no effect.
     */
    private void registerReceiver() {
        receiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        filter.addAction("ACTION_OPT_MUSIC_LAST");
        filter.addAction("ACTION_OPT_MUSIC_PREPARED");
        filter.addAction("ACTION_OPT_MUSIC_COMMPLETE");
        filter.addAction("ACTION_OPT_MUSIC_BUFFERING");
        filter.addAction("ACTION_OPT_MUSIC_ERROR");
        filter.addAction("ACTION_OPT_MUSIC_ADD");
        filter.addAction("ACTION_DESTROY_SCREEN");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * 当前正在播放改变
     */
    private void refreshTrack() {
        // A prepared broadcast is taken to mean playback is starting, so the pause icon is set
        // before the new track is read.
        playPauseButton.setImageResource(R.drawable.ic_pause_24);
        currentAudio = player.getCurrentAudio();
        if (currentAudio == null) {
            return;
        }
        bindTrackInfo();
        // Each track change asks for a new background; loadBackgroundImage ignores the call while
        // an earlier fetch is still pending.
        loadBackgroundImage();
    }

    /**
     * Requires a non-null currentAudio. The artist line reads "[dynasty] author" and is hidden
     * whenever the dynasty is empty, even if an author exists. When the content is null, the
     * earlier text is left in place.
     */
    private void bindTrackInfo() {
        titleView.setText(currentAudio.getWorkTitle());
        if(!TextUtils.isEmpty(currentAudio.getWorkDynasty())){
            artistView.setVisibility(View.VISIBLE);
            artistView.setText("["+currentAudio.getWorkDynasty() +"] "+ currentAudio.getWorkAuthor());
        }else{
            artistView.setVisibility(View.GONE);
        }

        String xContent = currentAudio.getWorkContent();
        if (xContent == null) {
            return;
        }
        xContent = CommonUtils2.collapseBlankLines(xContent);
        // In "html" layout, CRLF pairs become <br /> because HTML ignores raw line breaks. Other
        // layouts strip \r and keep plain \n breaks. "indent" adds a 60 px first-line margin to
        // every paragraph and aligns left. "center" and any other value center the text.
        if ("html".equals(currentAudio.getWorkLayout())) {
            xContent = xContent.replace("\r\n", "<br />");
            contentText.setText(Html.fromHtml(xContent));
        } else {
            xContent = xContent.replaceAll("\r", "");
            contentText.setText(xContent);
            if ("indent".equals(currentAudio.getWorkLayout())) {
                SpannableStringBuilder ss = new SpannableStringBuilder(xContent);
                ss.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentText.setText(ss);
                contentText.setGravity(Gravity.LEFT);
            } else if ("center".equals(currentAudio.getWorkLayout())) {
                contentText.setGravity(Gravity.CENTER);
            } else {
                contentText.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons show a toast instead of acting when the playlist is null or empty.
        switch (v.getId()) {
            case R.id.m_prev:
                if (playList == null || playList.size() == 0)
                    ToastUtils.show("列表为空");
                else
                    playPrevious();
                break;
            case R.id.m_next:
                if (playList == null || playList.size() == 0)
                    ToastUtils.show("列表为空");
                else
                    playNext();
                break;
            case R.id.m_play_pause:
                if (playList == null || playList.size() == 0)
                    ToastUtils.show("列表为空");
                else if (AudioPlayer.playMode == 1) {
                    // In playMode 1, the button calls playAt with the current index instead of
                    // toggling.
                    player.playAt(player.getCurrentIndex());
                } else {
                    // The icon is chosen from the state before togglePlayback: a playing player
                    // gets the play icon because this tap is about to pause it.
                    if (player.isPlaying()) {
                        playPauseButton.setImageResource(R.drawable.ic_play_24);
                    }else{
                        playPauseButton.setImageResource(R.drawable.ic_pause_24);
                    }
                    player.togglePlayback();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_music);
        LogUtils.e("ScreenAudio====");
        initBaseViews();
        initViews();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // player is assigned in initViews before any early finish, so it is set here even when the
        // screen closed at once.
        ObjectPrefs.putObject(this,playList,"AUDIO_PLAY_LIST");
        AppPrefs.putInt(this,"AUDIO_PLAY_POSITION",player.getCurrentIndex());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the handlers can touch views directly.
     */
    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_OPT_MUSIC_PREPARED".equals(action)) {
                LogUtils.e("prep---p");
                refreshTrack();
            } else if ("ACTION_OPT_MUSIC_BUFFERING".equals(action)) {

            } else if ("ACTION_OPT_MUSIC_ERROR".equals(action)) {
                ToastUtils.show("播放错误,请检查网络");
                // After an error toast, playback skips to the next track.
                playNext();
            } else if ("ACTION_OPT_MUSIC_PLAYORPAUSE".equals(action)) {
               updatePlayIcon();
            } else if ("ACTION_DESTROY_SCREEN".equals(action)) {
                // Lets other components close this screen by broadcasting ACTION_DESTROY_SCREEN.
                finish();
            }
        }
    }
}
