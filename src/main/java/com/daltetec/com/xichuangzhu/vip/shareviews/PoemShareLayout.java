/*
 * Static helpers that size, space, align and wrap the text views of a poem share card. Sizes and
 * spacings come from the cached share FontGroup, or from built-in constants when there is none,
 * and font sizes and some margins are multiplied by a per-thread scale. A process-wide
 * StyleOverride can force alignment or prose form ahead of the work's own kind and layout. The
 * kind aliases and a verse-line heuristic decide whether content is centered like verse or
 * left-aligned and indented like prose. For width fitting, the content view is moved into a
 * HorizontalScrollView through a ScrollContentFrame, given an explicit width, and centered once
 * layout has produced real sizes, retrying by posting to the view when it has not.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class PoemShareLayout {
    /**
     * Per-thread scale set by setScale; when absent, getScale falls back to the saved text scale,
     * so a scale set on one thread never affects sizes computed on another.
     */
    private static final ThreadLocal<Float> scaleOverride = new ThreadLocal<>();

    /**
     * Splits text into clauses at runs of listed punctuation marks, including ASCII comma, period,
     * !, ? and ;, so several marks in a row count as one break.
     */
    private static final Pattern clauseSplitPattern = Pattern
            .compile("[\u3001\u3002\uFF0C\uFF1F\uFF01\uFF1B,.!?;]+");
    /**
     * Matches runs of whitespace, Unicode punctuation and symbols, plus a listed set of extra
     * characters, so that stripPunctuation leaves only the characters counted as verse length.
     */
    private static final Pattern stripPattern = Pattern
            .compile("[\\s\\p{P}\\p{S}\u300a\u300b\u3008\u3009\u300c\u300d\u300e\u300f\u3010\u3011\uFF08\uFF09]+");

    private PoemShareLayout() {
    }

    /**
     * Centered gravity wins first, so a centered work is never prose form; next comes a non-null
     * flag on the shared style override, and only then the work's kind.
     */
    static boolean isProseForm(Works works) {
        if (isCenterGravity(works)) {
            return false;
        }
        StyleOverride override = styleOverride;
        if (override != null && override.flag != null) {
            return override.flag;
        }
        return isProseKind(works);
    }

    /**
     * Runs the first attempt of the retrying layout pass; later attempts are posted to the view's
     * queue.
     */
    public static void layoutScrollContent(HorizontalScrollView scrollView) {
        layoutScrollContentRetry(scrollView, 0);
    }

    /**
     * Until the scroll view and its first child both have positive widths, reposts itself up to 8
     * more times, then gives up quietly. Once measured, it centers a narrow child with equal side
     * padding or, for a wide one, removes that padding and scrolls fully to the right end.
     */
    private static void layoutScrollContentRetry(HorizontalScrollView scrollView, int attempt) {
        if (scrollView == null) {
            return;
        }
        View child = scrollView.getChildAt(0);
        int childWidth = child == null ? 0 : child.getWidth();
        int viewWidth = scrollView.getWidth();
        if (child == null || childWidth <= 0 || viewWidth <= 0) {
            if (attempt < 8) {
                scrollView.post(() -> layoutScrollContentRetry(scrollView, attempt + 1));
            }
            return;
        }

        int top = scrollView.getPaddingTop();
        int bottom = scrollView.getPaddingBottom();
        // Narrow child: for a viewport of 1000 px and a child of 600 px, pad is 200 on each side,
        // and scroll is reset to 0 because nothing should be scrolled away.
        if (childWidth < viewWidth) {
            int pad = (viewWidth - childWidth) / 2;
            if (scrollView.getPaddingLeft() != pad || scrollView.getPaddingRight() != pad) {
                scrollView.setPadding(pad, top, pad, bottom);
            }
            if (scrollView.getScrollX() != 0) {
                scrollView.scrollTo(0, 0);
            }
            return;
        }

        // Padding left over from an earlier narrow pass must be cleared first, or it would add to
        // the scroll range and move the right end.
        if (scrollView.getPaddingLeft() != 0 || scrollView.getPaddingRight() != 0) {
            scrollView.setPadding(0, top, 0, bottom);
        }
        // Right end: a child of 1400 px in a 1000 px viewport gives targetX 400. The padding and
        // scroll setters only run when the value differs, which avoids needless relayouts on
        // repeated passes.
        int targetX = Math.max(0, childWidth - viewWidth);
        if (scrollView.getScrollX() != targetX) {
            scrollView.scrollTo(targetX, 0);
        }
    }

    /**
     * Starts from getAvailableWidthPx and subtracts 165 dp in total (45 dp plus four 30 dp pairs),
     * clamping at 0 on small screens.
     */
    static int getContentWidthPx(Context context) {
        int availableWidth = getAvailableWidthPx(context);
        int coverReserve = ScreenUtils.dpToPx(context, 45.0f);
        int fixedSpacing = ScreenUtils.dpToPx(context, 15.0f) * 2;
        int reservedWidth = coverReserve + fixedSpacing
                + ScreenUtils.dpToPx(context, 15.0f) * 2
                + ScreenUtils.dpToPx(context, 15.0f) * 2
                + ScreenUtils.dpToPx(context, 15.0f) * 2;
        return Math.max(0, availableWidth - reservedWidth);
    }

    /**
     * Null becomes an empty string, and Locale.US keeps lowercasing independent of the device
     * locale, so the alias comparisons below stay stable.
     */
    private static String normalizeKind(String kind) {
        if (kind == null) {
            return "";
        }
        return kind.trim().toLowerCase(Locale.US);
    }

    private static Context getAppContext() {
        return XichuangzhuApplication.appContext;
    }

    /**
     * Returns the full screen width plus the edge padding on both sides; fitWidthToText uses this
     * as the smallest width a fitted content view may get.
     */
    static int getSidePaddingPx(Context context) {
        return ScreenUtils.getScreenWidth(context) + getEdgePaddingPx(context) * 2;
    }

    /**
     * Derived from the screen height minus 45 dp and 60 dp, clamped at 0; getContentWidthPx and
     * getVerticalAvailableHeightPx both build on it.
     */
    static int getAvailableWidthPx(Context context) {
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int mainMargin = ScreenUtils.dpToPx(context, 45.0f);
        int bottomBar = ScreenUtils.dpToPx(context, 60.0f);
        return Math.max(0, screenHeight - mainMargin - bottomBar);
    }

    /**
     * Each view argument may be null and is then skipped. The container's layout params are cast
     * to LinearLayout.LayoutParams, so the container must sit inside a LinearLayout and already
     * have params.
     */
    static void applyFontSizes(Context context, FontTextView title, FontTextView author, FontTextView source,
            FontTextView content, LinearLayout contentContainer, Works works) {
        // Font padding is turned off before sizes are set, so line heights come from the font
        // metrics and the line spacing applied below, without extra padding above and below.
        disableIncludeFontPadding(title, author, source, content);

        if (title != null) {
            title.setTextSize(getWorkTitleFontSize());
        }
        if (author != null) {
            float authorSize = getWorkAuthorFontSize();
            author.setTextSize(authorSize);
        }
        if (source != null) {
            float sourceSize = getWorkAuthorFontSize();
            source.setTextSize(sourceSize);
        }
        if (content != null) {
            float contentSize = getWorkContentFontSize();
            content.setTextSize(contentSize);
            // setLetterSpacing takes a ratio to the text size, so the ratio is computed against
            // the same content size that was just applied.
            content.setLetterSpacing(getLetterSpacingRatioToFont());
            content.setLineSpacing(getLineSpacingPx(context, works), 1.0f);
            configureTextLayout(content);
        }
        if (contentContainer != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            // The top margin comes from the title-and-content top margin dimension and the bottom
            // margin from the content bottom margin dimension, both read as whole pixels from
            // resources.
            lp.topMargin = getBottomMarginResPx(context);
            lp.bottomMargin = getBottomMarginPx(context);
            contentContainer.setLayoutParams(lp);
        }
    }

    /**
     * The header and the content get the same edge padding on both sides while keeping their own
     * top and bottom padding; margins are cleared so the padding is the only horizontal inset.
     */
    static void applyHorizontalPadding(Context context, FontTextView header, FontTextView content, Works works) {
        int padding = getWorkEdgePaddingPx(context, works);
        if (header != null) {
            clearHorizontalMargins(header);
            header.setPadding(padding, header.getPaddingTop(), padding, header.getPaddingBottom());
        }
        if (content != null) {
            // The content is stretched to its parent's width so that gravity and text alignment
            // act across the full row, not just the text's own width.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                content.setLayoutParams(lp);
            }
            clearHorizontalMargins(content);
            content.setPadding(padding, content.getPaddingTop(), padding, content.getPaddingBottom());
            configureTextLayout(content);
            // Alignment is applied last, after the layout config, so it reflects the current style
            // override and work kind.
            applyTextAlignment(content, works);
        }
    }

    /**
     * Only margin-capable params are touched; views with plain LayoutParams or none are left
     * unchanged.
     */
    static void clearHorizontalMargins(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            margin.leftMargin = 0;
            margin.rightMargin = 0;
            view.setLayoutParams(margin);
        }
    }

    // Pins the icon to the bottom end corner and pads the container below it.
    static void applyCornerIcon(ImageView icon, ViewGroup container) {
        if (icon == null) {
            return;
        }
        Context context = icon.getContext();
        // The icon is a 20 dp square, and the same 15 dp margin serves as its end inset and as the
        // container's bottom padding.
        int size = getLargeMarginPx(context);
        int margin = getSmallMarginPx(context);
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.width = size;
            relativeLp.height = size;
            relativeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
            // The start rule is removed because an earlier start rule would fight the end rule and
            // stretch the icon across the parent.
            relativeLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            relativeLp.setMarginEnd(margin);
            // Both the relative end margin and the absolute right margin are set, so the inset
            // holds whichever one is resolved.
            relativeLp.rightMargin = margin;
            icon.setLayoutParams(relativeLp);
        } else if (lp != null) {
            lp.width = size;
            lp.height = size;
            icon.setLayoutParams(lp);
        }
        // Only the bottom padding changes; the container keeps its other three paddings.
        if (container != null) {
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(),
                    container.getPaddingRight(), margin);
        }
    }

    /**
     * Makes sure the content sits inside a horizontal scroller, sets its width to the widest
     * measured line of the given text views, floored at getSidePaddingPx, and then centers the
     * scroller. Prose kinds ignore the measurement and take the screen width.
     */
    static void fitWidthToText(View content, Works works, TextView... textViews) {
        if (content == null) {
            return;
        }
        HorizontalScrollView scrollView = wrapInHorizontalScroll(content);

        int maxWidth = 0;
        if (textViews != null) {
            for (TextView textView : textViews) {
                maxWidth = Math.max(maxWidth, measureMaxLineWidth(textView));
            }
        }

        // The floor applies even when no text views are passed or all of them are hidden, since
        // measureMaxLineWidth returns 0 for those.
        int minWidth = getSidePaddingPx(content.getContext());
        maxWidth = Math.max(minWidth, maxWidth);

        int targetWidth = resolveWidthForKind(content.getContext(), works, maxWidth);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // The width is set only when it changes, so repeated calls with the same text avoid a
        // layout request.
        if (lp != null && lp.width != targetWidth) {
            lp.width = targetWidth;
            content.setLayoutParams(lp);
        }

        if (scrollView != null) {
            // Clearing the stored key makes the next centering pass apply even if the child and
            // viewport widths match the last pass.
            scrollView.setTag(R.id.share_scroll, null);
            scrollView.post(() -> centerHorizontalScroll(scrollView));
        }
    }

    /**
     * Returns the existing scroller when the view is already wrapped through a ScrollContentFrame
     * or sits directly in a HorizontalScrollView, and null when the parent is not a ViewGroup.
     * Otherwise it replaces the view in its parent with a new scroller at the same index, holding
     * a frame that holds the view.
     */
    private static HorizontalScrollView wrapInHorizontalScroll(View contentView) {
        if (contentView.getParent() instanceof ScrollContentFrame
                && contentView.getParent().getParent() instanceof HorizontalScrollView) {
            return (HorizontalScrollView) contentView.getParent().getParent();
        }
        if (contentView.getParent() instanceof HorizontalScrollView) {
            return (HorizontalScrollView) contentView.getParent();
        }
        if (!(contentView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        // A view can have only one parent, so it must be detached before being added to the
        // wrapper frame below.
        parent.removeView(contentView);

        HorizontalScrollView scrollView = new HorizontalScrollView(contentView.getContext());
        scrollView.setId(R.id.share_scroll);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // fillViewport stays off so the frame keeps its own measured width and is not stretched to
        // the viewport, which is what lets the overflow be measured.
        scrollView.setFillViewport(false);

        // Params are built for the old parent's type, full width and wrapping height, so the
        // scroller takes the content's place in that parent's layout.
        ViewGroup.LayoutParams lp = createLayoutParams(parent);
        parent.addView(scrollView, index, lp);

        ScrollContentFrame wrapper = new ScrollContentFrame(contentView.getContext());
        scrollView.addView(wrapper, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The guard is installed only on scrollers created here; one that already existed keeps
        // whatever listener it had.
        attachTouchGuard(scrollView);
        return scrollView;
    }

    /**
     * The tag on the view marks it as guarded, so calling this again never stacks a second
     * listener. The listener returns false for every event, so the scroll view still handles each
     * touch itself; it only tells ancestors whether they may intercept.
     */
    private static void attachTouchGuard(HorizontalScrollView scrollView) {
        Object tagged = scrollView.getTag(R.id.share_guarded);
        if (tagged != null) {
            return;
        }
        scrollView.setTag(R.id.share_guarded, true);
        // A one-element array lets the lambda keep the down position between events, since
        // captured locals must be effectively final.
        float[] startX = new float[] { 0.0f };
        scrollView.setOnTouchListener((v, ev) -> {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                startX[0] = ev.getX();
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // Moving the finger right gives dx > 0 and direction -1, meaning content that is
            // scrolled off to the left. Ancestors are blocked from intercepting only while the
            // overflow exceeds 72 dp and the scroller can still move in that direction; otherwise
            // the gesture stays free for the parent.
            if (action == MotionEvent.ACTION_MOVE) {
                float dx = ev.getX() - startX[0];
                int direction = dx > 0 ? -1 : 1;
                boolean shouldScroll = getOverflowWidth(scrollView) > ScreenUtils.dpToPx(v.getContext(), 72.0f)
                        && scrollView.canScrollHorizontally(direction);
                v.getParent().requestDisallowInterceptTouchEvent(shouldScroll);
                return false;
            }
            // When the gesture ends with an overflow of at most 72 dp, the content snaps back to
            // center, so a small overflow never stays half scrolled.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
                if (getOverflowWidth(scrollView) <= ScreenUtils.dpToPx(v.getContext(), 72.0f)) {
                    forceCenterScroll(scrollView);
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Falls back to plain ViewGroup.LayoutParams for parents other than LinearLayout and
     * RelativeLayout.
     */
    private static ViewGroup.LayoutParams createLayoutParams(ViewGroup parent) {
        if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Frame placed between the scroller and the content; clipping is off so anything drawn past
     * the frame's bounds still shows.
     */
    private static final class ScrollContentFrame extends FrameLayout {
        ScrollContentFrame(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }

        /**
         * When the child has an explicit positive width, the frame measures it at exactly that
         * width with an unbounded height and takes the child's size as its own, ignoring the
         * scroller's width spec, so the content can be wider than the viewport. MATCH_PARENT and
         * WRAP_CONTENT are negative constants, so those cases fall through to the normal
         * FrameLayout measure.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getChildCount() == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            View child = getChildAt(0);
            int childWidth = child.getLayoutParams() == null ? 0
                    : child.getLayoutParams().width;
            if (childWidth <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            setMeasuredDimension(childWidth, Math.max(0, child.getMeasuredHeight()));
        }

        /**
         * Only the first child is laid out, pinned at the top-left corner at its measured size, so
         * gravity and margins in its params play no part.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() == 0) {
                return;
            }
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Prose kinds always take the screen width, whatever was measured; every other kind keeps the
     * measured width.
     */
    static int resolveWidthForKind(Context context, Works works, int contentWidth) {
        if (isProseKind(works)) {
            return ScreenUtils.getScreenWidth(context);
        }
        return contentWidth;
    }

    static int getOverflowWidth(HorizontalScrollView sv) {
        return computeOverflow(sv);
    }

    /**
     * The child's width minus the viewport width; this is negative when the child is narrower and
     * 0 when there is no child.
     */
    private static int computeOverflow(HorizontalScrollView sv) {
        if (sv.getChildCount() <= 0) {
            return 0;
        }
        return sv.getChildAt(0).getWidth() - sv.getWidth();
    }

    /**
     * Centers only when the sizes differ from the last applied pass; forceCenterScroll recenters
     * regardless.
     */
    public static void centerHorizontalScroll(HorizontalScrollView scrollView) {
        alignScrollCenter(scrollView, 0, false);
    }

    public static void forceCenterScroll(HorizontalScrollView scrollView) {
        alignScrollCenter(scrollView, 0, true);
    }

    /**
     * Waits for real sizes as layoutScrollContentRetry does, by reposting up to 8 times. The sizes
     * are folded into a key stored in a view tag, so the same child and viewport widths are
     * centered once, unless force is set or fitWidthToText cleared the tag.
     */
    private static void alignScrollCenter(final HorizontalScrollView scrollView, final int attempt, final boolean force) {
        if (scrollView == null) {
            return;
        }
        View child = scrollView.getChildAt(0);
        int childWidth = child == null ? 0 : child.getWidth();
        int viewWidth = scrollView.getWidth();

        if (child == null || childWidth <= 0 || viewWidth <= 0) {
            if (attempt < 8) {
                scrollView.post(() -> alignScrollCenter(scrollView, attempt + 1, force));
            }
            return;
        }

        // For a child of 1400 px in a 1000 px viewport, the key is 31 * 1400 + 1000 = 44400 and
        // targetX is (1400 - 1000) / 2 = 200; a child no wider than the viewport targets 0.
        int key = 31 * childWidth + viewWidth;
        Integer appliedKey = (Integer) scrollView.getTag(R.id.share_scroll);
        int targetX = childWidth <= viewWidth ? 0 : (childWidth - viewWidth) / 2;
        if (force || appliedKey == null || appliedKey != key) {
            scrollView.setTag(R.id.share_scroll, key);
            if (scrollView.getScrollX() != targetX) {
                scrollView.scrollTo(targetX, 0);
            }
        }
    }

    /**
     * With no font group, indent spacing is 11 and center spacing is 4 before scaling with
     * ScreenUtils.minSideScaledPx.
     */
    static int getLineSpacingPxFor(Context context, boolean isIndent) {
        FontGroup group = getFontGroup();
        float spacing = isIndent ? (group == null ? 11.0f : group.getIndentLineSpacing())
                : (group == null ? 4.0f : group.getCenterLineSpacing());
        return ScreenUtils.minSideScaledPx(context, spacing);
    }

    /**
     * Only a work whose layout is exactly "indent" gets indent spacing; a null work or any other
     * layout gets center spacing.
     */
    static int getLineSpacingPx(Context context, Works works) {
        if (works != null && "indent".equals(works.getLayout())) {
            FontGroup group = getFontGroup();
            return ScreenUtils.minSideScaledPx(context, group != null ? group.getIndentLineSpacing()
                    : WORK_CONTENT_LINE_SPACING_INDENT);
        }
        return getCenterLineSpacingPx(context);
    }

    /**
     * Newline splitting is tried first; when it yields fewer than two non-empty lines, as with a
     * single long line, the text is split into clauses instead.
     */
    private static List<String> splitVerseLines(String content) {
        String normalized = content;
        List<String> lines = trimNonEmpty(normalized.split("\n", -1));
        if (lines.size() >= 2) {
            return lines;
        }
        // Clause splitting gives single-line verse with internal punctuation a chance to count as
        // several lines.
        return trimNonEmpty(clauseSplitPattern.split(normalized));
    }

    /**
     * Null or blank parts and null input give no entries, so callers can rely on every returned
     * line being non-empty and trimmed.
     */
    private static List<String> trimNonEmpty(String[] parts) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        if (parts == null) {
            return out;
        }
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                out.add(trimmed);
            }
        }
        return out;
    }

    private static String stripPunctuation(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return stripPattern.matcher(input).replaceAll("");
    }

    /**
     * Checked in order: null is false, a poem kind is true, a prose kind is false, then a layout
     * of "indent" or "center" decides. Only a work with no kind at all falls back to the
     * verse-line heuristic, and anything left over is not centered.
     */
    public static boolean shouldCenterText(Works works) {
        if (works == null) {
            return false;
        }
        if (isPoemKind(works)) {
            return true;
        }
        if (isProseKind(works)) {
            return false;
        }
        String layout = works.getLayout();
        if ("indent".equals(layout)) {
            return false;
        }
        if ("center".equals(layout)) {
            return true;
        }
        if (hasNoKind(works)) {
            return looksLikeVerseLines(works.getContent());
        }
        return false;
    }

    /**
     * Uses the resolved gravity, so a style override of kind 2 centers any work, and kind 1 or 3
     * never does.
     */
    static boolean isCenterGravity(Works works) {
        int gravity = getTextGravity(works);
        return gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER;
    }

    /**
     * A null work counts as having no kind, as does one whose two kind fields are both null or
     * empty.
     */
    static boolean hasNoKind(Works works) {
        return works == null || (TextUtils.isEmpty(works.getKind())
                && TextUtils.isEmpty(works.getKind_cn()));
    }

    /**
     * Any style override with a non-null flag turns indent layout off, whatever the flag's value;
     * after that, prose kinds and centered gravity also rule it out.
     */
    static boolean isIndentLayout(Works works) {
        StyleOverride override = styleOverride;
        if (override != null && override.flag != null) {
            return false;
        }
        if (isProseKind(works)) {
            return false;
        }
        return works != null
                && !isCenterGravity(works)
                && "indent".equals(works.getLayout());
    }

    /**
     * Returns 0 when the application context is not set yet; otherwise it reads the saved integer
     * under SHARE_LETTER_SPACING and adds it to the base spacing.
     */
    static float getExtraLetterSpacing() {
        Context context = getAppContext();
        if (context == null) {
            return 0.0f;
        }
        return AppPrefs.getDefaultedInt(context, "SHARE_LETTER_SPACING");
    }

    /**
     * Top margin is the author top margin and bottom margin is the content top margin, both
     * scaled. The container must already carry LinearLayout.LayoutParams.
     */
    static void applyVerticalMargins(Context context, LinearLayout container) {
        if (container == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.topMargin = getAuthorTopMarginPx(context);
        lp.bottomMargin = getContentTopMarginPx(context);
        container.setLayoutParams(lp);
    }

    /**
     * Only prose-form works are changed; for others the text is left exactly as it was.
     */
    static void applyLeadingIndent(TextView contentView, Works works) {
        if (contentView == null) {
            return;
        }
        if (isProseForm(works)) {
            CharSequence text = contentView.getText();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The indent equals two widths of a single reference character in the view's current
            // paint, so it follows the font size that is already applied.
            int indentPx = Math.round(contentView.getPaint().measureText("\u5B57") * 2f);
            if (indentPx <= 0) {
                return;
            }
            String raw = text.toString();
            // The builder starts from plain text, so any spans the text had before are dropped and
            // replaced by the indent spans.
            SpannableStringBuilder builder = new SpannableStringBuilder(raw);
            int start = 0;
            while (start < raw.length()) {
                int newline = raw.indexOf('\n', start);
                int end = newline < 0 ? raw.length() : newline;
                // Empty lines get no span, so blank lines between paragraphs are not indented.
                if (end > start) {
                    // The span's end includes the newline, or the end of the text for the last
                    // line, because paragraph spans must end on a paragraph boundary. The indent
                    // applies to the first line only, and wrapped lines get 0.
                    int spanEnd = newline < 0 ? raw.length() : newline + 1;
                    builder.setSpan(new LeadingMarginSpan.Standard(indentPx, 0),
                            start, spanEnd, Spanned.SPAN_PARAGRAPH);
                }
                if (newline < 0) {
                    break;
                }
                start = newline + 1;
            }
            contentView.setText(builder);
            return;
        }
    }

    /**
     * Returns 0 for a null, hidden or empty view. Otherwise it measures each newline-separated
     * line with the view's paint, adds the leading margins of the spans on that line, and adds the
     * view's padding, its horizontal margins and 8 px.
     */
    static int measureMaxLineWidth(TextView textView) {
        if (textView == null || textView.getVisibility() != View.VISIBLE) {
            return 0;
        }
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String raw = text.toString();
        android.graphics.Paint paint = textView.getPaint();
        float maxWidth = 0.0f;
        int start = 0;
        // The loop condition allows start to equal the length, so text ending in a newline
        // measures a last empty line of width 0 and then stops.
        while (start <= raw.length()) {
            int newline = raw.indexOf('\n', start);
            int end = newline < 0 ? raw.length() : newline;
            float lineWidth = 0.0f;
            if (end > start) {
                lineWidth += paint.measureText(raw, start, end);
            }
            // The first-line margin of each leading-margin span overlapping the line is added, so
            // lines indented by applyLeadingIndent measure wider.
            if (text instanceof Spanned && end > start) {
                LeadingMarginSpan[] spans = ((Spanned) text)
                        .getSpans(start, end, LeadingMarginSpan.class);
                for (LeadingMarginSpan span : spans) {
                    lineWidth += span.getLeadingMargin(true);
                }
            }
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
            if (newline < 0) {
                break;
            }
            start = newline + 1;
        }
        int extra = 0;
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            extra += margin.leftMargin + margin.rightMargin;
        }
        // For a widest line of 420.4 px, padding of 20 on each side and no margins, this gives 421
        // + 40 + 0 + 8 = 469.
        return (int) Math.ceil(maxWidth) + textView.getPaddingLeft() + textView.getPaddingRight()
                + extra + 8;
    }

    static void enableIncludeFontPadding(TextView... textViews) {
        if (textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView == null) {
                continue;
            }
            textView.setIncludeFontPadding(true);
        }
    }

    static void disableIncludeFontPadding(TextView... textViews) {
        if (textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView == null) {
                continue;
            }
            textView.setIncludeFontPadding(false);
        }
    }

    static void setLabel(TextView view, String label) {
        setLabelWithSuffix(view, label, "");
    }

    /**
     * An empty label hides the view; otherwise the label is wrapped in square brackets with the
     * suffix after it, and a null suffix counts as empty, so label "A" with suffix " x" gives "[A]
     * x".
     */
    static void setLabelWithSuffix(TextView view, String label, String suffix) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        String safeSuffix = suffix == null ? "" : suffix;
        view.setText("[" + label + "]" + safeSuffix);
    }

    /**
     * Matches against four groups of aliases, each a latin name plus simplified and traditional
     * forms; where the last two are the same, that form is simply passed twice.
     */
    public static boolean isProseKind(Works works) {
        return matchesKind(works, "ci", "\u8bcd", "\u8a5e")
                || matchesKind(works, "wen", "\u6587", "\u6587")
                || matchesKind(works, "qu", "\u66f2", "\u66f2")
                || matchesKind(works, "fu", "\u8d4b", "\u8ce6");
    }

    private static boolean isPoemKind(Works works) {
        return matchesKind(works, "shi", "\u8bd7", "\u8a69");
    }

    /**
     * Either kind field may match; both are normalized before they are compared.
     */
    private static boolean matchesKind(Works works, String expected, String kindCn, String kindTrad) {
        if (works == null) {
            return false;
        }
        return matchesKindAlias(works.getKind(), expected, kindCn, kindTrad)
                || matchesKindAlias(works.getKind_cn(), expected, kindCn, kindTrad);
    }

    private static boolean matchesKindAlias(String kind, String expected, String kindCn, String kindTrad) {
        String lower = normalizeKind(kind);
        if (lower.isEmpty()) {
            return false;
        }
        return expected.equals(lower) || kindCn.equals(lower) || kindTrad.equals(lower);
    }

    /**
     * Content counts as verse when it splits into at least two lines and, after punctuation and
     * whitespace are stripped, each line has at most 16 characters, no line begins with the listed
     * opening character, line lengths differ by at most 2, and at least 70% of lines are 4 to 8
     * characters long.
     */
    static boolean looksLikeVerseLines(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String normalized = content.replace("\r", "").trim();
        if (normalized.isEmpty()) {
            return false;
        }
        List<String> parts = splitVerseLines(normalized);
        if (parts.size() < 2) {
            return false;
        }

        int minLen = Integer.MAX_VALUE;
        int maxLen = 0;
        int shortCount = 0;
        int count = 0;
        for (String part : parts) {
            String sanitized = stripPunctuation(part);
            // Lines that become empty after stripping are skipped and do not count toward any of
            // the totals.
            if (sanitized.isEmpty()) {
                continue;
            }
            if (sanitized.length() > 16) {
                return false;
            }
            if (part.startsWith("\u3010")) {
                return false;
            }
            count++;
            minLen = Math.min(minLen, sanitized.length());
            maxLen = Math.max(maxLen, sanitized.length());
            if (sanitized.length() >= 4 && sanitized.length() <= 8) {
                shortCount++;
            }
        }
        if (count < 2) {
            return false;
        }
        // Lines of 5 and 8 characters differ by 3 and are rejected, while lines of 5 and 7 pass
        // this check.
        if (maxLen - minLen > 2) {
            return false;
        }
        // Integer form of the 70% rule: with 4 lines all of 7 characters, 4 * 10 = 40 >= 4 * 7 =
        // 28, so the content is verse; with 10 lines of which 6 are short, 60 < 70, so it is not.
        return shortCount * 10 >= count * 7;
    }

    /**
     * Base sizes are used when there is no font group, and the minimums are floors applied before
     * scaling, whatever the group supplies.
     */
    private static final float WORK_TITLE_FONT_BASE = 27.0f;
    private static final float WORK_TITLE_FONT_MIN = 23.0f;
    private static final float WORK_AUTHOR_FONT_BASE = 18.5f;
    private static final float WORK_AUTHOR_FONT_MIN = 17.0f;
    private static final float WORK_CONTENT_FONT_BASE = 18.5f;
    private static final float WORK_CONTENT_FONT_MIN = 17.0f;
    private static final float VERTICAL_TITLE_FONT_BASE = 26.0f;
    private static final float VERTICAL_AUTHOR_FONT_BASE = 15.0f;
    private static final float VERTICAL_CONTENT_FONT_BASE = 19.0f;
    /**
     * Author size multiplier used only by getAuthorSmallFontSize.
     */
    private static final float AUTHOR_SMALL_FACTOR = 0.8f;

    private static final float WORK_CONTENT_LINE_SPACING_CENTER = 4.0f;
    private static final float WORK_CONTENT_LINE_SPACING_INDENT = 11.0f;
    /**
     * Multiplier that getIndentLineSpacingPx applies to the indent spacing.
     */
    private static final float WORK_CONTENT_LINE_SPACING_INDENT_FACTOR = 2.2f;
    /**
     * Plain static shared by all threads, unlike the per-thread scale; setStyleOverride replaces
     * it and null turns the override off.
     */
    private static StyleOverride styleOverride;

    /**
     * A zero or negative scale clears this thread's override; others are clamped to the range 0.8
     * to 1.4, so 2.0 is stored as 1.4 and 0.5 as 0.8.
     */
    public static void setScale(float scale) {
        if (scale <= 0f) {
            scaleOverride.remove();
            return;
        }
        scaleOverride.set(Math.max(0.8f, Math.min(1.4f, scale)));
    }

    public static void setStyleOverride(StyleOverride override) {
        styleOverride = override;
    }

    public static void clearScale() {
        scaleOverride.remove();
    }

    static float getScale() {
        Float value = scaleOverride.get();
        if (value != null) {
            return value;
        }
        return ScreenUtils.getSavedTextScale();
    }

    /**
     * Returns 0 for a zero or negative font size, so a missing size turns into no letter spacing
     * rather than a division by zero.
     */
    static float safeDivide(float value, float fontSize) {
        if (fontSize <= 0.0f) {
            return 0.0f;
        }
        return value / fontSize;
    }

    /**
     * Spacing converted to pixels and divided by the small author size gives the ratio form that
     * setLetterSpacing expects.
     */
    static float getAuthorLetterSpacingRatio() {
        return safeDivide(ScreenUtils.spacingToPx(getAppContext(), getWorkAuthorLetterSpacing()),
                getAuthorSmallFontSize());
    }

    static float getLetterSpacingRatioToBaseFont() {
        return safeDivide(ScreenUtils.spacingToPx(getAppContext(), getWorkContentLetterSpacing()),
                getWorkContentFontSizeBase());
    }

    static float getLetterSpacingRatioToFont() {
        return safeDivide(ScreenUtils.spacingToPx(getAppContext(), getWorkContentLetterSpacing()),
                getWorkContentFontSize());
    }

    /**
     * The title size from the group is floored at 23 before scaling, so a group value of 20 at
     * scale 1.2 gives 23 * 1.2 = 27.6.
     */
    static float getHeaderFontSize() {
        FontGroup group = getFontGroup();
        float titleFont = group != null ? group.getWorkStyleTitleFontSize()
                : WORK_TITLE_FONT_BASE;
        return Math.max(WORK_TITLE_FONT_MIN, titleFont) * getScale();
    }

    /**
     * Vertical sizes have no floor, so the group's value is scaled as it is.
     */
    static float getVerticalTitleFontSize() {
        FontGroup group = getFontGroup();
        if (group != null) {
            return group.getVerticalTitleFontSize() * getScale();
        }
        return VERTICAL_TITLE_FONT_BASE * getScale();
    }

    static float getVerticalAuthorFontSize() {
        FontGroup group = getFontGroup();
        if (group != null) {
            return group.getVerticalAuthorFontSize() * getScale();
        }
        return VERTICAL_AUTHOR_FONT_BASE * getScale();
    }

    static float getVerticalContentFontSize() {
        FontGroup group = getFontGroup();
        if (group != null) {
            return group.getVerticalContentFontSize() * getScale();
        }
        return VERTICAL_CONTENT_FONT_BASE * getScale();
    }

    static float getVerticalTitleLetterSpacing() {
        FontGroup group = getFontGroup();
        return group != null ? group.getVerticalTitleLetterSpacing() : 4.0f;
    }

    static float getVerticalAuthorLetterSpacing() {
        FontGroup group = getFontGroup();
        return group != null ? group.getVerticalAuthorLetterSpacing() : 2.5f;
    }

    /**
     * Like the horizontal content spacing, the saved extra letter spacing is added on top of the
     * base vertical spacing.
     */
    static float getVerticalContentLetterSpacing() {
        FontGroup group = getFontGroup();
        return (group != null ? group.getVerticalContentLetterSpacing() : 2.5f)
                + getExtraLetterSpacing();
    }

    static int getVerticalContentLineSpacingPx(Context context) {
        FontGroup group = getFontGroup();
        float spacing = group != null ? group.getVerticalContentLineSpacing() : 16f;
        return ScreenUtils.minSideScaledPx(context, spacing);
    }

    static int getVerticalTitleLineSpacingPx(Context context) {
        FontGroup group = getFontGroup();
        float spacing = group != null ? group.getVerticalTitleLineSpacing() : 10f;
        return ScreenUtils.minSideScaledPx(context, spacing);
    }

    static int getVerticalTitleTopMarginPx(Context context) {
        return ScreenUtils.dpToPx(context, 30f * getScale());
    }

    static int getVerticalPaddingPx(Context context) {
        return ScreenUtils.dpToPx(context, 12f * getScale());
    }

    static StyleOverride getStyleOverride() {
        return styleOverride;
    }

    /**
     * Override kinds 1, 2 and 3 map to start, center and end; any other kind, or no override,
     * falls back to shouldCenterText.
     */
    static int getTextGravity(Works works) {
        StyleOverride override = styleOverride;
        if (override != null) {
            if (override.kind == 1) {
                return Gravity.START;
            }
            if (override.kind == 2) {
                return Gravity.CENTER_HORIZONTAL;
            }
            if (override.kind == 3) {
                return Gravity.END;
            }
        }
        return shouldCenterText(works) ? Gravity.CENTER_HORIZONTAL : Gravity.START;
    }

    /**
     * End gravity from an override is not centered, so this maps it to start; only centered
     * gravity yields centered alignment.
     */
    static void applyTextAlignment(TextView view, Works works) {
        if (view == null) {
            return;
        }
        boolean center = isCenterGravity(works);
        int horizontalGravity = center ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        view.setGravity(horizontalGravity);
        view.setTextAlignment(center ? View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_VIEW_START);
    }

    /**
     * Lines are unlimited, breaking is simple and hyphenation is off, so each line keeps its
     * characters as written; justification is turned off only on Android O and later.
     */
    static void configureTextLayout(TextView view) {
        if (view == null) {
            return;
        }
        view.setMaxLines(Integer.MAX_VALUE);
        int sdk = Build.VERSION.SDK_INT;
        view.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        view.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        if (sdk >= Build.VERSION_CODES.O) {
            view.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
        }
    }

    static float getWorkAuthorFontSize() {
        FontGroup group = getFontGroup();
        float authorFont = group != null ? group.getWorkStyleAuthorFontSize()
                : WORK_AUTHOR_FONT_BASE;
        return Math.max(WORK_AUTHOR_FONT_MIN, authorFont) * getScale();
    }

    /**
     * Same floored size as the author font, multiplied by 0.8: a group value of 18.5 at scale 1.0
     * gives 14.8.
     */
    static float getAuthorSmallFontSize() {
        FontGroup group = getFontGroup();
        float authorFont = group != null ? group.getWorkStyleAuthorFontSize()
                : WORK_AUTHOR_FONT_BASE;
        return Math.max(WORK_AUTHOR_FONT_MIN, authorFont) * AUTHOR_SMALL_FACTOR * getScale();
    }

    /**
     * The content size is floored at 17 and then scaled, so a group value of 15 at scale 1.2 gives
     * 17 * 1.2 = 20.4.
     */
    static float getWorkContentFontSize() {
        FontGroup group = getFontGroup();
        float contentFont = group != null ? group.getWorkStyleContentFontSize()
                : WORK_CONTENT_FONT_BASE;
        return Math.max(WORK_CONTENT_FONT_MIN, contentFont) * getScale();
    }

    /**
     * Computes the same value as getWorkContentFontSize, so the two ratio getters that divide by
     * them return the same result.
     */
    static float getWorkContentFontSizeBase() {
        FontGroup group = getFontGroup();
        float contentFont = group != null ? group.getWorkStyleContentFontSize()
                : WORK_CONTENT_FONT_BASE;
        return Math.max(WORK_CONTENT_FONT_MIN, contentFont) * getScale();
    }

    static float getWorkAuthorLetterSpacing() {
        FontGroup group = getFontGroup();
        return group != null ? group.getWorkStyleAuthorLetterSpacing() : 1.0f;
    }

    static float getWorkContentLetterSpacing() {
        FontGroup group = getFontGroup();
        return (group != null ? group.getWorkStyleContentLetterSpacing() : 2.5f)
                + getExtraLetterSpacing();
    }

    static float getWorkContentIndent() {
        FontGroup group = getFontGroup();
        return group != null ? group.getWorkStyleContentIndent() : 25f;
    }

    static float getWorkTitleFontSize() {
        FontGroup group = getFontGroup();
        float titleFont = group != null ? group.getWorkStyleTitleFontSize()
                : WORK_TITLE_FONT_BASE;
        return Math.max(WORK_TITLE_FONT_MIN, titleFont) * getScale();
    }

    static int getTitleSpacingPx(Context context) {
        return ScreenUtils.minSideScaledPx(context, 28f);
    }

    static int getTitleHorizontalMarginPx(Context context) {
        FontGroup group = getFontGroup();
        float margin = group != null ? group.getWorkStyleTitleHorizonalMargin() : 30f;
        return ScreenUtils.minSideScaledPx(context, margin);
    }

    static int getTopSpacingPx(Context context) {
        return ScreenUtils.dpToPx(context, 40f);
    }

    static int getSpacing35Px(Context context) {
        return ScreenUtils.dpToPx(context, 35f);
    }

    static int getSpacing25Px(Context context) {
        return ScreenUtils.minSideScaledPx(context, 25f);
    }

    static int getHeaderOffsetPx(Context context) {
        return ScreenUtils.minSideScaledPx(context, 45f);
    }

    static int getMinorSpacingPx(Context context) {
        return ScreenUtils.dpToPx(context, 10f * getScale());
    }

    static int getBottomSpacingPx(Context context) {
        return ScreenUtils.minSideScaledPx(context, 40f);
    }

    static int getTitleOffsetPx(Context context) {
        return ScreenUtils.minSideScaledPx(context, 25f);
    }

    static int getLargeBlockPx(Context context) {
        return ScreenUtils.heightScaledPx(context, 170f);
    }

    static int getSmallBlockPx(Context context) {
        return ScreenUtils.heightScaledPx(context, 60f);
    }

    static int getBottomMarginResPx(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.work_style_title_and_content_top_margin);
    }

    static int getBottomMarginPx(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.work_style_content_bottom_margin);
    }

    static int getLargeMarginPx(Context context) {
        return ScreenUtils.dpToPx(context, 20f);
    }

    static int getSmallMarginPx(Context context) {
        return ScreenUtils.dpToPx(context, 15f);
    }

    static int getEdgePaddingPx(Context context) {
        return ScreenUtils.designScalePx(context, 20f);
    }

    static int getHairlinePx(Context context) {
        return Math.max(1, ScreenUtils.dpToPx(context, 1f));
    }

    /**
     * Half of 1.9 times the vertical content spacing: for 16 that is 30.4 before scaling, then
     * halved, and never less than 1 px.
     */
    static int getVerticalLineHalfSpacingPx(Context context) {
        FontGroup group = getFontGroup();
        float spacing = group != null ? group.getVerticalContentLineSpacing() : 16f;
        return Math.max(1, ScreenUtils.minSideScaledPx(context, spacing * 1.9f) / 2);
    }

    /**
     * Subtracts 45 dp, 60 dp, 30 dp and twice the header offset from the value of
     * getAvailableWidthPx, clamping at 0.
     */
    static int getVerticalAvailableHeightPx(Context context) {
        int coverReserve = ScreenUtils.dpToPx(context, 45f);
        int bottomBar = ScreenUtils.dpToPx(context, 60f);
        int fixedSpacing = ScreenUtils.dpToPx(context, 15f) * 2;
        int reserved = coverReserve + bottomBar + fixedSpacing
                + getHeaderOffsetPx(context) * 2;
        return Math.max(0, getAvailableWidthPx(context) - reserved);
    }

    /**
     * Both this and getWorkEdgePaddingPx ignore the work and return the plain edge padding.
     */
    static int getHorizontalMarginForWork(Context context, Works works) {
        return getEdgePaddingPx(context);
    }

    static int getWorkEdgePaddingPx(Context context, Works works) {
        return getEdgePaddingPx(context);
    }

    static int getCenterLineSpacingPx(Context context) {
        FontGroup group = getFontGroup();
        float spacing = group != null ? group.getCenterLineSpacing()
                : WORK_CONTENT_LINE_SPACING_CENTER;
        return ScreenUtils.minSideScaledPx(context, spacing);
    }

    /**
     * Unlike getLineSpacingPx, this multiplies the indent spacing by 2.2 before scaling, so a
     * value of 11 becomes 24.2.
     */
    static int getIndentLineSpacingPx(Context context) {
        FontGroup group = getFontGroup();
        float base = group != null ? group.getIndentLineSpacing()
                : WORK_CONTENT_LINE_SPACING_INDENT;
        return ScreenUtils.minSideScaledPx(context, base * WORK_CONTENT_LINE_SPACING_INDENT_FACTOR);
    }

    /**
     * The margin is multiplied by the current scale before the dp conversion, so at scale 1.4 the
     * fallback 11 becomes 15.4 dp.
     */
    static int getContentTopMarginPx(Context context) {
        FontGroup group = getFontGroup();
        float margin = group != null ? group.getWorkStyleContentTopMargin() : 11.0f;
        margin *= getScale();
        return ScreenUtils.dpToPx(context, margin);
    }

    static int getAuthorTopMarginPx(Context context) {
        FontGroup group = getFontGroup();
        float margin = group != null ? group.getWorkStyleAuthorTopMargin() : 9.0f;
        margin *= getScale();
        return ScreenUtils.dpToPx(context, margin);
    }

    /**
     * Every style getter reads this cached group, and a null result makes each of them use its
     * built-in fallback.
     */
    static FontGroup getFontGroup() {
        return FontManager.getCachedShareGroup();
    }
}
