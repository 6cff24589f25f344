/*
 * Shows one excerpt at a time through FlyBackground or, when ExcerptBackgroundStore reports legacy
 * mode, through a ViewPager2 built on demand in the same host frame, with FlyBackground hidden but
 * still tracking position. In legacy mode refreshLayoutState copies FlyBackground's snapshot into
 * ReviewAdapter, and each user swipe calls FlyBackground.shiftPage so both stay on the same card.
 * The programmaticScroll and updatingPager flags stop each side from echoing the other's moves.
 * Favourite state is flipped at once by toggleCollect and confirmed by cloud calls, and
 * onReviewChanged re-queries it for each new top card. likeRequestSeq lets only the newest reply
 * land. EventBus is registered in onCreateView and unregistered in onDestroyView.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptSubscribeActivity;
import com.daltetec.com.xichuangzhu.poetry.LibraryBrowsingHistoryHubActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteLegacyPrefetch;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryFreeLimit;
import com.daltetec.com.xichuangzhu.poetry.ReviewCardBinder;
import com.daltetec.com.xichuangzhu.poetrycalendar.CardPageTransformer;
import com.daltetec.com.xichuangzhu.poetrycalendar.ClickSoundPlayer;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;
import com.daltetec.com.xichuangzhu.widget.ReadOptionsDialog;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives button clicks through onClick and top-card changes through onReviewChanged, after
 * initViews passes this fragment to FlyBackground.setOnLoadColection.
 */
public class FragmentExcerpt extends Fragment implements View.OnClickListener, FlyBackground.CollectionListener {

    /**
     * Vertical container from the layout; initViews adds pagerHost to it at full size.
     */
    private LinearLayout container;
    private final String TAG = "FragmentExcerpt";
    private FlyBackground flyBackground;
    private ImageView settingsButton;  // 设置
    private ImageView addButton = null;  // 添加摘录
    private ImageView shareButton;  // 分享
    private ImageView searchButton; // 搜索
    private ImageView collectButton; // 收藏
    private TextView collectWord;

    private TextView subscriptionLabel;  // 内容订阅

    private RelativeLayout subscribeRow;  // 订阅行

    // 老版本：用外置的 ViewPager2 逐条展示 Review，并用 CardPageTransformer 做卡片过渡。
    private FrameLayout pagerHost;
    /**
     * Built lazily by ensurePager and dropped by resetPager; null means legacy pager mode is not
     * active, and most pager helpers return early in that case.
     */
    private ViewPager2 viewPager;
    /**
     * Created and cleared together with viewPager, so its list is only valid while a pager exists.
     */
    private ReviewAdapter adapter;
    /**
     * Kept across pager rebuilds; it gets the pager's scroll callbacks and is also forced to idle
     * and re-applied by checkCardLayout.
     */
    private final CardPageTransformer transformer = new CardPageTransformer();
    /**
     * Created on the first swipe that plays a sound while ExcerptLegacySettings has page sound on.
     */
    private ClickSoundPlayer clickSound;
    /**
     * -1 means no page has been selected since the last reset; prefetchAround ignores negative
     * positions.
     */
    private int pagerIndex = -1;              // 外置 ViewPager 当前页
    private boolean programmaticScroll;       // 标记程序化的 setCurrentItem，避免反向触发
    private boolean updatingPager;            // 翻页驱动 FG 期间跳过 refreshLayoutState
    /**
     * checkCardLayout retries at most 5 posted times, and the counter goes back to 0 on success or
     * when it gives up.
     */
    private int retryCount;                   // 卡片布局就绪检测的重试次数
    /**
     * Flipped before the server answers in toggleCollect and put back if the reply reports
     * failure; saved across recreation under "isCollected".
     */
    private boolean collected = false;

    /**
     * True from a like or unlike request until its reply is accepted; while set, toggleCollect
     * ignores further taps.
     */
    private boolean likeInFlight = false;
    /**
     * Quote id of the in-flight like request; onReviewChanged uses it to avoid overwriting the
     * state it just set.
     */
    private Integer pendingLikeId;
    /**
     * Incremented by each like, unlike or check request; a callback whose captured seq is no
     * longer current returns without effect. Example: a toggle on quote 7 takes seq 3, then the
     * top card becomes quote 9 and the check takes seq 4, so the seq 3 reply is dropped.
     */
    private int likeRequestSeq;

    /**
     * Pulls from FlyBackground the reviews whose ids the adapter does not hold yet, appends them
     * after the current items, and prefetches around the current page.
     */
    private void appendHistoryItems() {
        if (flyBackground == null || adapter == null) return;
        List<Review> more = flyBackground.reviewsExcluding(adapter.historyIds());
        if (!more.isEmpty()) {
            adapter.addHistory(more);
            prefetchAround(pagerIndex);
        }
    }

    /**
     * Re-applies the background to the fragment's root view; does nothing once the view is gone.
     */
    private void refreshBackgroundColor() {
        applyBackgroundColor(getView());
    }

    /**
     * Picks one of three colours: the overlay colour in legacy mode, transparent when not legacy
     * and the canvas is ready so whatever is drawn beneath shows through, and lv_bg otherwise.
     */
    private void applyBackgroundColor(View target) {
        if (target == null) return;
        boolean legacy = ExcerptBackgroundStore.getInstance().isLegacy();
        int bg;
        boolean useImage = !legacy && ExcerptBackgroundStore.getInstance().isCanvasReady();
        if (legacy) {
            bg = getResources().getColor(R.color.v3_overlay);
        } else if (useImage) {
            bg = Color.TRANSPARENT;
        } else {
            bg = getResources().getColor(R.color.lv_bg);
        }
        target.setBackgroundColor(bg);
    }

    /**
     * Detaches the pager from pagerHost and forgets the adapter, so the next ensurePager builds
     * both fresh; FlyBackground stays in the host.
     */
    private void resetPager() {
        if (viewPager != null && pagerHost != null) {
            pagerHost.removeView(viewPager);
        }
        viewPager = null;
        adapter = null;
        pagerIndex = -1;
        programmaticScroll = false;
    }

    /**
     * Builds the pager only once per reset. It has a 16dp margin on all sides and clipping turned
     * off, so cards moved by the transformer can draw past the pager's bounds, and it keeps one
     * offscreen page on each side bound for the transformer.
     */
    private void ensurePager() {
        if (viewPager != null) return;
        adapter = new ReviewAdapter();
        viewPager = new ViewPager2(getContext());
        viewPager.setAdapter(adapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);

        int margin = CommonUtils2.dpToPx(getContext(), 16f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        pagerHost.addView(viewPager, lp);

        viewPager.setPageTransformer(transformer);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                transformer.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                transformer.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // 程序化滚动不反向同步
                if (programmaticScroll || flyBackground == null || adapter == null) {
                    // Only the index is recorded here, so jumps made by this code itself or
                    // arriving before setup do not move FlyBackground.
                    pagerIndex = position;
                    return;
                }
                // Pages moved by this selection, e.g. from index 4 to 5 gives 1; a fling can give
                // more than 1.
                int delta = position - pagerIndex;
                // 超出免费阈值：拉回到锚点并提示升级
                if (!PoetryFreeLimit.isWithinFreeLimit(position)) {
                    // The allowed last index depends on how many items the adapter holds. snap
                    // moves FlyBackground from its old index straight to that anchor, so when the
                    // anchor equals the old index nothing shifts.
                    int anchor = PoetryFreeLimit.toPageIndex(adapter.getItemCount());
                    int snap = anchor - pagerIndex;
                    if (snap != 0) {
                        // Set around shiftPage so any refreshLayoutState reached during the shift
                        // returns early instead of rebuilding the adapter.
                        updatingPager = true;
                        flyBackground.shiftPage(snap);
                        updatingPager = false;
                    }
                    // Raised before setCurrentItem so the onPageSelected it triggers only stores
                    // the index; it is lowered in a posted runnable once that callback has run.
                    programmaticScroll = true;
                    pagerIndex = anchor;
                    viewPager.setCurrentItem(anchor, false);
                    viewPager.post(() -> {
                        programmaticScroll = false;
                    });
                    if (getActivity() != null) {
                        IntentRouter.promptVipUpgrade(getActivity(), true, 1);
                    }
                    return;
                }
                pagerIndex = position;
                // 用户翻页：预取相邻 legacy 渲染
                prefetchAround(position);
                // Reselecting the same page needs no FlyBackground move, but the prefetch above
                // has already run.
                if (delta == 0) {
                    return;
                }
                // 在 ViewPager 滚动回调里同步驱动 FG 翻页，不靠 FG 监听
                updatingPager = true;
                // FlyBackground reports how far it really moved, which is less than delta at the
                // first or last card.
                int actualDelta = flyBackground.shiftPage(delta);
                updatingPager = false;
                if (actualDelta != delta) {
                    // 到头了（首/末）：拉回不可继续的部分
                    programmaticScroll = true;
                    // Example: on the last card a swipe gives delta 1 and actualDelta 0, so back
                    // is 1 and the pager returns to position - 1, the page it came from.
                    int back = delta - actualDelta;
                    pagerIndex = position - back;
                    viewPager.setCurrentItem(pagerIndex, false);
                    prefetchAround(pagerIndex);
                    viewPager.post(() -> {
                        programmaticScroll = false;
                    });
                } else if (ExcerptLegacySettings.isPageSoundOn()) {
                    if (clickSound == null) clickSound = new ClickSoundPlayer();
                    clickSound.play();
                }
                // 接近末尾时追加历史里尚未加入的摘录
                if (position >= adapter.getItemCount() - 2) {
                    appendHistoryItems();
                }
            }
        });
    }

    /**
     * Binds the toolbar views and click handlers, then stacks FlyBackground inside a new pagerHost
     * frame inside container. Clipping is turned off on the root, container and host so
     * transformed cards are not cut. It ends with the background colour and refreshLayoutState,
     * which builds the pager at once if legacy mode is on and a top review exists.
     */
    private void initViews(View view) {

        // 初始化订阅文本控件
        subscriptionLabel = view.findViewById(R.id.tv_subscribe);

        subscribeRow = view.findViewById(R.id.rl_subscribe);
        subscribeRow.setOnClickListener(this);

        // Inflated with no parent, so its full-size layout params come from the addView call
        // below.
        flyBackground = (FlyBackground) LayoutInflater.from(getActivity()).inflate(R.layout.fly_background_singal, null);

        addButton = view.findViewById(R.id.iv_add_plus);
        addButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        settingsButton = view.findViewById(R.id.iv_setting);
        settingsButton.setOnClickListener(this);

        shareButton.setVisibility(View.VISIBLE);

        searchButton = view.findViewById(R.id.iv_srarch);
        // Opens search only while the activity is alive and CommonUtils2.checkLoginOrRedirect
        // passes.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = FragmentExcerpt.this.getActivity();
                if (act != null && !act.isFinishing()) {
                    if (CommonUtils2.checkLoginOrRedirect(FragmentExcerpt.this.getContext())) {
                        startActivity(new Intent(FragmentExcerpt.this.getActivity(), SearchAllActivity.class));
                    }
                }
            }
        });

        collectButton = view.findViewById(R.id.iv_collection);
        collectWord = view.findViewById(R.id.iv_collection_word);
        collectButton.setOnClickListener(this);

        container = view.findViewById(R.id.cont);
        // FlyBackground 与外置 ViewPager2 共用一个 host
        pagerHost = new FrameLayout(view.getContext());
        pagerHost.setClipChildren(false);
        pagerHost.setClipToPadding(false);
        container.setClipChildren(false);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(false);
        }
        container.addView(pagerHost, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pagerHost.addView(flyBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // From here FlyBackground can call onReviewChanged on this fragment.
        if (flyBackground != null) flyBackground.setOnLoadColection(this);

        applyBackgroundColor(view);
        refreshLayoutState();
    }

    // 数据替换后核对页码，并重新布置卡片
    private void onPagerSettled(int position) {
        if (viewPager == null) {
            programmaticScroll = false;
            return;
        }
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
        // Fix clip states after settling
        fixClipping();
        // 重新检测卡片布局：找不到当前卡时会重试
        checkCardLayout();
        programmaticScroll = false;
    }

    /**
     * Hands QuoteLegacyPrefetch a copy of the current list and a position; skipped without adapter
     * or context, or before any page is selected.
     */
    private void prefetchAround(int position) {
        if (adapter == null || getContext() == null || position < 0) {
            return;
        }
        QuoteLegacyPrefetch.prefetch(getContext(), adapter.snapshot(), position);
    }

    /**
     * Holds a bare full-size frame; each bind clears it and builds a new card inside it.
     */
    final class ReviewHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        ReviewHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }

    /**
     * Keeps the pager's review list in FlyBackground's snapshot order, followed by appended
     * history. Item ids come from review ids, with stable ids turned on.
     */
    private final class ReviewAdapter extends RecyclerView.Adapter<ReviewHolder> {
        private final List<Review> reviews = new ArrayList<>();

        ReviewAdapter() { setHasStableIds(true); }

        /**
         * Returns a new list, so later adds or replacements here do not change what the caller
         * holds.
         */
        List<Review> snapshot() { return new ArrayList<>(reviews); }

        /**
         * Appends at the end and reports only that range, e.g. 10 items plus 3 notifies positions
         * 10 to 12.
         */
        void addHistory(List<Review> add) {
            if (add == null || add.isEmpty()) return;
            int start = reviews.size();
            reviews.addAll(add);
            notifyItemRangeInserted(start, add.size());
        }

        /**
         * Linear scan for the first review with the given id; -1 for a null id or no match.
         */
        int indexOfId(Integer id) {
            if (id == null) return -1;
            for (int i = 0; i < reviews.size(); i++) {
                Review r = reviews.get(i);
                if (r != null && id.equals(r.getId())) return i;
            }
            return -1;
        }

        /**
         * Ids of all held reviews, skipping null reviews and null ids; appendHistoryItems uses it
         * to exclude what is already paged.
         */
        Set<Integer> historyIds() {
            Set<Integer> set = new HashSet<>();
            for (Review r : reviews) {
                if (r != null && r.getId() != null) set.add(r.getId());
            }
            return set;
        }

        @NonNull
        @Override
        public ReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.setClipChildren(false);
            return new ReviewHolder(frame);
        }

        @Override
        public void onBindViewHolder(@NonNull ReviewHolder holder, int position) {
            CardPageTransformer.resetView(holder.frame);
            Review review = reviews.get(position);
            holder.frame.removeAllViews();
            View card = ReviewCardBinder.createCardWithFlag(holder.frame.getContext(), review, true);
            View.OnClickListener li = v -> onItemClicked(review, v);
            card.setOnClickListener(li);
            ReviewCardBinder.setClickListeners(card, li);
            holder.frame.addView(card, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        private void onItemClicked(Review review, View card) {
            if (flyBackground != null) {
                flyBackground.openReviewExternal(review);
            }
        }

        @Override
        public int getItemCount() { return reviews.size(); }

        @Override
        public long getItemId(int position) {
            Review review = reviews.get(position);
            return review == null || review.getId() == null ? position : review.getId();
        }

        /**
         * True only when sizes match and ids match index by index, with null matching only null;
         * refreshLayoutState uses it to skip a full rebuild.
         */
        boolean sameIds(List<Review> other) {
            if (other == null || other.size() != reviews.size()) return false;
            for (int i = 0; i < reviews.size(); i++) {
                Review a = reviews.get(i);
                Review b = other.get(i);
                Integer idA = a == null ? null : a.getId();
                Integer idB = b == null ? null : b.getId();
                if (idA == null ? idB != null : !idA.equals(idB)) return false;
            }
            return true;
        }

        /**
         * A null list leaves the adapter empty; every item is rebound after the change.
         */
        void replaceReviews(List<Review> list) {
            reviews.clear();
            if (list != null) reviews.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Re-applies no-clip to the pager and to its first child, which ViewPager2 uses as its inner
     * list, since settling can leave them clipped.
     */
    private void fixClipping() {
        if (viewPager == null) return;
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        // ViewPager2 内部 RecyclerView 的 clip 也要关掉，否则越出裁断
        View child = viewPager.getChildAt(0);
        if (child instanceof ViewGroup) {
            ViewGroup inner = (ViewGroup) child;
            inner.setClipChildren(false);
            inner.setClipToPadding(false);
        }
    }

    /**
     * An exception means failure and a non-Map result means success. For an unlike any Map passes.
     * For a like it fails only when "succeeded" is exactly FALSE and "existed" is not TRUE, e.g.
     * {succeeded:false, existed:true} passes, {succeeded:false} fails, and {} passes.
     */
    private boolean checkLikeResult(boolean shouldCollect, Object result, LCException e) {
        if (e != null) return false;
        if (!(result instanceof Map)) return true;
        Map map = (Map) result;
        boolean succ = !shouldCollect || !Boolean.FALSE.equals(map.get("succeeded"))
                || Boolean.TRUE.equals(map.get("existed"));
        return succ;
    }

    /**
     * Rebinds every item, which rebuilds each card from its Review, e.g. after the notes change
     * event 6693.
     */
    private void notifyCardsChanged() {
        ReviewAdapter ad = adapter;
        if (ad != null) {
            ad.notifyItemRangeChanged(0, ad.getItemCount());
        }
    }

    /**
     * Walks the attached children of the pager's inner RecyclerView, the holder frames, and asks
     * ReviewCardBinder to refresh their notes marks; does nothing without a pager.
     */
    private void updateVisibleCards() {
        if (viewPager == null) return;
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) return;
        RecyclerView rv = (RecyclerView) child;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            ReviewCardBinder.refreshReviewNotes(card);
        }
    }

    /**
     * Posts another checkCardLayout for the next frame, up to 5 times in a row; after that, or
     * without a pager, the counter resets and retries stop.
     */
    private void scheduleCardLayoutRetry() {
        if (viewPager == null || retryCount >= 5) {
            retryCount = 0;
            return;
        }

        retryCount++;
        viewPager.post(this::checkCardLayout);
    }

    /**
     * Forces the transformer idle, then places each attached child by its distance from the
     * current page, e.g. current 3 gives the child at position 4 an offset of 1. Children with no
     * width or no adapter position are reset instead. If the current page's child was not found
     * laid out, it retries on a later frame.
     */
    private void checkCardLayout() {
        if (viewPager == null) {
            retryCount = 0;
            return;
        }

        transformer.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);

        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            scheduleCardLayoutRetry();
            return;
        }

        RecyclerView rv = (RecyclerView) child;
        int cur = viewPager.getCurrentItem();
        boolean pending = false;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            int pos = rv.getChildAdapterPosition(v);
            if (v.getWidth() == 0 || pos == RecyclerView.NO_POSITION) {
                CardPageTransformer.resetView(v);
                continue;
            }
            int offset = pos - cur;
            transformer.transformItem(v, offset, pos);
            if (pos == cur) {
                pending = true;
            }
        }
        if (!pending) {
            scheduleCardLayoutRetry();
            return;
        }
        retryCount = 0;
    }

    /**
     * In non-legacy mode it tears down any pager and shows FlyBackground fully. In legacy mode it
     * waits for a top review and for any shift to finish, then hides FlyBackground (invisible, so
     * it still holds its state) and mirrors its snapshot into the pager.
     */
    private void refreshLayoutState() {
        if (pagerHost == null || flyBackground == null || getContext() == null) return;

        if (!ExcerptBackgroundStore.getInstance().isLegacy()) {
            resetPager();
            flyBackground.setVisibility(View.VISIBLE);
            flyBackground.setAlpha(1f);
            return;
        }

        if (updatingPager || flyBackground.getTopReview() == null) return;

        flyBackground.setVisibility(View.INVISIBLE);
        flyBackground.setAlpha(0f);
        ensurePager();
        if (adapter == null) return;

        FlyBackground.ReviewSnapshot snapshot = flyBackground.buildSnapshot();
        if (snapshot.reviews.isEmpty()) return;

        int target = snapshot.index;
        // Same ids on the same page means only the card transforms and prefetch need redoing,
        // avoiding a rebind that would reset all cards.
        if (adapter.sameIds(snapshot.reviews) && viewPager.getCurrentItem() == target) {
            checkCardLayout();
            prefetchAround(target);
            return;
        }

        // Raised before the data swap so selections caused by the swap and the jump do not shift
        // FlyBackground; onPagerSettled clears it on the next frame.
        programmaticScroll = true;
        adapter.replaceReviews(snapshot.reviews);
        pagerIndex = target;
        viewPager.setCurrentItem(target, false);
        prefetchAround(target);
        viewPager.post(() -> onPagerSettled(target));
    }


    /**
     * Shows the saved or unsaved star and label from collected, then tells collectListener.
     * Skipped with no live activity, in which case collected may change without the icon
     * following.
     */
    private void updateCollectIcon() {
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }
        if (collected) {
            collectButton.setImageResource(R.mipmap.star_select);
            collectWord.setText(R.string.excerpt_projector_like_saved);
        } else {
            collectButton.setImageResource(R.mipmap.excerpt_star);
            collectWord.setText(R.string.favorites);

        }
        if (collectListener != null) {

            collectListener.onCollectChanged(collected);

        }


    }

    /**
     * Lets a host observe each favourite-state change that updateCollectIcon shows.
     */
    public interface OnCollectListener {
        void onCollectChanged(Boolean isCollected);
    }

    OnCollectListener collectListener;

    /**
     * Stores the listener that updateCollectIcon calls after each icon update.
     */
    public void setCollectListener(OnCollectListener listener) {
        this.collectListener = listener;
        LogUtils.info("=====================listener:" + collectListener.hashCode());

    }

    /**
     * Sends an errata report for the current top review's work id and quote text; needs a top
     * review.
     */
    public void submitTopReviewErrata() {
        if (flyBackground == null || flyBackground.getTopReview() == null) {
            return;
        }
        PostUtils.submitErrata(getContext(), flyBackground.getTopReview().getWork_id(), flyBackground.getTopReview().getQuote());
    }

    public void resumeBackground() {
        if (flyBackground != null) {
            flyBackground.onResume();
        }
    }

    /**
     * Checks in order: fragment attached, user logged in (else the login screen opens), no request
     * in flight, and a top review with an id. It then flips collected and the icon at once and
     * calls likeQuote or unlikeQuote with the quote's local id.
     */
    public void toggleCollect() {
        if (attachedContext == null) {
            return;
        }
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        if (likeInFlight) {
            return;
        }
        FlyBackground fly = flyBackground;
        if (fly == null || fly.getTopReview() == null) {
            return;
        }
        Review review = fly.getTopReview();
        Integer quoteId = review.getId();
        if (quoteId == null) {
            return;
        }

        likeInFlight = true;
        pendingLikeId = quoteId;
        final int seq = ++likeRequestSeq;
        final boolean nextCollected = !collected;
        collected = nextCollected;
        updateCollectIcon();

        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        String function = nextCollected ? "likeQuote" : "unlikeQuote";

        CloudApi.callFunction(function, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // Drops the reply if a newer request started or the pending quote changed; in that
                // case likeInFlight was already cleared by onReviewChanged. Otherwise a failed
                // reply puts collected back to its value before the tap.
                if (seq != likeRequestSeq || !quoteId.equals(pendingLikeId)) return;
                likeInFlight = false;
                boolean success = checkLikeResult(nextCollected, result, e);
                if (success) {
                    collected = nextCollected;
                } else {
                    collected = !nextCollected;
                }
                updateCollectIcon();
            }
        });
    }

    /**
     * The history FlyBackground keeps, or a new empty list when it does not exist.
     */
    public ArrayList<Integer> getHistoryIds() {
        FlyBackground fly = flyBackground;
        if (fly != null) {
            return fly.getHistory();
        }
        return new ArrayList<>();
    }

    public Review currentReview() {
        FlyBackground fly = flyBackground;
        return fly == null ? null : fly.getTopReview();
    }


    /**
     * Reads the saved subscription list from the file cache, treating a read error like no list.
     * When the first entry has tag "all", or nothing is saved, the label shows 全部 and
     * FlyBackground gets null subscriptions. Otherwise the label is the first entry's name plus 等
     * when there are more, e.g. two entries named X and Y give "X等", and FlyBackground gets the
     * whole list.
     */
    public void loadSubscriptionLabel() {
        List<QuoteSubscription> sels = null;
        try {
            sels = (List<QuoteSubscription>) ObjectFileCache.readObjectFromFile(getContext(), "QUOTE_SUBSCRIBE_SEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sels != null && !sels.isEmpty()) {
            QuoteSubscription sub = sels.get(0);
            LogUtils.debug(TAG, "sub:" + sub);

            if ("all".equals(sub.getTag())) {
                if (subscriptionLabel != null) {
                    subscriptionLabel.setText("全部");
                }
                if (flyBackground != null) {
                    flyBackground.setSubscriptions(null);
                }
            } else {
                if (subscriptionLabel != null) {
                    subscriptionLabel.setText(sub.getName() + (sels.size() > 1 ? "等" : ""));
                }
                if (flyBackground != null) {
                    flyBackground.setSubscriptions(sels);
                }
            }
        } else {
            LogUtils.debug(TAG, "def");
            if (subscriptionLabel != null) {
                subscriptionLabel.setText("全部");
            }
            if (flyBackground != null) {
                flyBackground.setSubscriptions(null);
            }
        }

    }

    /**
     * Asks FlyBackground to load its content again, with true passed to initialize.
     */
    public void reinitializeBackground() {
        if (flyBackground == null) {
            return;
        }
        flyBackground.initialize(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {  // 恢复收藏状态
            collected = savedInstanceState.getBoolean("isCollected", false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "onActivityResult:" + requestCode);
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        if (requestCode == 13) { // 从订阅列表返回
            // Cleared here so onResume does not load the label a second time.
            ExcerptSubscribeActivity.isShowing = Boolean.FALSE;
            loadSubscriptionLabel();
        }else if(requestCode == 14){
            if(resultCode == Activity.RESULT_OK){
                if(CommonUtils2.isMember(LCUser.currentUser())){
                    reinitializeBackground();
                }
            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept until onDetach; toggleCollect refuses to run while it is null.
        attachedContext = context;

    }

    private Context attachedContext = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_plus:
                LCUser user = LCUser.getCurrentUser();
                if (user == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
                    intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                    startActivity(intent);
                }
                break;
            case R.id.iv_collection:
                toggleCollect();
                break;
            case R.id.iv_share:
                if (flyBackground != null) {
                    ExcerptShareActivity.startExcerptShare(getActivity(), flyBackground.getTopReview(), true);
                }
                break;
            case R.id.iv_setting:
                // The options dialog gets the current favourite state, and its actions call back
                // into this fragment.
                ReadOptionsDialog dialog = new ReadOptionsDialog(getActivity(), collected);
                dialog.setListener(new ReadOptionsDialog.ReadOptionsListener() {
                    @Override
                    public void changeFont() {
                        // Both font callbacks reload the app font settings and rebuild the
                        // background so cards use the chosen font.
                        FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                            @Override
                            public void loadComplete() {
                                XichuangzhuApplication.getInstance().loadFontSettings();
                                reinitializeBackground();
                            }

                            @Override
                            public void checkComplete() {
                                XichuangzhuApplication.getInstance().loadFontSettings();
                                reinitializeBackground();
                            }
                        });
                        FontManager.getInstance().openFontSheetByFlag(getActivity(), false);
                    }

                    @Override
                    public void changeTextSize(int textSize) {
                        if (flyBackground != null) {
                            flyBackground.onResume();
                        }
                    }

                    @Override
                    public void collect() {
                        toggleCollect();
                    }

                    @Override
                    public void commitErr() {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            submitTopReviewErrata();
                        }
                    }
                    @Override
                    public void onCancel() {
                        // This fragment handles event 6688 itself in onMessageEvent by opening the
                        // share screen for the top review.
                        EventBus.getDefault().post(new EventModel(6688, null));
                    }

                    @Override
                    public void handPractice() {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            if (flyBackground != null && flyBackground.getTopReview() != null) {
                                String quote = flyBackground.getTopReview().getQuote();
                                IntentRouter.openWritingPractice(getActivity(), quote, false);
                            }
                        }
                    }

                    @Override
                    public void liulan() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            LibraryBrowsingHistoryHubActivity.start(getActivity(), 0);
                        }
                    }

                    @Override
                    public void template() {
                        if (flyBackground != null) {
                            if (flyBackground.getTopReview() != null) {
                                Review review = flyBackground.getTopReview();
                                // Result code 14 is handled in onActivityResult.
                                startActivityForResult(new Intent(getActivity(), QuoteTemplateActivity.class).putExtra("review",review), 14);
                            }
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.rl_subscribe: // 点击订阅按钮
                Intent intent = new Intent(getActivity(), ExcerptSubscribeActivity.class);
                startActivityForResult(intent, 13);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.info("=======FragmentExcerpt==========onCreateView:" + this.hashCode());
        View view = inflater.inflate(R.layout.fragment_excerpt, container, false);
        initViews(view);
        loadSubscriptionLabel();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetPager();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null again so toggleCollect stops acting once detached.
        attachedContext = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventModel eventModel) {
        if (eventModel != null && eventModel.type == 6688) {
            if (getActivity() == null || getActivity().isFinishing() || flyBackground == null) {
                return;
            }
            ExcerptShareActivity.startExcerptShare(getActivity(), flyBackground.getTopReview(), true);
        } else if (eventModel != null && eventModel.type == 6690) {
            boolean showAnim = eventModel.object instanceof Boolean && (Boolean) eventModel.object;
            if (flyBackground != null) {
                flyBackground.refreshCardAppearance(showAnim);
            }
            if (getParentFragment() instanceof MainFragment) {
                ((MainFragment) getParentFragment()).updateBackground(showAnim);
            }
            refreshBackgroundColor();
            refreshLayoutState();
        } else if (eventModel != null && eventModel.type == 6693) {
            // 摘录备注已更新，刷新摘录卡片
            notifyCardsChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.debug(TAG, "onResume");
        // 刷新可见卡片的 notes 标识
        updateVisibleCards();
        if (QuoteTpBaseView.sCalendarFlag) {
            QuoteTpBaseView.sCalendarFlag = false;
            reinitializeBackground();
        }
        if (ExcerptSubscribeActivity.isShowing) {
            ExcerptSubscribeActivity.isShowing = Boolean.FALSE;
            loadSubscriptionLabel();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("isCollected", collected);
        }
    }

    @Override
    public void onReviewChanged(Review review) {
        FlyBackground fly = flyBackground;
        if (review == null || review.getId() == null) {
            return;
        }
        Integer id = review.getId();
        Review top = fly != null ? fly.getTopReview() : null;
        if (top == null || top.getId() == null || !id.equals(top.getId())
                || (likeInFlight && id.equals(pendingLikeId))) {
            return;
        }

        likeInFlight = false;
        pendingLikeId = null;
        refreshLayoutState();

        if (LCUser.getCurrentUser() == null) {  // 没有登录显示未收藏
            collected = false;
            updateCollectIcon();
            return;
        }

        final int seq = ++likeRequestSeq;
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", id);
        CloudApi.callFunction("checkLikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // Ignored if a newer request started, a like for this quote began meanwhile, or
                // the top card has moved on to another quote.
                if (seq != likeRequestSeq || (likeInFlight && id.equals(pendingLikeId))) return;
                FlyBackground current = flyBackground;
                Review currentTop = current != null ? current.getTopReview() : null;
                if (currentTop == null || !id.equals(currentTop.getId())) {
                    return;
                }
                LogUtils.error("coll--" + result);
                // Any non-Boolean result counts as not saved.
                collected = result instanceof Boolean && (Boolean) result;
                updateCollectIcon();
            }
        });
    }

    /**
     * Re-applies the background colour, then has FlyBackground reload all of its content.
     */
    public void relyout() {
        // 刷新背景色并重新布局
        refreshBackgroundColor();
        FlyBackground fly = flyBackground;
        if (fly == null) {
            return;
        }
        fly.reloadAll();
    }
}
