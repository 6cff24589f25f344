/*
 * Lays out a poem vertically for a share card. The content lines go in one column group, the title
 * in another sized to the available height, and a side card holds a generated author view and a QR
 * code. A footer bar is stretched to span from the author to the QR code. Heights are known only
 * after layout, so most steps are posted or retried on later frames. A layout listener re-fits the
 * title whenever the lines' height changes. contentHeight holds the height budget set by
 * onTopInset or applySize. lastLayoutKey and lastFontSize cache the last title layout, and
 * resetting the key to -1 forces a redo.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

public class PNoteTemplate extends BaseTemplate implements View.OnTouchListener {
    private Works works;
    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout rootLayout;
    private LinearLayout linesLayout;
    private LinearLayout titleLayout;
    private FontTextView authorView;
    private View cardLayout;
    private LinearLayout noteButton;
    private View footerBar;
    private View sideContainer;
    private FontTextView generatedAuthorView;
    /**
     * Height budget for content and title in pixels. It stays 0 until onTopInset or applySize sets
     * it.
     */
    private int contentHeight;
    /**
     * Max character count used for the last title layout. -1 means no valid cache, so the next
     * updateTitleLayout rebuilds the title.
     */
    private int lastLayoutKey = -1;
    private float lastFontSize = -1f;
    /**
     * Ensures the lines layout gets only one layout-change listener, even if setup runs again.
     */
    private boolean listenerAttached;
    private final boolean alignTop;
    private final boolean showFooter;

    public PNoteTemplate(Context context, Works works) {
        this(context, works, true, true);
    }

    public PNoteTemplate(Context context, Works works, boolean alignTop, boolean showFooter) {
        super(context);
        this.context = context;
        this.works = works;
        this.alignTop = alignTop;
        this.showFooter = showFooter;
        initViews();
    }

    /**
     * Posted so both columns have been measured. The side container is then set to the taller
     * column's height, and zero heights are ignored.
     */
    private void syncPanelHeight() {
        if (sideContainer == null) {
            return;
        }
        linesLayout.post(new Runnable() {
            @Override
            public void run() {
                int h = Math.max(linesLayout.getHeight(), titleLayout.getHeight());
                if (h <= 0) {
                    return;
                }
                ViewGroup.LayoutParams lp = sideContainer.getLayoutParams();
                if (lp.height != h) {
                    lp.height = h;
                    sideContainer.setLayoutParams(lp);
                }
                scheduleBottomPanelFix();
            }
        });
    }

    private void scheduleBottomPanelFix() {
        if (footerBar == null || cardLayout == null) {
            return;
        }
        footerBar.post(() -> adjustBottomPanelFirst());
    }

    private void adjustBottomPanelFirst() {
        adjustBottomPanel(0);
    }

    private void retryAdjustBottomPanel(int retryCount) {
        adjustBottomPanel(retryCount + 1);
    }

    /**
     * retryCount counts posted attempts. If neither the author nor the QR code has a height yet,
     * it retries up to eight more times: calls 0 through 8, nine in all.
     */
    private void adjustBottomPanel(int retryCount) {
        if (footerBar == null || cardLayout == null) {
            return;
        }
        View author = generatedAuthorView != null ? generatedAuthorView : findViewById(R.id.poetry_author_tv);
        View qrCode = findViewById(R.id.qrcodeUrl);
        boolean authorReady = author != null && author.getVisibility() == VISIBLE && author.getHeight() > 0;
        boolean qrReady = qrCode != null && qrCode.getVisibility() == VISIBLE && qrCode.getHeight() > 0;
        if (!authorReady && !qrReady) {
            // Neither view is laid out yet; try again on a later frame
            if (retryCount < 8) {
                footerBar.post(() -> retryAdjustBottomPanel(retryCount));
            }
            return;
        }

        // Span the bar from the top of the author text to the bottom of the QR code
        int startRelative = authorReady ? author.getTop() : qrCode.getTop();
        int endRelative = qrReady ? qrCode.getBottom() : author.getBottom();
        // Child positions are relative to the card, so the card's top is added to get a position
        // in the bar's parent. For example, card top 40, author top 10 and QR bottom 210 give top
        // 50 and height 200.
        int top = cardLayout.getTop() + startRelative;
        int bottom = cardLayout.getTop() + endRelative;
        int height = bottom - top;
        if (height <= 0) {
            return;
        }

        RelativeLayout.LayoutParams footerParams =
                (RelativeLayout.LayoutParams) footerBar.getLayoutParams();
        footerParams.removeRule(RelativeLayout.ALIGN_TOP);
        footerParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        footerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        footerParams.addRule(RelativeLayout.RIGHT_OF, R.id.side_card);
        // setLayoutParams requests a new layout, so it is only called when the size or offset
        // really changed. This keeps the posted fix from retriggering itself.
        if (footerParams.height != height || footerParams.topMargin != top) {
            footerParams.height = height;
            footerParams.topMargin = top;
            footerParams.bottomMargin = 0;
            footerBar.setLayoutParams(footerParams);
        }
    }

    /**
     * alignTop puts the card at the top and the note button at the bottom; false reverses them.
     * BELOW is always cleared so it can't conflict with the parent-edge rules.
     */
    private void layoutSideAndFooter() {
        RelativeLayout.LayoutParams cardParams =
                (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
        cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams footerParams =
                (RelativeLayout.LayoutParams) noteButton.getLayoutParams();
        footerParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        footerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (alignTop) {
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            cardParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            footerParams.removeRule(RelativeLayout.BELOW);
            footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerParams.topMargin = 0;
            footerParams.bottomMargin = 0;
        } else {
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cardParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            footerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            footerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerParams.removeRule(RelativeLayout.BELOW);
            footerParams.topMargin = 0;
        }
        cardLayout.setLayoutParams(cardParams);
        noteButton.setLayoutParams(footerParams);
        scheduleBottomPanelFix();
        footerBar.setVisibility(showFooter ? VISIBLE : GONE);
    }

    /**
     * Vertical mode enforces at least 16dp of horizontal padding.
     */
    private void applyTitlePadding() {
        int horizontalPadding = PoemShareLayout.getBottomSpacingPx(context);
        int verticalPadding = PoemShareLayout.getHeaderOffsetPx(context);
        if (QuoteLayoutHelper.isVerticalMode(context)) {
            horizontalPadding = Math.max(horizontalPadding, CommonUtils2.dpToPx(context, 16));
        }
        rootLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private void attachLayoutListener() {
        if (listenerAttached) {
            return;
        }
        listenerAttached = true;
        // Only height changes trigger a title update. Width-only changes, or repeat layouts at the
        // same height, leave the title alone.
        linesLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = bottom - top;
                int oldHeight = oldBottom - oldTop;
                if (newHeight != oldHeight) {
                    scheduleTitleUpdate();
                }
            }
        });
    }

    private void initViews() {
        inflate(context, R.layout.poetry_note_views, this);
        noteButton = findViewById(R.id.note_btn);
        noteButton.setVisibility(getVipHintVisibility());
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.promptVipIntro(context);
            }
        });
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);
        rootLayout = findViewById(R.id.share_layout);
        titleLayout = findViewById(R.id.poetry_title_tv);
        authorView = findViewById(R.id.poetry_author_tv);
        cardLayout = findViewById(R.id.side_card);
        sideContainer = (View) cardLayout.getParent();
        footerBar = findViewById(R.id.side_line);
        linesLayout = findViewById(R.id.ll_poetry_lines);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        applyTitlePadding();
        layoutSideAndFooter();
        authorView.setText(works.getAuthor());
        attachLayoutListener();
        relayoutAll();
        onReady();
    }

    /**
     * Swaps the current author view for a newly built one with the same id, index and layout
     * params. findViewById and the QR code's BELOW rule then still resolve to it. After the first
     * swap, the inflated authorView is dropped and set to null. A null author becomes an empty
     * string.
     */
    private void createAuthorView(float fontSize, int textColor) {
        String authorText = works.getAuthor() == null ? "" : works.getAuthor();
        FontTextView replacement = QuoteLayoutHelper.createLineView(
                context,
                authorText,
                fontSize,
                textColor,
                PoemShareLayout.getVerticalAuthorLetterSpacing()
        );
        replacement.setId(R.id.poetry_author_tv);
        ViewGroup parent = (ViewGroup) cardLayout;
        if (generatedAuthorView != null) {
            int index = parent.indexOfChild(generatedAuthorView);
            ViewGroup.LayoutParams params = generatedAuthorView.getLayoutParams();
            parent.removeView(generatedAuthorView);
            // indexOfChild returns -1 if the view is not a child, and clamping puts the
            // replacement first instead of throwing.
            parent.addView(replacement, Math.max(0, index), params);
        } else if (authorView != null) {
            int index = parent.indexOfChild(authorView);
            ViewGroup.LayoutParams params = authorView.getLayoutParams();
            parent.removeView(authorView);
            parent.addView(replacement, Math.max(0, index), params);
            authorView = null;
        } else {
            parent.addView(replacement, 0);
        }
        generatedAuthorView = replacement;
    }

    /**
     * Rebuilds the line views from scratch on every call. maxLines stays 0 until a height budget
     * is known.
     */
    private void buildContentLines(float fontSize, int textColor) {
        String content = works.getContent();
        if (content == null) {
            content = "";
        }
        String[] allLines = QuoteLayoutHelper.splitLines(context, content);
        linesLayout.removeAllViews();
        int lineSpacingPx = PoemShareLayout.getVerticalContentLineSpacingPx(context);
        int maxLines = 0;
        if (contentHeight > 0) {
            maxLines = QuoteLayoutHelper.countLinesInHeight(
                    context,
                    fontSize,
                    PoemShareLayout.getVerticalContentLetterSpacing(),
                    contentHeight
            );
        }
        List<String> firstGroup = QuoteLayoutHelper.splitArrayIntoChunks(allLines, maxLines);
        QuoteLayoutHelper.addLinesToLayout(
                linesLayout,
                firstGroup,
                fontSize,
                textColor,
                lineSpacingPx,
                PoemShareLayout.getVerticalContentLetterSpacing()
        );
    }

    /**
     * The layout is keyed on how many characters fit in the height. If that count and the font
     * size are unchanged and the title already has children, the rebuild is skipped.
     */
    private void updateTitleLayout(int availableHeight) {
        float fontSize = PoemShareLayout.getVerticalTitleFontSize();
        float letterSpacing = PoemShareLayout.getVerticalTitleLetterSpacing();
        int maxChars = QuoteLayoutHelper.maxCharsForHeight(
                context,
                fontSize,
                letterSpacing,
                availableHeight
        );
        if (maxChars == lastLayoutKey
                && Math.abs(fontSize - lastFontSize) < 0.01f
                && titleLayout.getChildCount() > 0) {
            return;
        }

        lastLayoutKey = maxChars;
        lastFontSize = fontSize;

        int textColor = getResources().getColor(R.color.colorPrimaryDark);
        QuoteLayoutHelper.layoutText(
                titleLayout,
                works.getTitle(),
                availableHeight,
                fontSize,
                textColor,
                PoemShareLayout.getVerticalTitleLineSpacingPx(context),
                letterSpacing
        );
        scrollTitleToStart();
        syncPanelHeight();
    }

    /**
     * Falls back in order: the measured lines height, the stored budget, then the helper's default
     * available height.
     */
    private int getTitleAreaHeight() {
        int linesHeight = linesLayout.getHeight();
        if (linesHeight > 0) {
            return linesHeight;
        }
        if (contentHeight > 0) {
            return contentHeight;
        }
        return PoemShareLayout.getVerticalAvailableHeightPx(context);
    }

    private void scheduleTitleUpdate() {
        linesLayout.post(new Runnable() {
            @Override
            public void run() {
                updateTitleLayout(getTitleAreaHeight());
            }
        });
    }

    private void scrollTitleToStart() {
        scrollWhenReady(0);
    }

    /**
     * Waits until the scroll content has a width. After eight extra posts it lays out the scroll
     * content anyway, and it returns early if there is no child.
     */
    private void scrollWhenReady(int attempts) {
        if (scrollView == null) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View child = scrollView.getChildAt(0);
                if (child == null) {
                    return;
                }
                if (child.getWidth() <= 0 && attempts < 8) {
                    scrollWhenReady(attempts + 1);
                    return;
                }
                PoemShareLayout.layoutScrollContent(scrollView);
            }
        });
    }

    /**
     * Author view first, then QR code: the QR rule refers to the author view's id, which the
     * replacement keeps.
     */
    private void relayoutAll() {
        PoemShareLayout.getVerticalTitleFontSize();
        float authorFontSize = PoemShareLayout.getVerticalAuthorFontSize();
        float contentFontSize = PoemShareLayout.getVerticalContentFontSize();
        int textColor = getResources().getColor(R.color.colorPrimaryDark);

        createAuthorView(authorFontSize, textColor);
        ImageView qrCode = findViewById(R.id.qrcodeUrl);
        if (qrCode != null) {
            RelativeLayout.LayoutParams qrParams = (RelativeLayout.LayoutParams) qrCode.getLayoutParams();
            qrParams.addRule(RelativeLayout.BELOW, R.id.poetry_author_tv);
            qrParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            qrParams.topMargin = PoemShareLayout.getVerticalPaddingPx(context);
            qrCode.setLayoutParams(qrParams);
        }

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        titleParams.leftMargin = PoemShareLayout.getVerticalTitleTopMarginPx(context);
        titleLayout.setLayoutParams(titleParams);

        if (sideContainer != null) {
            LinearLayout.LayoutParams sideParams =
                    (LinearLayout.LayoutParams) sideContainer.getLayoutParams();
            int offset = PoemShareLayout.getTitleOffsetPx(context);
            // In vertical mode the side card keeps at least 16dp from its neighbour.
            sideParams.rightMargin = QuoteLayoutHelper.isVerticalMode(context)
                    ? Math.max(offset, CommonUtils2.dpToPx(context, 16))
                    : offset;
            sideParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            sideParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            sideParams.gravity = Gravity.TOP;
            sideContainer.setLayoutParams(sideParams);
        }

        // Content lines are built synchronously. The title and footer passes are posted because
        // they read measured heights.
        buildContentLines(contentFontSize, textColor);
        scheduleTitleUpdate();
        scheduleBottomPanelFix();
    }

    /**
     * The budget is the inset minus vertical padding on both sides, at least 1. For example, an
     * inset of 800 with 24px padding gives 752. If the value is unchanged, no relayout happens.
     */
    @Override
    public void onTopInset(int topInset) {
        int verticalPadding = PoemShareLayout.getHeaderOffsetPx(context);
        int availableHeight = Math.max(1, topInset - verticalPadding * 2);
        if (availableHeight == contentHeight) {
            return;
        }
        contentHeight = availableHeight;
        lastLayoutKey = -1;
        relayoutAll();
    }

    @Override
    public boolean supportsCustomFont() {
        return true;
    }

    @Override
    public boolean showsAuthor() {
        return true;
    }

    @Override
    public boolean canExport() {
        return false;
    }

    @Override
    public View getShareView() {
        return rootLayout;
    }

    /**
     * Only applies inside the poetry share activity. The card follows the author view's
     * visibility, and the footer bar shows only when showFooter is set and the author is shown.
     */
    @Override
    public void onReady() {
        if (ShareVisibilityHelper.isPoetryShareActivity(context)) {
            View authorTarget = generatedAuthorView != null ? generatedAuthorView : authorView;
            ShareVisibilityHelper.applyVisibility(
                    context,
                    titleLayout,
                    null,
                    authorTarget,
                    sideContainer,
                    findViewById(R.id.qrcodeUrl)
            );
            if (cardLayout != null && authorTarget != null) {
                cardLayout.setVisibility(authorTarget.getVisibility());
            }
            if (footerBar != null) {
                footerBar.setVisibility(showFooter && ShareVisibilityHelper.isAuthorShown(context)
                        ? VISIBLE
                        : GONE);
            }
        }
    }

    /**
     * Never consumes the event. It only decides, from the two ViewCompat.j checks, whether the parent
     * may intercept, so the scroll view still gets the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (scrollView.canScrollVertically(-1) && scrollView.canScrollVertically(0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * Converts dp to pixels, with density at least 1. For example, 300×500dp at density 2 gives
     * width 600 and height 1000. The 24px padding on each side leaves a contentHeight of 952. The
     * width is applied as a minimum only, and the method returns it.
     */
    public int applySize(int requestedWidthDp, int requestedHeightDp) {
        float density = Math.max(1f, context.getResources().getDisplayMetrics().density);
        int widthPx = Math.max(1, Math.round(requestedWidthDp * density));
        int heightPx = Math.max(1, Math.round(requestedHeightDp * density));
        int paddingPx = Math.max(1, Math.round(12f * density));

        rootLayout.setMinimumWidth(widthPx);
        rootLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        rootLayout.setGravity(Gravity.END);
        contentHeight = Math.max(1, heightPx - paddingPx * 2);
        lastLayoutKey = -1;
        relayoutAll();
        return widthPx;
    }

    /**
     * Non-members are sent to the VIP intro and the share is refused. Members fall through to the
     * base check.
     */
    @Override
    public boolean canShare() {
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipIntro(context);
            return false;
        }
        return super.canShare();
    }

    /**
     * Synchronous variant of syncPanelHeight: it forces a title rebuild, then resizes the side
     * container at once when the columns already have a measured height.
     */
    public void syncHeightsAndRelayout() {
        lastLayoutKey = -1;
        updateTitleLayout(getTitleAreaHeight());
        if (sideContainer != null) {
            int h = Math.max(linesLayout.getHeight(), titleLayout.getHeight());
            if (h > 0) {
                ViewGroup.LayoutParams lp = sideContainer.getLayoutParams();
                if (lp.height != h) {
                    lp.height = h;
                    sideContainer.setLayoutParams(lp);
                }
                scheduleBottomPanelFix();
            }
        }
    }

    /**
     * Clears the title cache so the rebuild picks up new fonts or settings even when the height is
     * unchanged.
     */
    @Override
    public void refreshContent() {
        lastLayoutKey = -1;
        relayoutAll();
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }
}
