/*
 * Shows membership ads fetched through MembershipAdManager, either as one rounded image or, for
 * two or more ads, as a ViewPager2 carousel that advances every 4.5 s. loadAds increments
 * requestToken and clears all state before fetching. Callbacks and posted adapter setups carry the
 * token they were created with and do nothing if a newer load has started or the view is detached.
 * Auto-scroll runs on a main-looper handler and stops on hidden window visibility, on detach and
 * on reset. Tapping an ad opens the pay page for a usable product, or the VIP intro otherwise. The
 * whole frame is hidden on tablets and when a fetch returns no ads.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.membership.MembershipAdItem;
import com.daltetec.com.xichuangzhu.membership.MembershipAdManager;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class PoetryAdFrame extends FrameLayout {
    private static final long AUTO_SCROLL_INTERVAL_MS = 4500L;
    /**
     * Height-to-width ratio for the ad area: a width of 700 px gives round(700 * 0.42857143) = 300
     * px.
     */
    private static final float ASPECT_RATIO = 0.42857143F;

    /**
     * Main-looper handler that runs the auto-scroll task and lets stopAutoScroll remove it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ads from the latest fetch; loadAds clears it, and the carousel gets a copy.
     */
    private final List<MembershipAdItem> ads = new ArrayList<>();
    private LinearLayout carouselContainer;
    private ImageView singleImage;
    private RelativeLayout adContainer;
    private ViewPager2 carouselPager;
    /**
     * Page index, kept current by the page-change callback and by auto-scroll; clamped before each
     * adapter install.
     */
    private int currentPage;
    /**
     * Incremented by every loadAds; fetch callbacks and posted setups compare their captured value
     * with it and stop if they differ.
     */
    private int requestToken;
    /**
     * Posted carousel setup that has not run yet, kept so it can be removed from the pager's
     * queue.
     */
    private Runnable pendingSetup;
    private CarouselAdapter carouselAdapter;
    /**
     * Reposts itself only when every check passes; any failed check ends the loop until
     * startAutoScroll runs again. With 3 pages, page 2 wraps to 0.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (carouselPager == null || ads.size() <= 1 || carouselPager.getVisibility() != VISIBLE || getWindowVisibility() != VISIBLE) return;
            RecyclerView.Adapter<?> adapter = carouselPager.getAdapter();
            if (adapter == null || adapter.getItemCount() <= 1) return;
            int count = adapter.getItemCount();
            currentPage = (currentPage + 1) % count;
            if (currentPage < 0 || currentPage >= count) currentPage = 0;
            carouselPager.setCurrentItem(currentPage, true);
            mainHandler.postDelayed(this, AUTO_SCROLL_INTERVAL_MS);
        }
    };

    public PoetryAdFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * A null item, or a product without positive months and price, falls back to the VIP intro.
     */
    private void openMembership(MembershipAdItem item) {
        if (item == null) {
            IntentRouter.promptVipIntro(getContext());
            return;
        }
        VipProductInfo product = item.toProduct();
        if (product != null && product.months > 0 && product.price > 0) IntentRouter.openVipPayPage(getContext(), product);
        else IntentRouter.promptVipIntro(getContext());
    }

    /**
     * Expects a non-empty ads list, since the single-image path reads ads.get(0); onAdsLoaded and
     * onAttachedToWindow only call it then. The carousel path gives the adapter a snapshot, so a
     * later ads.clear() does not change the installed pages. It then posts the adapter install
     * under the current token.
     */
    private void renderAds() {
        adContainer.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        if (ads.size() <= 1) {
            stopAutoScroll();
            if (carouselPager != null) carouselPager.setVisibility(GONE);
            singleImage.setVisibility(VISIBLE);
            MembershipAdItem item = ads.get(0);
            ImageLoadUtils.loadRoundedImage(item.pic, singleImage, DensityUtils.dpToPx(getContext(), 8));
            singleImage.setOnClickListener(v -> onAdClick(item, v));
            scheduleImageLayout(singleImage);
            return;
        }
        singleImage.setVisibility(GONE);
        createCarouselPager();
        updateCarouselHeight();
        carouselPager.setVisibility(VISIBLE);
        List<MembershipAdItem> snapshot = new ArrayList<>(ads);
        CarouselAdapter adapter = new CarouselAdapter();
        adapter.setItems(snapshot);
        int token = requestToken;
        // Only the most recently posted setup may run; an earlier one still queued is removed.
        cancelPendingSetup();
        pendingSetup = () -> applyCarouselAdapter(token, adapter);
        carouselPager.post(pendingSetup);
    }

    /**
     * Removes any queued task first, so at most one auto-scroll task is pending.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        if (ads.size() > 1) mainHandler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL_MS);
    }

    private void stopAutoScroll() { mainHandler.removeCallbacks(autoScrollTask); }

    private void stopCarouselScroll() {
        if (carouselPager == null) return;
        RecyclerView recyclerView = getCarouselRecyclerView();
        if (recyclerView != null) recyclerView.stopScroll();
    }

    /**
     * Posted so the image has been laid out and its measured width can be read.
     */
    private void scheduleImageLayout(ImageView imageView) {
        imageView.post(() -> applyImageAspect(imageView));
    }

    /**
     * ViewPager2 keeps its internal RecyclerView as its first child; anything else yields null.
     */
    @Nullable
    private RecyclerView getCarouselRecyclerView() {
        if (carouselPager == null) return null;
        View child = carouselPager.getChildAt(0);
        return child instanceof RecyclerView ? (RecyclerView) child : null;
    }

    /**
     * Before the pager is measured, large screens use 60% of the screen width, matching the width
     * set in createCarouselPager; other widths fall back inside computeCarouselHeight.
     */
    private void updateCarouselHeight() {
        if (carouselPager == null) return;
        ViewGroup.LayoutParams lp = carouselPager.getLayoutParams();
        if (lp == null) return;
        int width = carouselPager.getWidth();
        if (width <= 0 && ScreenUtils.isLargeScreen(getContext())) width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6);
        lp.height = computeCarouselHeight(width);
        carouselPager.setLayoutParams(lp);
    }

    /**
     * A non-positive width falls back to the screen width minus 30 dp for the two 15 dp side
     * margins; for example 1080 - 90 = 990 px gives 424 px. The result is at least 1.
     */
    private int computeCarouselHeight(int width) {
        if (width <= 0) width = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 30);
        return Math.max(1, Math.round(width * ASPECT_RATIO));
    }

    private void cancelPendingSetup() {
        if (carouselPager != null && pendingSetup != null) carouselPager.removeCallbacks(pendingSetup);
        pendingSetup = null;
    }

    /**
     * Runs as a post so the pager's internal RecyclerView exists when it is looked up.
     */
    private void configureCarouselRecycler() {
        // 禁用 ItemAnimator，关闭预取
        RecyclerView rv = getCarouselRecyclerView();
        if (rv != null) {
            rv.setItemAnimator(null);
            RecyclerView.LayoutManager rlm = rv.getLayoutManager();
            if (rlm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) rlm).setItemPrefetchEnabled(false);
            }
        }
    }

    /**
     * Detaches the adapter but keeps the pager view, which createCarouselPager then reuses instead
     * of adding a second one.
     */
    private void releaseCarousel() {
        cancelPendingSetup();
        if (carouselPager != null) {
            stopCarouselScroll();
            carouselPager.setAdapter(null);
        }
        carouselAdapter = null;
    }

    /**
     * Builds the pager once and places it below control_ll with 15 dp side margins and a 13 dp top
     * margin. The recycler settings and the height fix are posted so they run after the pager is
     * attached.
     */
    private void createCarouselPager() {
        if (carouselPager != null) return;
        carouselPager = new ViewPager2(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, computeCarouselHeight(0));
        lp.addRule(RelativeLayout.BELOW, R.id.control_ll);
        lp.leftMargin = DensityUtils.dpToPx(getContext(), 15);
        lp.rightMargin = DensityUtils.dpToPx(getContext(), 15);
        lp.topMargin = DensityUtils.dpToPx(getContext(), 13);
        if (ScreenUtils.isLargeScreen(getContext())) lp.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6);
        adContainer.addView(carouselPager, lp);
        carouselPager.post(this::configureCarouselRecycler);
        carouselPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) { currentPage = position; }
        });
        carouselPager.post(this::updateCarouselHeight);
    }

    /**
     * Hides the ad tag and control_ll; the VIP control always opens the intro screen. On large
     * screens the single image is narrowed to 60% of the screen width.
     */
    private void initView() {
        inflate(getContext(), R.layout.widget_poetry_ad, this);
        carouselContainer = findViewById(R.id.control_ll);
        singleImage = findViewById(R.id.poetry_ad);
        adContainer = findViewById(R.id.poetry_RL);
        TextView adTag = findViewById(R.id.ad_tag);
        if (adTag != null) adTag.setVisibility(GONE);
        if (carouselContainer != null) carouselContainer.setVisibility(GONE);
        findViewById(R.id.control_vip).setOnClickListener(this::onMembershipClick);
        if (ScreenUtils.isLargeScreen(getContext())) singleImage.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6);
    }

    private void onMembershipClick(View v) { IntentRouter.promptVipIntro(getContext()); }

    /**
     * Drops results that arrive after detach or after a newer loadAds; an empty or null result
     * hides the whole frame.
     */
    private void onAdsLoaded(int token, List<MembershipAdItem> result) {
        if (!isAttachedToWindow() || token != requestToken) return;
        if (result == null || result.isEmpty()) { adContainer.setVisibility(GONE); setVisibility(GONE); return; }
        ads.addAll(result);
        renderAds();
    }

    private void onAdClick(MembershipAdItem item, View view) {
        openMembership(item);
    }

    /**
     * Runs from a post and skips itself for a stale token or empty adapter. currentPage is clamped
     * to the page range, so 5 with 3 pages becomes 2. Any previous adapter is detached before the
     * new one is installed and auto-scroll restarts.
     */
    private void applyCarouselAdapter(int token, CarouselAdapter adapter) {
        if (carouselPager == null || token != requestToken) return;
        int count = adapter.getItemCount();
        if (count <= 0) return;
        stopCarouselScroll();
        if (carouselPager.getAdapter() != null) carouselPager.setAdapter(null);
        carouselAdapter = adapter;
        currentPage = Math.min(Math.max(currentPage, 0), count - 1);
        carouselPager.setCurrentItem(currentPage, false);
        carouselPager.setAdapter(adapter);
        startAutoScroll();
    }

    /**
     * Same height rule as computeCarouselHeight, applied to the single image once its width is
     * known.
     */
    private void applyImageAspect(ImageView imageView) {
        int width = imageView.getWidth();
        if (width <= 0) width = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 30);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = Math.max(1, Math.round(width * ASPECT_RATIO));
        imageView.setLayoutParams(lp);
    }

    public void reload() { loadAds(); }

    /**
     * The order of resets makes any in-flight fetch or posted setup from an earlier call stale
     * before the new request starts. Tablets are hidden without fetching.
     */
    public void loadAds() {
        stopAutoScroll();
        final int token = ++requestToken; currentPage = 0; releaseCarousel(); ads.clear();
        if (ScreenUtils2.isSmallestWidthTablet(getContext())) { adContainer.setVisibility(GONE); setVisibility(GONE); return; }
        MembershipAdManager.get().fetchWorkPageAds(result -> onAdsLoaded(token, result));
    }

    /**
     * Detach released the adapter, so a carousel is rebuilt here; a single image keeps what it
     * showed.
     */
    @Override
    protected void onAttachedToWindow() { super.onAttachedToWindow(); if (ads.size() > 1) renderAds(); }

    @Override
    protected void onDetachedFromWindow() { stopAutoScroll(); releaseCarousel(); super.onDetachedFromWindow(); }

    /**
     * Resumes only when a carousel adapter is already installed; any visibility other than VISIBLE
     * stops the loop.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) { stopAutoScroll(); return; }
        if (ads.size() > 1 && carouselPager != null && carouselPager.getVisibility() == VISIBLE
                && carouselPager.getAdapter() != null) { startAutoScroll(); }
    }

    /**
     * Leaves ads and the token in place, so a later attach can rebuild the carousel from them.
     */
    public void reset() { stopAutoScroll(); releaseCarousel(); }

    private static final class CarouselViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        CarouselViewHolder(@NonNull View itemView, @NonNull ImageView imageView) { super(itemView); this.imageView = imageView; }
    }

    /**
     * Holds its own copy of the items, filled once by renderAds before it is installed.
     */
    private final class CarouselAdapter extends RecyclerView.Adapter<CarouselViewHolder> {
        private final List<MembershipAdItem> items = new ArrayList<>();

        private void onItemClick(MembershipAdItem item, View view) {
            PoetryAdFrame.this.openMembership(item);
        }

        /**
         * Null or empty input leaves the adapter with no pages, which applyCarouselAdapter then
         * refuses to install.
         */
        void setItems(List<MembershipAdItem> newItems) {
            items.clear();
            if (newItems != null && !newItems.isEmpty()) items.addAll(newItems);
        }

        @Override
        public int getItemCount() { return items.size(); }

        @NonNull @Override
        public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewPager2 requires each page to fill the pager, so the wrapper uses MATCH_PARENT in
            // both directions.
            FrameLayout wrapper = new FrameLayout(parent.getContext());
            wrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder background that sits behind the loaded image.
            imageView.setBackgroundResource(com.daltetec.com.xichuangzhu.R.drawable.poetry_ad_default);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            wrapper.addView(imageView, lp);
            return new CarouselViewHolder(wrapper, imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {
            if (position < 0 || position >= items.size()) return;
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // -1 is MATCH_PARENT; recycled item views are forced back to full size before binding.
            if (lp != null) { lp.width = -1; lp.height = -1; holder.itemView.setLayoutParams(lp); }
            MembershipAdItem item = items.get(position);
            ImageView imageView = holder.imageView;
            imageView.setVisibility(VISIBLE);
            // Same 8 dp corner radius as the single image.
            ImageLoadUtils.loadRoundedImage(item.pic, imageView, DensityUtils.dpToPx(PoetryAdFrame.this.getContext(), 8));
            imageView.setOnClickListener(v -> onItemClick(item, v));
        }
    }
}
