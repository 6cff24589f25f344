/*
 * Shows one book article: reads the article id from the fragment arguments, fetches the article
 * and its purchase flag through a cloud function, then fills the HTML body and the book header.
 * The purchase flag decides whether the body is shown in full and selectable, or clipped to 20
 * lines with a buy link. Body text size adds a stored user offset to the cached font group's
 * content size. The host must be a BookArticleActivity, since this fragment reuses that activity's
 * loading dialog.
 */
package com.daltetec.com.xichuangzhu.books;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import com.daltetec.com.xichuangzhu.utils.FontManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class BookArticleFragmentNew extends Fragment {

    private ScrollView book_scroll;
    private FontTextView bookHtml;
    private TextView bookTitle;
    private TextView bookPress;
    private LinearLayout bookLine;
    private ImageView bookIv;
    private TextView bookTag;
    private TextView buyTv;
    private String articleId;

    /**
     * Filled from the server response or by setBought; only initArticle reads it, so a later
     * setBought shows on screen only after initArticle runs again.
     */
    private boolean bought = false;

    private LoadingDialog loadingDialog;

    private Works workItem;
    private BookArticle bookArticle;
    private Book book;

    public BookArticleFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getString("articleId");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.artical_book_fragment_new,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The cast throws ClassCastException under any other host; the shared dialog is dismissed
        // in getArticle's callback on both success and failure.
        loadingDialog = ((BookArticleActivity) getActivity()).loadingDialog;

        book_scroll = view.findViewById(R.id.book_scroll);

        bookTag = view.findViewById(R.id.book_tag);
        bookTitle = view.findViewById(R.id.b_title);
        bookPress = view.findViewById(R.id.b_press);
        bookLine = view.findViewById(R.id.bookLine);
        bookIv = view.findViewById(R.id.b_cover);
        buyTv = view.findViewById(R.id.book_pay);
        bookHtml = view.findViewById(R.id.book_html);
        // With no article held yet, or when Constant.hasBuyBook is set, the article is fetched
        // again so the purchase state is current; otherwise a recreated view is refilled from the
        // held fields without a network call.
        if(bookArticle == null || Constant.hasBuyBook){
            getArticle();
        }else {
            initData();
        }
    }

    private void getArticle() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", articleId);
        AVCloudApiUtils.rpcFunctionInBackground("getBookArticleById", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                if (e == null) {
                    try {
                        // The response must be a map holding "article" as a BookArticle and
                        // "bought" as a boolean; a wrong type, or a missing "bought" that fails
                        // unboxing, is caught and only logged, leaving the view empty.
                        Map<String, Object> objectMap = (Map<String, Object>) object;
                        bookArticle = (BookArticle) objectMap.get("article");
                        bought = (boolean) objectMap.get("bought");
                        initData();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
   }

   private void initData(){
       if(bookArticle == null){
           return;
       }
       workItem = bookArticle.getWorks();
       book = bookArticle.getBook();
       // -1 makes updateText use the stored size preference instead of a passed offset.
       initArticle(-1);
       initBook();
   }
    public void setBought(boolean bought) {
        this.bought = bought;
    }
    /**
     * parameter is a text size offset, or -1 to read the stored preference.
     */
    public void initArticle(int parameter) {
        if (bookArticle == null) {
            return;
        }
        buyTv.setVisibility(bought?View.GONE:View.VISIBLE);
        // The buy link opens the book intro only when Utils.hasLogin reports a login; nothing
        // happens otherwise.
        buyTv.setOnClickListener(v -> {
            if(Utils.hasLogin(getActivity())){
                startActivity(new Intent(getActivity(), BookIntroActivity.class)
                        .putExtra("book", book.toString()));
            }

        });
        if(bought){
            bookHtml.setMaxLines(Integer.MAX_VALUE);
            bookHtml.setTextIsSelectable(true);
        }else{
            bookHtml.setMaxLines(20);
            bookHtml.setEllipsize(TextUtils.TruncateAt.END);
            bookHtml.setTextIsSelectable(false);
        }
        String html = bookArticle.getHtml();
        if(!TextUtils.isEmpty(html)){
            // Anchor tags become spans, so links render as plain text: "<a href=x>note</a>"
            // becomes "<span href=x>note</span>".
            html = html.replaceAll("<a","<span").replaceAll("a>","span>");
            bookHtml.setText(Html.fromHtml(html));
        }
        updateText(parameter);
    }


    private void initBook() {
        bookTag.setVisibility(View.VISIBLE);
        bookLine.setVisibility(View.VISIBLE);
        bookTitle.setText(book.getTitle());
        ImageLoadUtils.loadImage(book.getCover(), bookIv);
        bookPress.setText(book.getPressName());
        bookLine.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), BookIntroActivity.class)
                    .putExtra("book", book.toString()));
        });

    }

    /**
     * Example: pre of -1 with a stored offset of 2 and no cached font group gives 2 + 18 - 3 = 17;
     * a font group with content size 20 gives 19.
     */
    private void updateText(int pre) {
        if (pre == -1) {
            pre = SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE);
        }
        int contentSize = 18;
        FontGroup fontGroup = FontManager.getCachedFontGroup();
        if(fontGroup != null){
            contentSize = fontGroup.getContentSize();
        }

        bookHtml.setTextSize(pre + contentSize  - 3);
        bookHtml.setPoetryTypeface();

    }
}
