/*
 * Builds a two-column horizontal share card from a Review. One column is a picture frame fixed at
 * half the available width. The other holds the quote as stacked text lines, plus the author, logo
 * and VIP badge. applyQuoteMetrics rebuilds the quote lines and calls layoutTemplate, which sets
 * the card height and rewires the ConstraintSet for the alignment. fitContentWidth then widens the
 * card past the view width when the quote column needs more room, so the enclosing
 * HorizontalScrollView can scroll. Layout-change listeners on this view and on the share container
 * re-run these steps, mostly through post so they run after the current layout pass.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

public class HorizontalTemplate extends BaseTemplate implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    private LinearLayout vipBadge;
    /**
     * contentHeight, columnWidth and alignLeft hold the values layoutTemplate last applied, and it
     * compares against them to skip an unchanged rebuild. contentHeight stays 0 until the first
     * pass, and fitContentWidth returns early while it is 0.
     */
    private int contentHeight;
    private int columnWidth;
    /**
     * fullWidth is the card width when it must exceed viewWidth and scroll, or 0 when the card
     * fits. viewWidth is this view's width minus horizontal padding, and it is 0 until the view is
     * first laid out.
     */
    private int fullWidth;
    private int viewWidth;
    private boolean alignLeft;
    private String title;
    private String author;
    private String quote;
    /**
     * Quote text split at punctuation; each entry becomes one text line in quoteContainer.
     */
    private String[] quoteSegments;
    private Review review;
    /**
     * 0 means left-aligned; any other value mirrors the two columns.
     */
    private int alignment;
    private LinearLayout quoteContainer;
    private FontTextView authorView;
    private ConstraintLayout shareContainer;
    private FrameLayout pictureFrame;
    private ConstraintLayout pictureRow;
    private HorizontalScrollView scrollView;

    /**
     * review and alignment must be assigned before initViews, because initViews ends in
     * applyQuoteMetrics, which reads the review and runs layoutTemplate against alignment.
     */
    public HorizontalTemplate(Context context, Review review, int alignment) {
        super(context);
        this.context = context;
        this.review = review;
        this.alignment = alignment;
        initViews();
    }

    private void layoutTemplate() {
        int height = computeContentHeight();
        
        // Prefer the padded width recorded by onSelfLayoutChange, falling back to the container's
        // own width. If both are still 0, nothing has been laid out, so the method retries after
        // the next layout pass instead of building a 0-wide column.
        int target = viewWidth > 0 ? viewWidth : shareContainer.getWidth();
        if (target <= 0) {
            shareContainer.post(this::layoutTemplate);
            return;
        }

        boolean left = alignment == 0;
        // For a 1080 px target, half is 540. The max with 1 keeps a 1 px target from giving width
        // 0, which ConstraintSet treats as match-constraint.
        int half = Math.max(1, target / 2);
        
        // Nothing that shapes the constraints has changed, so the rebuild is skipped and only
        // fitContentWidth is queued. Repeated calls from listeners and posts therefore do not
        // reapply the same constraints.
        if (half == columnWidth && left == alignLeft && height == contentHeight) {
            shareContainer.post(this::postRelayout);
            return;
        }
        
        columnWidth = half;
        alignLeft = left;
        contentHeight = height;
        
        // CENTER_CROP without view-bound adjustment makes the picture fill the fixed-size frame
        // instead of resizing it.
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureView.setAdjustViewBounds(false);
        
        ViewGroup.LayoutParams layoutParams = shareContainer.getLayoutParams();
        layoutParams.height = height;
        shareContainer.setLayoutParams(layoutParams);
        
        ConstraintSet set = new ConstraintSet();
        set.clone(shareContainer);
        
        // Old horizontal links are cleared first, so switching alignment cannot leave the frame
        // tied to both sides.
        set.clear(R.id.pictureFrame, ConstraintSet.START);
        set.clear(R.id.pictureFrame, ConstraintSet.END);
        set.clear(R.id.pictureRow, ConstraintSet.START);
        set.clear(R.id.pictureRow, ConstraintSet.END);
        
        set.connect(R.id.pictureFrame, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.pictureFrame, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.pictureRow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.pictureRow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        
        // A width or height of 0 means match-constraint. pictureFrame is exactly half wide and as
        // tall as the parent, while pictureRow spans whatever lies between the parent edge and the
        // frame.
        set.constrainWidth(R.id.pictureFrame, half);
        set.constrainHeight(R.id.pictureFrame, 0);
        set.constrainWidth(R.id.pictureRow, 0);
        set.constrainHeight(R.id.pictureRow, 0);
        
        // With alignment 0 the frame sits on the end side and pictureRow on the start side;
        // otherwise the sides swap.
        if (alignLeft) {
            set.connect(R.id.pictureFrame, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(R.id.pictureRow, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.pictureRow, ConstraintSet.END, R.id.pictureFrame, ConstraintSet.START);
        } else {
            set.connect(R.id.pictureFrame, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.pictureRow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(R.id.pictureRow, ConstraintSet.START, R.id.pictureFrame, ConstraintSet.END);
        }
        
        set.applyTo(shareContainer);
        
        // applyContainerSize still sees the previous fullWidth here. fitContentWidth, posted next,
        // recomputes it once the new constraints have been laid out.
        applyContainerSize();
        shareContainer.post(this::postRelayoutFromLayout);
    }

    private void applyContainerSize() {
        // Scrolling is needed only when fullWidth exceeds a known viewWidth, and a fullWidth of 0
        // always means the card fits. When scrolling, the wrapper wraps its content with a minimum
        // of fullWidth and the scroll view stops stretching it. Otherwise the wrapper and
        // container match the parent and fillViewport stretches them.
        boolean needsScroll = fullWidth > viewWidth && viewWidth > 0;
        
        View wrapper = (View) shareContainer.getParent();
        if (wrapper != null) {
            ViewGroup.LayoutParams wrapLp = wrapper.getLayoutParams();
            if (wrapLp != null) {
                wrapLp.width = needsScroll ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                wrapLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                wrapper.setLayoutParams(wrapLp);
            }
            wrapper.setMinimumWidth(needsScroll ? fullWidth : 0);
            if (wrapper.getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView sv = (HorizontalScrollView) wrapper.getParent();
                sv.setFillViewport(!needsScroll);
                // Clipping is turned off on the scroll view and the container so children drawn
                // past their bounds are not cut.
                sv.setClipChildren(false);
                sv.setClipToPadding(false);
            }
        }
        
        ViewGroup.LayoutParams layoutParams = shareContainer.getLayoutParams();
        layoutParams.width = needsScroll ? fullWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        // Falls back to computeContentHeight when called before layoutTemplate has stored a
        // height.
        layoutParams.height = contentHeight > 0 ? contentHeight : computeContentHeight();
        shareContainer.setLayoutParams(layoutParams);
        shareContainer.setMinimumWidth(needsScroll ? fullWidth : 0);
        shareContainer.setClipChildren(false);
        shareContainer.setClipToPadding(false);
    }

    /**
     * Sets fixed toPx margins on the logo (skipped if absent), author, VIP badge and quote column.
     * The casts require these views to be direct children of a ConstraintLayout in
     * template_with_horizontal.
     */
    private void applyMargins() {
        ImageView logo = findViewById(R.id.logoForWhite);
        if (logo != null) {
            int logoSize = toPx(18);
            ConstraintLayout.LayoutParams logoLp = (ConstraintLayout.LayoutParams) logo.getLayoutParams();
            logoLp.width = logoSize;
            logoLp.height = logoSize;
            logoLp.setMarginStart(toPx(18));
            logoLp.bottomMargin = toPx(21);
            logo.setLayoutParams(logoLp);
        }
        
        ConstraintLayout.LayoutParams authorLp = (ConstraintLayout.LayoutParams) authorView.getLayoutParams();
        authorLp.setMarginStart(toPx(18));
        authorLp.bottomMargin = toPx(8);
        authorView.setLayoutParams(authorLp);
        
        ConstraintLayout.LayoutParams vipLp = (ConstraintLayout.LayoutParams) vipBadge.getLayoutParams();
        vipLp.setMarginEnd(toPx(22));
        vipBadge.setLayoutParams(vipLp);
        
        ConstraintLayout.LayoutParams quoteLp = (ConstraintLayout.LayoutParams) quoteContainer.getLayoutParams();
        quoteLp.topMargin = toPx(24);
        quoteLp.setMarginEnd(toPx(22));
        quoteLp.bottomMargin = toPx(90);
        quoteLp.setMarginStart(0);
        quoteContainer.setLayoutParams(quoteLp);
    }

    /**
     * With immediate, fitContentWidth runs now and a layout is requested, so the share view is
     * final right away. Otherwise it is posted to run after the current layout pass.
     */
    private void requestRelayout(boolean immediate) {
        Runnable relayout = this::fitContentWidth;
        if (immediate) {
            relayout.run();
            shareContainer.requestLayout();
        } else {
            shareContainer.post(relayout);
        }
    }
    
    private void fitContentWidth() {
        int target = viewWidth > 0 ? viewWidth : shareContainer.getWidth();
        // Nothing to fit before the first layoutTemplate pass or before any width is known.
        if (target <= 0 || contentHeight <= 0) {
            return;
        }
        
        int half = columnWidth > 0 ? columnWidth : Math.max(1, target / 2);
        // The right column gets the remaining width, or more if the quote needs it. With target
        // 1080, half 540 and a quote needing 700, total is 1240, so the card grows to 1240 and
        // scrolls. With a quote needing 400, the right column is 540, total is 1080 ≤ target, and
        // total becomes 0, meaning the card fits.
        int rightWidth = Math.max(target - half, measureQuoteWidth());
        int total = half + rightWidth;
        if (total <= target) {
            total = 0;
        }
        
        // When the card fits, the quote column's left edge is checked. If it sits closer to the
        // container's start than toPx(18)+toPx(18)+toPx(20), the card widens by the shortfall; for
        // example, a limit of 56 and a left edge of 40 give target + 16. getLeft reads the last
        // completed layout, because requestLayout only schedules a new pass.
        if (total == 0) {
            int horizontal = toPx(18) + toPx(18) + toPx(20);
            shareContainer.requestLayout();
            int actual = quoteContainer.getLeft();
            if (actual > 0 && actual < horizontal) {
                total = target + (horizontal - actual);
            }
        }
        
        // The container is resized only when the width actually changed, since applyContainerSize
        // resets layout params and causes another layout.
        if (total != fullWidth) {
            fullWidth = total;
            applyContainerSize();
        }
        
        // Right-aligned cards that overflow open scrolled to the end; all others return to offset
        // 0.
        boolean needsScroll = fullWidth > viewWidth && viewWidth > 0;
        scrollToEnd(needsScroll && !isLeftAligned());
    }
    
    private void onVipBadgeClick(View view) {
        IntentRouter.promptVipIntro(context);
    }
    
    /**
     * Reacts only when this view's inner width changes. Resetting fullWidth makes the next fit
     * start fresh instead of keeping a width computed for the old size.
     */
    private void onSelfLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int orr, int ob) {
        int target = getWidth() - getPaddingLeft() - getPaddingRight();
        if (target > 0 && target != viewWidth) {
            viewWidth = target;
            fullWidth = 0;
            layoutTemplate();
        }
    }
    
    private void onShareLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int orr, int ob) {
        // Only a change in the share container's width or height queues a refit; a pure move does
        // not.
        if (b - t != ob - ot || r - l != orr - ol) {
            requestRelayout(false);
        }
    }
    
    /**
     * Returns the width the quote column needs. It measures the column's natural width without
     * constraints and adds the fixed allowances toPx(22), toPx(18), toPx(18) and toPx(20). An
     * empty container counts as width 0, so the result is the allowances alone.
     */
    private int measureQuoteWidth() {
        int width;
        int edgePadding;
        if (quoteContainer.getChildCount() == 0) {
            width = toPx(22) + toPx(18) + toPx(18);
            edgePadding = toPx(20);
        } else {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            quoteContainer.measure(spec, spec);
            width = quoteContainer.getMeasuredWidth() + toPx(22) + toPx(18) + toPx(18);
            edgePadding = toPx(20);
        }
        return width + edgePadding;
    }

    /**
     * Card height is the largest of 1, 60% of the available height, and the height
     * measureContentHeight reports for the quote segments with toPx(24). With 1500 px available, a
     * quote needing 1100 gives 1100, while a short quote gives 900.
     */
    private int computeContentHeight() {
        int available = availableHeight();
        int contentMin = Math.round(available * 0.6f);
        int quoteMax = measureContentHeight(quoteSegments, toPx(24));
        return Math.max(Math.max(1, contentMin), quoteMax);
    }
    
    /**
     * Does nothing unless the container's parent sits directly in a HorizontalScrollView. The
     * scroll is posted so widths reflect the latest layout. The end offset is the wrapper width
     * minus the viewport width, e.g. 1240 − 1080 = 160, clamped to 0.
     */
    private void scrollToEnd(boolean toEnd) {
        View wrapper = (View) shareContainer.getParent();
        if (wrapper == null || !(wrapper.getParent() instanceof HorizontalScrollView)) {
            return;
        }
        HorizontalScrollView sv = (HorizontalScrollView) wrapper.getParent();
        sv.post(() -> {
            if (toEnd) {
                int maxScroll = Math.max(0, wrapper.getWidth() - sv.getWidth());
                sv.scrollTo(maxScroll, 0);
            } else {
                sv.scrollTo(0, 0);
            }
        });
    }
    
    private boolean isLeftAligned() {
        return alignment == 0;
    }
    
    /**
     * Once laid out, this uses the view's own height minus padding. Before that it estimates from
     * the screen: the real height minus the status bar plus 44dp, bottomTab 49dp, the navigation
     * bar and preview 72dp, floored at 1. It then subtracts three 16dp gaps, scales by 0.97 and
     * floors at 1.
     */
    private int availableHeight() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentHeight > 0) {
            return contentHeight;
        }
        int screenHeight = ScreenUtils.getRealHeight(context);
        int topBars = ScreenUtils.getMinStatusBarHeight(context) + CommonUtils2.dpToPx(context, 44);
        int bottomTab = CommonUtils2.dpToPx(context, 49);
        int navBar = ScreenUtils.getNavigationBarHeight(context);
        int preview = CommonUtils2.dpToPx(context, 72);
        return Math.max(1, Math.round((Math.max(1, screenHeight - topBars - bottomTab - navBar - preview) - CommonUtils2.dpToPx(context, 16) * 3) * 0.97f));
    }

    /**
     * The layout is inflated into this view first, since every lookup below reads from it;
     * pictureView and pictureHint are inherited fields filled here. applyQuoteMetrics runs last
     * because it needs authorView, quoteContainer and vipBadge already found.
     */
    private void initViews() {
        inflate(context, R.layout.template_with_horizontal, this);
        
        vipBadge = findViewById(R.id.vipIcon);
        vipBadge.setVisibility(getVipVisibility());
        vipBadge.setOnClickListener(this::onVipBadgeClick);
        
        shareContainer = findViewById(R.id.shareContainer);
        pictureRow = findViewById(R.id.pictureRow);
        pictureFrame = findViewById(R.id.pictureFrame);
        scrollView = findViewById(R.id.scrollView);
        // Touches on the inner scroll view go to onTouch, which decides whether the parent may
        // intercept them.
        scrollView.setOnTouchListener(this);
        pictureView = findViewById(R.id.pictureView);
        pictureHint = findViewById(R.id.pictureHint);
        pictureView.setOnClickListener(this);
        quoteContainer = findViewById(R.id.horizontalQuoteContainer);
        authorView = findViewById(R.id.authorView);
        
        addOnLayoutChangeListener(this::onSelfLayoutChange);
        shareContainer.addOnLayoutChangeListener(this::onShareLayoutChange);
        
        applyQuoteMetrics();
    }
    
    private void postRelayout() {
        requestRelayout(false);
    }
    
    private void postRelayoutFromLayout() {
        requestRelayout(false);
    }

    @Override
    public boolean supportsCustomFont() {
        return true;
    }

    @Override
    public View getShareView() {
        return shareContainer;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pictureView) {
            showSaveOptions(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The parent is asked not to intercept while the scroll view reports it can scroll for
        // both checks, and is released otherwise. Returning false leaves the event to the scroll
        // view itself.
        if (scrollView.canScrollVertically(-1) && scrollView.canScrollVertically(0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public boolean canShare() {
        // Non-members are sent to the VIP intro, and a missing picture shows a toast; both refuse
        // sharing. Otherwise the layout is finished synchronously before the base check, so the
        // shared view has its final width.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipIntro(context);
            return false;
        }
        if (!hasPicture) {
            ToastUtils.showMessage("请选择图片");
            return false;
        }
        updateAndRelayout();
        return super.canShare();
    }

    /**
     * Runs layoutTemplate, then runs fitContentWidth at once instead of posting it.
     */
    public void updateAndRelayout() {
        layoutTemplate();
        requestRelayout(true);
    }

    @Override
    public void refreshContent() {
        applyQuoteMetrics();
    }

    @Override
    public void setPicture(String url) {
        super.setPicture(url);
        // Clearing columnWidth and fullWidth defeats layoutTemplate's unchanged check, so a new
        // picture always forces a full rebuild, queued on pictureView.
        columnWidth = 0;
        fullWidth = 0;
        pictureView.post(this::layoutTemplate);
    }

    @Override
    public void applyQuoteMetrics() {
        super.applyQuoteMetrics();
        
        // Rebuilds the author and quote lines from the Review and clears the cached widths so
        // layoutTemplate does a full pass.
        author = review.getAuthor();
        setQuoteText(authorView, author, 0.8f);
        
        applyMargins();
        
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            quote = review.getQuote();
        } else {
            // The title is joined with a full-width comma, which is a split delimiter below, so
            // the title becomes its own line.
            quote = title + "，" + review.getQuote();
        }
        
        Pattern whitespace = Pattern.compile("\\s*|\t|\r|\n");
        // Removes all whitespace, including line breaks, before splitting.
        quote = whitespace.matcher(quote).replaceAll("");
        // Splits at Chinese and ASCII punctuation and drops it; String.split also drops trailing
        // empty strings. Title T with quote A，B。 gives T，A，B。 and segments [T, A, B]. Consecutive
        // punctuation leaves an empty segment between the marks.
        quoteSegments = quote.split("[，。：；？！、,;:]");
        
        quoteContainer.removeAllViews();
        int lineSpacing = getLineSpacing(0.75f);
        // Lines are added from the last segment to the first, so [T, A, B] becomes children B, A,
        // T. Only the first child added gets spacing 0.
        for (int i = quoteSegments.length - 1; i >= 0; i--) {
            addTextLine(quoteContainer, quoteSegments[i], 0.8f, quoteContainer.getChildCount() == 0 ? 0 : lineSpacing);
        }
        
        fullWidth = 0;
        columnWidth = 0;
        layoutTemplate();
    }
}
