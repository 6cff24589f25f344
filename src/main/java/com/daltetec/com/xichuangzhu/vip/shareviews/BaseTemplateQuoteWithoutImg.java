/*
 * Builds a share card that shows a review's quote as a row of text views, or as bordered columns
 * when a subclass turns on vertical layout, with an author and dynasty footer, a logo and an
 * optional divider, inside a ConstraintLayout inflated from a layout resource. refreshContent2 is
 * the main entry: it clears the quote views, splits the quote on Chinese punctuation and newlines,
 * and adds a view per non-empty segment in reverse order. It then places the footer, logo and
 * divider. When the measured quote is wider than the space left beside the logo, applyQuoteLayout
 * widens the root past its parent so an enclosing HorizontalScrollView can scroll, and scrolls it
 * to the end. The fields quoteWidth and contentWidth carry the widened and the available width
 * between the layout listeners, prepareLayout, updateRootWidth and the image sizing. Many steps
 * are posted to a view's queue because they read widths and positions that exist only after a
 * layout pass.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptDimens;
import com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;

/**
 * Abstract: subclasses must answer isAuthorAboveLogo, and may override isVerticalLayout,
 * hasDivider, isNightMode and the quote margins to change the card.
 */
public abstract class BaseTemplateQuoteWithoutImg extends BaseTemplate {
    protected LinearLayout quoteContainer;
    protected LinearLayout footerLayout;
    private LinearLayout authorLayout;
    private LinearLayout dynastyLayout;
    private TextView separatorView;
    private ImageView logoView;
    protected View dividerView;
    private FrameLayout imageFrame;
    protected ImageView imageView;
    private ConstraintLayout rootLayout;
    private FrameLayout quoteFrame;
    private Barrier barrier;
    /**
     * Set once the scroll-view listener is registered, so attachScrollListener adds its listener
     * at most once per instance.
     */
    private boolean listenerAttached;
    /**
     * Width the root should take when the quote overflows, or 0 when it fits; updateRootWidth
     * treats the root as expanded only while this exceeds a positive contentWidth.
     */
    private int quoteWidth;
    /**
     * Inner width of this view (width minus horizontal padding) recorded by prepareLayout; it
     * keeps its last positive value while the view has no width.
     */
    private int contentWidth;
    protected Review review;
    /**
     * Middle dot that splits a title into parts in addTitleLine and is drawn between those parts
     * by getDotView.
     */
    private final String dot = "·";
    protected LinearLayout bannerLayout;

    /**
     * Converts a design dp value to pixels through ScreenUtils.designScalePx; most fixed margins
     * in the layout math go through it, while hairlines and elevation use ScreenUtils.dpToPx
     * directly.
     */
    protected int dpToPx(float dp) {
        return ScreenUtils.designScalePx(getContext(), dp);
    }

    /**
     * The review is stored before initViews because initViews ends in applyQuoteMetrics, which
     * rebuilds the card from the review.
     */
    public BaseTemplateQuoteWithoutImg(Context context, Review review) {
        super(context);
        this.review = review;
        initViews();
    }

    @Override
    protected int getTextColor() {
        // isNightMode is false here, so the day color is used unless a subclass overrides it.
        return getResources().getColor(isNightMode() ? R.color.night_text_color : R.color.day_content_text);
    }

    /**
     * Measures the quote at its natural size and, if it does not fit between the reserved logo
     * area and the end margin, sets quoteWidth to the available width plus the overflow so the
     * root grows; otherwise quoteWidth becomes 0. With keepChildFooter false it first requests a
     * root layout. It returns early, leaving state unchanged, when there are no quote views or no
     * known width.
     */
    private void applyQuoteLayout(boolean keepChildFooter) {
        if (quoteContainer.getChildCount() == 0) return;
        updateQuoteRow();
        // Prefers the padded width recorded by prepareLayout and falls back to the root's current
        // width, which is 0 before its first layout pass.
        int width = contentWidth > 0 ? contentWidth : rootLayout.getWidth();
        if (width <= 0) return;
        if (!keepChildFooter) {
            rootLayout.requestLayout();
        }
        // UNSPECIFIED specs give the container's natural width, so overflow can be detected
        // instead of the lines being squeezed to fit.
        quoteContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int qw = quoteContainer.getMeasuredWidth();
        if (qw <= 0) return;
        // Horizontal cards use the subclass end margin (32dp by default); vertical cards use a
        // fixed 20dp.
        int rightMargin = isVerticalLayout() ? dpToPx(20) : getQuoteEndMargin();
        int reserved = dpToPx(17.6f);
        if (isVerticalLayout()) {
            // The base reserve for vertical cards comes from ShareQuoteLayoutHelper.sumOfThree
            // over 20, 20 and 35 dp; once the logo or footer has been laid out, its right edge
            // plus 35dp is used if larger, matching the 35dp start margin the vertical quote takes
            // after the barrier.
            int logoRightBase = ShareQuoteLayoutHelper.sumOfThree(
                    dpToPx(20),
                    dpToPx(20),
                    dpToPx(35));
            reserved = logoRightBase;
            if (logoView.getRight() > 0) {
                reserved = Math.max(reserved, logoView.getRight() + dpToPx(35));
            }
            if (footerLayout != null && footerLayout.getRight() > 0) {
                reserved = Math.max(reserved, footerLayout.getRight() + dpToPx(35));
            }
        } else if (logoView.getVisibility() == View.VISIBLE) {
            int logoRight = logoView.getRight();
            // Before layout the logo's right edge reads 0, so it is estimated from the horizontal
            // edge margin (17.6dp) plus the horizontal logo size (21.1dp) set in bindAuthorInfo.
            if (logoRight <= 0) {
                logoRight = dpToPx(17.6f) + dpToPx(21.1f);
            }
            // Horizontal cards keep 25dp between the logo and the quote; with the logo hidden the
            // reserve stays at 17.6dp.
            reserved = logoRight + dpToPx(25);
        }
        // Example: width 1000, reserved 80 and rightMargin 60 give available 860; a quote
        // measuring 1000 overflows by 140, so quoteWidth becomes 1140, while a quote measuring 800
        // gives quoteWidth 0.
        int available = width - reserved - rightMargin;
        int extra = qw > available ? qw - available : 0;
        int nextQuoteWidth = extra > 0 ? (width + extra) : 0;
        if (nextQuoteWidth != quoteWidth) {
            quoteWidth = nextQuoteWidth;
        }
        // The new quoteWidth is pushed into the root's params before the image and the quote row
        // are sized against it.
        updateRootWidth();
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            // The image follows the widened width when quoteWidth exceeds contentWidth, otherwise
            // the width used above.
            int effectiveW = quoteWidth > contentWidth ? quoteWidth : width;
            setImageWidth(effectiveW);
        }
        // Constraints are re-applied after the root's params changed, then the scroll view is
        // moved to its end so the right side of the card, where the quote is anchored, is in view.
        updateQuoteRow();
        scrollParentToEnd();
    }

    /**
     * Inflates the card layout into this view, looks up the child views, prepares an enclosing
     * scroll view if there is one, installs the layout listeners and finishes with
     * applyQuoteMetrics, which fills the content. The lookups must come first because the
     * listeners and applyQuoteMetrics read these fields.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_share_quote_without_image, this);
        bannerLayout = findViewById(R.id.topBannerContainer);
        // Banner visibility comes from getBannerVisibility in the base class; tapping the banner
        // opens the VIP introduction through IntentRouter.
        bannerLayout.setVisibility(getBannerVisibility());
        bannerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.promptVipIntro(getContext());
            }
        });
        rootLayout = findViewById(R.id.layoutContainer);
        quoteFrame = findViewById(R.id.contentLayout);
        quoteContainer = findViewById(R.id.quoteContainer);
        footerLayout = findViewById(R.id.bottomInfoLayout);
        authorLayout = findViewById(R.id.authorNameLayout);
        dynastyLayout = findViewById(R.id.dynastyLayout);
        separatorView = findViewById(R.id.separatorDot);
        separatorView.setText(" • ");
        logoView = findViewById(R.id.xicLogo);
        dividerView = findViewById(R.id.dividerView);
        imageFrame = findViewById(R.id.mImageFrame);
        imageView = findViewById(R.id.mBgIv);

        // The root's parent is the view that gets widened; when it sits in a HorizontalScrollView,
        // fill-viewport is turned off and clipping disabled so a wider child can scroll, and a
        // listener keeps it scrolled to the end.
        View shareRootView = (View) rootLayout.getParent();
        if (shareRootView != null && shareRootView.getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) shareRootView.getParent();
            horizontalScrollView.setFillViewport(false);
            horizontalScrollView.setClipChildren(false);
            horizontalScrollView.setClipToPadding(false);
            attachScrollListener(horizontalScrollView, shareRootView);
        }

        // On each root layout the image is resized to the new width, or reset to fill the root
        // when hidden; the quote row and divider are redone only when width or height differ from
        // the previous layout.
        rootLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int h = bottom - top;
                if (imageView.getVisibility() == View.VISIBLE && w > 0) {
                    setImageWidth(w);
                } else if (w > 0) {
                    setImageSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (h != oldBottom - oldTop || w != oldRight - oldLeft) {
                    updateQuoteRow();
                    layoutDivider();
                }
            }
        });
        setClipChildren(false);
        setClipToPadding(false);
        // Size changes of this view itself run prepareLayout at once and post refreshLayout to run
        // after the current pass.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onRootLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        applyQuoteMetrics();
    }

    /**
     * Excerpt-share screens (isExcerptShare from the base class) skip the overflow pass. Elsewhere
     * it is posted, and scheduleLayoutDeferred posts applyQuoteLayout again, so the measuring
     * happens at least two queue turns later.
     */
    private void scheduleLayoutIfReady() {
        if (isExcerptShare()) {
            return;
        }
        rootLayout.post(this::scheduleLayoutDeferred);
    }

    private void onRootLayoutChange(int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change in width or height triggers work, so passes with the same size do
        // nothing.
        if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
            prepareLayout();
            rootLayout.post(this::refreshLayout);
        }
    }

    private void scheduleLayoutDeferred() {
        layoutQuote(false);
    }

    /**
     * Runs the overflow pass synchronously, without the leading requestLayout, and requests a
     * layout afterwards; canShare uses it so widths are settled before sharing.
     */
    public void layoutQuoteNow() {
        layoutQuote(true);
    }

    /**
     * With keepChildFooter true the pass runs now and is followed by requestLayout; with false it
     * is posted to the root's queue, and applyQuoteLayout requests the layout itself before
     * measuring.
     */
    private void layoutQuote(final boolean keepChildFooter) {
        Runnable applyLayout = () -> applyQuoteLayout(keepChildFooter);
        if (keepChildFooter) {
            applyLayout.run();
            rootLayout.requestLayout();
        } else {
            rootLayout.post(applyLayout);
        }
    }

    /**
     * Posted after a size change: schedules the overflow pass outside excerpt sharing and
     * re-places the divider from the new positions in every case.
     */
    private void refreshLayout() {
        if (!isExcerptShare()) {
            scheduleLayoutIfReady();
        }

        layoutDivider();
    }

    /**
     * Records the padded width as contentWidth, applies the current quoteWidth to the root's
     * params, gives the root a 2dp elevation and resizes the image. refreshContent2 calls it right
     * after zeroing quoteWidth, so the root returns to full width before the quote is rebuilt.
     */
    private void prepareLayout() {
        View firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        if (firstChild != null) {
            firstChild.setPadding(0, 0, 0, 0);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A zero width before the first layout keeps the previous contentWidth instead of
        // overwriting it.
        if (width > 0) contentWidth = width;
        updateRootWidth();
        rootLayout.setElevation(ScreenUtils.dpToPx(getContext(), 2));
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            // The image uses the widened width when the root is expanded, otherwise the padded
            // width, or the root's width when this view has none yet.
            int effectiveW = quoteWidth > contentWidth ? quoteWidth : (width > 0 ? width : rootLayout.getWidth());
            setImageWidth(effectiveW);
        } else if (imageView != null) {
            setImageSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Switches the root and its parent between two states. Expanded (quoteWidth greater than a
     * positive contentWidth): the parent wraps content with quoteWidth as its minimum, the root is
     * exactly quoteWidth wide and the scroll view stops filling its viewport so it can scroll.
     * Otherwise both are MATCH_PARENT with no minimum and the scroll view fills its viewport.
     * Example: contentWidth 1000 with quoteWidth 1140 is expanded; quoteWidth 0 is not.
     */
    private void updateRootWidth() {
        boolean expanded = quoteWidth > contentWidth && contentWidth > 0;
        View shareRootView = (View) rootLayout.getParent();
        if (shareRootView != null) {
            ViewGroup.LayoutParams layoutParams = shareRootView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                shareRootView.setLayoutParams(layoutParams);
            }
            shareRootView.setMinimumWidth(expanded ? quoteWidth : 0);
            shareRootView.setMinimumHeight(0);
            if (shareRootView.getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) shareRootView.getParent();
                horizontalScrollView.setFillViewport(!expanded);
                horizontalScrollView.setClipChildren(false);
                horizontalScrollView.setClipToPadding(false);
            }
        }
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.width = expanded ? quoteWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Margins are zeroed so the root's width is exactly quoteWidth or its parent's width.
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.bottomMargin = 0;
        }
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setMinimumWidth(expanded ? quoteWidth : 0);
        rootLayout.setMinimumHeight(0);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
    }

    /**
     * Fills the width and derives the height from the drawable's aspect ratio. Example: width 1080
     * with a 540 by 960 drawable gives round(1080 * 960 / 540) = 1920. With no drawable or no
     * intrinsic size the height stays MATCH_PARENT; widths of 0 or less are ignored.
     */
    private void setImageWidth(int width) {
        if (imageView == null || width <= 0) return;
        // The image frame clips so an image taller than the frame is cut at its bounds, while the
        // root stays unclipped.
        if (imageFrame != null) {
            imageFrame.setClipChildren(true);
            imageFrame.setClipToPadding(true);
        }
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            height = Math.max(1, Math.round(width * (drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth())));
        }
        setImageSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
    }

    /**
     * FIT_XY without bounds adjustment stretches the image to exactly the given box; inside a
     * FrameLayout it is pinned to the top, filling horizontally, with no margins.
     */
    private void setImageSize(int width, int height) {
        if (imageView == null) return;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.width = width;
        layoutParams.height = height;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
            frameParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            frameParams.setMargins(0, 0, 0, 0);
        }
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Subclasses return true for bordered vertical columns; this choice drives the quote
     * constraints, the reserved width and the footer geometry.
     */
    public boolean isVerticalLayout() {
        return false;
    }

    /**
     * Top and end margins for the horizontal quote; applyQuoteLayout also uses the end margin as
     * the right margin when checking overflow.
     */
    protected int getQuoteTopMargin() {
        return dpToPx(32);
    }

    protected int getQuoteEndMargin() {
        return dpToPx(32);
    }

    /**
     * Re-applies constraints for the current orientation; each branch's method returns at once if
     * called in the other orientation.
     */
    private void updateQuoteRow() {
        if (isVerticalLayout()) {
            layoutVerticalQuote();
        } else {
            layoutQuoteContainerDefault();
        }
    }

    private void layoutQuoteContainerDefault() {
        layoutQuoteContainer(getQuoteTopMargin(), getQuoteEndMargin());
    }

    /**
     * Pins the quote container at its natural size to the parent's top and end with the given
     * margins, clearing the anchors and translations left by any earlier arrangement. Does nothing
     * in vertical mode.
     */
    private void layoutQuoteContainer(int topMargin, int endMargin) {
        if (quoteContainer == null || isVerticalLayout()) return;
        ensureQuoteInRoot();
        ConstraintLayout.LayoutParams lp = getConstraintParams(quoteContainer);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        resetConstraints(lp);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topMargin = topMargin;
        lp.setMarginEnd(endMargin);
        lp.setMarginStart(0);
        lp.horizontalBias = 1f;
        quoteContainer.setLayoutParams(lp);
        quoteContainer.setTranslationX(0);
        quoteContainer.setTranslationY(0);
        // Right gravity with a forced left-to-right direction keeps the lines right-aligned
        // regardless of the device's layout direction.
        quoteContainer.setGravity(Gravity.RIGHT);
        quoteContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        quoteContainer.setClipChildren(false);
        quoteContainer.setClipToPadding(false);
    }

    /**
     * Fits the quote between the top and bottom of contentLayout (height 0 means match
     * constraints), starting 35dp past the barrier that follows the footer and logo and ending at
     * contentLayout's end, biased right. constrainedWidth keeps the wrapped width inside those
     * anchors, and clipping cuts off columns that do not fit.
     */
    private void layoutVerticalQuote() {
        if (quoteContainer == null || !isVerticalLayout()) return;
        ensureQuoteInRoot();
        ensureBarrier();
        ConstraintLayout.LayoutParams lp = getConstraintParams(quoteContainer);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = 0;
        lp.constrainedWidth = true;
        resetConstraints(lp);
        lp.topToTop = R.id.contentLayout;
        lp.bottomToBottom = R.id.contentLayout;
        lp.endToEnd = R.id.contentLayout;
        lp.startToEnd = barrier.getId();
        lp.setMarginStart(dpToPx(35));
        lp.horizontalBias = 1f;
        quoteContainer.setLayoutParams(lp);
        quoteContainer.setTranslationX(0);
        quoteContainer.setTranslationY(0);
        quoteContainer.setGravity(Gravity.TOP | Gravity.END);
        quoteContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        quoteContainer.setClipChildren(true);
        quoteContainer.setClipToPadding(true);
    }

    /**
     * Created once, lazily, with a generated id; it follows the end edge of whichever of the
     * footer and logo reaches further, so the vertical quote starts past both.
     */
    private void ensureBarrier() {
        if (barrier != null || rootLayout == null) return;
        barrier = new Barrier(getContext());
        barrier.setId(View.generateViewId());
        barrier.setType(Barrier.END);
        barrier.setReferencedIds(new int[]{R.id.bottomInfoLayout, R.id.xicLogo});
        rootLayout.addView(barrier);
    }

    /**
     * Constraints on the quote container only take effect while it is a direct child of the root
     * ConstraintLayout, so it is moved there from any other parent first.
     */
    private void ensureQuoteInRoot() {
        if (quoteContainer.getParent() != rootLayout) {
            ViewGroup parent = (ViewGroup) quoteContainer.getParent();
            if (parent != null) parent.removeView(quoteContainer);
            rootLayout.addView(quoteContainer);
        }
    }

    /**
     * Returns the view's existing ConstraintLayout params so callers edit them in place, or
     * installs fresh WRAP_CONTENT ones; callers still call setLayoutParams after editing to
     * trigger a relayout.
     */
    private ConstraintLayout.LayoutParams getConstraintParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            return (ConstraintLayout.LayoutParams) params;
        }
        ConstraintLayout.LayoutParams constraintParams =
                new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(constraintParams);
        return constraintParams;
    }

    /**
     * Clears only the anchor fields, not margins, sizes or bias, so each caller sets margins
     * explicitly.
     */
    private void resetConstraints(ConstraintLayout.LayoutParams lp) {
        lp.topToTop = ConstraintLayout.LayoutParams.UNSET;
        lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        lp.startToStart = ConstraintLayout.LayoutParams.UNSET;
        lp.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.endToStart = ConstraintLayout.LayoutParams.UNSET;
        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
    }

    /**
     * Centers the footer over a column imageWidth wide starting at leftMargin, using the footer's
     * laid-out width; skipped before layout. Example: leftMargin 40, imageWidth 40 and a 100-wide
     * footer give 40 + (40 - 100) / 2 = 10.
     */
    private void centerFooter(int leftMargin, int imageWidth) {
        int footerWidth = footerLayout.getWidth();
        if (footerWidth <= 0) return;
        ConstraintLayout.LayoutParams lp = getConstraintParams(footerLayout);
        int startMargin = leftMargin + (imageWidth - footerWidth) / 2;
        // Params are set only on a change, so a posted call with nothing to move causes no extra
        // layout.
        if (lp.getMarginStart() != startMargin) {
            lp.setMarginStart(startMargin);
            footerLayout.setLayoutParams(lp);
        }
    }

    /**
     * One listener watches both the scroll view and its child; a width change in either scrolls
     * back to the end.
     */
    private void attachScrollListener(HorizontalScrollView sv, View child) {
        if (listenerAttached || sv == null) return;
        listenerAttached = true;
        OnLayoutChangeListener listener = (v, l2, t2, r2, b2, ol, ot, or, ob) ->
                onScrollLayoutChanged(v, l2, t2, r2, b2, ol, ot, or, ob);
        sv.addOnLayoutChangeListener(listener);
        if (child != null) {
            child.addOnLayoutChangeListener(listener);
        }
    }

    private void onScrollLayoutChanged(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int w = right - left;
        int ow = oldRight - oldLeft;
        if (w != ow) {
            scrollParentToEnd();
        }
    }

    /**
     * The scroll is posted so the widths it reads are those after the pending layout. The maximum
     * is the child's width minus the scroll view's, floored at 0, so a child narrower than the
     * viewport scrolls to 0.
     */
    private void scrollParentToEnd() {
        View shareRootView = (View) rootLayout.getParent();
        if (shareRootView != null && shareRootView.getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) shareRootView.getParent();
            horizontalScrollView.post(() -> {
                int maxScroll = Math.max(0, shareRootView.getWidth() - horizontalScrollView.getWidth());
                if (horizontalScrollView.getScrollX() != maxScroll) {
                    horizontalScrollView.scrollTo(maxScroll, 0);
                }
            });
        }
    }

    /**
     * Horizontal mode: the quote frame fills the root with no margin or background, and each
     * non-empty segment, with whitespace removed, becomes one text view. Segments are added from
     * last to first, and every view after the first gets the font group's line spacing (13 scaled
     * when there is none) as its left margin. The title goes in last, and the container
     * constraints are applied both before and after the children are added.
     */
    private void addQuoteLines(String[] array, float size) {
        int quoteTopMargin = getQuoteTopMargin();
        int quoteEndMargin = getQuoteEndMargin();
        int spacing = ScreenUtils.phoneScalePx(getContext(), fontGroup != null ? fontGroup.getQuoteVLineSpacingRaw() : 13f);
        resetQuoteFrame(0);
        quoteFrame.setBackground(null);
        layoutQuoteContainer(quoteTopMargin, quoteEndMargin);
        for (int i = array.length - 1; i >= 0; i--) {
            String content = WidgetVerticalPoetryLayout.removeWhitespace(array[i]);
            if (TextUtils.isEmpty(content)) continue;
            addQuoteLine(content, size, quoteContainer.getChildCount() != 0 ? spacing : 0);
        }
        addTitleLine(size, spacing);
        layoutQuoteContainer(quoteTopMargin, quoteEndMargin);
    }

    /**
     * Vertical mode: the quote frame is inset by the excerpt padding on every side and drawn with
     * the vertical-frame background, and each non-empty segment becomes a bordered column, added
     * last to first; no title is added here.
     */
    private void addVerticalQuoteLines(String[] array, float size) {
        int padding = ExcerptDimens.getPaddingPx(getContext());
        resetQuoteFrame(padding);
        quoteFrame.setBackgroundResource(R.drawable.share_vertical_quote_frame_bg);
        quoteFrame.setPadding(0, 0, 0, 0);
        ensureQuoteInRoot();
        layoutVerticalQuote();
        for (int i = array.length - 1; i >= 0; i--) {
            String content = WidgetVerticalPoetryLayout.removeWhitespace(array[i]);
            if (TextUtils.isEmpty(content)) continue;
            addVerticalQuoteLine(content, size);
        }
        layoutVerticalQuote();
    }

    /**
     * Stretches the quote frame to all four parent edges (0 sizes match constraints) with the same
     * margin on each side.
     */
    private void resetQuoteFrame(int margin) {
        ConstraintLayout.LayoutParams lp = getConstraintParams(quoteFrame);
        lp.width = 0;
        lp.height = 0;
        resetConstraints(lp);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.setMargins(margin, margin, margin, margin);
        quoteFrame.setLayoutParams(lp);
        quoteFrame.setClipToPadding(false);
        quoteFrame.setClipChildren(false);
    }

    /**
     * Text view from ShareTextHelper with the current color and the unscaled letter spacing,
     * aligned top-right; leftMargin is its gap from the previous view.
     */
    private void addQuoteLine(String text, float textSize, int leftMargin) {
        TextView textView = ShareTextHelper.createPlainTextView(
                getContext(), text, textSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing2()));
        textView.setGravity(Gravity.TOP | Gravity.RIGHT);
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = leftMargin;
        quoteContainer.addView(textView, linearParams);
    }

    /**
     * Each column is a FrameLayout holding a full-height hairline on its start edge (at least 1px)
     * and the text centered 22dp below the top with 16dp on either side; columns match the
     * container's height and use the 0.914 letter spacing.
     */
    private void addVerticalQuoteLine(String text, float textSize) {
        FrameLayout columnContainer = new FrameLayout(getContext());
        columnContainer.setClipChildren(false);

        View divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.share_meta_divider));
        int dividerWidth = Math.max(1, ScreenUtils.dpToPx(getContext(), 1.0f));
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(
                dividerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START);
        columnContainer.addView(divider, dividerParams);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        content.setClipChildren(false);

        TextView textView = ShareTextHelper.createPlainTextView(getContext(), text, textSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getScaledLetterSpacing()));
        content.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        contentParams.topMargin = dpToPx(22);
        contentParams.leftMargin = dpToPx(16);
        contentParams.rightMargin = dpToPx(16);
        columnContainer.addView(content, contentParams);

        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        quoteContainer.addView(columnContainer, linearParams);
    }

    /**
     * Uses the work name, falling back to the title, and adds nothing when the title toggle is off
     * or both are empty. A name with a middle dot is cut to its first 9 characters, split at the
     * dots and stacked vertically with a dot view between parts; otherwise it is cut to 10
     * characters and added as one line, so a 12-character name keeps its first 10.
     */
    private void addTitleLine(float textSize, int leftMargin) {
        String work = review.getWork();
        if (TextUtils.isEmpty(work)) {
            work = review.getTitle();
        }
        if (!isTitleVisible() || TextUtils.isEmpty(work)) return;
        if (work.contains(dot)) {
            String substring = work.length() > 9 ? work.substring(0, 9) : work;
            String[] parts = substring.split(dot);
            LinearLayout innerLinear = new LinearLayout(getContext());
            innerLinear.setOrientation(LinearLayout.VERTICAL);
            innerLinear.setGravity(Gravity.CENTER_HORIZONTAL);
            innerLinear.setClipChildren(false);
            innerLinear.setClipToPadding(false);
            for (int i = 0; i < parts.length; i++) {
                // Spaces are stripped from each part; split drops trailing empty strings, so a dot
                // at the end of the 9-character cut adds no empty part.
                String t = parts[i].replaceAll(" ", "");
                TextView textView = ShareTextHelper.createPlainTextView(
                        getContext(), t, textSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing2()));
                innerLinear.addView(textView);
                if (i != parts.length - 1) {
                    TextView dotView = getDotView();
                    innerLinear.addView(dotView);
                }
            }
            LinearLayout.LayoutParams linearParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No gap is used when the title is the container's only child.
            linearParams.leftMargin = quoteContainer.getChildCount() != 0 ? leftMargin : 0;
            quoteContainer.addView(innerLinear, linearParams);
        } else {
            String t = work.length() > 10 ? work.substring(0, 10) : work;
            addQuoteLine(t, textSize, quoteContainer.getChildCount() != 0 ? leftMargin : 0);
        }
    }

    /**
     * A fixed 18sp size, independent of the scaled quote text, with font padding off so the dot
     * takes little height between title parts.
     */
    private TextView getDotView() {
        TextView textView = new TextView(getContext());
        textView.setText(dot);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(getTextColor());
        return textView;
    }

    /**
     * Vertical columns and vertical author text use 0.914 of the normal spacing, the same factor
     * that shrinks the vertical author size.
     */
    private float getScaledLetterSpacing() {
        return getLetterSpacing2() * 0.914f;
    }

    /**
     * Letter spacing from the font group, or 4 when there is none; each caller converts it to
     * pixels with ShareTextHelper.toPixelsRounded.
     */
    private float getLetterSpacing2() {
        return fontGroup != null ? fontGroup.getQuoteVLetterSpacingRaw() : 4f;
    }

    /**
     * Fills the author and dynasty rows, then places the footer and logo in one of four
     * arrangements chosen by orientation and isAuthorAboveLogo: footer at the top with the logo a
     * row gap below it, or logo at the bottom with the footer stacked above it. The two are
     * centered on each other using the footer's measured width. Finally it rounds the logo's
     * corners and sets up the divider.
     */
    private void bindAuthorInfo() {
        float authorFontSizeDef = fontGroup != null ? fontGroup.getQuoteAuthorFontSizeRaw() : 14f;
        float size = ScreenUtils.phoneScalePx(getContext(), authorFontSizeDef);
        float letterSpacing = getLetterSpacing2();
        boolean vertical = isVerticalLayout();
        if (vertical) {
            size *= 0.914f;
            letterSpacing = getScaledLetterSpacing();
        }
        // Vertical and horizontal cards use slightly different metrics, e.g. a 20dp versus 21.1dp
        // logo and a 20dp versus 17.6dp edge margin.
        int logoSize = dpToPx(vertical ? 20f : 21.1f);
        int rowGap = dpToPx(vertical ? 10f : 11.7f);
        int edgeMargin = dpToPx(vertical ? 20f : 17.6f);
        int bottomMargin = dpToPx(vertical ? 25f : 23.5f);
        int topMargin = dpToPx(vertical ? 25f : 32f);

        int textColor = getTextColor();
        ShareTextHelper.fillPlainLayout(authorLayout, review.getAuthor(), size, textColor, ShareTextHelper.toPixelsRounded(getContext(), letterSpacing));
        ShareTextHelper.fillPlainLayout(dynastyLayout, review.getDynasty(), size, textColor, ShareTextHelper.toPixelsRounded(getContext(), letterSpacing));
        if (separatorView != null) {
            separatorView.setTextColor(textColor);
        }
        // Unconstrained measuring gives the footer's natural width even before layout; it is
        // clamped to at least 1.
        footerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int footerWidth = Math.max(1, footerLayout.getMeasuredWidth());
        ConstraintLayout.LayoutParams logoParams = getConstraintParams(logoView);
        logoParams.width = logoSize;
        logoParams.height = logoSize;
        resetConstraints(logoParams);
        logoParams.topMargin = 0;
        logoParams.bottomMargin = 0;
        logoParams.setMarginStart(0);
        logoParams.setMarginEnd(0);
        ConstraintLayout.LayoutParams footerParams = getConstraintParams(footerLayout);
        resetConstraints(footerParams);
        footerParams.topMargin = 0;
        footerParams.bottomMargin = 0;
        footerParams.setMarginStart(0);
        footerParams.setMarginEnd(0);
        if (vertical) {
            logoParams.startToStart = R.id.contentLayout;
            footerParams.startToStart = R.id.contentLayout;
            logoParams.setMarginStart(edgeMargin);
            // Centers the footer over the logo: a 60-wide logo and a 120-wide footer give
            // edgeMargin + (60 - 120) / 2, i.e. 30 px left of the logo's start.
            footerParams.setMarginStart(edgeMargin + (logoSize - footerWidth) / 2);
            if (isAuthorAboveLogo()) {
                footerParams.topToTop = R.id.contentLayout;
                footerParams.topMargin = topMargin;
                logoParams.topToBottom = R.id.bottomInfoLayout;
                logoParams.topMargin = rowGap;
            } else {
                logoParams.bottomToBottom = R.id.contentLayout;
                logoParams.bottomMargin = bottomMargin;
                footerParams.bottomToBottom = R.id.contentLayout;
                // The footer's bottom sits one logo height plus one row gap above the logo's
                // bottom margin: with bottomMargin 70, logo 60 and gap 30 it is 160, so the rows
                // stack without overlap.
                footerParams.bottomMargin = bottomMargin + logoSize + rowGap;
            }
        } else {
            if (isAuthorAboveLogo()) {
                footerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                footerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                footerParams.topMargin = topMargin;
                footerParams.setMarginStart(edgeMargin);
                logoParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                logoParams.topToBottom = R.id.bottomInfoLayout;
                logoParams.topMargin = rowGap;
                // Here the logo is centered under the footer, hence footerWidth minus logoSize.
                logoParams.setMarginStart(edgeMargin + (footerWidth - logoSize) / 2);
            } else {
                logoParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                logoParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                logoParams.setMarginStart(edgeMargin);
                logoParams.bottomMargin = bottomMargin;
                footerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                footerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                footerParams.setMarginStart(edgeMargin + (logoSize - footerWidth) / 2);
                footerParams.bottomMargin = bottomMargin + logoSize + rowGap;
            }
        }
        footerLayout.setLayoutParams(footerParams);
        logoView.setLayoutParams(logoParams);
        // Z order is raised footer first, then logo, then banner, so the banner ends up above the
        // rest.
        footerLayout.bringToFront();
        logoView.bringToFront();
        if (bannerLayout != null) {
            bannerLayout.bringToFront();
        }
        if (vertical) {
            // Vertical cards redo the centering after layout with the footer's real width, which
            // can differ from the unconstrained measure.
            footerLayout.post(() -> centerFooter(edgeMargin, logoSize));
        }
        int radius = dpToPx(3f);
        logoView.setClipToOutline(true);
        logoView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // updateDivider sets anchor constraints now; the posted layoutDivider calls later replace
        // them with absolute margins once positions are known.
        updateDivider();
        refreshDividerAsync();
    }

    /**
     * Places a vertical hairline 10dp right of the logo, spanning from the footer's top to the
     * logo's bottom, as absolute offsets from the parent's top and start. It needs both views laid
     * out and the logo ending below the footer; otherwise the divider is left as it was. Example:
     * footer top 100, logo bottom 260 and logo right 80 give top margin 100, height 160 and start
     * margin 80 plus 10dp.
     */
    private void layoutDivider() {
        if (!hasDivider() || dividerView == null) return;
        if (footerLayout == null || logoView == null) return;
        if (footerLayout.getHeight() <= 0 || logoView.getHeight() <= 0) return;
        int top = footerLayout.getTop();
        int bottom = logoView.getBottom();
        int right = logoView.getRight();
        if (bottom <= top || right <= 0) return;
        if (bottom <= footerLayout.getBottom()) {
            return;
        }

        ConstraintLayout.LayoutParams lp = getConstraintParams(dividerView);
        resetConstraints(lp);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        int startMarginForX = right + dpToPx(10);
        int height = bottom - top;
        // Params are set only when a value changed, because this also runs from a layout listener
        // and setLayoutParams requests another layout.
        if (lp.topMargin != top
                || lp.getMarginStart() != startMarginForX
                || lp.height != height) {
            lp.topMargin = top;
            lp.bottomMargin = 0;
            lp.setMarginStart(startMarginForX);
            lp.height = height;
            lp.width = Math.max(1, ScreenUtils.dpToPx(getContext(), 0.5f));
            dividerView.setLayoutParams(lp);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts layoutDivider on the footer, logo and root so it runs after each has been laid out;
     * later calls with unchanged values do nothing.
     */
    private void refreshDividerAsync() {
        if (!hasDivider() || dividerView == null) return;
        updateDivider();
        footerLayout.post(() -> layoutDivider());
        logoView.post(() -> layoutDivider());
        rootLayout.post(() -> layoutDivider());
    }

    /**
     * Hidden unless hasDivider; otherwise anchored just after the logo's end, from the footer's
     * top to the logo's bottom, with height 0 meaning match constraints.
     */
    private void updateDivider() {
        if (dividerView == null) return;
        if (!hasDivider()) {
            dividerView.setVisibility(View.GONE);
            return;
        }
        ConstraintLayout.LayoutParams lp = getConstraintParams(dividerView);
        resetConstraints(lp);
        lp.startToEnd = R.id.xicLogo;
        lp.topToTop = R.id.bottomInfoLayout;
        lp.bottomToBottom = R.id.xicLogo;
        lp.setMarginStart(dpToPx(10));
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.width = Math.max(1, ScreenUtils.dpToPx(getContext(), 0.5f));
        lp.height = 0;
        dividerView.setLayoutParams(lp);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a divider, sets the divider's bottom margin to 0 when the logo shows, or to 10dp
     * when the logo is hidden and the font group is missing or has one of two fixed ids. The final
     * refreshDividerAsync does work only when hasDivider is true.
     */
    protected void updateFooterMargin() {
        if (!hasDivider()) {
            if (isLogoVisible()) {
                ConstraintLayout.LayoutParams lp = getConstraintParams(dividerView);
                lp.bottomMargin = 0;
                dividerView.setLayoutParams(lp);
            } else if (fontGroup == null || "5bfff9a344d904005f8eaf50".equals(fontGroup.getObjectId())
                    || "5c00a330808ca400729ac8d9".equals(fontGroup.getObjectId())) {
                ConstraintLayout.LayoutParams lp = getConstraintParams(dividerView);
                lp.bottomMargin = ScreenUtils.dpToPx(getContext(), 10);
                dividerView.setLayoutParams(lp);
            }
        }


        refreshDividerAsync();
    }

    /**
     * Chooses whether the author row sits above the logo, which selects the arrangement in
     * bindAuthorInfo.
     */
    abstract public boolean isAuthorAboveLogo();

    /**
     * Off by default; subclasses turn on the hairline beside the logo.
     */
    public boolean hasDivider() {
        return false;
    }

    /**
     * The four visibility toggles read AppPrefs only on an ExcerptShareActivity showing meta
     * toggles; elsewhere title and dynasty are hidden and author and logo shown, the same values
     * as each pref's default.
     */
    public boolean isTitleVisible() {
        if (isInExcerptShare()) {
            return AppPrefs.getBooleanWithDefault(getContext(), "excerpt_share_meta_title", false);
        } else {
            return false;
        }
    }

    public boolean isAuthorVisible() {
        if (isInExcerptShare()) {
            return AppPrefs.getBooleanWithDefault(getContext(), "excerpt_share_meta_author", true);
        } else {
            return true;
        }
    }

    public boolean isDynastyVisible() {
        if (isInExcerptShare()) {
            return AppPrefs.getBooleanWithDefault(getContext(), "excerpt_share_meta_dynasty", false);
        } else {
            return false;
        }
    }

    public boolean isLogoVisible() {
        if (isInExcerptShare()) {
            return AppPrefs.getBooleanWithDefault(getContext(), "excerpt_share_meta_logo", true);
        } else {
            return true;
        }
    }

    /**
     * True only when the context is an ExcerptShareActivity whose meta toggles are shown; any
     * other context gives false.
     */
    private boolean isInExcerptShare() {
        return getContext() instanceof ExcerptShareActivity
                && ((ExcerptShareActivity) getContext()).isShowMetaToggles();
    }

    /**
     * Rebuilds the card from the review. Visibilities are set first; then, if there is a quote,
     * the quote views are cleared, quoteWidth is zeroed and the text, footer and divider are
     * rebuilt. A null quote leaves the previous quote views in place. On excerpt sharing the base
     * preview frame is marked not ready first.
     */
    public void refreshContent2() {
        if (isExcerptShare()) {
            setExcerptSharePreviewFrameReady(false);
        }
        authorLayout.setVisibility(isAuthorVisible() ? VISIBLE : GONE);
        dynastyLayout.setVisibility(isDynastyVisible() ? VISIBLE : GONE);
        // The separator shows only when both author and dynasty are visible.
        separatorView.setVisibility(isDynastyVisible() && isAuthorVisible() ? VISIBLE : GONE);
        logoView.setVisibility(isLogoVisible() ? VISIBLE : GONE);
        String quote = review.getQuote();
        if (quote != null) {
            // Carriage returns are dropped so a CRLF break splits as a single newline.
            quote = quote.replace("\r", "");
            // Splits on runs of Chinese commas, full stops, colons, semicolons, question and
            // exclamation marks, enumeration commas and newlines, so adjacent marks make one
            // break.
            String reg = "[，。：；？！、\n]+";
            String[] array = quote.split(reg);
            quoteContainer.removeAllViews();
            quoteWidth = 0;
            prepareLayout();
            // Quote size from the font group (20.5 when none), phone-scaled; vertical columns use
            // 0.85333 of it.
            float size = ScreenUtils.phoneScalePx(getContext(), fontGroup != null ? fontGroup.getQuoteFontSizeRaw() : 20.5f);
            if (isVerticalLayout()) {
                addVerticalQuoteLines(array, size * 0.85333f);
            } else {
                addQuoteLines(array, size);
            }
            bindAuthorInfo();
            updateFooterMargin();
            // Excerpt sharing skips the deferred overflow pass.
            if (!isExcerptShare()) {
                scheduleLayoutIfReady();
            }
        }
    }

    public int getLines() {
        return 4;
    }

    public int getMarginRight() {
        return 15;
    }

    /**
     * The root ConstraintLayout is returned, so its width, widened by updateRootWidth, is the
     * width of the shared view.
     */
    @Override
    public View getShareView() {
        return rootLayout;
    }

    @Override
    public void onReady() {
        refreshContent2();
    }

    public boolean isNightMode() {
        return false;
    }

    /**
     * Members get a synchronous layout pass before the base check so the share view has its final
     * width; non-members are shown the VIP introduction and get false.
     */
    @Override
    public boolean canShare() {
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            layoutQuoteNow();
            return super.canShare();
        } else {
            IntentRouter.promptVipIntro(getContext());
            return false;
        }
    }

    @Override
    public void refreshContent() {
        applyQuoteMetrics();
    }

    /**
     * The base metrics step runs first, then the whole card is rebuilt from the review.
     */
    @Override
    public void applyQuoteMetrics() {
        super.applyQuoteMetrics();
        refreshContent2();
    }
}
