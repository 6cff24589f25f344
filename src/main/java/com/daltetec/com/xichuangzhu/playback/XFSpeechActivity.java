package com.daltetec.com.xichuangzhu.playback;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import annotations.Nullable;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.books.BookPriceDialog;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.books.BookSearch;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundLayerView;
import com.daltetec.com.xichuangzhu.model.AgentVoice2;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.PlaylistSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Player screen for speech playback. Player callbacks and broadcasts are moved onto the UI thread
 * before they touch any view.
 */
public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String ACTION_LAST = "xf_last";
    public static final String ACTION_NEXT = "xf_next";
    public static final String ACTION_OPEN_PLAYLIST = "xcz_open_playlist";

    private SpeechContent currentItem;
    private SpeechPlayer playbackController;
    private PlaylistSheetDialog speechPanel;
    private Works work;
    private AgentVoice2 agentVoice;
    private XFReceiver receiver;
    private Typeface typeface;
    private List<HistoryItem> entries;

    private ImageView menuIcon;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView modeIcon;
    private ImageView playIcon;
    private ImageView prevIcon;
    private ImageView nextIcon;
    private ImageView moreIcon;
    private ImageView listToggleIcon;
    private ImageView favoriteIcon;
    private ImageView coverIcon;
    private ImageView tintedIcon;

    private CircleImageView avatarView;
    private CircleImageView coverImage;
    private CircleImageView discCoverImage;

    private TextView headerView;
    private TextView titleView;
    private TextView dynastyView;
    private TextView authorView;
    private TextView subtitleView;
    private TextView hintView;
    private TextView speedText;
    private TextView countView;
    private TextView prevButton;
    private TextView nextButton;
    TextView activeLyricView;
    private TextView pinyinView;
    private TextView lyricView;
    private TextView lyricLabelView;
    private TextView durationView;
    private TextView currentTimeView;
    private TextView explainView;
    private TextView noteView;
    private TextView translationView;
    private TextView commentView;
    private TextView sourceView;
    private TextView bookTitleView;
    private TextView pressView;
    private TextView readerView;
    private TextView voiceView;
    private TextView dateView;
    private TextView emptyView;
    private TextView tipView;
    private TextView statusView;
    private TextView footerTextView;

    private SeekBar progressBar;
    private LinearLayout cardLayout;
    private LinearLayout contentLayout;
    private FrameLayout playerPanel;
    private TabLayout tabLayout;
    private ExcerptBackgroundLayerView backgroundLayer;

    private View controlsPanel;
    private View rightPanel;
    private View errorView;
    private View headerContainer;
    private View discView;
    private View footerView;
    private View backgroundPanel;
    private View bottomBar;
    private View loadingView;
    private View nextButtonView;
    private View titleContainer;
    private View backgroundView;
    private View overlayView;
    private View secondaryDiscView;
    private View controlsView;
    private View backdropView;
    private View bottomShadowView;
    private View turntableFrame;
    private View cassetteFrame;
    private View recordFrame;
    private View uprightFrame;
    private View buttonView;
    private View stageFrame;
    private View tabDivider;
    private View prevButtonView;

    private ChineseStageView stageView;
    private LuxuryTurntableView turntableView;
    private CassetteTapeView cassetteView;
    private RetroRecordView recordView;
    private UprightPlayerView uprightPlayerView;

    private ObjectAnimator coverAnimator;
    private ObjectAnimator platterAnimator;
    private ObjectAnimator turnAnimator;
    private ObjectAnimator discAnimator;

    private ActivityResultLauncher<Intent> intentLauncher;
    private BookPriceDialog bookDialog;
    private BookPurchaseManager purchaseManager;

    private boolean playing;
    private boolean isTextLayout;
    private boolean bookDialogCancelled;
    private boolean active;
    private boolean hasPurchase;
    private boolean autoPlayPending;
    private boolean pendingStop;
    private boolean seeking;
    private boolean textUpdatePending;
    private boolean themeSwitching;

    private String pendingTitle = "";
    private String lastKey = "";
    private String currentText = "";
    private String lastTitle;
    private String lastRelatedKey;
    private String savedSubtitle;
    private String bookId;
    private String bookIdentifier;
    private String lastWorkTitle;
    private String lastSubtitle;
    private String lastSubtitleKey;

    private int tapeProgress;
    private int pendingIndex;

    private final Runnable scrollRunnable = this::refreshTitleFocus;
    private final Runnable refreshRunnable = this::updateTextViews;
    private int lastKind = Integer.MIN_VALUE;
    List<AppreciationTab> tabs = new ArrayList<>();

    /**
     * The player may call these from a background thread, so every callback works on views only
     * through runOnUiThread.
     */
    SpeechPlayer.PlaybackListener playbackListener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onProgress(int progress) {
            runOnUiThread(() -> {
                setProgress(XFSpeechActivity.this, progress);
                refreshProgress(XFSpeechActivity.this);
            });
        }

        @Override
        public void onTextChanged(int index, String text) {
            runOnUiThread(() -> {
                setCurrentText(XFSpeechActivity.this, text, true);
                refreshProgress(XFSpeechActivity.this);
            });
        }

        @Override
        public void onComplete(boolean finished) {
            // Unlike the other callbacks, this one checks the looper. On the main thread it runs
            // at once; elsewhere it re-posts itself and returns, so the body below only ever runs
            // on the main looper.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> onComplete(finished));
                return;
            }
            // While the controller reports it is continuing, the UI is left alone. The reset below
            // only happens when playback has really stopped or there is no controller.
            if (getPlaybackController(XFSpeechActivity.this) == null
                    || !getPlaybackController(XFSpeechActivity.this).isContinuing()) {
                applyIconResource(XFSpeechActivity.this, 2131231522);
                setProgress(XFSpeechActivity.this, 100);
                // The tape is jumped to full only when it is not spinning, so a running tape
                // animation is not overridden.
                if (getCassetteView(XFSpeechActivity.this) != null && !isTapeSpinning(XFSpeechActivity.this)) {
                    getCassetteView(XFSpeechActivity.this).setTapeProgress(1.0f);
                }
                setCurrentText(XFSpeechActivity.this, "", false);
                refreshProgress(XFSpeechActivity.this);
                syncSpinAnimations(XFSpeechActivity.this);
                // With nothing left to play, the screen is refreshed and stays stopped. Otherwise
                // playNext runs after the reset above, and its onStart puts progress back to 0.
                if (!canPlayNext(XFSpeechActivity.this)) {
                    refreshPlayback(XFSpeechActivity.this);
                    return;
                }
                if (getPlaybackController(XFSpeechActivity.this) != null) {
                    getPlaybackController(XFSpeechActivity.this).playNext();
                }
            }
        }

        @Override
        public void onPause() {
            runOnUiThread(() -> {
                if (getPlaybackController(XFSpeechActivity.this) != null
                        && getPlaybackController(XFSpeechActivity.this).isPaused()) {
                    applyIconResource(XFSpeechActivity.this, 2131231522);
                    syncSpinAnimations(XFSpeechActivity.this);
                }
            });
        }

        @Override
        public void onResume() {
            runOnUiThread(() -> {
                if (getPlaybackController(XFSpeechActivity.this) != null
                        && !getPlaybackController(XFSpeechActivity.this).isPaused()) {
                    applyIconResource(XFSpeechActivity.this, 2131231521);
                    syncSpinAnimations(XFSpeechActivity.this);
                }
            });
        }

        @Override
        public void onStart() {
            runOnUiThread(() -> {
                setProgress(XFSpeechActivity.this, 0);
                applyIconResource(XFSpeechActivity.this, 2131231521);
                refreshTrack(XFSpeechActivity.this);
                if (getPlaybackController(XFSpeechActivity.this) != null) {
                    setCurrentText(XFSpeechActivity.this,
                            getPlaybackController(XFSpeechActivity.this).getCurrentText(), false);
                }
                syncSpinAnimations(XFSpeechActivity.this);
            });
        }
    };

    private int tabIndex = 0;
    private int articleIndex = 0;

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab events fired while the theme is switching or the activity is closing are
            // ignored. This keeps a tab rebuild from starting a new entry selection.
            if (!isSwitchingTheme(XFSpeechActivity.this) && !isFinishing() && !isDestroyed()) {
                int position = tab.getPosition();
                // Positions outside tabs, and the tab that is already current, are skipped. This
                // guards against a stale position after tabs changes size.
                if (position >= 0 && position < tabs.size() && position != getTabIndex(XFSpeechActivity.this)) {
                    selectEntryFor(XFSpeechActivity.this, position, false);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    private boolean resumed = false;

    public class XFReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the next/last actions refresh the playlist panel and track info. Any other
            // action, ACTION_OPEN_PLAYLIST included, is dropped here.
            if (!ACTION_NEXT.equals(action) && !ACTION_LAST.equals(action)) {
                return;
            }
            if (getSpeechPanel(XFSpeechActivity.this) != null) {
                getSpeechPanel(XFSpeechActivity.this).onDataChanged();
            }
            refreshTrack(XFSpeechActivity.this);
        }
    }

    static void bindBook(XFSpeechActivity activity, Book book) {
        activity.showBookDialog(book);
    }

    /**
     * Three header layouts. Image items hide the header text and bottom bar. Named items show the
     * header only when the name is non-empty. Everything else shows the full header.
     */
    private void refreshHeaderInfo() {
        SpeechContent item = SpeechPlayer.getInstance().getCurrentItem();
        View column1 = findViewById(2131366348);
        View column2 = findViewById(2131366349);
        if (item != null && item.isImageItem()) {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
            setVisibilityPair(column1, column2, false);
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
                headerView.setText("");
            }
            String avatar = item.getCoverUrl();
            // For image items an empty cover URL falls back to the image URL. That same value is
            // passed to shareWork even if both are empty.
            if (TextUtils.isEmpty(avatar)) avatar = item.getImageUrl();
            if (avatarView != null && !TextUtils.isEmpty(avatar)) {
                ImageLoader2.loadUrlImage(this, avatar, avatarView);
            }
            shareWork(avatar, null);
            setHeaderShown(false);
        } else if (item != null && item.isNamedItem()) {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
            String songName = truncateToSix(item.getName());
            boolean hasName = !TextUtils.isEmpty(songName);
            setVisibilityPair(column1, column2, hasName);
            if (headerView != null) {
                headerView.setVisibility(hasName ? View.VISIBLE : View.GONE);
                headerView.setText(songName);
            }
            if (avatarView != null && !TextUtils.isEmpty(item.getCoverUrl())) {
                ImageLoader2.loadUrlImage(this, item.getCoverUrl(), avatarView);
            }
            shareWork(item.getCoverUrl(), null);
            setHeaderShown(hasName);
        } else {
            setVisibilityPair(column1, column2, true);
            if (headerView != null) headerView.setVisibility(View.VISIBLE);
            if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
            setHeaderShown(true);
        }
    }

    private void resetFooterPivot() {
        // The pivot sits at 52% of the width and 20dp down. For example, a width of 200px gives
        // pivotX 104. It must run after layout, because an unmeasured view has width 0 and would
        // get pivotX 0.
        footerView.setPivotX((float) footerView.getWidth() * 0.52f);
        footerView.setPivotY(CommonUtils2.dpToPx(this, 20.0f));
    }

    private int getPlayStatusText() {
        if (currentItem != null && currentItem.usesAlternateStatus()) {
            return 2131953963;
        }
        if (shouldShowPlayback()) {
            return 2131953964;
        }
        return 2131953960;
    }

    static void syncSpinAnimations(XFSpeechActivity activity) {
        activity.updateSpinAnimations();
    }

    private void loadCover(String coverUrl, String title) {
        if (uprightPlayerView == null) {
            return;
        }
        // Glide is bound to the application context, so the load can finish after this screen is
        // gone. That is why the callback checks the player view again before setting the cover.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(getApplicationContext()).asBitmap().load(coverUrl)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(320, 320) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (getPlayerView(XFSpeechActivity.this) != null) {
                                getPlayerView(XFSpeechActivity.this).setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
            return;
        }
        // With no cover URL, a bitmap is generated from the title at size 160 instead of a 320x320
        // download.
        uprightPlayerView.setCover(createCoverBitmap(title, 160));
    }

    private void resetButtonPivot() {
        buttonView.setPivotX((float) buttonView.getWidth() * 0.52f);
        buttonView.setPivotY(CommonUtils2.dpToPx(this, 16.0f));
    }

    private void setReadingMode(boolean enabled) {
        // Setting the same mode again is a no-op. A real change always resets both tab and article
        // index to 0 before the tabs and playback are rebuilt.
        if (isFinishing() || isDestroyed() || enabled == active) {
            return;
        }
        active = enabled;
        tabIndex = 0;
        articleIndex = 0;
        updateTabButtons();
        updatePlayback(true);
    }

    static void refreshTape(XFSpeechActivity activity) {
        activity.tintLikeIcon();
    }

    /**
     * The key has the format "identifier#index#title". Key "k1", index 3 and title "静夜思" give
     * "k1#3#静夜思". Missing progress gives index -1 and an empty identifier.
     */
    private String buildCacheKey() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        int number = progress == null ? -1 : progress.index;
        String identifier = progress == null || progress.key == null ? "" : progress.key;
        return identifier + "#" + number + "#" + getTitleOrDefault();
    }

    private boolean onTitleTouch(View view, MotionEvent event) {
        return handleSpanTouch((TextView) view, event);
    }

    private void setStatusIcon(int drawableRes) {
        if (playIcon == null) {
            return;
        }

        // The theme is reapplied after every image change, so the new drawable gets the current
        // theme handling.
        playIcon.setImageResource(drawableRes);
        applyThemeByType();
    }

    static boolean canPlayNext(XFSpeechActivity activity) {
        return activity.hasNextItems();
    }

    private String getTitleOrDefault() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        // Title lookup order is the progress's works title, then the activity's work title, then
        // an empty string.
        if (progress != null && progress.getWorks() != null && !TextUtils.isEmpty(progress.getWorks().getTitle())) {
            return progress.getWorks().getTitle();
        }
        if (work != null && !TextUtils.isEmpty(work.getTitle())) {
            return work.getTitle();
        }
        return "";
    }

    private void applyAppreciations(String cacheKey, Map<String, String> sections) {
        int sectionCount;
        String sectionKey;
        String sectionValue;
        AppreciationTab item;
        // Results arrive keyed by the signature they were computed for. If bookIdentifier has
        // moved on, the stale result is discarded and does not attach sections to another item.
        if (isFinishing() || isDestroyed() || !isCassetteReady() || !TextUtils.equals(cacheKey, bookIdentifier)) {
            return;
        }
        // sectionCount is only ever 0 or 1 and acts as a changed flag, not a count.
        sectionCount = 0;
        for (Map.Entry<String, String> entry : sections.entrySet()) {
            sectionKey = entry.getKey();
            sectionValue = entry.getValue();
            if (!TextUtils.isEmpty(sectionValue)) {
                item = findTabByKey(sectionKey);
                // Unknown section keys get a new tab. A known tab is only filled when its local
                // content is empty, so existing content is never overwritten.
                if (item == null) {
                    item = new AppreciationTab();
                    item.localKey = sectionKey;
                    item.key = sectionKey;
                    item.title = getSectionTitle(sectionKey);
                    item.localContent = sectionValue;
                    tabs.add(item);
                    sectionCount = 1;
                } else if (TextUtils.isEmpty(item.localContent)) {
                    item.localContent = sectionValue;
                    sectionCount = 1;
                }
            }
        }
        // Tabs are rebuilt and the current tabIndex is reselected only when a tab was added or
        // filled.
        if (sectionCount != 0) {
            rebuildTabs();
            selectTab(tabIndex, false);
        }
    }

    private static void setVisibilityPair(View view1, View view2, boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE. Hidden columns take no layout space.
        int visibility = visible ? 0 : 8;
        if (view1 != null) {
            view1.setVisibility(visibility);
        }
        if (view2 != null) {
            view2.setVisibility(visibility);
        }
    }

    static boolean isTapeSpinning(XFSpeechActivity activity) {
        return activity.isTapeRunning();
    }

    private String buildSignature() {
        String content = resolveBookText();
        String title = getTitleOrDefault();
        boolean contentOnly = ParsedWorks.isContentOnly(title, content);
        // The signature extends the cache key with a content-only flag and the set of section
        // keys. Any change in title, progress, content shape or sections therefore invalidates
        // pending results.
        return buildCacheKey() + "#" + (contentOnly ? "1" : "0") + "#" + ParsedWorks.splitSections(content).keySet();
    }

    private void collectSegments(
            List<ChapterPlayer.ChapterEntry> chapters, int selectedIndex, String firstKey, String secondKey, Book book, String signature) {
        Map<String, String> sections = new HashMap<>();
        for (int i = 0; i < chapters.size(); i++) {
            ChapterPlayer.ChapterEntry item = chapters.get(i);
            // Null entries, author entries and the currently selected chapter are never collected
            // as sections.
            if (item != null && !item.isAuthorEntry && i != selectedIndex) {
                String sectionKey = ParsedWorks.classifySection(item.title);
                if (!TextUtils.isEmpty(sectionKey) && isEntryMatch(item, i, selectedIndex, firstKey, secondKey, chapters)) {
                    // Entries with a negative index fall back to their list position when looking
                    // up chapter text.
                    String sectionContent = BookSearch.findChapterContent(book, item.title, item.index >= 0 ? item.index : i);
                    if (!TextUtils.isEmpty(sectionContent)) {
                        String prev = sections.get(sectionKey);
                        // Several chapters mapping to the same section key are joined in list
                        // order, separated by a blank line.
                        if (!TextUtils.isEmpty(prev)) {
                            sectionContent = prev + "\n\n" + sectionContent;
                        }
                        sections.put(sectionKey, sectionContent);
                    }
                }
            }
        }
        // Nothing is posted when no section text was found, so tabs stay unchanged.
        if (sections.isEmpty()) {
            return;
        }
        // Applying mutates tabs and the tab views, so it is posted to the UI thread along with the
        // signature it was built for.
        runOnUiThread(() -> applyAppreciations(signature, sections));
    }

    private void initNavButtons() {
        prevButtonView = findViewById(2131364125);
        prevButton = findViewById(2131364126);
        nextButton = findViewById(2131364127);
        View prevView = prevButton;
        if (prevView != null) {
            prevView.setOnClickListener(v -> collapseSheet(v));
        }
        View nextView = nextButton;
        if (nextView != null) {
            nextView.setOnClickListener(v -> expandSheet(v));
        }
    }

    static int getPendingIndex(XFSpeechActivity activity) {
        return activity.pendingIndex;
    }

    static void setAppreciation(Appreciation appreciation, Object content) {
        applyAppreciation(appreciation, content);
    }

    private String buildShareText(AppreciationTab tab, Appreciation appreciation, int index, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(quoteTitle(work != null && work.getTitle() != null ? work.getTitle() : ""));

        if (tab != null && !TextUtils.isEmpty(tab.title)) {
            sb.append(tab.title);
        }
        // index is zero-based, and the circled number is one-based: index 0 shows as 1. A negative
        // index adds no number.
        if (index >= 0) {
            sb.append(toCircledNumber(index + 1));
        }

        if (appreciation != null) {
            // Only the first author is used, and only when the list is non-empty and that entry is
            // non-null.
            String author = appreciation.authors != null && appreciation.authors.size() > 0
                    && appreciation.authors.get(0) != null ? appreciation.authors.get(0) : "";
            if (!TextUtils.isEmpty(author)) {
                sb.append(" 作者：").append(author);
            }
            if (!TextUtils.isEmpty(appreciation.pressName)) {
                sb.append(" 出版社：").append(appreciation.pressName);
            }
            if (!TextUtils.isEmpty(appreciation.bookTitle)) {
                sb.append(" 出自书籍：")
                        .append(quoteTitle(appreciation.bookTitle));
            }
        } else if (work != null && !TextUtils.isEmpty(work.getAuthor())) {
            sb.append(" 作者：").append(work.getAuthor());
        }

        if (!TextUtils.isEmpty(suffix)) {
            sb.append(" ").append(suffix);
        }
        return sb.toString();
    }

    private void showScrollText(ScrollView scrollView, TextView textView) {
        TextHighlighter.scrollToHighlight(scrollView, textView, this.currentText);
    }

    static CircleImageView getCoverView(XFSpeechActivity activity) {
        return activity.avatarView;
    }

    static String toSafeString(Object value) {
        return stringOf(value);
    }
}
