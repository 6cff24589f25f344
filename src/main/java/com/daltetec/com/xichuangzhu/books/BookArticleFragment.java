/*
 * Shows one book article: title, author, body, a section with the article's content under the
 * shared title, a book info card and a buy button. Data comes from the getBookArticleById cloud
 * function, which also reports whether the user has bought the book. initData then calls
 * refreshContent, which rebuilds the text views and selection helpers, and applyFontStyle sizes
 * them from the saved text level and font group. Selected text can start a search, become a quote
 * card after an OriginalWork record is saved, or seed a new note. The host is cast to
 * BookArticleActivity, whose loading dialog and buy dialog are used directly.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionActionListener;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookArticleFragment extends Fragment {

    private TextView bookTitle, bookPress, buyButton;
    private ImageView coverView, bookArrow;
    private FontTextView authorView;
    private ScrollView scrollView;
    private LinearLayout bookInfoLayout;
    private FontTextView titleView;
    private FontTextView bodyView;
    private LinearLayout sectionContainer;
    /**
     * Null until loadArticle's callback fills it; initData and refreshContent return early while
     * it is null.
     */
    private BookArticle article;
    private String articleId;
    private Book book;
    private String key, title;
    /**
     * Body and title each get one helper, while sectionSelection keeps only the last helper made
     * by bindSelectionHelper.
     */
    private SelectableTextHelper bodySelection, titleSelection, sectionSelection;
    /**
     * Section bodies made by addSection, kept so applyFontStyle can resize them; refreshContent
     * clears the list on each call.
     */
    private List<FontTextView> sectionViews = new ArrayList<>();

    /**
     * Borrowed from the host activity rather than owned; it is dismissed when a load reply
     * arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * Controls whether the buy button shows; it is set from the server reply or by setBought after
     * a purchase.
     */
    private boolean bought = false;

    /**
     * Actions for the selection menus of all selectable text. The onCopy slot runs a text search
     * through AigcNavigator rather than copying, and onSearch does nothing.
     */
    SelectionActionListener selectionListener = new SelectionActionListener() {

        @Override
        public void onCopy(CharSequence selectionText) {
            AigcNavigator.searchText(getContext(), selectionText);
        }


        @Override
        public void onSearch(CharSequence selectionText) {
        }

        // Requires login. It saves the selection as an OriginalWork with an empty title, and only
        // when the save succeeds does it open QuotesAct with a Review that carries the author and
        // the quote; a failure shows a retry message.
        @Override
        public void onShare(CharSequence selectionText) {
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            LCObject price = new LCObject("OriginalWork");
            price.put("user", LCUser.getCurrentUser());
            price.put("title", "");
            price.put("content", selectionText);
            price.put("author", article.getOriginAuthor());
            CloudApi.saveObject(price, new SaveCallback() {
                @Override
                public void done(LCException e) {
                    if (null == e) {
                        Review review = new Review();
                        review.setAuthor(article.getOriginAuthor());
                        review.setQuote((String) selectionText);
                        Intent intent = new Intent(getContext(), QuotesAct.class);
                        intent.putExtra(QuotesAct.class.getSimpleName(), review);
                        startActivity(intent);
                    } else {
                        DialogUtils2.showMessageDialog(getContext(), "制作失败，请重试");
                    }
                }
            });
        }

        @Override
        public void onNote(CharSequence selectionText) {
            // Opens the note editor prefilled with the selection and with the article's work, when
            // there is one, under two extra names; the channel id is fixed.
            if (selectionText == null) return;
            Intent intent = new Intent(getContext(), NormalWriteActivity.class);
            if (article.getWorks() != null) {
                intent.putExtra(Works.class.getSimpleName(), article.getWorks().toString());
            }
            intent.putExtra("content", selectionText);
            intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
            if (article.getWorks() != null) {
                intent.putExtra("work", article.getWorks().toString());
            }
            intent.putExtra("showWork", true);
            intent.putExtra("showImg", false);
            intent.putExtra("needImg", false);
            intent.putExtra("needWork", true);
            startActivity(intent);
        }
    };



    private void addSection(String title, CharSequence content) {
        // Inflated with no parent, so the explicit LayoutParams supply the wrap sizes and the 20
        // dp top margin.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.book_article_section_item, null);
        TextView titleView = view.findViewById(R.id.title);
        FontTextView bodyView = view.findViewById(R.id.content);
        titleView.setText(title);
        bodyView.setText(content);
        bindSelectionHelper(bodyView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.dpToPx(getContext(), 20.0F);
        sectionContainer.addView(view, params);
        sectionViews.add(bodyView);
    }

    private void bindSelectionHelper(TextView textView) {
        // Share is turned off for section text, while the body and title helpers keep their
        // defaults.
        sectionSelection = new SelectableTextHelper.Builder(textView)
                .setHighlightColor(getResources().getColor(R.color.mr_media_route_text_color_dark))
                .setHandleColor(getResources().getColor(R.color.colorAccent))
                .setShareEnabled(false)
                .build();
        sectionSelection.setCallback(selectionListener);
    }

    /**
     * Splits on newlines and gives each paragraph its own span with a 100 px first-line indent and
     * 0 for later lines; for example "a\nb" becomes "a" and "b", each with a span, joined by one
     * newline. Null input yields an empty string.
     */
    private CharSequence buildIndentedText(String content) {
        if (content == null) return "";
        String[] paragraphs = content.split("\n");
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        for (int i = 0; i < paragraphs.length; i++) {
            String p = paragraphs[i];
            int start = spannable.length();
            spannable.append(p);
            int end = spannable.length();
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(100, 0);
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // No newline is added after the last paragraph, so the text gains no trailing empty
            // line.
            if (i != paragraphs.length - 1) spannable.append("\n");
        }
        return spannable;
    }

    private void bindBookInfo() {
        bookTitle.setText(book.getTitle());
        ImageLoadUtils.loadImageSimple(book.getCover(), coverView);
        bookPress.setText(book.getPressName() + " • " + book.getArticlesCount() + "篇");
        // The card only gets a click listener when the book has a URL; otherwise the arrow is
        // hidden and taps do nothing.
        if (!TextUtils.isEmpty(book.getBookUrl())) {
            bookInfoLayout.setOnClickListener(v -> openBookIntro(v));
        } else {
            bookArrow.setVisibility(View.GONE);
        }
    }

    private void onBuyClick(View v) {
        // Logs the user in first; the buy dialog belongs to the host activity, hence the cast.
        if (CommonUtils2.checkLoginOrRedirect(getActivity())) {
            BookArticleActivity activity = (BookArticleActivity) getActivity();
            activity.showBuyDialog(book);
        }
    }

    private void openBookIntro(View v) {
        // The book is passed in its toString form.
        startActivity(new Intent(getActivity(), BookIntroActivity.class).putExtra("book", book.toString()));
    }

    /**
     * A work with content is drawn by WorkTextRenderer; otherwise the origin text is shown with
     * carriage returns removed. Kinds other than "shi" get a 90 px first-line indent across the
     * whole text, while "shi" is centred instead. When there is no origin content, the body is
     * left as it was.
     */
    private void bindArticleBody() {
        Works work = article.getWorks();
        if (work != null && work.getContent() != null) {
            WorkTextRenderer.showWork(bodyView, work);
        } else {
            if (article.getOriginContent() == null) return;
            String content = article.getOriginContent().replaceAll("\r", "");
            bodyView.setText(content);
            if (!"shi".equals(article.getWorkKind())) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                LeadingMarginSpan span = new LeadingMarginSpan.Standard(90, 0);
                spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                bodyView.setText(spannable);
            } else {
                bodyView.setGravity(Gravity.CENTER);
            }

        }
    }

    private void initData() {
        // Puts the shared key and title on the article before drawing, then renders at the saved
        // text level and fills the book card.
        if (article == null) return;
        article.setKeyTitle(title);
        article.setKey(key);
        book = article.getBook();
        LogUtils.debug("work==" +article.getWorks());
        refreshContent(-1);
        bindBookInfo();
    }

    private void initView(View view) {
        loadingDialog = ((BookArticleActivity) getActivity()).loadingDialog;
        scrollView = view.findViewById(R.id.scrollView);
        titleView = view.findViewById(R.id.article_title);
        authorView = view.findViewById(R.id.article_author);
        bodyView = view.findViewById(R.id.article_content);
        sectionContainer = view.findViewById(R.id.section_container);
        bookTitle = view.findViewById(R.id.book_title);
        bookPress = view.findViewById(R.id.book_press);
        bookInfoLayout = view.findViewById(R.id.book_info_layout);
        coverView = view.findViewById(R.id.cover);
        bookArrow = view.findViewById(R.id.iv_arrow);
        buyButton = view.findViewById(R.id.buy_btn);
        // Refetches when no article is held or the global playing flag is set. Otherwise it
        // redraws the article kept from an earlier view, since the fragment object can outlive its
        // view inside the pager.
        if (article == null || AppConstants.isPlaying) {
            loadArticle();
        } else {
            initData();
        }
    }

    /**
     * Clears at most one selection, checking body, then title, then the last section; returning
     * true tells the activity to consume the touch.
     */
    public boolean closeSelectionIfShowing() {
        if (bodySelection != null && bodySelection.isMenuShowing()) {
            bodySelection.clearSelection();
            return true;
        }
        if (titleSelection != null && titleSelection.isMenuShowing()) {
            titleSelection.clearSelection();
            return true;
        }
        if (sectionSelection != null && sectionSelection.isMenuShowing()) {
            sectionSelection.clearSelection();
            return true;
        }
        return false;
    }

    public void loadArticle() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", articleId);
        // "tr" is true when the app's text mode is "2". The dialog is dismissed whether or not the
        // call failed, and an error leaves the page unchanged.
        map.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        map.put("key", key);
        CloudApi.callFunction("getBookArticleById", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (e == null) {
                    try {
                        // The reply is expected to be a map holding "article" and "bought"; any
                        // exception while reading or drawing it is caught and only printed.
                        Map map = (Map) o;
                        article = (BookArticle) map.get("article");
                        bought = (Boolean) map.get("bought");
                        initData();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public BookArticle getArticle() {
        return article;
    }

    /**
     * Rebuilds on each call: old sections are removed first so repeated calls do not stack them,
     * and fresh selection helpers replace the earlier ones. A textLevel of -1 means use the saved
     * text size.
     */
    public void refreshContent(int textLevel) {
        if (article == null) return;
        sectionViews.clear();
        sectionContainer.removeAllViews();
        buyButton.setVisibility(bought ? View.GONE : View.VISIBLE);
        titleView.setText(article.getTitle());
        authorView.setText(article.getOriginAuthor());
        bindArticleBody();
        LogUtils.debug("con====" + article.getContent());
        addSection(title, buildIndentedText(article.getContent()));
        // Must run after addSection, because it resizes the views listed in sectionViews.
        applyFontStyle(textLevel);
        buyButton.setOnClickListener(v -> onBuyClick(v));
        bodySelection = new SelectableTextHelper.Builder(bodyView)
                .setHighlightColor(getResources().getColor(R.color.mr_media_route_text_color_dark))
                .setHandleColor(getResources().getColor(R.color.colorAccent))
                .build();
        titleSelection = new SelectableTextHelper.Builder(titleView)
                .setHighlightColor(getResources().getColor(R.color.mr_media_route_text_color_dark))
                .setHandleColor(getResources().getColor(R.color.colorAccent))
                .build();
        bodySelection.setCallback(selectionListener);
        titleSelection.setCallback(selectionListener);
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Margins around the author come from the cached poetry font group when one exists, or else
     * from fixed defaults. A different fixed set is used when the stored group id matches one
     * particular value.
     */
    public void applyFontStyle(int textLevel) {
        // Resolve text level (default from preferences).
        if (textLevel == -1) {
            textLevel = AppPrefs.getDefaultedInt(getActivity(), AppPrefs.poetryTextSize);
        }

        // Default paddings (fall back when no cached font group).
        int paddingTop = 47;
        int paddingBottom = 47;
        int lineSpace = 11;

        // Pull cached poetry font group offsets if available.
        FontGroup fontGroup = FontManager.getCachedPoetryGroup();
        if (fontGroup != null) {
            paddingTop = fontGroup.getAuthorTop(getActivity());
            paddingBottom = fontGroup.getContentTop(getActivity());
            lineSpace = fontGroup.getIndentLineSpacing();
        } else {
            String fontGroupId = AppPrefs.getString3(getActivity(), "FONT_GROUP_POETRY");
            if ("5bfff9a344d904005f8eaf50".equals(fontGroupId)) {
                paddingTop = -30;
                paddingBottom = -23;
                lineSpace = 11;
            }
        }

        // Apply spacing and margins.
        bodyView.setLineSpacing(lineSpace, 1.2f);
        // The top margin sits above the author line and the bottom margin below it.
        LinearLayout.LayoutParams authorParams = (LinearLayout.LayoutParams) authorView.getLayoutParams();
        authorParams.topMargin = paddingTop;
        authorParams.bottomMargin = paddingBottom;

        // Apply text sizes based on text level.
        int titleFontSize = ScreenUtils.calcPadding(textLevel);
        int bodyFontSize = ScreenUtils.calcSafePadding(textLevel);
        titleView.setTextSize(24 + titleFontSize);
        bodyView.setTextSize(18 + bodyFontSize);
        authorView.setTextSize(18 + bodyFontSize);
        float sectionFontSize = WorkDisplaySettings.getAuxLineHeight(getActivity());
        for (FontTextView sectionView : sectionViews) {
            sectionView.setTextSize(sectionFontSize);
            sectionView.setPoetryTypeface();
        }

        titleView.setPoetryTypeface();
        bodyView.setPoetryTypeface();
        authorView.setPoetryTypeface();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from the pager adapter's getItem; without them articleId, key and
        // title stay null.
        if (getArguments() != null) {
            articleId = getArguments().getString("articleId");
            key = getArguments().getString("key");
            title = getArguments().getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without being attached, since the pager adds the view
        // itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.book_article_fragment, container, false);
        initView(view);
        return view;
    }
}
