/*
 * Runs the book reader screen. PageView draws pages through a PageLoader. A hideable bottom sheet
 * holds a chapter list backed by ReaderPageAdapter and a text mode with a streamed AI outline. Top
 * and bottom bars carry like, share, comment, speech, search and settings actions. The adapter
 * maps between list positions (mapPosition, findPosition) and loader chapter indices, and every
 * jump, highlight and trial check must use the right one of the two. setupListeners and
 * processLogic dereference pageController, so they need loadPageContent to have run first. Chapter
 * readiness then restores the saved position and applies any pending target from the launch
 * intent.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.AiSummaryGenerator;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.books.BookCatalogMatcher;
import com.daltetec.com.xichuangzhu.books.BookInBookSearchActivity;
import com.daltetec.com.xichuangzhu.books.BookOpener;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.ToggleIconHelper;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMenuListener;
import com.daltetec.com.xichuangzhu.poetry.menu.PoetryMoreMenu;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.BadgeViewUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.playback.ParsedWorks;
import com.daltetec.com.xichuangzhu.playback.ReadProgress;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.fenrerex.reader.BaseActivity;
import com.fenrerex.reader.adapter.ItemClickAdapter;
import com.fenrerex.reader.model.BookRecordBean;
import com.fenrerex.reader.model.CollBookBean;
import com.fenrerex.reader.notch.NotchHelper;
import com.fenrerex.reader.page.ChapterItem;
import com.fenrerex.reader.page.PageInfo;
import com.fenrerex.reader.page.PageLoader;
import com.fenrerex.reader.page.PageView;
import com.fenrerex.reader.utils.CacheManager;
import com.fenrerex.reader.utils.DensityUtils;
import com.fenrerex.reader.utils.SystemUiUtils;
import com.valdafen.commonlib.api.CloudApi;

import app.reader.prefs.NoticeFormatter;
import app.reader.prefs.ReaderPrefs;
import app.reader.prefs.ThemeColors;
import com.daltetec.com.xichuangzhu.utils.ReceiverCompat;
import com.fenrerex.reader.config.ReaderConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadActivity extends BaseActivity {
    private static final int STATE_SCROLLING = 1;
    private static final int STATE_SETTLING = 2;
    /**
     * Modes of the scroll-to button in the chapter list. MODE_NONE means the button is hidden. The
     * other three are the label currently offered, cycled by nextScrollMode.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_TOP = 1;
    private static final int MODE_CURRENT = 2;
    private static final int MODE_BOTTOM = 3;
    private static final String TAG = "ReadActivity";
    /**
     * Intent keys read back by readIntentData and readTargetFromIntent. The serialized book and
     * the purchase flag use the literal keys "book" and "isBought" instead.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_MARKET_URL = "extra_market_url";
    public static final String EXTRA_TARGET_CHAPTER = "extra_target_chapter";
    public static final String EXTRA_TARGET_TITLE = "extra_target_title";
    /**
     * Request codes matched in onActivityResult. REQUEST_CHAPTER is passed to the in-book search
     * screen, whose result is a chapter list position.
     */
    public static final int REQUEST_SETTINGS = 1;
    public static final int REQUEST_CHAPTER = 2;
    public static final int REQUEST_THEME = 3;
    /**
     * Static, so it is shared by every instance. It is set true in readIntentData (even when that
     * method then finishes for a missing book) and false in onDestroy.
     */
    private static boolean active;
    /**
     * Copied from ReaderConfig on each readIntentData and not updated afterwards by this class.
     */
    public static boolean isNightReading;
    /**
     * Guards the battery receiver so registerBatteryReceiver and unregisterBatteryReceiver can
     * each be called repeatedly from onStart, loadPageContent, onStop and onDestroy without a
     * double register or unregister.
     */
    private boolean batteryReceiverRegistered;
    /**
     * True while brightnessObserver is registered with the content resolver.
     * unregisterBrightnessObserver sets it after registering, and restoreBrightnessObserver clears
     * it after unregistering.
     */
    private boolean brightObserverRemoved;
    private boolean nightMode;
    private Animation topBarShowAnim;
    private Animation topBarHideAnim;
    private Animation bottomBarShowAnim;
    private Animation bottomBarHideAnim;
    /**
     * Full-screen overlay shown once the reader passes the trial chapters of an unbought book. It
     * is created lazily by showTipView.
     */
    private ReaderTipView tipView;
    private boolean isBought = false;
    private Book currentBook;
    private String bookId;
    private CollBookBean collBook;
    PageView pageView;
    RecyclerView recyclerView;
    TextView previousChapterButton;
    TextView nextChapterButton;
    TextView titleView;
    SeekBar progressSeekBar;
    TextView pageIndicator;
    private PageLoader pageController;
    private ReaderPageAdapter pageAdapter;
    /**
     * -1 when no settings panel is open, otherwise the panel type (1 or 2) last passed to
     * showPanel. updateIconTints uses it to colour the active toolbar button.
     */
    private int selectedPanel = -1;
    /**
     * Pending jump target from an intent. Both fields are cleared only once applyPendingTarget
     * resolves a chapter, so an unresolved target waits for the next call from onChaptersReady.
     */
    private int targetChapter = -1;
    private String targetTitle;
    private ContentObserver brightnessObserver;
    private boolean collected = false;
    private String marketUrl;

    private final AiSummaryGenerator summaryHelper = new AiSummaryGenerator();
    /**
     * True while the bottom sheet shows the summary text instead of the chapter list. It hides the
     * scroll button and gates onScrollTouch.
     */
    private boolean textMode;
    /**
     * Label mode currently shown on the scroll button. It is rewritten by updateScrollButtonLabel
     * and reset to MODE_NONE whenever the button is hidden.
     */
    private int scrollMode = MODE_CURRENT;
    /**
     * Set after a scroll-button tap so the programmatic scroll does not recompute the label. A
     * user drag or leaving text mode clears it again.
     */
    private boolean chapterSelectActive;

    ImageView backButton;
    ImageView searchButton;
    ImageView locateButton;
    ImageView scrollTopButton;
    ImageView scrollCurrentButton;
    ImageView marketButton;
    ImageView speechButton;
    ImageView speechOverlayButton;
    private ImageView likeButton;
    private ObjectAnimator rotationAnimator;
    private ImageView shareButton;
    private LinearLayout workInfoLayout;
    private TextView commentCountView;
    private View commentsButton;
    private ImageView createMenuButton;
    private ImageView menuButton;
    /**
     * Page info captured when the bars are shown or speech is started. Like, share, comments, the
     * create menu and the dictionary popup all act on its work id.
     */
    private PageInfo currentWork;
    private boolean liked = false;

    /**
     * Redraws the current page when work display settings change. It is registered in onStart and
     * removed in onStop, so it only fires while the screen is visible.
     */
    private final WorkDisplaySettings.DisplayChangeListener menuListener =
            () -> refreshPage();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    recyclerView.scrollToPosition(pageController.getChapterIndex());
                    break;
                case 2:
                    pageController.initPages();
                    break;
            }
        }
    };
    /**
     * Holds this activity directly. Its registration is tied to the batteryReceiverRegistered
     * flag.
     */
    private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    AppBarLayout topBar;
    LinearLayout bottomBar;
    View bottomSheet;
    View dimView;
    View menuContainer;
    View secondaryContainer;
    private ReadSettingDialog readerMenu;
    BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * Builds the brightness observer. The one-argument onChange forwards to the two-argument form
     * so both delivery paths behave alike. Only changes made outside this process (selfChange
     * false) re-apply the reader brightness, which needs readerMenu, assigned in loadPageContent.
     */
    public ReadActivity() {
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                // Re-apply the brightness when it was changed outside the reader
                if (!selfChange) {
                    readerMenu.applyBrightness();
                }
            }
        };
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Opens the reader without a target: chapter -1 and a null title make applyPendingTarget
     * return immediately.
     */
    public static void launch(Context context, CollBookBean collBookBean, boolean collected, String marketUrl, Book currentBook, boolean isBought) {
        launchIntent(context, collBookBean, collected, marketUrl, currentBook, isBought, -1, null);
    }

    /**
     * The book travels as a string from Book.toIntentString and is parsed back with
     * CloudApi.fromJson. CLEAR_TOP with SINGLE_TOP makes an existing reader instance in the task
     * receive onNewIntent instead of a new instance being created, which is how a later chapter or
     * title target reaches it.
     */
    public static void launchIntent(Context context, CollBookBean collBookBean, boolean collected, String marketUrl, Book currentBook, boolean isBought, int chapter, String chapterTitle) {
        Intent intent = new Intent(context,
                ReadActivity.class).putExtra(ReadActivity.EXTRA_IS_COLLECTED, collected).// 当前书籍是否被收藏
                putExtra(ReadActivity.EXTRA_COLL_BOOK, collBookBean).//传入对象
                putExtra(ReadActivity.EXTRA_MARKET_URL, marketUrl).putExtra("book", Book.toIntentString(currentBook)).putExtra("isBought", isBought).putExtra(EXTRA_TARGET_CHAPTER, chapter).putExtra(EXTRA_TARGET_TITLE, chapterTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Looks up views by id and wires click handlers. It dereferences collBook for the title, so it
     * must run only after readIntentData has confirmed collBook is non-null. Views that are
     * null-checked here are optional in the layout, and the rest are assumed present.
     */
    private void bindViews() {
        bottomSheet = findViewById(R.id.bottom_sheet);
        topBar = findViewById(R.id.settings_panel);
        pageView = findViewById(R.id.page_view);
        pageIndicator = findViewById(R.id.statistics_text);
        bottomBar = findViewById(R.id.bottom_bar);
        previousChapterButton = findViewById(R.id.tv_prev_chapter);
        progressSeekBar = findViewById(R.id.seekbar_chapters);
        nextChapterButton = findViewById(R.id.tv_next_chapter);
        locateButton = findViewById(R.id.actionSave);
        searchButton = findViewById(R.id.actionSearch);
        scrollTopButton = findViewById(R.id.actionQuit);
        scrollCurrentButton = findViewById(R.id.tv_toolbar_settings);
        dimView = findViewById(R.id.bright_mask);
        recyclerView = findViewById(R.id.chapters_list);
        // The same search handler is attached to both the close action and the search button.
        View.OnClickListener searchClick = this::onSearchClicked;
        View actionClose = findViewById(R.id.action_close);
        if (actionClose != null) actionClose.setOnClickListener(searchClick);
        View searchActions = searchButton;
        if (searchActions != null) searchActions.setOnClickListener(searchClick);
        // The catalog tab leaves text mode and shows the chapter list again. The comment tab
        // enters text mode and loads the outline.
        View panelCatalog = findViewById(R.id.panel_catalog);
        if (panelCatalog != null) {
            panelCatalog.setOnClickListener(this::onExitTextModeClicked);
        }
        View panelComment = findViewById(R.id.panel_comment);
        if (panelComment != null) {
            panelComment.setOnClickListener(this::onEnterTextModeClicked);
        }
        View chapterInfo = findViewById(R.id.tv_chapter_info);
        if (chapterInfo != null) {
            chapterInfo.setOnClickListener(this::onChapterInfoClicked);
        }
        View scrollBar = findViewById(R.id.scroll_bar);
        if (scrollBar != null) {
            scrollBar.setOnClickListener(this::onScrollBarClicked);
        }
        TextView titleReading = findViewById(R.id.tv_reading_title);
        if (titleReading != null && collBook != null) {
            titleReading.setText(collBook.getTitle());
        }
        backButton = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(collBook.getTitle());
        marketButton = findViewById(R.id.action_reader_theme);
        workInfoLayout = findViewById(R.id.work_content);
        likeButton = findViewById(R.id.actionDelete);
        shareButton = findViewById(R.id.button_edit);
        menuButton = findViewById(R.id.menu_reader_settings);
        commentCountView = findViewById(R.id.badge_comment);
        commentsButton = findViewById(R.id.comment_content);
        createMenuButton = findViewById(R.id.tv_toolbar_book_info);
        speechButton = findViewById(R.id.tv_toolbar_more);
        speechOverlayButton = findViewById(R.id.bookmark_text);
        // The market and speech overlay buttons start hidden, and toggleBars keeps them hidden
        // each time the bars appear.
        if (marketButton != null) {
            marketButton.setVisibility(View.GONE);
        }
        if (speechOverlayButton != null) {
            speechOverlayButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this::onBackClicked);
        marketButton.setOnClickListener(this::onMarketClicked);
        shareButton.setOnClickListener(this::onShareClicked);
        if (menuButton != null) {
            menuButton.setOnClickListener(v -> showReaderMenu(v));
        }
        likeButton.setOnClickListener(this::onLikeClicked);
        commentsButton.setOnClickListener(this::onCommentsClicked);
        createMenuButton.setOnClickListener(this::onCreateMenuClicked);
        speechButton.setOnClickListener(this::onSpeechButtonClicked);
        if (speechOverlayButton != null) {
            speechOverlayButton.setOnClickListener(this::onSpeechOverlayClicked);
        }
    }

    private void onSpeechOverlayClicked(View view) {
        onSpeechClicked();
    }

    private void onSpeechButtonClicked(View view) {
        onSpeechClicked();
    }

    /**
     * Does nothing until currentWork has been captured, which happens when the bars are shown or
     * speech is started.
     */
    private void onCreateMenuClicked(View view) {
        if (currentWork != null) {
            String workId = currentWork.getWorkId();
            CreateMenuBottomSheet sheet = new CreateMenuBottomSheet(ReadActivity.this, workId);
            sheet.show(getSupportFragmentManager(), "createMenuBottomSheet");
        }
    }

    private void onCommentsClicked(View view) {
        if (currentWork != null) {
            Intent commentIntent = new Intent(this, CommentKindsActivity.class);
            // The comments screen is told the request comes from the poetry detail screen, using
            // that class's simple name.
            commentIntent.putExtra("from", PoetryDetailAct.class.getSimpleName());
            commentIntent.putExtra("workId", currentWork.getWorkId());
            startActivity(commentIntent);
        }
    }

    private void onChapterInfoClicked(View view) {
        AigcNavigator.openBookAssistant(this, collBook != null ? collBook.getTitle() : "");
    }

    private void onScrollBarClicked(View view) {
        scrollByMode();
    }

    /**
     * Shows the reading menu anchored to the tapped view. Pinyin changes only redraw the page.
     * Cancel re-syncs the speech highlight to the player's current sentence. A font scale goes
     * through applyFontSize, and the remaining callbacks do nothing.
     */
    private void showReaderMenu(View anchor) {
        PoetryMoreMenu.showReadingMenu(this, anchor, new PoetryMenuListener() {
            @Override
            public void onPinyinSelected() {
                if (pageController != null) pageController.refreshPage();
            }
            @Override
            public void onCancel() {
                String text = SpeechPlayer.instance().currentText();
                updateSpeechText(text);
            }
            @Override public void onAddToList() {}
            @Override public void onFontApplied() {}
            @Override
            public void onFontScale(int percent) {
                applyFontSize(percent);
            }
            @Override public void onOpenAnnotation() {}
            @Override
            public void onPinyinChanged() {
                if (pageController != null) pageController.refreshPage();
            }
        });
    }

    /**
     * Converts a percent scale to pixels as round((calcSafePadding(percent) + 18) ×
     * scaledDensity). For example, if calcSafePadding returned 2 on a device with scaledDensity 3,
     * the size is (2 + 18) × 3 = 60 px. The size is stored in ReaderConfig so it persists, and it
     * is pushed to the loader when one exists.
     */
    private void applyFontSize(int percent) {
        int fontSizePx = Math.round((ScreenUtils.calcSafePadding(percent) + 18) * getResources().getDisplayMetrics().scaledDensity);
        ReaderConfig.instance().setTextSize(fontSizePx);
        PageLoader loader = pageController;
        if (loader != null) {
            loader.setTextSize(fontSizePx);
        }
    }


    private void onLikeClicked(View view) {
        toggleLike();
    }

    private void onShareClicked(View view) {
        // Sharing needs both a captured work and a logged-in user.
        // CommonUtils2.checkLoginOrRedirect handles the redirect when there is no user.
        if (currentWork != null && CommonUtils2.checkLoginOrRedirect(this)) {
            startActivity(new Intent(this, PoetryShareActivity.class).putExtra("workId", currentWork.getWorkId()));
        }
    }

    private void onMarketClicked(View view) {
        // Uses an implicit intent whose action is the package name plus ".MarketActivity",
        // carrying the market URL and a fixed title.
        Intent intent = new Intent(getPackageName() + ".MarketActivity");
        intent.putExtra("url", marketUrl);
        intent.putExtra("title", "西窗市集");
        startActivity(intent);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Calls the framework back handling directly, skipping this class's onBackPressed checks for
     * the bars and the bottom sheet.
     */
    private void exitReader() {
        super.onBackPressed();
    }

    /**
     * A missing user goes to login. Otherwise the cached liked flag decides between the unlike and
     * like cloud calls.
     */
    private void toggleLike() {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        if (liked) {
            unlikeWork();
        } else {
            likeWork();
        }
    }

    /**
     * Calls the likeWork cloud function. On any non-error, non-null reply the icon turns on and
     * liked becomes true. The "existed" and "succeeded" booleans only choose which toast is shown.
     */
    private void likeWork() {
        if (currentWork == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", currentWork.getWorkId());
        CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null && result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    Boolean succeeded = (Boolean) resultMap.get("succeeded");
                    Boolean existed = (Boolean) resultMap.get("existed");
                    if (existed) {
                        ToastUtils.showMessage("已收藏");
                    } else if (succeeded) {
                        ToastUtils.showMessage("收藏成功");
                    }
                    ToggleIconHelper.applyToggleIconTint(likeButton, true, isNightMode());
                    liked = true;
                }
            }
        });
    }

    /**
     * Calls the unlikeWork cloud function. Any non-error, non-null reply shows the cancel toast,
     * untints the icon and clears liked.
     */
    private void unlikeWork() {
        if (currentWork == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", currentWork.getWorkId());
        CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null && result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    Boolean succeeded = (Boolean) resultMap.get("succeeded");
                    ToastUtils.showMessage("取消成功");
                    ToggleIconHelper.applyToggleIconTint(likeButton, false, isNightMode());
                    liked = false;
                }
            }
        });
    }

    /**
     * Creates the chapter adapter and applies the trial limits before attaching it. A tap hides
     * the sheet, then checks the tapped list position against the trial. A locked chapter shows
     * the tip overlay instead of jumping. Otherwise the position is mapped to a loader chapter
     * index, and negative results are ignored.
     */
    private void setupScrollList() {
        pageAdapter = new ReaderPageAdapter();
        updateTrialStatus();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(pageAdapter);
        pageAdapter.setClickListener(new ItemClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                collapseBottomSheet();
                if (BookOpener.isTrialExceeded(currentBook, isBought, position)) {
                    showTipView(position);
                    return;
                }
                int chapterIndex = pageAdapter.mapPosition(position);
                if (chapterIndex >= 0) {
                    pageController.jumpToChapter(chapterIndex);
                }
            }
        });
        // A user drag clears chapterSelectActive so later scrolls recompute the button label.
        // Programmatic scrolls right after a button tap leave the chosen label in place.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    chapterSelectActive = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!chapterSelectActive) {
                    updateScrollButton();
                }
            }
        });
    }

    /**
     * Forwards battery level and minute ticks to the page loader, which draws them in the page
     * chrome. Broadcasts are dropped while no loader exists, that is before loadPageContent or
     * after onDestroy. A missing level extra counts as 0.
     */
    public static final class BatteryReceiver extends BroadcastReceiver {
        private final ReadActivity activity;

        BatteryReceiver(ReadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            PageLoader loader = activity.pageController;
            if (loader == null) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                loader.setBatteryLevel(level);
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                loader.updateTime();
            }
        }
    }

    /**
     * Pads the top bar below the notch when the device reports one (height > 0), otherwise below
     * the status bar.
     */
    private void applyNotchPadding() {
        if (NotchHelper.instance().notchHeight() > 0) {
            topBar.setPadding(0, NotchHelper.instance().notchHeight(), 0, 0);
        } else {
            topBar.setPadding(0, DensityUtils.statusBarHeight(), 0, 0);
        }
    }

    /**
     * Configures the chapter sheet so it is either expanded or hidden: it is hideable, skips the
     * collapsed state and has zero peek height. It starts hidden and INVISIBLE. The callback keeps
     * the view invisible whenever the state is HIDDEN and makes it visible for any other state.
     * The top padding matches the notch or status bar so the expanded sheet clears them.
     */
    private void setupBottomSheet() {
        if (bottomSheet == null) return;
        // Apply status bar insets for edge-to-edge layout
        int topInset = NotchHelper.instance().notchHeight() > 0
                ? NotchHelper.instance().notchHeight()
                : DensityUtils.statusBarHeight();
        bottomSheet.setPadding(bottomSheet.getPaddingLeft(), topInset, bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setDraggable(true);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setFitToContents(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    view.setVisibility(View.INVISIBLE);
                } else if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }
        });
        bottomSheet.setVisibility(View.INVISIBLE);
        setupTouchListener();
    }

    /**
     * Skips registration while the loader is missing. onStart can therefore run before
     * loadPageContent, and loadPageContent registers again once the loader exists. A finishing
     * activity never registers.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiverRegistered || isFinishing() || pageController == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        ReceiverCompat.registerReceiver(this, batteryReceiver, filter);
        batteryReceiverRegistered = true;
    }

    /**
     * The flag is cleared in finally, so a later registerBatteryReceiver works even if the
     * framework reported the receiver as already gone.
     */
    private void unregisterBatteryReceiver() {
        if (!batteryReceiverRegistered) {
            return;
        }
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        } finally {
            batteryReceiverRegistered = false;
        }
    }


    /**
     * Unregisters the brightness observer if it is currently registered (called from onStop). Any
     * failure is only logged, so stopping the screen never throws from here.
     */
    private void restoreBrightnessObserver() {
        try {
            if (this.brightnessObserver != null && this.brightObserverRemoved) {
                this.getContentResolver().unregisterContentObserver(this.brightnessObserver);
                this.brightObserverRemoved = false;
            }
        } catch (Throwable t) {
            Log.e("ReadActivity", "unregister BrightnessObserver error! " + t);
        }
    }

    /**
     * Registers the observer on the system SCREEN_BRIGHTNESS setting without descendant URIs
     * (called from onStart). The flag prevents registering it twice across repeated starts.
     */
    private void unregisterBrightnessObserver() {
        try {
            if (this.brightnessObserver != null && !this.brightObserverRemoved) {
                this.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this.brightnessObserver);
                this.brightObserverRemoved = true;
            }
        } catch (Throwable t) {
            Log.e("ReadActivity", "register mBrightObserver error! " + t);
        }
    }

    /**
     * Maps a 0 to 255 brightness value to the dim mask's view alpha, capped at 0.72. For example,
     * 255 gives 0.72 and 128 gives 128 / 255 × 0.72 ≈ 0.36.
     */
    public void setMaskAlpha(int alpha) {
        if (dimView == null) {
            return;
        }
        dimView.setAlpha((alpha / 255f) * 0.72f);
    }

    /**
     * Returns 0 when the setting is missing, so callers cannot tell a missing setting from the
     * lowest brightness.
     */
    public int readScreenBrightness(Context context) {
        int value = 0;
        try {
            value = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException exception) {
            exception.printStackTrace();
        }
        return value;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bk_reader_browser_poetry;
    }

    /**
     * Reads the launch extras in a fixed order. The book is parsed first and swapped for the
     * cached copy when the ids match, then the purchase, collection and market extras are read.
     * The theme is synced so night flags are current before any view is tinted. Without a
     * CollBookBean the screen finishes and skips binding, and loadPageContent also checks collBook
     * before touching it.
     */
    @Override
    protected void readIntentData(Bundle savedInstanceState) {
        super.readIntentData(savedInstanceState);
        Intent intent = getIntent();

        currentBook = (Book) CloudApi.fromJson(intent.getStringExtra("book"));
        refreshBookFromCache();
        isBought = intent.getBooleanExtra("isBought", false);
        collBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        collected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        marketUrl = getIntent().getStringExtra(EXTRA_MARKET_URL);
        ThemeColors.syncSystemTheme(this);
        ReaderConfig.instance().setSystemDark(ThemeColors.isSystemDarkMode(this));
        isNightReading = ReaderConfig.instance().isNightReading();
        Log.i(TAG, "isNight:" + isNightReading);
        nightMode = ReaderConfig.instance().isNightMode();
        active = true;
        if (null == collBook) {
            finish();
            return;
        }
        bookId = collBook.get_id();
        readTargetFromIntent(intent);
        loadBookIfNeeded();
        bindViews();

    }

    /**
     * Prefers the cached Book when both objects exist and their object ids compare equal with
     * TextUtils.equals.
     */
    private void refreshBookFromCache() {
        Book cachedBook = ReaderUtils.getInstance().getBook();
        if (cachedBook != null && currentBook != null && TextUtils.equals(cachedBook.getObjectId(), currentBook.getObjectId())) {
            currentBook = cachedBook;
        }
    }


    private void readTargetFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        targetChapter = intent.getIntExtra(EXTRA_TARGET_CHAPTER, -1);
        targetTitle = intent.getStringExtra(EXTRA_TARGET_TITLE);
    }

    /**
     * Resolves the pending target into a jump. A title match overrides the chapter number. A title
     * match yields a loader index, which is jumped to directly and converted with findPosition for
     * the list highlight. A bare chapter number is treated as a list position: it is mapped with
     * mapPosition for the jump and highlighted as is. For example, a title found at loader index 5
     * jumps to chapter 5 and highlights findPosition(5).
     */
    private void applyPendingTarget() {
        if (pageController == null || (targetChapter < 0 && TextUtils.isEmpty(targetTitle))) {
            return;
        }
        int rawIndex = targetChapter;
        boolean exactMatch = false;
        if (!TextUtils.isEmpty(targetTitle)) {
            int titleIndex2 = findChapterIndex(targetTitle);
            if (titleIndex2 >= 0) {
                rawIndex = titleIndex2;
                exactMatch = true;
            }
        }
        if (rawIndex < 0) {
            return;
        }
        targetChapter = -1;
        targetTitle = null;
        int uiState = rawIndex;
        int rawState = rawIndex;
        if (exactMatch && pageAdapter != null) {
            rawState = pageAdapter.findPosition(rawIndex);
        } else if (pageAdapter != null) {
            uiState = pageAdapter.mapPosition(uiState);
        }
        if (uiState >= 0) {
            pageController.jumpToChapter(uiState);
        }
        if (pageAdapter != null) {
            pageAdapter.setCurrentPosition(rawState);
        }
    }

    /**
     * Finds the first loader chapter whose normalized title equals the target or where either
     * title contains the other. Both sides go through ParsedWorks.extractTitle, falling back to
     * the raw text when that returns empty, and chapters with empty titles are skipped. For
     * example, target "Spring" matches an item "Spring Dawn" and also an item "Sp". Returns -1
     * when the loader or chapters are missing.
     */
    private int findChapterIndex(String name) {
        if (pageController == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        List<ChapterItem> items = pageController.getChapters();
        if (items == null || items.isEmpty()) {
            return -1;
        }
        String target = ParsedWorks.extractTitle(name);
        if (TextUtils.isEmpty(target)) {
            target = name.trim();
        }
        for (int i = 0; i < items.size(); i++) {
            String itemTitle = ParsedWorks.extractTitle(items.get(i).getTitle());
            if (TextUtils.isEmpty(itemTitle)) {
                itemTitle = items.get(i).getTitle();
            }
            if (TextUtils.isEmpty(itemTitle)) {
                continue;
            }
            if (itemTitle.equals(target) || itemTitle.contains(target) || target.contains(itemTitle)) {
                return i;
            }
        }
        return -1;
    }

    private void refreshPage() {
        if (pageController != null) {
            pageController.refreshPage();
        }
    }

    /**
     * Removing first means repeated calls leave a single registration of the listener.
     */
    private void registerSpeechListener() {
        SpeechPlayer.instance().removeListener(speechListener);
        SpeechPlayer.instance().addListener(speechListener);
    }

    private void updateSpeechAnimation() {
        if (SpeechPlayer.instance().isSpeaking()) {
            startRotation();
        } else {
            pauseRotation();
        }
    }

    /**
     * Speech needs login and membership, else it routes to login or the VIP prompt. When the
     * player is ready for this work or book, the existing progress gets a fresh chapter list, the
     * player and session are released, and the speech screen opens. Otherwise the work is fetched
     * by id, or built from the page when there is no id, and handed to uploadToSpeech.
     */
    private void onSpeechClicked() {
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipUpgrade(this, true, 1);
            return;
        }
        if (currentWork == null && pageController != null) {
            currentWork = pageController.getCurrentPage();
        }
        if (currentWork == null) {
            return;
        }
        String workId = currentWork.getWorkId();
        if (SpeechPlayer.instance().isReady() && canSpeakWork(workId)) {
            SpeechContent speechContent = SpeechPlayer.instance().getContent();
            if (speechContent != null && speechContent.getProgress() != null) {
                speechContent.getProgress().setItems(buildChapterList());
            }
            SpeechPlayer.instance().release();
            SpeechPlayer.resetSession();
            startActivity(new Intent(this, XFSpeechActivity.class));
            return;
        }
        if (TextUtils.isEmpty(workId)) {
            uploadToSpeech(null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callTypedFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works result, LCException e) {
                uploadToSpeech(result);
            }
        });

    }

    /**
     * True when the player's source is this work id. Failing that, it is true when the player's
     * saved progress belongs to this book id. Either case means the player is already on this
     * reader's content.
     */
    private boolean canSpeakWork(String workId) {
        if (!TextUtils.isEmpty(workId) && SpeechPlayer.instance().isCurrentSource(workId)) {
            return true;
        }
        SpeechContent content = SpeechPlayer.instance().getContent();
        if (content != null && content.hasProgress()) {
            ReadProgress progress = content.getProgress();
            return progress != null && !TextUtils.isEmpty(bookId) && bookId.equals(progress.bookId);
        }
        return false;
    }

    /**
     * Builds a speech session from the current page. A missing work is synthesized from the work
     * id, the extracted chapter title and the page text, and ParsedWorks fills any remaining
     * blanks from that text. The chapter index is the adapter's list position when an adapter
     * exists, otherwise the loader index. The listener is registered after starting so playback
     * callbacks reach this screen.
     */
    private void uploadToSpeech(Works works) {
        if (isFinishing() || pageController == null || currentWork == null) {
            return;
        }
        String content = pageController.getPageText();
        if (works == null) {
            works = new Works();
            String workId = currentWork.getWorkId();
            if (!TextUtils.isEmpty(workId)) {
                works.setObjectId(workId);
            }
            works.setTitle(ParsedWorks.extractTitle(currentChapterTitle()));
            works.setContent(content);
        }
        ParsedWorks.fillMissingFields(works, content);
        SpeechContent speechContent = new SpeechContent();
        ReadProgress readProgress = new ReadProgress();
        readProgress.bookId = bookId;
        readProgress.chapterIndex = pageAdapter != null ? pageAdapter.getCurrentPosition() : pageController.getChapterIndex();
        readProgress.setAuthor(content);
        readProgress.setBook(currentBook);
        if (currentBook != null && !TextUtils.isEmpty(currentBook.getTitle())) {
            readProgress.bookTitle = currentBook.getTitle();
        }
        readProgress.setOffline(isBought);
        readProgress.setWorks(works);
        readProgress.setItems(buildChapterList());
        speechContent.setProgress(readProgress);
        SpeechPlayer.startSpeech(this, speechContent);
        registerSpeechListener();
    }

    /**
     * Prefers the adapter's matched items and falls back to the loader's chapters when those are
     * empty. Entries with null or empty titles are dropped. The sub flag comes from the adapter's
     * isHeaderAt at the same index.
     */
    private List<ReadProgress.ChapterItem> buildChapterList() {
        List<ChapterItem> items = pageAdapter != null ? pageAdapter.getItems() : null;
        if ((items == null || items.isEmpty()) && pageController != null) {
            items = pageController.getChapters();
        }
        List<ReadProgress.ChapterItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.size(); i++) {
            ChapterItem item = items.get(i);
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                boolean sub = pageAdapter != null && pageAdapter.isHeaderAt(i);
                result.add(new ReadProgress.ChapterItem(item.getTitle(), item.getUrl(), sub));
            }
        }
        return result;
    }

    /**
     * Player callbacks may arrive off the main thread, so the view-touching ones are posted with
     * runOnUiThread. onStart calls startRotation directly, and progress ticks are ignored.
     */
    private final SpeechPlayer.PlaybackListener speechListener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onSpeechProgress(int position) {
        }

        @Override
        public void onSpeechText(int curSentence, String sentenceText) {
            runOnUiThread(() -> updateSpeechText(sentenceText));
        }

        @Override
        public void onSpeechStateChanged(boolean stopped) {
            runOnUiThread(() -> onSpeechStopped(stopped));
        }

        @Override
        public void onPause() {
            runOnUiThread(ReadActivity.this::onSpeechPaused);
        }

        @Override
        public void onResume() {
            runOnUiThread(ReadActivity.this::onSpeechResumed);
        }

        @Override
        public void onStart() {
            startRotation();
        }
    };

    /**
     * Clears the on-page highlight on every state change, but stops the spinning icon only when
     * playback actually stopped.
     */
    private void onSpeechStopped(boolean stopped) {
        if (pageController != null) {
            pageController.clearTtsText();
        }
        if (stopped) {
            pauseRotation();
        }
    }

    /**
     * Highlights the spoken sentence only when the highlight preference is on and the text is
     * non-empty. In every other case it clears any highlight, so a disabled preference also
     * removes an old one.
     */
    private void updateSpeechText(String text) {
        if (pageController == null) {
            return;
        }
        if (!ReaderPrefs.isShowHighlight(this) || TextUtils.isEmpty(text)) {
            pageController.clearTtsText();
            return;
        }
        pageController.setTtsText(text);
    }

    private void pauseRotation() {
        if (rotationAnimator != null) {
            LogUtils.debug("anim pause");
            rotationAnimator.pause();
        }
    }

    private void pauseAnimator() {
        Animator animator = rotationAnimator;
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * A pause report keeps the icon spinning if audio is still playing.
     */
    private void onSpeechPaused() {
        if (!SpeechPlayer.instance().isAudioPlaying()) {
            pauseRotation();
        }
    }

    private void onSpeechResumed() {
        if (SpeechPlayer.instance().isSpeaking()) {
            startRotation();
        }
    }

    /**
     * Spins the speech button only when the player is on this work or book. The animator is
     * created once: a 4 s linear full turn repeated forever. A paused animator resumes from its
     * angle, otherwise start() begins it again.
     */
    private void startRotation() {
        if (speechButton == null) {
            return;
        }
        String workId = currentWork == null ? "" : currentWork.getWorkId();
        if (!canSpeakWork(workId)) {
            return;
        }
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(speechButton, "rotation", 0f, 360f);
            rotationAnimator.setDuration(4000);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        if (rotationAnimator.isPaused()) {
            LogUtils.debug("anim resume");
            rotationAnimator.resume();
        } else {
            LogUtils.debug("anim start");
            rotationAnimator.start();
        }
    }

    /**
     * Makes sure currentBook carries a catalog. It first tries the cached copy with the same id.
     * If there is still no catalog and the id is non-empty, it fetches the book from the cloud,
     * caches it and re-matches chapters. This runs from readIntentData before a loader exists, so
     * the re-match may find no loader; onChaptersReady later matches against the updated book.
     */
    private void loadBookIfNeeded() {
        if (currentBook == null) {
            return;
        }
        if (!BookCatalogMatcher.hasCatalog(currentBook)) {
            Book cached = ReaderUtils.getInstance().getBook();
            if (cached != null && TextUtils.equals(cached.getObjectId(), currentBook.getObjectId())
                    && BookCatalogMatcher.hasCatalog(cached)) {
                currentBook = cached;
            }
        }
        if (BookCatalogMatcher.hasCatalog(currentBook) || TextUtils.isEmpty(currentBook.getObjectId())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", currentBook.getObjectId());
        CloudApi.callTypedFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book result, LCException e) {
                if (isFinishing() || isDestroyed() || result == null) {
                    return;
                }
                currentBook = result;
                ReaderUtils.getInstance().setBook(result);
                loadChapters();
            }
        });
    }

    private void loadChapters() {
        if (pageController == null) {
            return;
        }
        setChapters(pageController.getChapters());
    }

    /**
     * Matches the loader's chapters against the book's catalog. The adapter stores both the
     * display pages and the index map that mapPosition and findPosition rely on. Trial limits are
     * re-applied because currentBook may have just changed.
     */
    private void setChapters(List<ChapterItem> chapters) {
        if (pageAdapter == null) {
            return;
        }
        BookCatalogMatcher.MatchResult matched = BookCatalogMatcher.matchCatalog(chapters, currentBook);
        pageAdapter.setItemsAndMap(matched.pages, matched.indices);
        updateTrialStatus();
    }

    /**
     * Fills the outline tab. For a logged-in user it streams a summary. The status line stays
     * visible with a progress text until a completed, non-empty summary hides it, and the "login"
     * and "quota" error codes get fixed messages while other errors are shown verbatim. A
     * logged-out user gets an empty outline and a status line that opens login.
     */
    private void loadSummary() {
        if (isFinishing()) {
            return;
        }
        String title = collBook != null ? collBook.getTitle() : "";
        List<ChapterItem> chapters = pageAdapter != null ? pageAdapter.getItems() : null;
        TextView summary = findViewById(R.id.tv_book_summary);
        LCUser user = LCUser.getCurrentUser();
        if (user != null) {
            if (summary != null) {
                summary.setOnClickListener(null);
            }
            summaryHelper.generate(this, currentBook, title, chapters, new AiSummaryGenerator.StreamCallback() {
                @Override
                public void onUpdate(String partialSummary, boolean completed) {
                    if (isFinishing()) {
                        return;
                    }
                    showBookSummary(partialSummary);
                    if (summary != null) {
                        if (completed && !TextUtils.isEmpty(partialSummary)) {
                            summary.setVisibility(View.GONE);
                        } else {
                            summary.setVisibility(View.VISIBLE);
                            summary.setText(TextUtils.isEmpty(partialSummary) ? "正在生成本书大纲…" : "正在生成…");
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if (isFinishing()) {
                        return;
                    }
                    if (summary != null) {
                        summary.setVisibility(View.VISIBLE);
                        if ("login".equals(message)) {
                            summary.setText("登录后可自动生成本书大纲");
                        } else if ("quota".equals(message)) {
                            summary.setText("免费次数已用完");
                        } else {
                            summary.setText(message);
                        }
                    }
                }
            });
        } else {
            showBookSummary("");
            if (summary != null) {
                summary.setVisibility(View.VISIBLE);
                summary.setText("登录后可自动生成本书大纲");
                summary.setOnClickListener(this::onLoginClicked);
            }
        }
    }

    private void onLoginClicked(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Renders the summary as cards, one per "## " heading. For example, "intro\n## A\nx\n## B"
     * splits into "intro", "A\nx" and "B": a body-only card, a card titled A with body x, and a
     * card titled B with no body. Only the first chunk can lack a heading, unless the text itself
     * starts with "##". Leading '#' marks are stripped from body lines. Night mode swaps the card
     * background and text colours.
     */
    private void showBookSummary(String summaryText) {
        LinearLayout container = findViewById(R.id.book_summary_sections);
        if (container == null) {
            return;
        }
        container.removeAllViews();
        String text = NoticeFormatter.formatSections(summaryText);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        boolean night = isNightMode();
        int cardBg = night ? R.drawable.test_recycle : R.drawable.bd;
        int cardTitle = night ? 0xffededed : 0xff222222;
        int cardBody = night ? 0xffcccccc : 0xff444444;

        String[] sections = text.split("(?m)^##\\s+");
        boolean any = false;
        for (int i = 0; i < sections.length; i++) {
            String section = sections[i].trim();
            if (section.length() == 0) {
                continue;
            }
            String title;
            String body;
            if (i > 0 || text.trim().startsWith("##")) {
                int newline = section.indexOf('\n');
                if (newline > 0) {
                    title = section.substring(0, newline).trim();
                    body = section.substring(newline).trim();
                } else {
                    title = section;
                    body = "";
                }
            } else {
                title = "";
                body = section;
            }

            View card = getLayoutInflater().inflate(R.layout.notice_section, container, false);
            card.setBackgroundResource(cardBg);
            TextView titleView = card.findViewById(R.id.section_title);
            TextView bodyView = card.findViewById(R.id.section_body);
            titleView.setText(title);
            titleView.setTextColor(cardTitle);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            bodyView.setText(body.replaceAll("(?m)^#+\\s*", ""));
            bodyView.setTextColor(cardBody);
            bodyView.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
            container.addView(card);
            any = true;
        }

        // Reached only when every section trimmed to empty. The whole formatted text is then shown
        // as a single body so the tab is never blank.
        if (!any) {
            View card = getLayoutInflater().inflate(R.layout.notice_section, container, false);
            card.setBackgroundResource(cardBg);
            View titleView = card.findViewById(R.id.section_title);
            TextView bodyView = card.findViewById(R.id.section_body);
            titleView.setVisibility(View.GONE);
            bodyView.setText(text);
            bodyView.setTextColor(cardBody);
            container.addView(card);
        }
    }

    /**
     * Recolours the bars, their text and icons from the current reading background. The settings
     * view is the first child of menuContainer, so the theme applies only once loadPageContent has
     * added it. Sheet-specific colours are applied last.
     */
    private void refreshThemeColors() {
        boolean night = isNightMode();
        int bg = ThemeColors.backgroundColor(this);
        int fg = ThemeColors.textColorFor(night);
        if (bottomBar != null) bottomBar.setBackgroundColor(bg);
        if (topBar != null) topBar.setBackgroundColor(bg);
        if (previousChapterButton != null) previousChapterButton.setTextColor(fg);
        if (nextChapterButton != null) nextChapterButton.setTextColor(fg);
        if (titleView != null) titleView.setTextColor(fg);
        updateIconTheme(night);
        if (menuContainer instanceof ViewGroup && ((ViewGroup) menuContainer).getChildCount() > 0) {
            View root = ((ViewGroup) menuContainer).getChildAt(0);
            ThemeColors.applyTheme(root, night);
        }
        applyThemeColors(night, bg, fg);
    }

    /**
     * Tints toolbar icons white at night and black by day. The like icon is skipped only when it
     * is liked at night, which keeps the tint ToggleIconHelper gave it.
     */
    private void updateIconTheme(boolean night) {
        int tint = night ? Color.WHITE : Color.BLACK;
        ColorStateList tintList = ColorStateList.valueOf(tint);
        tintIcon(backButton, tintList);
        tintIcon(speechOverlayButton, tintList);
        tintIcon(shareButton, tintList);
        tintIcon(marketButton, tintList);
        tintIcon(menuButton, tintList);
        tintIcon(findViewById(R.id.reader_menu_button), tintList);
        if (!liked || !night) {
            tintIcon(likeButton, tintList);
        }
    }

    private void tintIcon(ImageView view, ColorStateList tint) {
        if (view != null) {
            ImageViewCompat.setImageTintList(view, tint);
        }
    }

    /**
     * Derived from the reading background's darkness, not from the nightMode field, so the two can
     * disagree.
     */
    private boolean isNightMode() {
        return ThemeColors.isDarkReadingBackground(this);
    }

    private void applyThemeColors(boolean night, int bg, int fg) {
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(night ? 0xff1c1c1c : 0xfff7f7f7);
        }
        View tab = findViewById(R.id.tab_bar);
        if (tab != null) {
            tab.setBackgroundResource(night ? R.drawable.tab_left_dark : R.drawable.tab_left);
        }
        TextView catalogTab = findViewById(R.id.panel_catalog);
        if (catalogTab != null) {
            catalogTab.setBackgroundResource(night ? R.drawable.panel_catalog_dark : R.drawable.panel_catalog);
            catalogTab.setTextColor(fg);
        }
        TextView countTab = findViewById(R.id.tv_chapter_count);
        if (countTab != null) {
            countTab.setTextColor(night ? 0xff999999 : 0xff888888);
        }
        TextView summaryTab = findViewById(R.id.tv_summary_tab);
        if (summaryTab != null) {
            summaryTab.setTextColor(night ? 0xffbbbbbb : 0xff666666);
        }
        ImageView mark = findViewById(R.id.image_chapter_info);
        if (mark != null) {
            mark.setColorFilter(night ? 0xff999999 : 0xff888888);
        }
        ImageView chapterSelect = findViewById(R.id.image_scroll_bar);
        if (chapterSelect != null) {
            chapterSelect.setColorFilter(night ? 0xffbbbbbb : 0xff888888);
        }
        TextView readingTitle = findViewById(R.id.tv_reading_title);
        if (readingTitle != null) {
            readingTitle.setTextColor(fg);
        }
        int dividerColor = getResources().getColor(R.color.text_divider);
        View dividerOne = findViewById(R.id.divider_one);
        if (dividerOne != null) {
            dividerOne.setBackgroundColor(dividerColor);
        }
        View dividerTwo = findViewById(R.id.divider_two);
        if (dividerTwo != null) {
            dividerTwo.setBackgroundColor(dividerColor);
        }
        TextView scrollText = findViewById(R.id.scroll_bar);
        if (scrollText != null) {
            scrollText.setBackgroundResource(night ? R.drawable.scroll_bar_bg_dark : R.drawable.scroll_bar_bg);
            scrollText.setTextColor(fg);
            scrollText.setCompoundDrawableTintList(ColorStateList.valueOf(fg));
        }
        TextView chapterInfo = findViewById(R.id.tv_chapter_info);
        if (chapterInfo != null) {
            chapterInfo.setTextColor(0xff999999);
        }
        updateTipColors();
    }

    /**
     * Marks the active sheet tab with the panel background and clears it on the other tab. Text
     * mode highlights the comment tab and brightens the summary label; otherwise the catalog tab
     * is highlighted.
     */
    private void updateTipColors() {
        boolean night = isNightMode();
        int tabBackground = night ? R.drawable.panel_catalog_dark : R.drawable.panel_catalog;
        TextView tabLeft = findViewById(R.id.panel_catalog);
        View tabRight = findViewById(R.id.panel_comment);
        if (tabLeft != null) {
            tabLeft.setBackgroundResource(textMode ? 0 : tabBackground);
            tabLeft.setTextColor(night ? 0xffededed : 0xff222222);
        }
        if (tabRight != null) {
            tabRight.setBackgroundResource(!textMode ? 0 : tabBackground);
        }
        TextView summaryTab = findViewById(R.id.tv_summary_tab);
        if (summaryTab != null) {
            int color;
            if (textMode) {
                color = night ? 0xffededed : 0xff222222;
            } else {
                color = night ? 0xffbbbbbb : 0xff666666;
            }
            summaryTab.setTextColor(color);
        }
    }

    private void onNightModeChanged() {
    }

    private void refreshPanel() {
        readerMenu.refreshSheetState();
    }

    /**
     * Creates or reuses the loader for this book and plugs in a cached work-kind converter, the
     * annotation provider, the sheet and the settings panel. The converter looks each id up in the
     * DAO once, and misses are cached as "". setupScrollList must precede refreshAfterTheme, which
     * notifies the adapter. The battery receiver is registered here because onStart skipped it
     * while no loader existed.
     */
    @Override
    protected void loadPageContent() {
        super.loadPageContent();
        if (isFinishing() || collBook == null || pageView == null) {
            return;
        }
        // 获取或创建 PageLoader
        pageController = pageView.getOrCreatePageController(collBook);
        CollectionDao dao = new CollectionDao(this);
        HashMap<String, String> kindCache = new HashMap<>();
        pageController.setTextConverter(name -> {
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            if (kindCache.containsKey(name)) {
                return kindCache.get(name);
            }
            Works works = dao.getWorkById(name);
            String type = works != null ? works.getKind() : "";
            if (TextUtils.isEmpty(type) && works != null) {
                type = works.getKind_cn();
            }
            if (type == null) {
                type = "";
            }
            kindCache.put(name, type);
            return type;
        });
        pageController.setHighlightProvider(new ReaderAnnotationProvider(this));
        setupBottomSheet();
        menuContainer = findViewById(R.id.menu_container);
        secondaryContainer = findViewById(R.id.secondary_container);
        View settingsView = getLayoutInflater().inflate(R.layout.reader_setting, (ViewGroup) menuContainer,false);
        ((ViewGroup) menuContainer).addView(settingsView);
        readerMenu = new ReadSettingDialog(this, pageController, ReadSettingDialog.MODE_SHOW_ALL);
        readerMenu.setCustomView(settingsView);
        readerMenu.setBrightnessListener(this::setMaskAlpha);
        setMaskAlpha(ReaderConfig.instance().maskAlpha());
        setupScrollList();
        refreshAfterTheme();
        pageView.post(this::onPageViewReady);
        applyNotchPadding();
        onNightModeChanged();
        registerBatteryReceiver();
    }

    /**
     * Starts chapter loading. Results come back through the PageListener set in setupListeners,
     * mainly onChaptersReady.
     */
    @Override
    protected void processLogic() {
        super.processLogic();
        pageController.initChapterList();
    }

    /**
     * Re-applies colours after a theme change and rebinds every chapter row so they pick up the
     * new colours.
     */
    private void refreshAfterTheme() {
        if (scrollTopButton != null) {
            scrollTopButton.setImageResource(R.drawable.icon_arrow_back_black_24dp);
        }
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(ThemeColors.backgroundColor(this));
        }
        refreshThemeColors();
        updateIconTints(selectedPanel);
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    private void onPageViewReady() {
        showStatusBars();
    }

    public void refreshTheme() {
        refreshAfterTheme();
    }


    /**
     * With volume-key paging on, volume up returns isPageViewAnimating() and volume down returns
     * isPageViewReady() as the handled flag, without calling super. A false return leaves the key
     * to the system. With paging off, both keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isVolumeKeyTurnPageEnabled = ReaderConfig.instance().volumeKeysEnabled();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeKeyTurnPageEnabled) {
                    return pageController.isPageViewAnimating();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeKeyTurnPageEnabled) {
                    return pageController.isPageViewReady();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Visible bars are hidden in day mode. In night mode the back press falls through and exits
     * without checking the sheet. With the bars hidden, an open sheet is closed first, and only
     * otherwise does the screen exit.
     */
    @Override
    public void onBackPressed() {
        if (topBar.getVisibility() == View.VISIBLE) {
            if (!ReaderConfig.instance().isNightMode()) {
                toggleBars(true);
                return;
            }
        } else if (isBottomSheetOpen()) {
            collapseBottomSheet();
            return;
        }
        exitReader();
    }

    /**
     * Mirrors onStart. It saves the reading record so the next open restores the chapter, drops
     * the display listener, unregisters the brightness observer and releases the battery receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ReadActivity", "onStop");
        if (pageController != null) {
            pageController.saveRecord();
        }
        WorkDisplaySettings.removeDisplayChangeListener(menuListener);
        restoreBrightnessObserver();
        unregisterBatteryReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();

        WorkDisplaySettings.addDisplayChangeListener(menuListener);
        unregisterBrightnessObserver();
        registerBatteryReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Re-attaches the speech listener and resyncs the highlight and spinning icon, since playback
     * may have changed while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.tipView != null) {
            this.tipView.resume();
        }
        SpeechPlayer.instance().removeListener(speechListener);
        SpeechPlayer.instance().addListener(speechListener);
        if (pageController != null) {
            updateSpeechText(SpeechPlayer.instance().currentText());
        }
        updateSpeechAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ReadActivity", "onPause");
    }


    /**
     * Replaces the stored intent and applies only its chapter or title target. The book and
     * purchase extras of the new intent are not re-read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readTargetFromIntent(intent);
        applyPendingTarget();
    }

    /**
     * Closes settings panels, opens the sheet on the chapter list, and posts the scroll so it runs
     * after the list is laid out.
     */
    private void onLocateClicked(View v) {
        resetPanels();
        chapterSelectActive = false;
        showBottomSheet();
        exitTextMode();
        if (recyclerView != null) {
            recyclerView.post(this::scrollToSavedPosition);
        }
    }

    /**
     * Clears the static active flag and popups first. Pending handler messages are removed before
     * the loader is destroyed and nulled, so late messages and broadcasts find no loader.
     */
    @Override
    protected void onDestroy() {
        active = false;
        DictionaryPopupHelper.dismissCurrent();
        unregisterBatteryReceiver();
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (pageController != null) {
            pageController.destroy();
            pageController = null;
        }
        if (tipView != null) {
            tipView.destroy();
        }
        SpeechPlayer.instance().removeListener(speechListener);
    }

    /**
     * System bars are shown again for every result. A theme result re-skins the menu. A chapter
     * result is a list position, mapped to a loader index before jumping. Returning from settings
     * resyncs nightMode and the navigation bar. Any other result, including non-OK theme or
     * chapter results, goes to the tip overlay if one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SystemUiUtils.showSystemBars(this);
        if (requestCode == REQUEST_THEME && resultCode == RESULT_OK && data != null && readerMenu != null) {
            readerMenu.applyColorTheme(data.getStringExtra("themeRaw"));
            return;
        }
        if (requestCode == REQUEST_CHAPTER && resultCode == RESULT_OK && data != null) {
            int chapter = data.getIntExtra("chapter", -1);
            if (chapter >= 0 && pageController != null) {
                collapseBottomSheet();
                if (pageAdapter != null) {
                    chapter = pageAdapter.mapPosition(chapter);
                }
                if (chapter >= 0) {
                    pageController.jumpToChapter(chapter);
                }
            }
            return;
        }
        if (requestCode == REQUEST_SETTINGS) {
            boolean dark = ReaderConfig.instance().isNightMode();
            if (nightMode != dark) {
                nightMode = dark;
                onNightModeChanged();
            }
            if (nightMode) {
                SystemUiUtils.showNavigationBar(this);
            } else {
                SystemUiUtils.restoreBars(this);
            }
        } else if (this.tipView != null) {
            this.tipView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        pageController.setPageListener(new PageLoader.PageListener() {
            @Override
            public void onPageIndexChanged(int index) {
                LogUtils.log("ReadActivity", "onPageChange:"+index);
                progressSeekBar.post(() -> progressSeekBar.setProgress(index));
            }

            @Override
            public void onChapterListChanged(List<ChapterItem> chapters) {
                // Message 1 makes the handler scroll the list to the loader's chapter index.
                handler.sendEmptyMessage(1);
                pageIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onChapterIndexChanged(int index) {
                // Converts the loader index to a list position before highlighting, then checks
                // that position against the trial limit.
                int selectedIndex = index;
                if (pageAdapter != null) {
                    selectedIndex = pageAdapter.findPosition(index);
                }
                pageAdapter.setCurrentPosition(selectedIndex);
                LogUtils.log("ReadActivity", "onChapterChange:"+index);
                showTipView(selectedIndex);
            }

            @Override
            public void onChaptersReady(List<ChapterItem> chapters) {
                // Restores the chapter saved under "record" + bookId. The pending intent target is
                // applied afterwards, so it wins over the saved chapter.
                BookRecordBean bookRecord = new Gson().fromJson(CacheManager.instance().getString("record" + bookId), BookRecordBean.class);
                Log.i("ReadActivity", "BookRecordBean:" + bookRecord);

                setChapters(chapters);
                if (bookRecord!=null) {
                    int selectedIndex = pageAdapter.findPosition(bookRecord.getChapter());
                    pageAdapter.setCurrentPosition(selectedIndex);
                }
                applyPendingTarget();
            }

            // The seek bar runs from 0 to count-1. For example, 10 pages give max 9 and the
            // indicator shows "1/10" to "10/10". Seeking stays disabled while the loader status is
            // STATUS_LOADING or STATUS_ERROR.
            @Override
            public void onPageCountChanged(int count) {
                progressSeekBar.setMax(Math.max(0, count - 1));
                progressSeekBar.setProgress(0);
                if (pageController.getStatus() != PageLoader.STATUS_LOADING
                        && pageController.getStatus() != PageLoader.STATUS_ERROR) {
                    progressSeekBar.setEnabled(true);
                } else {
                    progressSeekBar.setEnabled(false);
                }
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    pageIndicator.setText((progress + 1) + "/" + (progressSeekBar.getMax() + 1));
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pageIndicator.setVisibility(View.GONE);
                if (pageController != null && pageController.getStatus() == PageLoader.STATUS_NORMAL) {
                    int position = progressSeekBar.getProgress();
                    if (position != pageController.getCurrentPageIndex()) {
                        pageController.jumpToPage(position);
                    }
                }
            }
        });
        pageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean isTouchAllowed() {
                return !handleBackPressed();
            }

            @Override
            public void onCenterTap() {
                toggleBars(true);
            }

            @Override
            public void cancel() {

            }

            @Override
            public void onBeforePrev() {

            }

            @Override
            public void onSelectionMade(String text, int x, int y, int height) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                String workId = currentWork == null ? null : currentWork.getWorkId();
                DictionaryPopupHelper.showWithOffsets(ReadActivity.this, text, workId, x, y, height);
            }

            @Override
            public void onBeforeNext() {

            }

            @Override
            public void onTurnStart() {
                DictionaryPopupHelper.dismissCurrent();
            }
        });
        locateButton.setOnClickListener(this::onLocateClicked);
        scrollCurrentButton.setOnClickListener(this::onSelectionModeTwoClicked);
        scrollTopButton.setOnClickListener(this::onSelectionModeOneClicked);
        previousChapterButton.setOnClickListener(this::onPreviousChapterClicked);
        nextChapterButton.setOnClickListener(this::onNextChapterClicked);
    }

    /**
     * On a successful chapter change the list highlight follows the loader's new index, mapped to
     * a list position.
     */
    private void onNextChapterClicked(View v) {
        if (pageController.openNextChapter()) {
            pageAdapter.setCurrentPosition(pageAdapter.findPosition(pageController.getChapterIndex()));
        }
    }

    private void onPreviousChapterClicked(View v) {
        if (pageController.openPrevChapter()) {
            pageAdapter.setCurrentPosition(pageAdapter.findPosition(pageController.getChapterIndex()));
        }
    }

    private void onSelectionModeOneClicked(View v) {
        showPanel(1);
    }

    private void onSelectionModeTwoClicked(View v) {
        showPanel(2);
    }

    /**
     * Opens settings panel 1 or 2. It shows the bars first if needed. refreshPanel is posted so
     * the menu measures after the container becomes visible.
     */
    private void showPanel(int type) {
        if (topBar.getVisibility() != View.VISIBLE) {
            toggleBars(false);
        }
        selectedPanel = type;
        readerMenu.setMenuMode(type);
        menuContainer.setVisibility(View.VISIBLE);
        if (secondaryContainer != null) {
            secondaryContainer.setVisibility(View.GONE);
        }
        menuContainer.post(this::refreshPanel);
        refreshThemeColors();
        updateIconTints(type);
    }

    /**
     * Closes any settings panel, shows the secondary row again and resets the active-panel tint to
     * none.
     */
    private void resetPanels() {
        if (menuContainer != null) {
            menuContainer.setVisibility(View.GONE);
        }
        if (secondaryContainer != null) {
            secondaryContainer.setVisibility(View.VISIBLE);
        }
        selectedPanel = -1;
        refreshThemeColors();
        updateIconTints(-1);
    }

    /**
     * Performs the scroll the label promised, treating MODE_NONE as current. It then advances the
     * label and sets chapterSelectActive so the scroll does not overwrite it. For example, "to
     * top" scrolls to item 0 and the label becomes current; the next tap scrolls to the current
     * chapter and the label becomes bottom.
     */
    private void scrollByMode() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
        int count = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        int displayMode = scrollMode == MODE_NONE ? MODE_CURRENT : scrollMode;
        if (displayMode == MODE_TOP) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else if (displayMode == MODE_BOTTOM && count > 0) {
            layoutManager.scrollToPositionWithOffset(count - 1, 0);
        } else {
            scrollToCurrentChapter();
        }
        TextView scrollText = findViewById(R.id.scroll_bar);
        if (scrollText != null) {
            chapterSelectActive = true;
            updateScrollButtonLabel(scrollText, nextScrollMode(displayMode));
        }
    }

    /**
     * Scrolls to the loader's raw chapter index with a 500 px offset. Failures from a missing
     * loader or manager are swallowed, and the label is recomputed either way.
     */
    private void scrollToSavedPosition() {
        try {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(pageController.getChapterIndex(), 500);
        } catch (Exception e) {
        }
        updateScrollButton();
    }

    /**
     * Maps the loader index to a list position, highlights it, and scrolls there with an 80 px
     * offset. A negative position is clamped to 0.
     */
    private void scrollToCurrentChapter() {
        if (recyclerView == null || pageController == null) {
            return;
        }
        int chapter = pageController.getChapterIndex();
        if (pageAdapter != null) {
            chapter = pageAdapter.findPosition(chapter);
            pageAdapter.setCurrentPosition(chapter);
        }
        try {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(Math.max(0, chapter), 80);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the scroll button label. The button is hidden in text mode, with a hidden or empty
     * list, or when the list cannot scroll. If the current chapter row is on screen or unknown, it
     * offers "top" when the list can scroll up, otherwise "bottom". When that row is off screen it
     * offers "current". A label chosen by a tap is left alone.
     */
    private void updateScrollButton() {
        TextView scrollText = findViewById(R.id.scroll_bar);
        if (scrollText == null) {
            return;
        }
        if (chapterSelectActive && scrollText.getVisibility() == View.VISIBLE) {
            return;
        }
        if (textMode || recyclerView == null || recyclerView.getVisibility() != View.VISIBLE) {
            scrollMode = MODE_NONE;
            scrollText.setVisibility(View.GONE);
            return;
        }
        LinearLayoutManager manager = null;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        int count = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        if (manager == null || count <= 0) {
            scrollMode = MODE_NONE;
            scrollText.setVisibility(View.GONE);
            return;
        }
        boolean top = recyclerView.canScrollVertically(-1);
        boolean bottom = recyclerView.canScrollVertically(1);
        if (!top && !bottom) {
            scrollMode = MODE_NONE;
            scrollText.setVisibility(View.GONE);
            return;
        }
        int chapter = pageController != null ? pageController.getChapterIndex() : -1;
        if (pageAdapter != null && chapter >= 0) {
            chapter = pageAdapter.findPosition(chapter);
        }
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        boolean visible = chapter >= 0 && chapter >= 0 && chapter >= first && chapter <= last;
        if (visible || chapter < 0) {
            if (top) {
                updateScrollButtonLabel(scrollText, MODE_TOP);
            } else {
                updateScrollButtonLabel(scrollText, MODE_BOTTOM);
            }
        } else {
            updateScrollButtonLabel(scrollText, MODE_CURRENT);
        }
    }

    /**
     * Stores the mode, shows the button and sets the matching text and icon, tinted to the current
     * reading text colour.
     */
    private void updateScrollButtonLabel(TextView scrollText, int effectiveMode) {
        scrollMode = effectiveMode;
        scrollText.setVisibility(View.VISIBLE);
        if (effectiveMode == MODE_TOP) {
            scrollText.setText("去顶部");
            scrollText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_reader_collapse, 0, 0, 0);
        } else if (effectiveMode == MODE_BOTTOM) {
            scrollText.setText("去底部");
            scrollText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_reader_expand, 0, 0, 0);
        } else {
            scrollText.setText("去当前");
            scrollText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_locate, 0, 0, 0);
        }
        int color = ThemeColors.textColorFor(isNightMode());
        scrollText.setCompoundDrawableTintList(ColorStateList.valueOf(color));
        scrollText.setTextColor(color);
    }

    /**
     * Swaps the chapter list for the outline text and hides the scroll button. The summary is
     * reloaded on every entry. The layout request lets the sheet, which fits its contents, resize
     * to the new child.
     */
    private void enterTextMode() {
        textMode = true;
        View list = findViewById(R.id.chapters_list);
        View scroll = findViewById(R.id.text_scroll_container);
        View textBar = findViewById(R.id.scroll_bar);
        if (list != null) {
            list.setVisibility(View.GONE);
        }
        if (scroll != null) {
            scroll.setVisibility(View.VISIBLE);
        }
        if (textBar != null) {
            textBar.setVisibility(View.GONE);
        }
        updateTipColors();
        loadSummary();
        if (bottomSheet != null) {
            bottomSheet.requestLayout();
        }
    }

    private void exitTextMode() {
        textMode = false;
        chapterSelectActive = false;
        View list = findViewById(R.id.chapters_list);
        View scroll = findViewById(R.id.text_scroll_container);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
        }
        if (scroll != null) {
            scroll.setVisibility(View.GONE);
        }
        updateScrollButton();
        updateTipColors();
    }

    private void onExitTextModeClicked(View v) {
        exitTextMode();
    }

    private void onEnterTextModeClicked(View v) {
        enterTextMode();
    }

    /**
     * Uses the loader's current chapter title when the index is in range and the title is
     * non-empty, else the book title, else a fixed fallback label.
     */
    private String currentChapterTitle() {
        if (pageController != null) {
            List<ChapterItem> items = pageController.getChapters();
            int index = pageController.getChapterIndex();
            if (items != null && index >= 0 && index < items.size()) {
                String title = items.get(index).getTitle();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
            }
        }
        if (currentBook != null && !TextUtils.isEmpty(currentBook.getTitle())) {
            return currentBook.getTitle();
        }
        return "朗读";
    }

    /**
     * Tints the locate and search icons with the plain icon colour. The settings button for the
     * open panel gets the blue accent 0xff4e9be9.
     */
    private void updateIconTints(int panelType) {
        boolean night = isNightMode();
        int icon = night ? Color.WHITE : Color.BLACK;
        if (locateButton != null) {
            locateButton.setColorFilter(icon);
        }
        if (searchButton != null) {
            searchButton.setColorFilter(icon);
        }
        if (scrollTopButton != null) {
            int tint = panelType == 1 ? 0xff4e9be9 : icon;
            scrollTopButton.setColorFilter(tint);
        }
        if (scrollCurrentButton != null) {
            int tint = panelType == 2 ? 0xff4e9be9 : icon;
            scrollCurrentButton.setColorFilter(tint);
        }
    }


    /**
     * Despite its name, this runs on every page touch. It re-shows the system bars and returns
     * true only when it hid the visible reader bars.
     */
    private boolean handleBackPressed() {
        showStatusBars();
        if (topBar.getVisibility() == View.VISIBLE) {
            toggleBars(true);
            return true;
        }
        return false;
    }

    /**
     * The navigation bar is shown or hidden together with the system bars only in night mode.
     */
    private void showStatusBars() {
        SystemUiUtils.showSystemBars(this);
        if (nightMode) {
            SystemUiUtils.showNavigationBar(this);
        }
    }

    private void hideStatusBars() {
        SystemUiUtils.hideSystemBars(this);
        if (nightMode) {
            SystemUiUtils.hideNavigationBar(this);
        }
    }

    private void collapseBottomSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Counts expanded, dragging, settling and collapsed as open. Hidden, and any other state such
     * as half-expanded, is treated as closed.
     */
    private boolean isBottomSheetOpen() {
        if (bottomSheetBehavior == null) {
            return false;
        }
        int state = bottomSheetBehavior.getState();
        return state == BottomSheetBehavior.STATE_EXPANDED
                || state == BottomSheetBehavior.STATE_DRAGGING
                || state == BottomSheetBehavior.STATE_SETTLING
                || state == BottomSheetBehavior.STATE_COLLAPSED;
    }

    private void showBottomSheet() {
        if (bottomSheet == null || bottomSheetBehavior == null) {
            return;
        }
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        View recyclerTouch = findViewById(R.id.text_scroll_container);
        if (recyclerTouch == null) {
            return;
        }
        recyclerTouch.setOnTouchListener(this::onScrollTouch);
    }

    /**
     * In text mode, while the outline container can scroll, every ancestor is told not to
     * intercept the touch so the sheet's drag does not steal the scroll. Returning false leaves
     * normal scrolling to the view.
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        if (!textMode) {
            return false;
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && (v.getScrollY() > 0 || v.canScrollVertically(1) || v.canScrollVertically(-1))) {
            ViewParent parent = v.getParent();
            while (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
                parent = parent.getParent();
            }
        }
        return false;
    }

    /**
     * Loads the four bar animations once. Hiding is shortened to 200 ms.
     */
    private void loadAnimations() {
        if (topBarShowAnim != null) {
            return;
        }
        topBarShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_actionbar_in);
        topBarHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_actionbar_out);
        bottomBarShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_bottombar_in);
        bottomBarHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_bottombar_out);
        topBarHideAnim.setDuration(200L);
        bottomBarHideAnim.setDuration(200L);
    }

    /**
     * Hides or shows both bars with animation. Hiding also closes panels and the speech and create
     * buttons, and restores the system bars only when asked. Showing recolours the bars and hides
     * the system bars. It re-captures the page's work when the id changed, loading its comment
     * count and like state for non-empty ids. The create button is offered only for a work with an
     * id.
     */
    private void toggleBars(boolean showSystemBars) {
        loadAnimations();
        if (topBar.getVisibility() == View.VISIBLE) {
            resetPanels();
            topBar.startAnimation(topBarHideAnim);
            bottomBar.startAnimation(bottomBarHideAnim);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            if (showSystemBars) {
                showStatusBars();
            }
            createMenuButton.setVisibility(View.GONE);
            speechButton.setVisibility(View.GONE);
            if (speechOverlayButton != null) {
                speechOverlayButton.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            refreshThemeColors();
            updateIconTints(selectedPanel);
            topBar.startAnimation(topBarShowAnim);
            bottomBar.startAnimation(bottomBarShowAnim);
            hideStatusBars();
            PageInfo info = (pageController != null) ? pageController.getCurrentPage() : null;
            if (info != null && (currentWork == null || TextUtils.isEmpty(currentWork.getWorkId())
                    || !currentWork.getWorkId().equals(info.getWorkId()))) {
                currentWork = info;
                LogUtils.debug("curPage==" + currentWork.getWorkId());
                if (!TextUtils.isEmpty(currentWork.getWorkId())) {
                    workInfoLayout.setVisibility(View.VISIBLE);
                    loadCommentCount(currentWork.getWorkId());
                } else {
                    workInfoLayout.setVisibility(View.GONE);
                }
            }
            speechButton.setVisibility(View.VISIBLE);
            if (speechOverlayButton != null) {
                speechOverlayButton.setVisibility(View.GONE);
            }
            if (marketButton != null) {
                marketButton.setVisibility(View.GONE);
            }
            updateSpeechAnimation();
            if (currentWork != null && !TextUtils.isEmpty(currentWork.getWorkId())) {
                createMenuButton.setVisibility(View.VISIBLE);
            } else {
                createMenuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queries the comment count and, for a logged-in user, the like state. Malformed replies are
     * caught and printed, which also covers a failed call whose result is null.
     */
    private void loadCommentCount(String workId) {

        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);

        // 获取评论数量
        CloudApi.callFunction("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {

                try {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    int count = (int) resultMap.get("count");

                    LogUtils.debug("count==" + count);
                    if (count > 0) {
                        // 数量大于0才显示
                        BadgeViewUtils.setBadgeCount(commentCountView, count);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 检查是否已喜欢
        if (CommonUtils2.isLoggedIn()) {
            CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException e) {

                    try {
                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        // Only an explicit TRUE counts as liked. A missing key or a non-Boolean
                        // leaves the icon off.
                        liked = Boolean.TRUE.equals(resultMap.get("liked"));
                        LogUtils.debug("liked==" + liked);
                        ToggleIconHelper.applyToggleIconTint(likeButton, liked, isNightMode());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Shows the purchase overlay only for an unbought book past its trial chapters, and never
     * stacks a second one while one is shown. It is added full size to the content FrameLayout and
     * fades in over 800 ms. After a purchase it removes itself, marks the book bought, refetches
     * it, finishes this screen and reopens the book, either by download when there is a book URL
     * or from the local "<objectId>.epub".
     */
    private void showTipView(int page) {
        if (isBought || currentBook == null || !BookOpener.isTrialExceeded(currentBook, isBought, page)) {
            return;
        }
        if (tipView != null && tipView.isShown()) {
            return;
        }
        LogUtils.log(TAG, "showTipView:" + page + "   TrialChap" + currentBook.getTrialChap());
        tipView = new ReaderTipView(this);
        tipView.setRefreshListener(new BookPurchaseManager.PurchaseListener() {
            @Override
            public void onPurchased() {
                LogUtils.debug("refreshBookBuyStatus, set tip gone");
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                    //隐藏蒙层
                    FrameLayout mContentView = findViewById(android.R.id.content);
                    mContentView.removeView(tipView);
                }
                isBought = true;
                updateTrialStatus();
                Map<String, Object> params = new HashMap<>();
                params.put("id", currentBook.getObjectId());
                CloudApi.callTypedFunction("getBookById", params, new FunctionCallback<Book>() {
                    @Override
                    public void done(Book result, LCException e) {
                        if(result!=null) {
                            currentBook = result;
                            if(!TextUtils.isEmpty(currentBook.getBookUrl())){
                                finish();
                                ReaderUtils.getInstance().downloadBook(ReadActivity.this, currentBook, true);
                            }else {
                                finish();
                                File bookFile = new File(ReaderUtils.getEpubDir(), currentBook.getObjectId() + ".epub");
                                ReaderUtils.getInstance().loadEpub(ReadActivity.this, currentBook, bookFile);
                            }
                        }

                    }
                });
            }
        });
        tipView.setBook(currentBookForTip());
        tipView.setAlpha(0);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mContentView = findViewById(android.R.id.content);
        mContentView.addView(tipView, mLayoutParams);
        // 执行动画，参数为属性
        tipView.animate().alpha(1).setDuration(800).start();
    }

    /**
     * Prefers the cached copy with the same id when it carries a positive price, so the overlay
     * shows a price.
     */
    private Book currentBookForTip() {
        Book cached = ReaderUtils.getInstance().getBook();
        if (cached != null && currentBook != null && TextUtils.equals(cached.getObjectId(), currentBook.getObjectId())
                && cached.getPrice() > 0) {
            return cached;
        }
        return currentBook;
    }


    /**
     * Treats the CollBookBean id as a file path. It returns the absolute path only when that path
     * is an existing regular file, else null.
     */
    private String getLocalEpubPath() {
        if (collBook != null && !TextUtils.isEmpty(collBook.get_id())) {
            File bookFile = new File(collBook.get_id());
            if (bookFile.isFile()) {
                return bookFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Takes titles from the loader first and the adapter second, the reverse of buildChapterList.
     * Empty titles are skipped.
     */
    private ArrayList<String> collectChapterTitles() {
        ArrayList<String> titles = new ArrayList<>();
        List<ChapterItem> items = pageController != null ? pageController.getChapters() : null;
        if (items == null || items.isEmpty()) {
            items = pageAdapter != null ? pageAdapter.getItems() : null;
        }
        if (items == null) {
            return titles;
        }
        for (ChapterItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    /**
     * Toggles the bars without restoring system bars, then opens in-book search. The chosen
     * chapter comes back as a REQUEST_CHAPTER result.
     */
    private void onSearchClicked(View v) {
        toggleBars(false);
        BookInBookSearchActivity.startForResultWithDetails(this, currentBook, isBought, getLocalEpubPath(), collectChapterTitles(), REQUEST_CHAPTER);
    }

    private void updateTrialStatus() {
        if (pageAdapter == null) {
            return;
        }
        // Falls back to 3 trial chapters when no book is known.
        int trialChap = currentBook != null ? currentBook.getTrialChap() : 3;
        pageAdapter.setDisplayOptions(isBought, trialChap);
    }

    /**
     * Cycles top to current to bottom and back to top. MODE_NONE and any unknown value also map to
     * top.
     */
    private static int nextScrollMode(int mode) {
        if (mode == MODE_TOP) {
            return MODE_CURRENT;
        }
        if (mode == MODE_CURRENT) {
            return MODE_BOTTOM;
        }
        return MODE_TOP;
    }
}
