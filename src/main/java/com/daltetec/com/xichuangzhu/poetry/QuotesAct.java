/*
 * Shows a swipeable set of quote cards and lets the user like, edit, share or restyle whichever
 * card is current. Each card's text is set in vertical columns. Cards come from one of three
 * places, checked in order: the static pendingReviews handoff filled by openFromMyCards, a
 * serialized list extra, or a single serialized Review. onCreate builds reviews from them, and the
 * pager adapter renders each page through bindCard, which posts the size-dependent work to
 * layoutQuoteCard. Selecting a page updates currentIndex and calls showCurrent, which refreshes
 * the current-card fields and the like state; near the end of a list opened from the user's own
 * cards, more records are paged in from the cloud and appended.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptCardHScrollView;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.VerticalQuoteColumn;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four bottom buttons all route through onClick, which checks for a logged-in user before the
 * switch on view id.
 */
public class QuotesAct extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; openFromMyCards writes every one of them except
     * EXTRA_CARD_LIST.
     */
    public static final String EXTRA_CARD_LIST = "cardList";
    public static final String EXTRA_CARD_INDEX = "cardIndex";
    public static final String EXTRA_FROM_MY_CARDS = "fromMyCards";
    public static final String EXTRA_CARD_PAGE_INDEX = "cardPageIndex";
    public static final String EXTRA_CARD_PAGE_SIZE = "cardPageSize";

    /**
     * Static handoff of the card list from openFromMyCards to the next onCreate, which reads it
     * once and resets it to null; a launch that does not go through openFromMyCards therefore sees
     * null and falls back to the EXTRA_CARD_LIST extra.
     */
    private static ArrayList<Review> pendingReviews;

    private ImageView addButton,addQuoteButton, likeButton,shareButton;

    /**
     * cardId follows the current card's id. When chineseMode is "1", text is shown as stored; any
     * other value passes the text through ChineseConverter.
     */
    private String cardId,chineseMode;
    /**
     * Like state shown on likeButton for the current card, set optimistically on tap and then
     * confirmed or reverted by the cloud reply.
     */
    private boolean liked;
    /**
     * Current card's texts after optional conversion, filled by loadConvertedTexts; rendered pages
     * convert their own copies in bindCard.
     */
    private String quote,title,author;
    /**
     * Read once from the intent and shared by every page; 0 means no card gets a click listener,
     * so openDetail is never reached.
     */
    private int workId;
    private Review currentReview;
    /**
     * Backing list of the pager, where list index equals page position; loadMoreReviews only
     * appends to it.
     */
    private List<Review> reviews = new ArrayList<>();

    private ViewPager pager;
    private CardPagerAdapter adapter;
    private int currentIndex;
    private boolean fromMyCards;
    /**
     * page counts the pages of pageSize already held. loadMoreReviews skips page * pageSize
     * records, so page 1 with size 15 fetches records 15 to 29 next and then sets page to 2.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * loading blocks overlapping fetches, and noMore stops paging after an empty or null result.
     */
    private boolean loading;
    private boolean noMore;
    /**
     * Incremented by every like check and like toggle; callbacks compare their captured value with
     * it to drop replies that a newer request has superseded.
     */
    private int requestSeq;

    /**
     * Inflates a fresh page per review. Returning POSITION_NONE from getItemPosition makes
     * notifyDataSetChanged destroy and re-create every live page, which is how font, text-mode and
     * edit changes reach the screen.
     */
    private class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(QuotesAct.this)
                    .inflate(R.layout.item_quote_card_page, container, false);
            bindCard(view, reviews.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /** 把 quote 卡片渲染到外部传入的 root view */
    private void bindCard(View root, Review review) {
        LinearLayout layer = root.findViewById(R.id.vertical_quotes);
        RelativeLayout view = root.findViewById(R.id.quoter_content);
        LinearLayout authorSection = root.findViewById(R.id.rv_quote_from);
        LinearLayout authorColumn = root.findViewById(R.id.ll_v_author);
        ImageView quoteIcon = root.findViewById(R.id.iv_quote_icon);
        // A layout without the quote container or card view is left unrendered and gets no click
        // listener.
        if (layer == null || view == null) return;

        String rawTitle = review.getTitle();
        String rawQuote = review.getQuote();
        String rawAuthor = review.getAuthor();

        String finalTitle = rawTitle;
        String finalQuote = rawQuote;
        String finalAuthor = rawAuthor;
        // On any exception the conversion stops where it failed, so some fields may be converted
        // and others left as stored.
        if (!"1".equals(chineseMode)) {
            try {
                ChineseConverter converter = ChineseConverter.getInstance();
                if (!TextUtils.isEmpty(finalTitle)) finalTitle = converter.convert(finalTitle);
                if (!TextUtils.isEmpty(finalQuote)) finalQuote = converter.convert(finalQuote);
                if (!TextUtils.isEmpty(finalAuthor)) finalAuthor = converter.convert(finalAuthor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FontGroup fontGroup = FontManager.getCachedFontGroup();
        // With no cached font group, these defaults apply: 20.5 and 14 for quote and author size,
        // 13 for column spacing and 4 for letter spacing.
        float quoteSize = fontGroup != null ? fontGroup.getQuoteFontSizeRaw() : 20.5f;
        float authorSize = fontGroup != null ? fontGroup.getQuoteAuthorFontSizeRaw() : 14f;
        float vLineSpacingDp = fontGroup != null ? fontGroup.getQuoteVLineSpacingRaw() : 13f;
        float vLetterSpacingDp = fontGroup != null ? fontGroup.getQuoteVLetterSpacingRaw() : 4f;
        if (fontGroup != null) {
            LogUtils.e("quoteSize==" + fontGroup.getName() + quoteSize + "=" + authorSize);
        }
        // Sizes and column spacing are turned into pixel counts with dpToPx and passed on as
        // pixels; letter spacing is passed unconverted.
        int quoteSizeSp = ScreenUtils.dpToPx(this, quoteSize);
        int authorSizeSp = ScreenUtils.dpToPx(this, authorSize);
        int vLineSpacing = ScreenUtils.dpToPx(this, vLineSpacingDp);
        int quoteColor = getResources().getColor(R.color.quoter_passage_color);
        int marginPadding = ScreenUtils.dpToPx(this, 28);
        // The same 28 dp top and end padding is applied again in layoutQuoteCard from
        // marginPadding.
        layer.setPadding(0, marginPadding, marginPadding, 0);
        if (authorSection != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorSection.getLayoutParams();
            params.leftMargin = ScreenUtils.dpToPx(this, 15);
            params.bottomMargin = ScreenUtils.dpToPx(this, 20);
            authorSection.setLayoutParams(params);
        }
        // The author column gets its text here, before the posted layout, so its measured size is
        // known when layoutQuoteCard works out how much height the quote can use.
        VerticalQuoteColumn.setColumnText(authorColumn, finalAuthor, authorSizeSp, quoteColor, vLetterSpacingDp);
        if (authorColumn != null) {
            LinearLayout.LayoutParams authorParams = (LinearLayout.LayoutParams) authorColumn.getLayoutParams();
            if (authorParams == null) {
                authorParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            authorParams.bottomMargin = ScreenUtils.dpToPx(this, 10);
            authorColumn.setLayoutParams(authorParams);
        }
        if (quoteIcon != null) {
            int iconSize = ScreenUtils.dpToPx(this, 18);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) quoteIcon.getLayoutParams();
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            quoteIcon.setLayoutParams(iconParams);
        }
        final String renderTitle = finalTitle;
        final String renderQuote = finalQuote;
        final float verticalTextSize = quoteSizeSp;
        final int textColor = quoteColor;
        final float letterSpacing = vLetterSpacingDp;
        final int lineSpacing = vLineSpacing;
        final int contentPadding = marginPadding;
        postLayoutQuoteCard(root, renderTitle, renderQuote, verticalTextSize, textColor,
                letterSpacing, lineSpacing, contentPadding);

        // The listener goes on the card body, so a tap anywhere on the card opens the detail
        // screen when workId is set.
        setCardClickListener(view);
    }

    private void postLayoutQuoteCard(View root,
                                     String title,
                                     String quote,
                                     float quoteSizeSp,
                                     int quoteColor,
                                     float vLetterSpacingDp,
                                     int vLineSpacing,
                                     int marginPadding) {
        // Collects the views layoutQuoteCard needs and posts it to the viewport's queue, so it
        // runs after the current layout pass. layoutQuoteCard still falls back to screen metrics
        // if the viewport reports zero size.
        View content = root.findViewById(R.id.quoter_viewport);
        RelativeLayout view = root.findViewById(R.id.quoter_content);
        LinearLayout layer = root.findViewById(R.id.vertical_quotes);
        LinearLayout authorSection = root.findViewById(R.id.rv_quote_from);
        FrameLayout column = root.findViewById(R.id.layout_quote_column);
        ExcerptCardHScrollView hScroll = root.findViewById(R.id.h_scroll);
        NestedScrollView sv = root.findViewById(R.id.vs_results);
        if (content == null || view == null || layer == null) {
            return;
        }
        content.post(() -> layoutQuoteCard(content, authorSection, marginPadding, quoteSizeSp, quoteColor, vLetterSpacingDp,
                layer, title, quote, vLineSpacing, column, view, hScroll, sv));
    }

    /**
     * Fits the title and quote into vertical columns that run right to left. The card grows past
     * the viewport, and scrolling is enabled, only when the columns do not fit.
     */
    private void layoutQuoteCard(View content,
                                 LinearLayout authorSection,
                                 int marginPadding,
                                 float quoteSizeSp,
                                 int quoteColor,
                                 float vLetterSpacingDp,
                                 LinearLayout layer,
                                 String title,
                                 String quote,
                                 int vLineSpacing,
                                 FrameLayout column,
                                 RelativeLayout view,
                                 ExcerptCardHScrollView hScroll,
                                 NestedScrollView sv) {
        int viewportWidth = content.getWidth();
        int viewportHeight = content.getHeight();
        if (viewportWidth <= 0) {
            viewportWidth = ScreenUtils.getScreenWidth(this);
        }
        // Fallback height: full screen height minus the navigation bar and the bottom button
        // height.
        if (viewportHeight <= 0) {
            int navHeight = ScreenUtils.getNavigationBarHeight(this);
            int screenHeight = ScreenUtils.getScreenHeight(this);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen.big_button_height);
            viewportHeight = screenHeight - navHeight - buttonHeight;
        }

        int horizontalPadding = ScreenUtils.dpToPx(this, 15);
        int verticalPadding = ScreenUtils.dpToPx(this, 20);
        int bottomPadding = ScreenUtils.dpToPx(this, 16);
        // With 15 dp = 45 px, 20 dp = 60 px and 16 dp = 48 px, a 1080 × 1800 viewport gives a 990
        // × 1692 content area. Both sides are clamped to at least 1.
        int contentWidth = Math.max(1, viewportWidth - horizontalPadding * 2);
        int contentHeight = Math.max(1, viewportHeight - verticalPadding - bottomPadding);
        int quoteTop = marginPadding;
        int authorBottom = ScreenUtils.dpToPx(this, 16);

        int authorWidth = 0;
        int authorHeight = 0;
        if (authorSection != null) {
            RelativeLayout.LayoutParams authorParams =
                    (RelativeLayout.LayoutParams) authorSection.getLayoutParams();
            if (authorParams != null) {
                // Margins are only ever raised to 16 dp. After bindCard set 15 dp left and 20 dp
                // bottom, the left margin becomes 16 dp and the bottom margin stays at 20 dp.
                authorParams.leftMargin = Math.max(authorParams.leftMargin, authorBottom);
                authorParams.bottomMargin = Math.max(authorParams.bottomMargin, authorBottom);
                authorSection.setLayoutParams(authorParams);
            }
            // Measured without constraints to get the author column's natural size; its margins
            // are then added to give the space it reserves in the corner.
            authorSection.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            RelativeLayout.LayoutParams measuredParams =
                    (RelativeLayout.LayoutParams) authorSection.getLayoutParams();
            int authorLeftMargin = measuredParams == null ? 0 : measuredParams.leftMargin;
            int authorBottomMargin = measuredParams == null ? 0 : measuredParams.bottomMargin;
            authorWidth = authorSection.getMeasuredWidth() + authorLeftMargin;
            authorHeight = authorSection.getMeasuredHeight() + authorBottomMargin;
        }

        // Height left for each column after the top padding and the author block. For example,
        // 1692 − 84 − 300 = 1308 px, which measureColumnCount turns into a character count per
        // column.
        int availableHeight = Math.max(1, contentHeight - quoteTop - authorHeight);
        int charsPerColumn = VerticalQuoteColumn.measureColumnCount(this, quoteSizeSp, quoteColor,
                vLetterSpacingDp, availableHeight);
        RelativeLayout.LayoutParams columnParams =
                (RelativeLayout.LayoutParams) layer.getLayoutParams();
        if (columnParams == null) {
            columnParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The column container is pinned to the top-end corner, and its start margin keeps it
        // clear of the author block plus a 16 dp gap.
        columnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        columnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        columnParams.setMarginStart(authorWidth + authorBottom);
        layer.setLayoutParams(columnParams);

        layer.setPadding(0, quoteTop, quoteTop, 0);
        // Clears any earlier columns so that laying out the same card again does not stack
        // duplicate columns.
        layer.removeAllViews();

        List<String> chunks = new ArrayList<>();
        // Title and body are split into lines, and each line is cut into chunks sized by
        // charsPerColumn; each chunk becomes one column.
        for (String line : VerticalQuoteColumn.splitTitleAndBody(title, quote)) {
            chunks.addAll(VerticalQuoteColumn.splitIntoChunks(line, charsPerColumn));
        }

        // Columns are added in reverse order. In a left-to-right container the first chunk ends up
        // rightmost, so the text reads from right to left.
        for (int i = chunks.size() - 1; i >= 0; i--) {
            String chunk = chunks.get(i);
            if (TextUtils.isEmpty(chunk)) {
                continue;
            }
            LinearLayout col = VerticalQuoteColumn.createColumn(this, chunk, quoteSizeSp,
                    quoteColor, vLetterSpacingDp);
            LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the column for the last chunk gets no leading gap. If that chunk is empty, it
            // is skipped, and every added column gets vLineSpacing.
            colParams.leftMargin = (i == chunks.size() - 1) ? 0 : vLineSpacing;
            layer.addView(col, colParams);
        }

        // Unconstrained measurement gives the full width and height of all columns; quoteTop is
        // added on top of the measured size.
        layer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int columnBlockWidth = layer.getMeasuredWidth() + quoteTop;
        int columnBlockHeight = layer.getMeasuredHeight() + quoteTop;
        // The card is at least the content area and grows only when needed. For example, author
        // 150 + gap 48 + columns 1100 = 1298 px, which is more than 990, so the card becomes
        // horizontally scrollable.
        int cardWidth = Math.max(contentWidth, authorWidth + authorBottom + columnBlockWidth);
        int cardHeight = Math.max(contentHeight, columnBlockHeight);

        if (column != null) {
            ViewGroup.LayoutParams columnLayoutParams = column.getLayoutParams();
            // An explicit size is set only when the card outgrows the content area; otherwise the
            // frame matches its parent, and the minimum sizes keep it filling the viewport.
            columnLayoutParams.width = cardWidth > contentWidth
                    ? cardWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            columnLayoutParams.height = cardHeight > contentHeight
                    ? cardHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            column.setLayoutParams(columnLayoutParams);
            column.setMinimumWidth(contentWidth);
            column.setMinimumHeight(contentHeight);
        }

        ViewGroup.LayoutParams cardLayoutParams = view.getLayoutParams();
        cardLayoutParams.width = cardWidth;
        cardLayoutParams.height = cardHeight;
        view.setLayoutParams(cardLayoutParams);

        if (hScroll != null) {
            // Side padding is applied, and fill-viewport turned off, only when the card is wider
            // than the content area; scheduleScrollToEnd is likewise called only in that case.
            hScroll.setPadding(cardWidth > contentWidth ? horizontalPadding : 0,
                    0,
                    cardWidth > contentWidth ? horizontalPadding : 0,
                    0);
            hScroll.setFillViewport(cardWidth <= contentWidth);
            if (cardWidth > contentWidth) {
                hScroll.scheduleScrollToEnd();
            } else {
                hScroll.scrollTo(0, 0);
            }
        }
        if (sv != null) {
            // Vertical overflow follows the same rule, with the 20 dp top and 16 dp bottom padding
            // that were subtracted from contentHeight.
            sv.setPadding(0,
                    cardHeight > contentHeight ? verticalPadding : 0,
                    0,
                    cardHeight > contentHeight ? bottomPadding : 0);
            sv.setFillViewport(cardHeight <= contentHeight);
        }

        // Called after the final size is set; the outline reads the view's width and height when
        // it is drawn.
        applyRoundCorners(view);
    }

    private void setCardClickListener(View view) {
        // Every page opens the same workId held by the activity, not a per-card value.
        if (workId == 0 || view == null) return;
        view.setOnClickListener(v -> QuotesAct.this.openDetail(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        ScreenUtils.setStatusBarColor(QuotesAct.this, getResources().getColor(R.color.backgroundColor));
        chineseMode = XichuangzhuApplication.getInstance().getTextMode();
        cardId = getIntent().getStringExtra("quoteId");
        workId = getIntent().getIntExtra("workId",0);
        fromMyCards = getIntent().getBooleanExtra(EXTRA_FROM_MY_CARDS, false);
        // Both values are clamped to at least 1. A page size of 0 would otherwise make the query
        // skip nothing and let the size check in loadMoreIfNearEnd always pass.
        page = Math.max(1, getIntent().getIntExtra(EXTRA_CARD_PAGE_INDEX, 1));
        pageSize = Math.max(1, getIntent().getIntExtra(EXTRA_CARD_PAGE_SIZE, 15));
        // The single-card extra is keyed by this class's simple name, matching what
        // openFromMyCards writes.
        currentReview = (Review) getIntent().getSerializableExtra(QuotesAct.class.getSimpleName());
        // The static handoff is taken and cleared before the intent list is consulted, so it is
        // used by at most one launch.
        ArrayList<Review> cards = pendingReviews;
        pendingReviews = null;
        if (cards == null || cards.isEmpty()) {
            cards = (ArrayList<Review>) getIntent().getSerializableExtra(EXTRA_CARD_LIST);
        }
        if (cards != null && !cards.isEmpty()) {
            reviews.addAll(cards);
            // The requested index is clamped into the list. For example, index 20 with 15 cards
            // gives 14, and −3 gives 0.
            currentIndex = Math.min(Math.max(0, getIntent().getIntExtra(EXTRA_CARD_INDEX, 0)), reviews.size() - 1);
            currentReview = reviews.get(currentIndex);
            // A card's own id takes precedence over the quoteId extra.
            if (!TextUtils.isEmpty(currentReview.getCardId())) {
                cardId = currentReview.getCardId();
            }
        } else if (currentReview != null) {
            if (!TextUtils.isEmpty(cardId)) {
                currentReview.setCardId(cardId);
            }
            reviews.add(currentReview);
            currentIndex = 0;
        }

        addButton = findViewById(R.id.quotes_add);
        addQuoteButton = findViewById(R.id.quotes_add_quote);
        likeButton = findViewById(R.id.quotes_like);
        shareButton=findViewById(R.id.quotes_share);
        likeButton.setOnClickListener(this);
        addQuoteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        pager = findViewById(R.id.quote_card_pager);
        adapter = new CardPagerAdapter();
        pager.setAdapter(adapter);
        // One neighbour on each side stays inflated, so adjacent cards are already laid out when
        // swiped in.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // 翻页后同步当前卡片数据并刷新按钮状态
                currentIndex = position;
                showCurrent();
                // The current page is refreshed first, then a fetch may start if the selection is
                // near the end of the list.
                loadMoreIfNearEnd(position);
            }
        });
        // The pager already starts at page 0, so a jump without animation is needed only for a
        // later index.
        if (currentIndex > 0) {
            pager.setCurrentItem(currentIndex, false);
        }
        // With no card at all, the buttons keep their layout defaults and no like check is made.
        if (currentReview == null) {
            return;
        }
        showCurrent();
    }

    /** 把 currentIndex 对应卡片的数据同步到 currentReview + 字段，并刷新按钮状态 */
    private void showCurrent() {
        // Out-of-range indexes leave every field unchanged.
        if (currentIndex < 0 || currentIndex >= reviews.size()) return;
        currentReview = reviews.get(currentIndex);
        cardId = currentReview.getCardId();
        // A card without an id shows the add-quote button instead of like, and no like check is
        // sent for it.
        if (currentReview.getId() == null) {
            addQuoteButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
        } else {
            addQuoteButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.VISIBLE);
            checkLiked(currentReview.getId());
        }
        loadConvertedTexts(!"1".equals(chineseMode));
    }

    /**
     * Always starts again from currentReview's stored texts, so toggling the mode several times
     * never converts text that is already converted.
     */
    private void loadConvertedTexts(boolean applyConversion) {
        title = currentReview == null ? null : currentReview.getTitle();
        quote = currentReview == null ? null : currentReview.getQuote();
        author = currentReview == null ? null : currentReview.getAuthor();
        if(applyConversion){
            try {
                ChineseConverter converter = ChineseConverter.getInstance();
                if (!TextUtils.isEmpty(title)) {
                    title = converter.convert(title);
                }
                if (!TextUtils.isEmpty(quote)) {
                    quote = converter.convert(quote);
                }
                if (!TextUtils.isEmpty(author)) {
                    author = converter.convert(author);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkLiked(Integer quoteId) {
        // Without an id or a logged-in user, the icon is reset to unliked and no request is sent.
        if (quoteId == null || LCUser.getCurrentUser() == null) {
            liked = false;
            ToggleIconHelper.setToggleIcon(likeButton, false);
            return;
        }
        // Claims a new sequence number; any later check or like tap makes this reply stale.
        int requestId = ++requestSeq;
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        CloudApi.callFunction("checkLikeQuote",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object param, LCException e) {
                        // The reply is ignored if a newer request exists or if the current card is
                        // now a different quote.
                        if (requestId != requestSeq || currentReview == null
                                || !quoteId.equals(currentReview.getId())) {
                            return;
                        }
                        // Anything other than Boolean true counts as not liked, including a null
                        // param.
                        liked = param instanceof Boolean && (Boolean) param;
                        ToggleIconHelper.setToggleIcon(likeButton, liked);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not check requestCode. Any result with code 102 and a "review" extra replaces the
        // current slot, and the edited card keeps the current cardId.
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑结果返回：把新内容写回当前卡片槽位
        if (resultCode == 102 && data != null) {
            Review edited = (Review) data.getSerializableExtra("review");
            if (edited != null) {
                edited.setCardId(cardId);
                currentReview = edited;
                if (currentIndex >= 0 && currentIndex < reviews.size()) {
                    reviews.set(currentIndex, edited);
                }
                loadConvertedTexts(!"1".equals(chineseMode));
                // Re-creates all pages so the edited text is rendered by bindCard.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 未登录一律跳登录页
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(QuotesAct.this, LoginActivity.class));
            return;
        }

        switch (v.getId()) {
            case R.id.quotes_like:
                if (currentReview == null || currentReview.getId() == null) return;
                Map<String, Object> params = new HashMap<>();
                params.put("quoteLocalId", currentReview.getId());
                // The icon flips before the call; the reply then confirms the new state or
                // restores the previous one.
                final boolean nextLiked = !liked;
                final String functionName = nextLiked ? "likeQuote" : "unlikeQuote";
                final Integer quoteId = currentReview.getId();
                // Bumping the sequence also makes any pending checkLiked reply stale.
                final int requestId = ++requestSeq;
                liked = nextLiked;
                ToggleIconHelper.setToggleIcon(likeButton, nextLiked);

                CloudApi.callFunction(functionName,
                        params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object param, LCException e) {
                                if (requestId != requestSeq || currentReview == null
                                        || !quoteId.equals(currentReview.getId())) {
                                    return;
                                }
                                // On failure the previous state is restored on both the field and
                                // the icon.
                                if (e != null) {
                                    liked = !nextLiked;
                                    ToggleIconHelper.setToggleIcon(likeButton, liked);
                                    return;
                                }
                                liked = nextLiked;
                                ToggleIconHelper.setToggleIcon(likeButton, liked);
                                // Messages appear only when the result is a Map; "existed" is
                                // tested before "succeeded" when liking.
                                if (param instanceof Map) {
                                    Map<?, ?> result = (Map<?, ?>) param;
                                    if (nextLiked && Boolean.TRUE.equals(result.get("existed"))) {
                                        ToastUtils.showMessage("已收藏");
                                    } else if (nextLiked && Boolean.TRUE.equals(result.get("succeeded"))) {
                                        ToastUtils.showMessage("收藏成功");
                                    } else if (!nextLiked) {
                                        ToastUtils.showMessage("取消成功");
                                    }
                                }
                            }
                        });

                break;
            case R.id.quotes_add_quote:
                // Opens the editor with request code 101, passing the current card and cardId; the
                // edited card comes back through onActivityResult.
                Intent intent = new Intent(QuotesAct.this, AddQuoteActivity.class);
                intent.putExtra("review",currentReview).putExtra("quoteId",cardId);
                startActivityForResult(intent,101);
                break;
            case R.id.quotes_add:
                // 更多菜单：字体设置、繁简切换等
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.more_item_font));
                if ("1".equals(chineseMode)) {
                    items.add("繁体切换");
                } else {
                    items.add("简体切换");
                }
                items.add(getString(R.string.more_item_practice));
                PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                        switch (i) {
                            case 0:
                                // Both callbacks reload the app's font settings and re-create the
                                // pages, so bindCard reads the new cached font group.
                                FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().loadFontSettings();
                                        XichuangzhuApplication.getInstance().notifyReady();
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().loadFontSettings();
                                        XichuangzhuApplication.getInstance().notifyReady();
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                    }
                                });
                                FontManager.getInstance().openFontSheetByFlag(QuotesAct.this, false);
                                break;
                            case 1:
                                // Returning here skips the dismiss call, so the sheet stays open;
                                // the same happens in case 2 when no user is logged in.
                                if (currentReview == null) return;
                                // "1" becomes "2" and any other value becomes "1". Only this
                                // activity's field is changed.
                                chineseMode = "1".equals(chineseMode) ? "2" : "1";
                                loadConvertedTexts(!"1".equals(chineseMode));
                                if (adapter != null) adapter.notifyDataSetChanged();
                                break;
                            case 2:
                                if (LCUser.getCurrentUser() == null) {
                                    startActivity(new Intent(QuotesAct.this, LoginActivity.class));
                                    return;
                                }
                                if (currentReview != null) {
                                    String review = currentReview.getQuote();
                                    IntentRouter.openWritingPractice(QuotesAct.this, review, false);
                                }
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            case R.id.quotes_share:
                if (currentReview==null)break;
                // The newline-free quote is written into currentReview, which is the same object
                // held in reviews, so that card is re-rendered without line breaks when its page
                // is next created.
                if (!TextUtils.isEmpty(currentReview.getQuote())) {
                    currentReview.setQuote(currentReview.getQuote().replaceAll("\n", ""));
                }
                ExcerptShareActivity.startExcerptShare(QuotesAct.this,currentReview,true);
                break;
        }
    }

    private void applyRoundCorners(RelativeLayout view) {
        // Gives the card a white background with a 20 dp corner radius and clips its children to
        // the same rounded outline; the outline is never smaller than 1 × 1.
        if (view == null) return;
        int r = ScreenUtils.dpToPx(this, 20);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(getResources().getColor(R.color.colorWhite));
        bg.setCornerRadius(r);
        view.setBackground(bg);
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View v, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), r);
            }
        });
        view.setClipToOutline(true);
    }

    private void openDetail(View v) {
        Intent intent = null;
        // A stored TRANS_LAYOUT value of 2 chooses PoetryDetSecActivity; every other value chooses
        // PoetryDetailAct.
        int style = AppPrefs.getDefaultedInt(QuotesAct.this, "TRANS_LAYOUT");
        if (style == 2) {
            intent = new Intent(QuotesAct.this,PoetryDetSecActivity.class);
        } else {
            intent = new Intent(QuotesAct.this,PoetryDetailAct.class);
        }
        intent.putExtra("workId",workId);
        intent.putExtra("review",currentReview.getQuote());
        startActivity(intent);
    }

    /**
     * Maps a cloud record's "title", "content" and "author" fields and its objectId onto a Review.
     * A null record gives an empty Review.
     */
    public static Review reviewFromObject(LCObject object) {
        Review review = new Review();
        if (object == null) {
            return review;
        }
        review.setTitle(object.getString("title"));
        review.setQuote(object.getString("content"));
        review.setAuthor(object.getString("author"));
        review.setCardId(object.getObjectId());
        return review;
    }

    public static void openFromMyCards(Activity activity, ArrayList<Review> list, int index,
                                       int page, int pageSize) {
        // The list is copied into the static handoff. An index outside the list adds no
        // single-card extra, and onCreate still clamps the index.
        QuotesAct.pendingReviews = list == null ? null : new ArrayList<>(list);
        Review current = list == null || index < 0 || index >= list.size() ? null : list.get(index);
        Intent intent = new Intent(activity, QuotesAct.class);
        intent.putExtra("from", activity.getClass().getSimpleName());
        intent.putExtra(EXTRA_FROM_MY_CARDS, true);
        intent.putExtra(EXTRA_CARD_INDEX, index);
        intent.putExtra(EXTRA_CARD_PAGE_INDEX, page);
        intent.putExtra(EXTRA_CARD_PAGE_SIZE, pageSize);
        if (current != null) {
            intent.putExtra(QuotesAct.class.getSimpleName(), current);
            intent.putExtra("quoteId", current.getCardId());
        }
        activity.startActivity(intent);
    }

    private void loadMoreIfNearEnd(int position) {
        // Fetches only for lists opened from the user's own cards, when at least pageSize cards
        // are held and one of the last two pages is selected. For example, with 15 cards,
        // positions 13 and 14 trigger a fetch.
        if (!fromMyCards || noMore || loading || reviews.size() < pageSize
                || position < reviews.size() - 2) {
            return;
        }
        loadMoreReviews();
    }

    private void loadMoreReviews() {
        // Without a user nothing is fetched, and loading stays false, so a later page change can
        // try again.
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        loading = true;
        int nextPage = page + 1;
        LCQuery<LCObject> query = LCQuery.getQuery("OriginalWork");
        query.limit(pageSize);
        query.skip(page * pageSize);
        query.whereEqualTo("user", LCUser.getCurrentUser());
        query.orderByDescending("createdAt");
        CloudApi.findInBackground(query,new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // loading is cleared first. A null list, as a failed query may give, also sets
                // noMore and ends paging for this screen.
                loading = false;
                if (list == null || list.isEmpty()) {
                    noMore = true;
                    return;
                }
                // page advances only when records arrived, keeping the skip offset in step with
                // the records held.
                page = nextPage;
                int old = reviews.size();
                for (LCObject object : list) {
                    reviews.add(reviewFromObject(object));
                }
                if (adapter != null) {
                    // New pages are added after the existing ones, so positions already shown keep
                    // their index.
                    adapter.notifyDataSetChanged();
                }
                LogUtils.e("QuotesAct loadMore " + old + " -> " + reviews.size());
            }
        });
    }
}
