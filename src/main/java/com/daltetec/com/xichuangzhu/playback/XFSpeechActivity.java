/*
 * Runs the full-screen text-to-speech player for the shared SpeechPlayer's current item: work or
 * book text, appreciation tabs and articles, covers, spinning animations and colours for the
 * stored player style. Player callbacks reach playbackListener, move to the UI thread and update
 * progress, the play icon and a highlight that queueTextUpdate folds into one posted pass. Tab
 * sets are rebuilt only when the content signature kept in bookIdentifier changes or a refresh is
 * forced, and programmaticTabSelect keeps those rebuilds away from the tab listener. Cloud calls
 * handle likes, articles, book purchases and extra sections, and article replies must carry the
 * newest request number.
 */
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
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.books.BookPriceDialog;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.books.BookSearchService;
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
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.reader.prefs.ReaderPrefs;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.books.BookArticleActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BookSelectListener;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.dao.XfModelDao;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.playback.DimensionUtil;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;
import com.daltetec.com.xichuangzhu.sheet.DIngshiBottomSheet;
import com.daltetec.com.xichuangzhu.sheet.SpeechSettingBottomSheet;
import com.daltetec.com.xichuangzhu.sheet.YuSUBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.RotationUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.gallelio.readium.ReadiumEpubActivity;
import com.gallelio.readium.ReadiumSession;
import com.valdafen.commonlib.api.CloudApi;
import java.util.Iterator;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.readium.r2.shared.publication.Link;

/**
 * Registers itself as the click listener on many views in initView, and onClick tells them apart
 * by id. Other reactions come through playbackListener, the XFReceiver broadcast receiver and
 * EventBus events handled in onEvent.
 */
public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The broadcast filter in onCreate lists the same two strings, and XFReceiver ignores any
     * other action, so either one refreshes the playlist sheet and the track on screen.
     */
    public static final String ACTION_LAST = "xf_last";
    public static final String ACTION_NEXT = "xf_next";
    /**
     * Holds the same text as EXTRA_OPEN_PLAYLIST, the boolean intent extra that
     * handlePlaylistIntent reads to open the playlist sheet on arrival.
     */
    public static final String ACTION_OPEN_PLAYLIST = "xcz_open_playlist";

    /**
     * The item being shown. onCreate, onNewIntent, refreshPlayer and setCurrentItem assign it
     * together with session, so after those calls both fields point at the same item.
     */
    private SpeechContent currentItem;
    private SpeechPlayer playbackController;
    private PlaylistSheetDialog speechPanel;
    /**
     * The work whose text and tabs are on screen. Many paths refill it from currentItem.getWorks()
     * before use, while loadWork and loadWorkById set it from a cloud reply.
     */
    private Works work;
    private AgentVoice2 agentVoice;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private XFReceiver receiver;
    private Typeface typeface;
    /**
     * Speech history rows read from XfModelDao in onCreate and again by loadPlaybackData on each
     * refreshPlayer.
     */
    private List<HistoryItem> entries;

    private ImageView menuIcon;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView modeIcon;
    private ImageView playIcon;
    private TextView playWord;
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
    /**
     * initView binds this field and articleTextView to the same TextView. Text set through either
     * name lands in one view, and appreciation entries, section text and highlights all use it.
     */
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

    /**
     * Set to true only by applySizeMode. updateDiscAnimator spins the cover disc only while this
     * flag and the player's isPlaying are both true.
     */
    private boolean playing;
    private boolean isTextLayout;
    private boolean bookDialogCancelled;
    /**
     * Reading mode, toggled by the two nav buttons through setReadingMode. While true,
     * updatePlayback loads related tabs through loadRelated instead of the book or work tab sets.
     * A change of book title or subtitle turns it back off.
     */
    private boolean active;
    /**
     * Set by cleanUpState when a purchase finished while pendingStop was set. purchaseCurrentEntry
     * passes it as the speak flag to loadArticle, and resetPendingStart consumes it.
     */
    private boolean hasPurchase;
    private boolean autoPlayPending;
    /**
     * Set when pausePlayback paused speech before a book dialog. If the dialog closes without a
     * choice or the book fails to load, handlePendingStop stops the player. After a purchase,
     * cleanUpState turns it into hasPurchase.
     */
    private boolean pendingStop;
    private boolean seeking;
    /**
     * True while a refreshRunnable is posted and has not yet run, so queueTextUpdate posts at most
     * one highlight pass at a time.
     */
    private boolean textUpdatePending;
    private boolean themeSwitching;

    private String pendingTitle = "";
    private String lastKey = "";
    private String currentText = "";
    private String lastTitle;
    private String lastRelatedKey;
    private String savedSubtitle;
    /**
     * Id of the book last requested by loadBook. After a purchase, cleanUpState marks every
     * appreciation entry from this book as bought.
     */
    private String bookId;
    /**
     * Signature of the content the current tab set was built from. Each build path stores its own
     * form: a book signature, a "related#" or "time#" key, or the work key. An unchanged signature
     * lets a refresh skip the rebuild, and background results built for an older signature are
     * dropped.
     */
    private String bookIdentifier;
    private String lastWorkTitle;
    private String lastSubtitle;
    /**
     * Key of the work whose accessories were last requested, so fetchWorkAccessories is not
     * repeated for the same work unless a refresh is forced. It is cleared when a book or
     * time-mode tab set is rebuilt.
     */
    private String lastSubtitleKey;

    /**
     * Stored engine choice from preference "voice_er". The values 0 and 1 each pick their own
     * default voice label in initView, and any other value picks the template label.
     */
    private int tapeProgress;
    /**
     * Sequence number of the newest article request. In loadArticle's deliver, a reply whose
     * number differs is discarded.
     */
    private int pendingIndex;

    /**
     * Both runnables are kept as fields so removeCallbacks can cancel exactly the instances that
     * were posted; a fresh method reference would be a different object and would not match.
     */
    private final Runnable scrollRunnable = this::refreshTitleFocus;
    private final Runnable refreshRunnable = this::refreshHighlight;
    /**
     * Starts at Integer.MIN_VALUE so the first updateKindViews call always runs the per-style
     * theme passes.
     */
    private int lastKind = Integer.MIN_VALUE;
    /**
     * After rebuildTabs, index i here matches tab i of tabLayout. tabIndex points into this list,
     * and articleIndex points into the chosen tab's entries.
     */
    List<AppreciationTab> tabs = new ArrayList<>();

    /**
     * SpeechPlayer may call these methods off the main thread, so each callback moves its view
     * work onto the UI thread before touching any view.
     */
    SpeechPlayer.PlaybackListener playbackListener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onProgress(int progress) {
            // Moves the progress bar, time labels and cassette, then lets the tape follow the
            // player's own percentage while it runs.
            runOnUiThread(() -> {
                invokeUpdateProgress(XFSpeechActivity.this, progress);
                refreshProgress(XFSpeechActivity.this);
            });
        }

        @Override
        public void onTextChanged(int index, String text) {
            runOnUiThread(() -> {
                // Highlights the newly spoken sentence and asks for a scroll to it (animate true).
                invokeQueueTextUpdate(XFSpeechActivity.this, text, true);
                refreshProgress(XFSpeechActivity.this);
            });
        }

        @Override
        public void onComplete(boolean finished) {
            // Re-posts itself on the main thread and returns, so the body below always runs on the
            // UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(() -> onComplete(finished));
                return;
            }
            // A player that is still continuing reports no end here. Otherwise the screen shows
            // the finished state: idle icon, full bar, cleared highlight and paused animations.
            if (getPlaybackController(XFSpeechActivity.this) == null
                    || !getPlaybackController(XFSpeechActivity.this).isContinuing()) {
                applyIconResource(XFSpeechActivity.this, 2131231522);
                invokeUpdateProgress(XFSpeechActivity.this, 100);
                // The tape is pinned to its end only when it is not spinning; refreshProgress
                // moves a running tape.
                if (getCassetteView(XFSpeechActivity.this) != null && !isTapeSpinning(XFSpeechActivity.this)) {
                    getCassetteView(XFSpeechActivity.this).setTapeProgress(1.0f);
                }
                invokeQueueTextUpdate(XFSpeechActivity.this, "", false);
                refreshProgress(XFSpeechActivity.this);
                syncSpinAnimations(XFSpeechActivity.this);
                // canPlayNext asks the shared player for a next item. With none, the screen
                // reloads its current item and stops here; otherwise the player is told to
                // playNext.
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
                // The paused state is read when the posted runnable runs, so if a resume arrives
                // in between, the icon is left alone.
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
                // Mirrors onPause: the check is made on the UI thread, and only a player that is
                // not paused switches the icon and restarts the spin animations.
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
                // A new utterance starts at zero. refreshTrack reloads the item, and the current
                // text is highlighted without scrolling (animate false).
                invokeUpdateProgress(XFSpeechActivity.this, 0);
                applyIconResource(XFSpeechActivity.this, 2131231521);
                refreshTrack(XFSpeechActivity.this);
                if (getPlaybackController(XFSpeechActivity.this) != null) {
                    invokeQueueTextUpdate(XFSpeechActivity.this,
                            getPlaybackController(XFSpeechActivity.this).getCurrentText(), false);
                }
                syncSpinAnimations(XFSpeechActivity.this);
            });
        }
    };

    /**
     * Index of the selected tab in tabs.
     */
    private int tabIndex = 0;
    /**
     * Index of the selected entry in the selected tab's entries. showTabContent resets it to 0
     * whenever the tab changes.
     */
    private int articleIndex = 0;

    /**
     * Ignores selections made while programmaticTabSelect is set (read through isSwitchingTheme),
     * selections after the activity started finishing, positions out of range and the current
     * tabIndex. A real change shows the tab without handing it to the player.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (!isSwitchingTheme(XFSpeechActivity.this) && !isFinishing() && !isDestroyed()) {
                int position = tab.getPosition();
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

    /**
     * Receives the previous/next broadcasts. It refreshes the playlist sheet if one is held, then
     * reloads the current item from the shared player.
     */
    public class XFReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!ACTION_NEXT.equals(action) && !ACTION_LAST.equals(action)) {
                return;
            }
            if (getSpeechPanel(XFSpeechActivity.this) != null) {
                getSpeechPanel(XFSpeechActivity.this).onDataChanged();
            }
            refreshTrack(XFSpeechActivity.this);
        }
    }

    /**
     * Static bridge used by the getBookById callback to open the price dialog.
     */
    static void bindBook(XFSpeechActivity activity, Book book) {
        activity.showBookDialog(book);
    }

    /**
     * Sets up the voice header for the player's current item. Image items hide the bottom bar,
     * both header columns and the name, and load the cover or, failing that, the image URL. Named
     * items show up to six characters of the name and hide the columns when it is empty. Any other
     * item shows everything. The avatar URL also drives the background colour through shareWork.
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
            if (TextUtils.isEmpty(avatar)) avatar = item.getImageUrl();
            if (avatarView != null && !TextUtils.isEmpty(avatar)) {
                ImageLoader2.loadUrlImage(this, avatar, avatarView);
            }
            // An empty avatar is passed on as is, and shareWork replaces it with its fixed
            // fallback image.
            shareWork(avatar, null);
            setHeaderShown(false);
        } else if (item != null && item.isNamedItem()) {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
            // For example, "  一二三四五六七 " becomes "一二三四五六" after trimming and cutting to six
            // characters.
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

    /**
     * Sets the point the needle view rotates around: 52% of its width and 20 dp from its top.
     * initView posts this call so getWidth is read after layout; before layout the width is 0.
     */
    private void resetFooterPivot() {
        footerView.setPivotX((float) footerView.getWidth() * 0.52f);
        footerView.setPivotY(CommonUtils2.dpToPx(this, 20.0f));
    }

    /**
     * Picks the label resource for the prev nav button. Items with the alternate status get one
     * label, items for which shouldShowPlayback holds get another, and all others get the default.
     */
    private int getPlayStatusText() {
        if (currentItem != null && currentItem.usesAlternateStatus()) {
            return 2131953963;
        }
        if (shouldShowPlayback()) {
            return 2131953964;
        }
        return 2131953960;
    }

    /**
     * Static bridge for playbackListener.
     */
    static void syncSpinAnimations(XFSpeechActivity activity) {
        activity.updateSpinAnimations();
    }

    /**
     * Gives the upright player view a cover. A URL is loaded through Glide at 320 x 320 px with
     * the application context, so the request is tied to the application rather than this
     * activity. With no URL, a cover is drawn from the title at 160 dp. The Glide callback reads
     * the view again through the getter because it arrives later.
     */
    private void loadCover(String coverUrl, String title) {
        if (uprightPlayerView == null) {
            return;
        }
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
        uprightPlayerView.setCover(createCoverBitmap(title, 160));
    }

    /**
     * Same as resetFooterPivot for the other needle view, but 16 dp from the top instead of 20.
     */
    private void resetButtonPivot() {
        buttonView.setPivotX((float) buttonView.getWidth() * 0.52f);
        buttonView.setPivotY(CommonUtils2.dpToPx(this, 16.0f));
    }

    /**
     * Switches reading mode. A call that would not change it, or that comes while the activity is
     * closing, does nothing. Otherwise the tab and entry indexes go back to 0, the nav buttons are
     * restyled, and the tabs are rebuilt through a forced updatePlayback.
     */
    private void setReadingMode(boolean enabled) {
        if (isFinishing() || isDestroyed() || enabled == active) {
            return;
        }
        active = enabled;
        tabIndex = 0;
        articleIndex = 0;
        updateTabButtons();
        updatePlayback(true);
    }

    /**
     * Static bridge that re-tints the like icon after its liked state changed.
     */
    static void refreshTape(XFSpeechActivity activity) {
        activity.tintLikeIcon();
    }

    /**
     * Builds the progress key, chapter index and title joined by "#". For example, key "bk1",
     * index 3 and title "春晓" give "bk1#3#春晓". With no progress the result is "#-1#" plus the
     * title.
     */
    private String buildCacheKey() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        int number = progress == null ? -1 : progress.index;
        String identifier = progress == null || progress.key == null ? "" : progress.key;
        return identifier + "#" + number + "#" + getTitleOrDefault();
    }

    /**
     * Touch listener on the lyric view, letting clickable spans react to taps through
     * handleSpanTouch.
     */
    private boolean onTitleTouch(View view, MotionEvent event) {
        return handleSpanTouch((TextView) view, event);
    }

    /**
     * Sets the play/pause icon and its matching word: resource 2131231521 pairs with one string,
     * and every other icon with the other. applyThemeByType runs afterwards so the current style's
     * accent colours are applied again.
     */
    private void setStatusIcon(int drawableRes) {
        if (playIcon == null) {
            return;
        }

        playIcon.setImageResource(drawableRes);
        playWord.setText(drawableRes == 2131231521 ? R.string.xf_speech_string_092c : R.string.xf_speech_string_0928);
        applyThemeByType();
    }

    /**
     * True when the shared player has an item after the current one.
     */
    static boolean canPlayNext(XFSpeechActivity activity) {
        return activity.hasNextItems();
    }

    /**
     * Returns the title of the book progress's work first, then the title of the current work, and
     * otherwise ""; it never returns null.
     */
    private String getTitleOrDefault() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        if (progress != null && progress.getWorks() != null && !TextUtils.isEmpty(progress.getWorks().getTitle())) {
            return progress.getWorks().getTitle();
        }
        if (work != null && !TextUtils.isEmpty(work.getTitle())) {
            return work.getTitle();
        }
        return "";
    }

    /**
     * Runs on the UI thread with the sections that collectSegments found in the book. The result
     * is dropped when the activity is closing, when the screen left book-progress mode, or when
     * cacheKey no longer equals bookIdentifier, which means the tab set was rebuilt after the scan
     * began.
     */
    private void applyAppreciations(String cacheKey, Map<String, String> sections) {
        int sectionCount;
        String sectionKey;
        String sectionValue;
        AppreciationTab item;
        if (isFinishing() || isDestroyed() || !isCassetteReady() || !TextUtils.equals(cacheKey, bookIdentifier)) {
            return;
        }
        // sectionCount only serves as a changed flag: it becomes 1 when a tab is added or an empty
        // tab gets text.
        sectionCount = 0;
        for (Map.Entry<String, String> entry : sections.entrySet()) {
            sectionKey = entry.getKey();
            sectionValue = entry.getValue();
            if (!TextUtils.isEmpty(sectionValue)) {
                // A section that already has a matching tab fills it only if that tab has no local
                // text yet, so existing text is never overwritten. Unknown keys become new tabs
                // titled through getSectionTitle.
                item = findTabByKey(sectionKey);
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
        // The tabs are rebuilt only when something changed, and the current tab is shown again so
        // any newly added text appears.
        if (sectionCount != 0) {
            rebuildTabs();
            selectTab(tabIndex, false);
        }
    }

    /**
     * Applies one visibility to both views; 0 and 8 are View.VISIBLE and View.GONE. Null views are
     * skipped.
     */
    private static void setVisibilityPair(View view1, View view2, boolean visible) {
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

    /**
     * Signature of a book-progress tab set: buildCacheKey, then 1 or 0 for whether the text counts
     * as content only, then the set of section keys parsed from the text. refreshContent rebuilds
     * the tabs when this changes.
     */
    private String buildSignature() {
        String content = resolveBookText();
        String title = getTitleOrDefault();
        boolean contentOnly = ParsedWorks.isContentOnly(title, content);
        return buildCacheKey() + "#" + (contentOnly ? "1" : "0") + "#" + ParsedWorks.splitSections(content).keySet();
    }

    /**
     * Runs on the "xf-book-acc" thread started by checkBookAccess. Each chapter other than an
     * author entry or the selected chapter is classified as a section, checked with isEntryMatch,
     * and its text read from the book. Texts of one section are joined by a blank line, so two
     * "translation" chapters give "A\n\nB". Results go to applyAppreciations on the UI thread, and
     * only when something was found.
     */
    private void collectSegments(
            List<ChapterPlayer.ChapterEntry> chapters, int selectedIndex, String firstKey, String secondKey, Book book, String signature) {
        Map<String, String> sections = new HashMap<>();
        for (int i = 0; i < chapters.size(); i++) {
            ChapterPlayer.ChapterEntry item = chapters.get(i);
            if (item != null && !item.isAuthorEntry && i != selectedIndex) {
                String sectionKey = ParsedWorks.classifySection(item.title);
                if (!TextUtils.isEmpty(sectionKey) && isEntryMatch(item, i, selectedIndex, firstKey, secondKey, chapters)) {
                    // A chapter without its own index is looked up by its position in the list.
                    String sectionContent = BookSearchService.findChapterContent(book, item.title, item.index >= 0 ? item.index : i);
                    if (!TextUtils.isEmpty(sectionContent)) {
                        String prev = sections.get(sectionKey);
                        if (!TextUtils.isEmpty(prev)) {
                            sectionContent = prev + "\n\n" + sectionContent;
                        }
                        sections.put(sectionKey, sectionContent);
                    }
                }
            }
        }
        if (sections.isEmpty()) {
            return;
        }
        runOnUiThread(() -> applyAppreciations(signature, sections));
    }

    /**
     * Binds the two nav buttons: the first switches reading mode off and the second switches it
     * on.
     */
    private void initNavButtons() {
        prevButtonView = findViewById(2131364125);
        prevButton = findViewById(2131364126);
        nextButton = findViewById(2131364127);
        View prevView = prevButton;
        if (prevView != null) {
            prevView.setOnClickListener(v -> onReadingModeOff(v));
        }
        View nextView = nextButton;
        if (nextView != null) {
            nextView.setOnClickListener(v -> onReadingModeOn(v));
        }
    }

    /**
     * Read by the article reply to check it still answers the newest request.
     */
    static int getPendingIndex(XFSpeechActivity activity) {
        return activity.pendingIndex;
    }

    /**
     * Static bridge to applyAppreciation for the article reply.
     */
    static void setAppreciation(Appreciation appreciation, Object content) {
        applyAppreciation(appreciation, content);
    }

    /**
     * Builds the text the player speaks for an appreciation: quoted work title, tab title and
     * circled entry number, then author, press and source book (or the work's author when there is
     * no appreciation), and finally suffix. For example, title "静夜思", tab "赏析" and index 0 start
     * with "《静夜思》赏析①". An index below 0 leaves out the number.
     */
    private String buildShareText(AppreciationTab tab, Appreciation appreciation, int index, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(quoteTitle(work != null && work.getTitle() != null ? work.getTitle() : ""));

        if (tab != null && !TextUtils.isEmpty(tab.title)) {
            sb.append(tab.title);
        }
        if (index >= 0) {
            sb.append(toCircledNumber(index + 1));
        }

        if (appreciation != null) {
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

    /**
     * Scrolls scrollView so the current highlighted text inside textView comes into view.
     */
    private void showScrollText(ScrollView scrollView, TextView textView) {
        TextHighlighter.scrollToHighlight(scrollView, textView, this.currentText);
    }

    static CircleImageView getCoverView(XFSpeechActivity activity) {
        return activity.avatarView;
    }

    static String toSafeString(Object value) {
        return stringOf(value);
    }

    /**
     * Track id or title last seen by updateTrackBackground; it stays null until the first track is
     * recorded.
     */
    private String lastTrackId;
    private PlaylistSheetDialog playlistSheetDialog;
    private LinearLayout loadingLayout;
    private View coverView;
    private LinearLayout articleLayout;
    /**
     * When set, skipShiciTabs leaves the current tab alone.
     */
    private boolean tabLocked;
    TextView articleTextView;
    private View topBar;
    private View bottomPanel;
    private View controlPanel;
    private BookPurchaseManager bookManager;
    private boolean playPending;
    private boolean bookChosen;
    /**
     * Counter behind pendingIndex: every loadArticle call with a valid entry takes the next
     * number.
     */
    private int articleRequestSeq;
    /**
     * One-shot flag that loadArticle reads and clears; it tells showArticle the entry was reached
     * by automatic playback.
     */
    private boolean autoPlayNext;
    /**
     * True while selectTab or rebuildTabs changes the selection, so tabSelectedListener ignores
     * those changes.
     */
    private boolean programmaticTabSelect;
    private TextView timeView;
    private ImageView likeIcon;
    private View placeholderView;
    /**
     * Same item as currentItem. Article speech sets raw mode and custom text on it.
     */
    private SpeechContent session;
    private SpeechPlayer ttsManager;
    /**
     * Liked state of the current work, written by setAutoPlayPending and read by toggleLike and
     * isLiked.
     */
    private boolean liked;

    /**
     * Calls the cloud function "unlikeWork". On a reply without error it shows a toast, marks the
     * work and this screen as not liked, swaps the icon and re-tints it. A failed call leaves the
     * state unchanged.
     */
    private void unlikeWork() {
        if (work == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("workId", work.getObjectId());
        CloudApi.callFunction("unlikeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException exception) {
                if (exception == null && result != null) {
                    Boolean succeeded = (Boolean) ((Map) result).get("succeeded");
                    ToastUtils.show("\u53d6\u6d88\u6210\u529f");
                    XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, false);
                    XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).setLiked(false);
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this)
                            .setImageDrawable(XFSpeechActivity.this.getResources().getDrawable(2131231113));
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            }
        });
    }

    /**
     * Click handler of the first nav button.
     */
    private void onReadingModeOff(View view) {
        setReadingMode(false);
    }

    /**
     * Shows the price dialog for book, closing any earlier one first. bookChosen starts false and
     * is set before either buy path dismisses the dialog, so the dismiss listener can tell a
     * purchase from a cancel. A cancel stops the player that loadBook paused.
     */
    private void showBookDialog(Book book) {
        if (book != null && !isFinishing() && !isDestroyed()) {
            Dialog dialog = bookDialog;
            if (dialog != null && dialog.isShowing()) {
                bookDialog.dismiss();
            }
            bookChosen = false;
            (bookDialog = new BookPriceDialog(this, book)).setPriceListener(new BookSelectListener() {
                @Override
                public void onBookCollectionSelected(BookCollection collection) {
                    bookChosen = true;
                    if (XFSpeechActivity.getBookManager(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookManager(XFSpeechActivity.this).buyBookCollection(collection);
                    }
                    if (XFSpeechActivity.getBookDialog(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookDialog(XFSpeechActivity.this).dismiss();
                    }
                }

                @Override
                public void onBookSelected(Book book) {
                    bookChosen = true;
                    if (XFSpeechActivity.getBookManager(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookManager(XFSpeechActivity.this).buyBook(book);
                    }
                    if (XFSpeechActivity.getBookDialog(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookDialog(XFSpeechActivity.this).dismiss();
                    }
                }
            });
            XFSpeechActivity activity = this;
            bookDialog.setOnDismissListener(di -> activity.onBookDialogDismissed(di));
            bookDialog.show();
        }
    }

    static BookPriceDialog getBookDialog(XFSpeechActivity activity) {
        return activity.bookDialog;
    }

    /**
     * Maps a section key to its display title. An unknown key is used as the title itself.
     */
    private String getSectionTitle(String key) {
        if ("content".equals(key)) {
            return getString(2131952854);
        }
        if ("translation".equals(key)) {
            return getString(2131952857);
        }
        if ("annotation".equals(key)) {
            return getString(2131952859);
        }
        if ("intro".equals(key)) {
            return getString(2131952853);
        }
        if ("masterComment".equals(key)) {
            return getString(2131952852);
        }
        if ("foreword".equals(key)) {
            return getString(2131952856);
        }
        return "shortComment".equals(key) ? getString(2131953438) : key;
    }

    /**
     * Finds the list position of the chapter being read. An objectId equal to key returns at once.
     * Otherwise the last entry whose cleaned title equals normalizedText, or whose index or
     * catalogIndex equals the progress chapter, is returned, because later matches overwrite
     * earlier ones. Author entries are skipped, and -1 means no match.
     */
    private int findSegmentIndex(List<ChapterPlayer.ChapterEntry> list, SpeechContent item, String normalizedText, String key) {
        int found = -1;
        int chapter;
        if (item == null) {
            chapter = -1;
        } else {
            chapter = item.getProgress() == null ? -1 : item.getProgress().chapterIndex;
        }
        for (int i = 0; i < list.size(); i++) {
            ChapterPlayer.ChapterEntry segment = list.get(i);
            if (segment != null && !segment.isAuthorEntry) {
                if (!TextUtils.isEmpty(key) && key.equals(segment.objectId)) {
                    return i;
                }
                if (!TextUtils.isEmpty(normalizedText) && normalizedText.equals(BookSearchService.cleanText(segment.title))) {
                    found = i;
                }
                // A chapter of -1 (null item) never matches. Otherwise either the segment's
                // index or its catalogIndex may equal it.
                if (chapter >= 0 && (segment.index == chapter || segment.catalogIndex == chapter)) {
                    found = i;
                }
            }
        }
        return found;
    }

    /**
     * Click handler of the second nav button.
     */
    private void onReadingModeOn(View view) {
        setReadingMode(true);
    }

    /**
     * Opens a new playlist sheet on the shared player's playlist, and picking a row plays that
     * index. Nothing opens while the activity is closing.
     */
    private void showPlaylistSheet() {
        if (!isFinishing() && !isDestroyed()) {
            (playlistSheetDialog = new PlaylistSheetDialog(this, SpeechPlayer.getInstance().getPlaylist()))
                    .setListener(new PlaylistSheetDialog.OnIndexSelectedListener() {
                        @Override
                        public void onIndexSelected(int index) {
                            SpeechPlayer.getInstance().playAt(index);
                        }
                    });
            playlistSheetDialog.show();
        }
    }

    /**
     * Purchase manager behind the book dialog's buy paths.
     */
    static BookPurchaseManager getBookManager(XFSpeechActivity activity) {
        return activity.bookManager;
    }

    // 1..20 map to the circled digits starting at U+2460
    private static String toCircledNumber(int number) {
        if (number >= 1 && number <= 20) {
            // For example, 1 gives char 9312 and 20 gives char 9331.
            return String.valueOf((char) (number + 9311));
        }
        // Numbers outside 1..20, such as 0 or 21, are written as plain digits.
        return String.valueOf(number);
    }

    /**
     * Dismiss listener of the book dialog: only a dismissal without a purchase choice stops paused
     * playback.
     */
    private void onBookDialogDismissed(DialogInterface di) {
        if (!bookChosen) {
            handlePendingStop();
        }
    }

    static CassetteTapeView getCassetteView(XFSpeechActivity activity) {
        return activity.cassetteView;
    }

    /**
     * While the session is playing and the tabs are not locked, moves off a full-text ("shici")
     * tab to the next tab that is neither null nor full text. When no such tab follows, the
     * selection stays where it is.
     */
    private void skipShiciTabs() {
        if (tabLayout != null) {
            SpeechContent content = session;
            if (content != null && content.isPlaying() && !tabLocked && !tabs.isEmpty()) {
                int current = tabIndex;
                if (current >= 0 && current < tabs.size() && isShiciTab(tabs.get(tabIndex))) {
                    int next = tabIndex;
                    do {
                        next++;
                        if (next >= tabs.size()) {
                            return;
                        }
                    } while (tabs.get(next) == null || isShiciTab(tabs.get(next)));
                    selectTab(next, false);
                }
            }
        }
    }

    /**
     * Calls the cloud function "likeWork". The reply's "existed" flag selects one toast, otherwise
     * "succeeded" selects the other. In either case the work and this screen become liked, and the
     * icon is swapped and re-tinted.
     */
    private void likeWork() {
        if (work == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("workId", work.getObjectId());
        CloudApi.callFunction("likeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException exception) {
                if (exception == null && result != null) {
                    Map map = (Map) result;
                    Boolean succeeded = (Boolean) map.get("succeeded");
                    if ((Boolean) map.get("existed")) {
                        ToastUtils.show("\u5df2\u6536\u85cf");
                    } else if (succeeded) {
                        ToastUtils.show("\u6536\u85cf\u6210\u529f");
                    }
                    XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, true);
                    XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).setLiked(true);
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this)
                            .setImageDrawable(XFSpeechActivity.this.getResources().getDrawable(2131231116));
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            }
        });
    }

    /**
     * Trims the text and keeps at most its first six characters; null or empty text gives "".
     */
    private static String truncateToSix(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() <= 6) {
            return trimmed;
        }
        return trimmed.substring(0, 6);
    }

    /**
     * Out-of-range indexes are ignored. programmaticTabSelect is true only during tabAt.select(),
     * so anything that call triggers synchronously can tell the change came from here. showTabContent
     * runs even when the index is unchanged.
     */
    private void selectTab(int index, boolean notify) {
        if (tabLayout != null && index >= 0 && index < tabs.size()) {
            if (index != tabIndex) {
                programmaticTabSelect = true;
                TabLayout.Tab tabAt = tabLayout.getTabAt(index);
                if (tabAt != null) {
                    tabAt.select();
                }
                programmaticTabSelect = false;
            }
            // notify becomes showTabContent's clickStartPlate: when true, the tab's text is handed
            // to the player as well as shown.
            showTabContent(index, notify);
        }
    }

    static ChineseStageView getStageView(XFSpeechActivity activity) {
        return activity.stageView;
    }

    /**
     * Appends text as a red, non-underlined link that opens the book intro for target.
     */
    private void appendLink(SpannableStringBuilder builder, String text, String target) {
        appendClickableText(builder, text, target, false, true);
    }

    /**
     * Returns the href of the reading-order entry for the chapter in the open Readium publication.
     * A negative chapter index counts as 0. No item, no publication, an index past the end or any
     * exception gives "".
     */
    private String getChapterLink(ReadProgress item) {
        if (item != null) {
            ReadiumSession reader = ReadiumSession.INSTANCE;
            if (reader.getPublication() != null) {
                try {
                    int max = Math.max(0, item.chapterIndex);
                    List<Link> list = reader.getPublication().getReadingOrder();
                    if (max < list.size()) {
                        return String.valueOf(list.get(max).url().toString());
                    }
                } catch (Exception e) {}
            }
        }
        return "";
    }

    /**
     * Shows entry index of tab and, when speak is set, hands it to the player. Each call takes a
     * new request number and consumes autoPlayNext. Entries without an article id are shown at
     * once with their short text; the others are fetched with "getBookArticleById". For example,
     * if entries 1 and 2 are tapped quickly they send requests 5 and 6; when reply 5 arrives last,
     * pendingIndex is already 6 and that reply is dropped.
     */
    private void loadArticle(AppreciationTab tab, int index, boolean speak) {
        if (tab != null) {
            List<Appreciation> entries = tab.entries;
            if (entries != null && index >= 0 && index < entries.size() && session != null) {
                Appreciation entry = tab.entries.get(index);
                String shortContent = entry.shortContent;
                int seq = ++articleRequestSeq;
                pendingIndex = seq;
                boolean autoNext = autoPlayNext;
                autoPlayNext = false;
                if (TextUtils.isEmpty(entry.articleId)) {
                    showArticle(tab, entry, index, shortContent, speak, autoNext);
                    return;
                }
                HashMap map = new HashMap<>();
                map.put("key", tab.key);
                map.put("id", entry.articleId);
                CloudApi.runFunction("getBookArticleById", map, new FunctionCallback<Object>() {
                    private void deliver(int requestSeq, int entryIndex, Appreciation appreciation, Object result,
                            AppreciationTab appreciationTab, String fallback, boolean speakNow, boolean autoPlay) {
                        if (!XFSpeechActivity.this.isFinishing() && !XFSpeechActivity.this.isDestroyed()) {
                            XFSpeechActivity activity = XFSpeechActivity.this;
                            if (activity.articleTextView != null && XFSpeechActivity.getSession(activity) != null
                                    && requestSeq == XFSpeechActivity.getPendingIndex(XFSpeechActivity.this)
                                    && entryIndex == XFSpeechActivity.getArticleIndex(XFSpeechActivity.this)) {
                                // Merges any purchase flag or book id from the reply into the
                                // appreciation before choosing which text to show.
                                XFSpeechActivity.setAppreciation(appreciation, result);
                                // The reply is a map holding the article; its text is the article's content.
                                Object article = result instanceof Map ? ((Map) result).get("article") : null;
                                String content = article instanceof BookArticle
                                        ? XFSpeechActivity.toSafeString(((BookArticle) article).getContent()) : "";
                                // The full article is shown only for a bought entry with non-empty
                                // content; otherwise the short text stays.
                                XFSpeechActivity.invokeShowArticle(XFSpeechActivity.this, appreciationTab, appreciation,
                                        entryIndex,
                                        appreciation.bought && !TextUtils.isEmpty(content) ? content : fallback,
                                        speakNow, autoPlay);
                            }
                        }
                    }

                    @Override
                    public void done(Object result, LCException exception) {
                        XFSpeechActivity.this.runOnUiThread(
                                () -> deliver(seq, index, entry, result, tab, shortContent, speak, autoNext));
                    }
                });
            }
        }
    }

    /**
     * Puts the view back to its loading state: both indices go to 0, the loading view becomes
     * VISIBLE, the article views become GONE, and the session leaves article mode with
     * empty text.
     */
    private void resetArticleView() {
        tabIndex = 0;
        articleIndex = 0;
        View view = loadingLayout;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        View textView = articleTextView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        hideHintView();
        View layout = articleLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        SpeechContent content = session;
        if (content != null) {
            content.setRaw(false);
            session.setCustomText("");
        }
        // Reloads the work and redraws its text before the scroll pass is scheduled.
        refreshWork();
        scheduleScrollUpdate();
        updateVisibility();
    }

    static TextView getTimeView(XFSpeechActivity activity) {
        return activity.timeView;
    }

    /**
     * The span is SPAN_EXCLUSIVE_EXCLUSIVE, so text appended next to it does not join it.
     * Highlighted text is opaque red. Null builders and empty text add nothing.
     */
    private void appendClickableText(SpannableStringBuilder builder, String text, String target, boolean underline,
            boolean highlight) {
        if (builder != null && !TextUtils.isEmpty(text)) {
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // openBookIntro ignores an empty id, so link text without a book does nothing
                    // when tapped.
                    openBookIntro(target);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    // Without highlight, the paint colour is left as the text view set it.
                    if (highlight) {
                        paint.setColor(Color.RED);
                    }
                    paint.setUnderlineText(underline);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Finds the key of the current text: first against the player's source text and key, then
     * against its source title, and finally from the screen title and text.
     */
    private String resolveTextKey() {
        SpeechPlayer manager = SpeechPlayer.getInstance();
        String text = getCurrentText();
        String key = TextKeys.keyFromSource(text, manager.getSourceText(), manager.getSourceKey());
        if (TextUtils.isEmpty(key)) {
            key = TextKeys.keyFromTitle(text, manager.getSourceTitle());
        }
        if (TextUtils.isEmpty(key)) {
            return TextKeys.keyFromTitleAndText(getTitleOrDefault(), text);
        }
        return key;
    }

    /**
     * In book-progress mode, starts a background scan of the book's chapters for appreciation
     * sections. The selected chapter, cleaned title and work key are worked out on the UI thread.
     * bookIdentifier is copied at this point, so applyAppreciations can drop the results once the
     * tab set has been rebuilt.
     */
    private void checkBookAccess() {
        if (isCassetteReady()) {
            SpeechContent content = session;
            if (content != null) {
                SpeechContent item = content;
                if (item != null) {
                    if (item.getProgress() != null && item.getProgress().getBook() != null) {
                        Book book = item.getProgress().getBook();
                        List<ChapterPlayer.ChapterEntry> list = ChapterPlayer.listChapters(item.getProgress());
                        if (!list.isEmpty()) {
                            String normalizedTitle = BookSearchService.cleanText(getTitleOrDefault());
                            String key = currentKey();
                            int index = findSegmentIndex(list, item, normalizedTitle, key);
                            String identifier = bookIdentifier;
                            XFSpeechActivity activity = this;
                            new Thread(() -> activity.collectSegments(list, index, normalizedTitle, key, book,
                                    identifier), "xf-book-acc").start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Body text size in sp: the size for the stored font level plus 18, so a level size of 2 gives
     * 20.
     */
    private int getTextSize() {
        return ScreenUtils.textSizeForLevel(getFontSizeLevel()) + 18;
    }

    static int getArticleIndex(XFSpeechActivity activity) {
        return activity.articleIndex;
    }

    /**
     * Appends the buy label as a pill: a RoundBackgroundSpan in colour resource 2131099695 with
     * text colour -1, 7 dp side padding, 2 dp vertical padding, an 8 dp leading margin, 12 dp text
     * and a corner radius far larger than the pill. A ClickableSpan over the same range calls
     * loadBook for bookId. Both spans are exclusive, so text appended later does not join the
     * pill.
     */
    private void appendBuyButton(SpannableStringBuilder builder, String bookId) {
        if (builder == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int start = builder.length();
        builder.append("\u7acb\u5373\u8d2d\u4e70");
        int end = builder.length();
        builder.setSpan(new RoundBackgroundSpan(getResources().getColor(2131099695), -1, density * 999.0F,
                Math.round(7.0F * density), Math.round(2.0F * density), Math.round(8.0F * density), density * 12.0F),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                XFSpeechActivity.setSpeechTextOf(XFSpeechActivity.this, bookId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Cycles list → random → repeat one → list. Any other stored mode also resets to list.
     */
    private void switchPlayMode() {
        int mode = SpeechPlayer.getInstance().getPlayMode();
        if (mode == SpeechPlayer.MODE_LIST) {
            SpeechPlayer.getInstance().setPlayMode(SpeechPlayer.MODE_RANDOM);
            ToastUtils.show("\u968f\u673a\u64ad\u653e");
        } else if (mode == SpeechPlayer.MODE_RANDOM) {
            SpeechPlayer.getInstance().setPlayMode(SpeechPlayer.MODE_REPEAT_ONE);
            ToastUtils.show("\u5355\u66f2\u5faa\u73af");
        } else {
            SpeechPlayer.getInstance().setPlayMode(SpeechPlayer.MODE_LIST);
            ToastUtils.show("\u5217\u8868\u64ad\u653e");
        }
        // After the toast, the icon is redrawn for the new mode.
        refreshModeIcon();
    }

    /**
     * Asks "checkLikeWork" whether the logged-in user liked the work, and only runs when there is
     * both a user and a work. A good reply sets the liked flag, the work and the icon from
     * "liked"; a failed call shows the not-liked icon. Both paths re-tint the icon.
     */
    private void checkLiked() {
        if (LCUser.getCurrentUser() != null && work != null) {
            Map map = new HashMap<>();
            map.put("userId", LCUser.getCurrentUser().getObjectId());
            map.put("workId", work.getObjectId());
            CloudApi.callFunction("checkLikeWork", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException exception) {
                    int unlikedIcon = 2131231113;
                    if (exception == null && result != null) {
                        Map map = (Map) result;
                        XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, (Boolean) map.get("liked"));
                        XFSpeechActivity.getCurrentWork(XFSpeechActivity.this)
                                .setLiked(XFSpeechActivity.isLiked(XFSpeechActivity.this));
                        XFSpeechActivity.getLikeIcon(XFSpeechActivity.this).setImageResource(
                                XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).isLiked() ? 2131231116
                                        : unlikedIcon);
                        XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                        return;
                    }
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this).setImageResource(2131231113);
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            });
        }
    }

    /**
     * Font size level from AppPrefs; getTextSize and getTitleSize turn it into sp.
     */
    private int getFontSizeLevel() {
        return AppPrefs.getInt(this, AppPrefs.FONT_SIZE_LEVEL);
    }

    static int getTabIndex(XFSpeechActivity activity) {
        return activity.tabIndex;
    }

    /**
     * Adds one purchase line: the bought label, or the not-bought label followed by the buy pill
     * for appreciation.bookId, then a line break.
     */
    private void appendPurchaseState(SpannableStringBuilder builder, Appreciation appreciation) {
        if (builder != null && appreciation != null) {
            builder.append("\u8d2d\u4e70\u72b6\u6001\uff1a");
            if (appreciation.bought) {
                builder.append("\u5df2\u8d2d\u4e70");
            } else {
                builder.append("\u672a\u8d2d\u4e70");
                appendBuyButton(builder, appreciation.bookId);
            }
            builder.append("\r\n");
        }
    }

    /**
     * Sends a user without a login to LoginActivity; otherwise removes or stores the like
     * depending on liked.
     */
    private void toggleLike() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (liked) {
            unlikeWork();
            return;
        }
        likeWork();
    }

    /**
     * Marks every appreciation in every tab that comes from bookId as bought, so all entries from
     * that book unlock together. An empty id changes nothing.
     */
    private void markBookBought(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            for (AppreciationTab tab : tabs) {
                if (tab != null) {
                    List<Appreciation> entries = tab.entries;
                    if (entries == null) {
                        continue;
                    }
                    for (Appreciation appreciation : entries) {
                        if (appreciation != null && TextUtils.equals(appreciation.bookId, bookId)) {
                            appreciation.bought = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Text to key and highlight against: the session's text, then the shared player's current
     * text, then the work content, and "" when there is no work. A work without content can still
     * return null.
     */
    private String getCurrentText() {
        SpeechContent content = session;
        if (content != null && !TextUtils.isEmpty(session.getText())) {
            return session.getText();
        }
        String text = SpeechPlayer.getInstance().getCurrentText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        Works current = work;
        if (current == null) {
            return "";
        }
        return current.getContent();
    }

    static ImageView getLikeIcon(XFSpeechActivity activity) {
        return activity.likeIcon;
    }

    /**
     * Fills the article view with the header and the formatted text. With speak set, an unlocked
     * entry is spoken unless it was reached automatically and repeats an earlier unlocked entry.
     * The session switches to raw mode with buildShareText as its custom text, and the player is
     * given the item again. When an automatic step lands on a locked or duplicate entry and the
     * text engine is not ready, speaking restarts instead.
     */
    private void showArticle(AppreciationTab tab, Appreciation appreciation, int index, String text, boolean speak,
            boolean autoNext) {
        Works current = work;
        String title = current != null && current.getTitle() != null ? work.getTitle() : "";
        fillAppreciationText(articleTextView, title, tab, index);
        if (!TextUtils.isEmpty(text)) {
            articleTextView.append(formatParagraphs(text));
        }
        hideHintView();
        applyTextStyle();
        if (speak) {
            // isEntryUnlocked is true for entries without an article or already bought;
            // isDuplicateEntry only matters when autoNext is set.
            if (isEntryUnlocked(appreciation) && (!autoNext || !isDuplicateEntry(tab, index))) {
                session.setRaw(true);
                session.setCustomText(buildShareText(tab, appreciation, index, text));
                applyPlayerState(false);
                playPending = false;
            } else if (autoNext && !isTextReady()) {
                SpeechPlayer manager = ttsManager;
                if (manager != null) {
                    manager.stopSpeaking();
                    ttsManager.startSpeaking();
                }
            }
        }
        scheduleScrollUpdate();
    }

    /**
     * Maps styles 8, 10 and 12 to icon indexes 19, 21 and 23; any other style uses 17.
     */
    private int getStyleIcon(int style) {
        if (style == 8) {
            return PlayerStyleUtils.getIconRes(19);
        }
        if (style == 10) {
            return PlayerStyleUtils.getIconRes(21);
        }
        if (style == 12) {
            return PlayerStyleUtils.getIconRes(23);
        }
        return PlayerStyleUtils.getIconRes(17);
    }

    /**
     * Only background modes 3 and 4 follow the track. The first track id is only remembered. A
     * later, different id (or the title when there is no id) refreshes the random background in
     * mode 3 and the regular one in mode 4. The same id again changes nothing.
     */
    private void updateTrackBackground() {
        int mode = PlayerStyleUtils.getBackgroundMode(this);
        if (mode == 4 || mode == 3) {
            String trackId = session.getId();
            if (TextUtils.isEmpty(trackId)) {
                trackId = session.getTitle();
            }
            if (!TextUtils.isEmpty(trackId)) {
                String previous = lastTrackId;
                if (previous == null) {
                    lastTrackId = trackId;
                    return;
                }
                if (!trackId.equals(previous)) {
                    lastTrackId = trackId;
                    if (mode == 3) {
                        ExcerptBackgroundManager2.refreshRandomBackground();
                        return;
                    }
                    ExcerptBackgroundManager2.refreshBackground();
                    return;
                }
            }
        }
    }

    /**
     * Title size in sp: the level's title size plus 24.
     */
    private int getTitleSize() {
        return ScreenUtils.titleSizeForLevel(getFontSizeLevel()) + 24;
    }

    static boolean isLiked(XFSpeechActivity activity) {
        return activity.liked;
    }

    /**
     * Sets the article text size, the poetry typeface when one is loaded, and the stored
     * line-spacing multiplier.
     */
    private void applyTextStyle() {
        TextView view = articleTextView;
        if (view == null) {
            return;
        }
        view.setTextSize(getTextSize());
        Typeface current = poetryTypeface;
        if (current != null) {
            articleTextView.setTypeface(current);
        }
        articleTextView.setLineSpacing(0.0F, AppPrefs.getLineSpacing(this));
    }

    /**
     * Counterpart of getStyleIcon for styles 9, 11 and 13, giving 20, 22 and 24; any other style
     * uses 18.
     */
    private int getPressedStyleIcon(int style) {
        if (style == 9) {
            return PlayerStyleUtils.getIconRes(20);
        }
        if (style == 11) {
            return PlayerStyleUtils.getIconRes(22);
        }
        if (style == 13) {
            return PlayerStyleUtils.getIconRes(24);
        }
        return PlayerStyleUtils.getIconRes(18);
    }
    /**
     * Same text as ACTION_OPEN_PLAYLIST; read as a boolean extra.
     */
    private static final String EXTRA_OPEN_PLAYLIST = "xcz_open_playlist";

    private ImageView backIconView;
    private View lyricsCard;
    private View autoPageContainer;

    private TextView authorView6;
    private TextView authorCaption;
    private TextView leftLabelView;
    private TextView authorView5;
    private ObjectAnimator primaryDiscAnimator;
    private ObjectAnimator secondaryDiscAnimator;
    /**
     * Scroll request for the next highlight pass; queueTextUpdate sets it and refreshHighlight
     * consumes it.
     */
    private boolean animateText;
    /**
     * Shared player this screen listens to, set by attachPlayer.
     */
    private SpeechPlayer attachedPlayer;
    private TextView labelView;
    private TextView captionView;
    private TextView statusTextView;
    private TextView durationView3;
    private String nextText;

    /**
     * Last value of buildCacheKey, compared by hasTitleChanged.
     */
    private String lastCacheKey;


    /**
     * Hands currentItem to the attached player with playerType, then asks for notification
     * permission so the playback notification can be shown once it is granted.
     */
    private void applyPlayerState(boolean playerType) {
        if (attachedPlayer == null) {
            return;
        }
        attachedPlayer.applyItem(currentItem, playerType);
        requestPlaybackPermission();
    }


    /**
     * Merges a reply value into appreciation. bought is OR-ed, so a false flag never clears an
     * earlier purchase, and a non-blank text value replaces bookId. Values of other types leave
     * both fields unchanged.
     */
    private static void applyAppreciation(Appreciation appreciation, Object object) {
        if (appreciation == null) {
            return;
        }
        Boolean purchaseStatus = asBoolean(object);
        if (purchaseStatus != null) {
            appreciation.bought = appreciation.bought || purchaseStatus;
        }
        String bookId = asTrimmedString(object);
        if (!TextUtils.isEmpty(bookId)) {
            appreciation.bookId = bookId;
        }
    }

    /**
     * Opens the playlist sheet when the intent asks for it. The extra is cleared first so the same
     * intent does not open the sheet again. The sheet is posted to the favourite icon so it opens
     * after layout; with no anchor view it opens at once.
     */
    private void handlePlaylistIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_OPEN_PLAYLIST, false)) {
            return;
        }
        intent.putExtra(EXTRA_OPEN_PLAYLIST, false);
        View anchor = favoriteIcon != null ? favoriteIcon : findViewById(R.id.favorite_icon);
        if (anchor == null) {
            showPlaylistSheet();
        } else {
            anchor.post(this::showPlaylistSheet);
        }
    }


    /**
     * Loads the work for key str in reading mode. The reply is ignored once the activity closes or
     * reading mode is off. Otherwise the work (when one is found) replaces the current one, the
     * text and tabs are redrawn, the key is stored as fetched, and the work's accessories are
     * requested.
     */
    private void loadWorkById(String str) {
        Map map = new HashMap();
        map.put("workId", str);
        CloudApi.callFunction("getWorkById", map, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                if (isFinishing() || isDestroyed() || !active) {
                    return;
                }

                if (works != null) {
                    setWorks(XFSpeechActivity.this, works);
                }
                onWorkLoaded(XFSpeechActivity.this);
                rebuildTabs();
                selectEntryFor(XFSpeechActivity.this, getTabIndex(XFSpeechActivity.this), false);
                setPendingSourceKey(XFSpeechActivity.this, str);
                fetchWorkAccessories(str);
            }
        });
    }

    /**
     * Returns the first entry after index that does not repeat an earlier unlocked entry, or -1.
     * For example, entries A, A again (with A unlocked) and C, searched from 0, give 2.
     */
    private int findNextEntryIndex(AppreciationTab appreciationTab, int index) {
        if (appreciationTab == null || appreciationTab.entries == null) {
            return -1;
        }
        int entrySize = appreciationTab.entries.size();
        for (int i = index + 1; i < entrySize; i++) {
            if (!isDuplicateEntry(appreciationTab, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates the cover disc animator once: a full turn every 16 s, repeated without end at
     * constant speed. It runs only while playing and the player are both active; otherwise
     * toggleAnimator pauses it at its current angle.
     */
    private void updateDiscAnimator() {
        if (discView == null) {
            return;
        }
        if (coverAnimator == null) {
            coverAnimator = ObjectAnimator.ofFloat(discView, View.ROTATION, 0f, 360f);
            coverAnimator.setDuration(16000L);
            coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
            coverAnimator.setInterpolator(new LinearInterpolator());
        }
        boolean isPlaying = attachedPlayer != null && attachedPlayer.isPlaying();
        toggleAnimator(coverAnimator, playing && isPlaying);
    }

    /**
     * For a book item that is not playable, or any non-book item, draws the work's title, dynasty
     * and content, through the pinyin binder when pinyin is on. Old highlights are cleared because
     * the text changed, and in pinyin mode a second scroll pass runs 400 ms later. Playable
     * progress goes to renderWorkText instead.
     */
    private void bindWorkInfo() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        if (progress == null || !progress.isPlayable()) {
            titleView.setPadding(
                    titleView.getPaddingLeft(),
                    0,
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom());
            refreshTextSizes();
            applyTextStyle();
            ParsedWorks textModel = ParsedWorks.parse(work, progress);
            if (WorkPinyinBinder.isPinyinEnabled(this)) {
                WorkPinyinBinder.setTitleText(titleView, textModel.title);
                if (!TextUtils.isEmpty(textModel.dynasty)) {
                    WorkPinyinBinder.setAuthorText(authorCaption, textModel.dynasty);
                }
                WorkPinyinBinder.setContentText(authorView, textModel.content, 0xffb0b0b0);
            } else {
                titleView.setText(textModel.title);
                WorkDisplaySettings.applyTitleStyle(titleView);
                authorCaption.setText(textModel.dynasty);
                WorkDisplaySettings.applyAuthorSpacing(authorCaption);
                authorView.setText(textModel.content);
            }
            authorCaption.setVisibility(
                    TextUtils.isEmpty(textModel.dynasty) ? View.GONE : View.VISIBLE);
            authorView.setGravity(Gravity.START);
            TextHighlighter.clearState(titleView);
            TextHighlighter.clearState(authorCaption);
            TextHighlighter.clearState(authorView);
            TextHighlighter.clearState(activeLyricView);
            updateTabButtons();
            applyTypeface();
            scheduleScrollUpdate();
            if (WorkPinyinBinder.isPinyinEnabled(this) && authorView != null) {
                authorView.postDelayed(scrollRunnable, 400L);
            }
        } else {
            renderWorkText(progress);
        }
    }


    static TextView getSubtitleView(XFSpeechActivity activity) {
        return activity.subtitleView;
    }

    static RetroRecordView getRetroRecordView(XFSpeechActivity activity) {
        return activity.recordView;
    }

    static boolean isActive(XFSpeechActivity activity) {
        return activity.active;
    }

    static LinearLayout getContentLayout(XFSpeechActivity activity) {
        return activity.contentLayout;
    }

    /**
     * Returns programmaticTabSelect. tabSelectedListener uses it to ignore the selections that
     * selectTab and rebuildTabs make.
     */
    static boolean isSwitchingTheme(XFSpeechActivity activity) {
        return activity.programmaticTabSelect;
    }

    /**
     * Index of the first full-text tab (localKey "shici"), or -1.
     */
    private int findTabIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (isShiciTab(tabs.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs after a purchase, triggered by the manager callback, events 97/98 or the onResume flag.
     * It clears the purchased-books cache and turns a pending stop into hasPurchase so the
     * unlocked article is spoken. It then closes the price dialog, unlocks the bought book's
     * entries, and shows the current entry again.
     */
    private void cleanUpState() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        PurchasedBooksManager.getInstance().clear();
        if (pendingStop) {
            hasPurchase = true;
        }
        pendingStop = false;
        bookDialogCancelled = false;
        if (bookDialog != null && bookDialog.isShowing()) {
            bookDialog.dismiss();
        }
        markBookBought(bookId);
        hideHintView();
        purchaseCurrentEntry();
    }

    /**
     * Compares the current cache key with the last one and stores it. The first call, while
     * lastCacheKey is null, reports a change.
     */
    private boolean hasTitleChanged() {
        String cacheKey = buildCacheKey();
        boolean changed = !TextUtils.equals(cacheKey, lastCacheKey);
        lastCacheKey = cacheKey;
        return changed;
    }

    /**
     * Card style gives the lyrics card a rounded background with 12 dp margins and clips it to
     * that outline; without card style the card has no background or margins. The auto-page
     * container gets 20 dp side padding and 16/20 dp top/bottom padding with card style, or 0/36
     * dp without.
     */
    private void applyCardStyle(boolean cardStyle) {
        int margin = cardStyle ? ScreenUtils.dpToPx(this, 12.0F) : 0;
        if (lyricsCard != null) {
            lyricsCard.setBackgroundResource(cardStyle ? 2131231013 : 0);
            lyricsCard.setClipToOutline(cardStyle);
            lyricsCard.setOutlineProvider(
                    cardStyle ? ViewOutlineProvider.BACKGROUND : ViewOutlineProvider.BOUNDS);
            ViewGroup.LayoutParams layoutParams = lyricsCard.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
                lyricsCard.setLayoutParams(layoutParams);
            }
        }
        if (autoPageContainer != null) {
            autoPageContainer.setBackground(null);
            autoPageContainer.setPadding(
                    ScreenUtils.dpToPx(this, 20.0F),
                    cardStyle ? ScreenUtils.dpToPx(this, 16.0F) : 0,
                    ScreenUtils.dpToPx(this, 20.0F),
                    ScreenUtils.dpToPx(this, cardStyle ? 20.0F : 36.0F));
            ViewGroup.LayoutParams lp3 = autoPageContainer.getLayoutParams();
            if (lp3 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp3).setMargins(0, 0, 0, 0);
                autoPageContainer.setLayoutParams(lp3);
            }
        }
    }

    // Applies the pending highlight text to the work's text views and scrolls to it when asked.
    private void refreshHighlight() {
        // Cleared first, so a queueTextUpdate that arrives while this pass runs posts another one.
        textUpdatePending = false;
        if (isFinishing() || isDestroyed() || authorView == null || titleView == null) {
            return;
        }
        String text = pendingSourceKey;
        if (text == null) {
            text = "";
        }
        // The scroll request is consumed here, whether or not a scroll follows.
        boolean scroll = animateText;
        animateText = false;
        boolean unchanged = TextUtils.equals(text, currentText);
        boolean highlighted = TextHighlighter.hasHighlight(getActiveLyricView());
        // The work is skipped only when the text is unchanged and the active view still shows a
        // highlight; a view redrawn since the last pass is highlighted again.
        if (!unchanged || !highlighted) {
            currentText = text;
            TextHighlighter.highlight(titleView, text);
            TextHighlighter.highlight(authorCaption, text);
            TextHighlighter.highlight(authorView, text);
            if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE) {
                TextHighlighter.highlight(activeLyricView, text);
            }
            // Scrolls only when asked to animate and the text changed and is not empty. The scroll
            // is posted so it measures the layout with the new highlight.
            if (scroll && !unchanged && !TextUtils.isEmpty(text)) {
                ScrollView scrollView = findViewById(2131362040);
                TextView target = findVisibleTextView();
                if (target != null) {
                    String keyword = text;
                    target.post(() -> TextHighlighter.scrollToHighlight(scrollView, target, keyword));
                }
            }
        }
    }

    /**
     * Same as hasTitleChanged, but for buildProgressKey and lastSubtitle.
     */
    private boolean hasSubtitleChanged() {
        String buildProgressKey = buildProgressKey();
        boolean changed = !TextUtils.equals(buildProgressKey, lastSubtitle);
        lastSubtitle = buildProgressKey;
        return changed;
    }

    /**
     * Starts or pauses every turning part for the current style. The two disc animators are
     * created once (16 s and 20 s per turn) and run only for styles that have that disc. The
     * needle moves to its playing angle when either disc style plays. The cassette, upright,
     * record, turntable and stage views spin only when their style is active and the player is
     * playing.
     */
    private void updateSpinAnimations() {
        SpeechPlayer attachedPlayer = this.attachedPlayer;
        boolean playing = attachedPlayer != null && attachedPlayer.isPlaying();
        int styleId = PlayerStyleUtils.getStyle(this);
        if (loadingView != null) {
            if (primaryDiscAnimator == null) {
                primaryDiscAnimator = ObjectAnimator.ofFloat(loadingView, View.ROTATION, 0f, 360f);
                primaryDiscAnimator.setDuration(16000L);
                primaryDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);
                primaryDiscAnimator.setInterpolator(new LinearInterpolator());
            }
            toggleAnimator(primaryDiscAnimator,
                    PlayerStyleUtils.hasPrimaryDisc(styleId) && playing);
        }
        if (secondaryDiscView != null) {
            if (secondaryDiscAnimator == null) {
                secondaryDiscAnimator = ObjectAnimator.ofFloat(secondaryDiscView, View.ROTATION, 0f, 360f);
                secondaryDiscAnimator.setDuration(20000L);
                secondaryDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);
                secondaryDiscAnimator.setInterpolator(new LinearInterpolator());
            }
            toggleAnimator(secondaryDiscAnimator,
                    PlayerStyleUtils.hasSecondaryDisc(styleId) && playing);
        }
        animateNeedle((PlayerStyleUtils.hasSecondaryDisc(styleId) || PlayerStyleUtils.hasPrimaryDisc(styleId))
                && playing);
        if (cassetteView != null) {
            cassetteView.setSpinning(
                    PlayerStyleUtils.isCassette(styleId) && playing);
        }
        if (uprightPlayerView != null) {
            uprightPlayerView.setSpinning(
                    PlayerStyleUtils.isUpright(styleId) && playing);
        }
        if (recordView != null) {
            recordView.setSpinning(
                    PlayerStyleUtils.isRetroRecord(styleId) && playing);
        }
        if (turntableView != null) {
            if (PlayerStyleUtils.isTurntable(styleId)) {
                turntableView.setKind(PlayerStyleUtils.turntableKind(styleId));
            }
            turntableView.setSpinning(
                    PlayerStyleUtils.isTurntable(styleId) && playing);
        }
        if (stageView != null) {
            stageView.setSpinning(
                    PlayerStyleUtils.isStage(styleId) && playing);
        }
        updateDiscAnimator();
    }

    /**
     * Colours for the flat player styles. fifthTheme selects the flat background, and fourthTheme
     * is true only when fifthTheme is set and the style is dark. Status-bar icons are chosen by
     * whether background luminance is above 0.5. The two flags then pick colours for the icons,
     * labels, tabs and seek bar; with neither flag set, the seek-bar tint is cleared.
     */
    private void applyThemeColors(boolean fifthTheme) {
        boolean fourthTheme = fifthTheme && PlayerStyleUtils.isDark(PlayerStyleUtils.getStyle(this));
        int bgColor = fourthTheme ? 0xFF1A1A1A : 0xFFF3F3F3;
        if (fifthTheme) {
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(bgColor);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                ThemeHelper.setLightIcons(getWindow(), ColorUtils.calculateLuminance(bgColor) > 0.5);
            }
            if (fourthTheme) {
                StatusBarDarkMode.clearDarkStatusBar(this);
            } else {
                StatusBarDarkMode.setDarkStatusBar(this);
            }
        } else {
            StatusBarDarkMode.clearDarkStatusBar(this);
        }
        int primaryColor = fourthTheme ? -3825557 : fifthTheme ? -13421773 : -1;
        int secondaryColor = fourthTheme ? -3825557 : fifthTheme ? -10066330 : -855638017;
        if (backIconView != null) {
            backIconView.setColorFilter(primaryColor);
        }
        tintIcon(primaryColor);
        if (moreIcon != null) {
            moreIcon.setColorFilter(primaryColor);
        }
        tintLikeIcon();
        if (durationView3 != null) {
            durationView3.setTextColor(fourthTheme ? -3825557 : fifthTheme ? -14540254 : -1);
        }
        if (leftLabelView != null) {
            leftLabelView.setTextColor(fourthTheme ? -3825557 : -14540254);
        }
        if (authorView6 != null) {
            authorView6.setTextColor(fourthTheme ? -1715101589 : -7829368);
        }
        tintViewTree(findViewById(R.id.controlArea), primaryColor, secondaryColor);
        tintViewTree(findViewById(R.id.sub_area), primaryColor, secondaryColor);
        if (countView != null) {
            countView.setTextColor(fourthTheme ? -1715101589 : fifthTheme ? -6710887 : -5723992);
        }
        TextView stateLabel = findViewById(R.id.stateLabelView);
        if (stateLabel != null) {
            stateLabel.setTextColor(fourthTheme ? -1715101589 : fifthTheme ? -6710887 : -5723992);
        }
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(fourthTheme ? -3825557 : (fifthTheme ? -13421773 : -1));
            int normalTextColor = fourthTheme ? 1724227691 : (fifthTheme ? -1724697805 : -1711276033);
            int selectedTextColor = fourthTheme ? -3825557 : (fifthTheme ? -14540254 : -1);
            tabLayout.setTabTextColors(normalTextColor, selectedTextColor);
        }
        if (progressBar != null) {
            if (fifthTheme) {
                int tintColor = fourthTheme ? -3825557 : -12303292;
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().clearColorFilter();
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().clearColorFilter();
                }
            }
        }
    }

    /**
     * Normalises CR and CRLF to LF, splits on runs of line breaks, and trims spaces and
     * ideographic spaces (U+3000) from each paragraph. Non-empty paragraphs are joined with a
     * blank line, each with a first-line indent of two text sizes in pixels; 20 sp at
     * scaledDensity 3 gives 120 px. For example, "  A\r\n\r\nB " gives "A\n\nB".
     */
    private CharSequence formatParagraphs(String line) {
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        String normalized = line.replace("\r\n", "\n").replace('\r', '\n');
        String[] paragraphs = normalized.split("\n+");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        float scale = getResources().getDisplayMetrics().scaledDensity;
        int indent = Math.round(getTextSize() * scale * 2.0f);
        for (String paragraph : paragraphs) {
            String trimmed = paragraph.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
            if (!trimmed.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append("\n\n");
                }
                int start = builder.length();
                builder.append(trimmed);
                LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(indent, 0);
                builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Asks for notification permission and shows the playback notification once it is granted; a
     * refusal is ignored.
     */
    private void requestPlaybackPermission() {
        PermissionHelper.requestNotificationPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                PlaybackNotifier.getInstance().showNotification();
            }

            @Override
            public void onRefused(String reason) {

            }
        });
    }

    /**
     * Swings the needle view of the disc style in use: 10° while playing, -26° at rest. Nothing
     * happens without a disc style, or when the needle is already within 0.4° of the target.
     * Otherwise any running swing is cancelled and a 420 ms swing starts from the current angle,
     * so an interrupted swing does not jump.
     */
    private void animateNeedle(boolean playing) {
        int id = PlayerStyleUtils.getStyle(this);
        View target = null;

        if (PlayerStyleUtils.hasPrimaryDisc(id)) {
            target = buttonView;
        } else if (PlayerStyleUtils.hasSecondaryDisc(id)) {
            target = footerView;
        }

        if (target == null) {
            return;
        }

        float targetAngle = playing ? 10f : -26f;
        if (Math.abs(target.getRotation() - targetAngle) < 0.4f) {
            return;
        }

        if (platterAnimator != null) {
            platterAnimator.cancel();
        }

        platterAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, target.getRotation(), targetAngle);
        platterAnimator.setDuration(420);
        platterAnimator.start();
    }


    /**
     * Colours for stage styles. The background comes from the stage kind, and each kind has its
     * own text, secondary and seek-bar colour. An accent colour from the style overrides the track
     * colour, and kinds 5, 4, 3 and 1 also get their gold, honey, tan or beige accent.
     */
    private void applyStageTheme(boolean fIfTheme) {
        if (fIfTheme) {
            int stageKind = PlayerStyleUtils.stageKind(PlayerStyleUtils.getStyle(this));
            int bgColor = ChineseStageView.colorForKind(stageKind);
            int textColor;
            int subColor;
            int trackColor;
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(bgColor);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                ThemeHelper.setLightIcons(getWindow(), ColorUtils.calculateLuminance(bgColor) > 0.5);
            }
            StatusBarDarkMode.clearDarkStatusBar(this);
            switch (stageKind) {
                case 5:
                    textColor = -863094;
                    subColor = -3563440;
                    trackColor = -3659742;
                    break;
                case 4:
                    textColor = -994144;
                    subColor = -2838678;
                    trackColor = -1722302;
                    break;
                case 3:
                    textColor = -1515312;
                    subColor = -4675448;
                    trackColor = -3562390;
                    break;
                case 1:
                    textColor = -1778488;
                    subColor = -5721932;
                    trackColor = -3885942;
                    break;
                case 2:
                    textColor = -1516344;
                    subColor = -5728136;
                    trackColor = -7644612;
                    break;
                default:
                    textColor = -858410;
                    subColor = -3558246;
                    trackColor = -7596008;
                    break;
            }
            // A light kind replaces the kind's colours with dark text and grey secondary text.
            boolean boldTheme = ChineseStageView.isLightKind(stageKind);
            if (boldTheme) {
                textColor = -14540254;
                subColor = Color.GRAY;
            }
            int playerStyleId = PlayerStyleUtils.getStyle(this);
            if (PlayerStyleUtils.hasAccentColor(playerStyleId)) {
                trackColor = PlayerStyleUtils.accentColor(playerStyleId);
            }
            if (currentTimeView != null) {
                currentTimeView.setTextColor(textColor);
            }
            if (authorView5 != null) {
                authorView5.setTextColor(subColor);
            }
            if (progressBar != null) {
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            if (stageKind == 5) {
                applyGoldAccent();
            } else if (stageKind == 4) {
                applyHoneyAccent();
            } else if (stageKind == 3) {
                applyTanAccent();
            } else if (stageKind == 1) {
                applyBeigeAccent();
            } else if (boldTheme) {
                StatusBarDarkMode.setDarkStatusBar(this);
                applyDimTextColor(stageKind);
            } else if (ChineseStageView.isCompactKind(stageKind)) {
                applyTextColor(stageKind);
            }
        }
    }


    /**
     * Returns the first tab whose localKey or key equals id, or null; an empty id matches nothing.
     */
    private AppreciationTab findTabByKey(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (AppreciationTab t : tabs) {
            if (t != null && (id.equals(t.localKey) || id.equals(t.key))) {
                return t;
            }
        }
        return null;
    }
    private ActivityResultLauncher<Intent> addBookLauncher;
    private View listToggleView;
    private TextView authorView2, authorView1, bookIdView;
    private TextView contentView;
    private View cardView;
    private Typeface calligraphyTypeface;
    private SpeechPlayer speechPlayer;
    /**
     * A second instance of the same scroll pass; renderWorkText posts it after a pinyin layout.
     */
    private final Runnable pinyinLayoutRunnable = this::refreshTitleFocus;

/**
 * Tab index for a section key, skipping full-text tabs. A tab matches by localKey, by key, or by
 * the section its title classifies as; -1 when none matches.
 */
private int findTabIndex(String sectionKey) {
        if (TextUtils.isEmpty(sectionKey)) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            AppreciationTab tab = tabs.get(i);
            if (tab == null || isShiciTab(tab)) {
                continue;
            }
            if (sectionKey.equals(tab.localKey)
                    || sectionKey.equals(tab.key)
                    || sectionKey.equals(ParsedWorks.classifySection(tab.title))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Text layout shows the player panel; otherwise the card shows. The tab bar appears only in
     * card layout with at least one tab, and the list toggle only when the entry row is visible
     * and has rows.
     */
    private void updateVisibility() {
        if (cardView != null) cardView.setVisibility(isTextLayout ? View.GONE : View.VISIBLE);
        if (playerPanel != null) playerPanel.setVisibility(isTextLayout ? View.VISIBLE : View.GONE);
        if (tabLayout != null) tabLayout.setVisibility(!isTextLayout && !tabs.isEmpty() ? View.VISIBLE : View.GONE);
        if (listToggleView != null) {
            boolean showToggle = !isTextLayout && contentLayout != null && contentLayout.getVisibility() == View.VISIBLE && contentLayout.getChildCount() > 0;
            listToggleView.setVisibility(showToggle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After a voice change, loads the work from history and makes a new SpeechContent for it the
     * shared player's content. If no work comes back, everything stays as it was.
     */
    private void loadWork(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override public void done(Works works, LCException e) {
                if (works != null) {
                    XFSpeechActivity.this.work = works;
                    onWorkLoaded();
                    SpeechContent content = new SpeechContent();
                    content.setWorks(work);
                    SpeechPlayer.setContent(XFSpeechActivity.this, content);
                }
            }
        });
    }

    /**
     * Opens the book intro for bookId; empty ids and a closing activity are ignored.
     */
    private void openBookIntro(String bookId) {
        if (TextUtils.isEmpty(bookId) || isFinishing() || isDestroyed()) return;
        startActivity(new Intent(this, BookIntroActivity.class).putExtra("bookId", bookId));
    }

    /**
     * Key for column and article items: subtitle, work object id and display line joined by "#",
     * with nulls as "". Empty when there is no item.
     */
    private String buildProgressKey() {
        if (currentItem == null) return "";
        return (currentItem.getSubtitle() == null ? "" : currentItem.getSubtitle()) + "#"
                + (currentItem.getWorks() == null || currentItem.getWorks().getObjectId() == null ? "" : currentItem.getWorks().getObjectId()) + "#"
                + currentItem.getDisplayLine();
    }

    /**
     * white selects the wood-textured panel look, with light text and a fixed seek-bar tint.
     * Otherwise, styles outside the paper, green, dark-blue, black and cream group go back to the
     * cached voice background colour and an untinted seek bar.
     */
    private void applyTheme(boolean white) {
        if (white) {
            Drawable d = LuxuryTurntableView.createWoodTexture(this);
            if (backgroundView != null) backgroundView.setBackground(d);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(d);
                getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
                com.daltetec.com.xichuangzhu.utils.ThemeHelper.setStatusBarIconDark(getWindow(), androidx.core.graphics.ColorUtils.calculateLuminance(0xFF161310) > 0.5);
            }
            com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode.clearDarkStatusBar(this);
            int LIGHT_TEXT = 0xFFF0E6D2;
            int LIGHT_TEXT_SUB = 0xB3D4C48A;
            if (dynastyView != null) dynastyView.setTextColor(LIGHT_TEXT);
            if (authorView1 != null) authorView1.setTextColor(LIGHT_TEXT_SUB);
            if (progressBar != null) {
                if (progressBar.getProgressDrawable() != null) progressBar.getProgressDrawable().setColorFilter(0xFFC9A46A, android.graphics.PorterDuff.Mode.SRC_ATOP);
                if (progressBar.getThumb() != null) progressBar.getThumb().setColorFilter(0xFFC9A46A, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            applyLightTheme();
        } else {
            int mode = PlayerStyleUtils.getStyle(this);
            boolean isSpecial = PlayerStyleUtils.isPaperStyle(mode) || PlayerStyleUtils.isGreenStyle(mode) || PlayerStyleUtils.isDarkBlueStyle(mode) || PlayerStyleUtils.isBlackStyle(mode) || PlayerStyleUtils.isCreamStyle(mode);
            if (!isSpecial) {
VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
                if (progressBar != null) {
                    if (progressBar.getProgressDrawable() != null) progressBar.getProgressDrawable().clearColorFilter();
                    if (progressBar.getThumb() != null) progressBar.getThumb().clearColorFilter();
                }
            }
        }
    }

    /**
     * The book id is kept as the tag of the book-id label; a missing or non-text tag loads
     * nothing.
     */
    private void loadBookFromTag() {
        Object tag = bookIdView == null ? null : bookIdView.getTag();
        loadBook(tag instanceof String ? (String) tag : "");
    }

    /**
     * Opens a book for purchase. Without a login the user is redirected and nothing else happens.
     * Speech is paused first, setting pendingStop, so a failed lookup stops it through
     * finishPendingStop and shows an error. A found book opens the price dialog.
     */
    private void loadBook(String bookId) {
        if (!com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(this) || isFinishing() || isDestroyed() || TextUtils.isEmpty(bookId)) return;
        this.bookId = bookId;
        pausePlayback();
        Map<String, Object> params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override public void done(Book book, LCException e) {
                if (isFinishing() || isDestroyed()) return;
                if (book == null) {
                    finishPendingStop(XFSpeechActivity.this);
                    ToastUtils.showMessage(e == null ? getString(2131952076) : com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils.getErrorMessage(XFSpeechActivity.this, e, 2131952089));
                    return;
                }
                bindBook(XFSpeechActivity.this, book);
            }
        });
    }

    /**
     * Light-on-dark colours for the wood panel: icons and time in the main colour, the prev/next
     * groups, counter and duration in dimmer variants, and the tab bar with the same pair plus a
     * gold indicator.
     */
    private void applyLightTheme() {
        int LIGHT_TEXT = 0xFFF0E6D2;
        int LIGHT_SUB = 0x99D4C48A;
        int LIGHT_CAPTION = 0x88D4C48A;
        int LIGHT_CURRENT = 0xFFC9A46A;
        if (backIconView != null) backIconView.setColorFilter(LIGHT_TEXT);
        tintIcon(LIGHT_TEXT);
        if (moreIcon != null) moreIcon.setColorFilter(LIGHT_TEXT);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(LIGHT_TEXT);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), LIGHT_TEXT, LIGHT_SUB);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), LIGHT_TEXT, LIGHT_SUB);
        if (modeIcon != null) modeIcon.setColorFilter(0xFFF6EEDC);
        if (countView != null) countView.setTextColor(LIGHT_CAPTION);
        TextView durationView = findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(LIGHT_CAPTION);
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(LIGHT_CURRENT);
            tabLayout.setTabTextColors(LIGHT_SUB, LIGHT_TEXT);
        }
    }

    /**
     * Picks the like-icon tint in this order: dark styles, styles 16, 15, 14 and 12, pattern and
     * texture styles from their stage kind, style 6, then the liked colour or the default. The
     * colour filter is cleared so only the tint list applies.
     */
    private void tintLikeIcon() {
        if (likeIcon == null) return;
        int color;
        int mode = PlayerStyleUtils.getStyle(this);
        if (PlayerStyleUtils.isDarkStyle(mode)) {
            color = 0xFFC5A06B;
        } else if (mode == 16) {
            color = 0xFFE8C44A;
        } else if (mode == 15) {
            color = 0xFFE5B842;
        } else if (mode == 14) {
            color = 0xFFC9A46A;
        } else if (mode == 12) {
            color = 0xFFD4C8A8;
        } else if (PlayerStyleUtils.isPatternStyle(mode)) {
            color = getAltStyleRes(PlayerStyleUtils.getStyleIndex(mode));
        } else if (PlayerStyleUtils.isTextureStyle(mode)) {
            color = getStyleIconRes(PlayerStyleUtils.getStyleIndex(mode));
        } else if (mode == 6) {
            color = 0xFF333333;
        } else if (work != null && work.isLiked()) {
            color = 0xFF921C12;
        } else {
            color = 0xFFFFFFFF;
        }
        likeIcon.clearColorFilter();
        ImageViewCompat.setImageTintList(likeIcon, ColorStateList.valueOf(color));
    }

    /**
     * For pattern styles only, selected tabs use the stage's dim colour and others use a grey. The
     * colour list is also pushed into every TextView inside the tab bar.
     */
    private void applyTabColors() {
        if (tabLayout == null) return;
        if (PlayerStyleUtils.isPatternStyle(PlayerStyleUtils.getStyle(this))) {
            int accent = getAltStyleRes(PlayerStyleUtils.getStyleIndex(PlayerStyleUtils.getStyle(this)));
            int[] colors = new int[]{accent, 0xFF666666};
            int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
            ColorStateList csl = new ColorStateList(states, colors);
            tabLayout.setSelectedTabIndicatorColor(accent);
            tabLayout.setTabTextColors(csl);
            applyTextColorRecursively(tabLayout, csl);
            updateTabButtons();
        }
    }

/**
 * Opens the place the current item came from: the work page for source "work" or for items with a
 * work, the reader for book progress or source "book", or the article page for an article.
 */
private void resumeRoute() {
    if (currentItem == null) return;
    String type = SpeechPlayer.getInstance().getPlaybackSource();
            if ("work".equals(type)) {
                openBookDetail();
            } else if (currentItem.hasProgress() || "book".equals(type)) {
                ReadProgress progress = currentItem.getProgress();
                // Readable books try ReadActivity first and others the Readium paths. If that
                // fails, ReadActivity is tried again, and the screen closes when nothing opened.
                if (!(hasReadableBook(progress) ? openReadActivity(progress) : openReaderForItem(progress))) {
                    if (!openReadActivity(progress)) finish();
                }
            } else if (currentItem.hasWorks()) {
                openBookDetail();
            } else if (currentItem.hasArticle()) {
                BookArticle article = currentItem.getArticle();
                java.util.ArrayList<String> articleIds = new java.util.ArrayList<>();
                articleIds.add(article.getObjectId());
                // The article page gets a one-element id list with position 0, plus the key, the
                // title, and the work id when there is one.
                startActivity(new Intent(this, BookArticleActivity.class).putStringArrayListExtra("articleIds", articleIds).putExtra("key", article.getKey()).putExtra("title", article.getKeyTitle()).putExtra("position", 0).putExtra("workId", currentItem.getWorks() == null ? null : currentItem.getWorks().getObjectId()));
            }
        }

    /**
     * Draws a playable book chapter. Highlights are reset, the title is centred with a top padding
     * of 1.5 title sizes, and the body is parsed through parseWithOptions with the indent and read
     * mode, then shown with or without pinyin. The author goes into the caption, the tabs are
     * rebuilt, letter spacing and a bold calligraphy title are applied, and a pinyin layout gets a
     * second pass 400 ms later.
     */
    private void renderWorkText(ReadProgress progress) {
        int contentSize = getTextSize();
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Two-character first-line indent when enabled
        int indent = ReaderPrefs.isFirstLineIndent(this) ? Math.round(contentSize * 2.0F * scaledDensity) : 0;
        resetTextViews();
        refreshTextSizes();
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(titleView.getPaddingLeft(), Math.round(getTitleSize() * 1.5F * scaledDensity),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        contentView.setGravity(Gravity.START);
        ParsedWorks parsed = ParsedWorks.parseWithOptions(work, progress, true, indent, ReaderPrefs.getReadMode(this) != 0);
        CharSequence title = parsed.title;
        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            WorkPinyinBinder.setTitleSequence(titleView, title, 0xFFB0B0B0);
            WorkPinyinBinder.setContentText(contentView, parsed.content, 0xFFB0B0B0);
        } else {
            titleView.setText(title);
            contentView.setText(parsed.content);
        }
        authorView.setVisibility(View.GONE);
        bindAuthorInfo();
        rebuildTabs();
        WorkDisplaySettings.applyLetterSpacing(titleView);
        WorkDisplaySettings.applyLetterSpacing(authorView);
        WorkDisplaySettings.applyLetterSpacing(contentView);
        titleView.setTypeface(calligraphyTypeface == null ? Typeface.DEFAULT : calligraphyTypeface, Typeface.BOLD);
        applyLineSpacing();
        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            if (contentView != null) {
                contentView.postDelayed(pinyinLayoutRunnable, 400L);
            }
        }
    }

    /**
     * Lets a ClickableSpan react to taps. DOWN and UP over a span return true, so the view keeps
     * receiving the gesture, and only UP runs the click. Coordinates are shifted by padding and
     * scroll before being mapped to a text offset. Other actions, non-spanned text or a missing
     * layout return false.
     */
    private boolean handleSpanTouch(TextView view, MotionEvent event) {
        if (view != null && event != null) {
            CharSequence text = view.getText();
            if (!(text instanceof Spanned)) {
                return false;
            }
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
            int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
            Layout layout = view.getLayout();
            if (layout == null) {
                return false;
            }
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans != null && spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(view);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when the item can go back to its source. Book progress or an open book always can;
     * other items must be accessible and, in mode 3, must carry a work.
     */
    private boolean canResumeRoute() {
        if (currentItem == null) {
            return false;
        }
        if (!currentItem.hasProgress() && !isReadingBook()) {
            if (currentItem.isAccessible()) {
                return currentItem.getMode() != 3 || currentItem.getWorks() != null;
            }
            return false;
        }
        return true;
    }

        /**
         * Opens the chapter in the book reader. For a non-playable item, a running ReadActivity is
         * brought to the front with the chapter and title; otherwise a book with a URL is opened
         * through ReaderUtils. Either way this screen finishes; false means neither case applied.
         */
        private boolean openReadActivity(ReadProgress progress) {
            if (progress == null) return false;
            int chapter = Math.max(0, progress.chapter);
            String title = progress.getWorks() == null ? "" : ParsedWorks.extractTitle(progress.getWorks().getTitle());
            if (TextUtils.isEmpty(title) && work != null) {
                title = ParsedWorks.extractTitle(work.getTitle());
            }
            Book book = progress.getBook();
            if (ReadActivity.isActive() && !progress.isPlayable()) {
                Intent intent = new Intent(this, ReadActivity.class);
                intent.putExtra("extra_target_chapter", chapter);
                intent.putExtra("extra_target_title", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
            if (book != null && !TextUtils.isEmpty(book.getBookUrl())) {
                com.daltetec.com.xichuangzhu.reader.ReaderUtils.getInstance().openBookAt(this, book, progress.isOffline(), chapter, title);
                finish();
                return true;
            }
            return false;
        }

        /**
         * Opens a playable item in Readium: an open session for the same book is reused; otherwise
         * an EPUB-only book is opened or downloaded. The chapter href becomes the pending locator
         * when one is found.
         */
        private boolean openReaderForItem(ReadProgress item) {
            if (item == null || !item.isPlayable()) return false;

            // 1. Reuse active session
            ReadiumSession session = ReadiumSession.INSTANCE;
            if (session.getPublication() != null && !TextUtils.isEmpty(item.bookId) && item.bookId.equals(session.getBookId())) {
                String targetHref = getChapterLink(item);
                if (!TextUtils.isEmpty(targetHref)) {
                    session.setPendingLocator(targetHref);
                }
                String path = session.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = ReadiumEpubActivity.playbackIntent(
                            this, path, item.bookId, item.isOffline());
                    if (!TextUtils.isEmpty(targetHref)) {
                        intent.putExtra("readium_href", targetHref);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Finishes even when the session has no file path, after any locator was set.
                finish();
                return true;
            }

            // 2. Open Readium EPUB directly if available
            Book book = item.getBook();
            if (book != null && !TextUtils.isEmpty(book.getEpubUrl()) && TextUtils.isEmpty(book.getBookUrl())) {
                String targetHref = getChapterLink(item);
                if (!TextUtils.isEmpty(targetHref)) {
                    session.setPendingLocator(targetHref);
                }
                com.daltetec.com.xichuangzhu.reader.ReaderUtils.getInstance()
                        .openEpubOrDownload(this, book, item.isOffline());
                return true;
            }
            return false;
        }

    /**
     * Uses the kind's icon colour at full strength plus two translucent forms for text, keeping
     * the RGB and replacing the alpha: 0xFF222222 gives 0xCC222222 (80%) and 0x99222222 (60%).
     */
    private void applyTextColor(int style) {
        int bottomColor = getStyleIconRes(style);
        int currentColor = (bottomColor & 0xFFFFFF) | 0xCC000000;
        int captionColor = (bottomColor & 0xFFFFFF) | 0x99000000;
        if (backIconView != null) backIconView.setColorFilter(bottomColor);
        tintIcon(bottomColor);
        if (moreIcon != null) moreIcon.setColorFilter(bottomColor);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(bottomColor);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), bottomColor, currentColor);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), bottomColor, currentColor);
        if (modeIcon != null) modeIcon.setColorFilter(bottomColor);
        if (countView != null) countView.setTextColor(captionColor);
        TextView durationView = findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(captionColor);
    }

    /**
     * Same pattern as applyTextColor with the dim colour, at alpha 0xE0 for titles and 0xB3 for
     * secondary text, then recolours the tabs.
     */
    private void applyDimTextColor(int style) {
        int dimBase = getAltStyleRes(style);
        int dimTitle = (dimBase & 0xFFFFFF) | 0xE0000000;
        int dimSub = (dimBase & 0xFFFFFF) | 0xB3000000;
        if (backIconView != null) backIconView.setColorFilter(dimBase);
        tintIcon(dimBase);
        if (moreIcon != null) moreIcon.setColorFilter(dimBase);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(dimBase);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), dimBase, dimTitle);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), dimBase, dimTitle);
        if (modeIcon != null) modeIcon.setColorFilter(dimBase);
        if (countView != null) countView.setTextColor(dimSub);
        TextView durationView = findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(dimSub);
        applyTabColors();
    }

    /**
     * The paper style clears the root background and bar colours and picks status-bar icons by the
     * luminance of the cached voice background. Other styles reapply that background and hide the
     * overlay.
     */
    private void applyStatusBar(boolean paperStyle) {
        if (paperStyle) {
            if (backgroundView != null) backgroundView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            if (getWindow() != null) {
                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
                getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
                com.daltetec.com.xichuangzhu.utils.ThemeHelper.setStatusBarIconDark(getWindow(), androidx.core.graphics.ColorUtils.calculateLuminance(com.daltetec.com.xichuangzhu.utils.VoiceColorUtils.getCachedBgColor(this)) > 0.5);
            }
        } else {
            VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
            if (overlayView != null) overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Style 4 shows an excerpt image behind the player. Other styles reset the image layer and use
     * the card look only for style 2. With style 4, the layer shows the current bitmap when one is
     * ready, or becomes visible and preloads one. The overlay shows only when an image is
     * available.
     */
    private void updateBackground() {
        int style = PlayerStyleUtils.getStyle(this);
        boolean paperStyle = style == 4;
        applyStatusBar(paperStyle);
        if (!paperStyle) {
            if (backgroundLayer != null) backgroundLayer.reset();
            applyCardStyle(PlayerStyleUtils.getStyle(this) == 2);
            return;
        }
        applyCardStyle(false);
        boolean hasPaper = ExcerptBackgroundManager2.hasAvailableBackground() || ExcerptBackgroundManager2.hasCardBackground();
        if (backgroundLayer != null) {
            if (hasPaper) {
                Bitmap bitmap = loadCoverBitmap();
                if (bitmap != null) {
                    backgroundLayer.setBackgroundBitmap(bitmap, ExcerptBackgroundManager2.getPhotoOpacity(), false);
                } else {
                    backgroundLayer.setVisibility(View.VISIBLE);
                    ExcerptBackgroundManager2.preloadBackground();
                }
            } else {
                backgroundLayer.reset();
            }
        }
        if (overlayView != null) {
            overlayView.setVisibility(hasPaper ? View.VISIBLE : View.GONE);
        }
    }

/**
 * True when a tab with this localKey or key exists; an empty key never matches.
 */
private boolean hasTabKey(String key) {
        if (TextUtils.isEmpty(key)) return false;
        for (AppreciationTab tab : tabs) {
            if (tab != null && (key.equals(tab.localKey) || key.equals(tab.key))) return true;
        }
        return false;
    }

    private View stagePanel;
    private View bottomBar2;
    private TextView subCaptionView;
    private TextView footnoteView;
    private TextView headerTitleView;
    private TextView elapsedTimeView;
    private TextView headerSubtitleView;
    private TextView totalTimeView;
    private TextView styleTitleView;
    private ImageView tintedIconView;
    private View turntablePanel;
    private TextView styleSubtitleView;
    private View cassettePanel;
    private View emptyStylePanel;
    private TextView topTitleView;
    private boolean styledLayout;

    /**
     * Back navigation. Without a work to open, and when the player asks for it, the screen just
     * closes. Otherwise the work's object id (from work or from the item) opens the work page, and
     * a missing id closes the screen.
     */
    private void openWorksOrFinish() {
        if (!shouldOpenWorks() && SpeechPlayer.getInstance().shouldFinishOnBack()) {
            finish();
            return;
        }
        LCObject target = work;
        if (target == null) {
            SpeechContent item = currentItem;
            if (item == null) {
                target = null;
            } else {
                target = item.getWorks();
            }
        }
        String objectId;
        if (target != null) {
            objectId = target.getObjectId();
        } else {
            objectId = "";
        }
        if (TextUtils.isEmpty(objectId)) {
            finish();
            return;
        }
        IntentRouter.openWorks(this, objectId);
    }

    /**
     * Beige accent for stage kind 1 and style 12. One accent goes on the back, tab, more and like
     * icons and the top title. The same accent, with a translucent text colour, goes on the two
     * control groups, and the mode icon, elapsed time and a label get their own colours.
     */
    private void applyBeigeAccent() {
        int accent = -2832216;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1999320920);
        tintViewTree(findViewById(2131361985), accent, -1999320920);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-1517392);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(2027210920);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(2027210920);
        }
    }

    /**
     * Sets articleIndex, the selected entry within the tab.
     */
    static void setSelectedTabIndex(XFSpeechActivity activity, int index) {
        activity.articleIndex = index;
    }

    /**
     * enabled selects the turntable look: a textured background for the turntable kind, status-bar
     * icons chosen by a fixed top colour's luminance, light header text, a fixed seek-bar tint and
     * the light-gold accent. When disabled, styled layouts keep their own colours and the rest go
     * back to the cached voice background.
     */
    private void applyThemeMode(boolean enabled) {
        if (enabled) {
            int kind = PlayerStyleUtils.getTurntableKind(PlayerStyleUtils.getStyleId(this));
            int topColor = kind == 1 ? -15593458 : -15461872;
            Drawable background = LuxuryTurntableView.createTexture(this, kind);
            if (backgroundView != null) {
                backgroundView.setBackground(background);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(background);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                // Status bar icon style follows the brightness of the turntable background
                ThemeHelper.setLightStatusIcons(getWindow(), ColorUtils.calculateLuminance(topColor) > 0.5);
            }
            StatusBarDarkMode.clearDarkStatusBar(this);
            if (headerTitleView != null) {
                headerTitleView.setTextColor(-989486);
            }
            if (headerSubtitleView != null) {
                headerSubtitleView.setTextColor(-1277901686);
            }
            if (progressBar != null) {
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(-3562969, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(-3562969, PorterDuff.Mode.SRC_ATOP);
                }
            }
            applyLightGoldAccent();
            return;
        }
        int styleId = PlayerStyleUtils.getStyleId(this);
        if (PlayerStyleUtils.isBottomStyle(styleId)
                || PlayerStyleUtils.isCassetteStyle(styleId)
                || PlayerStyleUtils.isBackgroundStyle(styleId)
                || PlayerStyleUtils.isNoteStyle(styleId)
                || PlayerStyleUtils.isPanelStyle(styleId)
                || PlayerStyleUtils.isStageStyle(styleId)) {
            return;
        }
        VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
        if (progressBar != null) {
            if (progressBar.getProgressDrawable() != null) {
                progressBar.getProgressDrawable().clearColorFilter();
            }
            if (progressBar.getThumb() != null) {
                progressBar.getThumb().clearColorFilter();
            }
        }
    }

    private void hideHintView() {
        View view = hintView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets colors on every TextView below group, at any depth.
     */
    private void applyTextColorRecursively(ViewGroup group, ColorStateList colors) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(colors);
            } else if (child instanceof ViewGroup) {
                applyTextColorRecursively((ViewGroup) child, colors);
            }
        }
    }

    /**
     * Tan accent for stage kind 3 and style 14, laid out like applyBeigeAccent.
     */
    private void applyTanAccent() {
        int accent = -3562390;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1714838422);
        tintViewTree(findViewById(2131361985), accent, -1714838422);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-2047888);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-2000051094);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-2000051094);
        }
    }

    /**
     * Stores key in lastSubtitleKey, marking that key's accessories as requested.
     */
    static void setPendingSourceKey(XFSpeechActivity activity, String key) {
        activity.lastSubtitleKey = key;
    }

    /**
     * Highlights the nav button of the current mode. The active one gets the background resource
     * and the selected text colour; the other gets a transparent background and the normal colour,
     * which depends on whether the style is a highlight style.
     */
    private void updateTabButtons() {
        if (prevButton == null || nextButton == null) {
            return;
        }
        prevButton.setBackgroundResource(active ? android.R.color.transparent : 2131232902);
        nextButton.setBackgroundResource(active ? 2131232902 : android.R.color.transparent);
        int selectedColor = -14540254;
        int normalColor;
        if (PlayerStyleUtils.isHighlightStyle(PlayerStyleUtils.getStyleId(this))) {
            normalColor = -10066330;
        } else {
            normalColor = Color.parseColor("#CCFFFFFF");
        }
        prevButton.setTextColor(active ? normalColor : selectedColor);
        nextButton.setTextColor(active ? selectedColor : normalColor);
    }

    /**
     * The lyric view when it is visible, otherwise the author view, which holds the work text.
     */
    private TextView getActiveLyricView() {
        if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE) {
            return activeLyricView;
        }
        return authorView;
    }

    /**
     * Pauses speech that is running and not paused, and records pendingStop so the book flow can
     * stop it later.
     */
    private void pausePlayback() {
        if (attachedPlayer == null) {
            return;
        }
        if (attachedPlayer.isSpeaking() && !attachedPlayer.isPaused()) {
            attachedPlayer.pause();
            pendingStop = true;
            if (modeIcon != null) {
                setStatusIcon(2131231522);
            }
        }
    }

    /**
     * Light-gold accent used by the turntable look, laid out like applyBeigeAccent.
     */
    private void applyLightGoldAccent() {
        int accent = -1521544;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712797576);
        tintViewTree(findViewById(2131361985), accent, -1712797576);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-993136);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998010248);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998010248);
        }
    }

    /**
     * Sets liked, the like state of the current work.
     */
    static void setAutoPlayPending(XFSpeechActivity activity, boolean autoPlay) {
        activity.liked = autoPlay;
    }

    /**
     * Applies the stored player style. It decides which style panels are visible, passes the kind
     * and typeface to the turntable and stage views, and sets the typefaces of the style titles.
     * styledLayout is true for the styled groups unless style 4 uses its custom background. Theme
     * passes run only when the style id differs from lastKind, while background, visibility,
     * controls and spinning are refreshed on every call.
     */
    private void updateKindViews() {
        int styleId = PlayerStyleUtils.getStyleId(this);
        PlayerStyleUtils.applyStyleTheme(this, styleId);
        // Style 4 with the custom flag set uses its own background instead of a styled layout
        boolean customBackground = styleId == 4 && PlayerStyleUtils.hasCustomFlag(this);
        styledLayout = (PlayerStyleUtils.isPanelStyle(styleId)
                || PlayerStyleUtils.isErrorStyle(styleId)
                || PlayerStyleUtils.isNoteStyle(styleId)
                || PlayerStyleUtils.isBackgroundStyle(styleId)
                || PlayerStyleUtils.isStageStyle(styleId)
                || PlayerStyleUtils.isBottomStyle(styleId)
                || PlayerStyleUtils.isCassetteStyle(styleId)
                || PlayerStyleUtils.isEmptyStyle(styleId))
                && !customBackground;
        if (controlsPanel != null) {
            controlsPanel.setVisibility(PlayerStyleUtils.isPanelStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(PlayerStyleUtils.isErrorStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (turntablePanel != null) {
            turntablePanel.setVisibility(PlayerStyleUtils.isNoteStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (turntableView != null && PlayerStyleUtils.isNoteStyle(styleId)) {
            turntableView.setKind(PlayerStyleUtils.getTurntableKind(styleId));
            if (calligraphyTypeface != null) {
                turntableView.setCalligraphy(calligraphyTypeface);
            }
        }
        if (backgroundPanel != null) {
            backgroundPanel.setVisibility(PlayerStyleUtils.isBackgroundStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (stagePanel != null) {
            stagePanel.setVisibility(PlayerStyleUtils.isStageStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (stageView != null && PlayerStyleUtils.isStageStyle(styleId)) {
            stageView.setKind(PlayerStyleUtils.getStageKind(styleId));
            if (calligraphyTypeface != null) {
                stageView.setCalligraphy(calligraphyTypeface);
            }
        }
        if (styleTitleView != null) {
            Typeface titleTypeface;
            if (PlayerStyleUtils.isBoldStyle(styleId)) {
                titleTypeface = Typeface.DEFAULT_BOLD;
            } else {
                titleTypeface = calligraphyTypeface != null ? calligraphyTypeface : Typeface.DEFAULT_BOLD;
            }
            styleTitleView.setTypeface(titleTypeface);
        }
        if (styleSubtitleView != null) {
            Typeface captionTypeface;
            if (PlayerStyleUtils.isBoldStyle(styleId)) {
                captionTypeface = Typeface.DEFAULT;
            } else {
                captionTypeface = calligraphyTypeface != null ? calligraphyTypeface : Typeface.DEFAULT;
            }
            styleSubtitleView.setTypeface(captionTypeface);
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(PlayerStyleUtils.isBottomStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (cassetteView != null) {
            cassetteView.setBlackGold(PlayerStyleUtils.isBlackGold(styleId));
        }
        if (cassettePanel != null) {
            cassettePanel.setVisibility(PlayerStyleUtils.isCassetteStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (uprightPlayerView != null) {
            uprightPlayerView.setRetro(PlayerStyleUtils.isRetro(styleId));
        }
        if (emptyStylePanel != null) {
            emptyStylePanel.setVisibility(PlayerStyleUtils.isEmptyStyle(styleId) && !customBackground ? View.VISIBLE : View.GONE);
        }
        updateBackground();
        if (lastKind != styleId) {
            applyTitleMode(PlayerStyleUtils.isBottomStyle(styleId));
            applyCassetteMode(PlayerStyleUtils.isCassetteStyle(styleId));
            applyBackgroundPanel(PlayerStyleUtils.isBackgroundStyle(styleId));
            applyThemeMode(PlayerStyleUtils.isNoteStyle(styleId));
            applyTheme(PlayerStyleUtils.isPanelStyle(styleId));
            applyStageTheme(PlayerStyleUtils.isStageStyle(styleId));
            lastKind = styleId;
        }
        updateVisibility();
        updatePlayControls();
        if (styledLayout) {
            bindWorkInfo2();
        }
        updateSpinAnimations();
    }

    /**
     * The view to scroll to: the first that shows a highlight, checked in the order lyric view
     * (when visible), title, caption and body; if none does, the active lyric view.
     */
    private TextView findVisibleTextView() {
        if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE
                && TextHighlighter.hasHighlight(activeLyricView)) {
            return activeLyricView;
        }
        if (TextHighlighter.hasHighlight(titleView)) {
            return titleView;
        }
        if (TextHighlighter.hasHighlight(authorCaption)) {
            return authorCaption;
        }
        if (TextHighlighter.hasHighlight(authorView)) {
            return authorView;
        }
        return getActiveLyricView();
    }

    /**
     * Bitmap for the paper style: null unless style 4 has a background. When nothing is cached yet
     * it preloads and reads again, which can still give null.
     */
    private Bitmap loadCoverBitmap() {
        if (PlayerStyleUtils.getStyleId(this) != 4) {
            return null;
        }
        if (!ExcerptBackgroundManager2.hasAvailableBackground() && !ExcerptBackgroundManager2.hasCardBackground()) {
            return null;
        }
        Bitmap bitmap = ExcerptBackgroundManager2.getCurrentBitmap();
        if (bitmap == null) {
            ExcerptBackgroundManager2.preloadBackground();
            bitmap = ExcerptBackgroundManager2.getCurrentBitmap();
        }
        return bitmap;
    }

    /**
     * Walks a view tree: ImageViews get iconColor as a filter, TextViews get textColor, and groups
     * recurse. CircleImageViews are checked first and skipped, so avatars keep their colours.
     */
    private void tintViewTree(View view, int iconColor, int textColor) {
        if (view == null) {
            return;
        }
        if (view instanceof CircleImageView) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(iconColor);
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintViewTree(group.getChildAt(i), iconColor, textColor);
            }
        }
    }

    static void setWorks(XFSpeechActivity activity, Works works) {
        activity.work = works;
    }

    /**
     * Book items outside reading mode are redrawn through refreshPlayback; everything else through
     * refreshWorkInfo.
     */
    private void updateContentView() {
        if (titleView == null) {
            return;
        }
        if (currentItem != null && currentItem.hasProgress() && !active) {
            refreshPlayback();
            return;
        }
        refreshWorkInfo();
    }

    /**
     * Tab set for a plain work. Content-only text starts with a full-text tab, and each parsed
     * section that has text and a new key becomes a tab. If tabs exist and the text is content
     * only, or its inferred category already has a tab, the set is complete. Otherwise the
     * category becomes a tab holding the whole text, and an empty set falls back to one full-text
     * tab, so the set is never empty.
     */
    private void buildAppreciationTabs() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
        String source = resolveBookText();
        String title = getTitleOrDefault();
        boolean contentOnly = ParsedWorks.isContentOnly(title, source);
        Map<String, String> sections = ParsedWorks.splitSections(source);
        if (contentOnly) {
            AppreciationTab full = new AppreciationTab();
            full.title = "\u5168\u6587";
            full.localKey = "shici";
            tabs.add(full);
        }
        if (sections != null) {
            for (Map.Entry<String, String> entry : sections.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue()) || hasTabKey(entry.getKey())) {
                    continue;
                }
                AppreciationTab tab = new AppreciationTab();
                tab.localKey = entry.getKey();
                tab.key = entry.getKey();
                tab.title = getSectionTitle(entry.getKey());
                tab.localContent = entry.getValue();
                tabs.add(tab);
            }
        }
        if (!tabs.isEmpty() && (contentOnly || hasTabKey(ParsedWorks.inferCategory(title, source)))) {
            return;
        }
        String category = ParsedWorks.inferCategory(title, source);
        if (!TextUtils.isEmpty(category) && !hasTabKey(category)) {
            AppreciationTab tab = new AppreciationTab();
            tab.localKey = category;
            tab.key = category;
            tab.title = getSectionTitle(category);
            tab.localContent = TextUtils.isEmpty(source) ? "" : source;
            tabs.add(tab);
        }
        if (tabs.isEmpty()) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = "\u5168\u6587";
            tab.localKey = "shici";
            tabs.add(tab);
        }
    }

    /**
     * Draws a square cover of sizeDp from the author text, in the voice background colour.
     */
    private Bitmap createCoverBitmap(String author, int sizeDp) {
        int sizePx = ScreenUtils.dpToPx(this, sizeDp);
        return CoverBitmaps.createCover(author, sizePx, sizePx, getColorMode());
    }

    /**
     * Tints the tab icon; the colour filter is cleared so only the tint list applies.
     */
    private void tintIcon(int color) {
        if (tintedIconView == null) {
            return;
        }
        tintedIconView.clearColorFilter();
        ImageViewCompat.setImageTintList(tintedIconView, ColorStateList.valueOf(color));
    }

    /**
     * Sets currentItem and session to the same item.
     */
    static void setCurrentItem(XFSpeechActivity activity, SpeechContent item) {
        activity.currentItem = activity.session = item;
    }

    /**
     * Applies the calligraphy typeface to the title, caption, body and lyric views; does nothing
     * when none is loaded.
     */
    private void applyTypeface() {
        if (calligraphyTypeface == null) {
            return;
        }
        titleView.setTypeface(calligraphyTypeface);
        authorCaption.setTypeface(calligraphyTypeface);
        authorView.setTypeface(calligraphyTypeface);
        if (activeLyricView != null) {
            activeLyricView.setTypeface(calligraphyTypeface);
        }
    }

    /**
     * Voice background colour, used as the colour of generated covers.
     */
    private int getColorMode() {
        return VoiceColorUtils.getVoiceBgColor(this);
    }

    /**
     * Gold accent for stage kind 5 and style 16, laid out like applyBeigeAccent.
     */
    private void applyGoldAccent() {
        int accent = -1522614;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712798646);
        tintViewTree(findViewById(2131361985), accent, -1712798646);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-995216);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998011318);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998011318);
        }
    }

    /**
     * Static bridge: plays the next enabled entry, or the next playlist item when none is left.
     */
    static void invokePlayNextUnlocked(XFSpeechActivity activity) {
        activity.playNextUnlocked();
    }

    /**
     * Shows progress. In time mode, the bar, labels and tape use milliseconds: the player's
     * duration, or else the item's seconds times 1000. A progress of 100 moves the position to the
     * end, so a 95 s item shows its full 95000 ms when done. Without a duration the bar falls back
     * to percent; outside time mode the labels show the percentage and "100".
     */
    private void updateProgress(int progress) {
        boolean timeMode = isTimeMode();
        int max = 100;
        if (timeMode) {
            int position = attachedPlayer == null ? 0 : attachedPlayer.getCurrentPosition();
            int duration = attachedPlayer == null ? 0 : (int) attachedPlayer.getDuration();
            if (duration <= 0) {
                // Fall back to the item's duration in seconds
                SpeechContent item = SpeechPlayer.getInstance().getCurrentItem();
                int seconds = item == null ? 0 : item.getDuration();
                duration = seconds > 0 ? seconds * 1000 : 0;
            }
            if (progress >= 100 && duration > 0) {
                position = duration;
            }
            if (elapsedTimeView != null) {
                elapsedTimeView.setText(DimensionUtil.formatDuration(position));
            }
            if (totalTimeView != null) {
                totalTimeView.setText(duration > 0 ? DimensionUtil.formatDuration(duration) : "00:00");
            }
            ProgressBar bar = progressBar;
            if (bar != null) {
                if (duration > 0) {
                    max = duration;
                }
                // setMax is only called when the maximum changed.
                if (bar.getMax() != max) {
                    progressBar.setMax(max);
                }
                progressBar.setProgress(duration > 0 ? Math.min(position, duration) : progress);
            }
            if (cassetteView != null) {
                cassetteView.setTapeProgress(duration > 0 ? position * 1.0F / duration : progress / 100.0F);
            }
        } else {
            if (progressBar != null && progressBar.getMax() != 100) {
                progressBar.setMax(100);
            }
            if (elapsedTimeView != null) {
                elapsedTimeView.setText(String.valueOf(progress));
            }
            if (totalTimeView != null) {
                totalTimeView.setText("100");
            }
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (cassetteView != null) {
                cassetteView.setTapeProgress(progress / 100.0F);
            }
        }
    }

    /**
     * Rebuilds the tabs from the work and renames a leading full-text tab.
     */
    private void refreshAppreciationTabs() {
        collectTabs();
        if (!tabs.isEmpty() && isShiciTab(tabs.get(0))) {
            tabs.get(0).title = "\u5168\u6587";
        }
    }

    /**
     * Offline items never count as readable books here. Otherwise a running ReadActivity, or a
     * book with a book URL, makes the item readable.
     */
    private boolean hasReadableBook(ReadProgress segment) {
        if (segment != null && segment.isOffline()) {
            return false;
        }
        if (ReadActivity.isActive()) {
            return true;
        }
        Book book = segment == null ? null : segment.getBook();
        return book != null && !TextUtils.isEmpty(book.getBookUrl());
    }

    /**
     * Honey accent for stage kind 4 and style 15, laid out like applyBeigeAccent.
     */
    private void applyHoneyAccent() {
        int accent = -1722302;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712998334);
        tintViewTree(findViewById(2131361985), accent, -1712998334);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-994144);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998211006);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998211006);
        }
    }
    private View kindViewY;
    private View footerView2;
    private BookPurchaseManager activityResultHandler;
    private ImageView iconView;
    /**
     * Text queued for the next highlight pass; queueTextUpdate stores it trimmed.
     */
    private String pendingSourceKey;
    private View closeButton;
    private View backButton;
    private boolean pendingRefresh;
    private TextView authorView3;
    private TextView durationView2;
    private TextView authorView4;
    private View kindViewA;
    private TextView authorView7;
    private CircleImageView avatarView2;
    private TextView titleView7;
    private View kindViewE;
    private View kindViewB;
    private ImageView coverImage2;
    private TextView authorView8;
    private ImageView sectionArrow;
    private ImageView sectionIcon;
    private TextView sectionTitle;
    /**
     * Voice name from preferences; an empty name shows the default engine label.
     */
    private String voiceName = "";

    /**
     * Static bridge for the article reply.
     */
    static void invokeShowArticle(XFSpeechActivity activity, AppreciationTab tab, Appreciation appreciation, int index,
            String text, boolean speak, boolean autoNext) {
        activity.showArticle(tab, appreciation, index, text, speak, autoNext);
    }

    /**
     * Dark flat background with white explanation text and a translucent author line; does nothing
     * when dark is false.
     */
    private void applyDarkBackground(boolean dark) {
        if (dark) {
            View background = this.backgroundView;
            if (background != null) {
                background.setBackgroundColor(-14934750);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(-14934750));
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                ThemeHelper.setLightStatusBar(getWindow(), ColorUtils.calculateLuminance(-14934750) > 0.5);
            }
            StatusBarDarkMode.apply(this);
            TextView explain = this.explainView;
            if (explain != null) {
                explain.setTextColor(Color.WHITE);
            }
            TextView author = this.authorView4;
            if (author != null) {
                author.setTextColor(-855638017);
            }
        }
    }

    /**
     * Connects to the shared player and registers playbackListener. If the player is idle and
     * already prepared this item, only the play icon is shown; otherwise the item is loaded into
     * it, and without an item the method returns. A busy player shows the icon at once.
     * Notification permission is then requested.
     */
    private void attachPlayer() {
        SpeechPlayer player = SpeechPlayer.getInstance();
        attachedPlayer = player;
        if (player != null) {
            player.addPlaybackListener(playbackListener);
            if (!attachedPlayer.isSpeaking() && !attachedPlayer.isRunning()) {
                if (currentItem != null && attachedPlayer.isPrepared()
                        && attachedPlayer.isCurrent(currentItem.getId())) {
                    setStatusIcon(2131231521);
                } else {
                    SpeechContent item = currentItem;
                    if (item == null) {
                        return;
                    }
                    attachedPlayer.setContent(item);
                }
            } else {
                setStatusIcon(2131231521);
            }
            requestPlaybackPermission();
            return;
        }
        attachedPlayer = SpeechPlayer.getInstance();
    }

    /**
     * Trimmed press name, or "" when missing.
     */
    private static String getPressName(Appreciation appreciation) {
        if (appreciation == null || TextUtils.isEmpty(appreciation.pressName)) {
            return "";
        }
        return appreciation.pressName.trim();
    }

    /**
     * Adds book-title marks unless the text already has both: "静夜思" gives "《静夜思》", while "《静夜思》"
     * stays as it is.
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
     * Sets playing and sizes the disc, voice icon and avatar: 32/22 dp in tab layout, 48/32 dp
     * otherwise. Layout params are replaced only when the size differs, so an unchanged size does
     * not trigger setLayoutParams. The disc animator is then updated.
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
            if (l != null && (l.width != discSize || l.height != discSize)) {
                l.width = discSize;
                l.height = discSize;
                discView.setLayoutParams(l);
            }
        }

        View playingDiscView = findViewById(R.id.voice_icon);
        if (playingDiscView != null) {
            ViewGroup.LayoutParams lp = playingDiscView.getLayoutParams();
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
     * Book object id from an article reply. The "article" value may be an LCObject with a "book"
     * pointer, or a map whose "book" is an LCObject or a map with "objectId". Anything else gives
     * null.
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
     * Style 2 is kept as it is. Otherwise the style is initialised, and when isStyleSupported is
     * true for the stored style and the user is not a premium member, the style falls back to 1.
     * The views are then restyled.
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

    /**
     * Binds views and listeners once, from onCreate. Several fields share one view. The preference
     * values read at the end set the voice name, avatar and background before the player view is
     * refreshed.
     */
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
        playIcon = findViewById(R.id.play_pause_icon);
        playWord = findViewById(R.id.play_pause_word);
        timerText = findViewById(R.id.right_timer);
        // The lyric view is reachable both as activeLyricView and as articleTextView.
        activeLyricView = articleTextView = findViewById(R.id.xf_tv_work_content);

        // 关联书籍 ID 标签
        bookIdView = findViewById(R.id.xf_tv_book_id);
        if (bookIdView != null) {
            GradientDrawable pillBg = new GradientDrawable();
            pillBg.setColor(getResources().getColor(R.color.text_alternate));
            pillBg.setCornerRadius(getResources().getDisplayMetrics().density * 999f);
            bookIdView.setBackground(pillBg);
            bookIdView.setOnClickListener(v -> onControlClicked(v));
        }

        // A finished purchase reported by the manager runs cleanUpState.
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
            footerView.post(() -> resetFooterPivot());
        }

        buttonView = findViewById(R.id.btn_layout);
        if (buttonView != null) {
            buttonView.post(() -> resetButtonPivot());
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
        // totalTimeView and durationView are the same view, as are elapsedTimeView and
        // currentTimeView below.
        totalTimeView = durationView;
        authorView3 = findViewById(R.id.seek);
        explainView = findViewById(R.id.textView2);
        authorView4 = findViewById(R.id.title);
        currentTimeView = findViewById(R.id.speed_up);
        elapsedTimeView = currentTimeView;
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

        // The touch listener lets links inside appreciation text respond, and the click listener
        // loads the book stored in the book-id label's tag.
        if (activeLyricView != null) {
            activeLyricView.setOnTouchListener((v, event) -> onTitleTouch(v, event));
            bindClickListeners(activeLyricView);
        }

        backIconView = findViewById(R.id.main_back3);
        backIconView.setOnClickListener(this);

        progressBar = findViewById(R.id.play_seek);
        progressBar.setPadding(0, progressBar.getPaddingTop(), 0, progressBar.getPaddingBottom());
        // The seek bar consumes every touch, so it only displays progress and cannot be dragged.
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

        // Stored voice settings: engine choice, name and avatar URL. An empty avatar falls back to
        // a fixed image.
        tapeProgress = AppPrefs.getDefaultedInt(this, "voice_er");
        voiceName = AppPrefs.getString3(this, "voice_name");
        lastKey = AppPrefs.getString3(this, "voice_avatar_url");
        refreshSpeedLabel();

        if (!TextUtils.isEmpty(lastKey)) {
            ImageLoader2.loadUrlImage(this, lastKey, avatarView);
        } else {
            String fallback = "http://static.media.example/773173df-dcc9-4902-9d47-dc2a59c4bad5";
            ImageLoader2.loadUrlImage(this, fallback, avatarView);
        }

        // Default voice label by engine: 0 and 1 each have their own string, and any other value
        // uses the template string.
        String defaultName = getString(R.string.tts_engine_research);
        int progress = tapeProgress;
        if (progress == 0) {
            defaultName = getString(R.string.tts_engine_research);
        } else if (progress == 1) {
            defaultName = getString(R.string.tts_engine_excellent);
        } else {
            defaultName = getString(R.string.tts_engine_template);
        }

        if (!TextUtils.isEmpty(voiceName)) {
            headerView.setText(voiceName);
        } else {
            headerView.setText(defaultName);
        }

        // The stored background colour is passed along with the avatar so the screen colour
        // matches the voice.
        String colorHex3 = AppPrefs.getString3(this, "voice_bg_color_hex");
        shareWork(lastKey, colorHex3);

        refreshHeaderInfo();
        refreshModeIcon();

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback(XFSpeechActivity.this);
            }
        });

        refreshPlayer();
    }

    static void invokeQueueTextUpdate(XFSpeechActivity activity, String sourceKey, boolean animate) {
        activity.queueTextUpdate(sourceKey, animate);
    }

    /**
     * Queues a highlight of sourceKey. Calls made before the posted pass runs collapse into one:
     * the last text wins and animate is OR-ed. For example, "a" with animate followed by "b"
     * without gives one pass that highlights "b" and scrolls.
     */
    private void queueTextUpdate(String sourceKey, boolean animate) {
        if (titleView == null || authorView == null) {
            return;
        }
        pendingSourceKey = sourceKey == null ? "" : sourceKey.trim();
        animateText = animateText || animate;
        if (!textUpdatePending) {
            textUpdatePending = true;
            authorView.post(refreshRunnable);
        }
    }

    /**
     * The reply map's "bought" value when it is a Boolean, otherwise null.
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
     * Continues automatic reading within the appreciation tabs enabled in the speech settings. It
     * first tries the next non-duplicate entry of the current tab, if that tab is enabled, then
     * the first entry of the next enabled tab that is not full text. Returns false when neither
     * exists, for article items, in reading mode, or without tabs.
     */
    private boolean tryAutoPlayNextTab() {
        if (currentItem == null || currentItem.hasArticle() || active || tabs.isEmpty()) {
            return false;
        }
        Set<String> selected = SpeechPlayConfig.getEnabledTabs(this);
        if (selected.isEmpty()) {
            return false;
        }

        if (tabIndex >= 0 && tabIndex < tabs.size()) {
            AppreciationTab activeTab = tabs.get(tabIndex);
            if (activeTab != null && SpeechPlayConfig.containsTab(activeTab.title, selected)) {
                if (activeTab.entries != null) {
                    int next = findNextEntryIndex(activeTab, articleIndex);
                    if (next >= 0) {
                        articleIndex = next;
                        pendingRefresh = true;
                        // The same tab is reselected through showTabContent with the new articleIndex.
                        // pendingRefresh is set first so the refresh runs after the selection.
                        showTabContent(tabIndex, true);
                        return true;
                    }
                }
            }
        }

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
     * Applies the stored line spacing to the title, caption, body and lyric views; pinyin mode
     * raises it to at least 1.7.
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
     * Empties the tab list and refills work from the item when it is null.
     */
    private void resetTabState() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
    }

    /**
     * The text of the reply's "article" "content" field, read from an LCObject or a map; null
     * otherwise.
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
     * Shows the mode row only while the book player is running, together with its status label.
     * For special tabs the line below is forced visible with a language-download message;
     * otherwise it hides while running or when there is playable content.
     */
    private void updatePlayerVisibility() {
        boolean running = isBookPlayable();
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
     * For article items outside reading mode, selects the tab of the article's section, unless it
     * is already selected or is a full-text tab.
     */
    private void autoSelectTab() {
        if (tabLayout == null || currentItem == null || !currentItem.hasArticle() || active || tabs.isEmpty()) {
            return;
        }
        int matchIndex = findTabIndex(resolveContent());
        if (matchIndex < 0 || matchIndex == tabIndex) {
            return;
        }
        if (isShiciTab(tabs.get(matchIndex))) {
            return;
        }
        selectTab(matchIndex, false);
    }

    /**
     * Refreshes the menu area. The like and tab icons are hidden, and the section header reads as
     * appreciation or as settings depending on hasPlayableContent. Without playable content, the
     * like state is loaded. The mode icon, controls and content are then refreshed.
     */
    private void refreshMenuState() {
        if (currentItem != null) {
            currentItem.hasArticle();
        }
        boolean canPlay = hasPlayableContent();

        likeIcon.setVisibility(View.GONE);
        tintedIconView.setVisibility(View.GONE);

        if (sectionArrow != null) {
            sectionArrow.setVisibility(View.VISIBLE);
        }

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
                checkLiked();
            }
        }
        refreshModeIcon();
        updatePlayerVisibility();
        updateContentView();
    }

    /**
     * Work object id usable as a key, or "". Ids containing "#" or starting with "/" are rejected,
     * so "a#b" gives "".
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
     * already started, even when attachedPlayer is not set.
     */
    private boolean isBookPlayable() {
        if (attachedPlayer != null && attachedPlayer.isRunning()) {
            return true;
        }
        SpeechContent snapshot = SpeechPlayer.getInstance().getContent();
        return snapshot != null && snapshot.isPlaying();
    }

    static void invokeFillAppreciationText(XFSpeechActivity activity, TextView view, String text, AppreciationTab tab,
            int index) {
        activity.fillAppreciationText(view, text, tab, index);
    }
    private View topPanel;
    private TextView speakerView;
    private TextView styleLabel;
    private View dividerView;
    private TextView chapterView;
    private View coverPanel;
    private CircleImageView circleCover;
    private View lyricPanel;
    private View tabPanel;
    private View articlePanel;
    private ImageView coverBackground;
    private RetroRecordView retroRecordView;

    /**
     * Sets title and body sizes from the font level.
     */
    private void refreshTextSizes() {
        if (titleView != null) {
            titleView.setTextSize(getTitleSize());
        }
        if (authorCaption != null) {
            authorCaption.setTextSize(getTextSize());
        }
        if (authorView != null) {
            authorView.setTextSize(getTextSize());
        }
    }

    /**
     * Book-progress tab set. With the same signature and tabs present, nothing is rebuilt: a
     * changed title only selects the full-text tab again, and otherwise titles and buttons are
     * refreshed. A new signature or a forced refresh rebuilds the tabs, stores the signature,
     * resets the accessory key, shows the tab, and starts the background chapter scan.
     */
    private void refreshContent(boolean force, boolean keepPosition) {
        String nextSig = buildSignature();
        if (!force && !tabs.isEmpty() && TextUtils.equals(nextSig, bookIdentifier)) {
            if (keepPosition) {
                int found = findTabIndex();
                if (found >= 0) {
                    selectTab(found, false);
                }
                return;
            }
            refreshListView();
            return;
        }
        collectTabs();
        if (keepPosition || tabIndex < 0 || tabIndex >= tabs.size()) {
            int found = findTabIndex();
            tabIndex = found < 0 ? 0 : found;
        }
        rebuildTabs();
        bookIdentifier = nextSig;
        lastSubtitleKey = "";
        refreshListView();
        showTabContent(tabIndex, false);
        checkBookAccess();
    }

    /**
     * Starts, resumes or pauses animator. A running target is drawn on a hardware layer. Pausing
     * keeps the angle, so the next resume continues from there instead of restarting at 0°.
     */
    private void toggleAnimator(ObjectAnimator animator, boolean onOff) {
        if (animator == null) {
            return;
        }

        View view = (View) animator.getTarget();

        if (onOff) {
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            if (!animator.isStarted()) {
                animator.start();
            } else if (animator.isPaused()) {
                animator.resume();
            }
        } else {
            if (animator.isStarted()) {
                if (!animator.isPaused()) {
                    animator.pause();
                }
            }
        }
    }

    private void refreshPlayer() {
        SpeechContent target = SpeechPlayer.getInstance().getCurrentContent();
        // 如果当前播放项存在且有效，则更新 currentItem，否则沿用上一个 currentItem
        if (target != null && !target.isKeyOnly()) {
            currentItem = session = target;
        }

        // 如果 currentItem 为空（无播放内容），直接返回
        if (currentItem == null) {
            return;
        }

        // Writes the item to speech history when its display line is new.
        reportReadingChange();

        // 从 currentItem 获取 work
        work = currentItem.getWorks();
        // Items with a work, progress, column or playback get a full updatePlayback; other items
        // only reload history, style and header.
        if (work != null || currentItem.hasProgress() || currentItem.isColumn() || currentItem.isPlaying()) {
            try {
                loadPlaybackData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePlayback(false);
            updateKindViews();
            refreshHeaderInfo();
        } else {
            try {
                loadPlaybackData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateKindViews();
            refreshHeaderInfo();
        }
    }

    /**
     * After a purchase, unlocks the current entry, shows its short text, and loads the full
     * article, speaking it when hasPurchase is set. A full-text tab, a missing tab or an
     * out-of-range tab index only clears a pending start.
     */
    private void purchaseCurrentEntry() {
        if (tabIndex < 0 || tabIndex >= tabs.size()) {
            resetPendingStart();
            return;
        }
        AppreciationTab currentTab = tabs.get(tabIndex);
        if (isShiciTab(currentTab) || currentTab == null) {
            resetPendingStart();
            return;
        }
        if (currentTab.entries != null && articleIndex >= 0 && articleIndex < currentTab.entries.size()) {
            Appreciation appreciation = currentTab.entries.get(articleIndex);
            if (appreciation != null) {
                appreciation.bought = true;
                showArticle(currentTab, appreciation, articleIndex, appreciation.shortContent, false, false);
            }
        }
        loadArticle(currentTab, articleIndex, hasPurchase);
    }

    private void refreshWork() {
        if (currentItem != null) {
            work = currentItem.getWorks();
        }
        updateContentView();
    }

    /**
     * An entry is open when it has no article id or is bought.
     */
    private static boolean isEntryUnlocked(Appreciation item) {
        if (item == null) {
            return false;
        }
        return TextUtils.isEmpty(item.articleId) || item.bought;
    }

    /**
     * Used when there is no work: the display line becomes the title, and the dynasty (or else the
     * author) becomes the body text with carriage returns removed.
     */
    private void bindWorkViews() {
        if (titleView == null || currentItem == null) {
            return;
        }

        refreshTextSizes();
        applyTextStyle();
        // 从 currentItem 中获取 displayLine 和作者信息
        String line = currentItem.getDisplayLine();
        String meta = currentItem.getDynasty();
        if (TextUtils.isEmpty(meta)) {
            meta = currentItem.getAuthor();
        }

        titleView.setText(line == null ? "" : line);

        if (authorCaption != null) {
            authorCaption.setVisibility(View.GONE);
            authorCaption.setText("");
        }

        if (authorView != null) {
            authorView.setGravity(Gravity.START);
            authorView.setText(meta == null ? "" : meta.replaceAll("\r", ""));
        }
        applyLineSpacing();
        applyTypeface();
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorCaption);
        TextHighlighter.clearState(authorView);
        scheduleScrollUpdate();
    }

    /**
     * Book-progress mode outside reading mode. Background results for book tabs are only applied
     * in this mode.
     */
    private boolean isCassetteReady() {
        return currentItem != null && currentItem.hasProgress() && !active;
    }

    /**
     * Chooses the tab source for the item. Book progress uses refreshContent and column or article
     * items use loadTimeMode; both first leave reading mode when the title or subtitle changed,
     * and both hand over to loadRelated while reading mode stays on. Plain works leave reading
     * mode and use a tab set keyed by the work id.
     */
    private void updatePlayback(boolean forceRefresh) {
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }

        updateDiscAnimator();

        if (currentItem != null && currentItem.hasProgress()) {
            boolean switched = hasTitleChanged();
            if (switched && active) {
                active = false;
                updateTabButtons();
            }
            if (active) {
                loadRelated(forceRefresh);
                return;
            }
            refreshContent(forceRefresh, switched);
            return;
        }

        if (currentItem != null && (currentItem.isColumn() || hasAppreciationContent())) {
            boolean switched = hasSubtitleChanged();
            if (switched && active) {
                active = false;
                updateTabButtons();
            }
            if (active) {
                loadRelated(forceRefresh);
                return;
            }
            loadTimeMode(forceRefresh, switched);
            return;
        }

        active = false;
        String signature = currentKey();
        // A new work id resets both indexes before the tab set is rebuilt.
        boolean sourceChanged = !TextUtils.isEmpty(bookIdentifier)
                && !TextUtils.equals(signature, bookIdentifier);
        if (sourceChanged) {
            tabIndex = 0;
            articleIndex = 0;
        }
        // An unchanged work with tabs and no forced refresh only refreshes titles and buttons.
        if (!forceRefresh && !tabs.isEmpty() && TextUtils.equals(signature, bookIdentifier)) {
            refreshListView();
            return;
        }
        buildAppreciationTabs();
        if (sourceChanged) {
            tabIndex = Math.max(0, findTabIndex());
        }
        rebuildTabs();
        bookIdentifier = signature;
        showTabContent(tabIndex, false);
        // Accessories are fetched once per work id unless a refresh is forced.
        if (!TextUtils.isEmpty(signature) && (forceRefresh || !TextUtils.equals(signature, lastSubtitleKey))) {
            lastSubtitleKey = signature;
            fetchWorkAccessories(signature);
        }
    }

    /**
     * Night look: a dark or light primary background, matching pinyin and author text, and a
     * seek-bar tint. When off, styles that colour the seek bar themselves keep their tint.
     */
    private void applyNightTheme(boolean enabled) {
        if (enabled) {
            int style = PlayerStyleUtils.getPlayerStyle(this);
            boolean isDarkTheme = PlayerStyleUtils.isDarkStyle(style);
            int bgColor = isDarkTheme ? ThemeColorDrawable.DARK_COLOR : ThemeColorDrawable.PRIMARY_COLOR;
            
            ThemeColorDrawable.setViewBackground(backgroundView, bgColor);
            ThemeColorDrawable.setWindowStyle(getWindow(), bgColor);
            StatusBarDarkMode.clearDarkStatusBar(this);
            
            if (pinyinView != null) {
                pinyinView.setTextColor(isDarkTheme ? 0xFFF2F0EE : 0xFFF2E6D6);
            }
            if (authorView7 != null) {
                authorView7.setTextColor(isDarkTheme ? 0xB8C4B8B0 : 0xFFC9B49A);
            }
            if (progressBar != null) {
                int accent = isDarkTheme ? 0xFFE0D8D0 : 0xFFC4894A;
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else if (progressBar != null
                && !PlayerStyleUtils.isRetroStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isTurntableStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isBlackGoldStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isStageStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isCassetteStyle(PlayerStyleUtils.getPlayerStyle(this))) {
            if (progressBar.getProgressDrawable() != null) {
                progressBar.getProgressDrawable().clearColorFilter();
            }
            if (progressBar.getThumb() != null) {
                progressBar.getThumb().clearColorFilter();
            }
        }
    }

    /**
     * Whether a chapter row belongs to the work's appreciation. A title containing sectionHint, or
     * an objectId equal to articleHint, matches outright. Otherwise the row must come after the
     * selected chapter with no author entry in between, every row in between must classify as a
     * section, and so must the row itself. With rows 0 (selected), 1 and 2, row 2 fails when row 1
     * has no section.
     */
    private boolean isEntryMatch(ChapterPlayer.ChapterEntry row, int rowIndex, int sectionIndex, String sectionHint, String articleHint, List<ChapterPlayer.ChapterEntry> rows) {
        if (row == null) {
            return false;
        }
        String title = ParsedWorks.extractTitle(row.title);
        if (!TextUtils.isEmpty(sectionHint) && !TextUtils.isEmpty(title)
                && (title.startsWith(sectionHint) || title.contains(sectionHint))) {
            return true;
        }
        if (!TextUtils.isEmpty(articleHint) && articleHint.equals(row.objectId)) {
            return true;
        }
        if (sectionIndex < 0 || rowIndex <= sectionIndex) {
            return false;
        }
        for (int i = sectionIndex + 1; i <= rowIndex; i++) {
            ChapterPlayer.ChapterEntry item = rows.get(i);
            if (item == null || item.isAuthorEntry) {
                return false;
            }
            if (i < rowIndex && TextUtils.isEmpty(ParsedWorks.classifySection(item.title))) {
                return false;
            }
        }
        return !TextUtils.isEmpty(ParsedWorks.classifySection(row.title));
    }

    /**
     * Reading-mode tabs for the work key, with signature "related#" plus the key. A new work key
     * loads the work first; the same key only refetches accessories when forced or not yet
     * fetched.
     */
    private void loadRelated(boolean forceRefresh) {
        String workKey = currentKey();
        String signature = "related#" + workKey;
        if (forceRefresh || tabs.isEmpty() || !TextUtils.equals(signature, bookIdentifier)) {
            refreshAppreciationTabs();
            rebuildTabs();
            bookIdentifier = signature;
            showTabContent(tabIndex, false);
            if (!TextUtils.isEmpty(workKey)) {
                if (!TextUtils.equals(workKey, lastRelatedKey)) {
                    lastRelatedKey = workKey;
                    loadWorkById(workKey);
                } else if (forceRefresh || !TextUtils.equals(workKey, lastSubtitleKey)) {
                    lastSubtitleKey = workKey;
                    fetchWorkAccessories(workKey);
                }
            }
        }
    }

    /**
     * Applies the voice background from coverUrl (a fixed image when it is empty), passing
     * remoteCover and the item key along.
     */
    private void shareWork(String coverUrl, String remoteCover) {
        String bgUrl = TextUtils.isEmpty(coverUrl) 
                ? "http://static.media.example/773173df-dcc9-4902-9d47-dc2a59c4bad5" 
                : coverUrl;
        String musicId = currentItem != null ? currentItem.getKey() : null;
        new VoiceColorUtils().applyVoiceBgWithFallback(this, bgUrl, remoteCover, musicId);
    }

    /**
     * Book progress or time mode.
     */
    private boolean hasPlayableContent() {
        return currentItem != null && (currentItem.hasProgress() || isTimeMode());
    }

    /**
     * Re-applies the accent for the current style: styles 16, 15, 14 and 12 map to gold, honey,
     * tan and beige, and dim-text and text styles use their stage kind's colours.
     */
    private void applyThemeByType() {
        int style = PlayerStyleUtils.getPlayerStyle(this);

        if (style == 16) {
            applyGoldAccent();
            return;
        } else if (style == 15) {
            applyHoneyAccent();
            return;
        } else if (style == 14) {
            applyTanAccent();
            return;
        } else if (style == 12) {
            applyBeigeAccent();
            return;
        }

        if (PlayerStyleUtils.isDimTextStyle(style)) {
            applyDimTextColor(PlayerStyleUtils.getStyleIndex(style));
        } else if (PlayerStyleUtils.isTextStyle(style)) {
            applyTextColor(PlayerStyleUtils.getStyleIndex(style));
        }
    }

    /**
     * Work view for styled layouts and reading mode. The caption is "[dynasty] author",
     * "[dynasty]" or the author alone, and book items parse the content first. Layout "indent"
     * indents the text by 90 px, and "center" centres it when the text was not parsed.
     */
    private void bindWorkInfo2() {
        if (titleView == null) {
            return;
        }
        if (work == null) {
            bindWorkViews();
            return;
        }
        refreshTextSizes();
        applyTextStyle();

        String dynasty = work.getDynasty();
        String author = work.getAuthor();
        boolean hasCaption = !TextUtils.isEmpty(dynasty) || !TextUtils.isEmpty(author);

        String caption = "";
        if (hasCaption) {
            caption = author;
            if (!TextUtils.isEmpty(dynasty)) {
                // For example, dynasty "唐" and author "李白" give "[唐] 李白".
                caption = TextUtils.isEmpty(author) ? "[" + dynasty + "]" : "[" + dynasty + "] " + author;
            }
        }
        authorCaption.setVisibility(hasCaption ? View.VISIBLE : View.GONE);

        String layout = work.getLayout();
        boolean indented = "indent".equals(layout);
        String title = work.getTitle();
        String content = work.getContent() == null ? "" : work.getContent();

        ParsedWorks parsed = null;
        if (currentItem != null && currentItem.hasProgress()) {
            parsed = ParsedWorks.parseText(work, content);
        }
        if (parsed != null && TextUtils.isEmpty(title)) {
            title = parsed.title;
        }

        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            WorkPinyinBinder.setTitleText(titleView, title);
            if (hasCaption) {
                WorkPinyinBinder.setAuthorText(authorCaption, caption);
            }
            if (parsed != null) {
                authorView.setGravity(Gravity.START);
                WorkPinyinBinder.setContentText(authorView, parsed.content, 0xFFB0B0B0);
            } else {
                WorkPinyinBinder.setPinyinTextWithSize(authorView, content.replaceAll("\r", ""), indented, 0xFFB0B0B0);
            }
        } else {
            titleView.setText(title);
            WorkDisplaySettings.applyTitleStyle(titleView);
            authorCaption.setText(caption);
            WorkDisplaySettings.applyAuthorSpacing(authorCaption);
            if (parsed != null) {
                authorView.setGravity(Gravity.START);
                authorView.setText(parsed.content);
            } else if (indented && !TextUtils.isEmpty(content)) {
                android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(content);
                builder.setSpan(new android.text.style.LeadingMarginSpan.Standard(90, 0), 0, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                authorView.setText(builder);
            } else {
                authorView.setText(content);
            }
        }

        if (parsed == null) {
            if ("center".equals(layout)) {
                authorView.setGravity(Gravity.CENTER);
            } else if (indented) {
                authorView.setGravity(Gravity.LEFT);
            }
        }
        applyLineSpacing();
        applyTypeface();
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorCaption);
        TextHighlighter.clearState(authorView);
        scheduleScrollUpdate();

        // 延迟执行，确保自动滚动在布局完成后执行
        if (WorkPinyinBinder.isPinyinEnabled(this) && authorView != null) {
            authorView.postDelayed(scrollRunnable, 400);
        }
    }

    /**
     * Non-book items while the shared player has an active source.
     */
    private boolean isTimeMode() {
        return currentItem != null && !currentItem.hasProgress() && SpeechPlayer.getInstance().hasActiveSource();
    }

    /**
     * Tab set for column and article items, with signature "time#" plus the progress key. When not
     * forced, with no tabs and the same key, only a switch resets the article view. Otherwise the
     * tabs are emptied, the bar is hidden, and the article view is reset.
     */
    private void loadTimeMode(boolean forceRefresh, boolean switched) {
        String workKey = buildProgressKey();
        String signature = "time#" + workKey;
        if (!forceRefresh && tabs.isEmpty() && TextUtils.equals(signature, bookIdentifier)) {
            if (switched) {
                resetArticleView();
            }
            return;
        }
        resetTabState();
        tabIndex = 0;
        rebuildTabs();
        bookIdentifier = signature;
        lastSubtitleKey = "";
        resetArticleView();
    }

    /**
     * Large screens follow the sensor when auto-rotate is on and keep a fixed orientation
     * otherwise; other screens stay portrait.
     */
    private void setOritationConfig() {
        if (ScreenUtils.isLargeScreen(this)) {
            if (RotationUtils.isAutoRotateOn(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Column or article item outside reading mode; remote tabs are not merged in this mode.
     */
    private boolean isAppreciationMode() {
        return currentItem != null && (currentItem.isColumn() || hasAppreciationContent()) && !active;
    }

    /**
     * Writes the entry header into target: quoted work title, tab title and circled number, then
     * author, press, and a clickable source-book line with its purchase state, each ending in
     * \r\n, followed by a blank line. For example, header "静夜思", tab "赏析" and position 1 start
     * with "《静夜思》赏析②". An out-of-range position leaves the view unchanged.
     */
    private void fillAppreciationText(TextView target, String header, AppreciationTab bundle, int position) {
        if (target == null || bundle == null || bundle.entries == null || position < 0 || position >= bundle.entries.size()) {
            return;
        }
        Appreciation content = bundle.entries.get(position);
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        builder.append(wrapTitleMarks(header));
        builder.append(bundle.title == null ? "" : bundle.title);
        builder.append(toCircledNumber(position + 1));
        builder.append("\r\n");

        String author = content.authors != null && content.authors.size() > 0 && content.authors.get(0) != null
                ? content.authors.get(0)
                : "";
        if (!TextUtils.isEmpty(author)) {
            builder.append("作者：").append(author).append("\r\n");
        }
        if (!TextUtils.isEmpty(content.pressName)) {
            builder.append("出版社：").append(content.pressName).append("\r\n");
        }
        if (!TextUtils.isEmpty(content.bookTitle)) {
            appendClickableText(builder, "出自书籍：", content.bookId, false, false);
            appendClickableText(builder, wrapTitleMarks(content.bookTitle), content.bookId, true, false);
            builder.append("\r\n");
            appendPurchaseState(builder, content);
        }
        builder.append("\r\n");

        target.setText(builder);
        applyTextStyle();
    }

    /**
     * Column item in mode 3 that has no work.
     */
    private boolean isSpecialTab() {
        return currentItem != null && currentItem.isColumn()
                && currentItem.getMode() == 3 && currentItem.getWorks() == null;
    }

    /**
     * Object id of the current work, else of the item's work, else of the progress's work; "" when
     * none is usable.
     */
    private String currentKey() {
        String workKey = getWorkObjectId(work);
        if (!TextUtils.isEmpty(workKey)) {
            return workKey;
        }
        if (currentItem != null) {
            String itemKey = getWorkObjectId(currentItem.getWorks());
            if (!TextUtils.isEmpty(itemKey)) {
                return itemKey;
            }
            ReadProgress pg = currentItem.getProgress();
            if (pg != null) {
                String pgKey = getWorkObjectId(pg.getWorks());
                if (!TextUtils.isEmpty(pgKey)) {
                    return pgKey;
                }
            }
        }
        return "";
    }

    /**
     * Cassette cover: a URL loads at 200 x 200 px, otherwise a generated cover is drawn at 80 dp.
     */
    private void loadCassetteCover(String coverUrl, String name) {
        if (cassetteView == null) {
            return;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(200, 200) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (cassetteView != null) {
                                cassetteView.setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            cassetteView.setCover(createCoverBitmap(name, 80));
        }
    }

    /**
     * Full-text tabs are recognised by localKey "shici".
     */
    private boolean isShiciTab(AppreciationTab bundle) {
        return bundle != null && "shici".equals(bundle.localKey);
    }

    /**
     * Item to restart after a voice change: the current item unless it is key-only, then the next
     * item unless it is key-only, and otherwise the current item.
     */
    private SpeechContent pickPlayer() {
        if (currentItem != null && !currentItem.isKeyOnly()) {
            return currentItem;
        }
        SpeechContent next = SpeechPlayer.getInstance().getNext();
        if (next != null && !next.isKeyOnly()) {
            return next;
        }
        return currentItem;
    }

    /**
     * Stage cover at 280 x 280 px or a generated 140 dp cover; text styles clear the name and
     * cover instead.
     */
    private void loadStageCover(String coverUrl, String name) {
        if (stageView == null) {
            return;
        }
        int style = PlayerStyleUtils.getPlayerStyle(this);
        if (PlayerStyleUtils.isTextStyle(style)) {
            stageView.setName("");
            stageView.setCover(null);
            return;
        }
        stageView.setName(name);
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(280, 280) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (stageView != null) {
                                stageView.setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            stageView.setCover(createCoverBitmap(name, 140));
        }
    }

    /**
     * Scroll pass run by scrollRunnable. It re-queues the highlight for the current text or, when
     * that is empty and the player is loaded or pending, for the player's pending key. If nothing
     * shows a highlight while text is set, the visible text view is scrolled to it.
     */
    private void refreshTitleFocus() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String key = currentText;
        if (TextUtils.isEmpty(key) && attachedPlayer != null
                && (attachedPlayer.isLoaded() || attachedPlayer.isPending())) {
            key = attachedPlayer.getPendingKey();
        }
        boolean hasFocus = TextHighlighter.hasHighlight(authorView)
                || TextHighlighter.hasHighlight(titleView)
                || TextHighlighter.hasHighlight(authorCaption)
                || TextHighlighter.hasHighlight(activeLyricView);
        loadCoverForKey(key, false);
        if (!hasFocus && !TextUtils.isEmpty(currentText) && attachedPlayer != null
                && (attachedPlayer.isLoaded() || attachedPlayer.isPending())) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            TextView targetView = findVisibleTextView();
            if (targetView != null) {
                targetView.post(() -> showScrollText(scrollView, targetView));
            }
        }
    }

    private static final String TAB_KEY_CONTENT = "content";
    private ActivityResultLauncher<Intent> resultLauncher;
    private String speechText;
    private TextView titleView1;
    private TextView infoView;
    private TextView titleView2;
    private TextView titleView3;
    private TextView titleView4;
    private TextView titleView5;
    private SeekBar seekBar;
    private TextView titleView6;
    private View bottomBarView;
    private TextView titleView8;

    /**
     * Static bridge: the buy pill starts loadBook for its book id.
     */
    static void setSpeechTextOf(XFSpeechActivity speechActivity, String value) {
        speechActivity.loadBook(value);
    }

    /**
     * Fills every styled layout's title and subtitle. The title falls back to the display line;
     * the subtitle is "[dynasty] author" or either part alone, else the item's author. For covers,
     * style 4 uses the paper bitmap and style 3 a random background with photo opacity when ready;
     * otherwise the progress work's cover URL is used, or covers are drawn from the author name.
     */
    private void refreshWorkInfo() {
        String title = work != null ? work.getTitle() : "";
        if (TextUtils.isEmpty(title) && currentItem != null) {
            title = currentItem.getDisplayLine();
        }
        if (title == null) {
            title = "";
        }
        String subtitle = "";
        if (work != null) {
            String period = work.getDynasty();
            String author = work.getAuthor();
            if (!TextUtils.isEmpty(period) && !TextUtils.isEmpty(author)) {
                subtitle = "[" + period + "] " + author;
            } else if (!TextUtils.isEmpty(author)) {
                subtitle = author;
            } else if (!TextUtils.isEmpty(period)) {
                subtitle = "[" + period + "]";
            }
        }
        if (TextUtils.isEmpty(subtitle) && currentItem != null) {
            subtitle = currentItem.resolveAuthor();
        }
        if (subtitle == null) {
            subtitle = "";
        }
        String authorOnly = work != null ? work.getAuthor() : "";
        if (TextUtils.isEmpty(authorOnly) && currentItem != null) {
            authorOnly = currentItem.resolveAuthor();
        }
        if (TextUtils.isEmpty(authorOnly)) {
            authorOnly = subtitle;
        }
        if (titleView1 != null) titleView1.setText(title);
        if (authorView1 != null) authorView1.setText(subtitle);
        if (titleView2 != null) titleView2.setText(title);
        if (authorView2 != null) authorView2.setText(subtitle);
        if (titleView3 != null) titleView3.setText(title);
        if (authorView3 != null) authorView3.setText(subtitle);
        if (turntableView != null) {
            turntableView.setTitle(title);
            turntableView.setSubtitle(subtitle);
            if (calligraphyTypeface != null) {
                turntableView.setCalligraphy(calligraphyTypeface);
            }
        }
        if (titleView4 != null) titleView4.setText(title);
        if (authorView4 != null) authorView4.setText(subtitle);
        if (titleView5 != null) titleView5.setText(title);
        if (authorView5 != null) authorView5.setText(subtitle);
        if (stageView != null) {
            stageView.setName(authorOnly);
            stageView.setTitle(title);
            if (PlayerStyleUtils.isKindValid(PlayerStyleUtils.getStyle(this))) {
                stageView.setKind(PlayerStyleUtils.getKind(PlayerStyleUtils.getStyle(this)));
            }
        }
        if (titleView6 != null) titleView6.setText(title);
        if (authorView6 != null) authorView6.setText(subtitle);
        if (titleView7 != null) titleView7.setText(title);
        if (authorView7 != null) authorView7.setText(subtitle);
        if (titleView8 != null) titleView8.setText(title);
        if (authorView8 != null) authorView8.setText(subtitle);
        if (coverImage2 != null) {
            // Style 4 draws the card at the stored opacity, so 0.6 gives alpha 153.
            coverImage2.setImageAlpha(PlayerStyleUtils.getStyle(this) == 4 ? (int) (ExcerptBackgroundManager2.getCardOpacity() * 255f) : 255);
        }
        if (PlayerStyleUtils.getStyle(this) == 4) {
            Bitmap custom = loadCoverBitmap();
            if (custom != null && coverImage2 != null) {
                coverImage2.setImageBitmap(custom);
                return;
            }
        }
        if (PlayerStyleUtils.getStyle(this) == 3) {
            Bitmap background = ExcerptBackgroundManager2.getRandomBitmap();
            if (background == null) {
                ExcerptBackgroundManager2.preloadRandomBackground();
                background = ExcerptBackgroundManager2.getRandomBitmap();
            }
            if (background != null && coverImage2 != null) {
                coverImage2.setImageBitmap(background);
                coverImage2.setImageAlpha((int) (ExcerptBackgroundManager2.getPhotoOpacity() * 255f));
                return;
            }
        }
        String coverUrl = currentItem != null
                && currentItem.getProgress() != null
                && currentItem.getProgress().getWorks() != null
                ? currentItem.getProgress().getWorks().getCover()
                : "";
        boolean hasCover = !TextUtils.isEmpty(coverUrl);
        if (hasCover) {
            if (coverImage != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, coverImage);
            }
            if (avatarView2 != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, avatarView2);
            }
            if (coverImage2 != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, coverImage2);
            }
        } else {
            if (coverImage != null) {
                coverImage.setImageBitmap(createCoverBitmap(authorOnly, 118));
            }
            if (avatarView2 != null) {
                avatarView2.setImageBitmap(createCoverBitmap(authorOnly, 126));
            }
            if (coverImage2 != null) {
                coverImage2.setImageBitmap(CoverBitmaps.createCover(
                        authorOnly,
                        ScreenUtils.dpToPx(this, 220.0F),
                        ScreenUtils.dpToPx(this, 300.0F),
                        getColorMode()));
            }
        }
        loadCassetteCover(hasCover ? coverUrl : null, authorOnly);
        loadCover(hasCover ? coverUrl : null, authorOnly);
        loadRecordCover(hasCover ? coverUrl : null, authorOnly);
        loadStageCover(hasCover ? coverUrl : null, authorOnly);
    }

    /**
     * A plain work or playing item that is not book progress, a column or an article.
     */
    private boolean shouldShowPlayback() {
        SpeechContent item = currentItem;
        return item != null
                && !item.hasProgress()
                && !item.isColumn()
                && !item.hasArticle()
                && (item.hasWorks() || item.isPlaying());
    }

    /**
     * Stops the player that the book flow paused; pendingStop is always cleared.
     */
    private void handlePendingStop() {
        if (pendingStop && attachedPlayer != null) {
            pendingStop = false;
            attachedPlayer.stop();
            if (modeIcon != null) {
                setStatusIcon(R.drawable.orange_play);
            }
            return;
        }
        pendingStop = false;
    }

    static SpeechContent getSpeechController(XFSpeechActivity speechActivity) {
        return speechActivity.pickPlayer();
    }

    /**
     * Record cover at 280 x 280 px, or a generated 140 dp cover.
     */
    private void loadRecordCover(String coverUrl, String authorName) {
        if (recordView == null) {
            return;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(280, 280) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (getRecordView(XFSpeechActivity.this) != null) {
                                getRecordView(XFSpeechActivity.this).setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // no-op
                        }
                    });
            return;
        }
        recordView.setCover(createCoverBitmap(authorName, 140));
    }

    /**
     * Loads the book held in the book-id label's tag, for any view bound through
     * bindClickListeners.
     */
    private void onControlClicked(View view) {
        loadBookFromTag();
    }

    /**
     * Consumes hasPurchase and stops a playing player when there is no entry to speak.
     */
    private void resetPendingStart() {
        if (hasPurchase && attachedPlayer != null) {
            hasPurchase = false;
            if (attachedPlayer.isPlaying()) {
                attachedPlayer.stop();
                if (modeIcon != null) {
                    setStatusIcon(R.drawable.orange_play);
                }
            }
        }
    }

    static void finishPendingStop(XFSpeechActivity speechActivity) {
        speechActivity.handlePendingStop();
    }

    /**
     * Makes each non-null view clickable and focusable and routes its clicks to loadBookFromTag.
     */
    private void bindClickListeners(View... views) {
        View.OnClickListener listener = v -> onControlClicked(v);
        for (View view : views) {
            if (view != null) {
                view.setClickable(true);
                view.setFocusable(true);
                view.setOnClickListener(listener);
            }
        }
    }

    private void reselectCurrentTab() {
        // Runs after rebuildTabs (posted by it), so the position refers to the new tab set; it
        // does not rebuild again, which would post it again without end. -1 means nothing is
        // selected.
        tabLayout.requestLayout();
        int position = tabLayout.getSelectedTabPosition();
        if (position >= 0) {
            tabLayout.setScrollPosition(position, 0f, true);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tabLayout.selectTab(tab, true);
            }
        }
    }

    /**
     * True when the entry's key (article id or short text) matches an earlier unlocked entry. The
     * first entry, an empty key or an out-of-range index never counts. For example, with A bought
     * followed by A again, index 1 is a duplicate; with A locked it is not.
     */
    private static boolean isDuplicateEntry(AppreciationTab tab, int index) {
        if (tab == null || tab.entries == null || index <= 0 || index >= tab.entries.size()) {
            return false;
        }
        String current = appreciationKey(tab.entries.get(index));
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        for (int i = 0; i < index; i++) {
            Appreciation candidate = tab.entries.get(i);
            if (current.equals(appreciationKey(candidate)) && isEntryUnlocked(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static bridge to setStatusIcon.
     */
    static void applyIconResource(XFSpeechActivity speechActivity, int resId) {
        speechActivity.setStatusIcon(resId);
    }

    /**
     * Shows tab index. The full-text tab shows the work card and draws the work for the current
     * mode. Other tabs list their entries as numbered buttons, or show their local text plus any
     * AI text. With clickStartPlate set, the shown content is also handed to the player.
     */
    private void showTabContent(int index, boolean clickStartPlate) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (currentItem == null) {
            return;
        }
        // A different tab starts at its first entry.
        if (index != tabIndex) {
            articleIndex = 0;
        }
        tabIndex = index;
        final AppreciationTab tab = tabs.get(index);
        if (tab == null) {
            return;
        }
        if (isShiciTab(tab)) {
            articleIndex = 0;
            cardLayout.setVisibility(View.VISIBLE);
            activeLyricView.setVisibility(View.GONE);
            hideHintView();
            contentLayout.setVisibility(View.GONE);
            if (currentItem.hasProgress()) {
                if (active) {
                    bindWorkInfo2();
                } else {
                    bindWorkInfo();
                }
            } else if (currentItem.isColumn() || shouldShowPlayback()) {
                if (active) {
                    bindWorkInfo2();
                } else {
                    refreshWork();
                }
            }

            // Full text is spoken as the work itself: repeat is turned off and the custom text
            // cleared.
            if(clickStartPlate){
                currentItem.setRepeat(false);
                currentItem.setCustomText("");
                applyPlayerState(false);
            }
            scheduleScrollUpdate();
            updateVisibility();
            return;
        }
        cardLayout.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        final List<Appreciation> entries = tab.entries;
        if (entries != null && entries.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            applyTextStyle();
            activeLyricView.setText("");
            String title = work != null && work.getTitle() != null ? work.getTitle() : "";
            // An entry index left over from another state is clamped back to 0.
            if (articleIndex < 0 || articleIndex >= tab.entries.size()) {
                articleIndex = 0;
            }
            final int selected = articleIndex;
            for (int i = 0; i < tab.entries.size(); i++) {
                View itemView = LayoutInflater.from(this)
                        .inflate(R.layout.item_appreciation_tab_button, null, false);
                TextView indexView = itemView.findViewById(R.id.indexLabel);
                indexView.setText("" + (i + 1));
                indexView.setTag(i);
                indexView.setSelected(i == selected);
                if (i == selected) {
                    fillAppreciationText(activeLyricView, title, tab, selected);
                    activeLyricView.setVisibility(View.VISIBLE);
                    // The selected entry's header is drawn at once and its article loaded, spoken
                    // only when clickStartPlate is set.
                    loadArticle(tab, selected, clickStartPlate);
                }
                contentLayout.addView(itemView);
                String titleText = title;
                // A tap selects that entry: it clears the selected state of each row's first
                // child, marks this label, draws the header, and loads the entry with speech on.
                indexView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        int current = (Integer) indexView.getTag();
                        if (tab.entries == null || current < 0 || current >= tab.entries.size()) {
                            return;
                        }
                        setSelectedTabIndex(XFSpeechActivity.this,current);
                        for (int j = 0; j < getContentLayout(XFSpeechActivity.this).getChildCount(); j++) {
                            View child = getContentLayout(XFSpeechActivity.this).getChildAt(j);
                            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                                ((ViewGroup) child).getChildAt(0).setSelected(false);
                            }
                        }
                        indexView.setSelected(true);
                        invokeFillAppreciationText(XFSpeechActivity.this,activeLyricView, titleText, tab, current);
                        activeLyricView.setVisibility(View.VISIBLE);
                        loadArticle(tab, current, true);
                    }
                });
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            activeLyricView.setVisibility(View.VISIBLE);
            applyTextStyle();
            hideHintView();
            String text = tab.localContent != null ? tab.localContent : "";

            // The tab's AI text is appended after a blank line, or used alone when the tab has no
            // text of its own.
            String aiText = WorkBodyAiClient.getAiContent(tab);
            if (!TextUtils.isEmpty(aiText)) {
                text = TextUtils.isEmpty(text) ? aiText : text + "\n\n" + aiText;
            }
            activeLyricView.setText(WorkBodyAiClient.highlightNoteSuffix(this, formatParagraphs(text)));
            if(clickStartPlate){
                // Section text is spoken with repeat on, as buildShareText without an entry:
                // title, tab title, author and text.
                currentItem.setRepeat(true);
                currentItem.setCustomText(buildShareText(tab, null, -1, text));
                applyPlayerState(false);
            }
            scheduleScrollUpdate();
        }

        updateVisibility();
    }


    private void loadBookFromTagHolder(View view) {
        loadBookFromTag();
    }

    /**
     * Runs scrollRunnable now and again after 220 ms on the active view. Earlier posts on
     * durationView2 and the lyric view are removed first so passes do not pile up.
     */
    private void scheduleScrollUpdate() {
        View target = getActiveLyricView();
        if (target == null) {
            return;
        }
        if (durationView2 != null) durationView2.removeCallbacks(scrollRunnable);
        if (activeLyricView != null) activeLyricView.removeCallbacks(scrollRunnable);
        // Run once right away and once more after the layout has settled.
        target.post(scrollRunnable);
        target.postDelayed(scrollRunnable, 220L);
    }

    /**
     * Shows the catalog dialog unless one is already showing; a dialog that is held but not
     * showing is dismissed first.
     */
    public void showCatalogDialog() {
        if (isFinishing()) {
            return;
        }
        Fragment exist = getSupportFragmentManager().findFragmentByTag("bookSpeechCatalog");
        if (exist instanceof BookSpeechCatalogDialog) {
            BookSpeechCatalogDialog dialog = (BookSpeechCatalogDialog) exist;
            Dialog shown = dialog.getDialog();
            if (exist.isAdded() && shown != null && shown.isShowing()) {
                return;
            }
            dialog.dismissAllowingStateLoss();
        }
        new BookSpeechCatalogDialog().show(getSupportFragmentManager(), "bookSpeechCatalog");
    }

    /**
     * Titles of every tab except full-text tabs and untitled ones.
     */
    public List<String> getVisibleTabTitles() {
        ArrayList<String> titles = new ArrayList<>();
        if (tabs == null) {
            return titles;
        }
        for (AppreciationTab tab : tabs) {
            if (tab == null || isShiciTab(tab) || TextUtils.isEmpty(tab.title)) {
                continue;
            }
            titles.add(tab.title);
        }
        return titles;
    }

    public void showSettingsSheet() {
        new SpeechSettingBottomSheet().show(getSupportFragmentManager(), "speechSettingBottomSheet");
    }

    public void refreshIfReady() {
        if (isTextLayout) {
            refreshWorkInfo();
        }
    }


    /**
     * Fetches extra sections from book articles for workId, with "tr" true when the app text mode
     * is "2". A missing reply only rebuilds the tabs. A reply is parsed on a worker thread and
     * applied on the UI thread, unless book-progress or appreciation mode has taken over.
     */
    protected void fetchWorkAccessories(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction("getWorkAccessoriesFromBookArticle", params, new FunctionCallback() {
            @Override
            public void done(Object object, LCException e) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (object == null) {
                    runOnUiThread(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            rebuildTabs();
                        }
                    });
                    return;
                }
                new Thread(() -> parseAccessories(object), "xf-accessories").start();
            }
            // A parse error leaves remoteTabs null, which makes applyRemoteTabs rebuild the
            // current tabs.
            private void parseAccessories(Object object) {
                List<AppreciationTab> remoteTabs = null;
                try {
                    remoteTabs = AppreciationTab.fromRpc(object);
                } catch (Exception e) {

                }
                List<AppreciationTab> finalRemoteTabs = remoteTabs;
                runOnUiThread(() -> applyRemoteTabs(finalRemoteTabs));
            }

            private void applyRemoteTabs(List<AppreciationTab> remoteTabs) {
                if (isFinishing() || isDestroyed() || isCassetteReady() || isAppreciationMode()) {
                    return;
                }
                if (remoteTabs != null) {
                    mergeRemoteTabs(remoteTabs);
                } else {
                    rebuildTabs();
                }
            }
        });
    }

    /**
     * Wraps the base context with the chosen app language before anything uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 应用语言设置
        Context context = LocaleHelper.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Merges remote tabs into tabs. A remote "content" tab fills the local content tab's entries
     * (when it has any) and key. Other remote tabs replace the entries and key of the first local
     * tab they match. Leftover remote tabs are appended, then the bar is rebuilt and the current
     * tab shown again.
     */
    protected void mergeRemoteTabs(List<AppreciationTab> remoteTabs) {
        if (remoteTabs == null || remoteTabs.size() == 0) {
            rebuildTabs();
            return;
        }
        Iterator<AppreciationTab> iterator = remoteTabs.iterator();
        while (iterator.hasNext()) {
            AppreciationTab remote = iterator.next();
            if (TAB_KEY_CONTENT.equals(remote.key)) {
                AppreciationTab local = findTabByKey(TAB_KEY_CONTENT);
                if (local != null) {
                    if (remote.entries != null && !remote.entries.isEmpty()) {
                        local.entries = remote.entries;
                    }
                    if (!TextUtils.isEmpty(remote.localKey)) {
                        local.key = remote.localKey;
                    }
                    iterator.remove();
                }
                // With no local content tab, the remote one stays in the list and is appended
                // later.
                continue;
            }

            for (AppreciationTab local : tabs) {
                if (remote.matchesLocal(local)) {
                    local.entries = remote.entries;
                    local.key = remote.localKey;
                    iterator.remove();
                    break;
                }
            }
        }
        if (remoteTabs.size() > 0 && !isCassetteReady() && !isAppreciationMode()) {
            tabs.addAll(remoteTabs);
        }
        rebuildTabs();
        showTabContent(tabIndex, false);
    }

    /**
     * Applies the chosen language to every Resources object handed out.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // 确保 Resources 也使用设置的语言
        LocaleHelper.applyLocale(resources);
        return resources;
    }

    private PlaylistSheetDialog playlistDialog;
    private View textLayout;
    private View braceLeft;
    private Typeface poetryTypeface;
    private TextView timerText;
    private View recordLayout;
    private View braceRight;
    private ImageView prevView;
    private ImageView nextView;
    private CircleImageView voiceAvatarView;
    private ImageView playPauseView;
    private TextView subtitleTextView;

    /**
     * Sets theme, window colour and layout, registers with EventBus, then takes the shared
     * player's current item; with none, the screen closes at once. It then registers the track
     * receiver, binds views, reads history, applies the style, builds tabs and attaches to the
     * player. The result launcher is registered here because registration must happen before the
     * activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        setTheme(R.style.Theme_App_Default);
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);
        VoiceColorUtils.applyBgColor(this, -13421773);
        setContentView(R.layout.activity_xfspeech);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        avatarView = findViewById(R.id.react_avatar);
        discView = findViewById(R.id.disc_view);
        rightPanel = findViewById(R.id.right_panel);
        bottomBar = findViewById(R.id.bottomBar);

        currentItem = session = SpeechPlayer.getInstance().getCurrentContent();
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
        try {
            entries = new XfModelDao(this).getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        work = currentItem.getWorks();
        updatePlayback(true);
        attachPlayer();
        handlePlaylistIntent(getIntent());
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (isFinishing() || isDestroyed()) return;
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // A voice was picked: its avatar, name and background are shown on
                                // the header.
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
                                XFSpeechActivity.invokeShareWork(XFSpeechActivity.this, avatarUrl, bgColorHex);
                                SpeechPlayer instance = SpeechPlayer.getInstance();
                                if (instance != null) {
                                    // The player is released and the item to play, with its key
                                    // cleared, becomes current. Making it the player's content is
                                    // posted to the decor view, so it runs after this callback.
                                    instance.release();
                                    final SpeechContent item = XFSpeechActivity.getSpeechController(XFSpeechActivity.this);
                                    if (item != null) {
                                        item.setKey("");
                                        XFSpeechActivity.setCurrentItem(XFSpeechActivity.this, item);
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

    /**
     * Recreates the tab bar from tabs. The listener is detached and programmaticTabSelect is set
     * while tabs are removed and added, so those selections do not reach showTabContent. tabIndex
     * is kept when in range, otherwise it becomes 0. reselectCurrentTab is posted to run after
     * layout.
     */
    protected void rebuildTabs() {
        if (tabLayout == null) return;
        programmaticTabSelect = true;
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.removeAllTabs();
        if (tabs.size() == 0) {
            tabLayout.setVisibility(View.GONE);
            programmaticTabSelect = false;
            updateVisibility();
        } else {
            tabLayout.setVisibility(isTextLayout ? View.GONE : View.VISIBLE);
            int selectIndex = 0;
            if (tabIndex >= 0 && tabIndex < tabs.size())
                selectIndex = tabIndex;
            for (int i = 0; i < tabs.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabs.get(i).title);
                tabLayout.addTab(tab, i == selectIndex);
            }
            tabIndex = selectIndex;
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            applyTabColors();
            programmaticTabSelect = false;
            updateVisibility();
            updateTabTitles();
            tabLayout.post(this::reselectCurrentTab);
        }
    }

    /**
     * Tab set for book progress and reading mode: full text, foreword, AI tabs, intro, annotation,
     * translation and master comment, each only when it has content. Without a work, book and
     * column items get the full-text tab alone and other items get none.
     */
    public void collectTabs() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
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

    /**
     * Keeps the app language across configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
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
         * Copies the paint so the size change does not affect the rest of the line.
         */
        private Paint paintAtTextSize(Paint paint) {
            Paint spanPaint = new Paint(paint);
            spanPaint.setTextSize(textSize);
            return spanPaint;
        }

        /**
         * Width is the leading margin, the text measured at the span's own size, and padding on
         * both sides. At density 3 that is 24 + 60 + 42, or 126 px, for 60 px of text.
         */
        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint spanPaint = paintAtTextSize(paint);
            int textWidth = Math.round(spanPaint.measureText(text, start, end));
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
            // Centres the text vertically in the line: the baseline is the middle of top and
            // bottom minus half of ascent plus descent. With top 0, bottom 60, ascent -30 and
            // descent 8 the baseline is 41, and the pill spans 11 to 49 plus the vertical padding.
            float textBaseline = (top + bottom) * 0.5f - (fontMetrics.ascent + fontMetrics.descent) * 0.5f;
            RectF rect = new RectF(left, textBaseline + fontMetrics.ascent - verticalPadding,
                    right, textBaseline + fontMetrics.descent + verticalPadding);
            spanPaint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, spanPaint);
            spanPaint.setColor(textColor);
            canvas.drawText(text, start, end, left + horizontalPadding, textBaseline, spanPaint);
        }
    }

    /**
     * Forwards results to the purchase manager, which reports finished purchases through
     * cleanUpState.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the stored speed value to a label: "25" 0.5x, "37" 0.75x, "50" 1.0x, "62" 1.25x, "75"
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
        } else if ("75".equals(value)) {
            speedText.setText("1.5x");
        } else {
            speedText.setText("语速");
        }
        // A prepared player reloads the current item after the label changes.
        if (SpeechPlayer.getInstance().isPrepared()) {
            SpeechPlayer.getInstance().loadContent(currentItem, true);
        }
    }

    public void refreshModeIcon() {
        if (modeIcon == null)
            return;
        // 1 shows shuffle and 2 shows loop mode. Any other value shows list mode.
        int playMode = SpeechPlayer.getInstance().getPlayMode();
        switch (playMode) {
            case 1:
                modeIcon.setImageResource(R.drawable.mode_shuffle);
                break;
            case 2:
                modeIcon.setImageResource(R.drawable.ic_mode_loop);
                break;
            default:
                modeIcon.setImageResource(R.drawable.mode_list);
        }
        // The mode icon is tinted again for the current style.
        applyThemeByType();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_icon || id == R.id.backButton || id == R.id.main_back3) {
            finish();
        } else if (id == R.id.like_icon || id == R.id.like_article) {
            toggleLike();
        } else if (id == R.id.share_icon || id == R.id.share || id == R.id.share_status) {
            WorkDisplaySettings.shareWorkPoster(this, work);
        } else if (id == R.id.more_icon) {
            showSettingsSheet();
        } else if (id == R.id.play_pause_icon) {
            if (attachedPlayer == null) return;
            // A playing player stops playback. A prepared player, or one loading with an error,
            // toggles pause. Anything else hands the current item to the player again.
            if (attachedPlayer.isPlaying()) {
                attachedPlayer.stopPlayback();
                this.requestPlaybackPermission();
            } else {
                if (attachedPlayer.isPrepared()
                        || (attachedPlayer.isLoading() && attachedPlayer.hasError())) {
                    attachedPlayer.togglePause();
                } else {
                    applyPlayerState(false);
                }
            }
        } else if (id == R.id.left_forward || id == R.id.left_brace) {
            resumeRoute();
        } else if (id == R.id.pre_icon || id == R.id.pre) {
            if (attachedPlayer == null) return;
            attachedPlayer.skipPrevious();
        } else if (id == R.id.next_icon || id == R.id.next) {
            if (attachedPlayer == null) return;
            attachedPlayer.skipNext();
        } else if (id == 2131366347 || id == 2131366348) {
            SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
            if (current != null && current.isLimited()) {
                return;
            }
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
                    // With no time left, the timer shows the closed label; otherwise the label
                    // follows the timer's ticks.
                    if (SpeechPlayer.getInstance().getRemainingTime() <= 0L) {
                        XFSpeechActivity.getTimerView(XFSpeechActivity.this).setText("关闭");
                        return;
                    }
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
            if (hasPlayableContent()) {
                showCatalogDialog();
            } else {
                showSettingsSheet();
            }
        } else if (id == 2131361978) {
            showPlaylistSheet();
        } else if (id == R.id.playback_mode) {
            switchPlayMode();
        }
    }

    /**
     * Releases the player when it is playing or not prepared; a prepared idle player is kept. The
     * receiver, posted runnables, highlights, the listener, two animators and the EventBus
     * registration are cleared.
     */
    @Override
    protected void onDestroy() {
        PermissionHelper.dismissDialog();
        super.onDestroy();
        if (activityResultHandler != null) {
            activityResultHandler.dismissPayment();
        }
        if (attachedPlayer != null) {
            LogUtils.log(SpeechPlayer.TAG, "speech act onDestroy:" + attachedPlayer.isPlaying() + "," + attachedPlayer.isPrepared());
            if (attachedPlayer.isPlaying() || !attachedPlayer.isPrepared()) {
                attachedPlayer.release();
            }
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        if (authorView != null) {
            authorView.removeCallbacks(scrollRunnable);
            authorView.removeCallbacks(refreshRunnable);
            TextHighlighter.clearState(authorView);
        }
        if (activeLyricView != null) {
            activeLyricView.removeCallbacks(scrollRunnable);
            TextHighlighter.clearState(activeLyricView);
        }
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorCaption);
        if (attachedPlayer != null) {
            attachedPlayer.removePlaybackListener(playbackListener);
        }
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

    /**
     * Events 97 and 98 set AppConstants.isPlaying and run cleanUpState; the flag stays set, so the
     * next onResume runs cleanUpState again and clears it. Voice changes release the player and
     * reload the work from history, and background, style and font events restyle the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel messageEvent) {
        LogUtils.log("onEvent", "book event" + messageEvent);
        switch (messageEvent.type) {
            case 97:
            case 98:
                AppConstants.isPlaying = true;
                cleanUpState();
                break;
            case EventModel.TYPE_CHANGE_XF_VOICE:
                HistoryItem hi = (HistoryItem) messageEvent.object;
                if (hi != null && !TextUtils.isEmpty(hi.getWorkId())) {
                    if (attachedPlayer != null) attachedPlayer.release();
                    loadWork(hi.getWorkId());
                }
                break;
            case EventModel.TYPE_PLAYER_EXCERPT_BACKGROUND:
                updateBackground();
                if (isTextLayout) {
                    refreshWorkInfo();
                }
                break;
            case EventModel.TYPE_PLAYER_STYLE:
                updateKindViews();
                break;
            case EventModel.TYPE_CHANGE_FONT:
                if (!isFinishing()) {
                    poetryTypeface = XichuangzhuApplication.getInstance().getPoetryTypeface();
                    updateContentView();
                    applyTextStyle();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A relaunch on the existing screen reloads the current item, restyles, rebuilds the tabs, and
     * handles a playlist request; with no current item the screen closes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        currentItem = session = SpeechPlayer.getInstance().getCurrentContent();
        if (currentItem == null) {
            finish();
            return;
        }
        bindViews();
        work = currentItem.getWorks();
        updatePlayback(true);
        handlePlaylistIntent(intent);
    }

    /**
     * Registers a new timer listener in place of any earlier one, reloads the item, and finishes a
     * purchase that was flagged while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        refreshPlayer();
        if (AppConstants.isPlaying) {
            AppConstants.isPlaying = false;
            cleanUpState();
        }
    }

    /** The tape follows the spoken progress while it runs; a stopped tape keeps its place. */
    static void refreshProgress(XFSpeechActivity activity) {
        if (activity.cassetteView != null && activity.isTapeRunning()) {
            activity.cassetteView.setTapeProgress(activity.attachedPlayer.getProgressPercent() / 100f);
        }
    }

    /**
     * Static bridge used when playback ends without a next item.
     */
    static void refreshPlayback(XFSpeechActivity activity) {
        activity.refreshPlayer();
    }

    /**
     * Static bridge used by playback start and the track receiver.
     */
    static void refreshTrack(XFSpeechActivity activity) {
        activity.refreshPlayer();
    }

    /**
     * Static bridge from the tab listener.
     */
    static void selectEntryFor(XFSpeechActivity activity, int index, boolean clickStartPlate) {
        activity.showTabContent(index, clickStartPlate);
    }

    static void onWorkLoaded(XFSpeechActivity activity) {
        activity.onWorkLoaded();
    }

    /**
     * Redraws the work after it has loaded.
     */
    private void onWorkLoaded() {
        updateContentView();
    }

    /** The status icon toggles playback. */
    static void togglePlayback(XFSpeechActivity activity) {
        if (activity.attachedPlayer != null) {
            activity.attachedPlayer.playOrPause();
        }
    }

    /**
     * The tape counts as running while the player plays.
     */
    private boolean isTapeRunning() {
        return attachedPlayer != null && attachedPlayer.isPlaying();
    }

    /** Book progress text first (ReadProgress keeps it in its author field), then the work's content. */
    private String resolveBookText() {
        ReadProgress progress = currentItem == null ? null : currentItem.getProgress();
        if (progress != null && !TextUtils.isEmpty(progress.getAuthor())) {
            return progress.getAuthor();
        }
        return work == null || work.getContent() == null ? "" : work.getContent();
    }

    /**
     * True when the text engine is ready; false when there is none.
     */
    private boolean isTextReady() {
        return ttsManager != null && ttsManager.isReady();
    }

    /** Secondary (dim) colour for a stage kind: dark on the light stages, pale gold on the dark ones. */
    private int getAltStyleRes(int kind) {
        return ChineseStageView.isLightKind(kind) ? 0xFF333333 : ChineseStageView.COLOR_PALE_GOLD;
    }

    /** Icon and text colour for a stage kind: near-black on the light stages, ivory on the dark ones. */
    private int getStyleIconRes(int kind) {
        return ChineseStageView.isLightKind(kind) ? 0xFF222222 : ChineseStageView.COLOR_IVORY;
    }

    /**
     * Opens the work page for the current work or the item's work; no id does nothing.
     */
    private void openBookDetail() {
        Works target = work != null ? work : currentItem == null ? null : currentItem.getWorks();
        String objectId = target == null ? "" : target.getObjectId();
        if (!TextUtils.isEmpty(objectId)) {
            IntentRouter.openWorks(this, objectId);
        }
    }

    /**
     * Clears highlights and forgets currentText, so the next pass highlights again.
     */
    private void resetTextViews() {
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorView);
        TextHighlighter.clearState(contentView);
        currentText = null;
    }

    /**
     * Shows the author caption, hidden when the author is empty.
     */
    private void bindAuthorInfo() {
        if (authorCaption == null) {
            return;
        }
        String author = work == null || work.getAuthor() == null ? "" : work.getAuthor();
        authorCaption.setText(author);
        authorCaption.setVisibility(TextUtils.isEmpty(author) ? View.GONE : View.VISIBLE);
    }

    /**
     * True when a book is open in ReadActivity or in a Readium session.
     */
    private boolean isReadingBook() {
        return ReadActivity.isActive() || ReadiumSession.INSTANCE.getPublication() != null;
    }

    /**
     * Bottom styles hide the top title.
     */
    private void applyTitleMode(boolean bottom) {
        if (topTitleView != null) {
            topTitleView.setVisibility(bottom ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The cassette spins only in its own style while the player plays.
     */
    private void applyCassetteMode(boolean cassette) {
        if (cassetteView != null) {
            cassetteView.setSpinning(cassette && isTapeRunning());
        }
    }

    private void applyBackgroundPanel(boolean shown) {
        if (backgroundPanel != null) {
            backgroundPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** The play button shows pause while speaking and play otherwise. */
    private void updatePlayControls() {
        applyIconResource(this, isTapeRunning() ? 2131231521 : 2131231522);
    }

    /** A work to open takes precedence over finishing on back. */
    private boolean shouldOpenWorks() {
        return work != null || (currentItem != null && currentItem.hasWorks());
    }

    /**
     * Shows or hides the header container.
     */
    private void setHeaderShown(boolean shown) {
        if (headerContainer != null) {
            headerContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Book progress is redrawn through bindWorkInfo.
     */
    private void refreshPlayback() {
        bindWorkInfo();
    }

    /** The next unlocked entry of the enabled tabs is read; when none is left the player moves on. */
    private void playNextUnlocked() {
        if (!tryAutoPlayNextTab() && attachedPlayer != null) {
            attachedPlayer.playNext();
        }
    }

    /** The section key of the current appreciation article: its key, else the section its title names. */
    private String resolveContent() {
        BookArticle article = currentItem == null ? null : currentItem.getArticle();
        if (article == null) {
            return "";
        }
        if (!TextUtils.isEmpty(article.getKey())) {
            return article.getKey();
        }
        return ParsedWorks.classifySection(article.getKeyTitle());
    }

    /**
     * Refreshes tab titles and nav buttons without rebuilding the tabs.
     */
    private void refreshListView() {
        updateTabTitles();
        updateTabButtons();
    }

    /** The current item is written to the speech history once (rows are keyed by the display line). */
    private void reportReadingChange() {
        try {
            XfModelDao dao = new XfModelDao(this);
            if (!dao.existsByTitle(currentItem.getDisplayLine())) {
                dao.insert(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads speech history; refreshPlayer catches any failure.
     */
    private void loadPlaybackData() throws Exception {
        entries = new XfModelDao(this).getAll();
    }

    private boolean hasAppreciationContent() {
        return currentItem != null && currentItem.hasArticle();
    }

    /**
     * Queues a highlight of key, with a scroll only when animate is true.
     */
    private void loadCoverForKey(String key, boolean animate) {
        queueTextUpdate(key, animate);
    }

    /** The article id, or the short text when the entry has no article. */
    private static String appreciationKey(Appreciation appreciation) {
        if (appreciation == null) {
            return "";
        }
        if (!TextUtils.isEmpty(appreciation.articleId)) {
            return appreciation.articleId;
        }
        return appreciation.shortContent == null ? "" : appreciation.shortContent;
    }

    /**
     * Applies the style, header, mode icon and speed label, in that order.
     */
    private void bindViews() {
        ensurePlayerStyle();
        refreshHeaderInfo();
        refreshModeIcon();
        refreshSpeedLabel();
    }

    /**
     * Updates the titles of existing tabs in place, up to the shorter of the two lists.
     */
    private void updateTabTitles() {
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabs.size() && i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tabs.get(i) != null) {
                tab.setText(tabs.get(i).title);
            }
        }
    }

    /**
     * The attached player, or null before attachPlayer.
     */
    static SpeechPlayer getPlaybackController(XFSpeechActivity activity) {
        return activity.attachedPlayer;
    }

    static PlaylistSheetDialog getSpeechPanel(XFSpeechActivity activity) {
        return activity.speechPanel;
    }

    static UprightPlayerView getPlayerView(XFSpeechActivity activity) {
        return activity.uprightPlayerView;
    }

    static RetroRecordView getRecordView(XFSpeechActivity activity) {
        return activity.recordView;
    }

    /**
     * Timer label bound in initView.
     */
    static TextView getTimerView(XFSpeechActivity activity) {
        return activity.timerText;
    }

    static CircleImageView getVoiceAvatarView(XFSpeechActivity activity) {
        return activity.voiceAvatarView;
    }

    static Works getCurrentWork(XFSpeechActivity activity) {
        return activity.work;
    }

    static SpeechContent getSession(XFSpeechActivity activity) {
        return activity.session;
    }

    /**
     * Voice name label.
     */
    static TextView getVoiceNameView(XFSpeechActivity activity) {
        return activity.headerView;
    }

    /** Null reads as empty. */
    static String stringOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** A Boolean, or the text "true"/"false"; anything else is no flag (null). */
    private static Boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    /** A text value without surrounding spaces; other values (flags, numbers, null) give "". */
    private static String asTrimmedString(Object value) {
        return value instanceof String ? ((String) value).trim() : "";
    }

    /** Book-title marks around a title: "静夜思" gives "《静夜思》"; an empty title stays empty. */
    private static String quoteTitle(String title) {
        return TextUtils.isEmpty(title) ? "" : "《" + title + "》";
    }

    /** The play list has an item after the current one. */
    private boolean hasNextItems() {
        return SpeechPlayer.getInstance().getNext() != null;
    }
}
