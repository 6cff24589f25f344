package com.daltetec.com.xichuangzhu.playback;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.dao.XfModelDao;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.DIngshiBottomSheet;
import com.daltetec.com.xichuangzhu.sheet.YuSUBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.PlaylistSheetDialog;
import java.util.List;
import display.LocaleHelper;
import display.ThemeHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    private PlaylistSheetDialog playlistDialog;
    private TabLayout tabLayout;
    private ActivityResultLauncher<Intent> intentLauncher;
    private CircleImageView avatarView;
    private View discView;
    private View rightPanel;
    TextView activeLyricView;
    private View bottomBar;
    private BookPurchaseManager activityResultHandler;
    private List<HistoryItem> entries;
    private ImageView modeIcon;
    private TextView speedText;
    private View textLayout;
    private View braceLeft;
    private XFReceiver receiver;
    private Typeface poetryTypeface;
    private TextView titleView;
    private TextView authorCaption;
    private TextView authorView;
    private TextView durationView;
    private TextView timerText;
    private View recordLayout;
    private TextView headerView;
    private View braceRight;
    private SeekBar seekBar;
    private ImageView prevView;
    private ImageView nextView;
    private CircleImageView voiceAvatarView;
    private ImageView playPauseView;
    private boolean isTextLayout;
    private TextView subtitleTextView;
    private SpeechContent currentItem;
    private RetroRecordView recordView;
    private Works work;
    private SpeechPlayer playbackController2;
    private final Runnable scrollRunnable;
    private final Runnable refreshRunnable;
    SpeechPlayer.PlaybackListener playbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_App_Default);
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);
        VoiceColorUtils.applyBgColor(this, -13421773);
        setContentView(R.layout.activity_xfspeech);
        // EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        avatarView = findViewById(R.id.react_avatar);
        discView = findViewById(R.id.disc_view);
        rightPanel = findViewById(R.id.right_panel);
        bottomBar = findViewById(R.id.bottomBar);

        currentItem = SpeechPlayer.getInstance().getCurrentContent();
        // Nothing can be shown without current content. The early return skips the receiver and
        // launcher registration, which is why onDestroy null-checks them.
        if (currentItem == null) {
            finish();
            return;
        }

        poetryTypeface = XichuangzhuApplication.getInstance().getPoetryTypeface();
        receiver = new XFReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xf_last");
        filter.addAction("xf_next");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        initView();
        setOritationConfig();
        // A failing DAO leaves entries null. The screen still opens.
        try {
            entries = new XfModelDao(this).getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        work = currentItem.getWorks();
        updatePlayback(true);
        handlePlaylistIntent(getIntent());
        // Must stay in onCreate. Registering a result launcher after the activity reaches STARTED
        // throws.
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The result can arrive after the activity has started finishing. The
                        // views must not be touched then.
                        if (isFinishing() || isDestroyed()) return;
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String voiceName = data.getStringExtra("name");
                                String avatarUrl = data.getStringExtra("avatarUrl");
                                String bgColorHex = data.getStringExtra("bgColorHex");
                                if (XFSpeechActivity.getVoiceAvatarView(XFSpeechActivity.this) != null) {
                                    ImageLoader2.loadUrlImage(XFSpeechActivity.this, avatarUrl,
                                            XFSpeechActivity.getVoiceAvatarView(XFSpeechActivity.this));
                                }
                                if (XFSpeechActivity.getVoiceNameView(XFSpeechActivity.this) != null) {
                                    XFSpeechActivity.getVoiceNameView(XFSpeechActivity.this)
                                            .setText(TextUtils.isEmpty(voiceName) ? "" : voiceName);
                                }
                                XFSpeechActivity.applyVoiceStyle(XFSpeechActivity.this, avatarUrl, bgColorHex);
                                SpeechPlayer instance = SpeechPlayer.getInstance();
                                if (instance != null) {
                                    // The player is released before the chosen voice is applied,
                                    // so the current item is loaded again from scratch.
                                    instance.release();
                                    final SpeechContent item = XFSpeechActivity.getSpeechController(XFSpeechActivity.this);
                                    if (item != null) {
                                        item.setKey("");
                                        XFSpeechActivity.setCurrentItem(XFSpeechActivity.this, item);
                                        // Posted so the content is handed back to the player on a
                                        // later main-thread turn, after release() has returned.
                                        // applyContent rechecks the activity state because it may
                                        // have finished by then.
                                        getWindow().getDecorView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                applyContent(item);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    private void applyContent(SpeechContent item) {
                        if (isFinishing() || isDestroyed()) return;
                        SpeechPlayer instance = SpeechPlayer.getInstance();
                        if (instance != null) {
                            instance.setCurrentContent(item);
                        }
                    }
                }
        );

    }

    private ObjectAnimator primaryDiscAnimator;
    private ObjectAnimator coverAnimator;
    List<AppreciationTab> tabs;
    private boolean programmaticTabSelect;
    private int tabIndex;

    protected void rebuildTabs() {
        if (tabLayout == null) return;
        // Stays true until the listener is reattached and the colours are applied. Any code that
        // reads it can then tell selections made during the rebuild from user taps.
        programmaticTabSelect = true;
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.removeAllTabs();
        // An empty list hides the strip. Both branches clear the flag before calling
        // updateVisibility.
        if (tabs.size() == 0) {
            tabLayout.setVisibility(View.GONE);
            programmaticTabSelect = false;
            updateVisibility();
        } else {
            // In text layout the strip stays hidden even when there are tabs.
            tabLayout.setVisibility(isTextLayout ? View.GONE : View.VISIBLE);
            int selectIndex = 0;
            // An out-of-range index falls back to the first tab. For example, tabIndex 4 with
            // three tabs selects tab 0.
            if (tabIndex >= 0 && tabIndex < tabs.size())
                selectIndex = tabIndex;
            for (int i = 0; i < tabs.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabs.get(i).title);
                tabLayout.addTab(tab, i == selectIndex);
            }
            // Writes the clamped index back, so tabIndex always matches a real tab after a
            // rebuild.
            tabIndex = selectIndex;
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            applyTabColors();
            programmaticTabSelect = false;
            updateVisibility();
            updateTabTitles();
            // Deferred to a later main-thread message so it runs after the newly added tabs are
            // attached.
            tabLayout.post(this::reselectCurrentTab);
        }
    }

    TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * Rebuilds the list from scratch in a fixed order: full text, preface, AI appreciation tabs,
     * intro, annotation, translation, master comment. Empty text fields and null AI tabs are
     * skipped.
     */
    public void collectTabs() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
        // Without a work, content that has progress or is a column still gets a single full-text
        // tab. Otherwise the list stays empty and rebuildTabs hides the strip.
        if (work == null && currentItem != null && (currentItem.hasProgress() || currentItem.isColumn())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = "全文";
            tab.localKey = "shici";
            tabs.add(tab);
            return;
        }
        if (work == null) {
            return;
        }
        AppreciationTab full = new AppreciationTab();
        full.title = "全文";
        full.localKey = "shici";
        tabs.add(full);
        if (!TextUtils.isEmpty(work.getForeword())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.works_detail_tab_preface);
            tab.localContent = work.getForeword();
            tab.localKey = "foreword";
            tabs.add(tab);
        }
        WorkBodyAiClient.addAppreciationTabs(this, tabs, work);
        if (!TextUtils.isEmpty(work.getIntro())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.works_detail_tab_intro);
            tab.localContent = work.getIntro();
            tab.localKey = "intro";
            tabs.add(tab);
        }
        AppreciationTab annotationTab = WorkBodyAiClient.buildAnnotationTab(this, work);
        if (annotationTab != null) {
            tabs.add(annotationTab);
        }
        AppreciationTab translationTab = WorkBodyAiClient.buildTranslationTab(this, work);
        if (translationTab != null) {
            tabs.add(translationTab);
        }
        if (!TextUtils.isEmpty(work.getMasterComment())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getString(R.string.works_detail_tab_master);
            tab.localContent = work.getMasterComment();
            tab.localKey = "masterComment";
            tabs.add(tab);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale goes into the new configuration before super sees it. The resources are
        // updated after super has applied the change.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyResources(super.getResources());
    }

    /**
     * Draws its text on a rounded background, with its own text size, padding and leading margin.
     */
    private static final class RoundBackgroundSpan extends ReplacementSpan {
        private final int backgroundColor;
        private final int textColor;
        private final float cornerRadius;
        private final int horizontalPadding;
        private final int verticalPadding;
        private final int leadingMargin;
        private final float textSize;

        RoundBackgroundSpan(int backgroundColor, int textColor, float cornerRadius, int horizontalPadding,
                            int verticalPadding, int leadingMargin, float textSize) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.cornerRadius = cornerRadius;
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
            this.leadingMargin = leadingMargin;
            this.textSize = textSize;
        }

        /**
         * Works on a copy so that changing the size and colour here leaves the paint shared with
         * the rest of the line untouched.
         */
        private Paint paintAtTextSize(Paint paint) {
            Paint spanPaint = new Paint(paint);
            spanPaint.setTextSize(textSize);
            return spanPaint;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint spanPaint = paintAtTextSize(paint);
            int textWidth = Math.round(spanPaint.measureText(text, start, end));
            // Must equal the width that draw() covers (leadingMargin plus text plus padding on
            // both sides), or the next character overlaps the background. With margin 8, text 40
            // and padding 6, this is 8 + 40 + 12 = 60.
            return leadingMargin + textWidth + horizontalPadding * 2;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, @NonNull Paint paint) {
            Paint spanPaint = paintAtTextSize(paint);
            float textWidth = spanPaint.measureText(text, start, end);
            float left = x + leadingMargin;
            float right = left + textWidth + horizontalPadding * 2;
            Paint.FontMetricsInt fontMetrics = spanPaint.getFontMetricsInt();
            // Centres the glyph box vertically in the line. With top=0, bottom=40, ascent=-30 and
            // descent=10, the baseline is 20 - (-20)*0.5 = 30, so the text spans 0..40.
            float textBaseline = (top + bottom) * 0.5f - (fontMetrics.ascent + fontMetrics.descent) * 0.5f;
            // The background extends verticalPadding above the ascent and below the descent, so it
            // can reach past top and bottom when the padding is large.
            RectF rect = new RectF(left, textBaseline + fontMetrics.ascent - verticalPadding,
                    right, textBaseline + fontMetrics.descent + verticalPadding);
            spanPaint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, spanPaint);
            spanPaint.setColor(textColor);
            canvas.drawText(text, start, end, left + horizontalPadding, textBaseline, spanPaint);
        }
    }

    /**
     * Forwards results from startActivityForResult to the purchase manager. The voice picker uses
     * intentLauncher instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }


    public class XFReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions registered in onCreate are handled. The playlist is refreshed
            // before the track switch is applied.
            if (!"xf_next".equals(action) && !"xf_last".equals(action)) {
                return;
            }
            if (XFSpeechActivity.getPlaylistDialog(XFSpeechActivity.this) != null)
                XFSpeechActivity.getPlaylistDialog(XFSpeechActivity.this).onDataChanged();
            XFSpeechActivity.onTrackSwitched(XFSpeechActivity.this);
        }
    }

    /**
     * Maps the stored speed value to a label: "25" 0.5x, "37" 0.75x, "50" 1.0x, "62" 1.25x, "100"
     * 1.5x. An unset or unknown value shows "语速".
     */
    public void refreshSpeedLabel() {
        String value = AppPrefs.getString3(this, "voice_speed");
        System.out.println("============voice_speed:" + value);
        if ("25".equals(value)) {
            speedText.setText("0.5x");
        } else if ("37".equals(value)) {
            speedText.setText("0.75x");
        } else if ("50".equals(value)) {
            speedText.setText("1.0x");
        } else if ("62".equals(value)) {
            speedText.setText("1.25x");
        } else if ("100".equals(value)) {
            speedText.setText("1.5x");
        } else {
            speedText.setText("语速");
        }
        // The current item is reloaded only when the player is prepared.
        if (SpeechPlayer.getInstance().isPrepared()) {
            SpeechPlayer.getInstance().loadContent(currentItem, true);
        }
    }

    public void refreshModeIcon() {
        if (modeIcon == null)
            return;
        // 1 shows list mode and 2 shows loop mode. Any other value shows shuffle.
        int playMode = SpeechPlayer.getInstance().getPlayMode();
        switch (playMode) {
            case 1:
                modeIcon.setImageResource(R.drawable.mode_list);
                break;
            case 2:
                modeIcon.setImageResource(R.drawable.ic_mode_loop);
                break;
            default:
                modeIcon.setImageResource(R.drawable.mode_shuffle);
        }
        applyThemeByType();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.like_icon) {
            onLikeClick();
        } else if (id == R.id.share_icon) {
            WorkDisplaySettings.shareWorkPoster(this, work);
        } else if (id == R.id.more_icon) {
            showSettingsSheet();
        } else if (id == R.id.play_pause_icon) {
            if (playbackController2 == null) return;
            if (playbackController2.isPlaying()) {
                playbackController2.stopPlayback();
                this.requestPlaybackPermission();
            } else {
                // A prepared player, or one that is loading but has an error, is resumed in place.
                // Any other state goes through a full load.
                if (playbackController2.isPrepared()
                        || (playbackController2.isLoading() && playbackController2.hasError())) {
                    playbackController2.togglePause();
                } else {
                    applyPlayerState(false);
                }
            }
        } else if (id == R.id.left_forward || id == R.id.left_brace) {
            resumeRoute();
        } else if (id == R.id.pre_icon) {
            if (playbackController2 == null) return;
            playbackController2.skipPrevious();
        } else if (id == R.id.next_icon) {
            if (playbackController2 == null) return;
            playbackController2.skipNext();
        } else if (id == 2131366347 || id == 2131366348) {
            SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
            // Limited content ignores the tap.
            if (current != null && current.isLimited()) {
                return;
            }
            // Accessible content opens a home page keyed by its dynasty line, and only if that
            // line is non-empty. Other content opens the voice picker, whose result is handled by
            // the launcher from onCreate.
            if (current != null && current.isAccessible()) {
                if (!TextUtils.isEmpty(current.getDynastyLine())) {
                    Intent intent = new Intent(XFSpeechActivity.this, MyHomePageActivity.class);
                    intent.putExtra("userId", current.getDynastyLine());
                    startActivity(intent);
                }
                return;
            }
            Intent voiceIntent = new Intent(XFSpeechActivity.this, VoiceSelectActivity.class);
            voiceIntent.putExtra("followPlayerBg", true);
            intentLauncher.launch(voiceIntent);
        } else if (id == R.id.tv_timer) {
            YuSUBottomSheet yuSUBottomSheet = new YuSUBottomSheet(0);
            yuSUBottomSheet.show(getSupportFragmentManager(), "yuSUBottomSheet");
            // The label is refreshed after the sheet closes because the stored speed may have
            // changed.
            yuSUBottomSheet.setOnDismissListener(new YuSUBottomSheet.OnDismissListener() {
                @Override
                public void onDismiss() {
                    refreshSpeedLabel();
                }
            });
        } else if (id == R.id.right_timer) {
            DIngshiBottomSheet dingshiBottomSheet = new DIngshiBottomSheet();
            dingshiBottomSheet.show(getSupportFragmentManager(), "dIngshiBottomSheet");
            dingshiBottomSheet.setOnDisMissListener(new DIngshiBottomSheet.OnDisMissListener() {
                @Override
                public void onDisMiss() {
                    if (XFSpeechActivity.getTimerView(XFSpeechActivity.this) == null || isFinishing()) {
                        return;
                    }
                    // With no time left the timer reads "关闭" and no tick listener is installed.
                    if (SpeechPlayer.getInstance().getRemainingTime() <= 0L) {
                        XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText("关闭");
                        return;
                    }
                    // Replaces the player's single timing listener. onResume installs an
                    // equivalent one.
                    SpeechPlayer.getInstance().setTimingListener(new SpeechPlayer.TimingListener() {
                        @Override
                        public void onTick(String timeString) {
                            if (XFSpeechActivity.getTimerView(XFSpeechActivity.this) == null || isFinishing()) {
                                return;
                            }
                            XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText(timeString);
                        }

                        @Override
                        public void onFinish() {
                            if (XFSpeechActivity.getTimerView(XFSpeechActivity.this) == null || isFinishing()) {
                                return;
                            }
                            XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText("关闭");
                        }
                    });
                }
            });
        } else if (id == R.id.sheetController) {
            // Without playable content the same control opens the settings sheet instead of the
            // catalog.
            if (hasPlayableContent()) {
                showCatalogDialog();
            } else {
                showSettingsSheet();
            }
        } else if (id == 2131361978) {
            onPlaylistClick();
        }
    }

    @Override
    protected void onDestroy() {
        PermissionHelper.dismissDialog();
        super.onDestroy();
        if (activityResultHandler != null) {
            activityResultHandler.onDestroy();
        }
        if (playbackController2 != null) {
            LogUtils.log(SpeechPlayer.TAG, "speech act onDestroy:" + playbackController2.isPlaying() + "," + playbackController2.isPrepared());
            // A prepared player that is paused survives the activity. One that is playing or still
            // unprepared is released.
            if (playbackController2.isPlaying() || !playbackController2.isPrepared()) {
                playbackController2.release();
            }
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        // Pending runnables are removed so they do not run against views of a destroyed activity.
        if (authorView != null) {
            authorView.removeCallbacks(scrollRunnable);
            authorView.removeCallbacks(refreshRunnable);
            ScrollTextHelper.release(authorView);
        }
        if (activeLyricView != null) {
            activeLyricView.removeCallbacks(scrollRunnable);
            ScrollTextHelper.release(activeLyricView);
        }
        ScrollTextHelper.release(titleView);
        ScrollTextHelper.release(authorCaption);
        if (playbackController2 != null) {
            // Removing the listener stops the player, which outlives this screen, from holding the
            // activity.
            playbackController2.removePlaybackListener(playbackListener);
        }
        // Cancelled and nulled so no animation keeps updating a detached view.
        if (primaryDiscAnimator != null) {
            primaryDiscAnimator.cancel();
            primaryDiscAnimator = null;
        }
        if (coverAnimator != null) {
            coverAnimator.cancel();
            coverAnimator = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel messageEvent) {
        LogUtils.log("onEvent", "book event" + messageEvent);
        switch (messageEvent.type) {
            case 97:
            case 98:
                // The flag is set before cleanUpState. onResume reads the same flag and clears it.
                AppConstants.isPlaying = true;
                cleanUpState();
                break;
            case 2001:
                // An event without a work id is ignored. Otherwise the previous playback is
                // released before the new work is loaded.
                HistoryItem hi = (HistoryItem) messageEvent.object;
                if (hi != null && !TextUtils.isEmpty(hi.getWorkId())) {
                    if (playbackController2 != null) playbackController2.release();
                    loadWork(hi.getWorkId());
                }
                break;
            case 6691:
                updateBackground();
                if (isTextLayout) {
                    refreshWorkInfo();
                }
                break;
            case 2006:
                updateKindViews();
                break;
            case 2002:
                if (!isFinishing()) {
                    // The typeface is read again before the content is redrawn so the new font is
                    // picked up.
                    poetryTypeface = XichuangzhuApplication.getInstance().getPoetryTypeface();
                    updateContentView();
                    applyTextStyle();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        // Repeats the onCreate loading steps without registering anything again. The activity
        // finishes if the player has no content.
        currentItem = SpeechPlayer.getInstance().getCurrentContent();
        if (currentItem == null) {
            finish();
            return;
        }
        bindViews();
        work = currentItem.getWorks();
        updatePlayback(true);
        handlePlaylistIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed on every resume, replacing any listener the timer sheet set, so the label
        // keeps updating after returning to the screen.
        SpeechPlayer.getInstance().setTimingListener(new SpeechPlayer.TimingListener() {
            @Override
            public void onFinish() {
                if (XFSpeechActivity.getTimerView(XFSpeechActivity.this) == null || isFinishing()) {
                    return;
                }
                XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText("关闭");
            }

            @Override
            public void onTick(String timeString) {
                if (XFSpeechActivity.getTimerView(XFSpeechActivity.this) == null || isFinishing()) {
                    return;
                }
                XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText(timeString);
            }
        });
        refreshPlayerViews();
        // The flag is consumed once and reset before cleanup, so later resumes do not repeat it.
        if (AppConstants.isPlaying) {
            AppConstants.isPlaying = false;
            cleanUpState();
        }
    }


}
