/*
 * Builds a shareable quote card as a RelativeLayout template that inflates one fixed layout and
 * renders a Review into it. setReview leads to renderContent, which reads visibility toggles from
 * preferences and lays quote lines and an optional work title into quoteContainer. It then fills
 * the author and dynasty attribution in mainLayout, places the footer and paints the background.
 * Subclasses pick vertical or horizontal layout, top or bottom alignment, line cap and fixed
 * sizing, and createTemplate picks a subclass from a type code. Calendar mode, the stored
 * background state and expandFullContent must be set before a render to affect it.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import xyz.lorvavo.skinsprite.skin.DayNightSkinnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptDimens;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLayoutUtils;
import com.daltetec.com.xichuangzhu.excerpt.TextSplitter;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.shareviews.ShareTextHelper;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

import xyz.lorvavo.skinsprite.customview.ScaleRelativeLayout;

/**
 * Subclasses must supply getTempId and isTopAligned, and may override getLines, getBaseSizeDp,
 * isVerticalLayout, isFixedSizeCard and isNightMode to switch the branches below.
 */
public abstract class QuoteTpBaseView extends ScaleRelativeLayout implements DayNightSkinnable {

    public static boolean globalFlag;
    protected final int baseSize = 26;
    /**
     * Type codes read by createTemplate; only members get anything other than the classic
     * template.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CLASSIC_TOP = 1;
    public static final int TYPE_AUTHOR_LINE_BOT = 2;
    public static final int TYPE_AUTHOR_LINE_TOP = 3;
    public static final int TYPE_BORDER_BOT = 4;
    public static final int TYPE_BORDER_TOP = 5;
    /**
     * Any type above this base selects the background template with index type minus 100, so 103
     * gives index 3; 100 itself falls back to classic.
     */
    public static final int TYPE_BACKGROUND_BASE = 100;
    /**
     * Set by setReviewWithListener on every call, including to null, and told about each review
     * after it renders.
     */
    protected FlyBackground.CollectionListener flyListener;
    private LinearLayout authorLayout, dynastyLayout;
    private TextView separatorView;
    private ImageView sealImage, backgroundImage;
    private View backgroundMask;
    /**
     * When true, updateBackground hides image and mask and shows a transparent rounded card; set
     * through setBackgroundState or resetBackground.
     */
    private boolean useDefaultBackground;
    /**
     * Preferred over the calendar card bitmap or the store's active bitmap whenever card mode is
     * ready.
     */
    private Bitmap customBackground;
    /**
     * Keeps registerLayoutListeners from attaching a second listener to the same views on later
     * renders.
     */
    private boolean layoutListenersAdded;
    /**
     * Switches preference keys, font group, typeface and background source to the month-calendar
     * settings.
     */
    private boolean calendarChrome;
    /**
     * Middle dot used both to split a work title into stacked parts and as the text of the dot
     * views placed between them.
     */
    private final String dotSeparator = "·";
    protected FontGroup fontGroup;
    /**
     * Size overrides for the line estimate and measureCard; zero or less falls back to
     * ExcerptLayoutUtils.computeSize.
     */
    private int minCardWidth;
    private int minCardHeight;


    protected LinearLayout quoteContainer;
    protected LinearLayout mainLayout;
    protected View footerView;
    protected ImageView decorImage;
    private View frameView;
    protected Review review;
    /**
     * Last value from computeMagicWindowPadding, shared by every instance and returned by
     * getMagicWindowPadding.
     */
    private static int magicWindowPadding =0;
    /** Set when the quote template changed; the excerpt screen reloads its cards and clears it. */
    public static boolean sCalendarFlag = false;


    /**
     * No-op: the skinnable state is fixed, and isSkinnable always returns true.
     */
    @Override
    public void setSkinnable(boolean skinnable) {
    }

    @Override
    public boolean isSkinnable() {
        return true;
    }

    /**
     * Base cards always use day colours; getTextColor checks this, so a subclass returning true
     * gets the night text colour.
     */
    public boolean isNightMode() {
        return false;
    }

    /**
     * A day/night switch rebuilds the whole card through refreshView, so text colours are re-read.
     */
    @Override
    public void applyDayNight() {
        refreshView();
    }

    /**
     * The font group comes from FontManager's cache and may be null; size and spacing then fall
     * back to the literal defaults in renderContent and layoutAttribution.
     */
    public QuoteTpBaseView(Context context) {
        super(context);
        this.fontGroup = FontManager.getCachedFontGroup();
        initViews();
    }


    /**
     * Inflates the shared template into this view and caches every child the render methods use;
     * the constructor runs it before any render.
     */
    private void initViews() {
        inflate(getContext(), R.layout.excerpt_template_view, this);
        frameView = findViewById(R.id.frame);
        quoteContainer = findViewById(R.id.quote_container);
        mainLayout = findViewById(R.id.main_layout);
        authorLayout = findViewById(R.id.author_layout);
        dynastyLayout = findViewById(R.id.dynasty_layout);
        separatorView = findViewById(R.id.author_dynasty_separator);
        // Placeholder text; when the separator is visible, layoutAttribution restyles it through
        // setMiddleDot.
        separatorView.setText(" • ");
        sealImage = findViewById(R.id.seal);
        footerView = findViewById(R.id.record_date_layout);
        decorImage = findViewById(R.id.decor_image);
        backgroundImage = findViewById(R.id.background_image);
        backgroundMask = findViewById(R.id.background_mask);
    }

    /**
     * Takes effect at the next render, so set it before setReview for calendar keys, font and
     * background to apply.
     */
    public void setCalendarChrome(boolean calendarChrome) {
        this.calendarChrome = calendarChrome;
    }

    /** 月历模式：角标跟随月历设置 */
    public boolean shouldShowLogo() {
        // Calendar cards read the calendar key; otherwise pickMetaKey chooses between the template
        // key and the share-screen key.
        if (calendarChrome) {
            return AppPrefs.getBooleanWithDefault(getContext(), "poetry_calendar_meta_logo", true);
        }
        return AppPrefs.getBooleanWithDefault(getContext(), pickMetaKey("quote_template_logo", "excerpt_share_meta_logo"), true);
    }

    /** 月历模式：作品名跟随月历设置 */
    public boolean shouldShowTitle() {
        if (calendarChrome) {
            return AppPrefs.getBooleanWithDefault(getContext(), "poetry_calendar_meta_title", false);
        }
        return AppPrefs.getBooleanWithDefault(getContext(), pickMetaKey("quote_template_title", "excerpt_share_meta_title"), false);
    }

    /** 月历模式：作者跟随月历设置 */
    public boolean shouldShowAuthor() {
        if (calendarChrome) {
            return AppPrefs.getBooleanWithDefault(getContext(), "poetry_calendar_meta_author", true);
        }
        return AppPrefs.getBooleanWithDefault(getContext(), pickMetaKey("quote_template_author", "excerpt_share_meta_author"), true);
    }

    /**
     * Same two-level lookup as the other toggles; dynasty defaults to hidden in both modes.
     */
    public boolean shouldShowDynasty() {
        if (calendarChrome) {
            return AppPrefs.getBooleanWithDefault(getContext(), "poetry_calendar_meta_dynasty", false);
        }
        return AppPrefs.getBooleanWithDefault(getContext(), pickMetaKey("quote_template_dynasty", "excerpt_share_meta_dynasty"), false);
    }

    /**
     * Fixes the card size used by the line-length estimate and measureCard; pass zero to use the
     * computed default.
     */
    public void setMinCardSize(int width, int height) {
        minCardWidth = width;
        minCardHeight = height;
    }

    /**
     * Rebuilds the card from review, which must be non-null. Visibility toggles come first, so
     * layoutAttribution's separator check and updateBackground see the current state. Quote
     * pieces, title, attribution, footer, background and the optional deferred resize follow in
     * that order.
     */
    public void renderContent() {
        // Calendar cards re-read the calendar font group on each render, so a changed calendar
        // font applies without recreating the view.
        if (calendarChrome) {
            refreshFontGroup();
        }
        // Starts from an opaque white rounded card; updateBackground at the end may turn it
        // transparent.
        setRoundedBackground(false);
        authorLayout.setVisibility(shouldShowAuthor() ? View.VISIBLE : View.GONE);
        // The frame shows only on vertical cards, and its margins are set before
        // layoutQuoteContainer anchors the container to it.
        frameView.setVisibility(isVerticalLayout() ? View.VISIBLE : View.GONE);
        if (isVerticalLayout()) {
            applyFrameMargins();
        }
        dynastyLayout.setVisibility(shouldShowDynasty() ? View.VISIBLE : View.GONE);
        // The separator appears only when both author and dynasty are shown.
        separatorView.setVisibility(shouldShowDynasty() && shouldShowAuthor() ? View.VISIBLE : View.GONE);
        sealImage.setVisibility(shouldShowLogo() ? View.VISIBLE : View.GONE);

        // Falls back to getQuote_tr when getQuote is empty; if both are null the text becomes
        // empty, so splitClauses always gets a string.
        String quote = !TextUtils.isEmpty(review.getQuote()) ? review.getQuote() : review.getQuote_tr();
        if (quote == null) {
            quote = "";
        }
        List<String> clauses = TextSplitter.splitClauses(quote);
        // Unless expanded, clauses are capped at getLines, less one row kept for the title when it
        // shows, never below one. With the default 4 and the title on, at most 3 clauses remain.
        if (!expandFullContent) {
            int lines = getLines();
            if (shouldShowTitle()) {
                lines--;
            }
            if (lines < 1) {
                lines = 1;
            }
            if (clauses.size() > lines) {
                clauses = clauses.subList(0, lines);
            }
        }
        // Clears the previous render's children so repeated setReview calls do not stack lines.
        quoteContainer.removeAllViews();
        layoutQuoteContainer();
        int paddingL = ExcerptDimens.getTinySpacing(getContext());
        RelativeLayout.LayoutParams quoteContainerLp = (RelativeLayout.LayoutParams) quoteContainer.getLayoutParams();
        // Right inset is getBaseSizeDp converted to pixels, 28dp unless a subclass overrides it.
        quoteContainerLp.rightMargin = getLeadingMargin();

        // Raw size 20.5 without a font group, scaled to pixels through ScreenUtils.phoneScalePx.
        float quoteSizeSp = fontGroup != null
                ? fontGroup.getQuoteFontSizeRaw()
                : 20.5f;
        float quoteSize = ScreenUtils.phoneScalePx(getContext(), quoteSizeSp);
        float letterSpacing = fontGroup != null
                ? fontGroup.getQuoteVLetterSpacingRaw()
                : 4f;
        if (null != fontGroup) {
            LogUtils.e("quoteSize==" + fontGroup.getName() + quoteSize);
        }
        // Usable height is the card height minus one line gap and a further scaled 20, floored at
        // 1. For example, 1200 minus 70 minus 50 gives 1080. The value from estimateLineCount
        // becomes the maximum piece length for splitByLength.
        int cardHeight = minCardHeight > 0 ? minCardHeight : ExcerptLayoutUtils.computeSize(getContext())[1];
        int availableHeight = Math.max(1, cardHeight - getLineGap() - ScreenUtils.phoneScalePx(getContext(), 20f));
        int charsPerLine = TextSplitter.estimateLineCount(getContext(), availableHeight, quoteSize, letterSpacing);

        // Vertical cards get a leading divider before the first piece.
        if (isVerticalLayout()) {
            addDivider(paddingL);
        }
        // Pieces are added in reverse, last piece of the last clause first. Dividers go after
        // every piece except the final one added. Two clauses A and B, each wrapping in two, give
        // B2, B1, A2, A1 with three dividers between them.
        for (int i = clauses.size() - 1; i >= 0; i--) {
            String clause = clauses.get(i);
            List<String> lines = TextSplitter.splitByLength(clause, charsPerLine);
            for (int j = lines.size() - 1; j >= 0; j--) {
                addQuoteLine(lines.get(j), quoteSize, paddingL);
                if (isVerticalLayout() && (j > 0 || i > 0)) {
                    addDivider(paddingL);
                }
            }
        }

        addWorkTitle(quoteSize, paddingL);
        layoutAttribution();

        updateFooterMargin();
        updateBackground();
        scheduleMeasure();
    }

    /**
     * One plain FontTextView per piece, in the card text colour with letter spacing rounded to
     * pixels. Each gets the same left padding and a top margin of one line gap.
     */
    private void addQuoteLine(String text, float fontSize, int paddingL) {
        FontTextView fontTextView =
                ShareTextHelper.createPlainTextView(getContext(), text, fontSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing()));
        applyTypeface(fontTextView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = paddingL;
        lp.topMargin = getLineGap();
        quoteContainer.addView(fontTextView, lp);
    }

    /**
     * Uses the work name, or the title when that is empty. Adds nothing when title display is off
     * or both are empty.
     */
    private void addWorkTitle(float quoteSize, int paddingL) {
        String works = review.getWork();
        if (TextUtils.isEmpty(works)) {
            works = review.getTitle();
        }
        int paddingS = ExcerptDimens.getTinySpacing(getContext());
        if (shouldShowTitle() && !TextUtils.isEmpty(works)) {
            if (isVerticalLayout()) {
                addDivider(paddingL + paddingS);
            }
            FontTextView fontTextView;
            LayoutParams lp;
            // Dotted titles are cut to 9 characters before splitting on the dot, so a trailing
            // part can be dropped. "A·BC" yields stacked parts "A" and "BC" with one dot view
            // between them, and spaces inside each part are removed.
            if (works.contains(dotSeparator)) {
                if (works.length() > 9) {
                    works = works.substring(0, 9);
                }
                String[] lines = works.split(dotSeparator);
                LinearLayout linearLayoutTitle = new LinearLayout(getContext());
                linearLayoutTitle.setOrientation(LinearLayout.VERTICAL);
                linearLayoutTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayoutTitle.setClipChildren(false);
                linearLayoutTitle.setClipToPadding(false);
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].replaceAll(" ", "");
                    fontTextView = ShareTextHelper.createPlainTextView(getContext(), line, quoteSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing()));
                    applyTypeface(fontTextView);
                    linearLayoutTitle.addView(fontTextView);
                    if (i != lines.length -1) {
                        linearLayoutTitle.addView(getDotView());
                    }
                }
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = paddingL + paddingS;
                lp.rightMargin = paddingS;
                lp.topMargin = getLineGap();
                quoteContainer.addView(linearLayoutTitle, lp);
            } else {
                // Plain titles are cut to 10 characters and wrapped in a single-child vertical
                // layout, so both branches add the same kind of container with the same margins.
                if (works.length() > 10) {
                    works = works.substring(0, 10);
                }
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.setClipChildren(false);
                linearLayout.setClipToPadding(false);
                fontTextView = ShareTextHelper.createPlainTextView(getContext(), works, quoteSize, getTextColor(), ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing()));
                applyTypeface(fontTextView);
                linearLayout.addView(fontTextView);
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = paddingL + paddingS;
                lp.rightMargin = paddingS;
                lp.topMargin = getLineGap();
                quoteContainer.addView(linearLayout, lp);
            }
        }
    }

    /**
     * A 2px grey rule stretched to the container's height; on horizontal cards it is inset 11dp at
     * top and bottom.
     */
    private void addDivider(int paddingL) {
        View divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.grey));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2, FrameLayout.LayoutParams.MATCH_PARENT);
        if (!isVerticalLayout()) {
            lp.bottomMargin = lp.topMargin = ScreenUtils.dpToPx(getContext(), 11);
        }
        lp.leftMargin = paddingL;
        quoteContainer.addView(divider, lp);
    }

    /**
     * Fixed 18sp dot without font padding, so it stacks tightly between title parts; its colour
     * follows the card text.
     */
    private TextView getDotView() {
        TextView dotTextView = new TextView(getContext());
        dotTextView.setText(dotSeparator);
        dotTextView.setTextSize(18);
        dotTextView.setGravity(Gravity.CENTER);
        dotTextView.setIncludeFontPadding(false);
        dotTextView.setTextColor(getTextColor());
        applyTypeface(dotTextView);
        return dotTextView;
    }

    /**
     * Fills author and dynasty and positions mainLayout. Vertical cards scale attribution size and
     * spacing by 0.914 and take the seal size from a padding dimen, while horizontal ones use
     * scaled fixed values. A default raw size of 14 scales to about 12.8 before pixel scaling on
     * vertical cards.
     */
    private void layoutAttribution() {
        float sigSizeSp = fontGroup != null
                ? fontGroup.getQuoteAuthorFontSizeRaw()
                : 14f;
        float attributionSize = ScreenUtils.phoneScalePx(getContext(), sigSizeSp);
        boolean vertical = isVerticalLayout();
        if (vertical) {
            attributionSize *= 0.914f;
        }
        int sealSize = vertical ? ExcerptDimens.getSecondaryPaddingPx(getContext()) : ScreenUtils.phoneScalePx(getContext(), 18f);
        int bottomMar = vertical ? ExcerptDimens.getSmallPaddingPx(getContext()) : ScreenUtils.phoneScalePx(getContext(), 10);
        float attributionSpacing = vertical
                ? getLetterSpacing() * 0.914f
                : getLetterSpacing();
        int sigColor = getTextColor();
        ShareTextHelper.fillPlainLayout(
                authorLayout,
                review.getAuthor(),
                attributionSize,
                sigColor,
                ShareTextHelper.toPixelsRounded(getContext(), attributionSpacing));
        ShareTextHelper.fillPlainLayout(
                dynastyLayout,
                review.getDynasty(),
                attributionSize,
                sigColor,
                ShareTextHelper.toPixelsRounded(getContext(), attributionSpacing));
        applyTypefaceToChildren(authorLayout);
        applyTypefaceToChildren(dynastyLayout);
        // Visibility was set in renderContent. The dot borrows the typeface of the author's first
        // FontTextView so it matches those glyphs, and gets null when there is none.
        if (separatorView != null && separatorView.getVisibility() == View.VISIBLE) {
            android.graphics.Typeface separatorTf = null;
            if (authorLayout.getChildCount() > 0 && authorLayout.getChildAt(0) instanceof FontTextView) {
                separatorTf = ((FontTextView) authorLayout.getChildAt(0)).getTypeface();
            }
            int letterPx = ShareTextHelper.toPixelsRounded(getContext(), attributionSpacing);
            ShareTextHelper.setMiddleDot(separatorView, attributionSize, sigColor, letterPx, separatorTf);
        }
        // The seal is square, and its top margin separates it from the attribution above.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sealImage.getLayoutParams();
        lp.width = sealSize;
        lp.height = sealSize;
        lp.topMargin = bottomMar;
        sealImage.setLayoutParams(lp);
        mainLayout.setGravity(vertical ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        // This LayoutParams object persists across renders, so every alignment rule and margin is
        // cleared first; a rule from the other mode would otherwise remain.
        RelativeLayout.LayoutParams mainParams = (LayoutParams) mainLayout.getLayoutParams();
        mainParams.leftMargin = 0;
        mainParams.bottomMargin = 0;
        mainParams.topMargin = 0;
        mainParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mainParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainParams.removeRule(RelativeLayout.ALIGN_TOP);
        mainParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        mainParams.removeRule(RelativeLayout.ALIGN_LEFT);
        // Vertical cards anchor inside the frame's left edge, at its top or bottom by
        // isTopAligned. Horizontal top-aligned cards line up with the quote container's top, and
        // the rest pin to the bottom-left with 25dp margins.
        if (vertical) {
            mainParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.frame);
            mainParams.leftMargin = ExcerptDimens.getDefaultPaddingPx(getContext());
            if (isTopAligned()) {
                mainParams.addRule(RelativeLayout.ALIGN_TOP, R.id.frame);
                mainParams.topMargin = ExcerptDimens.getCardPaddingPx(getContext());
            } else {
                mainParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frame);
                mainParams.bottomMargin = ExcerptDimens.getCardPaddingPx(getContext());
            }
        } else if (isTopAligned()) {
            mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mainParams.addRule(RelativeLayout.ALIGN_TOP, R.id.quote_container);
            mainParams.leftMargin = ScreenUtils.dpToPx(getContext(), 25);
            mainParams.topMargin = getLineGap();
        } else {
            mainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mainParams.leftMargin = ScreenUtils.dpToPx(getContext(), 25);
            mainParams.bottomMargin = ScreenUtils.dpToPx(getContext(), 25);
        }
        mainLayout.setLayoutParams(mainParams);
    }

    /** 月历模式下为子 TextView 统一设置 {@link PoetryCalendarSettings#getCachedTypeface} 字体 */
    private void applyTypefaceToChildren(ViewGroup parent) {
        // Only direct TextView children are changed, and nested layouts are not searched. Outside
        // calendar mode the fonts set by ShareTextHelper stay as they are.
        if (!calendarChrome || parent == null) {
            return;
        }
        android.graphics.Typeface tf = PoetryCalendarSettings.getCachedTypeface(getContext());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf);
            }
        }
    }

    private void applyTypeface(TextView textView) {
        // Single-view form of the calendar typeface rule; null views and non-calendar cards are
        // left unchanged.
        if (!calendarChrome || textView == null) {
            return;
        }
        textView.setTypeface(PoetryCalendarSettings.getCachedTypeface(getContext()));
    }

    /**
     * Fixed-size cards place the footer from measured attribution bounds through listeners and
     * posted updates. Other cards only adjust the bottom margin: 0dp when the logo shows, or 10dp
     * when it is hidden and the font group is null or has one of two specific ids. In every other
     * case it keeps its previous value.
     */
    protected void updateFooterMargin() {
        if (isFixedSizeCard()) {
            registerLayoutListeners();
            requestFooterLayout();
            return;
        }
        if (footerView != null) {
            LayoutParams lp = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
            if (shouldShowLogo()) {
                lp.bottomMargin = ScreenUtils.dpToPx(getContext(), 0);
            } else if (fontGroup == null || "5bfff9a344d904005f8eaf50".equals(fontGroup.getObjectId()) || "5c00a330808ca400729ac8d9".equals(fontGroup.getObjectId())){
                lp.bottomMargin = ScreenUtils.dpToPx(getContext(), 10);
            }
        }
    }

    // 设置要展示的摘录并刷新模版
    public void setReview(Review review) {
        // Same as setReviewWithListener with no listener, which also clears any earlier listener.
        setReviewWithListener(review, null);
    }

    /**
     * A null review is ignored, keeping the previous content and listener. The listener is stored
     * before rendering but notified only after renderContent returns.
     */
    public void setReviewWithListener(Review review, FlyBackground.CollectionListener flyListener) {
        if (review == null) {
            return;
        }
        this.review = review;
        LogUtils.e("QuoteTpBaseView,review:" + review);
        this.flyListener = flyListener;
        renderContent();
        if (flyListener != null) {
            flyListener.onReviewChanged(review);
        }
    }

    /**
     * Non-members always get the classic template whatever the type. Members get subclasses for
     * exact codes 1 to 5, the background template above 100, and classic for anything else,
     * including 0, 100 and negatives.
     */
    public static QuoteTpBaseView createTemplate(int type, Context context) {
        if (CommonUtils2.isMember(LCUser.currentUser())) {
            if (type == TYPE_CLASSIC_TOP) {
                return new QuoteTpClassicTop(context);
            } else if (type == TYPE_AUTHOR_LINE_BOT) {
                return new QuoteTpAuthorLineBot(context);
            } else if (type == TYPE_AUTHOR_LINE_TOP) {
                return new QuoteTpAuthorLineTop(context);
            } else if (type == TYPE_BORDER_BOT) {
                return new QuoteTpBorderBot(context);
            } else if (type == TYPE_BORDER_TOP) {
                return new QuoteTpBorderTop(context);
            } else if (type > TYPE_BACKGROUND_BASE) {
                return new QuoteTpBackground(context, type - TYPE_BACKGROUND_BASE);
            }
            return new QuoteTpClassic(context);
        }
        return new QuoteTpClassic(context);
    }

    // 当前模版的type
    protected abstract int getTempId();

    // 当前模版最多显示的诗句数
    public int getLines() {
        return 4;
    }

    /**
     * Used only for the quote container's right inset through getLeadingMargin.
     */
    protected float getBaseSizeDp() {
        return 28f;
    }

    /**
     * Same default of 4 as renderContent's local value; callers convert it to pixels with
     * toPixelsRounded.
     */
    private float getLetterSpacing() {
        return fontGroup != null
                ? fontGroup.getQuoteVLetterSpacingRaw()
                : 4f;
    }

    private int getLeadingMargin() {
        return ExcerptDimens.dpToPx(getContext(), getBaseSizeDp());
    }

    /**
     * Vertical cards use a scaled 25, horizontal ones the shared margin dimen. It sets line top
     * margins, the height deduction in renderContent and the gap in measureCard.
     */
    private int getLineGap() {
        if (isVerticalLayout()) {
            return ScreenUtils.phoneScalePx(getContext(), 25);
        }
        return ExcerptDimens.getMarginPx(getContext());
    }

    /**
     * A subclass returning true moves the footer to the listener-driven placement in
     * updateFooterLayout.
     */
    public boolean isFixedSizeCard() {
        return false;
    }

    /**
     * When true, every clause renders, the container wraps its content and measureCard resizes the
     * card after layout.
     */
    private boolean expandFullContent;

    /**
     * Read by renderContent, so set it before setReview for it to apply to that render.
     */
    public void setExpandFullContent(boolean expandFullContent) {
        this.expandFullContent = expandFullContent;
    }

    /**
     * The container always sits right of mainLayout against the parent's right edge, and LEFT_OF
     * is dropped so the rules cannot conflict. Vertical cards stretch it between the frame's top
     * and bottom, and horizontal ones pin it to the parent's top.
     */
    private void layoutQuoteContainer() {
        if (quoteContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quoteContainer.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.main_layout);
        lp.removeRule(RelativeLayout.LEFT_OF);
        if (isVerticalLayout()) {
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.frame);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frame);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.ALIGN_TOP);
            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
        }
        // Wrapping the width lets measureCard read the container's natural width; otherwise it
        // fills the card and clipping cuts overflow.
        if (expandFullContent) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = isVerticalLayout() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        }
        quoteContainer.setLayoutParams(lp);
        quoteContainer.setClipChildren(true);
        quoteContainer.setClipToPadding(true);
    }

    /**
     * Posted so measuring runs after the new children are attached and the current message has
     * finished.
     */
    private void scheduleMeasure() {
        if (!expandFullContent) {
            return;
        }
        post(this::measureCard);
    }

    /**
     * Measures mainLayout and the container with unbounded width and height capped at the card
     * height. Width becomes the larger of the card width and the summed widths and margins, and
     * height is always the card height. Card 900, margin 40, main 120, gap 60, text 1000 and end
     * margin 80 give 1300.
     */
    private void measureCard() {
        int cardWidth = minCardWidth > 0
                ? minCardWidth
                : ExcerptLayoutUtils.computeSize(getContext())[0];
        int cardHeight = minCardHeight > 0
                ? minCardHeight
                : ExcerptLayoutUtils.computeSize(getContext())[1];
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactlyHeight = MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.AT_MOST);
        int mainWidth = 0;
        int mainMarginStart = 0;
        if (mainLayout != null && mainLayout.getVisibility() != GONE) {
            mainLayout.measure(unbounded, exactlyHeight);
            mainWidth = mainLayout.getMeasuredWidth();
            RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            if (mainLp != null) {
                mainMarginStart = mainLp.leftMargin;
            }
        }
        int textWidth = 0;
        int textMarginEnd = 0;
        if (quoteContainer != null) {
            quoteContainer.measure(unbounded, exactlyHeight);
            textWidth = quoteContainer.getMeasuredWidth();
            RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) quoteContainer.getLayoutParams();
            if (textLp != null) {
                textMarginEnd = textLp.rightMargin;
            }
        }
        // The gap applies only when mainLayout takes up width.
        int gap = mainWidth + mainMarginStart > 0 ? getLineGap() : 0;
        int width = Math.max(
                cardWidth,
                mainMarginStart + mainWidth
                        + gap
                        + textWidth + textMarginEnd);
        ViewGroup.LayoutParams sizeLp = getLayoutParams();
        // Creates FrameLayout.LayoutParams when this view has none yet.
        if (sizeLp == null) {
            sizeLp = new FrameLayout.LayoutParams(width, cardHeight);
        } else {
            sizeLp.width = width;
            sizeLp.height = cardHeight;
        }
        setLayoutParams(sizeLp);
        // Posted rather than run directly, so the callback runs on a later message after the size
        // change was requested.
        if (cardSizeCallback != null) {
            post(cardSizeCallback);
        }
    }

    /**
     * Optional hook set through setCardSizeReady and posted after each measureCard.
     */
    private Runnable cardSizeCallback;

    public void setCardSizeReady(Runnable callback) {
        this.cardSizeCallback = callback;
    }

    /**
     * One shared listener goes on mainLayout, the seal, author and dynasty; any change it passes
     * on re-places the footer.
     */
    private void registerLayoutListeners() {
        if (layoutListenersAdded) {
            return;
        }
        layoutListenersAdded = true;
        OnLayoutChangeListener listener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        if (mainLayout != null) {
            mainLayout.addOnLayoutChangeListener(listener);
        }
        if (sealImage != null) {
            sealImage.addOnLayoutChangeListener(listener);
        }
        if (authorLayout != null) {
            authorLayout.addOnLayoutChangeListener(listener);
        }
        if (dynastyLayout != null) {
            dynastyLayout.addOnLayoutChangeListener(listener);
        }
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 只关心纵向位置和宽度的变化
        boolean sizeChanged = top != oldTop
                || bottom != oldBottom
                || right - left != oldRight - oldLeft;
        // Pure horizontal moves with unchanged width are ignored, so they do not trigger a footer
        // update.
        if (!sizeChanged) {
            return;
        }
        updateFooterLayout();
    }

    /**
     * Posts the update through mainLayout, the seal and this view. Each run returns early until
     * heights are known, and later runs skip setLayoutParams when nothing changed.
     */
    private void requestFooterLayout() {
        if (!isFixedSizeCard() || footerView == null) {
            return;
        }
        if (mainLayout != null) {
            mainLayout.post(this::updateFooterLayout);
        }
        if (sealImage != null) {
            sealImage.post(this::updateFooterLayout);
        }
        post(this::updateFooterLayout);
    }

    /**
     * Places the footer right of mainLayout with an 8dp gap. Its top margin is mainLayout's top
     * and its height is the bottom of the chosen attribution part. With mainLayout top 40 and seal
     * bottom 300, it gets topMargin 40 and height 300. It is hidden when neither author nor
     * dynasty shows.
     */
    private void updateFooterLayout() {
        if (!isFixedSizeCard() || footerView == null || mainLayout == null) {
            return;
        }
        if (!shouldShowAuthor() && !shouldShowDynasty()) {
            footerView.setVisibility(GONE);
            return;
        }
        int mainHeight = mainLayout.getHeight();
        if (mainHeight <= 0) {
            return;
        }
        int footerHeight = getFooterBottom();
        if (footerHeight <= 0) {
            return;
        }
        int marginTop = mainLayout.getTop();
        int marginBottom = 0;
        if (footerHeight <= 0) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.removeRule(RelativeLayout.ALIGN_TOP);
        lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.main_layout);
        int sideMargin = ScreenUtils.dpToPx(getContext(), 8);
        // When the values already match, it only re-shows the footer and requests no new layout.
        if (lp.topMargin == marginTop
                && lp.height == footerHeight
                && lp.leftMargin == sideMargin
                && lp.bottomMargin == marginBottom) {
            footerView.setVisibility(VISIBLE);
            return;
        }
        lp.topMargin = marginTop;
        lp.bottomMargin = marginBottom;
        lp.leftMargin = sideMargin;
        lp.height = footerHeight;
        footerView.setLayoutParams(lp);
        footerView.setVisibility(VISIBLE);
    }

    /**
     * Checks the seal first, and only when the logo setting is on, then author, then dynasty. Each
     * must be visible and already laid out, and 0 is returned when none qualify, so
     * updateFooterLayout waits.
     */
    private int getFooterBottom() {
        if (shouldShowLogo()
                && sealImage != null
                && sealImage.getVisibility() == VISIBLE
                && sealImage.getHeight() > 0) {
            return sealImage.getBottom();
        }
        if (authorLayout != null
                && authorLayout.getVisibility() == VISIBLE
                && authorLayout.getHeight() > 0) {
            return authorLayout.getBottom();
        }
        if (dynastyLayout != null
                && dynastyLayout.getVisibility() == VISIBLE
                && dynastyLayout.getHeight() > 0) {
            return dynastyLayout.getBottom();
        }
        return 0;
    }

    /**
     * Share-screen keys apply only when the context is ExcerptShareActivity itself with meta
     * toggles shown. Any other context, including one that wraps that activity, gets the template
     * key.
     */
    private String pickMetaKey(String legacy, String excerptShare) {
        if (getContext() instanceof ExcerptShareActivity
                && ((ExcerptShareActivity) getContext()).isShowMetaToggles()) {
            return excerptShare;
        }
        return legacy;
    }

    /**
     * Uses the night colour only when a subclass makes isNightMode return true.
     */
    private int getTextColor() {
        return getResources().getColor(isNightMode() ? R.color.night_text : R.color.c_ff4981);
    }

    /** 从已缓存的 {@link FontManager#fontGroups} 中取月历设置对应的 {@link FontGroup}。 */
    private void refreshFontGroup() {
        // Keeps the current group when the cache is missing or holds no entry for the calendar's
        // id.
        if (FontManager.fontGroups == null) {
            return;
        }
        FontGroup selected = FontManager.fontGroups.get(PoetryCalendarSettings.getFontGroupId(getContext()));
        if (selected != null) {
            this.fontGroup = selected;
        }
    }

    /** 月历模式：按月历背景设置刷新背景 */
    private void applyCalendarBackground() {
        // Mirrors the store branch of updateBackground using calendar settings. With neither a
        // wallpaper nor a card available, it falls back to an opaque white card.
        ExcerptBackgroundMode mode = PoetryCalendarSettings.getExcerptMode();
        boolean bgReady = PoetryCalendarSettings.isWallpaperOrRandomAvailable();
        boolean cardReady = PoetryCalendarSettings.isCardModeAvailable();

        if (!bgReady && !cardReady) {
            backgroundImage.setVisibility(INVISIBLE);
            backgroundMask.setVisibility(INVISIBLE);
            setRoundedBackground(false);
            setFrameBackground(false);
            if (sealImage != null) {
                sealImage.setVisibility(shouldShowLogo() ? VISIBLE : GONE);
            }
            return;
        }

        boolean stacked = isVerticalLayout()
                && ExcerptBackgroundPolicy.usesStackedCards(mode);
        if (frameView != null) {
            frameView.setVisibility(isVerticalLayout() ? VISIBLE : GONE);
        }
        setFrameBackground(stacked);
        if (sealImage != null) {
            sealImage.setVisibility(shouldShowLogo() ? VISIBLE : GONE);
        }
        // Unlike the store branch, a ready card alone also makes the card background transparent.
        setRoundedBackground(stacked || cardReady || ExcerptBackgroundPolicy.passThrough(bgReady));

        if (cardReady) {
            backgroundImage.setVisibility(VISIBLE);
            // Uses customBackground, otherwise the calendar's current card bitmap, always at full
            // opacity.
            Bitmap frontBitmap = customBackground;
            if (frontBitmap == null) {
                frontBitmap = PoetryCalendarSettings.getCardBitmap(PoetryCalendarSettings.getCardIndex());
            }
            backgroundImage.setImageBitmap(frontBitmap);
            backgroundImage.setImageAlpha(255);
            backgroundImage.setClipToOutline(true);
        } else {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setVisibility(INVISIBLE);
        }

        backgroundMask.setVisibility(VISIBLE);
        int maskColor = getResources().getColor(R.color.white);
        // A card opacity of 0.5 gives alpha 127 for the white mask.
        int alpha = (int) (PoetryCalendarSettings.getCardOpacity() * 255);
        int bgColor = ColorUtils.setAlphaComponent(maskColor, alpha);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(ScreenUtils.dpToPx(getContext(), 8));
        backgroundMask.setBackground(drawable);
    }

    /** 按当前背景设置刷新模版背景 */
    public void updateBackground() {
        // Without the image views, only the base drawable can change.
        if (backgroundImage == null || backgroundMask == null) {
            setRoundedBackground(useDefaultBackground);
            return;
        }
        // The default state wins over both calendar and store settings.
        if (useDefaultBackground) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setVisibility(INVISIBLE);
            backgroundMask.setVisibility(INVISIBLE);
            setRoundedBackground(true);
            if (sealImage != null) {
                sealImage.setVisibility(shouldShowLogo() ? VISIBLE : GONE);
            }
            return;
        }
        if (calendarChrome) {
            applyCalendarBackground();
            return;
        }
        // Store branch: a ready canvas or card mode shows the mask, and card mode also shows a
        // bitmap; with neither, the card is opaque white.
        ExcerptBackgroundStore state = ExcerptBackgroundStore.getInstance();
        boolean bgReady = state.isCanvasReady();
        boolean cardReady = state.isCardModeReady();
        if (bgReady || cardReady) {
            boolean stacked = isVerticalLayout()
                    && ExcerptBackgroundPolicy.usesStackedCards(state.getBackgroundMode());
            frameView.setVisibility(isVerticalLayout() ? VISIBLE : GONE);
            setFrameBackground(stacked);
            if (sealImage != null) {
                sealImage.setVisibility(shouldShowLogo() ? VISIBLE : GONE);
            }
            setRoundedBackground(stacked || ExcerptBackgroundPolicy.passThrough(bgReady));
            if (cardReady) {
                backgroundImage.setVisibility(VISIBLE);
                Bitmap frontBitmap = customBackground;
                if (frontBitmap == null) {
                    frontBitmap = state.getActiveBitmap();
                }
                // Asks the manager to repaint and reads again; if the bitmap is still null the
                // image view is simply cleared.
                if (frontBitmap == null) {
                    // 位图尚未就绪时先刷新再取
                    ExcerptBackgroundManager.getInstance().refreshPainting(false);
                    frontBitmap = state.getActiveBitmap();
                }
                backgroundImage.setImageBitmap(frontBitmap);
                // Photo opacity 0.8 becomes alpha 204.
                backgroundImage.setImageAlpha((int) (state.getPhotoOpacity() * 255));
                backgroundImage.setClipToOutline(true);
            } else {
                backgroundImage.setImageBitmap(null);
                backgroundImage.setVisibility(INVISIBLE);
            }
            backgroundMask.setVisibility(VISIBLE);
            int maskColor = getResources().getColor(R.color.white);
            int alpha = (int) (state.getCardOpacity() * 255);
            int bgColor = ColorUtils.setAlphaComponent(maskColor, alpha);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(bgColor);
            drawable.setCornerRadius(ScreenUtils.dpToPx(getContext(), 8));
            backgroundMask.setBackground(drawable);
        } else {
            backgroundImage.setVisibility(INVISIBLE);
            backgroundMask.setVisibility(INVISIBLE);
            setRoundedBackground(false);
            setFrameBackground(false);
            if (sealImage != null) {
                sealImage.setVisibility(shouldShowLogo() ? VISIBLE : GONE);
            }
        }
    }

    private void setFrameBackground(boolean stacked) {
        // Only vertical cards have a frame. Margins are re-applied, then the drawable is picked by
        // whether cards are stacked.
        if (frameView == null || !isVerticalLayout()) {
            return;
        }
        applyFrameMargins();
        frameView.setBackgroundResource(stacked ? R.drawable.bg_corner_trans_11 : R.drawable.bg_corner_trans11);
    }

    private void applyFrameMargins() {
        if (frameView == null || !isVerticalLayout()) {
            return;
        }
        // Insets the frame equally on all four sides by the padding dimen.
        int offset = ExcerptDimens.getPaddingPx(getContext());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        lp.setMargins(offset, offset, offset, offset);
        frameView.setLayoutParams(lp);
    }

    private void setRoundedBackground(boolean hasBackground) {
        // Sets an 8dp rounded drawable, transparent when an image or mask shows through and white
        // otherwise. Children are clipped to the same outline, which reads the view's size when
        // asked and so follows later resizes.
        int radius = ScreenUtils.dpToPx(getContext(), 8);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(hasBackground ? Color.TRANSPARENT : getResources().getColor(R.color.white));
        drawable.setCornerRadius(radius);
        setBackground(drawable);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * Shows content directly without the stored settings. A bitmap is shown at alpha 0 to 255 over
     * a white mask at maskAlpha. Without a bitmap, both are hidden and the card becomes
     * translucent white when hasBackground is set, or opaque white otherwise. A later
     * updateBackground replaces this.
     */
    public void setBackgroundImage(Bitmap bitmap, int alpha, boolean hasBackground, int maskAlpha) {
        if (bitmap != null && backgroundImage != null) {
            backgroundImage.setVisibility(VISIBLE);
            backgroundImage.setImageBitmap(bitmap);
            backgroundImage.setImageAlpha(alpha);
            backgroundImage.setClipToOutline(true);
            if (backgroundMask != null) {
                backgroundMask.setVisibility(VISIBLE);
                backgroundMask.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.white), maskAlpha));
            }
            setRoundedBackground(true);
            return;
        }
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setVisibility(INVISIBLE);
        }
        if (backgroundMask != null) {
            backgroundMask.setVisibility(INVISIBLE);
        }
        if (hasBackground) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.white), maskAlpha));
            drawable.setCornerRadius(ScreenUtils.dpToPx(getContext(), 8));
            setBackground(drawable);
            setClipToOutline(true);
        } else {
            setRoundedBackground(false);
        }
    }

    /** 恢复默认背景 */
    public void resetBackground() {
        // Marks the default state and drops any custom bitmap, so later updateBackground calls
        // keep the transparent default.
        setBackgroundState(true, null);
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setVisibility(INVISIBLE);
        }
        if (backgroundMask != null) {
            backgroundMask.setVisibility(INVISIBLE);
        }
        setRoundedBackground(true);
    }

    public void setBackgroundState(boolean useDefault, Bitmap customBitmap) {
        // Only stores the values; they show at the next updateBackground or render.
        useDefaultBackground = useDefault;
        customBackground = customBitmap;
    }

    public boolean isCalendarChrome() {
        return calendarChrome;
    }

    /**
     * Base cards are horizontal; frame, dividers, line gap, attribution scale and container rules
     * all branch on this.
     */
    public boolean isVerticalLayout() {
        return false;
    }

    public abstract boolean isTopAligned();

    public void refreshView() {
        // Without a review only the background refreshes, since renderContent reads review
        // directly.
        if (review != null) {
            renderContent();
        } else {
            setRoundedBackground(false);
            updateBackground();
        }
    }


    public static int computeMagicWindowPadding(Context context){
        // Returns 0 unless the configuration's string form contains the marker, or when reading it
        // throws; the result is also stored in the static field.
        try {
            boolean isMagicWindow = context.getResources().getConfiguration().toString().contains("hw-magic-windows");
            LogUtils.e("isInMagicWindow:"+isMagicWindow);
            if (!isMagicWindow) {
                return magicWindowPadding = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return magicWindowPadding = 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        float rate = (float) displayWidth / displayHeight;
        LogUtils.e("isInMagicWindow rate:" + rate);
        int padL = ScreenUtils.dpToPx(context, 40);
        int padT = ScreenUtils.dpToPx(context, 60);
        // Widens the side padding by 30px per step until the padded aspect is at most 0.67. At
        // density 1 on a 1000x1000 display it stops at 250, since (1000-500)/(1000-120-80) is
        // 0.625.
        while (rate > 0.67){
            padL += 30;
            rate = (float) (displayWidth - (padL * 2)) / (float) (displayHeight - (padT * 2) - ScreenUtils.dpToPx(context, 80));
            LogUtils.e("isInMagicWindow padL:"+padL+","+rate);
        }
        magicWindowPadding = padL;
        return padL;
    }

    /**
     * The context is ignored; this returns the last computed value, which is 0 until
     * computeMagicWindowPadding runs.
     */
    public static int getMagicWindowPadding(Context context) {

        return magicWindowPadding;
    }
}
