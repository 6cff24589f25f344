/*
 * Shows a review as shareable image cards: a pager of layout templates with a thumbnail strip and,
 * when opened in excerpt context, a second tab that previews the review on the chosen background.
 * The static starters put the review and mode flags in the intent, and onCreate reads them back
 * and sizes the bars. It then builds the template list and pager, optionally switches on the
 * two-tab preview mode, and posts a first layout pass. computeCardSize yields one card size that
 * both the template padding and the background preview use, and bar size changes schedule a new
 * pass. The shared backgroundSelected flag decides which area is visible, what share and save
 * capture, and whether login is demanded first.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptShareBackgroundPreviewView;
import com.daltetec.com.xichuangzhu.excerpt.menu.ExcerptMoreMenu;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarDialogs;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarShare;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStyle;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTpBaseView;
import com.daltetec.com.xichuangzhu.vip.quotes.TpCheckRowBuilder;
import com.daltetec.com.xichuangzhu.vip.shareviews.BackgroundTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplateAuthorLine;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplateAuthorLineTop;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplateBg;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplateTop;
import com.daltetec.com.xichuangzhu.vip.shareviews.HorizontalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.NoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.NoteTemplateTop;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundHTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.ShareLayoutUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalCenTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalHoriTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalTemplate;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 摘抄分享页：模板 / 背景两个 Tab。
 */
public class ExcerptShareActivity extends BaseShareActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the review itself travels under the literal key "review", which onCreate
     * reads back as a Serializable.
     */
    public static final String EXTRA_EXCERPT_CONTEXT = "excerpt_context";
    public static final String EXTRA_SHOW_META_TOGGLES = "show_meta_toggles";
    public static final String EXTRA_CALENDAR_SCOPE = "calendar_scope";
    public static final String EXTRA_CALENDAR_PHOTO = "calendar_photo";
    /**
     * Background index to preselect in the preview; the starters pass -1 when none is chosen, and
     * onCreate defaults to -1 as well.
     */
    public static final String EXTRA_SHARE_IMAGE_INDEX = "excerpt_share_image_index";

    /**
     * Index of the first background-template slot: createTemplates adds 14 fixed templates at
     * indices 0 to 13, so the lazily created ClassicalTemplateBg entries begin here.
     */
    private static final int bgTemplateStart = 14;
    /**
     * Number of null placeholder slots appended after the fixed templates, giving the pager 14 +
     * 33 = 47 pages.
     */
    private static final int blankTemplateCount = 33;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HorizontalScrollView thumbScroll;

    // 模板区
    private LinearLayout thumbContainer;
    /**
     * Pending centring scroll for the thumbnail strip, kept so a newer page selection can drop it
     * before posting its own.
     */
    private Runnable scrollRunnable;
    /**
     * Pager pages by index; entries at or after bgTemplateStart stay null until resolveTemplate
     * first builds them.
     */
    private List<BaseTemplate> templates = new ArrayList<>();

    // 背景区
    private ExcerptShareBackgroundPreviewView previewView;
    private FrameLayout previewContainer;
    private TextView actionText;

    /**
     * Set from the intent; only when true does onCreate call enablePreviewMode, so the background
     * tab, previewView and EventBus registration exist only in this case.
     */
    private boolean excerptContext;
    private boolean calendarScope;
    private boolean calendarPhoto;

    /**
     * True while the background tab is active; layout, visibility, event handling, capture and the
     * login check all branch on it.
     */
    private boolean backgroundSelected;

    /**
     * Read-only view of the meta-toggle flag, which onCreate sets once from the intent.
     */
    public boolean isShowMetaToggles() {
        return showMetaToggles;
    }

    private boolean showMetaToggles;

    private Review review;
    /**
     * The thumbnail currently highlighted; it starts as the first thumb and is swapped in
     * onPageSelected.
     */
    private SelectImageView selectedThumb;
    private View topBar;
    private View bottomBar;
    private ImageView backButton;
    private TextView titleView;
    private View shareButton;
    private View saveButton;
    private View fontButton;

    @Override
    protected boolean padEdgeToEdgeNavigationBar() {
        return false;
    }

    /**
     * Normal thumbnail icons indexed by template position; initVp reads one entry per template, so
     * the array must have at least as many entries as templates.
     */
    private final int[] thumbIconRes = {2131232681, 2131232464, 2131232681, 2131232468, 2131232470, 2131232472,
            2131232685, 2131232687, 2131232689, 2131232691, 2131232693, 2131232695, 2131232697, 2131232699,
            2131232474, 2131232476, 2131232478, 2131232480, 2131232465, 2131232287, 2131232293, 2131232299,
            2131232305, 2131232311, 2131232317, 2131232323, 2131232329, 2131232335, 2131232270, 2131232276,
            2131232282, 2131232290, 2131232296, 2131232302, 2131232308, 2131232314, 2131232320, 2131232326,
            2131232332, 2131232338, 2131232273, 2131232279, 2131232285, 2131232260, 2131232262, 2131232264,
            2131232266};
    /**
     * Selected-state icons, read at the same index as thumbIconRes for each thumbnail.
     */
    private final int[] thumbSelectedIconRes = {2131232682, 2131232467, 2131232682, 2131232469, 2131232471,
            2131232473, 2131232684, 2131232686, 2131232688, 2131232690, 2131232692, 2131232694, 2131232696,
            2131232698, 2131232700, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};

    // 选图
    private ImagePickerLauncher pictureSelector;
    private boolean picturePending = false;
    /**
     * Background index from the intent; a negative value skips the preselection in
     * enablePreviewMode.
     */
    private int shareImageIndex = -1;
    /**
     * Receives picker results and hands only the first path to uploadAndReview; a null or empty
     * list does nothing.
     */
    private ImagePickerLauncher.OnImagesSelectedListener pictureCallback = new ImagePickerLauncher.OnImagesSelectedListener() {

        @Override
        public void onImagesSelected(List<String> paths) {
            LogUtils.e("matis--" + paths);
            if (paths != null && paths.size() > 0) {
                uploadAndReview(paths.get(0));
            }
        }
    };


    /**
     * Plain excerpt share without the meta toggle rows.
     */
    public static void startExcerptShare(Context context, Review review, boolean excerptContext) {
        startExcerptShareWithMeta(context, review, excerptContext, false);
    }

    public static void startExcerptShareWithMeta(Context context, Review review, boolean excerptContext, boolean showMetaToggles) {
        // A null context returns silently, while a null review shows an error toast and opens
        // nothing.
        if (context == null) return;
        if (review == null) {
            ToastUtils.showMessage(context.getString(R.string.word_wrong));
            return;
        }
        Intent intent = new Intent(context, ExcerptShareActivity.class);
        intent.putExtra("review", review);
        intent.putExtra(EXTRA_EXCERPT_CONTEXT, excerptContext);
        intent.putExtra(EXTRA_SHOW_META_TOGGLES, showMetaToggles);
        context.startActivity(intent);
    }

    /** 固定为「日历分享」模式。 */
    public static void startCalendarScopeShare(Context context, Review review) {
        // Passes -1 so no background image is preselected.
        startCalendarScopeShareAt(context, review, -1);
    }

    public static void startCalendarScopeShareAt(Context context, Review review, int selectedIndex) {
        if (context == null) return;
        if (review == null) {
            ToastUtils.showMessage(context.getString(R.string.word_wrong));
            return;
        }
        Intent intent = new Intent(context, ExcerptShareActivity.class);
        intent.putExtra("review", review);
        // Forcing excerpt context means onCreate turns on the two-tab preview; the calendar-scope
        // flag then sends the font button to the calendar font picker and makes the preview use
        // calendar settings.
        intent.putExtra(EXTRA_EXCERPT_CONTEXT, true);
        intent.putExtra(EXTRA_CALENDAR_SCOPE, true);
        intent.putExtra(EXTRA_SHARE_IMAGE_INDEX, selectedIndex);
        context.startActivity(intent);
    }

    /** 日历照片分享模式。 */
    public static void startCalendarPhotoShare(Context context, Review review, int selectedIndex) {
        if (context == null) return;
        if (review == null) {
            ToastUtils.showMessage(context.getString(R.string.word_wrong));
            return;
        }
        Intent intent = new Intent(context, ExcerptShareActivity.class);
        intent.putExtra("review", review);
        intent.putExtra(EXTRA_EXCERPT_CONTEXT, true);
        intent.putExtra(EXTRA_CALENDAR_PHOTO, true);
        intent.putExtra(EXTRA_SHARE_IMAGE_INDEX, selectedIndex);
        context.startActivity(intent);
    }

    /**
     * Setup order matters: the views are looked up before setupTopBar adds listeners to them,
     * initVp fills the template pager before enablePreviewMode may hide it, and the layout pass is
     * posted last so it runs after the first measure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_temps_base);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(2131100892));
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // When the intent carries no review, setup stops here and none of the buttons, pager or
        // tabs are wired.
        review = (Review) getIntent().getSerializableExtra("review");
        if (review == null) return;
        pictureSelector = new ImagePickerLauncher(this);
        pictureSelector.setListener(pictureCallback);
        topBar = this.findViewById(2131363176);
        bottomBar = this.findViewById(R.id.text_share_bottom);
        backButton = findViewById(R.id.actionBtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        thumbContainer = findViewById(R.id.tabs_container);
        thumbScroll = findViewById(R.id.tab_scrollview);
        titleView = findViewById(R.id.box_title);
        viewPager = findViewById(R.id.viewpager);
        backButton = findViewById(R.id.actionBtn_back);
        shareButton = this.findViewById(R.id.text_share_share);
        saveButton = this.findViewById(R.id.text_share_save);
        fontButton = this.findViewById(R.id.text_share_typeface);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        // Each flag defaults to false and the index to -1 when the extra is absent.
        excerptContext = getIntent().getBooleanExtra(EXTRA_EXCERPT_CONTEXT, false);
        calendarScope = getIntent().getBooleanExtra(EXTRA_CALENDAR_SCOPE, false);
        calendarPhoto = getIntent().getBooleanExtra(EXTRA_CALENDAR_PHOTO, false);
        shareImageIndex = getIntent().getIntExtra(EXTRA_SHARE_IMAGE_INDEX, -1);
        showMetaToggles = getIntent().getBooleanExtra(EXTRA_SHOW_META_TOGGLES, false);
        setupTopBar();
        setupMetaToggles();
        initVp();
        // Without excerpt context the screen stays in template mode and backgroundSelected remains
        // false.
        if (excerptContext) enablePreviewMode();
        schedulePreviewLayout();
    }

    @Override
    protected void onDestroy() {
        // The registration check covers runs where enablePreviewMode never registered this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread; for the three listed event types it rebuilds the preview pages, but
     * only while the background tab is showing and the preview exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventModel event) {
        if (event == null) return;
        if (event.type == 6690 || event.type == 6692 || event.type == 6693) {
            if (backgroundSelected && previewView != null) previewView.refreshPages();
        }
    }

    /**
     * Sizes the top bar to toolbar plus status bar, tints the three chrome areas, and adds
     * listeners that re-run card layout whenever a bar or the pager changes size.
     */
    private void setupTopBar() {
        ThemeHelper.applyImmersiveBars(this);
        int toolbarHeight = CommonUtils2.dpToPx(this, 44);
        int statusBarHeight = ScreenUtils.getMinStatusBarHeight(this);
        if (topBar != null) {
            ViewGroup.LayoutParams lp = topBar.getLayoutParams();
            // Only a fixed pixel height is rewritten; MATCH_PARENT and WRAP_CONTENT are negative
            // and are left alone. For example, 44 dp at density 3 is 132 px, and with a 72 px
            // status bar the height becomes 204 px.
            if (lp != null && lp.height > 0) {
                lp.height = toolbarHeight + statusBarHeight;
                topBar.setLayoutParams(lp);
            }
            // The top padding pushes the toolbar content below the status bar that the enlarged
            // height now covers.
            topBar.setPadding(0, statusBarHeight, 0, 0);
        }
        ThemeHelper.fitTopBar(topBar, toolbarHeight);
        ThemeHelper.fitBottomBar(bottomBar);
        // An alpha of 204 out of 255 makes the shared chrome colour 80 percent opaque over the
        // cards.
        int shareLayerTint = ColorUtils.setAlphaComponent(getResources().getColor(2131099766), 204);
        if (topBar != null) topBar.setBackgroundColor(shareLayerTint);
        if (thumbScroll != null) thumbScroll.setBackgroundColor(shareLayerTint);
        if (bottomBar != null) bottomBar.setBackgroundColor(shareLayerTint);
        // relayoutTemplates reads bar heights, so a height change has to schedule another pass or
        // the card padding would go stale.
        if (topBar != null)
            topBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if ((bottom - top) != (oldBottom - oldTop)) schedulePreviewLayout();
            });
        if (bottomBar != null)
            bottomBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if ((bottom - top) != (oldBottom - oldTop)) schedulePreviewLayout();
            });
        if (viewPager != null)
            viewPager.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) schedulePreviewLayout();
            });
    }

    /**
     * Posts rather than calls so the pass runs after the current layout, when getHeight returns
     * measured values; if neither the pager nor the preview container exists, nothing is
     * scheduled.
     */
    private void schedulePreviewLayout() {
        View target = viewPager != null ? viewPager : previewContainer;
        if (target == null) return;
        target.post(this::relayoutTemplates);
    }

    /**
     * Recomputes card placement for every template, or only the preview card size in background
     * mode.
     */
    private void relayoutTemplates() {
        int topH = topBar != null ? topBar.getHeight() : CommonUtils2.dpToPx(this, 44);
        int bottomH = bottomBar != null ? bottomBar.getHeight() : CommonUtils2.dpToPx(this, 49);
        // In template mode the thumbnail strip sits above the bottom bar, so its height is added
        // to the bottom inset the card must clear.
        if (!backgroundSelected && thumbScroll != null && thumbScroll.getVisibility() == View.VISIBLE) {
            bottomH += thumbScroll.getHeight();
        }
        if (backgroundSelected) {
            if (previewView != null) previewView.setCardSize(computeCardSize());
            return;
        }
        // Before the pager is measured its size is 0, so screen dimensions stand in.
        int vw = viewPager != null && viewPager.getWidth() > 0 ? viewPager.getWidth() : ScreenUtils.getScreenWidth(this);
        int vh = viewPager != null && viewPager.getHeight() > 0 ? viewPager.getHeight() : ScreenUtils.getScreenHeight(this);
        int[] card = computeCardSize();
        for (BaseTemplate t : templates) layoutShareView(t, card[0], card[1], topH, bottomH, vw, vh);
    }

    /**
     * Same placement math as relayoutTemplates, applied to one page as the adapter creates it; it
     * does nothing in background mode or for a null template.
     */
    private void layoutSingleTemplate(BaseTemplate t) {
        if (t == null || backgroundSelected) return;
        int topH = topBar != null ? topBar.getHeight() : CommonUtils2.dpToPx(this, 44);
        int bottomH = bottomBar != null ? bottomBar.getHeight() : CommonUtils2.dpToPx(this, 49);
        if (thumbScroll != null && thumbScroll.getVisibility() == View.VISIBLE) {
            bottomH += thumbScroll.getHeight();
        }
        int vw = viewPager != null && viewPager.getWidth() > 0 ? viewPager.getWidth() : ScreenUtils.getScreenWidth(this);
        int vh = viewPager != null && viewPager.getHeight() > 0 ? viewPager.getHeight() : ScreenUtils.getScreenHeight(this);
        int[] card = computeCardSize();
        layoutShareView(t, card[0], card[1], topH, bottomH, vw, vh);
    }

    /**
     * Derives the card from the real screen height minus status bar, 44 dp toolbar, 49 dp bottom
     * bar, navigation bar and a 72 dp action area. At density 3 with a 2400 px screen, a 72 px
     * status bar and a 126 px navigation bar, that leaves 1707 px, and the height is round((1707 -
     * 3 * 48) * 0.97) = 1516.
     */
    private int[] computeCardSize() {
        int statusBarH = ScreenUtils.getMinStatusBarHeight(this);
        int toolbarH = CommonUtils2.dpToPx(this, 44);
        int bottomToolbarH = CommonUtils2.dpToPx(this, 49);
        int navH = ScreenUtils.getNavigationBarHeight(this);
        int actionAreaH = CommonUtils2.dpToPx(this, 72);
        // Clamped to at least 1 so a tiny or odd screen never produces a zero or negative size.
        int screenH = Math.max(1, ScreenUtils.getRealHeight(this) - (statusBarH + toolbarH) - bottomToolbarH - navH - actionAreaH);
        int margin = CommonUtils2.dpToPx(this, 16);
        int cardW = ShareLayoutUtils.getContentWidth(this);
        int cardH = Math.max(1, Math.round((screenH - margin * 3) * 0.97F));
        return new int[]{cardW, cardH};
    }

    /**
     * Centres the card inside the template by padding it, then stretches or wraps the share view
     * according to the template's wrap flags.
     */
    private void layoutShareView(BaseTemplate template, int cardWidth, int cardHeight, int topH, int bottomH, int viewWidth, int viewHeight) {
        if (template == null) return;
        View shareView = template.getShareView();
        boolean wrapH = template.isWrapContentHeight(), wrapW = template.isWrapContentWidth();
        // The ancestor chain is normalised only once per template; the flag stops repeat passes
        // from redoing it.
        if (!template.isExcerptSharePreviewFrameReady()) { fixLayoutHierarchy(template, shareView, wrapH, wrapW); template.setExcerptSharePreviewFrameReady(true); }
        // For example, a 1080 px pager with a 960 px card gives 60 px on each side.
        int cardLeft = Math.max(0, (viewWidth - cardWidth) / 2);
        int availH = Math.max(cardHeight, viewHeight - topH - bottomH);
        int cardTop = Math.max(0, (availH - cardHeight) / 2);
        // The vertical space is the pager height minus both bar insets, but never less than the
        // card. With a 2400 px pager, topH 300 and bottomH 400, availH is 1700, cardTop is (1700 -
        // 1516) / 2 = 92, and the padding becomes 392 on top and 492 below.
        template.setPadding(cardLeft, topH + cardTop, cardLeft, bottomH + cardTop);
        if (shareView == null) return;
        boolean isHBanner = shareView instanceof HorizontalScrollView;
        // A horizontal banner must not stretch to the viewport, and with clipToPadding off its
        // content can scroll into the padding.
        if (isHBanner) { HorizontalScrollView h = (HorizontalScrollView) shareView; h.setFillViewport(false); h.setClipToPadding(false); }
        ViewGroup.LayoutParams lp = shareView.getLayoutParams();
        if (lp == null) return;
        // Horizontal banners always take the full width; other views wrap only when the template
        // asks for wrapped width.
        lp.width = (isHBanner || !wrapW) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp instanceof ViewGroup.MarginLayoutParams) ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
        shareView.setLayoutParams(lp);
    }

    /**
     * Positions match the order in which enablePreviewMode adds the two tabs.
     */
    private static final int TAB_TEMPLATE = 0, TAB_BACKGROUND = 1;

    /**
     * Builds the template/background tabs and the background preview. If any of the three required
     * views is missing, it returns early and previewView stays null.
     */
    private void enablePreviewMode() {
        actionText = findViewById(R.id.text_preview_action);
        tabLayout = findViewById(R.id.tab_layout);
        previewContainer = findViewById(R.id.preview_container);
        if (actionText == null || tabLayout == null || previewContainer == null) return;
        // The back button moves to the end side, which assumes it sits in a RelativeLayout.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        rlp.setMarginStart(0);
        rlp.setMarginEnd(CommonUtils2.dpToPx(this, 10));
        backButton.setLayoutParams(rlp);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.word_vip_tpl_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.word_excerpt_bg_tab));
        // Calendar photo mode never counts as legacy; calendar scope follows the stored calendar
        // style, and everything else follows the background store.
        boolean legacyMode = calendarPhoto ? false : (calendarScope ? PoetryCalendarStyle.loadStyle(this) == PoetryCalendarStyle.LEGACY : ExcerptBackgroundStore.getInstance().isLegacy());
        boolean photoShare = calendarScope || calendarPhoto;
        // Meta toggles force the template tab. Otherwise the background tab opens first in legacy
        // mode or when the relevant background mode is not DEFAULT; calendar photo and calendar
        // scope both read PoetryCalendarSettings.
        boolean useBgTab = !showMetaToggles && (legacyMode || (photoShare ? PoetryCalendarSettings.getExcerptMode() != ExcerptBackgroundMode.DEFAULT : ExcerptBackgroundStore.getInstance().getBackgroundMode() != ExcerptBackgroundMode.DEFAULT));
        backgroundSelected = useBgTab;
        TabLayout.Tab initTab = tabLayout.getTabAt(useBgTab ? TAB_BACKGROUND : TAB_TEMPLATE);
        // The tab is selected before the listener is added, so backgroundSelected is set by hand
        // above and updateModeVisibility runs at the end instead.
        if (initTab != null) initTab.select();
        // Switching tabs flips the shared mode flag, then re-applies visibility and layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { backgroundSelected = (tab.getPosition() == TAB_BACKGROUND); updateModeVisibility(); }
            @Override public void onTabUnselected(TabLayout.Tab tab) {} @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        actionText.setText("");
        actionText.setContentDescription(getString(R.string.excerpt_menu_style_more));
        actionText.setOnClickListener(this::onPreviewAction);
        setupActionIcon();
        previewView = new ExcerptShareBackgroundPreviewView(this);
        previewView.setCalendarMode(calendarScope);
        previewView.setCalendarPreview(calendarPhoto);
        // Preselects the background at the given index, using the same mode source as the tab
        // choice.
        if (shareImageIndex >= 0) {
            ExcerptBackgroundMode mode = photoShare ? PoetryCalendarSettings.getExcerptMode() : ExcerptBackgroundStore.getInstance().getBackgroundMode();
            previewView.setBackgroundSelection(mode, shareImageIndex);
        }
        previewContainer.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registration happens only here, so event delivery is limited to preview mode.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        updateModeVisibility();
    }

    /**
     * Tints the menu icon and scales it to fit an 18 dp box while keeping its aspect ratio. For
     * example, at density 3 the box is 54 px, and a 48×24 icon becomes 54×27.
     */
    private void setupActionIcon() {
        if (actionText == null) return;
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_more_menu);
        if (icon == null) return;
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon,
                getResources().getColor(R.color.share_toolbar_icon_tint));
        int intr = CommonUtils2.dpToPx(this, 18);
        int iw = icon.getIntrinsicWidth();
        int ih = icon.getIntrinsicHeight();
        int w = intr;
        int h = intr;
        // An icon without an intrinsic size keeps the square box.
        if (iw > 0 && ih > 0) {
            if (iw >= ih) {
                h = Math.max(1, Math.round(intr * ((float) ih / iw)));
            } else {
                w = Math.max(1, Math.round(intr * ((float) iw / ih)));
            }
        }
        icon.setBounds(0, 0, w, h);
        actionText.setCompoundDrawables(icon, null, null, null);
        actionText.setCompoundDrawablePadding(0);
    }

    /**
     * Shows either the preview container or the pager with its thumbnail strip, never both, and
     * the overflow action appears only on the background tab.
     */
    private void updateModeVisibility() {
        if (previewContainer == null) return;
        previewContainer.setVisibility(backgroundSelected ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(backgroundSelected ? View.GONE : View.VISIBLE);
        thumbScroll.setVisibility(backgroundSelected ? View.GONE : View.VISIBLE);
        if (actionText != null) actionText.setVisibility(backgroundSelected ? View.VISIBLE : View.GONE);
        if (backgroundSelected) refreshPreview();
        schedulePreviewLayout();
    }

    /**
     * Calendar modes open the calendar popup, which receives finish as its runnable; other modes
     * open the excerpt style menu.
     */
    private void onPreviewAction(View anchor) {
        if (calendarScope || calendarPhoto) {
            PoetryCalendarDialogs.showPopupWithRunnable(this, anchor, this::finish);
        } else {
            ExcerptMoreMenu.showStyleMenu(this, anchor);
        }
    }

    /**
     * Only when meta toggles are enabled; each row change calls refreshAllTemplates.
     */
    private void setupMetaToggles() {
        if (!showMetaToggles) return;
        LinearLayout metaContainer = findViewById(R.id.meta_toggle_container);
        TpCheckRowBuilder.populateRows(metaContainer, TpCheckRowBuilder.excerptShareKeys,
                this::refreshAllTemplates);
    }

    /**
     * Re-runs onReady on the templates built so far, skipping null placeholders, then rebinds the
     * preview if it is showing.
     */
    private void refreshAllTemplates() {
        for (BaseTemplate t : templates) if (t != null) t.onReady();
        if (backgroundSelected) refreshPreview();
        schedulePreviewLayout();
    }

    /**
     * Builds the templates, one thumbnail per slot tagged with its index, and the pager adapter,
     * and links the pager and strip in both directions.
     */
    private void initVp() {
        createTemplates();
        for (int i = 0; i < templates.size(); i++) {
            // Reads both icon arrays at i, so each array needs at least templates.size() entries
            // or this throws.
            SelectImageView thumb = new SelectImageView(this, thumbIconRes[i], thumbSelectedIconRes[i]);
            thumb.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils2.dpToPx(this, 30), CommonUtils2.dpToPx(this, 35));
            layoutParams.leftMargin = CommonUtils2.dpToPx(this, 10);
            layoutParams.rightMargin = CommonUtils2.dpToPx(this, 10);
            thumbContainer.addView(thumb, layoutParams);
            // The first thumb starts selected because the pager opens on page 0.
            if (i == 0) { thumb.setSelected(true); selectedThumb = thumb; }
            thumb.setOnClickListener(new View.OnClickListener() {
                // Clicking the current thumb does nothing; any other thumb moves the pager, and
                // onPageSelected then updates the highlight.
                @Override public void onClick(View v) { if (selectedThumb == thumb) return; viewPager.setCurrentItem((Integer) thumb.getTag()); }
            });
        }
        // Pages are the template views themselves: destroyItem only detaches them, templates keeps
        // the instances, and instantiateItem reattaches and lays them out.
        viewPager.setAdapter(new PagerAdapter() {
            // The view is removed from the pager, but the templates list still holds it, so it is
            // reused later.
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
            @Override public int getCount() { return templates.size(); }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                BaseTemplate view = resolveTemplate(position);
                container.addView(view);
                layoutSingleTemplate(view);
                return view;
            }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        });
        // Up to three pages on each side stay attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float v, int i1) {}
            // Highlights the new thumb, clears the old one, and posts a scroll that centres the
            // thumb. For example, a thumb at left 500 and width 90 in a 1080 px strip scrolls to
            // 500 - (1080 - 90) / 2 = 5.
            @Override public void onPageSelected(int index) {
                final SelectImageView childView = (SelectImageView) thumbContainer.getChildAt(index);
                childView.setSelected(true); selectedThumb.setSelected(false); selectedThumb = childView;
                if (scrollRunnable != null) thumbContainer.removeCallbacks(scrollRunnable);
                scrollRunnable = new Runnable() { @Override public void run() {
                    // Runs after layout so getLeft and the widths are measured.
                    int scrollToX = childView.getLeft() - (thumbScroll.getWidth() - childView.getWidth()) / 2;
                    thumbScroll.smoothScrollTo(scrollToX, 0); scrollRunnable = null;
                }};
                thumbScroll.post(scrollRunnable);
            }
            @Override public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Returns the template for a page and builds background templates on first use; an
     * out-of-range index falls back to page 0.
     */
    private BaseTemplate resolveTemplate(int index) {
        if (index < 0 || index >= templates.size()) index = 0;
        BaseTemplate cell = templates.get(index);
        if (cell != null) return cell;
        // Placeholder slots are filled lazily; index 14 becomes background 1 and index 46 becomes
        // background 33.
        if (index >= bgTemplateStart) {
            ClassicalTemplateBg bg = new ClassicalTemplateBg(this, review, index - 13);
            templates.set(index, bg);
            return bg;
        }
        // A null slot below bgTemplateStart falls back to the first template.
        return templates.get(0);
    }

    /**
     * Must run before the pager and thumbnails are built, because both size themselves from
     * templates.size().
     */
    private void createTemplates() {
        // Called before any template is constructed.
        QuoteTpBaseView.computeMagicWindowPadding(this);
        templates.add(new ClassicalTemplate(this, review));
        templates.add(new ClassicalTemplateAuthorLine(this, review));
        templates.add(new ClassicalTemplateTop(this, review));
        templates.add(new ClassicalTemplateAuthorLineTop(this, review));
        templates.add(new NoteTemplate(this, review));
        templates.add(new NoteTemplateTop(this, review));
        templates.add(new VerticalTemplate(this, review));
        templates.add(new VerticalCenTemplate(this, review));
        templates.add(new VerticalHoriTemplate(this, review));
        templates.add(new BackgroundTemplate(this, review));
        templates.add(new RoundVTemplate(this, review));
        templates.add(new RoundHTemplate(this, review));
        templates.add(new HorizontalTemplate(this, review, 0));
        templates.add(new HorizontalTemplate(this, review, 1));
        // 背景模板按需创建，先占位
        for (int i = 0; i < blankTemplateCount; i++) templates.add(null);
    }

    /**
     * Reloads app font settings, then refreshes content and readiness on every built template and
     * rebinds the preview; null placeholders are skipped.
     */
    private void refreshTemplates() {
        XichuangzhuApplication.getInstance().loadFontSettings();
        XichuangzhuApplication.getInstance().notifyReady();
        for (BaseTemplate t : templates) { if (t == null) continue; t.refreshContent(); t.onReady(); }
        refreshPreview();
    }

    /**
     * Walks from the share view up to root and normalises each level: it zeroes margins, removes
     * padding from intermediate groups, and sets sizes from the wrap flags. The walk stops at
     * root, or where the parent chain ends.
     */
    private void fixLayoutHierarchy(View root, View shareView, boolean wrapH, boolean wrapW) {
        if (shareView == null) return;
        View view = shareView;
        while (view != null && view != root) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            boolean isHBanner = view instanceof HorizontalScrollView;
            boolean isHBannerDesc = view.getParent() instanceof HorizontalScrollView;
            // Horizontal banners and their direct children keep their padding, so banner scrolling
            // is not disturbed.
            if (view instanceof ViewGroup && view != shareView && !isHBanner && !isHBannerDesc) ((ViewGroup) view).setPadding(0, 0, 0, 0);
            if (view instanceof ScrollView) ((ScrollView) view).setFillViewport(!wrapH);
            if (isHBanner) { HorizontalScrollView h = (HorizontalScrollView) view; h.setFillViewport(false); h.setClipToPadding(false); }
            if (lp != null) {
                // A banner always takes the full width, while its direct child has only its height
                // set; other intermediate views take both dimensions from the wrap flags.
                if (isHBanner) { lp.width = ViewGroup.LayoutParams.MATCH_PARENT; lp.height = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT; }
                else if (isHBannerDesc) { lp.height = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT; }
                else if (view != shareView) {
                    lp.width = wrapW ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                    if (view instanceof ScrollView) lp.height = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                    else lp.height = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (lp instanceof ViewGroup.MarginLayoutParams) ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);
            }
            // Climbs to the parent, ending once the parent is no longer a View.
            ViewParent parent = view.getParent();
            view = (parent instanceof View) ? (View) parent : null;
        }
    }

    /**
     * Share, save and font actions. Template mode needs a signed-in user for share and save, while
     * background mode and the font button work without one.
     */
    @Override
    public void onClick(View view) {
        // Without a user, any button except font redirects to login unless the background tab is
        // active.
        if (view.getId() != R.id.text_share_typeface && LCUser.getCurrentUser() == null && !backgroundSelected) { startActivity(new Intent(this, LoginActivity.class)); return; }
        int id = view.getId();
        if (id == R.id.text_share_share) {
            if (backgroundSelected) { shareScreenshot(); } else {
                if (LCUser.getCurrentUser() == null) { startActivity(new Intent(this, LoginActivity.class)); return; }
                BaseTemplate template = resolveTemplate(viewPager.getCurrentItem());
                // Shares only when the template reports it is ready; the view and mode fields are
                // set before the popup is shown.
                if (template.isShareReady()) { screenShotView = template.getShareView(); shType = 4; isAdd = 0; this.showSharePopupWindow(); }
            }
        } else if (id == R.id.text_share_save) {
            if (backgroundSelected) { saveScreenshot(); } else {
                if (LCUser.getCurrentUser() == null) { startActivity(new Intent(this, LoginActivity.class)); return; }
                BaseTemplate template = resolveTemplate(viewPager.getCurrentItem());
                if (template.isShareReady()) {
                    screenShotView = template.getShareView();
                    // Saves the current template's share view through the capture-with-footer
                    // path.
                    ViewCaptureUtils.captureWithFooter(this, screenShotView, 0);
                }
            }
        } else if (id == R.id.text_share_typeface) {
            // Calendar scope uses the calendar font group and applies the result directly; other
            // modes open the font sheet and refresh all templates when fonts finish loading or
            // checking.
            if (calendarScope) {
                FontManager.getInstance().selectFontForResult(this,
                        PoetryCalendarSettings.getFontGroupId(this),
                        this::applyFont);
            } else {
                FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                    @Override public void loadComplete() { refreshTemplates(); }
                    @Override public void checkComplete() { refreshTemplates(); }
                });
                FontManager.getInstance().openFontSheetByFlag(this, false);
            }
        }
    }

    /**
     * Saves the background preview as a prepared bitmap, or captures the view with a footer when
     * no bitmap is produced.
     */
    private void saveScreenshot() {
        View target = getCaptureView();
        if (target == null) return;
        Bitmap bmp = PoetryCalendarShare.captureShareBitmap(this, target);
        // A null capture view stops the method earlier.
        if (bmp != null) ViewCaptureUtils.saveBitmap(this, bmp);
        else ViewCaptureUtils.captureWithFooter(this, target, 0);
    }

    /**
     * Shares the background preview: a prepared bitmap uses mode 2 with no view, and a failed
     * capture falls back to sharing the live view in mode 4.
     */
    private void shareScreenshot() {
        View target = getCaptureView();
        if (target == null) return;
        Bitmap bmp = PoetryCalendarShare.captureShareBitmap(this, target);
        if (bmp != null) {
            bitmap = bmp;
            screenShotView = null;
            shType = 2;
        } else {
            bitmap = null;
            screenShotView = target;
            shType = 4;
        }
        isAdd = 0;
        this.showSharePopupWindow();
    }

    /**
     * Prefers the preview's own capture view and falls back to the container when no preview
     * exists.
     */
    private View getCaptureView() {
        return previewView != null ? previewView.getCaptureView() : previewContainer;
    }

    /**
     * Records the pending flag and opens the picker; results arrive through pictureCallback.
     */
    public void setPicturePending(boolean pending) { picturePending = pending; pictureSelector.open(1); }

    /**
     * Gives the approved picture path to every template built so far; null slots are skipped.
     */
    @Override protected void onImageApproved(String path) { for (BaseTemplate t : templates) { if (t == null) continue; t.setPicture(path); t.hasPicture = true; } }
    /**
     * The picker sees every result first; request 103 with RESULT_OK also applies the returned
     * "url" extra as the picture.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); pictureSelector.onActivityResult(requestCode, resultCode, data); if (requestCode == 103 && resultCode == Activity.RESULT_OK) onImageApproved(data.getStringExtra("url")); }

    /**
     * Stores the chosen calendar font before applying it, so applyCurrentTypeface reads the new
     * cached typeface.
     */
    private void applyFont(Font f) {
        PoetryCalendarSettings.setFont(this, f);
        applyCurrentTypeface();
    }

    /**
     * Sets the cached calendar typeface on every FontTextView in the window, then rebuilds the
     * preview pages.
     */
    private void applyCurrentTypeface() {
        Typeface tf = PoetryCalendarSettings.getCachedTypeface(this);
        applyTypefaceRecursive(getWindow() != null ? getWindow().getDecorView() : null, tf);
        if (previewView != null) previewView.refreshPages();
    }

    /**
     * Depth-first over the view tree; a null root or typeface does nothing.
     */
    private void applyTypefaceRecursive(View root, Typeface typeface) {
        if (root == null || typeface == null) return;
        if (root instanceof FontTextView) ((TextView) root).setTypeface(typeface);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) applyTypefaceRecursive(group.getChildAt(i), typeface);
        }
    }

    /**
     * Rebinds the review at the current card size, then schedules a layout pass so the bar insets
     * are applied too.
     */
    private void refreshPreview() {
        if (previewView != null && review != null) { previewView.bindReview(review, computeCardSize()); schedulePreviewLayout(); }
    }
}
