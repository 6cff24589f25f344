/*
 * Base screen for buying membership: it shows the user header, tier tabs with prices, benefit
 * carousels and an icon grid, and hands the actual purchase to a subclass through buyProduct.
 * Products come from a cloud function named by getRefreshEndpoint; loadData tags each call with
 * requestId so only the newest result is applied, and a twelve-second timeout shows a retry
 * message while no products exist. After a purchase, startRefreshWith writes the returned
 * membership fields into the current user, then polls the server through refreshUser,
 * UserRefreshCallback and onRefreshResult until an expiry date moves forward or six retries have
 * run. The generation counter ties those callbacks to one refresh and is bumped on each new
 * refresh and on destroy, so stale callbacks stop.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.RefreshCallback;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.BenefitAdapter;
import com.daltetec.com.xichuangzhu.adapter.VipIconAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.membership.MembershipAdManager;
import com.daltetec.com.xichuangzhu.model.Benefit;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipIcon;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.widget.DotIndicator;
import com.daltetec.com.xichuangzhu.vip.widget.VipIntroRecycleView;
import com.daltetec.com.xichuangzhu.vip.widget.VipTabLayout;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public abstract class VipIntroBaseActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Coarse membership code set by refreshMembershipState: 0 never had an expiry date, 1 basic
     * member, 2 has an expiry date on record but is not a member, 3 lifetime field only, 4 premium
     * or lifetime per CommonUtils2; buttonText and the tab price views read it.
     */
    protected int vipState = 0;

    protected VipTabLayout topTabs;
    protected VipTabLayout bottomTabs;

    protected ImageView agreeCheck;
    /**
     * Tier shown by the tabs, icon filter, status text and card banner: 1 is premium, and any
     * other value is treated as basic.
     */
    public int selectedTab = 0;

    private static final String BENEFITS_URL = "https://static.shuyuan.example/app/member/member-benefits.json";
    /**
     * Delay after a product load starts before onLoadTimeout shows the failure message; it is
     * scheduled only while no products are cached.
     */
    private static final long LOAD_TIMEOUT_MS = 12_000L;
    protected LoadingDialog loadingDialog;

    /**
     * Product currently shown on the pay button by showProduct; onBuyRequested buys exactly this
     * one.
     */
    protected VipProductInfo currentProduct;
    private RecyclerView topRecycler;
    private NestedScrollView scrollView;
    private RelativeLayout closeLayout;

    private static final String benefitsFileName = "member-benefits.json";
    private List<Benefit> benefits = new ArrayList<>();
    private VipIconAdapter iconAdapter;

    private XCRoundRectImageView avatarView;
    private TextView nameText;
    private ImageView vipBadge;
    private TextView vipStatusText;
    private LinearLayout userInfoLayout;
    private VipIntroRecycleView tipView;
    protected TextView priceTipText;
    protected MaterialButton payButton;
    private TextView serviceText;
    private TextView membersText;
    private TextView privacyText;
    private ImageView cardImage;
    protected RecyclerView iconRecycler;
    /**
     * Tab forced by a refresh flow; only 0 or 1 override selectedTab in applyTab, resolveTab and
     * refreshMembershipState, and -1 means none.
     */
    private int initialTab = -1;
    /**
     * Tier that a membership refresh is running for; set by refreshUser and resetTabFromConfig,
     * reapplied by onResume while non-negative, and cleared to -1 by finishRefresh.
     */
    private int pendingTab = -1;

    /**
     * Holds the delayed refresh retries; startRefresh clears everything queued on it, which is why
     * the load timeout runs on the separate callbackHandler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of checkCanBuy replies received; applyCanCharge pushes prices to the tabs only when
     * it reaches 2 and then resets it.
     */
    private int checkCount = 0;

    /**
     * Tab index taken from the launch URI's position query parameter; it stays -1 when that is
     * absent or not a number, and when set it takes precedence over the state-based default tab.
     */
    private int schemaPosition = -1;
    /**
     * Month value from the launch intent, handed to both tab layouts as the product to focus.
     */
    public String presetMonth;



    /**
     * Posts refreshBanner to the scroll view, or to the card itself, so the card is sized and
     * loaded after the current layout pass instead of with stale sizes.
     */
    private void scheduleBannerRefresh() {
        if (cardImage == null) return;
        View root = scrollView != null ? scrollView : cardImage;
        if (root != null) {
            root.post(this::refreshBanner);
        }
    }

    /**
     * Sizes the banner, queues the card refresh, then loads the day or night banner image
     * depending on the current UI mode.
     */
    private void loadBanner() {
        sizeImageWidth(bannerImage, 2800, 1320);
        scheduleBannerRefresh();
        if (isNightMode(this)) {
            ImageLoader2.loadUrlImage(this, "http://static.shuyuan.example/app/member/evaluate-b.png", bannerImage);
        }else {
            ImageLoader2.loadUrlImage(this, "http://static.shuyuan.example/app/member/evaluate.png", bannerImage);
        }
    }

    protected boolean isLegacyHidden() {
        return false;
    }

    @Deprecated
    protected boolean isHiddenByPolicy() {
        return isLegacyHidden();
    }

    /**
     * Incremented by every loadData call; deliverCheckResult ignores a response whose captured id
     * no longer matches, so only the latest request updates the tabs.
     */
    private int requestId = 0;

    /**
     * Identifies the current membership refresh; startRefresh and onDestroy increment it, and
     * every refresh callback compares its captured value against it before acting.
     */
    private long generation = 0L;

    /**
     * Product lists keyed by tier, 0 for basic and 1 for premium; it stays null until a load
     * returns at least one product, and only a non-empty result replaces it later.
     */
    private HashMap<Integer, List<VipProductInfo>> productsByTier;

    private static final String VISION_URL = "https://static.shuyuan.example/app/member/member-vision.json";
    private static final String memberVisionFileName = "member-vision.json";

    /**
     * Product last handed to buyProduct; resolveProduct prefers it over currentProduct when
     * deciding the tier after a purchase.
     */
    private VipProductInfo selectedProduct;
    private RecyclerView bottomRecycler;
    private LinearLayout topTabContainer;
    private LinearLayout bottomTabContainer;
    private DotIndicator topIndicator;
    private DotIndicator bottomIndicator;
    private BenefitAdapter topBenefitAdapter;
    private BenefitAdapter bottomBenefitAdapter;
    /**
     * Snapshot of the user's membership taken by loadUserMembership just before buying; needsRetry
     * compares the refreshed user's expiry dates with these to tell whether the purchase has
     * landed.
     */
    private boolean hasUserInfo;
    private Date basicExpiredAt;
    private Date premiumExpiredAt;
    private boolean isMember;
    private boolean isPremiumMember;
    private Date legacyExpiredAt;
    /**
     * Runs only the product-load timeout, kept apart from mainHandler so clearing the refresh
     * retries never cancels it.
     */
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Runnable loadTimeoutTask = this::onLoadTimeout;

    /**
     * Display order for icon kinds; iconKindOrder returns a kind's position in this array, so
     * listed kinds sort first in exactly this order.
     */
    private static final int[] ICON_KIND_ORDER = new int[]{
            1, 2, 3, 4, 6, 7, 8, 9,
            39, 40, 41, 42,
            22, 23, 27, 28, 29, 30,
            10, 12, 13, 14, 15, 16, 17, 18,
            31, 32, 33, 34, 35, 36,
            19, 25, 20, 26
    };

    /**
     * Set by markPendingRefresh so that onResume reapplies the current tab instead of only
     * reloading the header.
     */
    protected boolean pendingRefresh;

    /**
     * Whether a user was logged in at creation; onResume uses it to reload the header and products
     * once when a login happens while this screen exists.
     */
    private boolean wasLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the helper redirects, and the screen closes before any layout
        // is set up.
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            finish();
            return;
        }
        setContentView(getLayoutRes());
        AppConstants.isLoggedIn = true;
        wasLoggedIn = LCUser.getCurrentUser() != null;
        // The intent extra gives the starting tab, defaulting to 0; a position query parameter on
        // the launch URI is kept separately in schemaPosition.
        selectedTab = getIntent().getIntExtra("position", 0);
        if (getIntent().getData() != null) {
            try {
                // A missing or non-numeric parameter throws here and leaves schemaPosition at -1.
                schemaPosition = Integer.parseInt(getIntent().getData().getQueryParameter("position"));
                LogUtils.log("schemaPosition："+schemaPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        presetMonth =getIntent().getStringExtra("month");
        loadingDialog= new LoadingDialog(this);
        initView();
        // An ad-triggered instant purchase goes straight to buyProduct, so the normal product load
        // is skipped.
        if (handleAdPayIntent()) {
            return;
        }
        loadData();
    }

    /**
     * Intent extras an ad entry uses to request an immediate purchase; handleAdPayIntent reads all
     * of them.
     */
    public static final String EXTRA_AD_INSTANT_PAY = "membershipAdInstantPay";
    public static final String EXTRA_AD_PAY_MONTHS = "adPayMonths";
    public static final String EXTRA_AD_PAY_PRICE = "adPayPrice";
    public static final String EXTRA_AD_PAY_PREMIUM = "adPayPremium";
    public static final String EXTRA_AD_PAY_AUTO_RENEW = "adPayAutoRenew";
    public static final String EXTRA_AD_PAY_MODE = "adPayMode";
    public static final String EXTRA_AD_PRODUCT_ID = "adPayProductId";

    /**
     * Builds a product from the ad extras and buys it at once when the intent asks for an instant
     * pay. Months or price of zero or less, which are also the defaults when the extras are
     * missing, return false so onCreate falls back to the normal product load. loadUserMembership
     * runs before buyProduct so the later refresh can see the expiry dates move.
     */
    private boolean handleAdPayIntent() {
        Intent intent = getIntent();
        if (intent == null || !intent.getBooleanExtra(EXTRA_AD_INSTANT_PAY, false)) {
            return false;
        }
        VipProductInfo product = new VipProductInfo();
        product.months = intent.getIntExtra(EXTRA_AD_PAY_MONTHS, 0);
        product.price = intent.getIntExtra(EXTRA_AD_PAY_PRICE, 0);
        product.isPremium = intent.getBooleanExtra(EXTRA_AD_PAY_PREMIUM, false);
        product.isAutoRenew = intent.getBooleanExtra(EXTRA_AD_PAY_AUTO_RENEW, false);
        product.mode = intent.getStringExtra(EXTRA_AD_PAY_MODE);
        String productId = intent.getStringExtra(EXTRA_AD_PRODUCT_ID);
        if (!TextUtils.isEmpty(productId)) {
            product.setProductId(productId);
        }
        if (product.months <= 0 || product.price <= 0) {
            loadingDialog.dismiss();
            return false;
        }
        refreshUserInfo();
        loadingDialog.dismiss();
        selectedProduct = product;
        loadUserMembership();
        buyProduct(product);
        return true;
    }

    /**
     * 把返回结果中的会员字段写入当前用户，再刷新用户并重试直到会员状态更新。
     */
    protected void startRefreshWith(Object products) {
        // Order matters: the tabs are reset from the selected product before the payload is
        // applied, then initialTab is captured so the UI-thread refresh uses that tier. Merging
        // the payload locally first lets the header show the purchase before the server refresh
        // answers.
        pendingRefresh = false;
        MembershipAdManager.get().clearCache();
        AppConstants.isLoggedIn = true;
        resetTabFromConfig();
        applyUserPayload(products);
        int tab = initialTab;
        runOnUiThread(() -> startRefresh(tab));
    }

    /**
     * Runs the same refresh with no payload; applyUserPayload ignores non-map input, so only the
     * server refresh updates the user.
     */
    protected void requestRefresh() {
        startRefreshWith(null);
    }

    /**
     * Switches the visible tier: updates the tip view's rights status, the icon filter, the status
     * line and the card, but unlike refreshTabs it leaves the tab layouts' own selection
     * unchanged.
     */
    public void selectTabAndScroll(int tab) {
        if (tipView != null) {
            tipView.setRightsStatus(tab);
        }
        selectedTab = tab;
        if (iconAdapter != null) {
            iconAdapter.setFilterMode(tab);
            iconAdapter.notifyDataSetChanged();
        }
        refreshStatusText();
        refreshCardBanner(tab);
    }

    protected void onRefreshRequested(Object result){
        startRefreshWith(result);
    }

    /**
     * Reapplies the tier of the current product without starting a server refresh; a finishing
     * screen is left untouched.
     */
    protected void onRestore() {
        pendingRefresh = false;
        resetTabFromConfig();
        if (isFinishing()) return;
        applyTab(initialTab);
    }

    /** 重置 tab 选择状态 */
    public void resetSelection() {
        initialTab = -1;
    }

    /**
     * defaultTab derives the tier from the selected or current product, falling back to the
     * visible tab, and the result becomes the forced, pending and visible tab at once.
     */
    private void resetTabFromConfig() {
        initialTab = defaultTab();
        pendingTab = initialTab;
        selectedTab = initialTab;
    }

    protected void markPendingRefresh() {
        pendingRefresh = true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        relayoutOnResize();
    }

    /** 横竖屏切换后刷新布局 */
    private void relayoutOnResize() {
        // The column count follows screen size; an existing grid layout manager only gets a new
        // span count, otherwise a new one is installed.
        if (iconRecycler != null) {
            int maxItems = ScreenUtils2.getMaxItems(this);
            RecyclerView.LayoutManager layoutManager = iconRecycler.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(maxItems);
            } else {
                iconRecycler.setLayoutManager(new GridLayoutManager(this, maxItems));
            }
            if (iconAdapter != null) {
                iconAdapter.notifyDataSetChanged();
            }
        }
        if(topTabs!=null){
            topTabs.reloadPrices();
            ViewGroup.LayoutParams tabLayoutParams = topTabs.getLayoutParams();
            if (tabLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabLayoutParams;
                // Tablet-width screens get a 17dp top margin above the upper tab layout, other
                // screens 12dp.
                params.topMargin = ScreenUtils.dpToPx(this, ScreenUtils2.isSmallestWidthTablet(this)?17.0F:12.0F);
                topTabs.setLayoutParams(params);
            }
        }
        if(bottomTabs!=null){
            bottomTabs.reloadPrices();
        }
        // Passing -1 makes each dot indicator take its page count from its adapter.
        postLayout(topRecycler, topBenefitAdapter, topIndicator, -1);
        postLayout(bottomRecycler, bottomBenefitAdapter, bottomIndicator, -1);
        sizeImageWidth(bannerImage, 2800, 1320);
        scheduleBannerRefresh();
    }

    /**
     * Null input becomes an empty list so the adapter and indicator are always set. The bottom
     * carousel gets a click listener that opens the benefit's link, while the top one has none.
     */
    private void showBottomBenefits(List<Benefit> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        bottomBenefitAdapter = new BenefitAdapter(this, items, 1.6851852f);
        bottomBenefitAdapter.setClickListener(this::onBenefitClick);
        bottomRecycler.setAdapter(bottomBenefitAdapter);
        postLayout(bottomRecycler, bottomBenefitAdapter, bottomIndicator, items.size());
    }

    /**
     * Horizontal carousel setup: equal padding on both sides with clipToPadding off, so items
     * scroll through the padding area, and the indicator attached to the given tab container.
     */
    private void setupBenefitRecycler(final RecyclerView recyclerView, final DotIndicator indicator, final LinearLayout tabContainer) {
        final int horizontalPadding = ScreenUtils2.getMargin15(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(false);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        if (indicator != null && tabContainer != null) {
            indicator.attachTo(recyclerView, tabContainer);
        }
        // The count check stops a repeated setup on the same view from stacking a second spacing
        // decoration.
        if (recyclerView.getItemDecorationCount() == 0) {
            final int spacing = ScreenUtils2.getPadding12(this);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Every item but the last gets the spacing on its right edge, so there is no
                    // gap after the final card.
                    if (parent.getAdapter() == null
                            || parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        return;
                    }
                    outRect.right = spacing;
                }
            });
        }
    }

    /**
     * Defers sizing until the recycler is laid out; a null recycler or adapter is ignored, as
     * happens before a benefits request has returned.
     */
    private void postLayout(final RecyclerView recyclerView, final BenefitAdapter adapter, final DotIndicator indicator, final int itemCount) {
        if (recyclerView == null || adapter == null) return;
        recyclerView.post(() -> layoutBenefitRecycler(recyclerView, adapter, indicator, itemCount));
    }

    /**
     * Sizes cards from the recycler width: an unmeasured view with width 0 falls back to the
     * screen width, the start padding is subtracted, and the result is at least 1, so 1080 with
     * 45px padding gives 1035. The adapter's computed item height then fixes the recycler height,
     * and the indicator gets itemCount or, when that is not positive, the adapter's count.
     */
    private void layoutBenefitRecycler(RecyclerView recyclerView, BenefitAdapter adapter, DotIndicator indicator, int itemCount) {
        if (!isActive()) return;
        int recyclerWidth = recyclerView.getWidth();
        if (recyclerWidth <= 0) {
            recyclerWidth = ScreenUtils.getScreenWidth(this);
        }
        // 减去起始 padding，得到卡片可用宽度。
        int pagerWidth = Math.max(1, recyclerWidth - recyclerView.getPaddingStart());
        adapter.configure(ScreenUtils2.getGridSpan(this), pagerWidth, ScreenUtils2.getPadding12(this), ScreenUtils2.getHorizontalPadding(this));
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int itemHeight = adapter.getItemHeight();
        if (itemHeight > 0) {
            layoutParams.height = itemHeight;
            recyclerView.setLayoutParams(layoutParams);
        }
        if (indicator != null) {
            indicator.setPageCount(itemCount > 0 ? itemCount : adapter.getItemCount());
        }
    }

    /**
     * Sets up both carousels, then fetches the top benefits and the bottom vision list
     * independently. Both the error and the success path go through loadBenefits, which falls back
     * to the bundled asset of the same name; results arriving after the screen stops being active
     * are dropped.
     */
    private void loadRemoteConfigs() {
        setupBenefitRecycler(topRecycler, topIndicator, topTabContainer);
        setupBenefitRecycler(bottomRecycler, bottomIndicator, bottomTabContainer);
        OkHttpUtils.get().url(BENEFITS_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isActive()) return;
                showTopBenefits(loadBenefits(null, benefitsFileName));
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isActive()) return;
                showTopBenefits(loadBenefits(response, benefitsFileName));
            }
        });
        OkHttpUtils.get().url(VISION_URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isActive()) return;
                showBottomBenefits(loadBenefits(null, memberVisionFileName));
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isActive()) return;
                showBottomBenefits(loadBenefits(response, memberVisionFileName));
            }
        });
    }

    /**
     * Kept in benefits because scrollToKind searches this list when an icon is tapped.
     */
    private void showTopBenefits(List<Benefit> items) {
        if (items == null) items = new ArrayList<>();
        benefits = items;
        topBenefitAdapter = new BenefitAdapter(this, benefits, 1.6848484f);
        topRecycler.setAdapter(topBenefitAdapter);
        postLayout(topRecycler, topBenefitAdapter, topIndicator, benefits.size());
    }

    /**
     * Source order is server text, then the bundled asset, then an empty list; a null from
     * parseBenefits means the input was unusable and the next source is tried.
     */
    private List<Benefit> loadBenefits(String serverBenefits, String fileName) {
        List<Benefit> list = parseBenefits(serverBenefits);
        if (list != null) return list;
        list = parseBenefits(readAsset(this, fileName));
        if (list != null) return list;
        return new ArrayList<>();
    }

    /**
     * Accepts a JSON array, or a JSON string whose content is an array, which is unwrapped once
     * and parsed again. Anything else, or a parse exception, returns null so the caller can fall
     * back; a parsed null list becomes an empty list.
     */
    private List<Benefit> parseBenefits(String json) {
        if (TextUtils.isEmpty(json)) return null;
        String raw = json.trim();
        if (!raw.startsWith("[") && !raw.startsWith("\"")) return null;
        Type type = new TypeToken<List<Benefit>>() {}.getType();
        try {
            if (raw.startsWith("\"")) {
                String nested = new Gson().fromJson(raw, String.class);
                if (TextUtils.isEmpty(nested)) return null;
                raw = nested.trim();
                if (!raw.startsWith("[")) return null;
            }
            List<Benefit> result = new Gson().fromJson(raw, type);
            return result == null ? new ArrayList<>() : result;
        } catch (Exception exception) {
            return null;
        }
    }

    /** 图标 kind 的排序权重，数值越小越靠前；未列出的 kind 排在后面。 */
    private static int iconKindOrder(int kind) {
        for (int i = 0; i < ICON_KIND_ORDER.length; i++) {
            if (ICON_KIND_ORDER[i] == kind) {
                return i;
            }
        }
        // Kinds missing from the table get its length plus the kind, 36 plus kind, so they follow
        // every listed kind in ascending kind order; kind 5 gets 41, while kind 26, last in the
        // table, gets 35.
        return ICON_KIND_ORDER.length + kind;
    }

    private void onBenefitClick(Benefit benefit, int position) {
        openBenefit(benefit);
    }

    /** 尽早应用 tab 选中，不等 products() 接口返回 */
    private void applyTab(int tab) {
        if (initialTab == 0 || initialTab == 1) {
            tab = initialTab;
        }
        // refreshMembershipState may rewrite selectedTab from schemaPosition or vipState, so the
        // chosen tab is set before it and reasserted after it; an initialTab of 0 or 1 always
        // wins.
        selectedTab = tab;
        refreshMembershipState();
        if (initialTab == 0 || initialTab == 1) {
            selectedTab = initialTab;
        }
        else {
            selectedTab = tab;
        }
        refreshTabs();
        // The badge appears for members and for state 2, an expiry on record without membership,
        // each with its own icon; otherwise this method leaves the badge as it was.
        if (CommonUtils2.isMember(LCUser.getCurrentUser()) || vipState == 2) {
            if (vipBadge != null) {
                vipBadge.setVisibility(View.VISIBLE);
                vipBadge.setImageResource(CommonUtils2.isMember(LCUser.getCurrentUser()) ? R.drawable.vip_user_follow_icon : R.drawable.vip_will_overdue_icon);
            }
        }

    }

    /**
     * Pushes selectedTab to both tab layouts, the icon filter, the status line and the card image
     * in one place.
     */
    private void refreshTabs() {
        if (topTabs != null) {
            topTabs.setSelectTab(selectedTab);
        }
        if (bottomTabs != null) {
            bottomTabs.setSelectTab(selectedTab);
        }
        if (iconAdapter != null) {
            iconAdapter.setFilterMode(selectedTab);
            iconAdapter.notifyDataSetChanged();
        }
        refreshStatusText();
        refreshCardBanner(selectedTab);
    }

    private void applyWindowInsets() {
        final View scrollContent = findViewById(R.id.scroll);
        if (scrollContent == null) return;
        // The original bottom padding is captured once, so every insets pass sets the padding to
        // that base plus the system-bar inset instead of adding to the previous result.
        final int bottomPadding = scrollContent.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(scrollContent, (view, windowInsets) -> {
            int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding + bottomInset);
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(scrollContent);
    }

    /**
     * Sets the image to the column width from ScreenUtils2, derives the height as that width times
     * the width argument over the height argument, caps both sizes, and centres the image
     * horizontally in frame or linear parents.
     */
    private void sizeBanner(ImageView imageView, int width, int height) {
        if (imageView == null) return;
        int screenWidth = ScreenUtils2.getColumnWidth(this);
        int screenHeight = screenWidth * width / height;
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setMaxWidth(screenWidth);
        imageView.setMaxHeight(screenHeight);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        }
        imageView.setLayoutParams(layoutParams);
    }


    /**
     * The cast requires the image to sit in a LinearLayout; the width is the screen width minus
     * 15dp on each side, and the height follows from the ratio of the two arguments.
     */
    private void sizeImageWidth(ImageView imageView, int width, int height) {
        if (imageView == null) return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 15.0F) * 2;
        layoutParams.height = layoutParams.width * width / height;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Posted from scheduleBannerRefresh; it skips an inactive screen, then resizes and reloads the
     * card for the visible tier.
     */
    private void refreshBanner() {
        if (!isActive()) return;
        sizeBanner(cardImage, 1720, 1320);
        refreshCardBanner(selectedTab);
    }

    /**
     * Loads the premium artwork for tab 1 and the regular artwork otherwise, each with a night
     * variant. If the layout params have no positive size yet, sizeBanner runs first so the loader
     * gets real dimensions.
     */
    private void refreshCardBanner(int tab) {
        if (cardImage == null) return;
        int width = cardImage.getLayoutParams().width;
        int height = cardImage.getLayoutParams().height;
        if (width <= 0 || height <= 0) {
            sizeBanner(cardImage, 1720, 1320);
            width = cardImage.getLayoutParams().width;
            height = cardImage.getLayoutParams().height;
        }
        boolean premium = tab == 1;
        if (isNightMode(this)) {
            ImageLoader2.loadSizedImage(this,
                    premium ? "http://static.shuyuan.example/app/member/premiumb.png"
                            : "http://static.shuyuan.example/app/member/regularb.png", cardImage, width, height);
            return;
        }
        ImageLoader2.loadSizedImage(this,
                premium ? "http://static.shuyuan.example/app/member/premium.png"
                        : "http://static.shuyuan.example/app/member/regular.png", cardImage, width, height);
    }

    /**
     * Masks uiMode down to its night bits, so only an explicit night setting counts as night mode.
     */
    public static boolean isNightMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /** 无套餐时展示加载并配置超时 */
    /** Reloads the membership state and the products after a purchase or a restore. */
    protected void refreshData() {
        refreshMembershipState();
        loadData();
    }

    /**
     * Each call bumps requestId and captures it, so late results of earlier calls are ignored.
     * While nothing is cached, the tabs are cleared, paying is disabled and the timeout is
     * rescheduled after removing any earlier one; with cached products the old prices stay visible
     * during the reload.
     */
    protected void loadData() {
        final int id = ++requestId;
        if (!hasProducts()) {
            clearTabs();
            setPayEnabled(false);
            callbackHandler.removeCallbacks(loadTimeoutTask);
            callbackHandler.postDelayed(loadTimeoutTask, LOAD_TIMEOUT_MS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        // The cloud function replies on a LeanCloud callback, and the result is switched to the UI
        // thread before it touches any view.
        CloudApi.callFunction(getRefreshEndpoint(), params, new FunctionCallback() {
            @Override
            public void done(Object result, LCException e) {
                runOnUiThread(() -> deliverCheckResult(id, result, e));
            }
        });
    }

    /**
     * True when either tier list holds at least one product; a null map or two empty lists mean
     * nothing is priced yet.
     */
    private boolean hasProducts() {
        if (productsByTier == null) return false;
        List<VipProductInfo> basic = productsByTier.get(0);
        List<VipProductInfo> premium = productsByTier.get(1);
        return (basic != null && !basic.isEmpty()) || (premium != null && !premium.isEmpty());
    }

    private void clearTabs() {
        if (topTabs != null) topTabs.resetPrices();
        if (bottomTabs != null) bottomTabs.resetPrices();
    }

    /**
     * Enabling always applies, but disabling only happens while no product has been shown, so a
     * failed reload does not lock a button that already shows a price.
     */
    private void setPayEnabled(boolean enabled) {
        if (payButton == null) return;
        if (enabled || currentProduct == null) {
            payButton.setEnabled(enabled);
        }
    }

    /**
     * Acts only if the latest load still produced nothing; once any product exists, the tabs
     * already show prices.
     */
    private void onLoadTimeout() {
        if (!isActive() || hasProducts()) return;
        showTabsMessage("会员套餐加载失败", true);
        setPayEnabled(false);
    }

    private void showTabsMessage(String message, boolean showRetry) {
        if (topTabs != null) {
            topTabs.showPriceStatus(message, showRetry);
        }
        if (bottomTabs != null) {
            bottomTabs.showPriceStatus(message, showRetry);
        }
    }

    /**
     * Reloads with a fresh request id, which also re-arms the timeout while no products exist.
     */
    private void onRetryClick(View v) {
        loadData();
    }

    /**
     * Same updates as refreshTabs, but for the tapped position, keeping both tab layouts in step.
     */
    private void onTabSelected(int position) {
        selectedTab = position;
        if (iconAdapter != null) {
            iconAdapter.setFilterMode(position);
            iconAdapter.notifyDataSetChanged();
        }
        if (topTabs != null) {
            topTabs.setSelectTab(position);
        }
        if (bottomTabs != null) {
            bottomTabs.setSelectTab(position);
        }
        refreshStatusText();
        refreshCardBanner(position);
    }

    private void onIconClick(View view, Object data, int position) {
        if (data instanceof VipIcon) {
            scrollToKind(((VipIcon) data).getKind());
        }
    }

    /**
     * Finds the first top benefit whose kind matches the icon; a kind of 0 or less, or a kind with
     * no matching benefit, does nothing. The scroll is posted so it runs after pending layout.
     */
    private void scrollToKind(int kind) {
        if (kind <= 0 || topRecycler == null) return;
        int index = -1;
        for (int i = 0; i < benefits.size(); i++) {
            if (benefits.get(i).getKind() == kind) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        final int target = index;
        topRecycler.post(() -> scrollToBenefit(target));
    }

    /**
     * The indicator pages the carousel to the item; then the scroll view moves by the vertical
     * distance between the carousel and itself, minus 8dp, so the carousel lands just below the
     * top. A carousel at 900px, a scroll view at 200px and 8dp as 24px give a scroll of 676px.
     */
    private void scrollToBenefit(int index) {
        if (!isActive()) return;
        if (topIndicator != null) {
            topIndicator.setCurrentItem(index, true);
        } else if (topRecycler.getLayoutManager() != null) {
            topRecycler.getLayoutManager().scrollToPosition(index);
        }
        // 会员权益区域滚动到视口起始位置。
        if (scrollView != null && topRecycler != null) {
            int[] recyclerLocation = new int[2];
            topRecycler.getLocationOnScreen(recyclerLocation);
            int[] scrollLocation = new int[2];
            scrollView.getLocationOnScreen(scrollLocation);
            int offset = recyclerLocation[1] - scrollLocation[1];
            int extraTop = DensityUtils.dpToPx(this, 8.0F);
            scrollView.smoothScrollBy(0, offset - extraTop);
        }
    }

    private void onPayClick(View v) {
        onBuyRequested();
    }

    /**
     * A benefit without a usable link does nothing, and a missing title falls back to a fixed
     * heading.
     */
    private void openBenefit(Benefit benefit) {
        if (benefit == null) return;
        String marketUrl = normalizeUrl(benefit.getMarketUrl());
        if (TextUtils.isEmpty(marketUrl)) return;
        String title = benefit.getTitle();
        openUrl(marketUrl, TextUtils.isEmpty(title) ? "我们的愿景与动态" : title);
    }

    /**
     * Trims the text, drops the first character when the text starts with an extra h before https
     * (compared case-insensitively over eight characters), and prefixes https when no scheme
     * separator remains, so a bare host/path value gains that scheme. Blank input returns null.
     */
    private static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String trim = url.trim();
        if (trim.length() >= 8 && trim.regionMatches(true, 0, "hhttps://", 0, 8)) {
            trim = trim.substring(1);
        }
        if (!trim.contains("://")) {
            return "https://" + trim;
        }
        return trim;
    }

    private void openUrl(String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        IntentRouter.openWebPageWithJs(this, url, title, false);
    }

    private void openServiceTerms(View v) {
        IntentRouter.openWebPage(this, "http://www.shuyuan.example/privacy/terms.html", "服务协议");
    }

    private void openMembershipTerms(View v) {
        IntentRouter.openWebPage(this, "http://www.shuyuan.example/privacy/members.html", "会员及自动续费协议");
    }

    private void openPrivacyPolicy(View v) {
        IntentRouter.openWebPage(this, "http://www.shuyuan.example/privacy/privacy.html", "隐私政策");
    }

    /**
     * The agreement state lives in the view's selected flag, which onBuyRequested reads before
     * buying.
     */
    private void toggleAgree(View v) {
        agreeCheck.setSelected(!agreeCheck.isSelected());
        agreeCheck.refreshDrawableState();
    }

    /**
     * Views are looked up before listeners are attached, and the icon list, banner, remote benefit
     * configs and resize pass come last because they use the views found above. The top tabs, pay
     * button, agreement links, close layout, user info layout and tip view are used without null
     * checks, so the layout must provide them; the bottom tabs, agreement checkbox and secondary
     * entries are optional.
     */
    private void initView() {
        avatarView = findViewById(R.id.avater);
        nameText = findViewById(R.id.name);
        vipBadge = findViewById(R.id.user_state);
        vipStatusText = findViewById(R.id.vip_status_text);
        userInfoLayout = findViewById(R.id.user_info);
        closeLayout = findViewById(R.id.close);
        closeLayout.setVisibility(View.GONE);
        updateSecondaryVisibility();
        applyWindowInsets();

        topTabs = findViewById(R.id.tabLayout_top);
        bottomTabs = findViewById(R.id.tabLayout_bottom);

        scrollView = findViewById(R.id.scrollView);
        iconRecycler = findViewById(R.id.iconList);
        topRecycler = findViewById(R.id.topRecycler);
        bottomRecycler = findViewById(R.id.bottomRecycler);
        topTabContainer = findViewById(R.id.topTabContainer);
        bottomTabContainer = findViewById(R.id.bottomTabContainer);
        // The indicators are created in code rather than found in the layout; setupBenefitRecycler
        // attaches them to the tab containers.
        topIndicator = new DotIndicator(this);
        bottomIndicator = new DotIndicator(this);
        bannerImage = findViewById(R.id.banner);
        cardImage = findViewById(R.id.cardimage);
        priceTipText = findViewById(R.id.price_tip_text);
        payButton = findViewById(R.id.pay_button);
        agreeCheck = findViewById(R.id.agree_checkbox);
        if (agreeCheck != null) {
            agreeCheck.setOnClickListener(this::toggleAgree);
        }
        serviceText = findViewById(R.id.service);
        membersText = findViewById(R.id.members);
        privacyText = findViewById(R.id.privacy);
        serviceText.setOnClickListener(this::openServiceTerms);
        membersText.setOnClickListener(this::openMembershipTerms);
        privacyText.setOnClickListener(this::openPrivacyPolicy);
        payButton.setOnClickListener(this::onPayClick);
        // One retry listener and one selection listener serve both tab layouts, so either layout
        // drives the same state.
        View.OnClickListener retryListener = this::onRetryClick;
        topTabs.setPriceStatusRetry(retryListener);
        if (bottomTabs != null) {
            bottomTabs.setPriceStatusRetry(retryListener);
        }
        VipTabLayout.OnSelectListener tabSelectListener = this::onTabSelected;
        topTabs.setOnSelectListener(tabSelectListener);
        if(bottomTabs!=null){
            bottomTabs.setOnSelectListener(tabSelectListener);
        }
        userInfoLayout.setOnClickListener(this);

        tipView= findViewById(R.id.viptip);
        tipView.setTipText(getPriceTip());
        tipView.setAutoTipText(getAutoRenewTip());
        View subCardOpenView = findViewById(R.id.sub_card_open);
        View sub_manageView = findViewById(R.id.sub_manage);
        View subManageLine = findViewById(R.id.sub_manage_line);
        View subContainer = findViewById(R.id.sub_card_container);
        // The subscription card and the secondary entries all route through onClick by view id.
        if (subContainer != null) {
            subContainer.setOnClickListener(this);
        }
        if (sub_manageView != null) {
            sub_manageView.setVisibility(View.VISIBLE);
        }
        if (subManageLine != null) {
            subManageLine.setVisibility(View.VISIBLE);
        }
        View billEntry = findViewById(R.id.bill_entry);
        View faqEntry = findViewById(R.id.faq_entry);
        View feedbackEntry = findViewById(R.id.feedback_entry);
        View wechatHelp = findViewById(R.id.wechat_help);
        if (subCardOpenView != null) {
            subCardOpenView.setOnClickListener(this);
        }
        if (sub_manageView != null) {
            sub_manageView.setOnClickListener(this);
        }
        if (billEntry != null) {
            billEntry.setOnClickListener(this);
        }
        if (faqEntry != null) {
            faqEntry.setOnClickListener(this);
        }
        if (feedbackEntry != null) {
            feedbackEntry.setOnClickListener(this);
        }
        if (wechatHelp != null) {
            wechatHelp.setOnClickListener(this);
        }
        closeLayout.setOnClickListener(this);
        initIconList();
        loadBanner();
        loadRemoteConfigs();
        relayoutOnResize();
    }

    /** 刷新页头「高级会员 / 普通会员」等状态文案 */
    private void refreshStatusText() {
        if (vipStatusText == null || isFinishing()) return;
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            vipStatusText.setText("未开通");
            return;
        }
        // The tier comes from the visible tab, not from what the user owns, so the line describes
        // the tier being browsed.
        boolean premiumRight = selectedTab == 1;
        vipStatusText.setText(membershipLabel(user, premiumRight));
        vipStatusText.invalidate();
    }

    /**
     * True when current exists and previous is missing, or when current is more than one second
     * later; from 10:00:00.000, 10:00:00.800 is not advanced but 10:00:01.500 is.
     */
    private static boolean isDateAdvanced(Date previous, Date current) {
        if (current == null) return false;
        if (previous == null) return true;
        return current.getTime() - previous.getTime() > 1000L;
    }

    /**
     * Reapplies the tier of an in-progress refresh if there is one, otherwise the visible tier.
     */
    protected void retryTab() {
        int tab = pendingTab >= 0 ? pendingTab : selectedTab;
        applyTab(tab);
    }

    /** 按当前商品推断默认 tab */
    private int defaultTab() {
        VipProductInfo product = resolveProduct();
        if (product != null) {
            return isPremiumProduct(product) ? 1 : 0;
        }
        return selectedTab;
    }

    private int resolveTab() {
        if (initialTab == 0 || initialTab == 1) {
            return initialTab;
        }
        return selectedTab;
    }

    /**
     * The product being bought takes precedence over the one merely shown.
     */
    protected VipProductInfo resolveProduct() {
        return selectedProduct != null ? selectedProduct : currentProduct;
    }

    /**
     * An explicit premium flag or tier means premium, an explicit basic tier means basic, and a
     * missing or unknown tier falls back to whether the premium tab is visible.
     */
    private boolean isPremiumProduct(VipProductInfo product) {
        if (product == null) {
            return selectedTab == 1;
        }
        if (product.isPremium || "premium".equalsIgnoreCase(product.tier)) {
            return true;
        }
        if ("basic".equalsIgnoreCase(product.tier)) {
            return false;
        }
        return selectedTab == 1;
    }

    /**
     * A true result means the purchase is visible or cannot be checked, and onRefreshResult stops
     * polling on true; no snapshot counts as true, no current user as false. Version 2 users
     * compare the expiry of the asked tier with the snapshot; older users compare the single
     * expiry, where a date appearing for the first time counts as advanced.
     */
    private boolean needsRetry(int tab) {
        if (!hasUserInfo) return true;
        LCObject object = LCUser.getCurrentUser();
        if (object == null) return false;
        if (object.getInt("membershipVersion") >= 2) {
            return tab == 1 ? isDateAdvanced(premiumExpiredAt, object.getDate("premiumMembershipExpiredAt")) : isDateAdvanced(basicExpiredAt, object.getDate("basicMembershipExpiredAt"));
        }
        Date expired = object.getDate("membershipExpiredAt");
        if (expired != null && legacyExpiredAt == null) return true;
        return expired != null && isDateAdvanced(legacyExpiredAt, expired);
    }

    private static Date expiredDateForTab(LCUser user, int tab) {
        if (user == null) return null;
        boolean premium = tab == 1;
        if (user.getInt("membershipVersion") >= 2) {
            return premium ? user.getDate("premiumMembershipExpiredAt") : user.getDate("basicMembershipExpiredAt");
        }
        return user.getDate("membershipExpiredAt");
    }

    /**
     * Asks the server which products can be bought, sending one condition per product with tier,
     * months, auto-renew and a payment channel chosen by the AppUtils device check. A failed call
     * shows the error and closes the screen. Replies are matched to products by index: canCharge
     * is copied onto the product at the same position.
     */
    private void checkCanBuy(final List<VipProductInfo> products, final int tabType) {
        if (products == null) {
            LogUtils.log("checkCanBuy null , return");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> conditions = new ArrayList<>();
        for (VipProductInfo product : products) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("client", "android");
            condition.put("isPremium", product.isPremium);
            condition.put("months", product.months);
            condition.put("isAutoRenew", product.isAutoRenew);
            if (AppUtils.isHuawei()) {
                condition.put("autoRenewPayment", "huawei");
            } else {
                condition.put("autoRenewPayment", "alipay");
            }
            conditions.add(condition);
        }
        params.put("conditions", conditions);
        CloudApi.callFunction("checkCanChargeMembership2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                try {
                    if (e != null) {
                        ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(VipIntroBaseActivity.this, e, R.string.load_failed));
                        loadingDialog.dismiss();
                        finish();
                        return;
                    }
                    List<?> list = (List<?>) result;
                    List<VipGapInfo> gapInfos = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<?, ?> item = (Map<?, ?>) list.get(i);
                        VipGapInfo gapInfo = new VipGapInfo();
                        if (i < products.size()) {
                            gapInfo.months = products.get(i).months;
                        }
                        if (item.containsKey("canCharge") && item.get("canCharge") != null) {
                            gapInfo.canCharge = (Boolean) item.get("canCharge");
                            products.get(i).canCharge = gapInfo.canCharge;
                        }
                        if (item.containsKey("message") && item.get("message") != null) {
                            gapInfo.message = (String) item.get("message");
                        }
                        if (item.containsKey("price") && item.get("price") != null) {
                            gapInfo.price = (Integer) item.get("price");
                        }
                        gapInfos.add(gapInfo);
                        LogUtils.log("gapInfo:" + gapInfo);
                    }
                    // Each completed reply is counted, so applyCanCharge can wait for the second
                    // before pricing the tabs.
                    checkCount = checkCount + 1;
                    applyCanCharge(tabType, gapInfos, products);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes every gap entry and product whose canCharge is false from the given lists, then
     * gives the remaining gaps for tabType to both tab layouts. Only on the second counted reply
     * does it dismiss loading, rebuild prices for the resolved tab and reset the counter; the
     * first reply only stores its gaps.
     */
    private void applyCanCharge(int tabType, List<VipGapInfo> gapInfos, List<VipProductInfo> productInfos) {
        LogUtils.log("mCheckCount:" + checkCount);
        Iterator<VipGapInfo> gapIterator = gapInfos.iterator();
        while (gapIterator.hasNext()) {
            VipGapInfo gapInfo = gapIterator.next();
            if (!gapInfo.canCharge) {
                gapIterator.remove();
                LogUtils.log("remove gap:" + gapInfo);
            }
        }
        Iterator<VipProductInfo> productIterator = productInfos.iterator();
        while (productIterator.hasNext()) {
            VipProductInfo productInfo = productIterator.next();
            if (!productInfo.canCharge) {
                productIterator.remove();
                LogUtils.log("remove productInfo:" + productInfo);
            }
        }
        topTabs.setCanChargeInfo(tabType, gapInfos);
        if (bottomTabs != null) {
            bottomTabs.setCanChargeInfo(tabType, gapInfos);
        }
        if (checkCount == 2) {
            loadingDialog.dismiss();
            selectedTab = resolveTab();
            topTabs.setFocusedProduct(presetMonth);
            topTabs.updatePrice(vipState, selectedTab, productsByTier);
            if (bottomTabs != null) {
                bottomTabs.setFocusedProduct(presetMonth);
                bottomTabs.updatePrice(vipState, selectedTab, productsByTier);
            }
            checkCount = 0;
        }
    }

    /**
     * A price of 0 or less gives the action alone; 30 gives the yuan sign, 30, a space, then the
     * action.
     */
    private static String formatPrice(int price, String action) {
        if (price <= 0) return action;
        return "¥" + price + " " + action;
    }

    /**
     * Formats in the Asia/Shanghai zone so the shown day does not depend on the device zone;
     * Calendar months start at 0, hence the plus one.
     */
    private static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTime(date);
        return String.format(Locale.CHINA, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Membership line for a user (premium tier when the user has it); a signed-out user is "未登录". */
    public static String describeMembership(LCUser user) {
        if (user == null) {
            return "未登录";
        }
        return membershipLabel(user, CommonUtils2.isPremiumMember(user));
    }

    /**
     * Version 2 users have separate per-tier flags and dates: the asked tier's lifetime flag, or
     * for premium the general lifetime flag together with premium, gives the lifetime label;
     * otherwise that tier's active flag and expiry go to formatStatus. Older users share one
     * expiry: the lifetime flag makes both tiers lifetime, a premium or earlier premium-track flag
     * makes both active, and plain membership is active only for basic. An older user with only
     * membership and a future expiry therefore reads as dated for basic and not opened for
     * premium.
     */
    private static String membershipLabel(LCUser user, boolean premiumRight) {
        String tier = premiumRight ? "书苑高级会员" : "书苑普通会员";
        if (user.getInt("membershipVersion") >= 2) {
            if ((premiumRight && user.getBoolean("premiumLifetimeMembership")) || (!premiumRight && user.getBoolean("basicLifetimeMembership"))
                    || (premiumRight && user.getBoolean("lifetimeMembership") && user.getBoolean("premiumMembership"))) {
                return tier + " 永久";
            }
            boolean active = premiumRight ? (user.getBoolean("premiumMembership") || user.getBoolean("premiumLifetimeMembership"))
                    : (user.getBoolean("membership") || user.getBoolean("basicLifetimeMembership"));
            Date expired = premiumRight ? user.getDate("premiumMembershipExpiredAt") : user.getDate("basicMembershipExpiredAt");
            return formatStatus(tier, active, expired);
        }
        if (user.getBoolean("lifetimeMembership")) {
            return tier + " 永久";
        }
        boolean active;
        Date expired;
        if (user.getBoolean("premiumMembership") || user.getBoolean("hadV1PremiumMembershipTrack")) {
            active = true;
            expired = user.getDate("membershipExpiredAt");
        } else if (user.getBoolean("membership")) {
            active = !premiumRight;
            expired = user.getDate("membershipExpiredAt");
        } else {
            active = false;
            expired = null;
        }
        return formatStatus(tier, active, expired);
    }

    /**
     * Inactive or dateless gives the not-opened label. A past date counts whole days between the
     * two local midnights, at least 1: expired yesterday at 23:00 and viewed today at 08:00 gives
     * 1, and expired today at 02:00 gives 0, shown as 1. A future date shows the
     * Shanghai-formatted day.
     */
    private static String formatStatus(String tier, boolean active, Date expired) {
        if (!active || expired == null) {
            return tier + " 未开通";
        }
        Date now = new Date();
        if (expired.before(now)) {
            Calendar expiredDay = Calendar.getInstance();
            expiredDay.setTime(expired);
            clearTimeOfDay(expiredDay);
            Calendar today = Calendar.getInstance();
            clearTimeOfDay(today);
            long days = TimeUnit.MILLISECONDS.toDays(today.getTimeInMillis() - expiredDay.getTimeInMillis());
            return tier + " 已过期" + (days < 1 ? 1 : days) + "天";
        }
        return tier + " " + formatDate(expired) + " 过期";
    }

    /**
     * Any version 2 data (version 2 or higher, a per-tier lifetime flag or a per-tier date) yields
     * two lines, basic then premium. Otherwise it shows a single premium line when the user has
     * premium or lifetime, a basic line for members or the lifetime field, and the not-opened text
     * for everyone else, including a null user.
     */
    static String membershipSummary(LCUser user) {
        if (user == null) return "书苑会员 未开通";
        if (user.getInt("membershipVersion") >= 2
                || user.getBoolean("basicLifetimeMembership") || user.getBoolean("premiumLifetimeMembership")
                || user.getDate("basicMembershipExpiredAt") != null || user.getDate("premiumMembershipExpiredAt") != null) {
            return membershipLabel(user, false) + "\n" + membershipLabel(user, true);
        }
        if (CommonUtils2.isPremiumMember(user) || CommonUtils2.isLifetimeMember(user) || user.getBoolean("premiumMembership")) {
            return membershipLabel(user, true);
        }
        if (CommonUtils2.isMember(user) || user.getBoolean("lifetimeMembership")) {
            return membershipLabel(user, false);
        }
        return "书苑会员 未开通";
    }

    private ImageView bannerImage;

    /**
     * Membership fields copied from payloads by mergeUserFields and fetched on refresh attempts 1
     * and 2; UserRefreshCallback's fallback fetch uses the same list.
     */
    private static final String MEMBERSHIP_USER_KEYS =
            "membership,lifetimeMembership,premiumMembership,membershipExpiredAt,"
                    + "membershipProductIdentifier,basicMembershipExpiredAt,premiumMembershipExpiredAt,"
                    + "basicLifetimeMembership,premiumLifetimeMembership,membershipVersion,hadV1PremiumMembershipTrack";

    /**
     * Request code for the card screen; onActivityResult refreshes membership state only for this
     * code with RESULT_OK.
     */
    private static final int REQUEST_VIP_CARD = 116;
    /** 在 onResume 时取出并交给 {@link #onPositionPending} */
    public static volatile Integer pendingPosition;

    /**
     * Receives each value placed in pendingPosition once, on the next resume; the base class does
     * nothing with it.
     */
    protected void onPositionPending(int position) {}

    /**
     * Buying needs the agreement box checked, when the layout has one, and a loaded product. The
     * expiry snapshot is taken right before buyProduct so the refresh afterwards can detect the
     * change.
     */
    private void onBuyRequested() {
        if (agreeCheck != null && !agreeCheck.isSelected()) {
            ToastUtils.showToast("请先同意《服务协议》《会员及自动续费协议》《隐私政策》");
            return;
        }
        if (currentProduct == null) {
            ToastUtils.showToast("会员套餐还在加载，请稍后再试");
            return;
        }
        selectedProduct = currentProduct;
        loadUserMembership();
        buyProduct(currentProduct);
    }

    /**
     * Clears hasUserInfo first so a missing user leaves no stale snapshot; each tier's member flag
     * combines the timed and lifetime flags.
     */
    private void loadUserMembership() {
        LCObject object = LCUser.getCurrentUser();
        hasUserInfo = false;
        if (object == null) return;
        hasUserInfo = true;
        basicExpiredAt = object.getDate("basicMembershipExpiredAt");
        premiumExpiredAt = object.getDate("premiumMembershipExpiredAt");
        isMember = object.getBoolean("membership") || object.getBoolean("basicLifetimeMembership");
        isPremiumMember = object.getBoolean("premiumMembership") || object.getBoolean("premiumLifetimeMembership");
        legacyExpiredAt = object.getDate("membershipExpiredAt");
    }

    /**
     * The secondary card and its description are shown only when isLegacyHidden returns true. This
     * runs on create and on every resume, so an override's current answer is picked up each time.
     */
    private void updateSecondaryVisibility() {
        boolean visible = isLegacyHidden();
        View subCardContainer = findViewById(R.id.sub_card_container);
        View subCardDesc = findViewById(R.id.sub_card_desc);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (subCardContainer != null) {
            subCardContainer.setVisibility(visibility);
        }
        if (subCardDesc != null) {
            subCardDesc.setVisibility(visibility);
        }
    }

    /**
     * Copies one field only when it is present and normalizes to a non-null value, so a string
     * that does not parse as a date is skipped.
     */
    private boolean copyUserField(LCUser user, Map<?, ?> source, String key) {
        if (!source.containsKey(key)) return false;
        Object value = normalizeValue(source.get(key));
        if (value == null) return false;
        user.put(key, value);
        return true;
    }

    /**
     * Copies the three expiry fields, then treats a generic expiredAt as the expiry of the
     * product's tier through applyMembershipFields. Returns whether anything was written; a null
     * or empty map writes nothing.
     */
    private boolean applyMembershipPayload(LCUser user, Map<?, ?> source, VipProductInfo product) {
        if (source == null || source.isEmpty()) return false;
        boolean changed = copyUserField(user, source, "basicMembershipExpiredAt");
        changed = copyUserField(user, source, "premiumMembershipExpiredAt") || changed;
        changed = copyUserField(user, source, "membershipExpiredAt") || changed;
        if (source.containsKey("expiredAt")) {
            Date expired = asDate(source.get("expiredAt"));
            if (expired != null) {
                applyMembershipFields(user, product, expired);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Version 2 users get the flag and date of the product's tier; older users get the shared
     * membership flag and date whatever the tier.
     */
    private void applyMembershipFields(LCUser user, VipProductInfo product, Date expired) {
        if (user.getInt("membershipVersion") >= 2) {
            if (isPremiumProduct(product)) {
                user.put("premiumMembership", true);
                user.put("premiumMembershipExpiredAt", expired);
            } else {
                user.put("membership", true);
                user.put("basicMembershipExpiredAt", expired);
            }
            return;
        }
        user.put("membership", true);
        user.put("membershipExpiredAt", expired);
    }

    /**
     * Walks the fixed key list and writes each present key whose normalized value is non-null. The
     * product identifier is kept as a plain string because normalizeValue would turn any non-date
     * string into null.
     */
    private boolean mergeUserFields(LCUser user, Map<?, ?> source) {
        if (source == null || source.isEmpty()) return false;
        boolean changed = false;
        for (String key : MEMBERSHIP_USER_KEYS.split(",")) {
            String field = key.trim();
            if (!source.containsKey(field)) continue;
            Object raw = source.get(field);
            Object normalized = "membershipProductIdentifier".equals(field) && raw instanceof String
                    ? raw : normalizeValue(raw);
            if (normalized == null) continue;
            user.put(field, normalized);
            changed = true;
        }
        return changed;
    }

    /** 把返回值内的会员字段写入当前用户 */
    private boolean applyUserPayload(Object result) {
        // Only a map payload is used, and only while a user is logged in. Fields at the top level
        // and inside a nested user map are both applied, the nested ones last so they win on
        // conflicts; the result tells whether the user changed.
        if (!(result instanceof Map)) return false;
        Map<?, ?> payload = (Map<?, ?>) result;
        LCUser user = LCUser.getCurrentUser();
        if (user == null) return false;
        VipProductInfo product = resolveProduct();
        boolean changed = mergeUserFields(user, payload);
        changed = applyMembershipPayload(user, payload, product) || changed;
        Object nested = payload.get("user");
        if (nested instanceof Map) {
            Map<?, ?> nestedUser = (Map<?, ?>) nested;
            changed = mergeUserFields(user, nestedUser) || changed;
            changed = applyMembershipPayload(user, nestedUser, product) || changed;
        }
        return changed;
    }

    /**
     * Dates, booleans and numbers pass through; strings are parsed as dates and become null when
     * no format matches; a map tagged with type Date uses its iso string; any other value is
     * returned unchanged.
     */
    private static Object normalizeValue(Object value) {
        if (value instanceof Date || value instanceof Boolean) return value;
        if (value instanceof Number) return value;
        if (value instanceof String) {
            return parseDate((String) value);
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object type = map.get("__type");
            if ("Date".equals(type) && map.get("iso") instanceof String) {
                return parseDate((String) map.get("iso"));
            }
        }
        return value;
    }

    private static Date asDate(Object value) {
        Object normalized = normalizeValue(value);
        if (normalized instanceof Date) return (Date) normalized;
        return null;
    }

    /**
     * Strings ending in Z are tried as UTC, first with and then without milliseconds. Then come
     * the offset forms, a plain date-time in the device zone and a bare date taken at Shanghai
     * midnight, in that order; the first strict match wins and no match gives null.
     */
    private static Date parseDate(String raw) {
        if (TextUtils.isEmpty(raw)) return null;
        String value = raw.trim();
        if (value.endsWith("Z")) {
            Date parsed = parseWithFormat(value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            if (parsed != null) return parsed;
            parsed = parseWithFormat(value, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
            if (parsed != null) return parsed;
        }
        String[] formats = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"
        };
        for (String format : formats) {
            Date parsed = parseWithFormat(value, format, null);
            if (parsed != null) return parsed;
        }
        return null;
    }

    /**
     * Strict parsing rejects out-of-range fields such as month 13; an explicit zone wins, and only
     * the bare-date pattern defaults to Asia/Shanghai.
     */
    private static Date parseWithFormat(String value, String format, TimeZone timeZone) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setLenient(false);
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            } else if ("yyyy-MM-dd".equals(format)) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            }
            return dateFormat.parse(value);
        } catch (ParseException ignored) {
            return null;
        }
    }

    /**
     * Reads the asset into one buffer sized from available() and decodes it as UTF-8; an IO error
     * returns null, which parseBenefits treats as unusable input.
     */
    public String readAsset(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The column count comes from screen size; icons load from the bundled appicons.json, are
     * sorted by iconKindOrder and are filtered by the visible tab.
     */
    private void initIconList() {
        iconRecycler.setNestedScrollingEnabled(false);
        iconRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int maxItems = ScreenUtils2.getMaxItems(this);
        iconRecycler.setLayoutManager(new GridLayoutManager(this, maxItems));
        String json = readAsset(this, "appicons.json");
        Type type = new TypeToken<List<VipIcon>>(){}.getType();
        List<VipIcon> icons = new Gson().fromJson(json, type);
        icons = sortIcons(icons);
        iconAdapter = new VipIconAdapter(this, icons);
        iconAdapter.setFilterMode(selectedTab);
        iconAdapter.setOnItemClickListener(this::onIconClick);
        iconRecycler.setAdapter(iconAdapter);
    }

    /**
     * Sorts a copy and leaves the input untouched; a null list gives an empty one, and null icons
     * sort as kind 0. Collections.sort is stable, so icons of equal rank keep their file order.
     */
    private List<VipIcon> sortIcons(List<VipIcon> icons) {
        List<VipIcon> sorted = icons != null ? new ArrayList<>(icons) : new ArrayList<>();
        Collections.sort(sorted, (a, b) -> {
            int kindA = a == null ? 0 : a.getKind();
            int kindB = b == null ? 0 : b.getKind();
            return Integer.compare(iconKindOrder(kindA), iconKindOrder(kindB));
        });
        return sorted;
    }

    private static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Logged-in users get their avatar (any failure loading it is ignored), name and membership
     * state. Logged-out users get the launch-position tab, or the premium tab without one, and a
     * fixed default avatar.
     */
    private void refreshUserInfo() {
        if (LCUser.getCurrentUser() != null) {
            try {
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(LCUser.getCurrentUser().getLCFile("avatar").getUrl(), 200), avatarView);
            } catch (Exception ignored) {}
            nameText.setText(LCUser.getCurrentUser().getUsername());
            refreshMembershipState();
        } else {
            if(schemaPosition>-1){
                selectedTab=schemaPosition;

            }else {
                selectedTab = 1;
            }
            ImageLoadUtils.loadImageSimple("http://files.shuyuan.example/c3b740afe0edc90abe7e.png", avatarView);
        }
    }

    /**
     * Package-level accessors let the refresh callback classes read the generation and report back
     * without touching private members.
     */
    static long getGeneration(VipIntroBaseActivity activity) {
        return activity.generation;
    }

    static void notifyUserRefreshed(VipIntroBaseActivity activity, long gen, int tab, int retry) {
        activity.runRefreshOnUi(gen, tab, retry);
    }

    private void runRefreshOnUi(long gen, int tab, int retry) {
        runOnUiThread(() -> onRefreshResult(gen, tab, retry));
    }

    /**
     * Drops results from an older generation. A true needsRetry means the change is visible, so
     * polling ends in finishRefresh; otherwise the next attempt waits 400ms after attempt 0, then
     * 700ms times the attempt number: 700, 1400, 2100, 2800, 3500. Attempt 6 finishes regardless,
     * and the tab is applied on every pass so the header follows each refreshed user.
     */
    private void onRefreshResult(long gen, int tab, int retry) {
        if (gen != generation || isFinishing()) return;
        boolean updated = needsRetry(tab);
        applyTab(tab);
        if (!updated && retry < 6) {
            long delay = retry == 0 ? 400L : (700L * retry);
            mainHandler.postDelayed(() -> retryRefresh(gen, tab, retry), delay);
            return;
        }
        finishRefresh();
    }

    /**
     * Takes the refresh tier, or the product's default, clears pendingTab, and sets selectedTab
     * both before and after refreshUserInfo because refreshMembershipState inside it may change
     * the tab. It ends by reloading products so prices match the new membership.
     */
    private void finishRefresh() {
        if (isFinishing()) return;
        int tab = pendingTab >= 0 ? pendingTab : defaultTab();
        pendingTab = -1;
        selectedTab = tab;
        refreshUserInfo();
        selectedTab = tab;
        refreshTabs();
        loadData();
    }

    private void retryRefresh(long gen, int tab, int retry) {
        refreshUser(gen, tab, retry + 1);
    }

    /**
     * applyTab runs first for an immediate header update; then the generation bump invalidates
     * callbacks from any earlier refresh, and every queued retry on mainHandler is removed before
     * polling starts at attempt 0.
     */
    private void startRefresh(int tab) {
        if (isFinishing()) return;
        applyTab(tab);
        long gen = ++generation;
        mainHandler.removeCallbacksAndMessages(null);
        refreshUser(gen, tab, 0);
    }

    /**
     * Attempt 0 and attempts 3 and above do a full user refresh; attempts 1 and 2 fetch only the
     * membership fields and fall back to a full refresh if that fetch fails. pendingTab records
     * the tier so onResume can reapply it mid-refresh, and nothing happens without a current user.
     */
    private void refreshUser(long gen, int tab, int retry) {
        if (gen != generation || isFinishing()) return;
        LCUser user = LCUser.getCurrentUser();
        if (user == null) return;
        pendingTab = tab;
        RefreshCallback<LCObject> callback = new UserRefreshCallback(this, gen, user, tab, retry);
        if (retry == 0 || retry >= 3) {
            CloudApi.refreshUser(user, callback);
            return;
        }
        CloudApi.fetchUserFields(user, MEMBERSHIP_USER_KEYS, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject fetched, LCException error) {
                if (gen != generation || isFinishing()) return;
                if (error != null) {
                    CloudApi.refreshUser(user, callback);
                } else {
                    runRefreshOnUi(gen, tab, retry);
                }
            }
        });
    }

    /**
     * A logged-out user is sent to login; otherwise the card screen opens and reports back through
     * onActivityResult.
     */
    protected void openVipCard() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        startActivityForResult(new Intent(this, VipCardActivity.class), REQUEST_VIP_CARD);
    }

    protected void openOpenRecords() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        startActivity(new Intent(this, MembershipOpenRecordsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIP_CARD && resultCode == RESULT_OK) {
            refreshMembershipState();
        }
    }

    /**
     * Routes clicks by view id; the user header, subscription card and management entry send a
     * logged-out user to login first. The close button and the subscription card both end in
     * onPurchaseAction.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_info) {
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.sub_card_container) {
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                onPurchaseAction();
            }
        } else if (id == R.id.sub_card_open) {
            openVipCard();
        } else if (id == R.id.sub_manage) {
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MembershipSubscribeManageActivity.class));
            }
        } else if (id == R.id.bill_entry) {
            openOpenRecords();
        } else if (id == R.id.faq_entry) {
            openWebUrl("https://www.shuyuan.example/membership/faq/", "常见问题");
        } else if (id == R.id.feedback_entry) {
            IntentRouter.showFeedbackDialog(this);
        } else if (id == R.id.wechat_help) {
            IntentRouter.openWeChatCustomerService(this);
        } else if (id == R.id.close) {
            onPurchaseAction();
        }
    }

    private void openWebUrl(String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        IntentRouter.openWebPageWithJs(this, url, title, true);
    }

    @Override
    protected boolean padEdgeToEdgeNavigationBar() {
        return false;
    }

    /**
     * Updates the secondary card and delivers any pending position, then does exactly one of: a
     * full reload if a login happened since creation, reapplying a refresh's pending tier,
     * reapplying the current tier after markPendingRefresh, or just reloading the header.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSecondaryVisibility();
        applyPendingPosition();
        if (!wasLoggedIn && LCUser.getCurrentUser() != null) {
            wasLoggedIn = true;
            refreshUserInfo();
            loadData();
            return;
        }
        if (pendingTab >= 0) {
            applyTab(pendingTab);
            return;
        }
        if (pendingRefresh) {
            applyTab(selectedTab);
            return;
        }
        refreshUserInfo();
    }

    /**
     * Derives vipState from the first rule that matches: premium or lifetime per CommonUtils2
     * gives 4, the lifetime field 3, membership 1, no expiry date of any kind 0, otherwise 2. A
     * non-member whose basic expiry has passed has a date on record, so gets 2, which also selects
     * the premium tab unless a forced tab or launch position applies.
     */
    public void refreshMembershipState() {
        if (isFinishing()) return;
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            return;
        }
        if (CommonUtils2.isPremiumMember(user) || CommonUtils2.isLifetimeMember(user)) {
            vipState = 4;
        } else if (user.getBoolean("lifetimeMembership")) {
            vipState = 3;
        } else if (CommonUtils2.isMember(user)) {
            vipState = 1;
        } else if (user.getDate("membershipExpiredAt") == null
                && user.getDate("basicMembershipExpiredAt") == null
                && user.getDate("premiumMembershipExpiredAt") == null) {
            vipState = 0;
        } else {
            vipState = 2;
        }
        if ((CommonUtils2.isMember(user)) || vipState == 2) {
            vipBadge.setVisibility(View.VISIBLE);
            vipBadge.setImageResource(CommonUtils2.isMember(user) ? R.drawable.vip_user_follow_icon : R.drawable.vip_will_overdue_icon);
        } else {
            vipBadge.setVisibility(View.GONE);
        }
        if (initialTab != 0 && initialTab != 1) {
            if (schemaPosition > -1) {
                selectedTab = schemaPosition;
            } else if (vipState == 0 || vipState == 2) {
                selectedTab = 1;
            }
        } else {
            selectedTab = initialTab;
        }
        refreshStatusText();
        LogUtils.log("initVip:" + vipState);
    }


    /**
     * Records the product even when the price views are missing, so buying can still proceed. The
     * tip prefers the product's own tips, then the auto-renew tip for auto-renew products, then
     * the general price tip.
     */
    public void showProduct(VipProductInfo product) {
        currentProduct = product;
        if (product == null || priceTipText == null || payButton == null) return;
        String tip = product.getTips();
        if (!TextUtils.isEmpty(tip)) {
            priceTipText.setText(tip);
        } else if (product.isAutoRenew) {
            priceTipText.setText(getAutoRenewTip());
        } else {
            priceTipText.setText(getPriceTip());
        }
        String action = buttonText(product);
        payButton.setText(formatPrice(product.price, action));
        payButton.setEnabled(true);
    }

    /**
     * Reads and clears the shared static before dispatching, so each posted position is delivered
     * once.
     */
    private void applyPendingPosition() {
        Integer position = pendingPosition;
        pendingPosition = null;
        if (position == null) return;
        onPositionPending(position);
    }

    protected String getAutoRenewTip() {
        return "";
    }

    /**
     * Uses the renewal label when the product's tier matches a held membership (state 4 for
     * premium, 1 or 3 for basic) or the product auto-renews, and the opening label otherwise.
     */
    private String buttonText(VipProductInfo product) {
        boolean wantPremium = product.isPremium;
        boolean hasBasic = vipState == 1 || vipState == 3;
        boolean hasPremium = vipState == 4;

        if (hasPremium && wantPremium) return "确认协议并续费";
        if (hasBasic && !wantPremium) return "确认协议并续费";
        if (product.isAutoRenew) return "确认协议并续费";
        return "确认协议并开通";
    }

    /**
     * Bumping the generation makes any in-flight refresh callback drop its result, and both
     * handlers are cleared so no retry or timeout runs on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected int getLayoutRes() {
        return R.layout.activity_vip;
    }

    protected String getPriceTip() {
        return "· 会员服务一经开通后不支持退款\n· 从普通会员升级到高级会员，收取会员剩余时间的差价，以及高级会员的费用；在iOS端购买的会员，无法升级高级会员，请您到iOS端升级\n· 购买会员之后如果没有生效，请尝试重启书苑 App\n· 若重启后依然无法解决问题，请将付款凭证截图、用户名发送至 hi@shuyuan.example\n· 由于安卓和IOS版本产品功能开发并不同步，因此两端的会员功能会存在差异";
    }

    public boolean usesAlternatePay() { return false; }

    public void onPayStart() {}

    protected void onPayCancel() {}

    public void onPayFail() {}

    public void onPaySuccess() {}

    /**
     * 发起购买，由子类实现具体支付逻辑。
     *
     * @param product 要购买的商品信息
     */
    public abstract void buyProduct(VipProductInfo product);

    /** 产品选中回调，默认为空操作。 */
    public void onProductSelected(VipProductInfo product) {}

    /**
     * Ignores stale or late results, then cancels the timeout and the loading dialog. An error or
     * an empty product list shows a message only when nothing was loaded before, so earlier prices
     * stay. Products are grouped by exact tier string, basic to 0 and premium to 1, and other
     * tiers are dropped; the resolved tab is pushed to both tab layouts, and the product they
     * select, top first then bottom, is shown. Any cast or parse exception counts as a failed
     * load.
     */
    private void deliverCheckResult(int id, Object products, LCException e) {
        if (id != requestId || !isActive()) return;
        callbackHandler.removeCallbacks(loadTimeoutTask);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (e != null) {
            if (!hasProducts()) {
                showTabsMessage("会员套餐加载失败", true);
                setPayEnabled(false);
            }
            return;
        }
        try {
            HashMap<Integer, List<VipProductInfo>> groups = new HashMap<>();
            List<VipProductInfo> basic = new ArrayList<>();
            List<VipProductInfo> premium = new ArrayList<>();
            groups.put(0, basic);
            groups.put(1, premium);
            HashMap<String, Object> payload = (HashMap<String, Object>) products;
            List<Object> rawList = payload == null ? null : (List<Object>) payload.get("products");
            if (rawList != null) {
                for (Object item : rawList) {
                    if (!(item instanceof HashMap)) {
                        continue;
                    }
                    VipProductInfo productInfo = VipProductInfo.toIns((HashMap<String, Object>) item);
                    if ("basic".equals(productInfo.tier)) {
                        basic.add(productInfo);
                    } else if ("premium".equals(productInfo.tier)) {
                        premium.add(productInfo);
                    }
                }
            }
            if (basic.isEmpty() && premium.isEmpty()) {
                if (!hasProducts()) {
                    showTabsMessage("暂无可购买的套餐", true);
                    setPayEnabled(false);
                }
                return;
            }
            productsByTier = groups;
            int resolvedTab = resolveTab();
            selectedTab = resolvedTab;
            topTabs.setFocusedProduct(presetMonth);
            topTabs.updatePrice(vipState, resolvedTab, productsByTier);
            if (bottomTabs != null) {
                bottomTabs.setFocusedProduct(presetMonth);
                bottomTabs.updatePrice(vipState, resolvedTab, productsByTier);
            }
            VipProductInfo defaultProduct = topTabs.getSelectedProduct2();
            if (defaultProduct == null && bottomTabs != null) {
                defaultProduct = bottomTabs.getSelectedProduct2();
            }
            if (defaultProduct != null) {
                showProduct(defaultProduct);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (!hasProducts()) {
                showTabsMessage("会员套餐加载失败", true);
                setPayEnabled(false);
            }
        }
    }

    /** 子类提供获取会员套餐的云函数名 */
    protected abstract String getRefreshEndpoint();

    /** 订阅卡片点击回调，由子类覆写。 */
    public void onPurchaseAction() {}
}
