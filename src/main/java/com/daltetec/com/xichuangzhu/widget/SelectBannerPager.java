/*
 * Shows a horizontal banner of ads with dot indicators and timed auto-advance, in one of two modes
 * chosen from the view's width. On phones it uses a ViewPager whose pages hold a copy of the last
 * ad before the first and a copy of the first ad after the last. On tablets it uses a RecyclerView
 * of overlapping, scaled cards spread over a large virtual item count. layoutForWidth picks the
 * mode whenever the width changes and sets sizes, corner radius and the looping flag;
 * currentPosition, currentPage and the dots are shared by both modes and remapped on each switch.
 * A Handler message every 5 seconds advances whichever view is visible, and taps open a screen
 * chosen by the ad's kind.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBannerPager extends LinearLayout {
    /**
     * Card height as a fraction of content width on phones; for example a width of 1080 px gives
     * round(1080 * 0.42857143) = 463 px.
     */
    private static final float PHONE_HEIGHT_RATIO = 0.42857143f;
    /**
     * Card height as a fraction of content width in tablet card mode, applied the same way as the
     * phone ratio.
     */
    private static final float TABLET_HEIGHT_RATIO = 0.23333335f;
    /**
     * Width of each card image as a fraction of content width in card mode; a content width of
     * 1000 px gives 550 px cards.
     */
    private static final float CARD_WIDTH_RATIO = 0.55f;
    /**
     * Lower bound for the scale of side cards in applyCardScale, so cards far from the centre
     * never shrink below this.
     */
    private static final float MIN_SCALE = 0.8f;
    /**
     * Share of the card width subtracted to get the spacing between card centres, so neighbouring
     * cards overlap instead of sitting edge to edge.
     */
    private static final float SIDE_WIDTH_RATIO = 0.48000002f;
    /**
     * Inset on each side of the content on tablets that ScreenUtils2 reports as wide screen.
     */
    private static final float CONTENT_PADDING_DP = 24f;

    /**
     * Adapter item count in card mode when there are two or more ads, so scrolling can go a long
     * way in either direction before reaching an end.
     */
    private static final int VIRTUAL_ITEM_COUNT = 10000;
    private static final float SMALL_CORNER_DP = 8f;
    private static final float LARGE_CORNER_DP = 12f;
    /**
     * Lower bound in pixels for the width used to resize and load images.
     */
    private static final int MIN_IMAGE_WIDTH = 200;
    /**
     * Pixel change in image width below which refreshImages keeps the images already loaded.
     */
    private static final int IMAGE_RESIZE_THRESHOLD = 32;

    private Context context;
    private List<Ad> ads;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private PrefetchLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private BannerAdapter adapter;
    private List<View> dots = new ArrayList<>();
    private LinearLayout indicatorContainer;
    /**
     * Meaning depends on the mode: a ViewPager page index (1..size when there are two or more ads)
     * in phone mode, or a virtual adapter position in card mode; layoutCards and layoutPager
     * convert between the two.
     */
    private int currentPosition = 1;
    private boolean looping;
    /**
     * Width of the image inside each card item; it is wider than itemWidth and centred, so it
     * spills over the neighbouring items.
     */
    private int cardWidth;
    /**
     * Width of each RecyclerView item, equal to itemSpan.
     */
    private int itemWidth;

    /**
     * Distance between the centres of neighbouring cards; applyCardScale divides by it to measure
     * how many cards away a child is.
     */
    private int itemSpan;
    /**
     * Index into ads of the page shown, kept in step with the selected dot.
     */
    private int currentPage = 0;
    /**
     * Dot currently marked selected, so selectDot can clear it before marking the new one.
     */
    private int selectedDot = 0;

    /**
     * Handles the auto-advance message (what 1), reposting itself every 5000 ms until the view is
     * detached. In card mode it moves the RecyclerView to the next virtual position; in pager mode
     * it moves the ViewPager on by one page and leaves the wrap-around to the page listener.
     */
    @SuppressLint("HandlerLeak")
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (looping) {
                    currentPosition++;
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        int total = recyclerView.getAdapter().getItemCount();
                        int size = ads.size();
                        // Jump back to the middle before running out of virtual items
                        if (size >= 2 && currentPosition > total - size * 2) {
                            // With 3 ads and 10000 items the jump triggers once currentPosition
                            // passes 10000 - 6 = 9994; at 9995 it becomes 4998 + (9995 % 3 = 2) =
                            // 5000, the same ad near the middle, reached without animation.
                            currentPosition = getCenterStart(size) + toAdIndex(currentPosition);
                            if (layoutManager != null) {
                                layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                            }
                        } else {
                            // Animated move to the next card; the scroll listener then rescales
                            // the cards and updates the dot once the scroll settles.
                            recyclerView.smoothScrollToPosition(currentPosition);
                        }
                    }
                } else if (viewPager != null) {
                    // In pager mode, moving from the last real page lands on the trailing copy;
                    // onPageSelected then maps it back to page 1, and the idle callback jumps
                    // there without animation.
                    currentPosition++;
                    viewPager.setCurrentItem(currentPosition);
                }
                // Reposts on every handled message, so the 5-second cycle continues until
                // startAutoScroll or detaching removes the pending message.
                autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    };

    /**
     * ViewPager page views, one per page position from getPageCount, built in
     * setRoundedOutlinesForImages and reused by the pager adapter.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Corner radius in pixels, read by each outline provider whenever an outline is built, so
     * changing it needs only invalidateOutline.
     */
    private float cornerRadius;

    /**
     * Width last used by layoutForWidth; onSizeChanged compares against it to skip relayout when
     * the width has not changed.
     */
    private int lastWidth;

    /**
     * Image width of the last load, used with IMAGE_RESIZE_THRESHOLD to avoid reloading images on
     * small width changes.
     */
    private int lastImageWidth;

    /**
     * Returns a new list holding only non-null ads with a non-empty image URL; a null source gives
     * an empty list, never null.
     */
    public static List<Ad> filterValidAds(List<Ad> srcAds) {
        List<Ad> validAds = new ArrayList<>();
        if (srcAds == null) {
            return validAds;
        }
        for (Ad ad : srcAds) {
            if (ad == null) continue;
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                validAds.add(ad);
            }
        }
        return validAds;
    }

    public SelectBannerPager(Context context) {
        // Uses the shared ad list from AppConstants, filtered so that every ad shown has an image.
        this(context, filterValidAds(AppConstants.adList));
    }

    public SelectBannerPager(Context context, List<Ad> adList) {
        super(context);
        this.context = context;
        // A null list is replaced with an empty one, so later code can call ads.size() without a
        // null check.
        this.ads = adList != null ? adList : new ArrayList<>();
        initView();
    }

    // Pager positions include a leading copy of the last ad and a trailing copy of the first
    private Ad getAd(int position) {
        int count = ads.size();
        if (count == 0) return null;
        if (count == 1) return ads.get(0);
        // With 3 ads the five page positions 0..4 map to ads 2, 0, 1, 2, 0.
        if (position == 0) return ads.get(count - 1);
        if (position == count + 1) return ads.get(0);
        return ads.get(position - 1);
    }

    /**
     * Maps a virtual RecyclerView position to an ad by wrapping it modulo the ad count, so every
     * position resolves to an ad.
     */
    private Ad getAdAt(int position) {
        if (ads.size() == 0) return null;
        return ads.get(toAdIndex(position));
    }

    private void updateLayout() {
        layoutForWidth(getWidthOrMeasured());
    }

    /**
     * Chooses the display mode for a given width and sizes everything to match. Before the first
     * layout the width is zero, so only refreshImages runs and no mode is applied yet;
     * onSizeChanged calls back here once the view has a real width.
     */
    private void layoutForWidth(int availableWidth) {
        if (availableWidth <= 0) {
            refreshImages();
            return;
        }

        boolean tablet = isTablet(availableWidth);
        // Lets the container of both pagers wrap its content and draw children outside its bounds,
        // which the overlapping, scaled cards need.
        View pager = findViewById(R.id.mine_top_view);
        if (pager instanceof ViewGroup) {
            ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
            pagerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pager.setLayoutParams(pagerLayoutParams);
            ((ViewGroup) pager).setClipChildren(false);
            ((ViewGroup) pager).setClipToPadding(false);
        }
        int contentWidth = getContentWidth(availableWidth, tablet);
        int height = calculateCardHeight(contentWidth, tablet);

        applyIndicatorHeight(height);

        lastWidth = availableWidth;
        // Card mode (RecyclerView) is used on tablets and pager mode (ViewPager) on phones; every
        // other method reads this flag to decide which view it acts on.
        looping = tablet;
        setCornerRadius(tablet ? LARGE_CORNER_DP : SMALL_CORNER_DP);

        if (tablet) {
            layoutCards(contentWidth, height);
        } else {
            layoutPager(availableWidth, height);
        }

        refreshImages();
    }

    /**
     * Handles a ViewPager page selection, mapping the copy pages to their real pages: with 3 ads,
     * position 0 gives currentPosition 3 (page 2), and position 4 gives currentPosition 1 (page
     * 0). The idle scroll callback then jumps to currentPosition without animation, so the copies
     * are only passed through.
     */
    private void updateCurrentPage(int position) {
        if (ads.size() < 2) {
            currentPosition = 0;
            selectDot(0);
            return;
        }
        if (position == 0) {
            currentPosition = ads.size();
            currentPage = ads.size() - 1;
        } else if (position == ads.size() + 1) {
            currentPosition = 1;
            currentPage = 0;
        } else {
            currentPosition = position;
            currentPage = position - 1;
        }

        selectDot(currentPage);
    }

    /**
     * Switches to card mode: hides the ViewPager, shows the RecyclerView, and sizes items so the
     * centred card is flanked by partly visible neighbours.
     */
    private void layoutCards(int availableWidth, int height) {
        if (recyclerView == null) {
            return;
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
            viewPager.setPageTransformer(false, null);
        }
        recyclerView.setVisibility(View.VISIBLE);
        // Worked example for 1000 px: cardWidth 550, cardGap round(550 * 0.48000002) = 264,
        // itemSpan 286, horizontal padding (1000 - 286) / 2 = 357, which centres one item between
        // the paddings.
        cardWidth = Math.max(1, Math.round(availableWidth * CARD_WIDTH_RATIO));
        int cardGap = Math.round(cardWidth * SIDE_WIDTH_RATIO);
        itemSpan = Math.max(1, cardWidth - cardGap);
        itemWidth = itemSpan;
        int horizontalPadding = Math.max(0, (availableWidth - itemSpan) / 2);

        FrameLayout.LayoutParams layoutParams;
        if (recyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        } else {
            layoutParams = new FrameLayout.LayoutParams(availableWidth, height);
        }
        layoutParams.width = availableWidth;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        // Converts the shared position into a virtual one near the middle. A value below a quarter
        // of the centre start is still a pager index, so the ad index comes from currentPage;
        // otherwise it is already virtual and is reduced modulo the size. With 3 ads and page 1
        // this gives 4998 + 1 = 4999.
        if (ads.size() >= 2) {
            int virtualSize = getCenterStart(ads.size());
            int virtualPosition = currentPosition;
            if (virtualPosition < virtualSize / 4) {
                virtualPosition = currentPage;
            } else {
                virtualPosition = toAdIndex(virtualPosition);
            }
            currentPosition = virtualSize + virtualPosition;
        }

        if (adapter != null) {
            // Rebinding is needed because cardWidth and itemWidth may have changed, and
            // onBindViewHolder applies them to existing items.
            adapter.notifyDataSetChanged();
        }
        // Posted so the scroll and scaling run after the new layout parameters and padding have
        // been laid out.
        recyclerView.post(this::onLayoutReady);
    }

    /**
     * Scales, fades and raises each card by its distance from the RecyclerView centre, measured in
     * itemSpan units; runs on every scroll step and after layout.
     */
    private void applyCardScale() {
        if (recyclerView == null || !looping || itemSpan <= 0) return;

        float centerX = recyclerView.getWidth() / 2f;
        View snappedView = snapHelper != null && layoutManager != null
                ? snapHelper.findSnapView(layoutManager)
                : null;

        int childCount = recyclerView.getChildCount();
        // When the snap helper finds no view, the child whose centre is nearest the middle stands
        // in as the snapped one.
        if (snappedView == null) {
            float minDistance = Float.MAX_VALUE;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                float itemCenterX = (child.getLeft() + child.getRight()) / 2f;
                float distance = Math.abs((itemCenterX - centerX) / itemSpan);
                if (distance < minDistance) {
                    minDistance = distance;
                    snappedView = child;
                }
            }
        }

        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            float itemCenterX = (child.getLeft() + child.getRight()) / 2f;
            float distance = Math.abs((itemCenterX - centerX) / itemSpan);
            // The snapped card and any card within 1.5 spans of the centre stay visible and
            // clickable; cards farther out are made transparent and disabled, so the prefetched
            // off-screen items cannot be seen or tapped.
            boolean visibleCard = child == snappedView || distance < 1.5f;
            // Scale falls with distance and stops at MIN_SCALE: distance 0 gives 1, distance 0.5
            // about 0.9, and distance 1 or more about 0.8.
            float scale = Math.max(1f - 0.19999999f * distance, MIN_SCALE);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(visibleCard ? 1f : 0f);
            child.setClickable(visibleCard);
            child.setEnabled(visibleCard);
            // Elevation goes from 10 at the centre down to 0 one span away, so the centre card
            // draws above the neighbours it overlaps; distance 0.5 gives 5.
            float elevation = visibleCard ? (1f - Math.min(distance, 1f)) * 10f : 0f;
            child.setTranslationZ(elevation);
            child.setElevation(elevation);
        }
    }

    /**
     * Switches to pager mode: hides the RecyclerView, shows the ViewPager at the card height with
     * a 15 dp inset per side, and restores the page index from currentPage.
     */
    private void layoutPager(int availableWidth, int height) {
        if (viewPager == null) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        viewPager.setVisibility(View.VISIBLE);
        int padding = DensityUtils.dpToPx(context, 15f);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setClipToPadding(true);
        viewPager.setClipChildren(false);
        viewPager.setPageTransformer(false, null);
        // Clears any scale, translation and elevation left on the pager image views, so pages show
        // at plain size.
        resetImageTransforms();

        // Maps the current page back to its pager position (1..size), which card mode replaced
        // with a virtual index.
        if (ads.size() >= 2) {
            currentPosition = currentPage + 1;
            viewPager.setCurrentItem(currentPosition, false);
        }

        // Posted so the scroll correction uses the ViewPager's measured width after the new layout
        // parameters apply.
        viewPager.post(this::syncViewPagerScroll);
    }

    /**
     * Removes any pending advance message before scheduling a new one, so repeated calls never run
     * more than one 5-second cycle; with fewer than two ads nothing is scheduled.
     */
    private void startAutoScroll() {
        autoScrollHandler.removeMessages(1);
        if (ads != null && ads.size() >= 2) {
            autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Card height from content width and mode, at least 1 px.
     */
    private int calculateCardHeight(int availableWidth, boolean tablet) {
        float ratio = tablet ? TABLET_HEIGHT_RATIO : PHONE_HEIGHT_RATIO;
        return Math.max(1, Math.round(availableWidth * ratio));
    }

    /**
     * Loads the ad image sized to the current card, with a flat colour placeholder and error image
     * and no fade. Nothing loads when the view or ad is null or the hosting activity is not alive.
     */
    private void loadImage(ImageView imageView, Ad ad) {
        if (imageView == null || ad == null || !AppUtils.isActivityAlive(context)) {
            return;
        }

        int targetWidth = getImageWidth();
        int targetHeight = getImageHeight();

        String imageUrl = CommonUtils2.resizeImageUrl(ad.getImageUrl(), targetWidth);
        // Glide is tied to the ImageView when it is attached, and otherwise to the context.
        RequestManager requestManager = imageView.isAttachedToWindow() ? Glide.with(imageView) : Glide.with(context);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(targetWidth, targetHeight)
                .placeholder(R.color.color_f8f8f8)
                .error(R.color.color_f8f8f8)
                .dontAnimate();
        requestManager
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Clips the image to a rounded rectangle of the view's current size. The layout change
     * listener rebuilds the outline whenever the view is resized, and a radius not yet set is
     * computed from the current width.
     */
    private void setRoundedOutline(ImageView imageView) {
        if (cornerRadius <= 0f) {
            cornerRadius = DensityUtils.dpToPx(context, isTablet(getWidthOrMeasured()) ? LARGE_CORNER_DP : SMALL_CORNER_DP);
        }
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        imageView.setClipToOutline(true);

        imageView.addOnLayoutChangeListener((view, left, top, right, bottom,
                                             oldLeft, oldTop, oldRight, oldBottom) -> view.invalidateOutline());
    }

    /**
     * Card height for image loading, using the screen width as a fallback when the view has no
     * width yet.
     */
    private int getImageHeight() {
        int availableWidth = getAvailableWidth();
        boolean tablet = isTablet(availableWidth);
        int contentWidth = getContentWidth(availableWidth, tablet);
        return Math.max(1, calculateCardHeight(contentWidth, tablet));
    }

    /**
     * Image load width: the card width in card mode, or the width minus 15 dp on each side in
     * pager mode; for example 1080 px at density 3 gives 1080 - 90 = 990. Never less than
     * MIN_IMAGE_WIDTH.
     */
    private int getImageWidth() {
        int availableWidth = getAvailableWidth();
        if (isTablet(availableWidth)) {
            int contentWidth = getContentWidth(availableWidth, true);
            return Math.max(MIN_IMAGE_WIDTH, Math.round(contentWidth * CARD_WIDTH_RATIO));
        }
        return Math.max(MIN_IMAGE_WIDTH,
                availableWidth - DensityUtils.dpToPx(context, 15f) * 2);
    }

    // Start position near the middle of the virtual list that maps to the first ad
    private int getCenterStart(int size) {
        if (size <= 0) return 0;
        // For 3 ads the centre is 5000, giving 5000 - (5000 % 3) = 4998, a multiple of 3 and so ad
        // 0.
        int center = VIRTUAL_ITEM_COUNT / 2;
        return center - (center % size);
    }

    /**
     * Builds the pager pages and one dot per ad, wires both adapters, sets the starting positions,
     * then loads images and starts auto-advance. Requires at least one ad, since it selects
     * dots.get(0).
     */
    private void setupPager() {
        setRoundedOutlinesForImages();
        int i;
        for (i = 0; i < ads.size(); i++) {
            View dot = new View(context);
            int dotSize = CommonUtils2.dpToPx(context, 6f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.drawable.selector_ad_dot);
            layoutParams.leftMargin = CommonUtils2.dpToPx(context, 6f);
            dots.add(dot);
            indicatorContainer.addView(dot);
        }

        // A single ad needs no indicator, so the dot row is hidden.
        if (dots.size() < 2) {
            indicatorContainer.setVisibility(View.GONE);
        }
        dots.get(0).setSelected(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, this jumps without animation from a copy page to the real
                // page that updateCurrentPage stored.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.setCurrentItem(currentPosition, false);
                }
            }
        });

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per entry in imageViews: the ads plus the two copies, or just the ad
                // when there is only one.
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = imageViews.get(position);
                ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
                if (imageLayoutParams == null) {
                    imageLayoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    imageLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Page views are reused rather than recreated, so a view still attached to a
                // parent is removed before it is added again.
                if (imageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                container.addView(imageView, imageLayoutParams);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        adapter = new BannerAdapter();
        recyclerView.setAdapter(adapter);

        // Pager mode starts on page 1, the first real ad, after the leading copy. Card mode starts
        // at the virtual centre, which also maps to ad 0.
        int initialPosition = ads.size() >= 2 ? 1 : 0;
        currentPosition = looping && ads.size() >= 2
                ? getCenterStart(ads.size())
                : initialPosition;
        viewPager.setCurrentItem(initialPosition);
        // The ViewPager scroll is corrected after layout, while the RecyclerView is scrolled now;
        // that call does nothing unless looping is already set.
        viewPager.post(this::syncViewPagerScroll);
        syncRecyclerScroll();

        refreshImages();
        startAutoScroll();
    }

    /**
     * Inflates the layout, prepares the RecyclerView, runs a first layout pass, and then either
     * builds the pager or hides the whole view when there are no ads.
     */
    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(false);
        setClipToPadding(false);
        View view = inflate(context, R.layout.widget_select_banner_pager, this);
        viewPager = view.findViewById(R.id.vp_selector);
        recyclerView = view.findViewById(R.id.rv_selector);
        indicatorContainer = view.findViewById(R.id.ad_dot_container);

        // The RecyclerView needs its layout manager and snap helper before layoutForWidth or
        // setupPager use them.
        setupRecycler();
        updateLayout();

        if (ads != null && !ads.isEmpty()) {
            setupPager();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Creates one ImageView per pager page, with rounded corners and a click handler bound to that
     * page's ad, including the two copy pages.
     */
    private void setRoundedOutlinesForImages() {
        imageViews = new ArrayList<>();
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(context);
            Ad ad = getAd(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setRoundedOutline(imageView);
            imageViews.add(imageView);
            imageView.setOnClickListener(v -> onAdClick(ad, v));
        }
    }

    /**
     * Counts as a tablet when ScreenUtils2 says so, or when the width is at least 600 dp; for
     * example 1800 px at density 2.5 is 720 dp (tablet) and 1440 px at density 3 is 480 dp (not).
     */
    private boolean isTablet(int availableWidth) {
        if (ScreenUtils2.isTablet(context)) {
            return true;
        }
        // The system density is used first, and the context's density only when that is not
        // positive.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density > 0f && Math.round(availableWidth / density) >= 600;
    }

    /**
     * Runs after card-mode layout, restoring the scroll position and then applying card scaling.
     */
    private void onLayoutReady() {
        syncRecyclerScroll();
        applyCardScale();
    }

    private void onAdClick(Ad ad, View view) {
        openAd(ad);
    }

    /**
     * Reloads every pager image when the target width has moved by at least IMAGE_RESIZE_THRESHOLD
     * px since the last load; for example 1000 then 1020 is skipped, and 1000 then 1040 reloads.
     */
    private void refreshImages() {
        if (imageViews == null || imageViews.isEmpty()) {
            return;
        }

        int imageWidth = getImageWidth();
        if (lastImageWidth > 0 && Math.abs(imageWidth - lastImageWidth) < IMAGE_RESIZE_THRESHOLD) {
            return;
        }

        lastImageWidth = imageWidth;
        for (int i = 0; i < imageViews.size(); i++) {
            loadImage(imageViews.get(i), getAd(i));
        }
        // In card mode the RecyclerView items load their images on bind, so rebinding them
        // refreshes those images too.
        if (looping && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the destination for the ad's kind, from 1 to 13: a screen of this app, a web page, a
     * store page, an album or a VIP prompt. Any other kind, and a null ad, does nothing.
     */
    private void openAd(Ad ad) {
        if (ad == null) return;
        if (ad.getKind() == 1) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), ad.getPost().toString());
            context.startActivity(intent);
        } else if (ad.getKind() == 2) {
            IntentRouter.openWebPage(context, ad.getUrl(), null);
        } else if (ad.getKind() == 3) {
            LCObject postCollection = ad.getPostColl();
            if (postCollection != null) {
                Intent intent = new Intent(context, PostSubjectActivity.class);
                intent.putExtra("postCollection", postCollection.toString());
                context.startActivity(intent);
            }
        } else if (ad.getKind() == 4) {
            IntentRouter.openMarketOrWeb(context, ad.getUrl());
        } else if (ad.getKind() == 5) {
            context.startActivity(new Intent(context, MarketSubjectActivity.class));
        } else if (ad.getKind() == 6) {
            TopicModel topic = ad.getTopic();
            // Topic kinds 0 and 1 open the detail screen and 2 and 3 the game screen; other topic
            // kinds do nothing.
            if (topic.getKind() == 0 || topic.getKind() == 1) {
                context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic", topic.toString()));
            } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic", topic.toString()));
            }
        } else if (ad.getKind() == 7) {
            context.startActivity(new Intent(context, SpringFestivalActivity.class));
        } else if (ad.getKind() == 8) {
            Intent intent = new Intent(context, AncientBooksActivity.class);
            intent.putExtra("url", ad.getUrl());
            context.startActivity(intent);
        } else if (ad.getKind() == 9) {
            LCObject quizObj = ad.getQuiz();
            context.startActivity(new Intent(context, RankListActivity.class)
                    .putExtra("quiz", quizObj.toString()));
        } else if (ad.getKind() == 10) {
            context.startActivity(new Intent(context, XmLyAlbumListActivity.class));
        } else if (ad.getKind() == 11) {
            XTAlbum album = ad.getAlbum();
            if (album != null) {
                IntentRouter.openAlbumTrack(context, album);
            }
        } else if (ad.getKind() == 12) {
            IntentRouter.promptVipIntro(context);
        } else if (ad.getKind() == 13) {
            IntentRouter.openExternalUrl(context, ad.getUrl());
        }
    }

    /**
     * Two extra pages hold the wrap-around copies, but only when there are at least two ads.
     */
    private int getPageCount() {
        return ads.size() < 2 ? ads.size() : ads.size() + 2;
    }

    private int toAdIndex(int position) {
        int count = ads.size();
        if (count <= 0) {
            return 0;
        }
        // Java's % keeps the sign, so negative results are moved into range: -1 with 3 ads gives
        // 2.
        int index = position % count;
        return index < 0 ? index + count : index;
    }

    private void resetImageTransforms() {
        if (imageViews == null) {
            return;
        }
        for (ImageView imageView : imageViews) {
            imageView.setScaleX(1f);
            imageView.setScaleY(1f);
            imageView.setTranslationX(0f);
            imageView.setTranslationZ(0f);
            imageView.setElevation(0f);
        }
    }

    /**
     * View width, falling back to the screen width before the view has been laid out.
     */
    private int getAvailableWidth() {
        int width = getWidthOrMeasured();
        if (width <= 0) {
            width = ScreenUtils.getScreenWidth(context);
        }
        return Math.max(width, 0);
    }

    /**
     * Current width, or the measured width before layout; zero when neither is known yet.
     */
    private int getWidthOrMeasured() {
        int width = getWidth();
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        return Math.max(width, 0);
    }

    /**
     * Only tablets that are also wide screen lose CONTENT_PADDING_DP on each side; everything else
     * uses the full width.
     */
    private int getContentWidth(int availableWidth, boolean tablet) {
        if (tablet && ScreenUtils2.isWideScreen(context)) {
            return Math.max(1, availableWidth - DensityUtils.dpToPx(context, CONTENT_PADDING_DP) * 2);
        }
        return availableWidth;
    }

    /**
     * Virtual count for the RecyclerView; with fewer than two ads the items match the ads one to
     * one and there is no wrap-around.
     */
    private int getRealItemCount() {
        return ads.size() < 2 ? ads.size() : VIRTUAL_ITEM_COUNT;
    }

    /**
     * Marks one dot selected and records it as the current page; out-of-range positions are
     * clamped to the first or last dot.
     */
    private void selectDot(int position) {
        if (dots.isEmpty()) {
            return;
        }
        int target = Math.min(Math.max(position, 0), dots.size() - 1);
        if (selectedDot >= 0 && selectedDot < dots.size()) {
            dots.get(selectedDot).setSelected(false);
        }
        dots.get(target).setSelected(true);
        selectedDot = target;
        currentPage = target;
    }

    /**
     * Configures the card RecyclerView: a horizontal layout manager that prefetches neighbours,
     * unclipped drawing for overlapping cards, page-by-page snapping, scroll-driven scaling and
     * the swipe guard.
     */
    private void setupRecycler() {
        if (recyclerView == null) return;
        layoutManager = new PrefetchLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(touchInterceptor);
    }

    // Keeps horizontal swipes from being taken over by scrolling parents
    private final RecyclerView.SimpleOnItemTouchListener touchInterceptor = new RecyclerView.SimpleOnItemTouchListener() {
        private float downX;
        private float downY;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
            ViewParent parent = recyclerView.getParent();
            if (parent == null) {
                return false;
            }
            // Tracks the down point so each move can be compared with it.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    // A mainly horizontal drag stops parents from intercepting, so a vertical
                    // scroller does not take over the card swipe.
                    if (dx > dy) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Never intercepts, so the RecyclerView keeps handling the touch normally.
            return false;
        }
    };

    /**
     * Rescales cards on every scroll step, and when scrolling stops records the snapped position
     * and updates the dot.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            applyCardScale();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateIndexFromSnap();
                applyCardScale();
            }
        }
    };

    /**
     * Realigns the ViewPager's scroll offset to the exact page boundary when they differ, for
     * example after a resize changes the page width. With a page width of 990 px, item 2 must sit
     * at scrollX 1980.
     */
    private void syncViewPagerScroll() {
        if (looping || viewPager == null || viewPager.getAdapter() == null
                || viewPager.getAdapter().getCount() <= 0) {
            return;
        }
        int pageWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        if (pageWidth <= 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0) {
            return;
        }
        int expectedScrollX = currentItem * pageWidth;
        if (viewPager.getScrollX() != expectedScrollX) {
            viewPager.scrollTo(expectedScrollX, viewPager.getScrollY());
        }
    }

    /**
     * Scrolls card mode to currentPosition without animation, clamped to the adapter range, then
     * posts scaling for after the layout.
     */
    private void syncRecyclerScroll() {
        if (!looping || recyclerView == null || layoutManager == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count <= 0) {
            return;
        }
        int position = Math.max(currentPosition, 0);
        position = Math.min(position, count - 1);
        layoutManager.scrollToPositionWithOffset(position, 0);
        recyclerView.post(this::applyCardScale);
    }

    /**
     * Takes the position of the card the snap helper settled on as the new currentPosition, and
     * selects the dot for its ad.
     */
    private void updateIndexFromSnap() {
        if (!looping || recyclerView == null || layoutManager == null || ads.isEmpty()) {
            return;
        }
        View snapView = snapHelper == null ? null : snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        currentPosition = position;
        // The virtual position is reduced modulo the ad count to find the dot; for example 5000
        // with 3 ads selects dot 2.
        selectDot(toAdIndex(position));
    }

    /**
     * Card-mode adapter over the virtual positions: each item is a FrameLayout of width itemWidth
     * holding a centred image of width cardWidth that overflows the item.
     */
    private final class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setClipChildren(false);
            itemView.setClipToPadding(false);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    Math.max(1, getItemWidth()), ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setRoundedOutline(imageView);
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                    Math.max(1, getCardWidth()), ViewGroup.LayoutParams.MATCH_PARENT);
            imageLayoutParams.gravity = Gravity.CENTER;
            itemView.addView(imageView, imageLayoutParams);
            return new BannerViewHolder(itemView, imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null) {
                // Sizes are reapplied on every bind, because a layout pass can change the card and
                // item widths of views already created.
                layoutParams.width = Math.max(1, getItemWidth());
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(layoutParams);
            }
            ViewGroup.LayoutParams imageLayoutParams = holder.imageView.getLayoutParams();
            if (imageLayoutParams != null) {
                imageLayoutParams.width = Math.max(1, getCardWidth());
                imageLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.imageView.setLayoutParams(imageLayoutParams);
            }
            Ad ad = getAdAt(position);
            loadImage(holder.imageView, ad);
            // Clears the scale and alpha left from earlier use of a recycled view; applyCardScale
            // sets them again on the next scroll or layout.
            holder.itemView.setAlpha(1f);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            holder.itemView.setOnClickListener(v -> onAdClick(ad, v));
        }

        @Override
        public int getItemCount() {
            return getRealItemCount();
        }

        final class BannerViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            BannerViewHolder(@NonNull View itemView, ImageView imageView) {
                super(itemView);
                this.imageView = imageView;
            }
        }
    }

    /**
     * Horizontal layout manager that prefetches four items and lays out extra space so
     * neighbouring cards are already built when a scroll begins.
     */
    private static final class PrefetchLayoutManager extends LinearLayoutManager {
        PrefetchLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
            setInitialPrefetchItemCount(4);
            setItemPrefetchEnabled(true);
        }

        // Lays out one extra screen width on each side so neighbouring cards are ready
        @Override
        protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
            int preload = Math.max(getWidth(), 0);
            extraLayoutSpace[0] = preload;
            extraLayoutSpace[1] = preload;
        }
    }

    /**
     * Sets the indicator container's height to the card height, as full width, and lets its
     * children draw outside its bounds.
     */
    private void applyIndicatorHeight(int height) {
        View indicator = findViewById(R.id.ll_banner_indicator);
        if (indicator == null) {
            return;
        }
        ViewGroup.LayoutParams indicatorLayoutParams = indicator.getLayoutParams();
        if (indicatorLayoutParams == null) {
            indicatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            indicatorLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            indicatorLayoutParams.height = height;
        }
        indicator.setLayoutParams(indicatorLayoutParams);
        if (indicator instanceof ViewGroup) {
            ((ViewGroup) indicator).setClipChildren(false);
            ((ViewGroup) indicator).setClipToPadding(false);
        }
    }

    /**
     * Converts the radius to pixels and invalidates the outlines of the pager images and of the
     * RecyclerView's current children.
     */
    private void setCornerRadius(float dp) {
        cornerRadius = DensityUtils.dpToPx(context, dp);
        if (imageViews != null) {
            for (ImageView imageView : imageViews) {
                imageView.invalidateOutline();
            }
        }
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).invalidateOutline();
            }
        }
    }

    private int getCardWidth() {
        return cardWidth;
    }

    private int getItemWidth() {
        return itemWidth;
    }

    /**
     * Runs the layout again for the current width.
     */
    public void refresh() {
        updateLayout();
    }

    /**
     * Reattaching makes the ancestors unclipped, reruns layout, and restarts the auto-advance that
     * detaching cancelled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clipParents();
        updateLayout();
        startAutoScroll();
    }

    /**
     * Drops every pending message, so the handler stops advancing while the view is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relays out only for a real width that differs from the last one used, so height-only
        // changes do nothing.
        if (w > 0 && w != lastWidth) {
            layoutForWidth(w);
        }
    }

    /**
     * Turns off clipping on up to four ancestors, so scaled cards and their shadows can draw
     * beyond this view's bounds.
     */
    private void clipParents() {
        ViewParent parent = getParent();
        int count = 0;
        while (parent instanceof ViewGroup && count < 4) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
            parent = viewGroup.getParent();
            count++;
        }
    }
}
