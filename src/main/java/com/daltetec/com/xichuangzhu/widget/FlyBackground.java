/*
 * Shows a feed of quote cards in one of two layouts: a stacked flip mode, where the top card is
 * swiped off to uncover the next, and a horizontal peek mode, where a RecyclerView centres one
 * card and scales and rotates its neighbours. Quotes come from the local DAO, filtered by the
 * user's subscriptions, into pendingReviews, whose head is the shown quote; peek mode copies them
 * into reviews and uses currentIndex as its cursor. Each swipe goes through consumeTopReview,
 * which moves the id to the front of historyIds, then the queue is topped up and the cards
 * rebound. The excerpt-background manager, the app ready callback and the window-layout helper
 * push changes in through listeners that are set on attach and cleared on detach. Inflation must
 * finish first, because bindViews finds cardContainer before rebuildCards uses it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptGallery;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.WindowLayoutHelper;
import com.daltetec.com.xichuangzhu.utils.WindowSizeHelper;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;
import com.umeng.analytics.MobclickAgent;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.lorvavo.skinsprite.customview.ScaleRelativeLayout;

/**
 * 首页「诗文流」主视图。
 *
 * <p>职责概览：
 * <ul>
 *   <li>根据折叠屏/宽屏状态在「翻页卡片模式」与「横向预览模式」之间切换；</li>
 *   <li>维护待展示诗文队列，并与 {@link ExcerptBackgroundStore} 保持背景同步；</li>
 *   <li>桥接订阅筛选、收藏、跳转详情等交互。</li>
 * </ul>
 *
 * <p>实现要点：
 * <ul>
 *   <li>横向预览模式使用 {@link RecyclerView}；</li>
 *   <li>adapter 通知期间用 {@code suppressLayout} 暂停布局；</li>
 *   <li>滚动中为子视图启用硬件层；</li>
 *   <li>窗口布局监听器在脱离窗口时移除。</li>
 * </ul>
 */
public class FlyBackground extends RelativeLayout implements XichuangzhuApplication.ReadyCallback, ExcerptBackgroundManager.ReviewProvider {

    /**
     * Sizes several peek-mode batches: the load size, the number of cards kept before the cursor
     * (half of it, so two), the recycled-pool limit (twice it) and the prewarm count (one less).
     */
    private static final int MAX_VISIBLE_CARDS = 4;
    /**
     * Card height is the card width times this ratio, capped by the container height.
     */
    private static final float CARD_ASPECT_RATIO = 1.35f;
    /**
     * The usable width is divided by this to get one card width, so about 2.85 cards fit across;
     * for example, 1140 px of usable width gives a 400 px card.
     */
    private static final float CARD_SPACING_RATIO = 2.85f;
    /**
     * Scale of a neighbour card one slot from the centre; cards between the centre and one slot
     * away scale linearly between 1 and this value.
     */
    private static final float CARD_SIDE_SCALE = 0.85f;
    /**
     * Delay before a peek-mode change found by reloadAll is applied, so a burst of screen
     * callbacks ends in a single switch.
     */
    private static final int SETTLE_DELAY_MS = 250;
    /**
     * Lower bound for the camera distance of rotated peek cards, multiplied by display density
     * before use.
     */
    private static final float REFERENCE_WIDTH = 1280f;
    /**
     * Shapes the raw drag progress before it feeds the reveal alpha of the card under the top
     * card.
     */
    private static final Interpolator SETTLE_INTERPOLATOR = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);
    /**
     * Y rotation, in degrees, of a card one full slot from the centre; the sign follows the side.
     */
    private static final float MAX_ROTATION_DEG = 22f;
    private static final float MAX_TRANSLATE_DP = 12f;

    /**
     * Peek-mode adapter data; currentIndex points at the centred card, and matching is done by
     * identity or review id, so it holds no duplicates.
     */
    private final List<Review> reviews = new ArrayList<>();
    /**
     * Queue for flip mode: index 0 is the shown quote and index 1 the card beneath it, which is
     * why most paths ask for at least two entries.
     */
    private List<Review> pendingReviews = new ArrayList<>();
    /**
     * Ids of passed quotes, most recent first; going back pops the head, snapshots read it in
     * reverse, and likes in non-painting mode target its head.
     */
    private ArrayList<Integer> historyIds = new ArrayList<>();
    private Review topReview = null;
    private int currentIndex;
    /**
     * Set while this view scrolls or moves the gallery itself, so the scroll listener and
     * moveToIndex do not treat that movement as user navigation.
     */
    private boolean ignoreScroll;
    /**
     * A single daemon thread keeps history writes off the main thread, runs them in the order they
     * were submitted and does not keep the process alive.
     */
    private static final ExecutorService HISTORY_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "library-browsing-history");
        thread.setDaemon(true);
        return thread;
    });
    private CollectionListener onLoadCollection;
    private Context context;
    private ImageView hintImage;
    private boolean dragging;
    /**
     * Latest drag progress reported by the top card; only used while dragging is true.
     */
    private float dragProgress;
    private ObjectAnimator hintAnimator;
    private List<QuoteSubscription> subscriptions;
    private ReviewDao quoteDao;
    private List<String> collectionIds;
    private List<String> kindIds;
    private List<String> authorIds;
    private List<String> dynastyNames;
    private List<String> tiCaiIds;
    private LegacyDragListener legacyDragListener;
    private FrameLayout cardContainer;
    private QuoteTpBaseView topCard;
    private QuoteTpBaseView nextCard;
    private QuoteTpBaseView spareCard;
    private boolean peekMode;
    private RecyclerView cardList;
    private LinearLayoutManager cardLayoutManager;
    private androidx.recyclerview.widget.PagerSnapHelper cardSnapHelper;
    private QuoteAdapter cardAdapter;
    /**
     * Last measured container size; a difference from it counts as a size change in relayoutCards.
     */
    private int lastWidth;
    private int lastHeight;
    private int cardWidth;
    private int cardHeight;
    /**
     * -1 means not yet computed; onPreDraw relayouts until it has a real value.
     */
    private int sidePadding;
    /**
     * Set by scrollToCurrent; relayoutCards only scrolls back to the cursor while it is false, and
     * any size, padding or card-size change clears it.
     */
    private boolean needsScrollSync;
    private boolean poolWarmed;
    /**
     * Guards against queueing a second idle handler before the first has run.
     */
    private boolean idlePrewarmPending;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Nesting depth of runWithLayoutSuppressed, so only the outermost call turns layout
     * suppression on and off.
     */
    private int suppressDepth;
    /**
     * The delayed peek-mode switch posted by scheduleApply, kept so it can be cancelled.
     */
    private Runnable pendingApply;

    /**
     * Receives background-state and mode changes from the excerpt-background manager; it is set on
     * inflate and attach and cleared on detach.
     */
    private final ExcerptBackgroundManager.StateListener excerptListener = new ExcerptBackgroundManager.StateListener() {
        @Override
        public void onStateChanged(boolean ready) {
            refreshCardAppearance(ready);
        }

        @Override
        public void onModeChanged(int mode) {
            // Mode value 3 throws away the peek list and rebuilds from the queue when it holds two
            // quotes; every other mode rebinds from the painting gallery.
            if (mode == 3) {
                clearState();
                if (pendingReviews != null && pendingReviews.size() >= 2) {
                    showData();
                }
                return;
            }
            rebindFromStore();
        }
    };

    /**
     * Any window-layout change, such as a fold posture or size change, runs the full reloadAll
     * pass.
     */
    private final WindowLayoutHelper.LayoutListener screenListener = () -> onScreenChanged();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Child views get hardware layers only while the list moves, so per-frame transforms
            // are cheap without keeping layers while idle.
            setPeekTransformLayer(newState != RecyclerView.SCROLL_STATE_IDLE);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When motion stops, the snapped card decides the new cursor; a programmatic
                // scroll to the cursor yields the same index and so changes nothing.
                int adapterPosition = currentPosition();
                refreshVisibleHoldersAt(adapterPosition);
                if (!ignoreScroll && adapterPosition >= 0 && adapterPosition < reviews.size() && adapterPosition != currentIndex) {
                    moveToIndex(adapterPosition);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Transforms are reapplied on every scroll frame so scale, rotation and depth follow
            // each card's distance from the centre.
            refreshVisibleHoldersAt(currentPosition());
        }
    };

    /** 当前诗句变化时的回调。 */
    public interface CollectionListener {
        void onReviewChanged(Review review);
    }

    /** 翻页卡片拖拽姿态回调。 */
    public interface LegacyDragListener {
        /**
         * Reports the top card's pose while it is dragged: the progress, the card width and
         * whether the drag comes from the right.
         */
        void onDrag(float ratio, int width, boolean left);
    }

    public FlyBackground(Context context) {
        super(context);
        this.context = context;
        initDataAndCallbacks();
    }

    public FlyBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDataAndCallbacks();
    }

    // -------------------------------------------------------------------------
    // 生命周期 / 数据加载
    // -------------------------------------------------------------------------

    private void initDataAndCallbacks() {
        // Registering as the app ready callback means onReady later runs showData once the app
        // signals it is ready.
        quoteDao = new ReviewDao(context);
        XichuangzhuApplication.getInstance().setReadyCallback(this);
    }

    /**
     * Rebinds the cards from the current queue when the host resumes.
     */
    public void onResume() {
        showData();
    }

    /**
     * Rebuilds the card views; with needRefresh true they are bound to data immediately, otherwise
     * they stay empty until showData.
     */
    public void initialize(boolean needRefresh) {
        rebuildCards(needRefresh);
    }

    @Override
    public void onReady() {
        showData();
    }

    /**
     * Binds the queue to the cards. With fewer than two queued quotes it only fetches one more and
     * returns, leaving the cards as they were until the next call. In peek mode it rebuilds the
     * list around topReview; in flip mode the top card gets pending[0] with the collection
     * listener, the next card gets pending[1] without it, and one more quote is fetched so a third
     * is ready.
     */
    public void showData() {
        LogUtils.debug("FlyBackground: showData");
        if (pendingReviews == null || pendingReviews.size() < 2) {
            loadFromDb(1);
            return;
        }
        // Clears any drag left from an interrupted swipe, so the next card's appearance starts
        // from rest.
        dragging = false;
        dragProgress = 0f;
        if (peekMode) {
            ensureReviewsLoaded();
            refreshLayout(false);
            refreshCardAppearance(false);
        } else {
            applyCardSizes();
            resetTopCard();
            topReview = pendingReviews.get(0);
            LogUtils.debug("topReview:" + topReview);
            setTopView(topReview);
            topCard.setTag(topReview);
            topCard.setReviewWithListener(topReview, getOnLoadColection());
            Review nextReview = pendingReviews.get(1);
            nextCard.setTag(nextReview);
            nextCard.setReviewWithListener(nextReview, null);
            // Tops up one extra quote so the following swipe already has a card to show under the
            // new top.
            loadFromDb(1);
            refreshCardAppearance(false);
        }
    }

    /**
     * Rebinds both flip cards to the first two queued quotes without notifying the collection
     * listener; shiftPage uses it after moving the queue.
     */
    private void rebindTopCards() {
        if (pendingReviews == null || pendingReviews.isEmpty()) {
            return;
        }
        setTopView(pendingReviews.get(0));
        if (topCard != null) {
            topCard.setTag(topReview);
            topCard.setReviewWithListener(topReview, null);
        }
        if (nextCard != null && pendingReviews.size() >= 2) {
            Review nextReview = pendingReviews.get(1);
            nextCard.setTag(nextReview);
            nextCard.setReviewWithListener(nextReview, null);
        }
    }

    /**
     * Moves the feed by offset pages and returns how many moves happened. Forward steps consume
     * the head and need two queued quotes, fetching more when short; stopping early gives a
     * smaller result. Backward steps pop history ids and put their reviews back at the queue head;
     * an id with no stored review is dropped without counting. For example, an offset of -3 with
     * only two history ids returns -2.
     */
    public int shiftPage(int offset) {
        if (offset == 0 || pendingReviews == null) {
            return 0;
        }
        int actual = 0;
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                if (pendingReviews.size() < 2) {
                    loadFromDb(2);
                }
                if (pendingReviews.size() < 2) {
                    break;
                }
                consumeTopReview();
                actual++;
            }
        } else {
            int backSteps = -offset;
            for (int i = 0; i < backSteps; i++) {
                if (historyIds == null || historyIds.isEmpty()) {
                    break;
                }
                // The history head is the most recently consumed quote, so reinserting it at the
                // queue front undoes the last forward step.
                Integer historyId = historyIds.remove(0);
                Review previous = historyId == null ? null : quoteDao.findReviewById(String.valueOf(historyId));
                if (previous != null) {
                    pendingReviews.add(0, previous);
                    actual--;
                }
            }
        }
        // Rebinding, history logging, the listener call and tracking only happen when the queue
        // actually moved.
        if (actual != 0) {
            rebindTopCards();
            recordHistory();
            if (onLoadCollection != null && topReview != null) {
                onLoadCollection.onReviewChanged(topReview);
            }
            trackQuoteSwipe(false);
        }
        return actual;
    }

    /**
     * Builds a list for external browsing: up to 20 history entries for premium members, none for
     * others, followed by the queue. For example, history [9, 7, 5] (9 most recent) gives [5, 7,
     * 9, queue…] with index 3 pointing at the current quote.
     */
    public ReviewSnapshot buildSnapshot() {
        List<Review> list = new ArrayList<>();
        int limit = CommonUtils2.isPremiumMember(LCUser.getCurrentUser()) && historyIds != null ? Math.min(20, historyIds.size()) : 0;
        // Walks the history from oldest to newest so the list reads in the order the quotes were
        // seen.
        for (int i = limit - 1; i >= 0; i--) {
            Integer historyId = historyIds.get(i);
            if (historyId == null) {
                continue;
            }
            Review review = quoteDao.findReviewById(String.valueOf(historyId));
            if (review != null) {
                list.add(review);
            }
        }
        int currentIndex = list.size();
        if (pendingReviews != null) {
            for (Review review : pendingReviews) {
                if (review != null) {
                    list.add(review);
                }
            }
        }
        // When fewer than three quotes follow the current one, three more are fetched and
        // appended, skipping any review whose id is already listed.
        if (list.size() - currentIndex < 3) {
            loadFromDb(3);
            if (pendingReviews != null) {
                for (Review review : pendingReviews) {
                    if (review != null && review.getId() != null && !containsId(list, review.getId())) {
                        list.add(review);
                    }
                }
            }
        }
        int index = currentIndex > list.size() ? Math.max(0, list.size() - 1) : currentIndex;
        return new ReviewSnapshot(list, index);
    }

    /**
     * Expects a non-null id; callers check it first. Matches on id only, ignoring null entries.
     */
    private static boolean containsId(List<Review> reviews, Integer id) {
        for (Review review : reviews) {
            if (review != null && id.equals(review.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of queued reviews whose ids are not in exclude, fetching three more first
     * when fewer than four are queued; reviews that are null or have no id are left out.
     */
    public List<Review> reviewsExcluding(Set<Integer> exclude) {
        if (pendingReviews == null) {
            return new ArrayList<>();
        }
        if (pendingReviews.size() < 4) {
            loadFromDb(3);
        }
        List<Review> list = new ArrayList<>();
        for (Review review : pendingReviews) {
            if (review == null || review.getId() == null || exclude.contains(review.getId())) {
                continue;
            }
            list.add(review);
        }
        return list;
    }

    /**
     * Replacing the subscriptions rebuilds the filter lists and replaces the queue with two fresh
     * quotes before rebinding.
     */
    public void setSubscriptions(List<QuoteSubscription> list) {
        subscriptions = list;
        clearState();
        buildSubscriptionLists();
        loadFromDb(2);
        showData();
    }

    public void setLegacyDragListener(LegacyDragListener listener) {
        legacyDragListener = listener;
    }

    /**
     * Reapplies margins and refreshes the three card views, then decides the layout. Leaving peek
     * mode on a narrow screen happens at once, and so does entering it when no list exists yet;
     * any other change is delayed by SETTLE_DELAY_MS and checked again. When nothing changes, a
     * pending switch is cancelled.
     */
    public void reloadAll() {
        updateCardMargins();
        if (topCard != null) {
            topCard.refreshView();
        }
        if (nextCard != null) {
            nextCard.refreshView();
        }
        if (spareCard != null) {
            spareCard.refreshView();
        }
        boolean wideScreen = ScreenUtils2.isWideScreen(context);
        boolean newPeekMode = canUsePeekMode();
        if (!wideScreen && peekMode) {
            cancelPendingApply();
            setPeekMode(false);
        } else if (newPeekMode != peekMode) {
            if (newPeekMode && cardList == null) {
                cancelPendingApply();
                setPeekMode(true);
            } else {
                scheduleApply(newPeekMode);
            }
        } else {
            cancelPendingApply();
        }
        refreshCardAppearance(false);
    }

    private void cancelPendingApply() {
        if (pendingApply != null) {
            removeCallbacks(pendingApply);
            pendingApply = null;
        }
    }

    /**
     * Replaces any pending switch, so only the last request inside the delay runs; the decision is
     * made again when it fires, not taken from the argument.
     */
    private void scheduleApply(boolean newPeekMode) {
        cancelPendingApply();
        pendingApply = () -> applyPendingPeekMode();
        postDelayed(pendingApply, SETTLE_DELAY_MS);
    }

    private void applyPendingPeekMode() {
        pendingApply = null;
        if (canUsePeekMode() != peekMode) {
            setPeekMode(canUsePeekMode());
        }
    }

    /**
     * The layout cache is reset before the layout mode changes, so the list measures its cards
     * again. Entering peek mode fills the list from the painting gallery in painting mode, or from
     * the queue otherwise; leaving it rebinds the flip cards when two quotes are queued.
     */
    private void setPeekMode(boolean enabled) {
        if (enabled == peekMode) {
            return;
        }
        peekMode = enabled;
        resetLayoutCache();
        updateLayoutMode();
        if (peekMode) {
            if (ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
                syncFromGallery();
            } else {
                ensureReviewsLoaded();
                refreshLayout(false);
            }
        } else if (pendingReviews != null && pendingReviews.size() >= 2) {
            showData();
        }
        updateCardMargins();
        refreshCardAppearance(false);
    }

    private void onScreenChanged() {
        reloadAll();
    }

    // -------------------------------------------------------------------------
    // 数据队列 / 游标
    // -------------------------------------------------------------------------

    private void buildSubscriptionLists() {
        if (subscriptions == null || subscriptions.size() <= 0) {
            return;
        }
        QuoteSubscription sample = subscriptions.get(0);
        if (sample.isXuanJi() || sample.isZhuTi() || sample.isKind()) {
            collectionIds = new ArrayList<>();
            kindIds = new ArrayList<>();
            for (QuoteSubscription subscription : subscriptions) {
                if (subscription.isXuanJi() || subscription.isZhuTi()) {
                    collectionIds.add(subscription.getId());
                } else if (subscription.isKind()) {
                    kindIds.add(subscription.getId());
                }
            }
        } else if (sample.isAuthor()) {
            authorIds = new ArrayList<>();
            for (QuoteSubscription subscription : subscriptions) {
                if (subscription.isAuthor()) {
                    authorIds.add(subscription.getId());
                }
            }
        } else if (sample.isDynasty()) {
            dynastyNames = new ArrayList<>();
            for (QuoteSubscription subscription : subscriptions) {
                if (subscription.isDynasty()) {
                    dynastyNames.add(subscription.getName());
                }
            }
        } else if (sample.isTiCai()) {
            tiCaiIds = new ArrayList<>();
            for (QuoteSubscription subscription : subscriptions) {
                if (subscription.isTiCai()) {
                    tiCaiIds.add(subscription.getId());
                }
            }
        }
    }

    /**
     * A count of 2 means replace: the queue is cleared first, and any other count appends. Results
     * come from the filter family chosen by the first subscription. When that yields nothing, or
     * only one quote for a replace, the result is discarded and random reviews are used instead,
     * so a replace can still end with two quotes.
     */
    private void loadFromDb(long count) {
        LogUtils.debug("getDataFromDb:" + count);
        if (count == 2) {
            pendingReviews.clear();
        }
        List<Review> fromDb = null;
        if (subscriptions != null && subscriptions.size() > 0) {
            fromDb = new ArrayList<>();
            QuoteSubscription sample = subscriptions.get(0);
            if (sample.isXuanJi() || sample.isZhuTi() || sample.isKind()) {
                List<CollectionQuotes> collectionQuotes = quoteDao.randomCollectionQuotesByFilters(count, collectionIds, kindIds);
                if (collectionQuotes != null && collectionQuotes.size() > 0) {
                    for (CollectionQuotes collectionQuote : collectionQuotes) {
                        // Collection rows only carry a quote id, so each one is looked up; ids
                        // with no stored review are skipped.
                        Review review = quoteDao.findReviewById(collectionQuote.getQuote_id());
                        if (review != null) {
                            fromDb.add(review);
                        }
                    }
                }
            } else if (sample.isAuthor()) {
                List<Review> found = quoteDao.randomByAuthors(count, authorIds);
                if (found != null) {
                    fromDb.addAll(found);
                }
            } else if (sample.isDynasty()) {
                List<Review> found = quoteDao.randomByDynastyLimited(count, dynastyNames);
                if (found != null) {
                    fromDb.addAll(found);
                }
            } else if (sample.isTiCai()) {
                List<Review> found = quoteDao.randomByKindLimited(count, tiCaiIds);
                if (found != null) {
                    fromDb.addAll(found);
                }
            }
        }
        if (fromDb == null || fromDb.size() <= 0) {
            loadCollectionFallback(count);
            return;
        }
        if (count == 2 && fromDb.size() == 1) {
            loadCollectionFallback(count);
            return;
        }
        pendingReviews.addAll(fromDb);
    }

    /**
     * Appends count random reviews without any subscription filter; a null result leaves the queue
     * unchanged.
     */
    private void loadCollectionFallback(long count) {
        List<Review> fromDb = quoteDao.randomReviews(count);
        if (fromDb != null) {
            pendingReviews.addAll(fromDb);
        }
    }

    /**
     * Only resets the peek list and its cursor; the queue and history are kept, so the list can be
     * rebuilt from them.
     */
    private void clearState() {
        reviews.clear();
        currentIndex = 0;
    }

    /**
     * Runs only when the peek list is empty. It copies the queue in, fetching a batch first when
     * fewer than four are queued, places the cursor on topReview (or 0 when it is absent), then
     * adds earlier cards before it.
     */
    private void ensureReviewsLoaded() {
        if (!reviews.isEmpty()) {
            return;
        }
        if (pendingReviews.size() < MAX_VISIBLE_CARDS) {
            loadFromDb(MAX_VISIBLE_CARDS);
        }
        for (Review review : pendingReviews) {
            addReviewIfNew(review);
        }
        currentIndex = indexOfReview(topReview);
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        prefillReviews();
    }

    /**
     * Inserts cards before the cursor until two precede it, giving up after eight attempts or when
     * no candidate is found. For example, a cursor at 0 gets two insertions and ends at 2, so the
     * user can scroll back.
     */
    private void prefillReviews() {
        int guard = 0;
        while (currentIndex < MAX_VISIBLE_CARDS / 2 && guard++ < MAX_VISIBLE_CARDS * 2) {
            Review candidate = nextReviewCandidate();
            if (candidate == null) {
                break;
            }
            reviews.add(0, candidate);
            currentIndex++;
        }
    }

    /**
     * Looks for a card not yet in the list: first history reviews, most recent first, then a fresh
     * batch of three appended to the queue, then one random review. Returns null when each source
     * only offers cards already shown. The fetch leaves its results in the queue.
     */
    private Review nextReviewCandidate() {
        if (historyIds != null) {
            for (Integer id : historyIds) {
                if (id == null) {
                    continue;
                }
                Review review = quoteDao.findReviewById(String.valueOf(id));
                if (review != null && !isAlreadyAdded(review)) {
                    return review;
                }
            }
        }
        int before = pendingReviews.size();
        loadFromDb(MAX_VISIBLE_CARDS - 1);
        for (int i = before; i < pendingReviews.size(); i++) {
            Review review = pendingReviews.get(i);
            if (review != null && !isAlreadyAdded(review)) {
                return review;
            }
        }
        Review random = quoteDao.randomReviewAny();
        if (random != null && !isAlreadyAdded(random)) {
            return random;
        }
        return null;
    }

    /**
     * Skipped in painting mode, where appendExcerptReviews feeds the list from the gallery.
     * Otherwise it loads once the cursor is within the last two cards: with six cards, cursor 4
     * triggers a load but cursor 3 does not.
     */
    private void loadMoreIfNeeded() {
        if (ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            return;
        }
        if (currentIndex < reviews.size() - 2) {
            return;
        }
        int oldSize = reviews.size();
        // The load appends to the queue; the whole queue is then offered to the list, and only
        // reviews it lacks are added at the end.
        loadFromDb(MAX_VISIBLE_CARDS);
        for (Review review : pendingReviews) {
            addReviewIfNew(review);
        }
        notifyItemsInserted(oldSize, reviews.size() - oldSize);
    }

    /**
     * Matches by identity, or by equal id when the review has one; a review with a null id only
     * matches itself.
     */
    private int indexOfReview(Review review) {
        if (review == null) {
            return -1;
        }
        Integer targetId = review.getId();
        for (int i = 0; i < reviews.size(); i++) {
            Review candidate = reviews.get(i);
            if (candidate == review || (targetId != null && targetId.equals(candidate.getId()))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAlreadyAdded(Review review) {
        return indexOfReview(review) >= 0;
    }

    private boolean addReviewIfNew(Review review) {
        if (review == null || isAlreadyAdded(review)) {
            return false;
        }
        reviews.add(review);
        return true;
    }

    /**
     * Makes the queue the list from the cursor onward, so the queue head is the centred card for
     * swipes, likes and snapshots.
     */
    private void rebuildPendingFromIndex() {
        if (reviews.isEmpty() || currentIndex < 0) {
            return;
        }
        pendingReviews.clear();
        for (int i = currentIndex; i < reviews.size(); i++) {
            pendingReviews.add(reviews.get(i));
        }
    }

    /**
     * Moves the head id to the front of history, removing an earlier copy so each id appears once,
     * then drops the head from the queue. The history log records topReview, which callers have
     * not rebound at this point.
     */
    private void consumeTopReview() {
        if (pendingReviews == null || pendingReviews.size() == 0) {
            return;
        }
        Review top = pendingReviews.get(0);
        Integer id = top.getId();
        if (id != null) {
            historyIds.remove(id);
            historyIds.add(0, id);
        }
        LogUtils.debug("cou--" + pendingReviews.size());
        pendingReviews.remove(0);
        recordHistory();
    }

    // -------------------------------------------------------------------------
    // 卡片模式切换 / 布局
    // -------------------------------------------------------------------------

    private void rebuildCards(boolean replayAnim) {
        QuoteTpBaseView.computeMagicWindowPadding(getContext());
        releaseRecycler();
        cardContainer.removeAllViews();
        int template = AppPrefs.getDefaultedInt(getContext(), "quote_template");
        spareCard = QuoteTpBaseView.createTemplate(template, getContext());
        nextCard = QuoteTpBaseView.createTemplate(template, getContext());
        topCard = QuoteTpBaseView.createTemplate(template, getContext());
        spareCard.setIsTop(false);
        spareCard.setCanFlip(false);
        nextCard.setIsTop(false);
        nextCard.setCanFlip(false);
        topCard.setIsTop(true);
        topCard.setCanFlip(true);
        peekMode = peekAllowed();
        updateLayoutMode();
        applyHorizontalMargins();
        registerCardListeners();
        if (replayAnim) {
            showData();
        }
    }

    private boolean peekAllowed() {
        return canUsePeekMode();
    }

    /**
     * A half-opened fold never allows peek mode. Otherwise the screen must be a wide tablet or a
     * dialog-sized window, and the width in dp is then checked against the two thresholds, with
     * the current mode passed along.
     */
    private boolean canUsePeekMode() {
        if (WindowLayoutHelper.isHalfOpenedVertical() || WindowLayoutHelper.isHalfOpenedHorizontal()) {
            return false;
        }
        boolean wideTablet = ScreenUtils2.isSmallestWidthTablet(context) && ScreenUtils2.isWideScreen(context);
        boolean dialog = WindowSizeHelper.shouldUseDialogSize(context, peekMode);
        if (!wideTablet && !dialog) {
            return false;
        }
        return ScreenUtils2.isAtLeast(ScreenUtils2.getScreenWidthDp(context), peekMode, 720, 640);
    }

    /**
     * Clipping is turned off in both modes so scaled, rotated or dragged cards can draw outside
     * their parents. The flip branch re-adds the three cards at full size and clears any transform
     * the list left on them.
     */
    private void updateLayoutMode() {
        if (cardContainer == null) {
            return;
        }
        if (peekMode) {
            setClipChildren(false);
            setClipToPadding(false);
            cardContainer.setClipChildren(false);
            cardContainer.setClipToPadding(false);
            setupRecycler();
            relayoutCards();
        } else {
            releaseRecycler();
            setClipChildren(false);
            setClipToPadding(false);
            cardContainer.setClipChildren(false);
            cardContainer.setClipToPadding(false);
            attachCardsToContainer();
            resetLayoutParams(spareCard);
            resetLayoutParams(nextCard);
            resetLayoutParams(topCard);
            setMinCardSizes(0, 0);
            resetCardState(spareCard);
            resetCardState(nextCard);
            resetCardState(topCard);
            resetTopCard();
        }
    }

    /**
     * Does nothing without a list. Otherwise the snap helper is detached and the cards are pulled
     * out of their holders so the stack can reuse them, and dropping the list also resets the
     * layout cache.
     */
    private void releaseRecycler() {
        if (cardList != null) {
            cardList.removeOnScrollListener(scrollListener);
            if (cardSnapHelper != null) {
                cardSnapHelper.attachToRecyclerView(null);
            }
            detachFromParent(spareCard);
            detachFromParent(nextCard);
            detachFromParent(topCard);
            removePreDrawListener();
            detachFromParent(cardList);
            cardList = null;
            cardLayoutManager = null;
            cardAdapter = null;
            resetLayoutCache();
        }
    }

    /**
     * Returns early when the list is already in the container. Otherwise the container is emptied
     * and a new list is built.
     */
    private void setupRecycler() {
        if (cardContainer == null) {
            return;
        }
        if (cardList != null && cardList.getParent() == cardContainer) {
            return;
        }
        detachFromParent(spareCard);
        detachFromParent(nextCard);
        detachFromParent(topCard);
        cardContainer.removeAllViews();

        class PeekRecyclerView extends RecyclerView {
            PeekRecyclerView(Context context) {
                super(context);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // A size change while idle recomputes card sizes; during a scroll it is skipped
                // because relayoutCards would return early anyway.
                if (peekMode && w > 0 && h > 0 && getScrollState() == SCROLL_STATE_IDLE && (w != oldw || h != oldh)) {
                    relayoutCards();
                }
            }
        }
        cardList = new PeekRecyclerView(context);
        cardList.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cardList.setOverScrollMode(OVER_SCROLL_NEVER);
        cardList.setClipToPadding(false);
        cardList.setClipChildren(false);
        // Eight cached views plus a recycled pool of eight for view type 0 keep the cards near the
        // cursor from being rebuilt while scrolling back and forth.
        cardList.setItemViewCacheSize(8);
        cardList.setHasFixedSize(true);
        cardList.getRecycledViewPool().setMaxRecycledViews(0, MAX_VISIBLE_CARDS * 2);
        cardLayoutManager = new PeekLayoutManager(context);
        cardList.setLayoutManager(cardLayoutManager);
        if (cardSnapHelper == null) {
            cardSnapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        }
        cardSnapHelper.attachToRecyclerView(cardList);
        cardAdapter = new QuoteAdapter();
        cardList.addOnScrollListener(scrollListener);
        cardContainer.addView(cardList);
        updateRecyclerPadding();
        // The adapter is only attached once a card width is known; until then the pre-draw
        // listener keeps trying.
        ensureAdapterAttached();
        installPreDrawListener();
    }

    /**
     * Changes the existing layout params in place without setLayoutParams, so the margins only
     * take effect on the next layout pass.
     */
    private void applyHorizontalMargins() {
        int margin = QuoteTpBaseView.getMagicWindowPadding(context);
        if (margin > 0) {
            LayoutParams params = (LayoutParams) cardContainer.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
    }

    /**
     * Sets 20 dp top, 16 dp plus the store's bottom inset at the bottom, and the
     * dimension-resource value on each side, then lets fold rules override them. setLayoutParams
     * is only called when a margin changed, so calling this from layout callbacks does not keep
     * requesting layout.
     */
    private void updateCardMargins() {
        if (cardContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardContainer.getLayoutParams();
        int bottomInset = ExcerptBackgroundStore.getInstance().getBottomInset();
        int topMargin = ScreenUtils.dpToPx(context, 20f);
        int bottomMargin = ScreenUtils.dpToPx(context, 16f) + bottomInset;
        int sideMargin = context.getResources().getDimensionPixelSize(2131165335);
        int oldTop = params.topMargin;
        int oldBottom = params.bottomMargin;
        int oldLeft = params.leftMargin;
        int oldRight = params.rightMargin;
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        applyFoldMargins(params);
        if (params.topMargin != oldTop || params.bottomMargin != oldBottom
                || params.leftMargin != oldLeft || params.rightMargin != oldRight) {
            cardContainer.setLayoutParams(params);
        }
    }

    /** 半折叠时让卡片避开折痕，只占用折痕一侧的空间。 */
    private void applyFoldMargins(RelativeLayout.LayoutParams params) {
        // Needs a measured view and known fold bounds; otherwise the margins computed by the
        // caller stay.
        if (!WindowLayoutHelper.hasFoldingFeature() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Rect foldBounds = WindowLayoutHelper.getFoldingBounds();
        if (foldBounds == null) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        int sideMargin = context.getResources().getDimensionPixelSize(2131165335);
        if (WindowLayoutHelper.isHalfOpenedVertical()) {
            // Fold bounds are in window coordinates, so the view's window position is subtracted.
            // For example, a view 2000 px tall whose fold starts at 1100 px within it gets a 900
            // px bottom margin, which keeps the cards above the fold.
            int foldTop = foldBounds.top - location[1];
            params.topMargin = ScreenUtils.dpToPx(context, 20f);
            params.bottomMargin = Math.max(0, getHeight() - foldTop);
            params.leftMargin = sideMargin;
            params.rightMargin = sideMargin;
            return;
        }
        if (WindowLayoutHelper.isHalfOpenedHorizontal()) {
            int foldLeft = foldBounds.left - location[0];
            int foldRight = foldBounds.right - location[0];
            int rightSpace = getWidth() - foldRight;
            params.topMargin = ScreenUtils.dpToPx(context, 20f);
            // The cards take the wider side of a side-by-side fold, with ties going left. For
            // example, a 2000 px view with the fold at 980–1020 has 980 px on each side, so the
            // cards go left with a 1020 px right margin.
            if (foldLeft >= rightSpace) {
                params.leftMargin = sideMargin;
                params.rightMargin = Math.max(sideMargin, getWidth() - foldLeft);
                return;
            }
            params.leftMargin = Math.max(sideMargin, foldRight);
            params.rightMargin = sideMargin;
        }
    }

    /**
     * Only notifies a full data change when the adapter was already attached, since a new
     * attachment binds every visible item anyway. The cursor is then clamped into the list, and
     * the view either animates to it or relayouts without animation.
     */
    private void refreshLayout(boolean resetPosition) {
        if (cardList == null || cardAdapter == null) {
            return;
        }
        boolean alreadyAttached = cardList.getAdapter() == cardAdapter;
        updateRecyclerPadding();
        ensureAdapterAttached();
        if (cardList.getAdapter() == null) {
            return;
        }
        if (alreadyAttached) {
            runWithLayoutSuppressed(() -> notifyDataChanged());
        }
        currentIndex = Math.max(0, Math.min(currentIndex, Math.max(0, reviews.size() - 1)));
        if (!reviews.isEmpty()) {
            setTopView(reviews.get(currentIndex));
        }
        needsScrollSync = false;
        if (resetPosition) {
            scrollToCurrent(true);
        } else {
            relayoutCards();
        }
    }

    /**
     * Attaches a single listener that waits until card sizes are known before the adapter goes on.
     */
    private void installPreDrawListener() {
        if (cardList == null || preDrawListener != null) {
            return;
        }
        preDrawListener = () -> onPreDraw();
        cardList.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void removePreDrawListener() {
        if (cardList != null && preDrawListener != null && cardList.getViewTreeObserver().isAlive()) {
            cardList.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = null;
    }

    /**
     * Returning false skips this frame while the card width is still unknown, so no frame is drawn
     * with zero-size cards. Once sizes exist the adapter is attached and the listener removes
     * itself.
     */
    private boolean onPreDraw() {
        if (cardList == null) {
            preDrawListener = null;
            return true;
        }
        if (cardWidth <= 0 || sidePadding < 0) {
            relayoutCards();
        }
        if (cardWidth <= 0) {
            return false;
        }
        ensureAdapterAttached();
        removePreDrawListener();
        return true;
    }

    private void ensureAdapterAttached() {
        if (cardList == null || cardAdapter == null || cardWidth <= 0) {
            return;
        }
        if (cardList.getAdapter() != cardAdapter) {
            cardList.setAdapter(cardAdapter);
        }
    }

    /**
     * Adds three extra holders to the pool once, only in peek mode with a known card width;
     * because holders first reuse the free flip cards, new templates are created beyond those.
     */
    private void prewarmViewPool() {
        if (poolWarmed) {
            return;
        }
        if (cardList == null || cardAdapter == null || cardWidth <= 0 || !peekMode) {
            return;
        }
        RecyclerView.RecycledViewPool pool = cardList.getRecycledViewPool();
        pool.setMaxRecycledViews(0, MAX_VISIBLE_CARDS * 2);
        for (int i = 0; i < MAX_VISIBLE_CARDS - 1; i++) {
            pool.putRecycledView(cardAdapter.createViewHolder(cardList, 0));
        }
        poolWarmed = true;
    }

    /**
     * The -1 side padding marks the cache as empty for onPreDraw; the pool and idle flags are
     * cleared so prewarming can run again for the new list.
     */
    private void resetLayoutCache() {
        lastWidth = 0;
        lastHeight = 0;
        cardWidth = 0;
        cardHeight = 0;
        sidePadding = -1;
        needsScrollSync = false;
        poolWarmed = false;
        idlePrewarmPending = false;
    }

    /**
     * Side padding centres one card slot in the list. For example, a 1200 px list with a 400 px
     * slot gets 400 px of padding on each side, so the snapped card sits in the middle.
     */
    private void updateRecyclerPadding() {
        if (cardList == null) {
            return;
        }
        int width = containerWidth();
        int height = containerHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] dimensions = computeCardDimensions(width, height);
        int innerWidth = cardWidthPlusPadding(dimensions[0]);
        int side = Math.max(0, (width - innerWidth) / 2);
        lastWidth = width;
        lastHeight = height;
        cardWidth = dimensions[0];
        cardHeight = dimensions[1];
        sidePadding = side;
        cardList.setPadding(side, 0, side, 0);
    }

    /**
     * Recomputes card sizes unless the list is scrolling or not measured. The first computation
     * only seeds the cache; later card-size changes rebind all items with layout suppressed. Any
     * size, padding or card change clears needsScrollSync, so the list is scrolled back to the
     * cursor afterwards.
     */
    private void relayoutCards() {
        if (!peekMode || cardList == null) {
            return;
        }
        if (isScrolling()) {
            return;
        }
        int width = containerWidth();
        int height = containerHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] dimensions = computeCardDimensions(width, height);
        int innerWidth = cardWidthPlusPadding(dimensions[0]);
        int side = Math.max(0, (width - innerWidth) / 2);
        boolean seed = cardWidth == 0;
        boolean sizeChanged = width != lastWidth || height != lastHeight;
        boolean cardSizeChanged = dimensions[0] != cardWidth || dimensions[1] != cardHeight;
        boolean paddingChanged = side != sidePadding;
        lastWidth = width;
        lastHeight = height;
        cardWidth = dimensions[0];
        cardHeight = dimensions[1];
        sidePadding = side;
        if (paddingChanged) {
            cardList.setPadding(side, 0, side, 0);
            needsScrollSync = false;
        }
        // Existing holders keep their old card size until rebound, which is why every item is
        // marked changed when the size differs.
        if (!seed && cardSizeChanged && cardAdapter != null && cardAdapter.getItemCount() > 0 && cardList.getAdapter() != null) {
            int expected = cardAdapter.getItemCount();
            runWithLayoutSuppressed(() -> notifyPrefixChanged(expected));
            needsScrollSync = false;
        }
        if (sizeChanged) {
            needsScrollSync = false;
        }
        ensureAdapterAttached();
        scheduleIdlePrewarm();
        if (!needsScrollSync && !reviews.isEmpty() && cardList.getAdapter() != null) {
            scrollToCurrent(false);
        }
    }

    /**
     * Queues prewarming for the next moment the main thread is idle, at most one handler at a
     * time.
     */
    private void scheduleIdlePrewarm() {
        if (poolWarmed || idlePrewarmPending) {
            return;
        }
        if (cardAdapter == null || cardWidth <= 0) {
            return;
        }
        idlePrewarmPending = true;
        Looper.myQueue().addIdleHandler(() -> onIdlePrewarm());
    }

    /**
     * Returning false removes the idle handler after one run; the pool is only warmed once at
     * least three cards are laid out.
     */
    private boolean onIdlePrewarm() {
        idlePrewarmPending = false;
        if (cardList != null && cardList.getChildCount() >= MAX_VISIBLE_CARDS - 1) {
            prewarmViewPool();
        }
        return false;
    }

    private boolean isScrolling() {
        return cardList != null && cardList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Used when a suppressed action is reposted from another thread, so the main-thread run goes
     * through the same depth counting.
     */
    private void runLayoutSafe(Runnable action) {
        runWithLayoutSuppressed(action);
    }

    /** 在主线程执行 action，最外层调用期间暂停 RecyclerView 布局。 */
    private void runWithLayoutSuppressed(Runnable action) {
        // Without a list or adapter there is no layout to suppress, so the action runs directly on
        // the calling thread. Off the main thread it is reposted to the list's queue. The finally
        // block lowers the depth and turns layout back on even if the action throws.
        if (action == null) {
            return;
        }
        if (cardList == null || cardAdapter == null) {
            action.run();
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            cardList.post(() -> runLayoutSafe(action));
            return;
        }
        boolean toggle = suppressDepth == 0;
        if (toggle) {
            cardList.suppressLayout(true);
        }
        suppressDepth++;
        try {
            action.run();
        } finally {
            suppressDepth--;
            if (toggle) {
                cardList.suppressLayout(false);
            }
        }
    }

    /**
     * Moves the list to the clamped cursor, animated or jumping. ignoreScroll only covers the
     * synchronous part; a smooth scroll settles later on the cursor itself, so the idle callback
     * finds no new index. A non-animated call is skipped while the list is moving.
     */
    private void scrollToCurrent(boolean animate) {
        if (!peekMode || cardList == null || cardLayoutManager == null) {
            return;
        }
        if (reviews.isEmpty()) {
            return;
        }
        if (!animate && isScrolling()) {
            return;
        }
        int target = Math.max(0, Math.min(currentIndex, reviews.size() - 1));
        ignoreScroll = true;
        if (animate) {
            cardList.smoothScrollToPosition(target);
        } else {
            cardLayoutManager.scrollToPositionWithOffset(target, 0);
        }
        needsScrollSync = true;
        refreshVisibleHoldersAt(target);
        ignoreScroll = false;
    }

    /**
     * Prefers the list's own measured width; otherwise the container width minus its padding, at
     * least 1, or 0 when the container is not laid out yet.
     */
    private int containerWidth() {
        if (cardList != null && cardList.getWidth() > 0) {
            return cardList.getWidth();
        }
        if (cardContainer == null || cardContainer.getWidth() <= 0) {
            return 0;
        }
        return Math.max(1, cardContainer.getWidth() - cardContainer.getPaddingLeft() - cardContainer.getPaddingRight());
    }

    private int containerHeight() {
        if (cardList != null && cardList.getHeight() > 0) {
            return cardList.getHeight();
        }
        if (cardContainer == null || cardContainer.getHeight() <= 0) {
            return 0;
        }
        return Math.max(1, cardContainer.getHeight() - cardContainer.getPaddingTop() - cardContainer.getPaddingBottom());
    }

    /**
     * Returns {card width, card height, container width, container height}. Before layout it falls
     * back to a 200 dp wide card with the aspect-ratio height and a 1×1 container.
     */
    private int[] cardSizeDimensions() {
        if (cardWidth > 0 && cardHeight > 0) {
            return new int[]{cardWidth, cardHeight, Math.max(lastWidth, 1), Math.max(lastHeight, 1)};
        }
        int width = containerWidth();
        int height = containerHeight();
        if (width <= 0 || height <= 0) {
            int fallback = Math.max(1, ScreenUtils.dpToPx(context, 200f));
            return new int[]{fallback, Math.max(1, Math.round(fallback * CARD_ASPECT_RATIO)), 1, 1};
        }
        return computeCardDimensions(width, height);
    }

    private int cardPadding() {
        return getResources().getDimensionPixelSize(R.dimen.quote_tp_half_width_offset);
    }

    /**
     * For example, with a 30 px card padding, width 1200 and height 500: the width bound is (1200
     * − 60) / 2.85 = 400; 400 × 1.35 = 540 exceeds 500, so the width becomes round(500 / 1.35) =
     * 370 and the height min(round(499.5), 500) = 500.
     */
    private int[] computeCardDimensions(int width, int height) {
        int widthBound = Math.max(1, Math.round((width - cardPadding() * 2) / CARD_SPACING_RATIO));
        int heightFitted = Math.round(widthBound * CARD_ASPECT_RATIO) > height ? Math.round(height / CARD_ASPECT_RATIO) : widthBound;
        int cardWidth = Math.min(heightFitted, widthBound);
        int cardHeight = Math.min(Math.round(cardWidth * CARD_ASPECT_RATIO), height);
        return new int[]{Math.max(1, cardWidth), Math.max(1, cardHeight), width, height};
    }

    private int cardWidthPlusPadding(int cardWidth) {
        return Math.max(1, cardWidth + cardPadding());
    }

    /**
     * Distance of a card's centre from the list centre, measured in card slots. With a 1200 px
     * list and a 400 px slot, a card centred at 1000 px gives (1000 − 600) / 400 = 1.0.
     */
    private float pageOffsetOf(View view) {
        int width = cardWidth > 0 ? cardWidthPlusPadding(cardWidth) : view.getWidth();
        if (width <= 0 || cardList == null) {
            return 0f;
        }
        float center = cardList.getWidth() / 2f;
        float cardCenter = (view.getLeft() + view.getRight()) / 2f;
        return (cardCenter - center) / width;
    }

    // -------------------------------------------------------------------------
    // 卡片尺寸 / 样式
    // -------------------------------------------------------------------------

    private void applyCardSizes() {
        if (peekMode) {
            int[] sizes = cardSizeDimensions();
            setMinCardSizes(sizes[0], sizes[1]);
        } else {
            setMinCardSizes(0, 0);
        }
    }

    private void setMinCardSizes(int width, int height) {
        if (topCard != null) {
            topCard.setMinCardSize(width, height);
        }
        if (nextCard != null) {
            nextCard.setMinCardSize(width, height);
        }
        if (spareCard != null) {
            spareCard.setMinCardSize(width, height);
        }
    }

    /**
     * Only the top card is visible-on-top, flippable and clickable; the spare is hidden, and the
     * top card's listeners are attached again.
     */
    private void resetTopCard() {
        if (spareCard != null) {
            spareCard.setIsTop(false);
            spareCard.setCanFlip(false);
            spareCard.setClickable(false);
            spareCard.setVisibility(GONE);
        }
        if (nextCard != null) {
            nextCard.setIsTop(false);
            nextCard.setCanFlip(false);
            nextCard.setClickable(false);
        }
        if (topCard == null) {
            return;
        }
        topCard.setVisibility(VISIBLE);
        topCard.setIsTop(true);
        topCard.setCanFlip(true);
        topCard.setClickable(true);
        registerCardListeners();
    }

    // -------------------------------------------------------------------------
    // 卡片变换 / 可见卡管理
    // -------------------------------------------------------------------------

    private void refreshVisibleCards() {
        if (cardList == null) {
            return;
        }
        for (int i = 0; i < cardList.getChildCount(); i++) {
            View child = cardList.getChildAt(i);
            RecyclerView.ViewHolder holder = cardList.getChildViewHolder(child);
            if (holder instanceof QuoteAdapter.QuoteViewHolder) {
                ((QuoteAdapter.QuoteViewHolder) holder).quoteView.updateBackground();
            }
        }
    }

    private void refreshVisibleHoldersAt(int selectedPosition) {
        if (cardList == null) {
            return;
        }
        for (int i = 0; i < cardList.getChildCount(); i++) {
            View child = cardList.getChildAt(i);
            RecyclerView.ViewHolder holder = cardList.getChildViewHolder(child);
            if (holder instanceof QuoteAdapter.QuoteViewHolder) {
                applyHolderTransform((QuoteAdapter.QuoteViewHolder) holder);
            }
        }
    }

    /**
     * Uses the measured distance from the centre when laid out, otherwise the index distance from
     * the cursor; a holder without an adapter position is left alone.
     */
    private void applyHolderTransform(QuoteAdapter.QuoteViewHolder holder) {
        if (holder == null) {
            return;
        }
        View itemView = holder.itemView;
        float offset;
        if (itemView.getWidth() > 0 && cardList != null && cardList.getWidth() > 0) {
            offset = pageOffsetOf(itemView);
        } else {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            offset = position - currentIndex;
        }
        applyCardTransform(itemView, holder.quoteView, offset);
    }

    /**
     * Position of the card the snap helper would settle on; falls back to the cursor when there is
     * no list or no snap view.
     */
    private int currentPosition() {
        if (cardList == null || cardLayoutManager == null || cardSnapHelper == null) {
            return currentIndex;
        }
        View snapView = cardSnapHelper.findSnapView(cardLayoutManager);
        if (snapView == null) {
            return currentIndex;
        }
        int position = cardLayoutManager.getPosition(snapView);
        return position == RecyclerView.NO_POSITION ? currentIndex : position;
    }

    private void setTopView(Review review) {
        topReview = review;
    }

    /**
     * Logs topReview on the history thread; the id is unboxed here and the application context is
     * passed instead of the view's context.
     */
    private void recordHistory() {
        Review review = getTopReview();
        if (review == null || review.getId() == null) {
            return;
        }
        int quoteId = review.getId();
        Context appContext = getContext().getApplicationContext();
        HISTORY_EXECUTOR.execute(() -> BrowsingHistory.addQuote(appContext, quoteId));
    }

    /**
     * Refreshes the background preview only when card mode is ready.
     */
    private void stopExcerptPlayback() {
        if (!ExcerptBackgroundStore.getInstance().isCardModeReady()) {
            return;
        }
        ExcerptBackgroundManager.getInstance().refreshPreview();
    }

    /**
     * Commits a move of the peek cursor. In painting mode the gallery is moved by the difference,
     * and if it refuses the list snaps back to the old card. Otherwise, on a forward move each
     * passed review is pushed to the history front, skipping ids already there; going from 2 to 4
     * adds the ids at 2 and then 3, so the one at 3 ends up first. Backward moves add no history
     * and send no swipe event.
     */
    private void moveToIndex(int targetIndex) {
        if (ignoreScroll || !peekMode || targetIndex < 0 || targetIndex >= reviews.size()) {
            return;
        }
        if (targetIndex == currentIndex) {
            setTopView(reviews.get(targetIndex));
            return;
        }
        Review target = reviews.get(targetIndex);
        if (ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            ignoreScroll = true;
            boolean moved = ExcerptBackgroundManager.getInstance().showIndex(targetIndex - currentIndex);
            ignoreScroll = false;
            if (!moved) {
                int prevIndex = currentIndex;
                ignoreScroll = true;
                if (cardList != null && cardLayoutManager != null) {
                    cardLayoutManager.scrollToPositionWithOffset(prevIndex, 0);
                    refreshVisibleHoldersAt(prevIndex);
                }
                ignoreScroll = false;
                return;
            }
            currentIndex = targetIndex;
            setTopView(target);
            appendExcerptReviews();
            return;
        }
        if (targetIndex > currentIndex) {
            for (int i = currentIndex; i < targetIndex; i++) {
                Review passed = reviews.get(i);
                if (passed != null && passed.getId() != null && !historyIds.contains(passed.getId())) {
                    historyIds.add(0, passed.getId());
                }
            }
            ExcerptBackgroundManager.getInstance().refreshPreview();
            MobclickAgent.onEvent(context, "quote_swip");
            RateAppDialog.showRateDialogIfNeeded(context);
        }
        // The queue is rebuilt from the new cursor, so swipes, likes and snapshots see the same
        // next quote as the list.
        currentIndex = targetIndex;
        setTopView(target);
        rebuildPendingFromIndex();
        loadMoreIfNeeded();
        recordHistory();
    }

    /**
     * Appends gallery items beyond the current list length, relying on the list matching the
     * gallery from index 0, then posts the insertion.
     */
    private void appendExcerptReviews() {
        ExcerptGallery gallery = ExcerptBackgroundStore.getInstance().getPaintings();
        int oldSize = reviews.size();
        for (int i = oldSize; i < gallery.getCount(); i++) {
            ExcerptGallery.ExcerptImageItem item = gallery.getItem(i);
            if (item != null) {
                reviews.add(item.toReview());
            }
        }
        notifyItemsInserted(oldSize, reviews.size() - oldSize);
    }

    /**
     * Without a current gallery item nothing changes. In peek mode the list is resynced unless
     * this view is driving the gallery move itself; in flip mode the top card shows the gallery's
     * current item and the next card the one returned by advanceBy(1).
     */
    private void rebindFromStore() {
        ExcerptGallery gallery = ExcerptBackgroundStore.getInstance().getPaintings();
        ExcerptGallery.ExcerptImageItem front = gallery.getCurrent();
        if (front == null) {
            return;
        }
        if (peekMode) {
            if (!ignoreScroll) {
                syncFromGallery();
            }
            refreshCardAppearance(false);
            return;
        }
        if (topCard == null) {
            return;
        }
        Review review = front.toReview();
        applyCardSizes();
        resetTopCard();
        setTopView(review);
        topCard.setTag(review);
        topCard.setReviewWithListener(review, getOnLoadColection());
        ExcerptGallery.ExcerptImageItem next = gallery.advanceBy(1);
        if (nextCard != null && next != null) {
            Review nextReview = next.toReview();
            nextCard.setTag(nextReview);
            nextCard.setReviewWithListener(nextReview, null);
        }
        refreshCardAppearance(false);
    }

    /**
     * Replaces the peek list with the whole gallery and puts the cursor on the gallery's current
     * index, clamped into the list.
     */
    private void syncFromGallery() {
        ExcerptGallery gallery = ExcerptBackgroundStore.getInstance().getPaintings();
        reviews.clear();
        for (int i = 0; i < gallery.getCount(); i++) {
            ExcerptGallery.ExcerptImageItem item = gallery.getItem(i);
            if (item != null) {
                reviews.add(item.toReview());
            }
        }
        currentIndex = Math.max(0, Math.min(gallery.getCurrentIndex(), Math.max(0, reviews.size() - 1)));
        refreshLayout(false);
    }

    // -------------------------------------------------------------------------
    // 卡片容器
    // -------------------------------------------------------------------------

    private void attachCardsToContainer() {
        if (cardContainer == null || topCard == null) {
            return;
        }
        if (topCard.getParent() == cardContainer) {
            return;
        }
        detachFromParent(spareCard);
        detachFromParent(nextCard);
        detachFromParent(topCard);
        cardContainer.removeAllViews();
        cardContainer.addView(spareCard);
        cardContainer.addView(nextCard);
        cardContainer.addView(topCard);
    }

    /**
     * Called after advanceCards swaps the fields: re-adding puts the new top card last, so it
     * draws and takes touches above the new next card.
     */
    private void arrangeCards() {
        if (cardContainer == null || topCard == null || nextCard == null) {
            return;
        }
        detachFromParent(spareCard);
        detachFromParent(nextCard);
        detachFromParent(topCard);
        if (spareCard != null) {
            cardContainer.addView(spareCard);
            spareCard.setVisibility(GONE);
            spareCard.setClickable(false);
        }
        cardContainer.addView(nextCard);
        cardContainer.addView(topCard);
        resetLayoutParams(spareCard);
        resetLayoutParams(nextCard);
        resetLayoutParams(topCard);
    }

    /** 取出一张未挂在其他父视图上的翻页卡片，供横向预览复用。 */
    private QuoteTpBaseView obtainSpareCard() {
        // Takes the first of the top, next and spare cards that is unattached or still in the
        // container; once all three sit in holders it returns null and the adapter creates a new
        // template.
        QuoteTpBaseView[] candidates = {topCard, nextCard, spareCard};
        for (int i = 0; i < 3; i++) {
            QuoteTpBaseView candidate = candidates[i];
            if (candidate != null) {
                ViewParent parent = candidate.getParent();
                if (parent == null || parent == cardContainer) {
                    detachFromParent(candidate);
                    candidate.setVisibility(VISIBLE);
                    candidate.setCanFlip(false);
                    candidate.setIsTop(false);
                    candidate.setExpandFullContent(false);
                    return candidate;
                }
            }
        }
        return null;
    }

    private void resetLayoutParams(View view) {
        if (view == null) {
            return;
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void detachFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Clears the layer, rotation, scale, elevation, translation and alpha that drags or peek
     * transforms left, so a card can be reused in either mode.
     */
    private void resetCardState(View view) {
        if (view == null) {
            return;
        }
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        view.setRotationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setElevation(0f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setTranslationZ(0f);
        view.setRotation(0f);
        view.setAlpha(1f);
    }

    /**
     * Listeners only go on the current top card; advanceCards strips them from the old top before
     * the swap, so the card beneath never reacts to drags or taps.
     */
    private void registerCardListeners() {
        topCard.setOnDismissListener(new ScaleRelativeLayout.FlipListener() {
            @Override
            public void onFlipStart(View view, int side) {
                // Starting a flip only prepares the background preview in flip mode outside
                // painting, and only when card mode is not ready yet.
                if (peekMode || ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
                    return;
                }
                if (!ExcerptBackgroundStore.getInstance().isCardModeReady()) {
                    ExcerptBackgroundManager.getInstance().refreshPreview();
                }
            }

            @Override
            public void onFlipLeft(View view) {
                onSwipeOut(false);
            }

            @Override
            public void onFlipRight(View view) {
                if (ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
                    // The like goes out while the swiped painting card is still the top review.
                    sendLikeRequest();
                    ExcerptBackgroundManager.getInstance().showIndex(1);
                    return;
                }
                onSwipeOut(true);
            }

            // A cancelled drag returns the next card to its resting scale and alpha.
            @Override
            public void onFlipReset(View view) {
                dragging = false;
                dragProgress = 0f;
                updateNextCardAppearance();
            }
        });
        topCard.setOnDragProgressListener((tracking, progress) -> {
            dragging = tracking;
            dragProgress = progress;
            updateNextCardAppearance();
        });
        topCard.setOnPoseListener((progress, fromRight) -> dispatchPoseChange(progress, fromRight));
        topCard.setOnClickListener(v -> {
            launchDetail((Review) v.getTag());
        });
    }

    /**
     * Derives the next card's look from the drag. For example, progress 0.5 gives scale 0.97 + 0.5
     * × 0.03 = 0.985; at rest the scale is 0.97, and the alpha is forced to 0 when the canvas or
     * card mode is ready. A hardware layer is used only while dragging, and the layer type is only
     * changed when it differs.
     */
    private void updateNextCardAppearance() {
        if (peekMode || nextCard == null) {
            return;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        float progress = dragging ? SETTLE_INTERPOLATOR.getInterpolation(dragProgress) : 0f;
        float revealAlpha = ExcerptBackgroundPolicy.revealAlpha(ExcerptBackgroundPolicy.interactionFor(store.getBackgroundMode()), dragging, progress);
        if (!dragging && ExcerptBackgroundPolicy.either(store.isCanvasReady(), store.isCardModeReady())) {
            revealAlpha = 0f;
        }
        nextCard.setAlpha(revealAlpha);
        float scale = 0.97f + (dragging ? dragProgress : 0f) * 0.03f;
        nextCard.setScaleX(scale);
        nextCard.setScaleY(scale);
        int layerType = dragging ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        if (nextCard.getLayerType() != layerType) {
            nextCard.setLayerType(layerType, null);
        }
    }

    private void dispatchPoseChange(float progress, boolean fromRight) {
        if (legacyDragListener != null && topCard != null) {
            legacyDragListener.onDrag(progress, topCard.getWidth(), fromRight);
        }
    }

    /**
     * Clears the inner card's own transform, then transforms the holder. An offset of 0.5 gives
     * scale 0.925, a rotation of about −15.6° (−sin(π/4) × 22), a shift of −6 dp and translationZ
     * 6; ±1 gives 0.85 and ∓22°. The camera distance is at least eight times the larger card side.
     */
    private void applyCardTransform(View holderView, QuoteTpBaseView quoteView, float offset) {
        if (quoteView != null) {
            resetCardState(quoteView);
        }
        if (holderView == null) {
            return;
        }
        float clampedOffset = Math.max(-1f, Math.min(1f, offset));
        float absOfs = Math.abs(clampedOffset);
        float scale = 1f - (1f - CARD_SIDE_SCALE) * absOfs;
        float rotateY = (float) -(Math.sin(clampedOffset * Math.PI * 0.5) * MAX_ROTATION_DEG);
        int width = holderView.getWidth() > 0 ? holderView.getWidth() : cardWidthPlusPadding(cardWidth > 0 ? cardWidth : cardSizeDimensions()[0]);
        int height = holderView.getHeight() > 0 ? holderView.getHeight() : Math.max(cardHeight, 1);
        float density = getResources().getDisplayMetrics().density;
        float cameraDistance = Math.max(Math.max(width, height) * 8f, REFERENCE_WIDTH * density);
        // The unclamped offset decides visibility: cards more than 1.5 slots away are fully
        // transparent and not clickable, so only the centre and its two neighbours show.
        boolean isCenter = Math.abs(offset) < 1.5f;
        holderView.setPivotX(width * 0.5f);
        holderView.setPivotY(height * 0.5f);
        holderView.setCameraDistance(cameraDistance);
        holderView.setScaleX(scale);
        holderView.setScaleY(scale);
        holderView.setRotationY(rotateY);
        holderView.setTranslationX(-clampedOffset * MAX_TRANSLATE_DP * density);
        holderView.setTranslationY(0f);
        holderView.setTranslationZ(12f * (1f - absOfs));
        holderView.setAlpha(isCenter ? 1f : 0f);
        if (quoteView != null) {
            quoteView.setClickable(isCenter);
        }
    }

    /**
     * Sets the same layer type on every attached child; new children pick up the right one at the
     * next scroll-state change.
     */
    private void setPeekTransformLayer(boolean scrolling) {
        if (cardList == null) {
            return;
        }
        int layerType = scrolling ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        for (int i = 0; i < cardList.getChildCount(); i++) {
            cardList.getChildAt(i).setLayerType(layerType, null);
        }
    }

    private void notifyDataChanged() {
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Posting defers the notification until the current layout or scroll callback has finished;
     * the adapter is captured so a notification for a replaced adapter is dropped.
     */
    private void notifyItemsInserted(int start, int count) {
        QuoteAdapter adapter = cardAdapter;
        if (adapter == null || count <= 0) {
            return;
        }
        Runnable notifyInserted = () -> scheduleInsert(adapter, start, count);
        if (cardList != null) {
            cardList.post(notifyInserted);
        } else {
            notifyInserted.run();
        }
    }

    private void scheduleInsert(QuoteAdapter adapter, int start, int count) {
        runWithLayoutSuppressed(() -> notifyItemsInsertedSafe(adapter, start, count));
    }

    private void notifyItemsInsertedSafe(QuoteAdapter adapter, int start, int count) {
        if (cardAdapter != adapter) {
            return;
        }
        int total = cardAdapter.getItemCount();
        // An out-of-range insert or one during a scroll falls back to a full change, since item
        // positions may have shifted since it was posted.
        if (start < 0 || count <= 0 || start + count > total) {
            cardAdapter.notifyDataSetChanged();
        } else if (isScrolling()) {
            cardAdapter.notifyDataSetChanged();
        } else {
            cardAdapter.notifyItemRangeInserted(start, count);
        }
    }

    private void notifyPrefixChanged(int expectedCount) {
        cardAdapter.notifyItemRangeChanged(0, expectedCount);
    }

    /**
     * When card mode is ready the top card gets the active bitmap and the next card the secondary
     * one, and a missing bitmap leaves that card as it was; otherwise both backgrounds are
     * cleared.
     */
    private void applyBackgroundBitmaps() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.isCardModeReady()) {
            Bitmap activeBitmap = store.getActiveBitmap();
            if (topCard != null && activeBitmap != null) {
                topCard.setBackgroundState(false, activeBitmap);
                topCard.updateBackground();
            }
            Bitmap nextBitmap = store.getSecondaryBitmap();
            if (nextCard != null && nextBitmap != null) {
                nextCard.setBackgroundState(false, nextBitmap);
                nextCard.updateBackground();
            }
            return;
        }
        if (topCard != null) {
            topCard.setBackgroundState(false, null);
            topCard.updateBackground();
        }
        if (nextCard != null) {
            nextCard.setBackgroundState(false, null);
            nextCard.updateBackground();
        }
    }

    /**
     * In peek mode only the visible holders' backgrounds are refreshed; flip mode also reapplies
     * the bitmaps and the next card's reveal state.
     */
    public void refreshCardAppearance(boolean forceFromModeChange) {
        if (peekMode) {
            refreshVisibleCards();
            return;
        }
        applyBackgroundBitmaps();
        updateNextCardAppearance();
    }

    private void launchDetail(Review review) {
        if (review == null) {
            return;
        }
        Intent intent;
        // The "TRANS_LAYOUT" preference value 2 selects the second detail activity; every other
        // value opens the default one.
        if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
        intent.putExtra("workId", review.getWork_id());
        intent.putExtra("review", review.getQuote());
        this.context.startActivity(intent);
    }

    /**
     * Pulses the hint from half size and alpha up to full and back over 800 ms, then hides it. The
     * animator is built once and reused, and a running one is left alone.
     */
    private void showHintAnimation() {
        hintImage.setVisibility(VISIBLE);
        if (hintAnimator != null) {
            if (hintAnimator.isRunning()) {
                return;
            }
            hintAnimator.start();
        } else {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f, 0.5f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f, 0.5f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f, 0.5f);
            hintAnimator = ObjectAnimator.ofPropertyValuesHolder(hintImage, scaleX, scaleY, alpha);
            hintAnimator.setDuration(800);
            hintAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hintImage.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hintAnimator.start();
        }
    }

    /**
     * Called through the provider interface and advances the feed as a side effect: peek mode
     * consumes the head and rebuilds the list, flip mode runs a swipe without a like. Returns
     * topReview afterwards.
     */
    @Override
    public Review getCurrentReview() {
        if (peekMode) {
            consumeTopReview();
            clearState();
            showData();
            trackQuoteSwipe(false);
            return getTopReview();
        }
        advanceCards(false);
        return getTopReview();
    }

    /**
     * The quote beneath the top one, fetching one more when the queue is short; null when two
     * quotes still cannot be found.
     */
    @Override
    public Review getPendingReview() {
        if (pendingReviews == null) {
            return null;
        }
        if (pendingReviews.size() < 2) {
            loadFromDb(1);
        }
        if (pendingReviews.size() >= 2) {
            return pendingReviews.get(1);
        }
        return null;
    }

    public void openReviewExternal(Review review) {
        launchDetail(review);
    }

    /**
     * Swaps the flip cards after a swipe. The old top is hidden, reset and stripped of listeners
     * to become the next card, and the old next card is promoted. An empty queue, before or after
     * consuming, rebuilds everything through showData instead.
     */
    private void advanceCards(boolean shouldLike) {
        if (topCard == null || nextCard == null || pendingReviews == null || pendingReviews.isEmpty()) {
            consumeTopReview();
            stopExcerptPlayback();
            showData();
            trackQuoteSwipe(shouldLike);
            return;
        }
        consumeTopReview();
        if (pendingReviews.isEmpty()) {
            loadFromDb(2);
            stopExcerptPlayback();
            showData();
            trackQuoteSwipe(shouldLike);
            return;
        }
        if (pendingReviews.size() < 2) {
            loadFromDb(1);
        }
        QuoteTpBaseView incoming = topCard;
        QuoteTpBaseView outgoing = nextCard;
        incoming.setAlpha(0f);
        resetCardState(incoming);
        incoming.setAlpha(0f);
        incoming.setIsTop(false);
        incoming.setCanFlip(false);
        incoming.setClickable(false);
        incoming.setOnDismissListener(null);
        incoming.setOnDragProgressListener(null);
        incoming.setOnPoseListener(null);
        incoming.setOnClickListener(null);
        resetCardState(outgoing);
        outgoing.setIsTop(true);
        outgoing.setCanFlip(true);
        outgoing.setClickable(true);
        outgoing.setAlpha(1f);
        outgoing.setScaleX(1f);
        outgoing.setScaleY(1f);
        outgoing.setLayerType(View.LAYER_TYPE_NONE, null);
        topCard = outgoing;
        nextCard = incoming;
        arrangeCards();
        registerCardListeners();
        // The promoted card was bound to this review while it was the next card, so only its tag
        // is updated here.
        Review top = pendingReviews.get(0);
        setTopView(top);
        topCard.setTag(top);
        if (getOnLoadColection() != null) {
            getOnLoadColection().onReviewChanged(top);
        }
        if (pendingReviews.size() < 2) {
            loadFromDb(2);
        } else {
            loadFromDb(1);
        }
        if (pendingReviews.size() >= 2) {
            Review next = pendingReviews.get(1);
            nextCard.setTag(next);
            nextCard.setReviewWithListener(next, null);
        }
        dragging = false;
        dragProgress = 0f;
        stopExcerptPlayback();
        applyBackgroundBitmaps();
        updateNextCardAppearance();
        // Without a second quote the next card stays hidden, so no old content shows beneath the
        // top card.
        if (pendingReviews.size() < 2 && nextCard != null) {
            nextCard.setAlpha(0f);
        }
        trackQuoteSwipe(shouldLike);
    }

    /**
     * In painting mode a right swipe likes the shown painting quote before the gallery moves; peek
     * mode consumes the head and rebuilds; flip mode swaps the cards.
     */
    private void onSwipeOut(boolean shouldLike) {
        if (ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            if (shouldLike) {
                sendLikeRequest();
            }
            ExcerptBackgroundManager.getInstance().showIndex(1);
            return;
        }
        if (peekMode) {
            ExcerptBackgroundManager.getInstance().refreshPreview();
            consumeTopReview();
            showData();
            trackQuoteSwipe(shouldLike);
            return;
        }
        advanceCards(shouldLike);
    }

    /**
     * Each swipe sends the analytics event and runs the rating-dialog check; a like is sent after
     * them, once the head has been consumed.
     */
    private void trackQuoteSwipe(boolean shouldLike) {
        MobclickAgent.onEvent(context, "quote_swip");
        RateAppDialog.showRateDialogIfNeeded(context);
        if (shouldLike) {
            sendLikeRequest();
        }
    }

    /** 已登录且收藏模式不为 1 时，通过云函数收藏历史中最近的一条诗句；画作模式下收藏当前画作卡片的诗句。 */
    private void sendLikeRequest() {
        // The head of historyIds is the review most recently consumed. Callers that like a swiped
        // card must therefore run consumeTopReview before reaching here. advanceCards does this
        // before trackQuoteSwipe. Painting cards never enter historyIds: the shown top review is
        // liked instead, so painting callers run this before moving the gallery on.
        Integer quoteId = ExcerptBackgroundStore.getInstance().getBackgroundMode() == ExcerptBackgroundMode.PAINTING
                ? (topReview == null ? null : topReview.getId()) : (historyIds.size() == 0 ? null : historyIds.get(0));
        // Not signed in, collect mode 1 or no quote id (an empty history, or a painting card
        // without a stored review) each skip the cloud call.
        if (LCUser.getCurrentUser() == null || AppPrefs.getDefaultedInt(context, "COLLECT_MODEL") == 1 || quoteId == null) {
            return;
        }
        // The response is read as a map: "existed" shows the already-collected toast, otherwise
        // "succeeded" plays the hint animation; errors show nothing.
        Map<String, Object> map = new HashMap<>();
        map.put("quoteLocalId", quoteId);
        CloudApi.callCloudFunction("likeQuote", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    Map<String, Object> returnMap = (Map<String, Object>) o;
                    Boolean liked = (Boolean) returnMap.get("succeeded");
                    Boolean existed = (Boolean) returnMap.get("existed");
                    if (existed) {
                        ToastUtils.showMessage("已收藏");
                    } else if (liked) {
                        showHintAnimation();
                    }
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // 快照 / 对外访问
    // -------------------------------------------------------------------------

    public ArrayList<Integer> getHistory() {
        // Returns the live list, not a copy, so changes by the caller affect back navigation and
        // likes.
        return historyIds;
    }

    public CollectionListener getOnLoadColection() {
        return onLoadCollection;
    }

    public void setOnLoadColection(CollectionListener listener) {
        this.onLoadCollection = listener;
    }

    /**
     * Shows the given review first (a quote opened from elsewhere); the queue continues after it.
     */
    public void setReViewQuotes(Review review) {
        // clearState empties the peek list, so ensureReviewsLoaded puts the cursor on this review
        // when peek mode rebuilds.
        if (review == null) {
            return;
        }
        pendingReviews.add(0, review);
        clearState();
        topReview = review;
        showData();
    }

    /** The view that shows the top review: the centred card in peek mode, else the top card. */
    public View getTopView() {
        if (peekMode && cardLayoutManager != null) {
            View view = cardLayoutManager.findViewByPosition(currentIndex);
            if (view != null) {
                return view;
            }
        }
        return topCard;
    }

    public Review getTopReview() {
        return topReview;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are found only after inflation, and cardContainer must exist before initialize
        // calls rebuildCards.
        bindViews();
    }

    private void bindViews() {
        cardContainer = findViewById(R.id.quote_fly_layout);
        hintImage = findViewById(R.id.quote_fly_hint);
        initialize(false);
        // Registers listeners here as well as on attach, so background changes reach the view
        // before it is attached.
        ExcerptBackgroundManager.getInstance().setStateListener(excerptListener);
        ExcerptBackgroundManager.getInstance().setReviewProvider(this);
        refreshCardAppearance(false);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers again because onDetachedFromWindow clears the listener, the provider and the
        // ready callback.
        super.onAttachedToWindow();
        WindowLayoutHelper.addListener(screenListener);
        ExcerptBackgroundManager.getInstance().setStateListener(excerptListener);
        ExcerptBackgroundManager.getInstance().setReviewProvider(this);
        XichuangzhuApplication.getInstance().setReadyCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the screen listener and any delayed mode switch so neither runs on a detached
        // view.
        WindowLayoutHelper.removeListener(screenListener);
        cancelPendingApply();
        ExcerptBackgroundManager.getInstance().setStateListener(null);
        ExcerptBackgroundManager.getInstance().setReviewProvider(null);
        XichuangzhuApplication.getInstance().setReadyCallback(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /** 诗词流快照：倒序历史 + 当前待展示队列。 */
    public static final class ReviewSnapshot {
        public final List<Review> reviews;
        /**
         * Position in the list of the current quote, right after the reversed history.
         */
        public final int index;

        ReviewSnapshot(List<Review> reviews, int index) {
            this.reviews = reviews;
            this.index = index;
        }
    }

    /** 横向单列 + 中心焦点 + 两侧邻卡窗口化预览。 */
    private final class PeekLayoutManager extends LinearLayoutManager {
        PeekLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
            setInitialPrefetchItemCount(MAX_VISIBLE_CARDS + 1);
            setItemPrefetchEnabled(true);
        }

        /**
         * The cursor clamped to the items known to this layout pass.
         */
        private int targetPosition(@NonNull RecyclerView.State state) {
            return Math.max(0, Math.min(currentIndex, state.getItemCount() - 1));
        }

        /**
         * Makes sure both neighbours of the selected card exist, placing each one card span to its
         * left or right; when the selected card is not laid out nothing is added.
         */
        private void layoutPeekNeighbors(@NonNull RecyclerView.Recycler recycler,
                                         @NonNull RecyclerView.State state) {
            int targetPosition = targetPosition(state);
            View selectedView = findViewByPosition(targetPosition);
            if (selectedView == null) {
                return;
            }

            // An unmeasured card falls back to the known slot width, or a third of the list width.
            int cardSpan = getDecoratedMeasuredWidth(selectedView);
            if (cardSpan <= 0) {
                cardSpan = cardWidth > 0
                        ? cardWidthPlusPadding(cardWidth)
                        : Math.max(1, getWidth() / 3);
            }
            addPeekView(recycler, state, targetPosition - 1, getDecoratedLeft(selectedView) - cardSpan, true);
            addPeekView(recycler, state, targetPosition + 1, getDecoratedLeft(selectedView) + cardSpan, false);
        }

        private void addPeekView(@NonNull RecyclerView.Recycler recycler,
                                 @NonNull RecyclerView.State state,
                                 int position,
                                 int left,
                                 boolean addFirst) {
            // Out-of-range positions and cards that are already laid out are skipped.
            if (position < 0 || position >= state.getItemCount() || findViewByPosition(position) != null) {
                return;
            }
            try {
                if (position >= state.getItemCount()) {
                    return;
                }
                View view = recycler.getViewForPosition(position);
                if (addFirst) {
                    addView(view, 0);
                } else {
                    addView(view);
                }
                measureChildWithMargins(view, 0, 0);
                int top = getPaddingTop();
                layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        @Override
        protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state,
                                                 @NonNull int[] extraLayoutSpace) {
            // Lays out at least two slots, or the full width, beyond each edge so neighbours
            // already exist when they scroll in; before sizes are known a slot counts as 220 dp.
            int cardSpan = cardWidth > 0 ? cardWidthPlusPadding(cardWidth) : ScreenUtils.dpToPx(context, 220f);
            int extra = Math.max(getWidth(), cardSpan * 2);
            extraLayoutSpace[0] = extra;
            extraLayoutSpace[1] = extra;
        }

        @Override
        public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler,
                                     @NonNull RecyclerView.State state) {
            // Before the base layout, the list jumps to the cursor when its card is missing and
            // nothing is scrolling, so the centre card is always laid out first.
            try {
                if (!state.isPreLayout() && !isScrolling() && state.getItemCount() > 0
                        && findViewByPosition(targetPosition(state)) == null) {
                    scrollToPositionWithOffset(targetPosition(state), 0);
                }
                super.onLayoutChildren(recycler, state);
                // Neighbours and transforms are only applied when the item count matches the list,
                // which skips pre-layout and stale passes.
                if (state.isPreLayout() || state.getItemCount() != reviews.size()) {
                    return;
                }
                layoutPeekNeighbors(recycler, state);
                refreshVisibleHoldersAt(targetPosition(state));
            } catch (IndexOutOfBoundsException exception) {
                // An index error means adapter data and layout disagree; it is logged and layout
                // is requested again on the next frame.
                LogUtils.warn("PeekLinearLayoutManager: layout inconsistency, retry: " + exception);
                if (cardList != null) {
                    cardList.post(cardList::requestLayout);
                }
            }
        }

        @Override
        public void collectAdjacentPrefetchPositions(int targetX, int targetY,
                                                     @NonNull RecyclerView.State state,
                                                     @NonNull RecyclerView.LayoutManager.LayoutPrefetchRegistry collector) {
            // Adds the cursor's neighbours to the default prefetch, so cards on either side of the
            // centre are bound ahead.
            super.collectAdjacentPrefetchPositions(targetX, targetY, state, collector);
            int size = state.getItemCount();
            if (size <= 0) {
                return;
            }
            int center = Math.max(0, Math.min(currentIndex, size - 1));
            if (center > 0) {
                collector.addPosition(center - 1, 0);
            }
            if (center + 1 < size) {
                collector.addPosition(center + 1, 0);
            }
        }

        @Override
        public void collectInitialPrefetchPositions(int adapterItemCount,
                                                    @NonNull RecyclerView.LayoutManager.LayoutPrefetchRegistry collector) {
            // Prefetches the cursor and its existing neighbours when the list first fills.
            if (adapterItemCount <= 0) {
                return;
            }
            int center = Math.max(0, Math.min(currentIndex, adapterItemCount - 1));
            if (center > 0) {
                collector.addPosition(center - 1, 0);
            }
            collector.addPosition(center, 1);
            if (center + 1 < adapterItemCount) {
                collector.addPosition(center + 1, 2);
            }
        }
    }

    /** 横向预览卡片的适配器。 */
    private final class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {
        /** 持有外层容器与其中的诗句卡片。 */
        final class QuoteViewHolder extends RecyclerView.ViewHolder {
            final QuoteTpBaseView quoteView;

            QuoteViewHolder(View itemView, QuoteTpBaseView quoteView) {
                super(itemView);
                this.quoteView = quoteView;
            }
        }

        @Override
        @NonNull
        public QuoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder is a slot-wide, full-height frame with the card centred inside at card
            // size, so padding between slots comes from the frame.
            int[] sizes = cardSizeDimensions();
            int itemWidth = cardWidthPlusPadding(sizes[0]);
            FrameLayout holderRoot = new FrameLayout(parent.getContext());
            holderRoot.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holderRoot.setClipChildren(false);
            holderRoot.setClipToPadding(false);

            // Early holders reuse the free flip cards; later ones get a new card from the saved
            // template.
            QuoteTpBaseView quoteView = obtainSpareCard();
            if (quoteView == null) {
                quoteView = QuoteTpBaseView.createTemplate(
                        AppPrefs.getDefaultedInt(parent.getContext(), "quote_template"),
                        parent.getContext());
            }
            quoteView.setCanFlip(false);
            quoteView.setIsTop(false);
            quoteView.setExpandFullContent(false);
            FrameLayout.LayoutParams quoteParams = new FrameLayout.LayoutParams(sizes[0], sizes[1]);
            quoteParams.gravity = Gravity.CENTER;
            holderRoot.addView(quoteView, quoteParams);
            return new QuoteViewHolder(holderRoot, quoteView);
        }

        @Override
        public void onBindViewHolder(@NonNull QuoteViewHolder viewHolder, int position) {
            Review review = reviews.get(position);
            int[] sizes = cardSizeDimensions();
            int itemWidth = cardWidthPlusPadding(sizes[0]);
            // Layout params are only replaced when the size differs, avoiding a layout request on
            // each bind.
            ViewGroup.LayoutParams holderParams = viewHolder.itemView.getLayoutParams();
            if (holderParams == null) {
                viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (holderParams.width != itemWidth || holderParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                holderParams.width = itemWidth;
                holderParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.itemView.setLayoutParams(holderParams);
            }

            ViewGroup.LayoutParams quoteParams = viewHolder.quoteView.getLayoutParams();
            if (quoteParams == null) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(sizes[0], sizes[1]);
                frameParams.gravity = Gravity.CENTER;
                viewHolder.quoteView.setLayoutParams(frameParams);
            } else if (quoteParams.width != sizes[0] || quoteParams.height != sizes[1]) {
                quoteParams.width = sizes[0];
                quoteParams.height = sizes[1];
                if (quoteParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) quoteParams).gravity = Gravity.CENTER;
                }
                viewHolder.quoteView.setLayoutParams(quoteParams);
            }

            viewHolder.quoteView.setMinCardSize(sizes[0], sizes[1]);
            viewHolder.quoteView.setCanFlip(false);
            viewHolder.quoteView.setIsTop(false);
            viewHolder.quoteView.setExpandFullContent(false);
            viewHolder.quoteView.setTag(review);
            viewHolder.quoteView.setOnClickListener(v -> onCardClick(viewHolder, v));
            // Only the card at the cursor gets the collection listener; the others are bound
            // without it.
            viewHolder.quoteView.setReviewWithListener(review, position == currentIndex ? getOnLoadColection() : null);
            viewHolder.quoteView.updateBackground();
            applyHolderTransform(viewHolder);
        }

        /**
         * Tapping a side card scrolls it to the centre; tapping the centred card opens its detail
         * page.
         */
        private void onCardClick(QuoteViewHolder viewHolder, View view) {
            int adapterPosition = viewHolder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition != currentIndex && cardList != null) {
                cardList.smoothScrollToPosition(adapterPosition);
                return;
            }
            launchDetail((Review) view.getTag());
        }

        @Override
        public void onViewAttachedToWindow(@NonNull QuoteViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Reapplies the transform on attach so a recycled view does not show the pose it had
            // at its old position.
            applyHolderTransform(holder);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }
    }
}
