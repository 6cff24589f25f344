/*
 * Runs the full-screen player for the playlist held by the AudioPlayer singleton. A pager shows
 * one AudioContentView per queued item, the controls drive the player, and a one-second Handler
 * tick moves the seek bar forward between updates from the player. Playback state reaches the
 * screen as local broadcasts handled by MusicReceiver, and voice changes arrive through EventBus
 * and the voice-selection result launcher. A skip calls lockScrollAndStop, which freezes paging
 * and spins the play button until the prepared broadcast calls onPlaybackPrepared. Post data
 * (likes, comments, collect flag) is fetched from cloud functions into likePostsById, keyed by
 * post id, and the post actions do nothing when the current item has no entry there.
 */
package com.daltetec.com.xichuangzhu.audios;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.CozeTtsManager;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.MyAudio;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.LocalAudioCache;
import com.daltetec.com.xichuangzhu.widget.AudioContentView;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.PlaylistDialog;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.umeng.analytics.MobclickAgent;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayActivity extends AppCompatActivity implements View.OnClickListener {
    // 进度更新消息
    public static final int MSG_PROGRESS = 0;
    /**
     * The singleton is shared with the rest of the app, so the screen reads its playlist, index
     * and state instead of keeping its own copies of them.
     */
    private AudioPlayer player;
    /**
     * Set from player.getPlaylist() in onCreate. The pager count, the playlist dialog and item
     * removal all use this list, and onItemRemove calls player.refreshQueue() after removing from
     * it.
     */
    private List<AudioModel> audioList;
    /**
     * Read once in onCreate. The seek bar and loop-mode code query the player directly.
     */
    private boolean isShuffle;
    /**
     * Set from the player by refreshCurrentAudio. updateProgressMax and showMoreMenu read it
     * without a null check, so it must be set before they run; onCreate returns early when it is
     * null.
     */
    private AudioModel currentAudio;
    private PlaylistDialog playlistDialog;

    /**
     * Spins the play button while the next item prepares. It is created on the first skip,
     * restarted by later skips, and cancelled in onPlaybackPrepared, which also resets the
     * button's rotation to 0.
     */
    private ObjectAnimator playRotateAnimator;
    /**
     * Turns the cover once every 18 seconds without end. It is paused and resumed rather than
     * rebuilt, so the cover keeps its angle across pauses.
     */
    private ObjectAnimator coverRotateAnimator;

    ImageView playlistButton;
    private ImageView loopModeButton;
    private NoScrollViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private ImageView backButton, shareButton;
    private TextView titleText;
    private TextView currentTimeText, totalTimeText;
    private ImageView prevButton, playButton, nextButton;
    private SeekBar progressBar;
    private FrameLayout coverLayout;
    private CircleImageView coverImage;
    private ImageView likeIcon;
    private TextView likesCountText, commentsCountText;
    private LinearLayout likeLayout, commentLayout, vipLayout, moreLayout;
    private ImageView collectButton;
    /**
     * Maps a post's object id to its fetched LikePost, and lookups use AudioModel.getPostId().
     * loadPostsForList and loadLastAudioPost both fill it, and a later fetch of the same id
     * replaces the earlier entry.
     */
    private HashMap<String, LikePost> likePostsById = new HashMap<>();
    /**
     * Holds the non-empty post ids of the list, gathered in loadPostsForList for the batch
     * request.
     */
    private List<String> objectIds = new ArrayList<>();
    /**
     * True from a skip until the prepared broadcast arrives. While it is set, the prev and next
     * buttons and playlist item play are ignored and the pager cannot be swiped.
     */
    private boolean isScrollLocked = false;
    private boolean isInitialized = false;
    private int currentIndex = 0;
    /**
     * Registered in onCreate through registerPlaybackReceiver and unregistered in onDestroy.
     */
    private MusicReceiver receiver;

    // Agent UI
    private LinearLayout avatarLayout;
    private CircleImageView agentAvatar;
    private TextView agentNameText;
    private ImageView agentIcon;
    /**
     * Registered only when onCreate gets past its playlist checks. That is also the only path that
     * installs the avatar click listener that launches it.
     */
    private ActivityResultLauncher<Intent> voiceSelectLauncher;

    /**
     * Wraps the base context with the app's chosen locale, so resources resolve in that language
     * from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the app locale at the Activity level
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Re-applies the app locale on every call, so each string and resource lookup follows the
     * chosen language.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);
        return res;
    }

    /**
     * After the default back handling, this starts the main screen when it is not running, so
     * leaving the player lands inside the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtils2.isActivityRunning(this, ActivityRouter.getMainActivityClass(this))) {
            startActivity(ActivityRouter.newMainIntent(this));
        }
    }

    /**
     * The locale goes into the new configuration before super handles it, and the resources are
     * then refreshed from super.getResources() so the override above is not involved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    /**
     * Sets up playback UI only when the player has a non-empty playlist and a current item.
     * Otherwise the layout is shown with no views bound, no receiver and no pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that its attributes
        // apply to the inflated layout.
        setTheme(R.style.Theme_XCZ_Agent);
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // 状态栏与背景色
        StatusBarDarkMode.makeStatusBarTransparent(this);
        // Starts with a fixed dark background; applyVoiceAvatar later applies the voice's colour.
        VoiceColorUtils.applyBgColor(this, 0xFF333333);

        setContentView(R.layout.activity_audio_player);

        // Registration happens before the early returns below, so onEvent can receive events even
        // when the screen has no playlist; onDestroy unregisters in every case.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        player = AudioPlayer.getInstance();
        audioList = player.getPlaylist();
        isShuffle = player.isShuffle();
        if (audioList == null) {
            return;
        }
        currentAudio = player.getCurrentAudio();
        // With an empty list or no current item, nothing below runs, so no listeners, receiver,
        // pager or progress callback exist.
        if (audioList == null || audioList.size() == 0 || currentAudio == null) {
            return;
        }

        // 注册 Activity Result API，用于接收从选择列表返回的朗诵者参数
        voiceSelectLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                    @Override
                    public void onActivityResult(androidx.activity.result.ActivityResult result) {
                        // The result can arrive after the activity has started finishing, and then
                        // no views are touched.
                        if (isFinishing() || isDestroyed()) return;
                        if (result.getResultCode() != RESULT_OK) return;
                        Intent data = result.getData();
                        if (data == null) return;
                        String name = data.getStringExtra("name");
                        String avatarUrl = data.getStringExtra("avatarUrl");
                        String bgColorHex = data.getStringExtra("bgColorHex");
                        if (agentNameText != null) {
                            agentNameText.setText(TextUtils.isEmpty(name) ? "" : name);
                        }
                        // Freezes paging and shows the spinning play button before the replay; the
                        // prepared broadcast undoes this.
                        lockScrollAndStop();

                        // 使用参数播放当前打开的音频（优先 AudioPlayer 当前音频，兜底本地 currentAudio）
                        AudioModel audio = AudioPlayer.getInstance().getCurrentAudio();
                        if (audio == null) {
                            audio = currentAudio;
                        }
                        if (audio != null) {
                            CozeTtsManager.playAudio(AudioPlayActivity.this, audio);
                        }


                        // 应用头像 & 背景色
                        applyVoiceAvatar(avatarUrl, bgColorHex);
                    }
                }
        );

        registerPlaybackReceiver();
        // initView assigns viewPager and the other views that setupViewPager and the receiver's
        // handlers use. Inside it, refreshCurrentAudio already calls viewPager.setCurrentItem
        // before any adapter is set.
        initView();
        setupViewPager();
        // The player calls back to rebuild the pages; onDestroy clears this so the singleton stops
        // calling into a destroyed screen.
        player.setProgressCallback(() -> refreshPager());
        loadPostsForList();
    }

    /**
     * Turns local playback broadcasts into UI updates. Actions that are in the filter but not
     * matched here, such as the LAST and COMMPLETE ones, do nothing.
     */
    private class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only brings the UI in line with player.isPlaying(); playback itself is not toggled
            // here.
            if ("ACTION_OPT_MUSIC_PLAYORPAUSE".equals(action)) {
                togglePlayPause();
            } else if ("ACTION_OPT_MUSIC_ADD".equals(action)) {
                LogUtils.log("prep---add");
                // viewPager is null until initView assigns it.
                if (viewPager != null) {
                    loadLastAudioPost();
                }
            } else if ("ACTION_OPT_MUSIC_PREPARED".equals(action)) {
                LogUtils.log("prep---p");
                onPlaybackPrepared();
            } else if ("ACTION_OPT_MUSIC_BUFFERING".equals(action)) {
                int buffer = intent.getIntExtra("buffer", 0);
                updateBufferProgress(buffer);
            } else if ("ACTION_OPT_MUSIC_ERROR".equals(action)) {
                // After the toast, skipToNext locks paging and asks the player for the next item.
                ToastUtils.showMessage("播放错误,请检查网络");
                skipToNext();
            }
        }
    }

    /**
     * Fetches the post for the list's last item only and merges it into likePostsById, leaving the
     * entries of earlier items as they are. The list must not be empty, since get(size - 1) throws
     * on an empty list.
     */
    private void loadLastAudioPost() {
        AudioModel lastItem = audioList.get(audioList.size() - 1);
        Map<String, Object> params = new HashMap<>();
        String[] postIds = new String[]{lastItem.getPostId()};
        params.put("objectIds", postIds);
        // The "tr" flag is true exactly when the application's text mode is "2".
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));

        CloudApi.callFunctionList("getPostsByIds2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> result, LCException e) {
                // A null result leaves the map unchanged; the exception is not inspected.
                if (result == null) return;
                Iterator<LikePost> iterator = result.iterator();

                while (iterator.hasNext()) {
                    LikePost object = iterator.next();
                    likePostsById.put(object.getObjectId(), object);
                }
                // Redraws the like area for whichever item is current, which need not be the item
                // just fetched.
                refreshLikeState();
            }

        });
    }

    /**
     * 应用当前朗诵者的头像与背景色主题
     */
    private void applyVoiceAvatar(String avatarUrl, String bgColorHex) {
        // An empty avatarUrl falls back to the stored "voice_avatar_url" preference; bgColorHex is
        // passed on as given and may be null.
        String url = TextUtils.isEmpty(avatarUrl) ? AppPrefs.getString3(this, "voice_avatar_url") : avatarUrl;
        new VoiceColorUtils().applyVoiceBg(this, url, bgColorHex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes any queued tick so the handler stops writing to the seek bar after destroy.
        stopProgressUpdates();
        if (coverRotateAnimator != null) {
            coverRotateAnimator.cancel();
        }
        if (playRotateAnimator != null) {
            playRotateAnimator.cancel();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (player != null) {
            player.setProgressCallback(null);
        }
        // Saves the list and the player's index under "AUDIO_PLAY_LIST" and "AUDIO_PLAY_POSITION".
        ObjectPrefs.putObject(this, audioList, "AUDIO_PLAY_LIST");
        AppPrefs.putInt(this, "AUDIO_PLAY_POSITION", player.getCurrentIndex());
        LogUtils.log("AudioPlayActivity---Des");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        LogUtils.logTagged("onEvent", "event" + eventModel);
        // Only TYPE_CHANGE_AUDIO_VOICE events are handled, and their object must be a MyAudio. A
        // local file plays at once through CozeTtsManager; otherwise the item is appended to the
        // player's queue.
        if (eventModel.type == EventModel.TYPE_CHANGE_AUDIO_VOICE) {
            MyAudio audioItem = (MyAudio) eventModel.object;
            if (audioItem != null) {
                // Only the urls, title, content, dynasty and author are copied into the new item,
                // which is tagged "post".
                AudioModel musicInfo = new AudioModel();
                musicInfo.setTag("post");
                musicInfo.setLocalAudioUrl(audioItem.getLocalAudioUrl());
                musicInfo.setAudioUrl(audioItem.getAudioUrl());
                musicInfo.setWorkTitle(audioItem.getTitle());
                musicInfo.setWorkContent(audioItem.getContent());
                musicInfo.setWorkDynasty(audioItem.getDynasty());
                musicInfo.setWorkAuthor(audioItem.getAuthor());
                if (!TextUtils.isEmpty(audioItem.getLocalAudioUrl())) {
                    CozeTtsManager.playAudio(this, musicInfo);
                } else {
                    AudioPlayer.getInstance().addToQueue(musicInfo);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sends ACTION_DESTROY_SCREEN to local receivers and then syncs the play button, cover and
     * tick with the player. playButton is null when onCreate returned early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_DESTROY_SCREEN"));
        if (playButton != null) {
            togglePlayPause();
        }
    }

    /**
     * Pausing keeps the current angle for resumption; nothing happens if the rotation was never
     * started.
     */
    private void pauseCoverRotation() {
        if (coverRotateAnimator != null) {
            coverRotateAnimator.pause();
        }
    }

    /**
     * Marks the post as checked before the request is sent, so refreshLikeState asks the server at
     * most once per post. A failed call leaves the mark in place and the flag unchanged.
     */
    private void checkCollectState(LikePost likePost) {
        likePost.put("hasChecked", true);
        Map<String, Object> params = new HashMap<>();
        params.put("postId", likePost.getObjectId());
        CloudApi.callFunction("checkCollectPost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null) {
                    boolean collect = (boolean) object;
                    LogUtils.log("collect:" + collect);
                    likePost.setCollected(collect);
                    updateCollectIcon(likePost);
                }
            }
        });
    }


    /**
     * Resumes an existing animator, which has no effect unless it is paused; the first call
     * creates and starts it.
     */
    private void startCoverRotation() {
        if (coverRotateAnimator != null) {
            coverRotateAnimator.resume();
        } else {
            coverRotateAnimator = ObjectAnimator.ofFloat(coverLayout, "rotation", 0f, 360f);
            coverRotateAnimator.setDuration(18000);
            coverRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            coverRotateAnimator.setInterpolator(new LinearInterpolator());
            coverRotateAnimator.start();
        }
    }

    /**
     * Runs before every skip or replay request. The locked state lasts until onPlaybackPrepared
     * clears it.
     */
    private void lockScrollAndStop() {
        isScrollLocked = true;
        viewPager.setNoScroll(true);
        stopProgressUpdates();
        startPlayButtonRotation();
        pauseCoverRotation();
    }

    /**
     * Sends a guest to login. Otherwise it calls uncollectPost or collectPost depending on the
     * local flag, and updates the flag and icon only after the server reports success; a failure
     * only shows a toast.
     */
    private void toggleCollect(LikePost likePost) {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (likePost.getCollected()) {
            Map<String, Object> params = new HashMap<>();
            params.put("postId", likePost.getObjectId());
            CloudApi.callFunction("uncollectPost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e == null) {
                        likePost.setCollected(false);
                        ToastUtils.showMessage("取消收藏成功！");
                        updateCollectIcon(likePost);
                        return;
                    }
                    ToastUtils.showMessage("取消收藏失败，请重试！");
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("postId", likePost.getObjectId());
            CloudApi.callFunction("collectPost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e == null) {
                        likePost.setCollected(true);
                        ToastUtils.showMessage("收藏成功！");
                        updateCollectIcon(likePost);
                        return;
                    }
                    ToastUtils.showMessage("收藏失败，请重试！");
                }
            });
        }
    }

    /**
     * Locks the screen before asking the player to move back, so the prepared broadcast can unlock
     * it.
     */
    private void skipToPrevious() {
        LogUtils.log("do---last");
        lockScrollAndStop();
        player.playPrevious();
    }

    /**
     * The checks run in order: logged in, phone bound, a current item, and a fetched post for it.
     * Any failing check ends the method with no request.
     */
    private void toggleLike() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }
        if (player.getCurrentAudio() == null) {
            return;
        }
        LikePost likePost = likePostsById.get(player.getCurrentAudio().getPostId());
        if (likePost == null) {
            return;
        }
        // A post not yet liked is liked; otherwise it is unliked.
        if (!likePost.isLiked()) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", LCUser.getCurrentUser().getObjectId());
            params.put("postId", likePost.getObjectId());
            CloudApi.callFunction("likePost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e == null && object != null) {
                        // Success requires the returned map's "succeeded" entry to be
                        // Boolean.TRUE. The count text is not rewritten here; it shows the changed
                        // count at the next refreshLikeState.
                        boolean success = Boolean.TRUE.equals(((Map) object).get("succeeded"));
                        if (success) {
                            likePost.increment("likesCount");
                            likeIcon.setImageResource(R.drawable.ic_favorite_on_outlined);
                            bounceView(likeIcon);
                            likePost.setLiked(true);
                        }
                    }
                }
            });
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("postId", likePost.getObjectId());
        CloudApi.callFunction("unlikePost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    boolean success = Boolean.TRUE.equals(((Map) object).get("succeeded"));
                    if (success) {
                        likeIcon.setImageResource(R.drawable.ic_favorite_outlined);
                        likePost.setLiked(false);
                        likePost.increment("likesCount", -1);
                    }
                }
            }
        });
    }

    /**
     * Mirrors skipToPrevious for the next item.
     */
    private boolean skipToNext() {
        LogUtils.log("do---next");
        lockScrollAndStop();
        player.playNext();
        return true;
    }

    /** The play button's icon and its word: tb_stop (playing) reads 暂停, tb_play reads 播放. */
    private void showPlayButton(int icon) {
        playButton.setImageResource(icon);
        ((TextView) findViewById(R.id.play_button_word)).setText(icon == R.drawable.tb_stop ? R.string.xf_speech_string_092c : R.string.xf_speech_string_0928);
    }

    /**
     * Changes only the UI to match player.isPlaying(). When stopped, it records the player's
     * index, stops the tick, shows the play icon and pauses the cover.
     */
    private void togglePlayPause() {
        if (!player.isPlaying()) {
            currentIndex = player.getCurrentIndex();
            stopProgressUpdates();
            showPlayButton(R.drawable.tb_play);
            pauseCoverRotation();
        } else {
            startProgressUpdates();
            showPlayButton(R.drawable.tb_stop);
            startCoverRotation();
        }
    }

    /**
     * Sends one batch request for all post ids in the list. Items without a post id get no map
     * entry, so their share button stays hidden. objectIds is a field and keeps what it gathered,
     * and this runs only from onCreate.
     */
    private void loadPostsForList() {
        Iterator<AudioModel> iterator = audioList.iterator();

        while (iterator.hasNext()) {
            AudioModel item = iterator.next();
            if (!TextUtils.isEmpty(item.getPostId())) {
                objectIds.add(item.getPostId());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("objectIds", objectIds);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));

        CloudApi.callFunctionList("getPostsByIds2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> result, LCException e) {
                if (result == null) return;
                Iterator<LikePost> postIterator = result.iterator();

                while (postIterator.hasNext()) {
                    LikePost object = postIterator.next();
                    likePostsById.put(object.getObjectId(), object);
                }
                refreshLikeState();
            }

        });
    }

    /**
     * Re-reads the current item from the player and redraws the title, cover, agent area, page and
     * like state. It returns early when the player has no current item.
     */
    private void refreshCurrentAudio() {
        currentAudio = player.getCurrentAudio();
        if (currentAudio == null) {
            return;
        }
        // Items tagged "xmly" show the xm_load_error string in place of their title.
        if ("xmly".equals(currentAudio.getTag())) {
            titleText.setText(R.string.xm_load_error);
        } else {
            titleText.setText(currentAudio.getWorkTitle());
        }
        // The cover comes from the user avatar, else from the collection url, else from a bundled
        // resource. A loaded bitmap is also passed to processCoverColor.
        if (!TextUtils.isEmpty(currentAudio.getUserAvatar())) {
            ImageLoadUtils.loadBitmapInto(this, currentAudio.getUserAvatar(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NotNull @NonNull Bitmap bitmap, @Nullable @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                    coverImage.setImageBitmap(bitmap);
                    processCoverColor(bitmap);
                }
            });
        } else if (!TextUtils.isEmpty(currentAudio.getCollectionUrl())) {
            ImageLoadUtils.loadBitmapInto(this, currentAudio.getCollectionUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NotNull @NonNull Bitmap bitmap, @Nullable @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                    coverImage.setImageBitmap(bitmap);
                    processCoverColor(bitmap);
                }
            });
        } else {
            coverImage.setImageResource(2131100867);
        }

        updateAgentView(currentAudio);
        // onPageSelected returns early when the page equals the player's index, so this
        // realignment never starts a skip.
        viewPager.setCurrentItem(player.getCurrentIndex());
        refreshLikeState();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this app's process.
     */
    private void registerPlaybackReceiver() {
        receiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        filter.addAction("ACTION_OPT_MUSIC_LAST");
        filter.addAction("ACTION_OPT_MUSIC_PREPARED");
        filter.addAction("ACTION_OPT_MUSIC_COMMPLETE");
        filter.addAction("ACTION_OPT_MUSIC_BUFFERING");
        filter.addAction("ACTION_OPT_MUSIC_ERROR");
        filter.addAction("ACTION_OPT_MUSIC_ADD");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Dereferences player.getCurrentAudio() without a check, so callers need a current item.
     * Without a fetched post, the share button is hidden and the pager is made taller.
     */
    private void refreshLikeState() {
        LikePost likePost = likePostsById.get(player.getCurrentAudio().getPostId());
        if (likePost == null) {
            shareButton.setVisibility(View.GONE);
            // Pager height is the real screen height minus 155 dp and the status bar; with a post,
            // 195 dp is subtracted. For example, a 2400 px screen at 3 px per dp with a 75 px
            // status bar gives 2400 - 465 - 75 = 1860 px, or 1740 px with a post.
            viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(this) - ScreenUtils.dpToPx(this, 155) - ScreenUtils.getStatusBarHeight(this);
            return;
        }
        shareButton.setVisibility(View.VISIBLE);
        viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(this) - ScreenUtils.dpToPx(this, 195) - ScreenUtils.getStatusBarHeight(this);
        if (likePost.isLiked()) {
            likeIcon.setImageResource(R.drawable.ic_favorite_on_outlined);
        } else {
            likeIcon.setImageResource(R.drawable.ic_favorite_outlined);
        }
        likesCountText.setText("" + likePost.getLikesCount());
        commentsCountText.setText("" + likePost.getCommentsCount());
        updateCollectIcon(likePost);
        // The hasChecked mark is set by checkCollectState, so the collect state is requested only
        // for posts not yet marked.
        if (!likePost.getBoolean("hasChecked")) {
            checkCollectState(likePost);
        }
    }

    /**
     * Binds views and listeners, then draws the current item. It finishes by setting the play
     * state: when playing it starts the cover, the tick and the buffered mark; otherwise it shows
     * the play icon with the progress from the player.
     */
    private void initView() {
        // Agent UI 绑定
        avatarLayout = findViewById(R.id.avatar_layout);
        agentAvatar = findViewById(R.id.agent_avatar);
        agentNameText = findViewById(R.id.agent_name_text);
        agentIcon = findViewById(R.id.agent_icon);

        avatarLayout.setOnClickListener(this);

        playlistButton = findViewById(R.id.playlist);
        loopModeButton = findViewById(R.id.loop_mode);
        viewPager = findViewById(R.id.viewPager);
        // isScrollLocked is still false here, so paging starts enabled.
        viewPager.setNoScroll(isScrollLocked);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        loopModeButton.setOnClickListener(this);
        titleText = findViewById(R.id.title);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.total_time);
        prevButton = findViewById(R.id.prev_button);
        playButton = findViewById(R.id.play_button);
        nextButton = findViewById(R.id.next_button);
        progressBar = findViewById(R.id.progress);
        coverLayout = findViewById(R.id.cover_layout);
        coverLayout.setOnClickListener(this);
        coverImage = findViewById(R.id.cover_image);
        likeIcon = findViewById(R.id.like_icon);
        likesCountText = findViewById(R.id.likes_count);
        likeLayout = findViewById(R.id.like_layout);
        likeLayout.setOnClickListener(this);
        commentsCountText = findViewById(R.id.comments_count);
        commentLayout = findViewById(R.id.comment_icon_layout);
        commentLayout.setOnClickListener(this);
        vipLayout = findViewById(R.id.vip_icon_layout);
        vipLayout.setOnClickListener(this);
        moreLayout = findViewById(R.id.more_icon_layout);
        moreLayout.setOnClickListener(this);
        collectButton = findViewById(R.id.collect);
        collectButton.setOnClickListener(this);
        // The collect button starts hidden; updateCollectIcon changes its image but not its
        // visibility.
        collectButton.setVisibility(View.GONE);
        refreshCurrentAudio();
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // 初始化 Agent 视图
        updateAgentView(currentAudio);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for each handler tick, keeping the elapsed-time
                // text in step with the bar.
                currentTimeText.setText(CommonUtils2.formatMinutesSeconds(progress));
                // In shuffle mode, reaching the end of the bar reloads the maximum and progress
                // from the player and restarts the tick.
                if (player.isShuffle() && progress == seekBar.getMax()) {
                    updateProgressMax();
                    startProgressUpdates();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The tick is stopped while dragging so it cannot move the thumb under the finger.
                stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (AudioPlayer.STATE_PREPARING == 1) {
                    return;
                }
                LogUtils.log("pro--" + seekBar.getProgress());
                // Seeks the player to the dragged position and restarts the tick from there.
                seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });
        if (player.isPlaying()) {
            showPlayButton(R.drawable.tb_stop);
            startCoverRotation();
            updateProgressMax();
            // The buffered mark is copied from the player when the screen opens on an item that is
            // already playing.
            progressBar.setSecondaryProgress(player.getBufferedProgress());
            startProgressUpdates();
        } else {
            updateProgressMax();
            showPlayButton(R.drawable.tb_play);
        }
    }

    /**
     * 根据朗诵者状态更新顶部 Agent 区域
     */
    private void updateAgentView(AudioModel current) {
        if (agentAvatar == null || agentNameText == null) {
            return;
        }
        // Special albums show only an avatar, taken from the user avatar, else the collection url,
        // else a fixed default image.
        if (current != null && current.isSpecialAlbum()) {
            agentAvatar.setVisibility(View.VISIBLE);
            agentNameText.setVisibility(View.GONE);
            if (agentIcon != null) {
                agentIcon.setVisibility(View.GONE);
            }
            String avatarUrl = current.getUserAvatar();
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = current.getCollectionUrl();
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader2.loadUrlImage(this, avatarUrl, agentAvatar);
            } else {
                ImageLoader2.loadUrlImage(this, "http://static.example/773173df-dcc9-4902-9d47-dc2a59c4bad5", agentAvatar);
            }
            agentNameText.setText("");
            applyVoiceAvatar(avatarUrl, null);
        } else if (isUserAudio(current)) {
            agentAvatar.setVisibility(View.VISIBLE);
            agentNameText.setVisibility(View.VISIBLE);
            if (agentIcon != null) {
                agentIcon.setVisibility(View.GONE);
            }
            // 显示用户头像与昵称
            if (!TextUtils.isEmpty(current.getUserAvatar())) {
                ImageLoader2.loadUrlImage(this, current.getUserAvatar(), agentAvatar);
            } else {
                ImageLoader2.loadUrlImage(this, "http://static.example/773173df-dcc9-4902-9d47-dc2a59c4bad5", agentAvatar);
            }
            agentNameText.setText(!TextUtils.isEmpty(current.getUserName()) ? current.getUserName() : "");
            // 同步头像和背景色
            applyVoiceAvatar(current.getUserAvatar(), null);
        } else {
            agentAvatar.setVisibility(View.GONE);
            agentNameText.setVisibility(View.VISIBLE);
            if (agentIcon != null) {
                agentIcon.setVisibility(View.VISIBLE);
            }
            // A platform voice shows the stored voice name, or the voice_select_title string when
            // none is stored, and applies the stored avatar and background colour.
            String name = AppPrefs.getString3(this, "voice_name_agent");
            agentNameText.setText(TextUtils.isEmpty(name) ? getString(R.string.voice_select_title) : name);
            applyVoiceAvatar(AppPrefs.getString3(this, "voice_avatar_url_agent"),
                    AppPrefs.getString3(this, "voice_bg_color_hex_agent"));
        }
    }

    /**
     * Builds one page per playlist item and maps swipes to player skips.
     */
    private void setupViewPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return audioList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so removals and
                // additions show up in the pager.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AudioContentView contentView = new AudioContentView(AudioPlayActivity.this, audioList.get(position), null);
                container.addView(contentView);
                return contentView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to the player's index plus one plays the next item, and any other new
                // position plays the previous one. For example, with index 3, page 4 goes next
                // while pages 2 or 0 both go back one item.
                if (position == player.getCurrentIndex()) {
                    return;
                } else if (position == player.getCurrentIndex() + 1) {
                    skipToNext();
                } else {
                    skipToPrevious();
                }
            }
        });
        // A limit equal to the list size keeps every page alive, so a view is built for each item
        // at once.
        viewPager.setOffscreenPageLimit(audioList.size());
        viewPager.setCurrentItem(player.getCurrentIndex());
    }

    /**
     * 判断是否为普通用户朗诵（post）
     */
    private boolean isUserAudio(AudioModel item) {
        return item != null && item.isPostAudio();
    }

    private void bounceView(View view) {
        // Animates only scaleY, from 1.2 back to 1 over 200 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        scaleX.setDuration(200);
        scaleX.start();
    }

    /**
     * The percent is scaled against the bar's maximum. For example, 240 at 25 percent gives 60.
     * Dividing by 100f keeps the fraction, where integer division would give 0 below 100.
     */
    private void updateBufferProgress(int percent) {
        int total = progressBar.getMax();
        int secondary = (int) (total * (percent / 100f));
        progressBar.setSecondaryProgress(secondary);
    }

    /**
     * Ends a skip: stops the spinner, unlocks paging and restarts the cover. refreshCurrentAudio
     * must run before updateProgressMax because it refreshes the currentAudio whose duration that
     * reads.
     */
    private void onPlaybackPrepared() {
        if (playRotateAnimator != null) {
            playRotateAnimator.cancel();
        }
        isScrollLocked = false;
        viewPager.setNoScroll(false);
        playButton.setRotation(0);
        startCoverRotation();
        refreshPager();
        refreshCurrentAudio();
        updateProgressMax();
        startProgressUpdates();
        showPlayButton(R.drawable.tb_stop);
    }

    /**
     * The bar's maximum is the item's duration, and the tick adds 1 per second. The bar keeps pace
     * with playback when both are counted in seconds, and each call re-syncs from
     * player.getPlayProgress().
     */
    private void updateProgressMax() {
        totalTimeText.setText(CommonUtils2.formatMinutesSeconds(currentAudio.getAudioDuration()));
        progressBar.setMax(currentAudio.getAudioDuration());
        progressBar.setProgress(player.getPlayProgress());
    }

    /**
     * Turns the button once every 1.5 seconds until onPlaybackPrepared cancels it; a reused
     * animator starts again from 0 degrees.
     */
    private void startPlayButtonRotation() {
        if (playRotateAnimator != null) {
            playRotateAnimator.start();
            return;
        }
        playRotateAnimator = ObjectAnimator.ofFloat(playButton, "rotation", 0f, 360f);
        playRotateAnimator.setDuration(1500);
        playRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        playRotateAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Special albums ignore the tap. User recordings open the user's page when a user id
            // is set. Platform voices open the picker with source 1 and followPlayerBg, and the
            // picker's reply goes to voiceSelectLauncher.
            case R.id.avatar_layout:
                // 用户朗诵：跳转到主页
                if (currentAudio != null && currentAudio.isSpecialAlbum()) {
                    return;
                }
                if (isUserAudio(currentAudio)) {
                    if (!TextUtils.isEmpty(currentAudio.getUserId())) {
                        Intent intent = new Intent(this, MyHomePageActivity.class);
                        intent.putExtra("userId", currentAudio.getUserId());
                        startActivity(intent);
                    }
                } else {
                    // 平台朗诵者：跳转到选择列表
                    Intent intent = new Intent(this, VoiceSelectActivity.class);
                    intent.putExtra("source", 1);
                    intent.putExtra("followPlayerBg", true);
                    voiceSelectLauncher.launch(intent);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.share:
                if (!CommonUtils2.checkLoginOrRedirect(this)) {
                    return;
                }
                if (player.getCurrentAudio() == null) {
                    return;
                }
                LikePost shareLikePost = likePostsById.get(player.getCurrentAudio().getPostId());
                if (shareLikePost == null) {
                    return;
                }
                String shareTargetUrl = CommonUtils2.buildPostShareUrl(shareLikePost.getObjectId());
                String shareImageUrl = shareLikePost.getAvatarUrl(200);
                // The title is the post title if set; otherwise author + "的" + channel, with 《work
                // title》·西窗烛 appended when the post has a work.
                String shareTitle = !TextUtils.isEmpty(shareLikePost.getTitle())
                        ? shareLikePost.getTitle()
                        : ((shareLikePost.getWorks() != null)
                        ? shareLikePost.getAuthorName() + "的" + shareLikePost.getChannelName() + "《" + shareLikePost.getWorks().getTitle() + "》·西窗烛"
                        : shareLikePost.getAuthorName() + "的" + shareLikePost.getChannelName());
                String shareDesc = shareLikePost.getQuote();
                ShareBottomSheetDialog shareBottomSheetDialog = new ShareBottomSheetDialog(this);
                shareBottomSheetDialog.showShare(1, shareTargetUrl, shareImageUrl, shareTitle, shareDesc, null, 0, null, 0);
                shareBottomSheetDialog.show();
                break;
            case R.id.like_layout:
                toggleLike();
                break;
            case R.id.collect:
                // Reached only when the collect button is visible, since initView hides it.
                LikePost currentLikePost = likePostsById.get(player.getCurrentAudio().getPostId());
                if (currentLikePost == null) {
                    return;
                }
                toggleCollect(currentLikePost);
                break;
            case R.id.prev_button:
                if (audioList == null || audioList.size() == 0) {
                    ToastUtils.showMessage("列表为空");
                    return;
                }
                if (!isScrollLocked) {
                    skipToPrevious();
                }
                break;
            case R.id.play_button:
                if (audioList == null || audioList.size() == 0) {
                    ToastUtils.showMessage("列表为空");
                    return;
                }
                if (AudioPlayer.STATE_PREPARING == 1) {
                    player.playAt(player.getCurrentIndex());
                    return;
                }
                // The UI is switched from the state before the toggle, then the player is toggled.
                if (player.isPlaying()) {
                    stopProgressUpdates();
                    showPlayButton(R.drawable.tb_play);
                    pauseCoverRotation();
                } else {
                    startProgressUpdates();
                    showPlayButton(R.drawable.tb_stop);
                    startCoverRotation();
                }
                player.togglePlayback();
                break;
            case R.id.next_button:
                if (audioList == null || audioList.size() == 0) {
                    ToastUtils.showMessage("列表为空");
                    return;
                }
                if (!isScrollLocked) {
                    skipToNext();
                }
                break;
            case R.id.loop_mode:
                // Modes cycle as normal to repeat-one, repeat-one to shuffle, and shuffle back to
                // normal, and the icon shows the new mode.
                if (AudioPlayer.getInstance().isShuffle()) {
                    AudioPlayer.getInstance().setShuffle(false);
                    AudioPlayer.getInstance().setRepeatOne(false);
                    loopModeButton.setImageResource(R.drawable.ic_loop);
                } else if (AudioPlayer.getInstance().isRepeatOne()) {
                    AudioPlayer.getInstance().setShuffle(true);
                    AudioPlayer.getInstance().setRepeatOne(false);
                    loopModeButton.setImageResource(R.drawable.ic_shuffle);
                } else {
                    AudioPlayer.getInstance().setShuffle(false);
                    AudioPlayer.getInstance().setRepeatOne(true);
                    loopModeButton.setImageResource(R.drawable.ic_repeat_one);
                }

                break;
            case R.id.playlist:
                // A new dialog is built over audioList on each tap.
                playlistDialog = new PlaylistDialog(this, audioList);
                playlistDialog.setListener(new PlaylistDialog.PlaylistActionListener() {
                    @Override
                    public void onItemPlay(int position) {
                        if (isScrollLocked) {
                            return;
                        }
                        lockScrollAndStop();
                        player.playAt(position);
                    }

                    @Override
                    public void onItemRemove(int position) {
                        // Removing the only item stops and releases the player. Removing the item
                        // now playing first advances the player, before the item leaves the list
                        // and the queue is refreshed.
                        if (player.getPlaylist().size() == 1) {
                            stopProgressUpdates();
                            showPlayButton(R.drawable.tb_play);
                            pauseCoverRotation();
                            player.stop();
                            player.release();
                        } else if (position == player.getCurrentIndex() && player.isPlaying()) {
                            player.playNext();
                        }
                        audioList.remove(position);
                        player.refreshQueue();
                        refreshPager();
                        viewPager.setCurrentItem(player.getCurrentIndex());
                    }
                });
                playlistDialog.show();
                break;
            case R.id.comment_icon_layout:
                if (player.getCurrentAudio() == null) {
                    return;
                }
                LikePost commentLikePost = likePostsById.get(player.getCurrentAudio().getPostId());
                if (commentLikePost == null) {
                    return;
                }
                Intent detailIntent = new Intent(this, CommentListAct.class);
                // The post is sent as its string form under the key "LikePost", the class's simple
                // name.
                detailIntent.putExtra(LikePost.class.getSimpleName(), commentLikePost.toString());
                startActivity(detailIntent);
                break;
            case R.id.vip_icon_layout:
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (player.getCurrentAudio() == null) {
                    return;
                }
                LikePost vipLikePost = likePostsById.get(player.getCurrentAudio().getPostId());
                if (vipLikePost == null) {
                    return;
                }
                // Members start a local download of the post's audio; other users see the VIP
                // introduction.
                if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
                    LocalAudioCache.getInstance().startDownload(this, vipLikePost);
                } else {
                    IntentRouter.promptVipIntro(this);
                }
                break;
            case R.id.more_icon_layout:
                showMoreMenu();
                break;
            case R.id.cover_layout:
                if (player.getCurrentAudio() == null) {
                    return;
                }
                LikePost targetLikePost = likePostsById.get(player.getCurrentAudio().getPostId());
                if (targetLikePost == null) {
                    return;
                }
                // Opens the home page of the post's user.
                IntentRouter.openUserHomePage(this, targetLikePost.getUser());
                break;
            default:
                break;
        }
    }

    private void seekTo(int position) {
        player.seekTo(position);
    }

    private void showMoreMenu() {
        if (player.getCurrentAudio() == null) {
            return;
        }
        LikePost likePost = likePostsById.get(player.getCurrentAudio().getPostId());
        if (likePost == null) {
            return;
        }
        // data and actions are parallel lists, and actions holds each entry's code. For a post
        // with no work and no album, data is [home page, VIP] and actions is [0, 4], so position 1
        // runs code 4.
        List<String> data = new ArrayList<>();
        List<Integer> actions = new ArrayList<>();
        data.add("主页：" + likePost.getUser().getUsername());
        actions.add(0);
        if (likePost.getWorks() != null) {
            data.add("诗词：《" + likePost.getWorks().getTitle() + "》");
            actions.add(1);
            data.add("作者：" + likePost.getWorks().getAuthor());
            actions.add(2);
        }
        if (!TextUtils.isEmpty(currentAudio.getPostCName())) {
            data.add("专辑：" + currentAudio.getPostCName());
            actions.add(3);
        }
        data.add("开通会员VIP");
        actions.add(4);
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        // The click switch is keyed by each entry's action: 0 home page, 1 poem, 2 author, 3 album, 4 VIP.
        builder.showItems(data, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (actions.get(position)) {
                    case 4:
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        } else {
                            IntentRouter.promptVipIntro(AudioPlayActivity.this);
                        }
                        break;
                    case 3:
                        // The album entry opens the collection page when the item has a collection
                        // id; otherwise a guest goes to login and a logged-in user sees the VIP
                        // introduction.
                        if (!TextUtils.isEmpty(currentAudio.getPostCId())) {
                            startActivity(new Intent(AudioPlayActivity.this, PostSubjectActivity.class).putExtra("postCollectionId", currentAudio.getPostCId()));
                        } else if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        } else {
                            IntentRouter.promptVipIntro(AudioPlayActivity.this);
                        }
                        break;
                    case 2:
                        if (likePost.getLCObject("author") == null) {
                            return;
                        }
                        IntentRouter.openAuthorPage(AudioPlayActivity.this, likePost.getLCObject("author").getObjectId());
                        break;
                    case 1:
                        if (likePost.getWorks() == null) {
                            return;
                        }
                        IntentRouter.openPoetryDetail(AudioPlayActivity.this, likePost.getWorks(), null, -1);
                        break;
                    case 0:
                        IntentRouter.openUserHomePage(AudioPlayActivity.this, likePost.getUser());
                        break;
                    default:
                        break;
                }
                // Early returns in the cases above leave the sheet open; only break reaches this
                // dismiss.
                builder.dismiss();
            }
        });
    }

    /**
     * Returns null when there is no current item or its post has not been fetched.
     */
    public LikePost getCurrentLikePost() {
        if (player.getCurrentAudio() == null) {
            return null;
        }
        return likePostsById.get(player.getCurrentAudio().getPostId());
    }

    private void startProgressUpdates() {
        // Clearing first keeps at most one tick queued, so repeated calls cannot speed the bar up.
        stopProgressUpdates();
        progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
    }

    private void stopProgressUpdates() {
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    /**
     * Created on the main thread with the activity, so ticks run there. Each tick adds one to the
     * bar and schedules the next, and stopProgressUpdates ends the chain.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setProgress(progressBar.getProgress() + 1);
            currentTimeText.setText(CommonUtils2.formatMinutesSeconds(progressBar.getProgress()));
            startProgressUpdates();
        }
    };

    /**
     * Does nothing before the pager and adapter exist. With an empty list, the previous offscreen
     * limit is kept.
     */
    private void refreshPager() {
        if (viewPager != null && pagerAdapter != null && audioList != null) {
            pagerAdapter.notifyDataSetChanged();
            int count = audioList.size();
            if (count > 0) {
                viewPager.setOffscreenPageLimit(count);
            }
        }
    }

    private void processCoverColor(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The blurred background is built on a new thread; when createBlurredBackground returns
        // null, the thread ends without posting to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                if (CommonUtils2.createBlurredBackground(AudioPlayActivity.this, bitmap) == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }).start();
    }

    private void updateCollectIcon(LikePost likePost) {
        // The collect icon shows the love drawable when collected and nolove otherwise.
        if (likePost.getCollected()) {
            collectButton.setImageResource(R.drawable.love);
        } else {
            collectButton.setImageResource(R.drawable.nolove);
        }
    }
}
