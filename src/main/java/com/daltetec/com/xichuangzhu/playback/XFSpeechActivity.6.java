package com.daltetec.com.xichuangzhu.playback;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundLayerView;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import java.util.List;
import java.util.Map;
import java.util.Set;
import theme.ThemeHelper;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout cardLayout;
    private View kindViewY;
    private View secondaryDiscView;
    private TabLayout tabLayout;
    private LinearLayout contentLayout;
    private View prevButtonView;
    private TextView prevButton;
    private CircleImageView avatarView;
    private boolean active;
    private View discView;
    private View rightPanel;
    TextView activeLyricView;
    private View errorView;
    private ChineseStageView stageView;
    private View footerView;
    private View footerView2;
    private TextView bookIdView;
    private boolean playing;
    private BookPurchaseManager activityResultHandler;
    private ImageView iconView;
    private View bottomBar;
    private String pendingSourceKey;
    private TextView subtitleView;
    /**
     * Set when queueTextUpdate posts refreshRunnable. While true, further calls only update the
     * pending key and animation flag.
     */
    private boolean textUpdatePending;
    private TextView speedText;
    private boolean animateText;
    private View closeButton;
    private View backButton;
    private View bottomBar2;
    private TextView dynastyView;
    private View cardView;
    private View listToggleView;
    private FrameLayout playerPanel;
    private View loadingView;
    private Typeface typeface;
    private CircleImageView coverImage;
    private TextView titleView;
    private TextView authorView1;
    private boolean pendingRefresh;
    private TextView authorCaption;
    private TextView hintView;
    private TextView authorView;
    private TextView authorView2;
    private TextView headerView;
    private TextView durationView;
    private TextView countView;
    private TextView authorView3;
    private TextView durationView2;
    private TextView explainView;
    private View backdropView;
    private TextView authorView4;
    private ImageView likeIcon;
    private TextView currentTimeView;
    private ImageView tintedIconView;
    private View controlsPanel;
    private View kindViewA;
    private TextView authorView5;
    private SeekBar progressBar;
    private TextView leftLabelView;
    private ImageView backIconView;
    private TextView authorView6;
    private ImageView modeIcon;
    private TextView pinyinView;
    private ImageView nextIcon;
    private TextView authorView7;
    private ImageView prevIcon;
    private LuxuryTurntableView turntableView;
    private CassetteTapeView cassetteView;
    private View buttonView;
    private CircleImageView avatarView2;
    private TextView titleView7;
    private ImageView shareIcon;
    private View backgroundPanel;
    private View kindViewE;
    private View kindViewB;
    private ImageView coverImage2;
    private TextView authorView8;
    private ImageView favoriteIcon;
    private TextView durationView3;
    private ImageView sectionArrow;
    private ImageView sectionIcon;
    private TextView sectionTitle;
    private SpeechContent currentItem;
    private RetroRecordView recordView;
    private UprightPlayerView uprightPlayerView;
    private Works work;
    private SpeechPlayer playbackController2;
    private ExcerptBackgroundLayerView backgroundLayer;
    private int tapeProgress;
    private View overlayView;
    private View backgroundView;
    private String voiceName = "";
    private String lastKey = "";
    private final Runnable refreshRunnable;
    List<AppreciationTab> tabs;
    SpeechPlayer.Listener playerListener;
    private int tabIndex;
    private int articleIndex;

    /**
     * Static forwarders like this one let code outside the class body call private methods.
     */
    static void invokeShowArticle(XFSpeechActivity activity, AppreciationTab tab, Appreciation appreciation, int index,
            String text, boolean flag1, boolean flag2) {
        activity.showArticle(tab, appreciation, index, text, flag1, flag2);
    }

    /**
     * Only dark mode is handled. Passing false leaves every color as it was.
     */
    private void applyDarkBackground(boolean dark) {
        if (dark) {
            View background = this.backgroundView;
            if (background != null) {
                background.setBackgroundColor(-14934750);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(-14934750));
                // Transparent system bars let the window background color show behind them.
                getWindow().setStatusBarColor(0);
                getWindow().setNavigationBarColor(0);
                // Status bar icon contrast is chosen from the luminance of the same background
                // color used above.
                ThemeHelper.setLightStatusBar(getWindow(), ColorUtils.calculateLuminance(-14934750) > 0.5);
            }
            StatusBarDarkMode.apply(this);
            TextView explain = this.explainView;
            if (explain != null) {
                explain.setTextColor(-1);
            }
            TextView author = this.authorView4;
            if (author != null) {
                author.setTextColor(-855638017);
            }
        }
    }

    /**
     * Binds the shared player to this screen. If the player is idle, it shows the status icon when
     * the player is already prepared with this same item id. Otherwise it hands currentItem to the
     * player.
     */
    private void attachPlayer() {
        SpeechPlayer player = SpeechPlayer.getInstance();
        playbackController2 = player;
        if (player != null) {
            player.setListener(playerListener);
            // A player that is speaking or running keeps its content. Only the status icon is
            // updated.
            if (!playbackController2.isSpeaking() && !playbackController2.isRunning()) {
                if (currentItem != null && playbackController2.isPrepared()
                        && playbackController2.isCurrent(currentItem.getId())) {
                    setStatusIcon(2131231521);
                } else {
                    SpeechContent item = currentItem;
                    // With no current item there is nothing to load. The method returns before
                    // requestPlaybackPermission.
                    if (item == null) {
                        return;
                    }
                    playbackController2.setContent(item);
                }
            } else {
                setStatusIcon(2131231521);
            }
            requestPlaybackPermission();
            return;
        }
        playbackController2 = SpeechPlayer.getInstance();
    }

    /**
     * Null appreciation or empty pressName gives "". Otherwise the name is returned trimmed.
     */
    private static String getPressName(Appreciation appreciation) {
        if (appreciation == null || TextUtils.isEmpty(appreciation.pressName)) {
            return "";
        }
        return appreciation.pressName.trim();
    }

    /**
     * Null or empty input gives "". Text already wrapped is returned unchanged, and anything else
     * is wrapped, so "静夜思" becomes "《静夜思》".
     */
    private static String wrapTitleMarks(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.startsWith("《") && text.endsWith("》")) {
            return text;
        }
        return "《" + text + "》";
    }

    static void invokeUpdateProgress(XFSpeechActivity activity, int progress) {
        activity.updateProgress(progress);
    }

    /**
     * The argument picks the compact sizes: 32dp disc and 22dp avatar instead of 48dp and 32dp. It
     * shadows the tabLayout field.
     */
    private void applySizeMode(boolean tabLayout) {
        this.playing = true;
        final int discSize = ScreenUtils.dpToPx(this, tabLayout ? 32f : 48f);
        final int dimension = ScreenUtils.dpToPx(this, tabLayout ? 22f : 32f);
        if (rightPanel != null) {
            rightPanel.setVisibility(View.VISIBLE);
        }

        if (discView != null) {
            ViewGroup.LayoutParams l = discView.getLayoutParams();
            // setLayoutParams is called only when the size actually differs. This avoids a
            // relayout on every call.
            if (l != null && (l.width != discSize || l.height != discSize)) {
                l.width = discSize;
                l.height = discSize;
                discView.setLayoutParams(l);
            }
        }

        View playingDiscView = findViewById(R.id.voice_icon);
        if (playingDiscView != null) {
            ViewGroup.LayoutParams lp = playingDiscView.getLayoutParams();
            // Only the width of voice_icon is adjusted; its height is left to the layout.
            if (lp != null && lp.width != discSize) {
                lp.width = discSize;
                playingDiscView.setLayoutParams(lp);
            }
        }

        if (avatarView != null) {
            ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
            if (lp != null && (lp.width != dimension || lp.height != dimension)) {
                lp.width = dimension;
                lp.height = dimension;
                avatarView.setLayoutParams(lp);
            }
        }

        updateDiscAnimator();
    }

    /**
     * Accepts three shapes under "article". The first is an LCObject with a "book" pointer. The
     * second is a map whose "book" is an LCObject. The third is a map whose "book" is a map
     * holding "objectId". Any missing or empty id yields null.
     */
    private static String extractBookId(Object article) {
        if (!(article instanceof Map)) {
            return null;
        }
        Object articleObj = ((Map) article).get("article");
        if (articleObj instanceof LCObject) {
            LCObject parsed = ((LCObject) articleObj).getLCObject("book");
            if (parsed != null && !TextUtils.isEmpty(parsed.getObjectId())) {
                return parsed.getObjectId();
            }
        }
        if (articleObj instanceof Map) {
            Object bookValue = ((Map) articleObj).get("book");
            if (bookValue instanceof LCObject) {
                LCObject lcBook = (LCObject) bookValue;
                return TextUtils.isEmpty(lcBook.getObjectId()) ? null : lcBook.getObjectId();
            }
            if (bookValue instanceof Map) {
                Object idValue = ((Map) bookValue).get("objectId");
                return idValue == null || TextUtils.isEmpty(String.valueOf(idValue)) ? null : String.valueOf(idValue);
            }
        }
        return null;
    }

    /**
     * Style 2 is kept as is and skips view updates. For any other style, a supported style is
     * forced to style 1 for users who are not premium members.
     */
    private void ensurePlayerStyle() {
        if (PlayerStyleUtils.getStyle(this) == 2) {
            return;
        }
        PlayerStyleUtils.initStyle(this);
        if (PlayerStyleUtils.isStyleSupported(PlayerStyleUtils.getStyle(this))
                && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            PlayerStyleUtils.setStyle(this, 1);
        }
        updateKindViews();
    }

    private void initView() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        sectionIcon = findViewById(R.id.voice_section_icon);
        sectionTitle = findViewById(R.id.voice_section_title);

        sectionArrow = findViewById(R.id.voice_section_arrow);
        if (sectionArrow != null) {
            sectionArrow.setVisibility(View.VISIBLE);
        }
        if (sectionArrow != null) {
            sectionArrow.setOnClickListener(this);
        }

        subtitleView = findViewById(R.id.voice_section_subtitle);
        speedText = findViewById(R.id.articleContent);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        subtitleView.setText("关闭");

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(this);

        iconView = findViewById(R.id.status_image);
        activeLyricView = findViewById(R.id.xf_tv_work_content);

        // 关联书籍 ID 标签
        bookIdView = findViewById(R.id.xf_tv_book_id);
        if (bookIdView != null) {
            GradientDrawable pillBg = new GradientDrawable();
            pillBg.setColor(getResources().getColor(R.color.text_alternate));
            // A radius of density * 999 exceeds any realistic view height, so both ends render as
            // full semicircles.
            pillBg.setCornerRadius(getResources().getDisplayMetrics().density * 999f);
            bookIdView.setBackground(pillBg);
            bookIdView.setOnClickListener(v -> onSpeechControlClicked(v));
        }

        activityResultHandler = new BookPurchaseManager(this);
        activityResultHandler.setListener(() -> cleanUpState());

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        tabLayout.setElevation(0f);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setTabTextColors(Color.parseColor("#99FFFFFF"), Color.WHITE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        tabLayout.setPadding(0, tabLayout.getPaddingTop(), 0, tabLayout.getPaddingBottom());
        tabLayout.setTabIndicatorFullWidth(false);
        initNavButtons();

        cardLayout = findViewById(R.id.work_card);
        contentLayout = findViewById(R.id.work_card_root);
        cardView = findViewById(R.id.play_list_layout);
        listToggleView = findViewById(R.id.expand_arrow_layout);

        playerPanel = findViewById(R.id.container);
        loadingView = findViewById(R.id.loading_view);
        controlsPanel = findViewById(R.id.controls_panel);
        errorView = findViewById(R.id.error_view);

        kindViewA = findViewById(R.id.view_a);
        turntableView = findViewById(R.id.id_y_view);
        backgroundPanel = findViewById(R.id.rlayout_style_content);
        recordView = findViewById(R.id.retro_record_view);
        kindViewY = findViewById(R.id.speed2);
        stageView = findViewById(R.id.ChineseStageView);

        bottomBar2 = findViewById(R.id.speed);
        cassetteView = findViewById(R.id.CassetteTapeView);
        kindViewE = findViewById(R.id.view_k);
        uprightPlayerView = findViewById(R.id.id_k_view);
        secondaryDiscView = findViewById(R.id.relTop);

        footerView = findViewById(R.id.rlayout_k);
        if (footerView != null) {
            // Posted so the pivot is reset after the first layout, when the view has its measured
            // size.
            footerView.post(() -> resetK2Pivot());
        }

        buttonView = findViewById(R.id.btn_layout);
        if (buttonView != null) {
            buttonView.post(() -> resetP3Pivot());
        }

        kindViewB = findViewById(R.id.view_b);
        footerView2 = findViewById(R.id.ll_r);

        coverImage = findViewById(R.id.img_app_icon);
        avatarView2 = findViewById(R.id.speed_image);
        coverImage2 = findViewById(R.id.player_button_img);
        dynastyView = findViewById(R.id.dynasty_textView);
        authorView1 = findViewById(R.id.author_textview);
        hintView = findViewById(R.id.view_more_tv);
        authorView2 = findViewById(R.id.iv_loading);
        durationView = findViewById(R.id.up);
        authorView3 = findViewById(R.id.seek);
        explainView = findViewById(R.id.textView2);
        authorView4 = findViewById(R.id.title);
        currentTimeView = findViewById(R.id.speed_up);
        authorView5 = findViewById(R.id.textViewR);
        leftLabelView = findViewById(R.id.down);
        authorView6 = findViewById(R.id.voice);
        pinyinView = findViewById(R.id.src_text2);
        authorView7 = findViewById(R.id.xf_tv_pinyin);
        durationView3 = findViewById(R.id.speed_bottom);
        titleView7 = findViewById(R.id.speed_image11);
        authorView8 = findViewById(R.id.kMasterLinearLayou);

        backgroundLayer = findViewById(R.id.xf_view_exerpt_background_layer);
        overlayView = findViewById(R.id.view_over);
        backgroundView = findViewById(R.id.rootLayout);

        titleView = findViewById(R.id.article_title);
        authorCaption = findViewById(R.id.book_name);
        authorView = findViewById(R.id.author_name);
        bindClickListeners(findViewById(R.id.ll_Listen_the_book_und),
                cardView, footerView2, cardLayout, titleView, authorCaption, authorView,
                playerPanel, controlsPanel, loadingView, coverImage, dynastyView, authorView1, errorView,
                secondaryDiscView, avatarView2, hintView, authorView2,
                backgroundPanel, recordView, explainView, authorView4,
                kindViewY, stageView, currentTimeView, authorView5,
                bottomBar2, cassetteView, leftLabelView, authorView6,
                kindViewE, uprightPlayerView, pinyinView, authorView7,
                kindViewB, coverImage2, titleView7, authorView8);

        if (activeLyricView != null) {
            activeLyricView.setOnTouchListener((v, event) -> onTitleTouch(v, event));
            bindClickListeners(activeLyricView);
        }

        backIconView = findViewById(R.id.main_back3);
        backIconView.setOnClickListener(this);

        progressBar = findViewById(R.id.play_seek);
        progressBar.setPadding(0, progressBar.getPaddingTop(), 0, progressBar.getPaddingBottom());
        // Consuming every touch keeps the user from dragging the bar, so it only displays
        // progress.
        progressBar.setOnTouchListener((v, event) -> true);

        countView = findViewById(R.id.count);
        durationView2 = findViewById(R.id.speed_down);

        headerView = findViewById(R.id.voice_name);
        backdropView = findViewById(R.id.voice_icon);
        backdropView.setOnClickListener(this);
        View backdropTitle = findViewById(R.id.voice_name1);
        if (backdropTitle != null) {
            backdropTitle.setOnClickListener(this);
        }

        modeIcon = findViewById(R.id.playback_mode);
        nextIcon = findViewById(R.id.next);
        prevIcon = findViewById(R.id.pre);
        modeIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);

        shareIcon = findViewById(R.id.share);
        favoriteIcon = findViewById(R.id.direct);
        View shareRoot = findViewById(R.id.share_status);
        if (shareRoot != null) {
            shareRoot.setOnClickListener(this);
        }
        shareIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);

        likeIcon = findViewById(R.id.like_article);
        likeIcon.setOnClickListener(this);

        tintedIconView = findViewById(R.id.tabIcon);
        tintedIconView.setOnClickListener(this);

        // A voice_er value of 0 selects the research engine name and 1 selects the excellent one.
        // Any other value falls back to the template name.
        tapeProgress = AppPrefs.getDefaultedInt(this, "voice_er");
        voiceName = AppPrefs.getString3(this, "voice_name");
        lastKey = AppPrefs.getString3(this, "voice_avatar_url");
        refreshSpeedLabel();

        // An empty stored avatar URL falls back to the fixed default image.
        if (!TextUtils.isEmpty(lastKey)) {
            ImageLoader2.loadUrlImage(this, lastKey, avatarView);
        } else {
            String fallback = "http://static.media.example/773173df-dcc9-4902-9d47-dc2a59c4bad5";
            ImageLoader2.loadUrlImage(this, fallback, avatarView);
        }

        String defaultName = getString(R.string.tts_engine_research);
        int progress = tapeProgress;
        if (progress == 0) {
            defaultName = getString(R.string.tts_engine_research);
        } else if (progress == 1) {
            defaultName = getString(R.string.tts_engine_excellent);
        } else {
            defaultName = getString(R.string.tts_engine_template);
        }

        // A stored voice name takes precedence over the engine default.
        if (!TextUtils.isEmpty(voiceName)) {
            headerView.setText(voiceName);
        } else {
            headerView.setText(defaultName);
        }

        String colorHex3 = AppPrefs.getString3(this, "voice_bg_color_hex");
        shareWork(lastKey, colorHex3);

        refreshHeaderInfo();
        refreshModeIcon();

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardM2(XFSpeechActivity.this);
            }
        });

        // Runs last so that every view above is bound before the player state is applied.
        refreshPlayer();
    }

    static void invokeQueueTextUpdate(XFSpeechActivity activity, String sourceKey, boolean animate) {
        activity.queueTextUpdate(sourceKey, animate);
    }

    /**
     * Coalesces text refreshes into one posted refreshRunnable. Repeated calls before it runs only
     * replace pendingSourceKey, so the last key wins. A null key becomes "".
     */
    private void queueTextUpdate(String sourceKey, boolean animate) {
        // Calls made before initView has bound these views are dropped, not queued.
        if (titleView == null || authorView == null) {
            return;
        }
        pendingSourceKey = sourceKey == null ? "" : sourceKey.trim();
        // Once any queued call asks for animation, the flag stays true. A later call with false
        // does not cancel it.
        animateText = animateText || animate;
        // Only the first call while an update is pending posts the runnable. This keeps a burst of
        // calls from running several refreshes.
        if (!textUpdatePending) {
            textUpdatePending = true;
            authorView.post(refreshRunnable);
        }
    }

    /**
     * Returns null when "bought" is absent or not a Boolean, which keeps "unknown" distinct from
     * false.
     */
    private static Boolean extractBought(Object article) {
        if (article instanceof Map) {
            Object boughtValue = ((Map) article).get("bought");
            if (boughtValue instanceof Boolean) {
                return (Boolean) boughtValue;
            }
        }
        return null;
    }

    /**
     * Advances playback to the next enabled content once the current item ends. It first tries the
     * next entry in the current tab, then the first later tab that is enabled. It never wraps back
     * to earlier tabs. It returns false for appreciation items, while active is set, or when there
     * are no tabs or no enabled tabs.
     */
    private boolean tryAutoPlayNextTab() {
        if (currentItem == null || currentItem.isAppreciation() || active || tabs.isEmpty()) {
            return false;
        }
        Set<String> selected = SpeechPlayConfig.getEnabledTabs(this);
        if (selected.isEmpty()) {
            return false;
        }

        // tabIndex can be -1 or stale after the tab list changes, so it is bounds-checked before
        // reading. When it is out of range, the scan below starts from tabIndex + 1.
        if (tabIndex >= 0 && tabIndex < tabs.size()) {
            AppreciationTab activeTab = tabs.get(tabIndex);
            if (activeTab != null && SpeechPlayConfig.containsTab(activeTab.title, selected)) {
                if (activeTab.entries != null) {
                    int next = findNextEntryIndex(activeTab, articleIndex);
                    if (next >= 0) {
                        articleIndex = next;
                        pendingRefresh = true;
                        // The same tab is reselected through selectTab2 with the new articleIndex.
                        // pendingRefresh is set first so the refresh runs after the selection.
                        selectTab2(tabIndex, true);
                        return true;
                    }
                }
            }
        }

        // Null tabs, shici tabs and tabs missing from the enabled set are skipped. The first
        // remaining tab starts again from entry 0.
        for (int i = tabIndex + 1; i < tabs.size(); i++) {
            AppreciationTab nextTab = tabs.get(i);
            if (nextTab == null || isShiciTab(nextTab)) {
                continue;
            }
            if (!SpeechPlayConfig.containsTab(nextTab.title, selected)) {
                continue;
            }
            articleIndex = 0;
            pendingRefresh = true;
            selectTab(i, true);
            return true;
        }
        return false;
    }

    static void invokeSyncTabWithContent(XFSpeechActivity activity) {
        activity.autoSelectTab();
    }

    /**
     * The stored spacing is a line-height multiplier with no extra pixels. With pinyin on it is
     * raised to at least 1.7, so a stored 1.4 becomes 1.7 and a stored 2.0 stays 2.0.
     */
    private void applyLineSpacing() {
        float spacing = AppPrefs.getSpeechLineSpacing(this);
        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            spacing = Math.max(spacing, 1.7f);
        }
        if (titleView != null) {
            titleView.setLineSpacing(0f, spacing);
        }
        if (authorCaption != null) {
            authorCaption.setLineSpacing(0f, spacing);
        }
        if (authorView != null) {
            authorView.setLineSpacing(0f, spacing);
        }
        if (activeLyricView != null) {
            activeLyricView.setLineSpacing(0f, spacing);
        }
    }

    /**
     * Clears the tab list. work is filled from currentItem only when it is not already set, so an
     * existing work is kept.
     */
    private void resetTabState() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
    }

    /**
     * A non-string content value in a map is converted with String.valueOf. A missing value stays
     * null.
     */
    private static String extractArticleContent(Object article) {
        if (!(article instanceof Map)) {
            return null;
        }
        Object articleObj = ((Map) article).get("article");
        if (articleObj instanceof LCObject) {
            return ((LCObject) articleObj).getString("content");
        }
        if (articleObj instanceof Map) {
            Object contentValue = ((Map) articleObj).get("content");
            return contentValue == null ? null : String.valueOf(contentValue);
        }
        return null;
    }

    /**
     * A special tab always shows the download message and returns early, whatever the playback
     * state. Otherwise the hint shows only when nothing is running and there is no playable
     * content.
     */
    private void updatePlayerVisibility() {
        boolean running = isPlayable();
        boolean hasBoughtExcerpt = hasPlayableContent();
        boolean specialTab = isSpecialTab();
        if (prevButtonView != null) {
            prevButtonView.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        if (running) {
            if (prevButton != null) {
                prevButton.setText(getPlayStatusText());
            }
            updateTabButtons();
        }
        // speed_bottom is looked up again if the field was never bound.
        if (durationView3 == null) {
            durationView3 = findViewById(R.id.speed_bottom);
        }
        if (durationView3 != null) {
            if (specialTab) {
                durationView3.setText(R.string.tts_err_language_download);
                durationView3.setVisibility(View.VISIBLE);
                return;
            }
            durationView3.setVisibility(running || hasBoughtExcerpt ? View.GONE : View.VISIBLE);
        }
    }

    static void invokeShareWork(XFSpeechActivity activity, String avatarUrl, String colorHex) {
        activity.shareWork(avatarUrl, colorHex);
    }

    /**
     * Moves the tab bar to the tab that matches the current appreciation content. Nothing happens
     * when there is no match, when the match is already selected, or when the matched tab is a
     * shici tab.
     */
    private void autoSelectTab() {
        if (tabLayout == null || currentItem == null || !currentItem.isAppreciation() || active || tabs.isEmpty()) {
            return;
        }
        int matchIndex = findTabIndex(resolveContent());
        if (matchIndex < 0 || matchIndex == tabIndex) {
            return;
        }
        if (isShiciTab(tabs.get(matchIndex))) {
            return;
        }
        // false is passed here, unlike the true passed on the auto-play paths in
        // tryAutoPlayNextTab.
        selectTab(matchIndex, false);
    }

    private void refreshMenuState() {
        if (currentItem != null) {
            currentItem.isAppreciation();
        }
        boolean canPlay = hasPlayableContent();

        likeIcon.setVisibility(View.GONE);
        tintedIconView.setVisibility(View.GONE);

        if (sectionArrow != null) {
            sectionArrow.setVisibility(View.VISIBLE);
        }

        // The section header switches between the appreciation label and the settings label
        // depending on whether there is playable content.
        if (sectionTitle != null) {
            sectionTitle.setText(canPlay ? getString(R.string.tab_appreciation) : "设置");
        }
        if (sectionIcon != null) {
            sectionIcon.setImageResource(canPlay ? R.mipmap.help_content : R.drawable.ic_expandmore);
        }

        if (!canPlay) {
            if (work != null) {
                likeIcon.setImageResource(work.isLiked() ? R.drawable.ic_root_good : R.drawable.ic_root_good_default);
                tintLikeIcon();
                checkLikeStatus();
            }
        }
        refreshModeIcon();
        updatePlayerVisibility();
        updateContentView();
    }

    /**
     * Ids that are empty, contain "#" or start with "/" are all reported as "". Callers only need
     * to test for empty.
     */
    private static String getWorkObjectId(Works works) {
        if (works == null) {
            return "";
        }
        String objectId = works.getObjectId();
        if (TextUtils.isEmpty(objectId) || objectId.contains("#") || objectId.startsWith("/")) {
            return "";
        }
        return objectId;
    }

    /**
     * True if this screen's player is running. It is also true if the shared player's content has
     * already started, even when playbackController2 is not set.
     */
    private boolean isBookPlayable() {
        if (playbackController2 != null && playbackController2.isRunning()) {
            return true;
        }
        SpeechContent snapshot = SpeechPlayer.getInstance().getContent();
        return snapshot != null && snapshot.isStarted();
    }

    static void invokeFillAppreciationText(XFSpeechActivity activity, TextView view, String text, AppreciationTab tab,
            int index) {
        activity.fillAppreciationText(view, text, tab, index);
    }
}
