/*
 * Shows a list of quote reviews as swipeable full-screen pages, with liking, sharing, a settings
 * menu, a fullscreen reading mode and timed auto-flipping. The same `reviews` list feeds two
 * hosts. In the legacy style, `cardPager` (a ViewPager2 driven by `ReviewRecyclerAdapter`) is
 * visible. Otherwise `legacyPager` (a ViewPager driven by `ReviewPagerAdapter`, which builds
 * template cards) is. `onCreate` loads the list and picks the start index, and `applyTheme` then
 * decides through `applyViewMode` which pager is visible; `onResume` repeats this through
 * `refreshPager`. Both pagers' selection callbacks write the shared `currentIndex`, which like
 * state, history saving, sharing and the menu actions all read, and they bounce pages past the
 * free limit back with an upgrade prompt.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.chip.Chip;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptCardHScrollView;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLayoutUtils;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetrycalendar.CardPageTransformer;
import com.daltetec.com.xichuangzhu.poetrycalendar.ClickSoundPlayer;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarShare;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStyle;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherThemePickerActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.CloudApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/**
 * 诗词 ViewPager 页面，
 * 旧版样式使用 ViewPager2 承载卡片滑动，其他样式继续沿用 ViewPager。
 */
public class QuoteVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the theme picker; `onActivityResult` matches it to store the chosen themes
     * and reopen the menu.
     */
    private static final int REQUEST_THEME_PICKER = 41027;
    /**
     * Delay in milliseconds before each auto flip, used for the first post in `toggleAutoPlay` and
     * `onStart` and for each re-post from `autoFlipTask`.
     */
    private static final long AUTO_FLIP_INTERVAL_MS = 5000;
    private ViewPager2 cardPager;
    private CardPageTransformer pageTransformer;
    private ClickSoundPlayer audioPlayer;
    /**
     * True while the card view is active; set in `applyViewMode`, and required by the legacy
     * pager's listener before it plays the page sound or forwards scroll events to the
     * transformer.
     */
    private boolean transformEnabled;
    private ReviewRecyclerAdapter recyclerAdapter;
    private ImageView shareButton, likeButton;
    private ViewPager legacyPager;
    private ReviewPagerAdapter legacyAdapter;
    /**
     * Shared data for both adapters and every index lookup; `applyReviewList` replaces it
     * wholesale, after which both adapters are notified.
     */
    private List<Review> reviews;
    /**
     * Position of the page the user is on; written by both pagers' selection callbacks and read by
     * like, share, menu and history code.
     */
    private int currentIndex;
    private List<Integer> likedQuoteIds;
    private String textMode;
    /**
     * Until this is set, `isInReadingFilter` lets every review through, so auto play is not
     * restricted before the liked-quote times have been fetched.
     */
    private boolean likesLoaded;
    private boolean currentLiked;
    /**
     * Set when the theme picker is launched from the menu, so `onActivityResult` knows to show the
     * menu again afterwards.
     */
    private boolean pendingSheetReopen;
    /**
     * Raised around programmatic `setCurrentItem` calls so that the resulting selection callback
     * skips the page-turn sound; history and like state still update.
     */
    private boolean suppressPageSelect;
    /**
     * The card pager ignores `onPageSelected` while this is false. `applyViewMode` clears it
     * before repositioning, and `onCardViewShown` sets it once the view has been shown.
     */
    private boolean isTransitioning;
    private Handler handler = new Handler();
    private boolean fullscreenMode;
    /**
     * Card pager height captured just before fullscreen hides the top bar; `adjustPagerMargins`
     * prefers it over the live height, and leaving fullscreen resets it to 0.
     */
    private int viewPagerHeight;
    private View contentContainer;
    private ImageView autoPlayButton;
    private boolean autoPlaying;
    /**
     * Last position handled by a selection callback; -1 means none yet. A callback for the same
     * position again counts as no real page turn, so no sound plays.
     */
    private int lastSelectedIndex = -1;
    /**
     * Like state keyed by page position, not quote id. That is why `applyReviewList` clears it
     * when the list is replaced. A missing key means the state is unknown and must be fetched.
     */
    private HashMap<Integer, Boolean> likeStates = new HashMap<>();
    /**
     * Holds up to 8 random-background bitmaps keyed by background index (counted per entry, since
     * `sizeOf` is not overridden); cleared on calendar-look events.
     */
    private final android.util.LruCache<Integer, Bitmap> bitmapCache = new android.util.LruCache<>(8);
    private boolean fromCollect = false;
    /**
     * Quote id mapped to the like's creation time in epoch milliseconds, filled from the
     * liked-quotes pages and read by the reading filter.
     */
    private final Map<Integer, Long> likeTimes = new HashMap<>();
    /**
     * Counts re-posts of `alignAutoPlayButton` while the card still has no size; capped at 5 and
     * reset after a successful alignment or a fullscreen change.
     */
    private int overlayRetryCount;
    /**
     * -1 means the card pager's margins have not been captured yet; `captureOriginalMargins` and
     * `restorePagerMargins` treat a negative top margin as that flag.
     */
    private int origMarginStart = -1, origMarginTop = -1, origMarginEnd = -1, origMarginBottom = -1;
    private OnBackPressedCallback backPressedCallback;
    /**
     * Re-posts itself every interval while auto play is on. The second `autoPlaying` check matters
     * because `autoAdvance` can call `stopAutoPlay`, and re-posting after that would restart the
     * flipping.
     */
    private final Runnable autoFlipTask = new Runnable() {
        @Override
        public void run() {
            if (!autoPlaying || isFinishing()) {
                return;
            }
            autoAdvance();
            if (autoPlaying) {
                handler.postDelayed(this, AUTO_FLIP_INTERVAL_MS);
            }
        }
    };

    /**
     * Shows exactly one pager. Card mode turns off child clipping on the surrounding views so
     * content drawn outside a page's bounds stays visible. It clears `isTransitioning` before
     * moving to `currentIndex`, so the selection event from that move is ignored until
     * `onCardViewShown` runs from the posted callback.
     */
    private void applyViewMode(boolean useCards) {
        if (legacyPager == null) return;
        View backgroundArea = findViewById(R.id.excerpt_background);
        View pagerContainer = findViewById(R.id.excerpt_content_container);
        if (useCards) {
            if (backgroundArea instanceof ViewGroup) {
                ((ViewGroup) backgroundArea).setClipChildren(false);
            }
            if (pagerContainer instanceof ViewGroup) {
                ((ViewGroup) pagerContainer).setClipChildren(false);
            }
            // Cleared before `setCurrentItem` below so the card pager's selection callback does
            // not treat this repositioning as a user swipe.
            isTransitioning = false;
            setupPager();
            legacyPager.setVisibility(View.GONE);
            cardPager.setVisibility(View.VISIBLE);
            transformEnabled = true;
            suppressPageSelect = true;
            if (cardPager.getCurrentItem() != currentIndex) {
                cardPager.setCurrentItem(currentIndex, false);
            }
            // Posted so it runs after the now-visible ViewPager2 has gone through layout.
            cardPager.post(QuoteVpActivity.this::onCardViewShown);
        } else {
            isTransitioning = false;
            if (cardPager != null) {
                cardPager.setVisibility(View.GONE);
            }
            legacyPager.setVisibility(View.VISIBLE);
            legacyPager.setPadding(0, 0, 0, 0);
            legacyPager.setClipToPadding(true);
            legacyPager.setClipChildren(true);
            if (backgroundArea instanceof ViewGroup) {
                ((ViewGroup) backgroundArea).setClipChildren(true);
            }
            // Leaving card mode undoes any transformer changes on the legacy pager's current
            // children and drops the transformer, so template pages render untransformed.
            if (transformEnabled) {
                transformEnabled = false;
                for (int i = 0; i < legacyPager.getChildCount(); i++) {
                    CardPageTransformer.resetView(legacyPager.getChildAt(i));
                }
                legacyPager.setPageTransformer(false, null);
            }
        }
    }

    /**
     * Colours, icon tints and the style chip all follow one flag, legacy style or not. The method
     * then ends by switching the visible pager and updating the status bar, so a style change made
     * anywhere takes effect through this one call.
     */
    private void applyTheme() {
        boolean isCard = PoetryFreeLimit.isLegacyStyle(this);
        int bgColor = getResources().getColor(isCard ? R.color.legacy_bg : R.color.excerpt_bg);
        int textColor = getResources().getColor(isCard ? R.color.legacy_text_primary : R.color.white);
        View root = findViewById(R.id.excerpt_background);
        if (root != null) root.setBackgroundColor(bgColor);
        View vpContainer = findViewById(R.id.excerpt_top_bar);
        if (vpContainer != null) vpContainer.setBackgroundColor(bgColor);
        if (legacyPager != null) legacyPager.setBackgroundColor(bgColor);
        if (cardPager != null) cardPager.setBackgroundColor(bgColor);
        ScreenUtils.setLightStatusIcons(this, bgColor);
        tintIcon(R.id.iv_like, textColor);
        tintIcon(R.id.iv_share, textColor);
        tintIcon(R.id.iv_settings, textColor);
        // A position with no cached like state shows as not liked until `refreshLikeState` fetches
        // it.
        boolean liked = Boolean.TRUE.equals(likeStates.get(currentIndex));
        updateLikeIcon(liked);
        Chip styleChip = findViewById(R.id.excerpt_style_chip);
        if (styleChip != null) {
            styleChip.setText(isCard ? R.string.poetry_style_magazine : R.string.poetry_style_bookstrip);
            int chipTintRes = isCard ? R.color.legacy_text_primary : R.color.white;
            styleChip.setTextColor(isCard ? getResources().getColor(chipTintRes) : getResources().getColor(chipTintRes));
            if (isCard) {
                styleChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.legacy_bg_card)));
            } else {
                styleChip.setChipBackgroundColorResource(R.color.excerpt_glass_tint);
            }
        }
        // Must run after the colours are set, because it may build the card pager's adapter, which
        // then draws with the new background.
        applyViewMode(isCard);
        updateStatusBar();
        if (fullscreenMode) {
            updateWindowInsets();
            updateAutoPlayTint();
        }
    }

    /**
     * Re-applies the theme, then re-checks `currentIndex` against the free limit. In the legacy
     * style an index beyond the limit moves to the first hidden page with an upgrade prompt. Both
     * adapters are then notified and both pagers are repositioned to the same index.
     */
    private void refreshPager() {
        if (legacyPager == null) return;
        applyTheme();
        if (legacyAdapter != null && legacyPager != null) {
            boolean wantCards = PoetryFreeLimit.isLegacyStyle(this) &&
                    !PoetryFreeLimit.isWithinFreeLimit(currentIndex);
            int target = resolveAccessiblePosition(currentIndex, wantCards);
            currentIndex = target;
            lastSelectedIndex = target;
            suppressPageSelect = true;
            // The legacy adapter answers `POSITION_NONE` for every page, so this notification
            // rebuilds every page and picks up new fonts, templates and backgrounds.
            legacyAdapter.notifyDataSetChanged();
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
            legacyPager.setCurrentItem(target, false);
            if (cardPager != null) {
                cardPager.setCurrentItem(target, false);
            }
            // Cleared only after both pagers are positioned, so neither selection callback plays
            // the page sound for this programmatic move.
            suppressPageSelect = false;
        }
        refreshLikeState(currentIndex);
        if (fullscreenMode) {
            updateAutoPlayTint();
            if (contentContainer != null) {
                contentContainer.post(QuoteVpActivity.this::updateOverlayLayout);
            }
        }
    }

    /**
     * Child 0 of a ViewPager2 is its internal RecyclerView, whose children are the item frames
     * from `ReviewRecyclerAdapter`. Fonts are re-applied to those frames in place, without
     * rebinding.
     */
    private void refreshCardFonts() {
        if (!PoetryFreeLimit.isLegacyStyle(this) || cardPager == null) return;
        View child = cardPager.getChildAt(0);
        if (!(child instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) child;
        for (int i = 0; i < group.getChildCount(); i++) {
            ReviewCardBinder.applyFonts(group.getChildAt(i));
        }
    }

    /**
     * Pages for the ViewPager host. In the legacy style each page is a `ReviewCardBinder` card;
     * otherwise it is a horizontal scroll view wrapping a quote template sized by
     * `ExcerptLayoutUtils`.
     */
    private class ReviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (reviews == null) return 0;
            return reviews.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes `notifyDataSetChanged` destroy and recreate all
            // pages instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (PoetryFreeLimit.isLegacyStyle(QuoteVpActivity.this)) {
                return createLegacyView(container, position);
            }
            // Template pages are sized from `computeSize`, whose result is read as [width,
            // height]. The card height is fixed to that height while its width wraps its content,
            // and the host is at least one screen wide.
            QuoteTpBaseView.computeMagicWindowPadding(QuoteVpActivity.this);
            int templateId = AppPrefs.getDefaultedInt(QuoteVpActivity.this, "quote_template");
            QuoteTpBaseView template = QuoteTpBaseView.createTemplate(templateId, QuoteVpActivity.this);
            template.setCanFlip(false);
            int[] cardSize = ExcerptLayoutUtils.computeSize(QuoteVpActivity.this);
            int cardHeightPx = cardSize[1];
            int cardWidthPx = cardSize[0];
            template.setExpandFullContent(true);
            template.setMinCardSize(cardWidthPx, cardHeightPx);
            ViewGroup scrollView = (ViewGroup)
                    LayoutInflater.from(QuoteVpActivity.this).inflate(R.layout.v_pager_layout, null);
            ExcerptCardHScrollView hScrollView = (ExcerptCardHScrollView)
                    scrollView.findViewById(R.id.excerpt_card_scroll_view);
            android.widget.FrameLayout templateHost =
                    (android.widget.FrameLayout) scrollView.findViewById(R.id.template_host);
            templateHost.setMinimumWidth(ScreenUtils.getScreenWidth(QuoteVpActivity.this));
            android.widget.FrameLayout.LayoutParams tplParams =
                    new android.widget.FrameLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, cardHeightPx);
            tplParams.gravity = android.view.Gravity.CENTER;
            templateHost.addView(template, tplParams);
            // Once the template knows its size, the scroll view scrolls to its end.
            template.setCardSizeReady(hScrollView::scheduleScrollToEnd);
            Review review = reviews.get(position);
            template.setReview(review);
            QuoteFontHelper.applyFont(template);
            // 背景图
            bindCardBackground(scrollView, template, review, position);
            container.addView(scrollView);
            // The position tag lets `findCurrentPagerView` find the page matching `currentIndex`
            // among the ViewPager's retained children.
            scrollView.setTag(R.id.template_host, Integer.valueOf(position));
            // Tapping the area around the card toggles fullscreen; tapping the card itself opens
            // the work's detail page.
            templateHost.setOnClickListener(v -> onBackgroundTap(v));
            template.setOnClickListener(v -> onCardOpenDetail(position, v));
            // Pages created while already in fullscreen get the same upward shift that
            // `setCardContentShift` applies to existing pages.
            if (fullscreenMode) {
                template.setTranslationY(-getCardOffsetPx());
            }
            return scrollView;
        }

        /**
         * Legacy-style page inside the old ViewPager, tagged with its position under
         * `R.id.quote_iv`. The card and its inner click targets all open the detail page.
         */
        private View createLegacyView(ViewGroup container, int position) {
            Review review = reviews.get(position);
            View view = ReviewCardBinder.createCard(QuoteVpActivity.this, review);
            view.setLayoutParams(new ViewPager.LayoutParams());
            view.setTag(R.id.quote_iv, Integer.valueOf(position));
            View.OnClickListener clickListener = v -> onReviewClick(review, v);
            view.setOnClickListener(clickListener);
            ReviewCardBinder.setClickListeners(view, clickListener);
            container.addView(view);
            return view;
        }

        private void onBackgroundTap(View v) {
            toggleFullscreen();
        }

        private void onCardOpenDetail(int position, View v) {
            openQuoteDetail(reviews.get(position));
        }

        private void onReviewClick(Review review, View view) {
            openQuoteDetail(review);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Adapter for the ViewPager2 card mode. Each item is a bare FrameLayout, and the card inside
     * it is built anew on every bind.
     */
    private final class ReviewRecyclerAdapter extends RecyclerView.Adapter<ReviewRecyclerAdapter.ReviewViewHolder> {

        @Override
        @NonNull
        public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.widget.FrameLayout itemFrame = new android.widget.FrameLayout(parent.getContext());
            itemFrame.setLayoutParams(new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // Clipping is off so the card can draw beyond the frame's bounds.
            itemFrame.setClipChildren(false);
            return new ReviewViewHolder(itemFrame);
        }

        @Override
        public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
            // Recycled holders may still carry the transformer's scale or offset from a previous
            // page, so they are reset before reuse.
            CardPageTransformer.resetView(holder.itemContainer);
            holder.itemContainer.removeAllViews();
            // An out-of-range position leaves an empty frame instead of failing.
            if (reviews == null || position < 0 || position >= reviews.size()) {
                return;
            }
            Review review = reviews.get(position);
            View card = ReviewCardBinder.createCard(QuoteVpActivity.this, review);
            View.OnClickListener clickListener = v -> onItemClick(review, v);
            card.setOnClickListener(clickListener);
            ReviewCardBinder.setClickListeners(card, clickListener);
            holder.itemContainer.addView(card, new android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public int getItemCount() {
            if (reviews == null) return 0;
            return reviews.size();
        }

        private void onItemClick(Review review, View v) {
            openQuoteDetail(review);
        }

        final class ReviewViewHolder extends RecyclerView.ViewHolder {
            final android.widget.FrameLayout itemContainer;

            ReviewViewHolder(android.widget.FrameLayout itemContainer) {
                super(itemContainer);
                this.itemContainer = itemContainer;
            }
        }
    }

    /**
     * Safe to call repeatedly. The transformer and sound player are created once, and the adapter
     * and page callback are attached only on the first call; later calls just turn clipping off
     * again.
     */
    private void setupPager() {
        if (cardPager == null) return;
        if (pageTransformer == null) {
            pageTransformer = new CardPageTransformer();
        }
        if (audioPlayer == null) {
            audioPlayer = new ClickSoundPlayer();
        }
        if (recyclerAdapter != null) {
            disableClipping();
            return;
        }
        recyclerAdapter = new ReviewRecyclerAdapter();
        cardPager.setAdapter(recyclerAdapter);
        cardPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps one page on each side attached, so neighbouring cards exist while the transformer
        // animates a swipe.
        cardPager.setOffscreenPageLimit(1);
        cardPager.setPageTransformer(pageTransformer);
        cardPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageTransformer != null) {
                    pageTransformer.onPageScrolled(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Programmatic moves made while switching into card mode arrive here before
                // `onCardViewShown` has run and are dropped.
                if (!isTransitioning) return;
                // Swiping past the free limit in the legacy style stops auto play and snaps back
                // to the first hidden page without animation, then prompts for an upgrade.
                if (PoetryFreeLimit.isLegacyStyle(QuoteVpActivity.this)
                        && !PoetryFreeLimit.isWithinFreeLimit(position)) {
                    stopAutoPlay();
                    int resetPosition = PoetryFreeLimit.toPageIndex(reviews == null ? 0 : reviews.size());
                    lastSelectedIndex = resetPosition;
                    currentIndex = resetPosition;
                    suppressPageSelect = true;
                    cardPager.setCurrentItem(resetPosition, false);
                    suppressPageSelect = false;
                    IntentRouter.promptVipUpgrade(QuoteVpActivity.this, true, 1);
                    refreshLikeState(resetPosition);
                    return;
                }
                // A real landing is a position different from the last one handled. Re-selecting
                // the same page, or a move made while `suppressPageSelect` is raised, plays no
                // sound.
                boolean realLand = lastSelectedIndex < 0 || position != lastSelectedIndex;
                lastSelectedIndex = position;
                currentIndex = position;
                prefetchAround(position);
                if (realLand && !suppressPageSelect && audioPlayer != null
                        && PoetryCalendarSettings.isPageSoundEnabled()) {
                    audioPlayer.play();
                }
                refreshLikeState(position);
                scheduleHistorySave();
                if (fullscreenMode) {
                    updateAutoPlayTint();
                    if (contentContainer != null) {
                        contentContainer.post(QuoteVpActivity.this::updateOverlayLayout);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageTransformer != null) {
                    pageTransformer.onPageScrollStateChanged(state);
                }
            }
        });
        disableClipping();
    }

    /**
     * Turns clipping off on both the ViewPager2 and its internal RecyclerView (child 0). Both must
     * allow drawing outside bounds for neighbouring cards to show.
     */
    private void disableClipping() {
        if (cardPager == null) return;
        cardPager.setClipChildren(false);
        cardPager.setClipToPadding(false);
        View recyclerView = cardPager.getChildAt(0);
        if (recyclerView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) recyclerView;
            group.setClipChildren(false);
            group.setClipToPadding(false);
        }
    }

    /**
     * Half of 12 dp plus 22 dp, i.e. 17 dp. At a density of 3 that gives (36 + 66) / 2 = 51 px of
     * upward shift for template cards in fullscreen.
     */
    private int getCardOffsetPx() {
        int toolbarHeight = ScreenUtils.dpToPx(this, 12);
        int settingsHeight = ScreenUtils.dpToPx(this, 22);
        return (toolbarHeight + settingsHeight) / 2;
    }

    /**
     * Template mode lookup: returns the template inside the page tagged with `currentIndex`.
     * Returns null when that page is not attached or its host is empty.
     */
    private View findCurrentPagerView() {
        if (legacyPager == null) return null;
        for (int i = 0; i < legacyPager.getChildCount(); i++) {
            View page = legacyPager.getChildAt(i);
            Object pageTag = page.getTag(R.id.template_host);
            if (!(pageTag instanceof Integer) || (int) pageTag != currentIndex) continue;
            View containerTag = page.findViewById(R.id.template_host);
            if (!(containerTag instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) containerTag;
            if (group.getChildCount() > 0) return group.getChildAt(0);
        }
        return null;
    }

    /**
     * Card mode lookup: returns the `R.id.quote_iv` view of the RecyclerView item at
     * `currentIndex`, but only once it has a size. Sharing needs a measured view to capture.
     */
    private View findCurrentLegacyView() {
        if (cardPager == null) return null;
        View recyclerView = cardPager.getChildAt(0);
        if (!(recyclerView instanceof androidx.recyclerview.widget.RecyclerView)) {
            return null;
        }
        androidx.recyclerview.widget.RecyclerView rv =
                (androidx.recyclerview.widget.RecyclerView) recyclerView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            int pos = rv.getChildAdapterPosition(item);
            if (pos != currentIndex) continue;
            View card = item.findViewById(R.id.quote_iv);
            if (card != null && card.getWidth() > 0 && card.getHeight() > 0) {
                return card;
            }
        }
        return null;
    }

    /**
     * Places the auto-play button below the card's bottom-right corner, 12 dp below it, with its
     * right edge kept at least 16 dp inside the container. At a density of 3, with the card's
     * right edge at 900 and the container's right edge at 1080, btnRight = min(900, 1032) = 900
     * and targetX = 834. Translation is adjusted by the difference between the target and the
     * current screen position, so repeated calls settle in the same place.
     */
    private void alignAutoPlayButton() {
        if (!fullscreenMode || contentContainer == null || autoPlayButton == null
                || autoPlayButton.getVisibility() != View.VISIBLE) return;
        // In card mode the whole pager serves as the reference rectangle; in template mode it is
        // the current template.
        View card = isPagerShown() ? cardPager : findCurrentPagerView();
        if (card == null || card.getWidth() == 0 || card.getHeight() == 0) {
            // Before the card is measured the call re-posts itself, at most 5 times, then gives up
            // until the next layout change triggers it.
            if (overlayRetryCount < 5 && contentContainer != null) {
                overlayRetryCount++;
                contentContainer.post(QuoteVpActivity.this::alignAutoPlayButton);
            }
            return;
        }
        overlayRetryCount = 0;
        int buttonSize = ScreenUtils.dpToPx(this, 22);
        int gap = ScreenUtils.dpToPx(this, 12);
        int[] cardXY = new int[2];
        card.getLocationOnScreen(cardXY);
        int[] containerXY = new int[2];
        contentContainer.getLocationOnScreen(containerXY);
        int sideMargin = ScreenUtils.dpToPx(this, 16);
        int btnRight = Math.min(cardXY[0] + card.getWidth(),
                containerXY[0] + contentContainer.getWidth() - sideMargin);
        int targetX = btnRight - buttonSize;
        int targetY = cardXY[1] + card.getHeight() + gap;
        int[] currentXY = new int[2];
        autoPlayButton.getLocationOnScreen(currentXY);
        autoPlayButton.setTranslationX(autoPlayButton.getTranslationX() + targetX - currentXY[0]);
        autoPlayButton.setTranslationY(autoPlayButton.getTranslationY() + targetY - currentXY[1]);
    }

    /**
     * An index can be auto-played only if it is in range, within the free limit when the legacy
     * style is on, and passes the liked-date reading filter.
     */
    private boolean isIndexAvailable(int index) {
        if (reviews == null || index < 0 || index >= reviews.size()) return false;
        if (PoetryFreeLimit.isLegacyStyle(this)
                && !PoetryFreeLimit.isWithinFreeLimit(index)) {
            return false;
        }
        Review review = reviews.get(index);
        return isInReadingFilter(review);
    }

    /**
     * Only the legacy style's free limit moves the index, to `toPageIndex(total)`, and the prompt
     * appears only when `showDialog` is set. Otherwise only negative values are raised to 0;
     * callers apply `clampIndex` for the upper bound.
     */
    private int resolveAccessiblePosition(int index, boolean showDialog) {
        if (PoetryFreeLimit.isLegacyStyle(this)
                && !PoetryFreeLimit.isWithinFreeLimit(index)) {
            int total = (reviews == null) ? 0 : reviews.size();
            int firstHidden = PoetryFreeLimit.toPageIndex(total);
            if (showDialog) {
                IntentRouter.promptVipUpgrade(this, true, 1);
            }
            return firstHidden;
        }
        return Math.max(0, index);
    }

    /**
     * Keeps an index inside the list; returns 0 for an empty or missing list.
     */
    private int clampIndex(int index) {
        if (reviews == null || reviews.isEmpty()) return 0;
        if (index < 0) return 0;
        if (index >= reviews.size()) return reviews.size() - 1;
        return index;
    }

    /**
     * Three cases. With a custom card image, the image goes to the template and the page
     * background view stays hidden. With a wallpaper or random photo that loads, the page view
     * shows it at the photo alpha. Otherwise both show plain colour. Opacities are fractions
     * scaled to 0–255, so 0.6 becomes 153.
     */
    private void bindCardBackground(View scrollView, QuoteTpBaseView template, Review review, int index) {
        ImageView bgView = scrollView.findViewById(R.id.excerpt_card_bg);
        boolean hasCustom = PoetryCalendarSettings.isCardModeAvailable();
        boolean hasWallpaper = PoetryCalendarSettings.isWallpaperOrRandomAvailable();
        int cardOpacity = (int) (PoetryCalendarSettings.getCardOpacity() * 255f);
        int imageAlpha = (int) (PoetryCalendarSettings.getPhotoOpacity() * 255f);
        Bitmap bgBitmap = null;
        if (hasCustom) {
            bgBitmap = PoetryCalendarSettings.getCardBitmap(PoetryCalendarSettings.getCardIndex());
        } else if (hasWallpaper) {
            bgBitmap = (PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM)
                    ? loadCardBackground(review, index) : PoetryCalendarSettings.getWallpaperBitmap();
        }
        if (bgView != null) {
            // Wallpaper mode still falls back to plain colour when no bitmap is available.
            if (hasCustom || !hasWallpaper || bgBitmap == null) {
                bgView.setImageBitmap(null);
                bgView.setVisibility(View.GONE);
                scrollView.setBackgroundColor(getResources().getColor(R.color.excerpt_bg));
            } else {
                bgView.setVisibility(View.VISIBLE);
                bgView.setImageBitmap(bgBitmap);
                bgView.setImageAlpha(imageAlpha);
                scrollView.setBackgroundColor(getResources().getColor(R.color.excerpt_glass_tint));
            }
        }
        if (template != null) {
            Bitmap templateBg = hasCustom ? bgBitmap : null;
            // The template is told it is over a wallpaper only when a wallpaper is in use and no
            // custom card overrides it.
            boolean isWallpaper = hasWallpaper && !hasCustom;
            template.setBackgroundImage(templateBg, imageAlpha, isWallpaper, cardOpacity);
        }
    }

    /**
     * Prefetching is done only in the legacy style.
     */
    private void prefetchAround(int position) {
        if (!PoetryFreeLimit.isLegacyStyle(this)) return;
        QuoteLegacyPrefetch.prefetch(this, reviews, position);
    }

    /**
     * Maps the review and position to a fixed background index, so a page keeps the same random
     * photo, and the share screen gets the same index from `currentBackgroundIndex`. For id 7 at
     * position 2 with 5 backgrounds: 7*31+2 = 219, and 219 mod 5 = 4. `floorMod` keeps the index
     * non-negative even for a negative seed.
     */
    private Bitmap loadCardBackground(Review review, int position) {
        int available = ExcerptBackgroundStore.getInstance().getBackgroundCount();
        if (available <= 0) return null;
        int bgIndex = Math.floorMod(backgroundSeed(review, position), available);
        Bitmap cached = bitmapCache.get(bgIndex);
        // A cached bitmap that has since been recycled is loaded again instead of returned.
        if (cached != null && !cached.isRecycled()) return cached;
        Bitmap bitmap = PoetryCalendarSettings.getRandomBitmap(bgIndex);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapCache.put(bgIndex, bitmap);
        }
        return bitmap;
    }

    /**
     * A missing review or id gives seed 0, so the background then depends on the position alone.
     */
    private static long backgroundSeed(Review review, int position) {
        long seed = review == null || review.getId() == null ? 0L : review.getId();
        return seed * 31L + position;
    }

    private void toggleFullscreen() {
        setFullscreen(!fullscreenMode);
    }

    /**
     * Does nothing when the mode is unchanged. The pager height is captured before the top bar is
     * hidden, because hiding it changes the layout. The back callback is enabled only in
     * fullscreen, so Back leaves fullscreen before it can close the screen.
     */
    private void setFullscreen(boolean fullscreen) {
        if (fullscreenMode == fullscreen) return;
        if (fullscreen && isPagerShown() && cardPager.getHeight() > 0) {
            viewPagerHeight = cardPager.getHeight();
        }
        fullscreenMode = fullscreen;
        if (backPressedCallback != null) backPressedCallback.setEnabled(fullscreen);
        View topBar = findViewById(R.id.excerpt_top_bar);
        if (topBar != null) topBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        if (autoPlayButton != null) {
            autoPlayButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
            if (!fullscreen) {
                autoPlayButton.setTranslationX(0f);
                autoPlayButton.setTranslationY(0f);
            }
        }
        // Leaving fullscreen stops auto play and undoes every fullscreen-only layout change:
        // button offsets, the card pager's margins and the template shift.
        if (!fullscreen) {
            stopAutoPlay();
            viewPagerHeight = 0;
            overlayRetryCount = 0;
            restorePagerMargins();
            setCardContentShift(false);
        } else {
            overlayRetryCount = 0;
            updateAutoPlayTint();
        }
        updateWindowInsets();
        updateStatusBar();
        if (fullscreen && contentContainer != null) {
            // Posted so the overlay is computed after the layout pass caused by hiding the top bar
            // and system bars.
            contentContainer.post(QuoteVpActivity.this::updateOverlayLayout);
        }
    }

    /**
     * Moves every retained template page up by the card offset, or back to 0. Pages created later
     * pick up the shift in `instantiateItem`.
     */
    private void setCardContentShift(boolean shift) {
        if (legacyPager == null) return;
        int baseShift = shift ? -getCardOffsetPx() : 0;
        for (int i = 0; i < legacyPager.getChildCount(); i++) {
            View scrollView = legacyPager.getChildAt(i);
            View templateWrapper = scrollView.findViewById(R.id.template_host);
            if (!(templateWrapper instanceof ViewGroup)) continue;
            ViewGroup wrapper = (ViewGroup) templateWrapper;
            if (wrapper.getChildCount() == 0) continue;
            View template = wrapper.getChildAt(0);
            template.setTranslationY(baseShift);
        }
    }

    private boolean isPagerShown() {
        return cardPager != null && cardPager.getVisibility() == View.VISIBLE;
    }

    /**
     * Card mode repositions the pager through its margins; template mode shifts the templates.
     * Either way the button is aligned one frame later, after the new layout applies.
     */
    private void updateOverlayLayout() {
        if (!fullscreenMode || contentContainer == null) return;
        if (isPagerShown()) {
            adjustPagerMargins();
            cardPager.post(QuoteVpActivity.this::alignAutoPlayButton);
        } else {
            setCardContentShift(true);
            contentContainer.post(QuoteVpActivity.this::alignAutoPlayButton);
        }
    }

    /**
     * Records the card pager's margins only once. A non-negative top margin marks them as
     * captured, so later fullscreen adjustments never overwrite the originals.
     */
    private void captureOriginalMargins() {
        if (origMarginTop >= 0 || cardPager == null) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardPager.getLayoutParams();
        origMarginStart = lp.getMarginStart();
        origMarginTop = lp.topMargin;
        origMarginEnd = lp.getMarginEnd();
        origMarginBottom = lp.bottomMargin;
    }

    /**
     * Does nothing until the margins have been captured, i.e. until fullscreen has adjusted them
     * at least once.
     */
    private void restorePagerMargins() {
        if (cardPager == null || origMarginTop < 0) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardPager.getLayoutParams();
        lp.topMargin = origMarginTop;
        lp.bottomMargin = origMarginBottom;
        lp.setMarginStart(origMarginStart);
        lp.setMarginEnd(origMarginEnd);
        cardPager.setLayoutParams(lp);
    }

    /**
     * Starting removes any pending flip before posting, so only one timer runs. The first flip
     * comes a full interval after the tap.
     */
    private void toggleAutoPlay() {
        if (autoPlaying) {
            stopAutoPlay();
        } else {
            autoPlaying = true;
            if (autoPlayButton != null) {
                autoPlayButton.setImageResource(R.drawable.ic_pause);
                ((TextView) findViewById(R.id.auto_play_word)).setText("暂停");
                updateAutoPlayTint();
            }
            handler.removeCallbacks(autoFlipTask);
            handler.postDelayed(autoFlipTask, AUTO_FLIP_INTERVAL_MS);
        }
    }

    private void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoFlipTask);
        if (autoPlayButton != null) {
            autoPlayButton.setImageResource(R.drawable.ic_play);
            ((TextView) findViewById(R.id.auto_play_word)).setText("自动播放");
            if (fullscreenMode) updateAutoPlayTint();
        }
    }

    /**
     * A list of 0 or 1 reviews never flips. With no available target auto play stops. Only a move
     * to the next page animates; a jump, such as wrapping to the start, is instant. The visible
     * pager's selection callback then updates `currentIndex`.
     */
    private void autoAdvance() {
        if (reviews == null || reviews.size() <= 1) return;
        int target = findNextAvailableIndex(currentIndex);
        if (target < 0) {
            stopAutoPlay();
            return;
        }
        if (target == currentIndex) return;
        boolean smooth = (target == currentIndex + 1);
        if (isPagerShown()) {
            cardPager.setCurrentItem(target, smooth);
        } else if (legacyPager != null) {
            legacyPager.setCurrentItem(target, smooth);
        }
    }

    /**
     * Returns the first available index after `from`. Failing that it returns the first available
     * index, either because `from` itself is no longer available or because wrapping is on.
     * Wrapping is on when the play filter is off or looping is on. With available {1, 3, 5} and
     * from 5: wrap gives 1, no wrap gives -1 and auto play stops. With only {5} and wrap on it
     * returns 5, so `autoAdvance` stays put while the timer keeps running.
     */
    private int findNextAvailableIndex(int from) {
        int count = reviews.size();
        boolean wrap = !FullscreenPlayPrefs.isPlayEnabled()
                || FullscreenPlayPrefs.isPlayLoopEnabled();
        int first = -1;
        for (int i = 0; i < count; i++) {
            if (!isIndexAvailable(i)) continue;
            if (first < 0) first = i;
            if (i > from) return i;
        }
        if (first >= 0 && !isIndexAvailable(from)) return first;
        if (wrap && first >= 0 && first != from) return first;
        if (wrap && first == from) return from;
        return -1;
    }

    /**
     * The legacy style tints the button with the current review's colour; the template style uses
     * white.
     */
    private void updateAutoPlayTint() {
        if (autoPlayButton == null) return;
        int tint;
        if (PoetryFreeLimit.isLegacyStyle(this)) {
            tint = ReviewCardBinder.resolveReviewColor(this, currentReview());
        } else {
            tint = getResources().getColor(R.color.white);
        }
        ImageViewCompat.setImageTintList(autoPlayButton, ColorStateList.valueOf(tint));
    }

    private Review currentReview() {
        if (reviews == null || currentIndex < 0 || currentIndex >= reviews.size()) return null;
        return reviews.get(currentIndex);
    }

    private void tintIcon(int viewId, int color) {
        ImageView icon = findViewById(viewId);
        if (icon != null) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
        }
    }

    /**
     * Every action needs a signed-in user; otherwise the tap opens the login screen and nothing
     * else. The collect button likes the quote when its state is unknown or false.
     */
    @Override
    public void onClick(View v) {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(QuoteVpActivity.this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.iv_collect:
                if (likeStates.get(currentIndex) != null && likeStates.get(currentIndex)) {
                    unlikeQuote(reviews.get(currentIndex).getId());
                } else {
                    likeQuote(reviews.get(currentIndex).getId());
                }
                break;
            case R.id.iv_share:
                if (PoetryFreeLimit.isLegacyStyle(this)) {
                    shareQuote();
                } else {
                    // Template style hands the review and its background index to the share
                    // screen, so the shared image uses the same background.
                    ExcerptShareActivity.startCalendarScopeShareAt(this, reviews.get(currentIndex), currentBackgroundIndex());
                }
                break;
            case R.id.iv_settings:
                showSettingsSheet();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the custom card index, the same random index that `loadCardBackground` computes, 0
     * when a random index cannot be computed, or -1 when neither mode applies.
     */
    private int currentBackgroundIndex() {
        if (PoetryCalendarSettings.isCardModeAvailable()) return PoetryCalendarSettings.getCardIndex();
        if (PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM
                && PoetryCalendarSettings.isWallpaperOrRandomAvailable()) {
            int total = ExcerptBackgroundStore.getInstance().getBackgroundCount();
            if (total > 0 && reviews != null && currentIndex >= 0 && currentIndex < reviews.size()) {
                return Math.floorMod(backgroundSeed(reviews.get(currentIndex), currentIndex), total);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Checks on the UI thread that a measured card and a non-empty quote exist, then loads the
     * work from the database on a background thread. A missing work id becomes 0, which skips the
     * lookup.
     */
    private void shareQuote() {
        View current = findCurrentLegacyView();
        if (current == null || reviews == null
                || currentIndex < 0 || currentIndex >= reviews.size()) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        Review review = reviews.get(currentIndex);
        String quote = review == null ? "" : review.getQuote();
        if (TextUtils.isEmpty(quote)) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        int workId = review.getWork_id() == null ? 0 : review.getWork_id();
        new Thread(() -> QuoteVpActivity.this.shareLegacyReview(workId, review, quote),
                "quote-legacy-share").start();
    }

    /**
     * Runs off the main thread. When the stored work gives no info line, one is built from the
     * review's dynasty, author and work fields.
     */
    private void shareLegacyReview(int workId, Review review, String quote) {
        Works work = workId > 0
                ? new WorksDao(getApplicationContext()).findWorkById(String.valueOf(workId))
                : null;
        String meta = PoetryCalendarShare.buildWorkInfo(work);
        if (TextUtils.isEmpty(meta)) {
            meta = PoetryCalendarShare.joinWorkInfo(
                    StringUtils.trimOrEmpty(review.getDynasty()),
                    StringUtils.trimOrEmpty(review.getAuthor()),
                    StringUtils.trimOrEmpty(review.getWork()));
        }
        String finalMeta = meta;
        runOnUiThread(() -> QuoteVpActivity.this.showShareDialog(work, finalMeta, quote));
    }

    /**
     * Looks the card up again on the UI thread and checks that the activity is still alive.
     * Sharing needs a stored work, so a review without one fails here even with an info line.
     */
    private void showShareDialog(Works work, String meta, String quote) {
        if (isFinishing() || isDestroyed()) return;
        View card = findCurrentLegacyView();
        if (card == null || work == null || TextUtils.isEmpty(meta)) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        PoetryCalendarShare.shareWorkWithCaption(
                QuoteVpActivity.this, card, work, quote, meta);
    }

    /**
     * Opens the popup anchored at the settings button; `fromCollect` is passed through. Each
     * callback below maps a menu entry to an action on the current review.
     */
    private void showSettingsSheet() {
        if (isFinishing()) return;
        if (shareButton == null) return;
        PoetryMenuPopup.showMenuPopup(
                this, shareButton, new PoetryMenuPopup.MenuCallback() {
                    @Override
                    public void onPlayToggle() {
                        // Opens the font picker for the quote font group; the choice is handled by
                        // `onFontSelected`.
                        FontManager.getInstance()
                                .showFontPicker(QuoteVpActivity.this, QuoteFontHelper.getFontGroup(QuoteVpActivity.this),
                                        font -> onFontSelected(font));
                    }

                    @Override
                    public void onPlayLoopToggle() {
                        // Marks the menu for reopening and opens the theme picker;
                        // `onActivityResult` stores the chosen themes and shows the menu again.
                        pendingSheetReopen = true;
                        startActivityForResult(
                                PoetryWeatherThemePickerActivity
                                        .createIntent(QuoteVpActivity.this,
                                                PoetryCalendarSettings.getLegacyThemes(QuoteVpActivity.this)),
                                REQUEST_THEME_PICKER);
                    }

                    @Override
                    public void onCopyText() {
                        Review review = reviews.get(currentIndex);
                        PostUtils.submitErrata(QuoteVpActivity.this,
                                review.getWork_id(), review.getQuote());
                    }

                    @Override
                    public void onOpenArticle() {
                        Review review = reviews.get(currentIndex);
                        IntentRouter.openWritingPractice(QuoteVpActivity.this,
                                review.getQuote(), false);
                    }

                    @Override
                    public void onShareImage() {
                        Intent intent = new Intent(QuoteVpActivity.this, AddQuoteActivity.class);
                        intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                        startActivity(intent);
                    }

                    // Saves the font and re-applies it to the visible legacy card right away, then
                    // rebinds the remaining pages through whichever adapters exist.
                    private void onFontSelected(Font font) {
                        QuoteFontHelper.saveFont(QuoteVpActivity.this, font);
                        if (PoetryFreeLimit.isLegacyStyle(QuoteVpActivity.this)) {
                            ReviewCardBinder.applyFonts(findCurrentLegacyView());
                            if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
                        }
                        if (legacyAdapter != null) legacyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFavorite() {
                        refreshPager();
                    }

                    @Override
                    public void onDismissMenu() {
                        Review review = reviews.get(currentIndex);
                        // Opens the template picker with request code 14; the result is handled in
                        // `onActivityResult`.
                        startActivityForResult(new Intent(QuoteVpActivity.this,
                                QuoteTemplateActivity.class).putExtra("review", review), 14);
                    }

                    @Override
                    public void onRefresh() {
                        legacyAdapter.notifyDataSetChanged();
                    }
                }, fromCollect);
    }

    /**
     * Theme picker results are saved only on `RESULT_OK` with data, but the menu reopens whatever
     * the result. It is posted to the button rather than shown immediately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_THEME_PICKER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> selected = data.getStringArrayListExtra("selectedRaws");
                if (selected != null) {
                    PoetryCalendarSettings.setLegacyThemes(this, selected);
                }
            }
            if (pendingSheetReopen) {
                pendingSheetReopen = false;
                if (shareButton != null) {
                    shareButton.post(QuoteVpActivity.this::showSettingsSheet);
                }
            }
        } else if (requestCode == 14) {
            // A successful template pick rebuilds the template pages for members and sets the
            // shared calendar flag on `QuoteTpBaseView`.
            if (resultCode == RESULT_OK) {
                if (CommonUtils2.isMember(LCUser.currentUser())) {
                    legacyAdapter.notifyDataSetChanged();
                    QuoteTpBaseView.sCalendarFlag = true;
                }
            }
        }
    }

    /**
     * Debounces the history write by 500 ms, so quick swipes record only the page the user stops
     * on.
     */
    private void scheduleHistorySave() {
        LogUtils.e("saveHistory--");
        handler.removeCallbacks(saveHistoryTask);
        handler.postDelayed(saveHistoryTask, 500);
    }

    /**
     * Reacts only to events of type 6692. A "textSize" payload re-applies fonts in place; any
     * other payload clears the background cache and rebuilds the pages so new backgrounds load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarLook(EventModel em) {
        if (em != null && 6692 == em.type) {
            if ("textSize".equals(em.object)) {
                refreshCardFonts();
            } else {
                bitmapCache.evictAll();
                refreshPager();
            }
        }
    }

    /**
     * Fetches liked quotes 50 per page and recurses until a page comes back short. For 120 likes,
     * pages 1 and 2 return 50 each and page 3 returns 20, which ends the loop. An error or empty
     * page also ends it, and the filter then works with whatever times were cached.
     */
    private void loadLikedQuotesPage(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 50);
        CloudApi.callFunctionForList("getLikedQuotes", params,
                new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (isFinishing() || isDestroyed()) return;
                if (e != null || list == null || list.isEmpty()) {
                    likesLoaded = true;
                    return;
                }
                for (LCObject like : list) {
                    cacheLikeTime(like);
                }
                if (list.size() < 50) {
                    likesLoaded = true;
                } else {
                    loadLikedQuotesPage(page + 1);
                }
            }
        });
    }

    /**
     * Skips entries without a positive quote id or a creation time.
     */
    private void cacheLikeTime(LCObject like) {
        if (like == null) return;
        int quoteId = like.getInt("quoteId");
        Date createdAt = like.getCreatedAt();
        if (quoteId > 0 && createdAt != null) {
            likeTimes.put(quoteId, createdAt.getTime());
        }
    }

    /**
     * With the play filter off, or before likes have loaded, everything passes. Otherwise a review
     * passes only if it was liked in the selected year and, unless the selected month is 0, in
     * that month. `Calendar.MONTH` counts from 0, hence the +1.
     */
    private boolean isInReadingFilter(Review review) {
        if (!FullscreenPlayPrefs.isPlayEnabled() || !likesLoaded) {
            return true;
        }
        if (review == null || review.getId() == null) {
            return false;
        }
        Long likeTime = likeTimes.get(review.getId());
        if (likeTime == null) return false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(likeTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        if (year != FullscreenPlayPrefs.getPlayYear()) return false;
        int selectedMonth = FullscreenPlayPrefs.getPlayMonth();
        return selectedMonth == 0 || month == selectedMonth;
    }

    /**
     * Returns the position of the review with that id. When none matches it falls back to the
     * "position" extra: negative values become 0 and values past the end become the last index. An
     * empty list gives 0.
     */
    private int findReviewIndex(int quoteId) {
        if (reviews == null || reviews.isEmpty()) return 0;
        for (int i = 0; i < reviews.size(); i++) {
            Review review = reviews.get(i);
            if (review != null && review.getId() != null && review.getId() == quoteId) {
                return i;
            }
        }
        int pos = getIntent().getIntExtra("position", 0);
        if (pos < 0) return 0;
        return Math.min(pos, reviews.size() - 1);
    }

    /**
     * The "TRANS_LAYOUT" preference value 2 selects `PoetryDetSecActivity`; any other value opens
     * `PoetryDetailAct`. Both receive the work id and the quote text.
     */
    private void openQuoteDetail(Review review) {
        if (review == null) return;
        final Intent intent;
        if (AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT") == 2) {
            intent = new Intent(QuoteVpActivity.this, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(QuoteVpActivity.this, PoetryDetailAct.class);
        }
        intent.putExtra("workId", review.getWork_id());
        intent.putExtra("review", review.getQuote());
        startActivity(intent);
    }

    /**
     * Light status bar icons are used only in template-style fullscreen over a wallpaper or random
     * photo. In every other case the background colour is set again to match the style.
     */
    private void updateStatusBar() {
        boolean wantLight = fullscreenMode && !PoetryFreeLimit.isLegacyStyle(this)
                && PoetryCalendarSettings.isWallpaperOrRandomAvailable();
        ThemeHelper.applyImmersiveStatusBar(this, wantLight);
        if (!wantLight) {
            View backgrounds = findViewById(R.id.excerpt_background);
            if (backgrounds != null) {
                boolean isCard = PoetryFreeLimit.isLegacyStyle(this);
                backgrounds.setBackgroundColor(getResources().getColor(
                        isCard ? R.color.legacy_bg : R.color.excerpt_bg));
            }
        }
    }

    /**
     * In fullscreen both system bars are hidden with behaviour constant 2; otherwise they are
     * shown again.
     */
    private void updateWindowInsets() {
        android.view.Window window = getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller == null) return;
        if (fullscreenMode) {
            controller.setSystemBarsBehavior(2);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Serves cached state without a network call. Otherwise it asks the cloud function and caches
     * a Boolean answer under this position. The icon changes only if the user is still on that
     * page. A non-Boolean answer shows "not liked" without caching, so the next visit asks again.
     */
    private void refreshLikeState(int position) {
        if (LCUser.getCurrentUser() == null) return;
        if (likeStates.get(position) != null) {
            currentLiked = likeStates.get(position);
            updateLikeIcon(currentLiked);
            return;
        }
        if (reviews == null || position < 0 || position >= reviews.size()) return;
        Review review = reviews.get(position);
        if (review == null) return;
        Map<String, Object> checkParams = new HashMap<>();
        checkParams.put("quoteLocalId", review.getId());
        CloudApi.callFunction("checkLikeQuote", checkParams,
                new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                LogUtils.e("coll--" + object);
                if (object instanceof Boolean) {
                    boolean isLiked = (Boolean) object;
                    likeStates.put(position, isLiked);
                    if (position == currentIndex) {
                        currentLiked = isLiked;
                        updateLikeIcon(isLiked);
                    }
                } else {
                    if (position == currentIndex) {
                        updateLikeIcon(false);
                    }
                }
            }
        });
    }

    /**
     * Swaps the heart icon and label. A liked quote in system night mode takes the primary colour;
     * every other case uses the style's text colour.
     */
    private void updateLikeIcon(boolean liked) {
        if (likeButton == null) return;
        likeButton.setImageResource(liked ? R.drawable.ic_red_heart : R.drawable.ic_heart);
        ((TextView) findViewById(R.id.quote_like_word)).setText(liked ? "已收藏" : "收藏");
        boolean night = NightModeUtils.isSystemNightOn(this);
        int tint;
        if (liked && night) {
            tint = getResources().getColor(R.color.primary);
        } else {
            tint = PoetryFreeLimit.isLegacyStyle(this) ? getResources().getColor(R.color.legacy_text_primary) : getResources().getColor(R.color.white);
        }
        ImageViewCompat.setImageTintList(likeButton, ColorStateList.valueOf(tint));
    }

    /**
     * The position is captured at tap time, so the result is stored for the page that was liked
     * even if the user has swiped away. A failed call changes nothing.
     */
    private void likeQuote(int quoteId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        final int position = currentIndex;
        CloudApi.callFunction("likeQuote", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, LCException e) {
                        if (e == null) {
                            Map<String, Object> map = (Map<String, Object>) object;
                            Boolean result = (Boolean) map.get("succeeded");
                            Boolean existed = (Boolean) map.get("existed");
                            if (existed) {
                                ToastUtils.showMessage("已收藏");
                            } else if (result) {
                                ToastUtils.showMessage("收藏成功");
                            }
                            likeStates.put(position, true);
                            if (position == currentIndex) {
                                currentLiked = true;
                                updateLikeIcon(true);
                            }
                        }
                    }
                });
    }

    /**
     * On success the unlike is stored under the position that is current when the response
     * arrives, and the icon is cleared.
     */
    private void unlikeQuote(int quoteId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        CloudApi.callFunction("unlikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e != null) return;
                likeStates.put(currentIndex, false);
                currentLiked = false;
                updateLikeIcon(false);
            }
        });
    }

    /**
     * Remembers the current quote's id (0 if none) so the same quote stays selected after the list
     * is replaced. The id list is copied before being handed to the background thread.
     */
    private void loadExpandedLikes(final List<Integer> likedIds) {
        if (likedIds == null || likedIds.isEmpty() || isFinishing() || isDestroyed()) {
            return;
        }
        int currentId = reviews != null && currentIndex >= 0 && currentIndex < reviews.size()
                && reviews.get(currentIndex) != null && reviews.get(currentIndex).getId() != null
                ? reviews.get(currentIndex).getId() : 0;
        List<Integer> sorted = new ArrayList<>(likedIds);
        new Thread(() -> QuoteVpActivity.this.sortLikedReviews(sorted, currentId),
                "quote-expand-likes").start();
    }

    /**
     * The database returns reviews in its own order, so they are re-sorted into the order of the
     * liked ids; unknown or null ids go last. With ids [9, 4, 7] and a database result [4, 7, 9],
     * the map gives 9→0, 4→1, 7→2 and the result is [9, 4, 7].
     */
    private void sortLikedReviews(List<Integer> likedIds, int currentId) {
        List<Review> fullList = new ReviewDao(this).findByIds(likedIds);
        if (fullList == null || fullList.isEmpty()) return;
        Map<Integer, Integer> idMap = new HashMap<>();
        for (int i = 0; i < likedIds.size(); i++) {
            idMap.put(likedIds.get(i), i);
        }
        Collections.sort(fullList, (r1, r2) -> {
            int i1 = r1 != null && r1.getId() != null ?
                    idMap.getOrDefault(r1.getId(), Integer.MAX_VALUE) : Integer.MAX_VALUE;
            int i2 = r2 != null && r2.getId() != null ?
                    idMap.getOrDefault(r2.getId(), Integer.MAX_VALUE) : Integer.MAX_VALUE;
            return Integer.compare(i1, i2);
        });
        runOnUiThread(() -> QuoteVpActivity.this.applyReviewList(fullList, currentId));
    }

    /**
     * Swaps in the new list and clears the position-keyed like cache, whose keys no longer apply.
     * It then re-finds the remembered quote by id without an upgrade prompt and repositions both
     * pagers with the sound suppressed.
     */
    private void applyReviewList(List list, int currentId) {
        if (isFinishing() || isDestroyed() || legacyPager == null || legacyAdapter == null) {
            return;
        }
        reviews = (List<Review>) list;
        likeStates.clear();
        currentIndex = resolveAccessiblePosition(findReviewIndex(currentId), false);
        suppressPageSelect = true;
        legacyAdapter.notifyDataSetChanged();
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        legacyPager.setCurrentItem(currentIndex, false);
        if (cardPager != null) {
            cardPager.setCurrentItem(currentIndex, false);
        }
        suppressPageSelect = false;
        prefetchAround(currentIndex);
        refreshLikeState(currentIndex);
        scheduleHistorySave();
    }

    /**
     * Like `loadLikedQuotesPage`, but it also collects every quote id across pages. However the
     * paging ends (short page, empty page or error), it hands the collected ids to
     * `loadExpandedLikes`, which ignores an empty list.
     */
    private void loadLikedIds(final int page, final List<Integer> accumulated) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 50);
        CloudApi.callFunctionForList("getLikedQuotes", params,
                new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (isFinishing() || isDestroyed()) return;
                if (e != null || list == null || list.isEmpty()) {
                    likesLoaded = true;
                    loadExpandedLikes(accumulated);
                    return;
                }
                for (LCObject like : list) {
                    if (like == null) continue;
                    accumulated.add(like.getInt("quoteId"));
                    cacheLikeTime(like);
                }
                if (list.size() < 50) {
                    likesLoaded = true;
                    loadExpandedLikes(accumulated);
                } else {
                    loadLikedIds(page + 1, accumulated);
                }
            }
        });
    }

    /**
     * Adds the current quote to browsing history. An out-of-range index or missing id skips the
     * write, and exceptions are only logged.
     */
    Runnable saveHistoryTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (reviews == null || reviews.isEmpty()
                        || currentIndex < 0 || currentIndex >= reviews.size()) {
                    return;
                }
                Review review = reviews.get(currentIndex);
                if (review == null || review.getId() == null) return;
                BrowsingHistory.addQuote(QuoteVpActivity.this, review.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Flips between the default and legacy styles, saves the choice and posts a theme change; this
     * method does not redraw the screen itself.
     */
    private void switchCalendarStyle() {
        PoetryCalendarStyle next = PoetryFreeLimit.isLegacyStyle(this)
                ? PoetryCalendarStyle.DEFAULT : PoetryCalendarStyle.LEGACY;
        next.saveStyle(this);
        PoetryCalendarSettings.postThemeChanged(false);
    }

    /**
     * Loads the list from the "reviewList" extra, or else from the browsing-history ids through
     * the database, sorted into history order. An empty list closes the screen. The start index
     * comes from "quoteId" if positive, otherwise from "position", and is clamped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_view_pager);
        likedQuoteIds = BrowsingHistory.getQuoteIds(this);
        reviews = (List<Review>) getIntent().getSerializableExtra("reviewList");
        if (reviews == null) {
            if (likedQuoteIds == null || likedQuoteIds.isEmpty()) {
                reviews = new ArrayList<>();
            } else {
                reviews = new ReviewDao(this).findByIds(likedQuoteIds);
                sortReviewsByIds();
            }
        }
        findViewById(R.id.iv_share).setOnClickListener(this);
        textMode = XichuangzhuApplication.getInstance().getTextMode();
        int quoteId = getIntent().getIntExtra("quoteId", 0);
        if (quoteId > 0) {
            currentIndex = findReviewIndex(quoteId);
        } else {
            currentIndex = getIntent().getIntExtra("position", 0);
        }
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        if (reviews == null || reviews.isEmpty()) {
            finish();
            return;
        }
        currentIndex = clampIndex(currentIndex);
        likeButton = findViewById(R.id.iv_collect);
        shareButton = findViewById(R.id.iv_settings);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        Chip styleChip = findViewById(R.id.excerpt_style_chip);
        if (styleChip != null) {
            styleChip.setOnClickListener(v -> switchCalendarStyle());
        }
        legacyPager = findViewById(R.id.v_pager_old);
        cardPager = findViewById(R.id.excerpt_recycler_view);
        contentContainer = findViewById(R.id.excerpt_content_container);
        autoPlayButton = findViewById(R.id.excerpt_auto_play_button);
        // Starts disabled; `setFullscreen` enables it only in fullscreen, so Back otherwise keeps
        // its normal behaviour.
        backPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                if (fullscreenMode) setFullscreen(false);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        View exitFullscreen = findViewById(R.id.excerpt_top_bar);
        if (exitFullscreen != null) {
            exitFullscreen.setOnClickListener(v -> toggleFullscreen());
        }
        if (contentContainer != null) {
            contentContainer.setOnClickListener(v -> toggleFullscreen());
            // Height changes of the container while in fullscreen (for example when the system
            // bars hide) trigger a new overlay layout.
            contentContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onPagerLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        }
        if (autoPlayButton != null) {
            autoPlayButton.setOnClickListener(v -> toggleAutoPlay());
        }
        // Mirrors the card pager's callback for template mode. It returns early whenever the card
        // pager is visible, so only the visible pager drives `currentIndex`.
        legacyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isPagerShown() && transformEnabled && pageTransformer != null) {
                    pageTransformer.onPageScrolled(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (isPagerShown()) return;
                // Same free-limit bounce as in card mode, but on the ViewPager.
                if (PoetryFreeLimit.isLegacyStyle(QuoteVpActivity.this)
                        && !PoetryFreeLimit.isWithinFreeLimit(position)) {
                    stopAutoPlay();
                    int resetPosition = PoetryFreeLimit.toPageIndex(reviews == null ? 0 : reviews.size());
                    lastSelectedIndex = resetPosition;
                    currentIndex = resetPosition;
                    suppressPageSelect = true;
                    legacyPager.setCurrentItem(resetPosition, false);
                    suppressPageSelect = false;
                    IntentRouter.promptVipUpgrade(QuoteVpActivity.this, true, 1);
                    refreshLikeState(resetPosition);
                    return;
                }
                boolean realLand = lastSelectedIndex < 0 || position != lastSelectedIndex;
                lastSelectedIndex = position;
                currentIndex = position;
                if (realLand && !suppressPageSelect && transformEnabled && audioPlayer != null
                        && PoetryCalendarSettings.isPageSoundEnabled()) {
                    audioPlayer.play();
                }
                refreshLikeState(position);
                scheduleHistorySave();
                if (fullscreenMode) {
                    updateAutoPlayTint();
                    if (contentContainer != null) {
                        contentContainer.post(QuoteVpActivity.this::updateOverlayLayout);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!isPagerShown() && transformEnabled && pageTransformer != null) {
                    pageTransformer.onPageScrollStateChanged(state);
                }
            }
        });
        // The adapter must be attached before `applyTheme`, because `applyViewMode` repositions
        // the pagers and expects the ViewPager to be ready.
        legacyAdapter = new ReviewPagerAdapter();
        legacyPager.setAdapter(legacyAdapter);
        // The free-limit target can lie beyond the list, so the result is clamped again before the
        // first page is selected.
        currentIndex = clampIndex(resolveAccessiblePosition(currentIndex, false));
        legacyPager.setCurrentItem(currentIndex);
        applyTheme();
        refreshLikeState(currentIndex);
        scheduleHistorySave();
        // "expandLikedQuotes" replaces the list with every liked quote; "fromCollect" only loads
        // the like times used by the reading filter.
        if (getIntent().getBooleanExtra("expandLikedQuotes", false)) { // 展开我收藏的列表
            loadLikedIds(1, new ArrayList<>());
        } else if (fromCollect) {
            loadLikedQuotesPage(1);// 来自收藏的列表
        }
    }

    /**
     * Runs one frame after card mode is shown. It turns clipping off again now that the
     * RecyclerView exists, resets the transformer to idle, and re-enables the card pager's
     * selection handling from its current item.
     */
    private void onCardViewShown() {
        if (!isPagerShown()) return;
        disableClipping();
        if (pageTransformer != null) pageTransformer.onPageScrollStateChanged(androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE);
        int position = cardPager.getCurrentItem();
        lastSelectedIndex = position;
        isTransitioning = true;
        suppressPageSelect = false;
        prefetchAround(position);
    }

    /**
     * Ignores changes outside fullscreen and layout passes that keep the same height.
     */
    private void onPagerLayoutChanged(View v, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!fullscreenMode || bottom - top == oldBottom - oldTop) return;
        contentContainer.post(QuoteVpActivity.this::updateOverlayLayout);
    }

    /**
     * Centres the card pager in the space left after reserving 12 dp + 22 dp for the button, with
     * at least 8 dp on top. At a density of 3, with a container of 2000 and a pager of 1400:
     * freeSpace = 2000 − 1400 − 102 = 498, top = 249 (between 24 and 474), bottom = 2000 − 249 −
     * 1400 = 351. Layout params are reassigned only when the margins change.
     */
    private void adjustPagerMargins() {
        if (cardPager == null || contentContainer == null) return;
        captureOriginalMargins();
        int pagerHeight = viewPagerHeight;
        if (pagerHeight <= 0) {
            pagerHeight = cardPager.getHeight();
        }
        int containerHeight = contentContainer.getHeight();
        if (pagerHeight <= 0 || containerHeight <= 0) return;
        // 为卡片下方的自动播放按钮留出空间，卡片在剩余高度内居中
        int buttonSpace = ScreenUtils.dpToPx(this, 12) + ScreenUtils.dpToPx(this, 22);
        int minMargin = ScreenUtils.dpToPx(this, 8);
        int freeSpace = containerHeight - pagerHeight - buttonSpace;
        int topMargin = freeSpace / 2;
        if (topMargin < minMargin) {
            topMargin = minMargin;
        }
        int maxTopMargin = freeSpace - minMargin;
        if (maxTopMargin < minMargin) {
            maxTopMargin = minMargin;
        }
        if (topMargin > maxTopMargin) {
            topMargin = maxTopMargin;
        }
        int bottomMargin = containerHeight - topMargin - pagerHeight;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardPager.getLayoutParams();
        if (lp.topMargin != topMargin || lp.bottomMargin != bottomMargin) {
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            lp.setMarginStart(origMarginStart);
            lp.setMarginEnd(origMarginEnd);
            cardPager.setLayoutParams(lp);
        }
    }

    /**
     * Builds the vertical text layout. It prefixes the title with brackets turned into vertical
     * forms, converts the text unless the text mode is "1", and splits it at Chinese and ASCII
     * punctuation and newlines. Only segments 0 to 3 are added, from last to first, so "A，B。C"
     * adds C, then B, then A. Sizes default to 21/15/13/20 unless a cached font group is set.
     */
    private void bindOldReview(LinearLayout flContent, FontTextView tvAuthor, Review review) {
        if (review != null) {
            String quote = review.getTitle();
            if (TextUtils.isEmpty(quote)) {
                quote = review.getQuote();
            } else {
                quote = quote.replaceAll("\\(", "︵")
                        .replaceAll("\\（", "︵")
                        .replaceAll("\\）", "︶")
                        .replaceAll("\\)", "︶")
                        .replaceAll("\\【", "︻")
                        .replaceAll("\\】", "︼")
                        .replaceAll("\\《", "︽")
                        .replaceAll("\\》", "︾ ")
                        .replaceAll("\\[", "︻")
                        .replaceAll("\\]", "︼ ")
                        + "，" + review.getQuote();
            }
            String workName = review.getAuthor();
            if (!"1".equals(textMode)) {
                try {
                    if (!TextUtils.isEmpty(quote)) {
                        quote = ChineseConverter.getInstance().convert(quote);
                    }
                    if (!TextUtils.isEmpty(workName)) {
                        workName = ChineseConverter.getInstance().convert(workName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tvAuthor.setText(workName);
            tvAuthor.setTypeface();
            if (quote != null) {
                int quoteSize = 21, author_quote_size = 15, quote_line_margin = 13, author_top_margin = 20;
                FontGroup fontGroup = FontManager.getCachedFontGroup();
                if (fontGroup != null) {
                    quoteSize = fontGroup.getQuoteSize();
                    author_quote_size = fontGroup.getQuoteAuthorSize();
                    quote_line_margin = fontGroup.getQuoteLineSpacing();
                    author_top_margin = fontGroup.getQuoteAuthorTop();
                    LogUtils.e("quoteSize==" + fontGroup.getName() + quoteSize + "=" + author_quote_size);
                }
                flContent.removeAllViews();
                String[] quotes = quote.split("[，。：；？！、,;:\n]");
                for (int i = quotes.length - 1; i >= 0; i--) {
                    if (i < 4) {
                        if (!TextUtils.isEmpty(quotes[i])) {
                            // Removes spaces, including the trailing ones some bracket
                            // replacements add, before the text is shown.
                            String trimmed = quotes[i].replaceAll(" ", "").trim();
                            View textView = LayoutInflater.from(this)
                                    .inflate(R.layout.pager_tv_layout, null);
                            FontTextView tv_flow = textView.findViewById(R.id.tv_flow);
                            tv_flow.setTypeface();
                            tv_flow.setText(CommonUtils2.replaceFullWidthBrackets(trimmed));
                            tv_flow.setTextSize(quoteSize);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = quote_line_margin;
                            flContent.addView(textView, params);
                        }
                    }
                }
                tvAuthor.setTextSize(author_quote_size);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.bottomMargin = author_top_margin;
                tvAuthor.setLayoutParams(params1);
            }
        }
    }

    /**
     * Orders reviews by their position in the history id list. An id missing from that list gets
     * -1 from `indexOf` and sorts first; a null id sorts last.
     */
    private void sortReviewsByIds() {
        if (reviews == null || likedQuoteIds == null || reviews.isEmpty()) {
            return;
        }
        final List<Integer> sortedIds = likedQuoteIds;
        Collections.sort(reviews, (r1, r2) -> {
            int i1 = r1.getId() == null ? Integer.MAX_VALUE : sortedIds.indexOf(r1.getId());
            int i2 = r2.getId() == null ? Integer.MAX_VALUE : sortedIds.indexOf(r2.getId());
            return Integer.compare(i1, i2);
        });
    }

    /**
     * Cancels pending flips and releases the sound player; the player is then set to null so no
     * later call uses it.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(autoFlipTask);
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPager();
    }

    /**
     * Registers for calendar-look events while visible. If auto play was running, it resumes with
     * a full interval.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (autoPlaying) {
            handler.removeCallbacks(autoFlipTask);
            handler.postDelayed(autoFlipTask, AUTO_FLIP_INTERVAL_MS);
        }
    }

    /**
     * Cancels the pending flip but leaves `autoPlaying` set, so `onStart` can resume it, and stops
     * receiving events.
     */
    @Override
    protected void onStop() {
        handler.removeCallbacks(autoFlipTask);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
