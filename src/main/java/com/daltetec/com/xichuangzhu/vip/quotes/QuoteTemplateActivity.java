/*
 * Shows a pager of quote card templates for the Review passed in the intent. Alongside it are a
 * row of icons that mirrors the pages, four display toggles and an opacity slider for background
 * templates. onCreate reads the saved template id for the current mode (calendar or plain), then
 * builds the toggles, the pages with their icons, and the slider. Selecting a page, by swiping or
 * by tapping an icon, moves the highlight, centers the icon, saves the template id and shows or
 * hides the slider. The shared pages list feeds the adapter, padding, refresh and opacity code,
 * and finish reports RESULT_OK when the template or any setting changed.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ShareLayoutUtils;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;

import java.util.ArrayList;
import java.util.List;

public class QuoteTemplateActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Card content from the "review" intent extra; pages receive it through setReview when built,
     * when attached and after a toggle.
     */
    private Review review;
    /**
     * Set by a toggle click or a user slider move, so finish reports a change even when the
     * template id stays the same.
     */
    private boolean needsRefresh = false;

    private ImageView closeButton;
    private LinearLayout templateIconsLayout;
    private LinearLayout optionsLayout;
    private HorizontalScrollView iconScroll;
    private ViewPager templatePager;
    /**
     * Pending centering scroll for the icon strip; replaced on each selection and cleared once it
     * runs.
     */
    private Runnable scrollRunnable;
    private TextView actionText;

    /**
     * Highlighted icon; stays null when the saved id matches no entry in tempIds.
     */
    private SelectImageView selectedIcon;
    /**
     * One FrameLayout per template, holding the template view as child 0; the adapter reuses these
     * instead of inflating new pages.
     */
    private List<ViewGroup> pages = new ArrayList<>();

    private SeekBar opacitySeekBar;
    private View seekBarContainer;
    /**
     * True when opened with calendar_chrome; switches every preference key to its poetry_calendar
     * variant and puts the pages into calendar mode.
     */
    private boolean calendarChrome;
    /**
     * buildPages adds six fixed templates first, so positions 6 and up hold QuoteTpBackground
     * pages; the slider and opacity code rely on that split.
     */
    private static final int BACKGROUND_START_INDEX = 6;
    /**
     * Template id read from preferences in onCreate; picks the start page and is compared against
     * in finish.
     */
    private int initialTempId;

    /**
     * Template id for each pager position, 39 entries for 39 pages; the id saved on selection
     * comes from the page view, so entry i must equal the id page i reports.
     */
    private final int[] tempIds = {0, 2, 1, 3, 4, 5, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110 , 111, 112, 113, 114 , 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133};
    /**
     * Icon drawable per page, indexed by page position in initVp, so it needs at least as many
     * entries as there are pages.
     */
    private final int[] iconResIds = {
            2131232462,
            2131232464,
            2131232462,
            2131232468,
            2131232470,
            2131232472,
            2131232474,
            2131232476,
            2131232478,
            2131232480,
            2131232465,
            2131232287,
            2131232293,
            2131232299,
            2131232305,
            2131232311,
            2131232317,
            2131232323,
            2131232329,
            2131232335,
            2131232270,
            2131232276,
            2131232282,
            2131232290,
            2131232296,
            2131232302,
            2131232308,
            2131232314,
            2131232320,
            2131232326,
            2131232332,
            2131232338,
            2131232273,
            2131232279,
            2131232285,
            2131232260,
            2131232262,
            2131232264,
            2131232266
    };

    // Alternate icons; background templates have none
    private final int[] iconAltResIds = {
            2131232463,
            2131232467,
            2131232463,
            2131232469,
            2131232471,
            2131232473,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };

    /**
     * Builds the pages and one icon per page, installs the adapter and selection listener, then
     * turns to the page whose id matches initialTempId.
     */
    private void initVp() {
        buildPages();


        int startPos = 0;
        for (int i = 0; i < pages.size(); i++) {
            final SelectImageView icon = new SelectImageView(this, iconResIds[i], iconAltResIds[i]);
            // The tag holds the page position, which the click handler reads to turn the pager.
            icon.setTag(i);
            int w = CommonUtils2.dpToPx(this, 30);
            int h = CommonUtils2.dpToPx(this, 35);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    w, h);
            param.leftMargin = CommonUtils2.dpToPx(this, 10);
            param.rightMargin = CommonUtils2.dpToPx(this, 10);
            templateIconsLayout.addView(icon, param);

            if (initialTempId == tempIds[i]) {
                selectedIcon = icon;
                selectedIcon.setSelected(true);
            }

            icon.setOnClickListener(view -> {
                // Tapping the highlighted icon does nothing; otherwise only the pager moves, and
                // onPageSelected updates the highlight, scroll and saved id.
                if (selectedIcon == icon) return;
                int dest = (int) icon.getTag();
                templatePager.setCurrentItem(dest);
            });
        }

        templatePager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ViewGroup view = (ViewGroup) object;
                // When the pager drops a page, its background view gets releaseIfHidden before
                // detaching; the FrameLayout stays in pages for later reuse.
                View inner = view.getChildAt(0);
                if (inner instanceof QuoteTpBackground) {
                    ((QuoteTpBackground) inner).releaseIfHidden();
                }
                container.removeView(view);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup view = pages.get(position);
                View inner = view.getChildAt(0);
                // Reapplies the review on every attach, so toggle changes made while the page was
                // detached show up.
                if (inner instanceof QuoteTpBaseView && review != null) {
                    ((QuoteTpBaseView) inner).setReview(review);
                }
                // A view can have only one parent, so it is removed from any earlier one before
                // addView, which would otherwise throw IllegalStateException.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);

                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });

        // Keeps three pages on each side attached; pages farther away go through destroyItem.
        templatePager.setOffscreenPageLimit(3);

        templatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateShareButtonVisibility();

                // Icons were added in page order, so child i is the icon for page i.
                final SelectImageView s = (SelectImageView) templateIconsLayout.getChildAt(i);
                if (selectedIcon != null)
                    selectedIcon.setSelected(false);
                selectedIcon = s;
                selectedIcon.setSelected(true);

                // Cancels a centering scroll from an earlier selection that has not run yet.
                if (scrollRunnable != null)
                    templateIconsLayout.removeCallbacks(scrollRunnable);

                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Centers the icon in the strip: with a 1080 px strip and a 90 px icon at
                        // left 600, w is 495 and the scroll target is 105; the scroll view clamps
                        // out-of-range targets.
                        int w = (iconScroll.getWidth() - s.getWidth()) / 2;
                        int scrollW = s.getLeft() - w;
                        iconScroll.smoothScrollTo(scrollW, 0);
                        scrollRunnable = null;
                    }
                };
                iconScroll.post(scrollRunnable);

                final QuoteTpBaseView fView = (QuoteTpBaseView) pages.get(i).getChildAt(0);
                // Saved under the mode's key, so calendar and plain modes remember separate
                // templates.
                AppPrefs.putInt(QuoteTemplateActivity.this, calendarChrome ? "poetry_calendar_quote_template" : "quote_template", fView.getTempId());

                updateSeekBarVisibility(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // tempIds values are distinct, so at most one position matches; with no match the pager
        // stays at 0 and no icon is highlighted.
        for (int i = 0; i < tempIds.length; i++) {
            if (initialTempId == tempIds[i])
                templatePager.setCurrentItem(i);
        }

        // Turning to position 0, or staying there, raises no onPageSelected, so the slider
        // visibility is set here directly.
        updateSeekBarVisibility(templatePager.getCurrentItem());
    }

    /**
     * Adds four toggles (author, dynasty, title, logo), each built with a mode-specific key; a
     * click toggles the view, re-renders the attached pages and marks the result as changed.
     */
    private void initTemplateOptions() {
        final String authorKey = calendarChrome ? "poetry_calendar_meta_author" : "quote_template_author";
        final String dynastyKey = calendarChrome ? "poetry_calendar_meta_dynasty" : "quote_template_dynasty";
        final String titleKey = calendarChrome ? "poetry_calendar_meta_title" : "quote_template_title";
        final String logoKey = calendarChrome ? "poetry_calendar_meta_logo" : "quote_template_logo";
        final TpCheckView author = new TpCheckView(this, getResources().getString(R.string.txt_show_author), authorKey);
        final TpCheckView dynasty = new TpCheckView(this, getResources().getString(R.string.txt_show_dynasty), dynastyKey);
        final TpCheckView title = new TpCheckView(this, getResources().getString(R.string.txt_show_title), titleKey);
        final TpCheckView logo = new TpCheckView(this, getResources().getString(R.string.txt_show_logo), logoKey);

        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                author.toggle();
                refreshAttachedPages();
            }
        });
        dynasty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynasty.toggle();
                refreshAttachedPages();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.toggle();
                refreshAttachedPages();
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.toggle();
                refreshAttachedPages();
            }
        });

        // Width 0 with weight 1 splits the row into four equal cells; one params object serves all
        // four views.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        param.weight = 1;
        param.gravity = Gravity.CENTER;

        optionsLayout.addView(author, param);
        optionsLayout.addView(dynasty, param);
        optionsLayout.addView(title, param);
        optionsLayout.addView(logo, param);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qt_editor);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
        review = (Review) getIntent().getSerializableExtra("review");
        // Without a review nothing else is set up; finish then finds a null pager, compares
        // initialTempId with itself and sets no result.
        if (review == null) return;
        calendarChrome = getIntent().getBooleanExtra("calendar_chrome", false);
        initialTempId = AppPrefs.getDefaultedInt(this,
                calendarChrome ? "poetry_calendar_quote_template" : "quote_template");

        LogUtils.e("lastTemp:" + initialTempId);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        templateIconsLayout = findViewById(R.id.tpNameLayout);

        optionsLayout = findViewById(R.id.optionsLayout);
        iconScroll = findViewById(R.id.icons_scroll);
        templatePager = findViewById(R.id.templatePager);
        closeButton = findViewById(R.id.btn_close);
        actionText = findViewById(R.id.actionText);

        actionText.setOnClickListener(view -> {
            IntentRouter.promptVipUpgrade(this, false, 1);
        });

        // Runs before the pages are built and padded; computePagePadding reads this value through
        // getMagicWindowPadding.
        QuoteTpBaseView.computeMagicWindowPadding(this);

        // Builds the toggles before the pages; initVp relies on calendarChrome, review and
        // initialTempId, which are set above.
        initTemplateOptions();

        initVp();

        initSeekBar();

        // A change in the pager's size recomputes padding from its real width; the call just below
        // falls back to screen width because the pager has no width yet in onCreate.
        templatePager.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onPageLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
        applyPagePadding();
    }

    private void initSeekBar() {
        seekBarContainer = findViewById(R.id.seekBarContainer);
        opacitySeekBar = findViewById(R.id.opacitySeekBar);
        if (opacitySeekBar == null) return;
        // Maps stored opacity 0.0–1.0 to progress 0–100; the cast truncates, so a stored 0.755
        // shows as 75.
        opacitySeekBar.setProgress((int) (QuoteBackgroundOpacity.getOpacity(this, calendarChrome) * 100));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic setProgress calls, so only user moves save opacity and mark a
                // change; progress 75 is stored as 0.75.
                if (!fromUser) return;
                QuoteBackgroundOpacity.setOpacity(QuoteTemplateActivity.this, progress / 100f, calendarChrome);
                // Reapplies the new opacity to every background page, attached or not.
                applyCalendarChrome();
                needsRefresh = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Builds the six fixed templates at positions 0 to 5, then 33 background templates at 6 to 38
     * numbered 1 to 33; this order must match tempIds and iconResIds.
     */
    private void buildPages() {
        FrameLayout pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        QuoteTpClassic t4 = new QuoteTpClassic(this);
        setupPage(t4);
        pageFrameLayout.addView(t4);
        pages.add(pageFrameLayout);

        QuoteTpAuthorLineBot t5 = new QuoteTpAuthorLineBot(this);
        setupPage(t5);

        pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        pageFrameLayout.addView(t5);
        pages.add(pageFrameLayout);

        QuoteTpClassicTop t6 = new QuoteTpClassicTop(this);
        setupPage(t6);
        pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        pageFrameLayout.addView(t6);
        pages.add(pageFrameLayout);

        QuoteTpAuthorLineTop t7 = new QuoteTpAuthorLineTop(this);
        setupPage(t7);

        pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        pageFrameLayout.addView(t7);
        pages.add(pageFrameLayout);

        QuoteTpBorderBot t8 = new QuoteTpBorderBot(this);
        setupPage(t8);

        pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        pageFrameLayout.addView(t8);
        pages.add(pageFrameLayout);

        QuoteTpBorderTop t9 = new QuoteTpBorderTop(this);
        setupPage(t9);
        pageFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
        pageFrameLayout.addView(t9);
        pages.add(pageFrameLayout);


        for (int i = 0; i < 33; i++) {
            QuoteTpBackground t = new QuoteTpBackground(this, i + 1);
            // Background pages skip setupPage, so they receive the review only when
            // instantiateItem attaches them.
            t.setReleaseWhenHidden(true);
            if (calendarChrome) t.setCalendarChrome(true);
            pageFrameLayout = inflatePageContainer();
            pageFrameLayout.addView(t);
            pages.add(pageFrameLayout);
        }
    }

    private FrameLayout inflatePageContainer() {
        return (FrameLayout) LayoutInflater.from(this).inflate(R.layout.post_tp, null);
    }

    private void setupPage(QuoteTpBaseView page) {
        if (calendarChrome) page.setCalendarChrome(true);
        page.setReview(review);
    }

    private void updateShareButtonVisibility() {
        if (actionText == null) return;
        // The upgrade prompt shows only to users who are not members and only on pages after 0;
        // onResume re-runs this check.
        boolean showShare = !CommonUtils2.isMember(LCUser.getCurrentUser()) && templatePager.getCurrentItem() > 0;
        actionText.setVisibility(showShare ? View.VISIBLE : View.GONE);
    }

    private void updateSeekBarVisibility(int position) {
        if (seekBarContainer == null) return;
        // Only background pages, at position 6 and up, show the slider, whose progress is re-read
        // from storage each time it appears.
        boolean show = position >= BACKGROUND_START_INDEX;
        seekBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && opacitySeekBar != null) {
            opacitySeekBar.setProgress((int) (QuoteBackgroundOpacity.getOpacity(this, calendarChrome) * 100));
        }
    }

    private void applyCalendarChrome() {
        // Applies the stored opacity to decorImage on each background page; the fixed templates
        // before index 6 are skipped.
        for (int i = BACKGROUND_START_INDEX; i < pages.size(); i++) {
            QuoteTpBaseView p = (QuoteTpBaseView) pages.get(i).getChildAt(0);
            QuoteBackgroundOpacity.applyOpacity(p.decorImage, this, calendarChrome);
        }
    }

    private void onPageLayoutChanged(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean widthChanged = (right - left) != (oldRight - oldLeft);
        boolean heightChanged = (bottom - top) != (oldBottom - oldTop);
        // Pure moves are ignored; only a width or height change re-runs the padding.
        if (!widthChanged && !heightChanged) return;
        applyPagePadding();
    }

    private void applyPagePadding() {
        int screenWidth = templatePager != null && templatePager.getWidth() > 0
                ? templatePager.getWidth()
                : ScreenUtils.getScreenWidth(this);
        // Horizontal padding is the centering margin or the magic-window padding, whichever is
        // larger; vertical padding is a fixed 60 dp.
        int horizontal = computePagePadding(screenWidth);
        int vertical = ScreenUtils.dpToPx(this, 60.0f);
        for (int i = 0; i < pages.size(); i++) {
            ViewGroup page = pages.get(i);
            // Only pages whose padding differs are touched.
            if (page.getPaddingLeft() != horizontal
                    || page.getPaddingRight() != horizontal
                    || page.getPaddingTop() != vertical
                    || page.getPaddingBottom() != vertical) {
                page.setPadding(horizontal, vertical, horizontal, vertical);
            }
        }
        // The slider row takes the pages' horizontal padding and keeps its own top and bottom
        // padding.
        if (seekBarContainer != null) {
            int paddingTop = seekBarContainer.getPaddingTop();
            int paddingBottom = seekBarContainer.getPaddingBottom();
            if (seekBarContainer.getPaddingLeft() != horizontal
                    || seekBarContainer.getPaddingRight() != horizontal) {
                seekBarContainer.setPadding(horizontal, paddingTop, horizontal, paddingBottom);
            }
        }
    }

    private void refreshAttachedPages() {
        for (int i = 0; i < pages.size(); i++) {
            ViewGroup page = pages.get(i);
            // Only pages currently in the pager get setReview now; detached pages pick up the new
            // flags in instantiateItem.
            if (page.getParent() != null) {
                ((QuoteTpBaseView) page.getChildAt(0)).setReview(review);
            }
        }
        needsRefresh = true;
    }

    private int computePagePadding(int screenWidth) {
        // Example: a width of 1080 and a content width of 900 give (1080-900)/2 = 90; content
        // wider than the width clamps to 0, and the magic-window padding wins if it is larger.
        return Math.max(
                Math.max(0, (screenWidth - ShareLayoutUtils.getContentWidth(this)) / 2),
                QuoteTpBaseView.getMagicWindowPadding(this)
        );
    }

    private int currentTempId() {
        // Maps the pager position back to a template id; with no pager, or a position outside both
        // arrays, it returns initialTempId.
        if (templatePager == null) return initialTempId;
        int pos = templatePager.getCurrentItem();
        if (pos >= 0 && pos < tempIds.length) return tempIds[pos];
        if (pos >= 0 && pos < pages.size()) {
            View inner = pages.get(pos).getChildAt(0);
            return ((QuoteTpBaseView) inner).getTempId();
        }
        return initialTempId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateShareButtonVisibility();
    }

    @Override
    public void finish() {
        int current = currentTempId();

        // A template switch or a toggle or slider change sets RESULT_OK and raises
        // QuoteTpBaseView.sCalendarFlag; otherwise no result is set.
        if (current != initialTempId || needsRefresh) {
            LogUtils.e("setRes:" + current);
            QuoteTpBaseView.sCalendarFlag = true;
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Logged-out users are sent to LoginActivity, and the click goes no further.
        if (LCUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        view.getId();
    }
}
