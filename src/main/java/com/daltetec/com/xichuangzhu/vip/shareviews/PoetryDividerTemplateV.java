/*
 * Builds a vertical share card for a Works. The divider view gets the work, the author view gets
 * its author, and QuoteLayoutHelper breaks the title into columns inside quoteLayout. fitQuoteText
 * sizes those columns from the divider's size and the title's length, and also from maxHeightPx
 * once onTopInset or applyExportSize has set it. Centering needs measured widths, so
 * centerWhenLaidOut is posted to the scroll view and reposts itself a bounded number of times,
 * using the retryCount shared with every caller that restarts it. Sharing is allowed only for
 * members; anyone else gets the VIP prompt.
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
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PoetryDividerTemplateV extends BaseTemplate implements View.OnTouchListener {

    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout quoteLayout;
    private Works works;
    private NormalDividerViewV dividerView;
    private int gap;
    /**
     * Counts reposts of centerWhenLaidOut while exportLayout still has zero width; every caller
     * that starts a new round resets it to 0 first.
     */
    private int retryCount;
    /**
     * When true, arrangeShareLayout regroups the author, logo, date and tag views into
     * layout_info.
     */
    private final boolean framed;
    /**
     * Pixel height cap for the title columns; it stays 0 until onTopInset runs, and 0 turns the
     * height limit in fitQuoteText off.
     */
    private int maxHeightPx;
    private FontTextView authorView;
    private LinearLayout unlockLayout;
    private LinearLayout exportLayout;

    public PoetryDividerTemplateV(Context context, Works works) {
        this(context, works, false);
    }

    public PoetryDividerTemplateV(Context context, Works works, boolean framed) {
        super(context);
        this.context = context;
        this.works = works;
        this.framed = framed;
        gap = CommonUtils2.dpToPx(context, 3.0F);
        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.item_share_template_v, this);
        setClipChildren(false);
        setClipToPadding(false);

        scrollView = findViewById(R.id.share_v);
        scrollView.setOnTouchListener(this);

        // Keeps any RelativeLayout params already on the inflated scroll view and creates
        // wrap-content ones only if none exist, so the centering rule is added on top of the
        // existing settings.
        RelativeLayout.LayoutParams scrollParams =
                (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (scrollParams == null) {
            scrollParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollParams);

        dividerView = findViewById(R.id.divider_view_v);
        dividerView.setText(works);
        authorView = findViewById(R.id.poem_v_author);

        exportLayout = findViewById(R.id.divider_v_layout);
        quoteLayout = findViewById(R.id.divider_v_poem);
        unlockLayout = findViewById(R.id.tag_layout);
        unlockLayout.setVisibility(getTagVisibility());
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.promptVipIntro(context);
            }
        });
        // Must run after authorView and unlockLayout have been looked up, since in framed mode it
        // moves both into layout_info.
        arrangeShareLayout();
        // In vertical mode the export layout gets at least 16 dp of left and right padding; any
        // larger padding already there is kept.
        if (QuoteLayoutHelper.isVerticalMode(context) && exportLayout != null) {
            int targetPadding = CommonUtils2.dpToPx(context, 16.0F);
            exportLayout.setPadding(
                    Math.max(exportLayout.getPaddingLeft(), targetPadding),
                    exportLayout.getPaddingTop(),
                    Math.max(exportLayout.getPaddingRight(), targetPadding),
                    exportLayout.getPaddingBottom());
        }
        authorView.setText(works.getAuthor());
        authorView.setPoetryShareTypeface();
        // Posted so centering runs after the first layout pass, when exportLayout may already have
        // a width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                centerWhenLaidOut();
            }
        });

        // On this first call maxHeightPx is still 0, so only the divider size and the title length
        // limit the column count.
        fitQuoteText();
        onReady();
    }

    private void centerWhenLaidOut() {
        if (scrollView == null || exportLayout == null) {
            return;
        }
        // Retry a few times until the export layout has been measured
        if (exportLayout.getWidth() <= 0) {
            // Allows up to 8 reposts (retryCount 0 through 7); after that centering stops until a
            // caller resets retryCount and posts again.
            if (retryCount++ < 8) {
                scrollView.post(() -> centerWhenLaidOut());
            }
            return;
        }
        // Reset on success so the next round starts with the full retry budget.
        retryCount = 0;
        PoemShareLayout.layoutScrollContent(scrollView);
    }

    @Override
    public void onTopInset(int heightPx) {
        // Subtracts 15 dp at the top and 15 dp at the bottom and keeps at least 1 px; for example,
        // 600 px at density 2 gives 600 - 2*30 = 540.
        int available = Math.max(1, heightPx
                - CommonUtils2.dpToPx(context, 15.0F) * 2);
        // An unchanged cap skips the refit and the re-centering, so repeated insets of the same
        // height cost nothing.
        if (available == maxHeightPx) {
            return;
        }
        maxHeightPx = available;
        dividerView.setColumnMaxHeightPx(maxHeightPx);
        fitQuoteText();
        retryCount = 0;
        scrollView.post(() -> centerWhenLaidOut());
    }

    /**
     * Sets the author font size and the logo top margin, then rebuilds the title columns;
     * quoteLayout is emptied first, so calls from refreshContent or onTopInset replace the columns
     * rather than add to them.
     */
    private void fitQuoteText() {
        float titleFontSize = PoemShareLayout.getVerticalTitleFontSize();
        float authorFontSize = PoemShareLayout.getVerticalAuthorFontSize();
        authorView.setTextSize(authorFontSize);
        PoemShareLayout.disableIncludeFontPadding(authorView);
        ImageView logo = findViewById(R.id.logo_v);
        if (logo != null) {
            LinearLayout.LayoutParams logoParams =
                    (LinearLayout.LayoutParams) logo.getLayoutParams();
            logoParams.topMargin = PoemShareLayout.getMinorSpacingPx(context);
            logo.setLayoutParams(logoParams);
        }
        quoteLayout.removeAllViews();

        // A null title is treated as empty, so layoutLines then gets no text.
        String title = works.getTitle() == null ? "" : works.getTitle();
        // The column count starts at the divider's size, is cut to three quarters above 16, and is
        // cut again when the cleaned title nearly fills it; for example, size 20 gives 15, and a
        // 14-character title (14 >= 15 - 1) cuts that to 11.
        int targetLines = dividerView.getSize();
        if (targetLines > 16) {
            targetLines = (int) (dividerView.getSize() * 3 / 4.0f);
        }
        // Spaces and middle dots do not count toward the title length.
        int cleanTitleLength = title.replace(" ", "").replace("·", "").length();
        if (cleanTitleLength >= targetLines - 1) {
            targetLines = (int) (targetLines * 3 / 4.0f);
        }
        int lineSpacingPx = PoemShareLayout.getVerticalTitleLineSpacingPx(context);
        int textColor = getResources().getColor(R.color.quote_text_color);
        // With a height cap, the count is further limited to the lines that fit in maxHeightPx
        // minus quoteLayout's vertical padding, at the title's font size and letter spacing.
        if (maxHeightPx > 0) {
            int verticalPadding =
                    quoteLayout.getPaddingTop() + quoteLayout.getPaddingBottom();
            int maxTextHeight = Math.max(1, maxHeightPx - verticalPadding);
            int heightLimitedLines = QuoteLayoutHelper.countLinesInHeight(context,
                    titleFontSize, PoemShareLayout.getVerticalTitleLetterSpacing(),
                    maxTextHeight);
            targetLines = Math.min(targetLines, heightLimitedLines);
        }
        int columnCount = targetLines;
        // Clamped so layoutLines always gets at least one column, even when the height cap allows
        // none.
        if (columnCount < 1) {
            columnCount = 1;
        }

        QuoteLayoutHelper.layoutLines(quoteLayout, title, columnCount,
                titleFontSize, textColor, lineSpacingPx,
                PoemShareLayout.getVerticalTitleLetterSpacing());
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
    public boolean showsQuote() {
        return true;
    }

    @Override
    public boolean canExport() {
        return false;
    }

    /**
     * Takes width and height in dp and converts them to pixels with the display density, which is
     * never taken below 1. It gives the export layout and its first child 12 dp padding and end
     * gravity, then sets the title height cap through onTopInset. It returns the pixel width; for
     * example, 300 at density 2.5 gives 750.
     */
    public int applyExportSize(int width, int height) {
        float density = Math.max(1f, context.getResources().getDisplayMetrics().density);
        int targetWidth = Math.max(1, Math.round(width * density));
        int targetHeight = Math.max(1, Math.round(height * density));
        int targetPadding = Math.max(1, Math.round(density * 12.0F));
        exportLayout.setMinimumWidth(targetWidth);
        exportLayout.setPadding(targetPadding, targetPadding, targetPadding, targetPadding);
        exportLayout.setGravity(Gravity.END);
        if (exportLayout.getChildCount() > 0) {
            View child = exportLayout.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = Gravity.END;
                child.setLayoutParams(params);
            }
        }
        onTopInset(targetHeight);
        return targetWidth;
    }

    @Override
    public View getExportView() {
        return exportLayout;
    }

    /**
     * Only for framed cards: empties layout_info and re-adds the author, logo, date and tag in
     * that order, reusing each view's existing params and giving the tag an 8 dp top margin.
     */
    private void arrangeShareLayout() {
        if (!framed) {
            return;
        }
        LinearLayout rightLayout = findViewById(R.id.layout_info);
        View dateLayout = findViewById(R.id.date_layout);
        ImageView logo = findViewById(R.id.logo_v);
        ViewGroup.LayoutParams authorParams = authorView.getLayoutParams();
        ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
        ViewGroup.LayoutParams dateParams = dateLayout.getLayoutParams();
        LinearLayout.LayoutParams tagParams =
                (LinearLayout.LayoutParams) unlockLayout.getLayoutParams();
        if (tagParams == null) {
            tagParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tagParams.topMargin = CommonUtils2.dpToPx(context, 8.0F);

        rightLayout.removeAllViews();
        rightLayout.addView(authorView, authorParams);
        rightLayout.addView(logo, logoParams);
        rightLayout.addView(dateLayout, dateParams);
        rightLayout.addView(unlockLayout, tagParams);
    }

    @Override
    public View getShareView() {
        return scrollView;
    }

    @Override
    public void onReady() {
        ShareVisibilityHelper.applyVisibility(context, quoteLayout, null,
                authorView, findViewById(R.id.layout_info), findViewById(R.id.logo_v));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (scrollView.canScrollVertically(-1) && scrollView.canScrollVertically(0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the scroll view's own touch handling.
        return false;
    }

    @Override
    public boolean canShare() {
        // Non-members are shown the VIP introduction, and sharing is refused before the base class
        // check runs.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipIntro(context);
            return false;
        }
        return super.canShare();
    }

    @Override
    public void refreshContent() {
        authorView.setText(works.getAuthor());
        dividerView.setText(works);
        fitQuoteText();
        authorView.setPoetryShareTypeface();
        onReady();
        retryCount = 0;
        scrollView.post(() -> centerWhenLaidOut());
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }

}
