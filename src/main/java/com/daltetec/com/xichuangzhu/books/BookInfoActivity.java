/*
 * Shows a book's detail screen: a paged list with the book as the first row, followed by its
 * articles, plus a buy bar. Startup follows one of two paths into initData, which sets bookId and
 * then builds the views: either the book is fetched by id, or it is parsed from the intent. Once
 * the views exist, autoRefresh triggers onRefresh, which resets page and calls loadArticles, while
 * updateBuyState decides whether the buy bar is shown. The items list is shared with the adapter,
 * so each change to it is followed by notifyDataSetChanged.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;

import cloud.CloudUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Book detail screen. The list shows the book as a header followed by paged articles, plus a buy
 * bar while the user has not bought the book. It opens with "bookId" (the book is then loaded from
 * the server) or "book" (a serialized LCObject). A non-empty "bookId" takes precedence.
 */
public class BookInfoActivity extends BookBaseActivity implements OnLoadMoreListener, OnRefreshListener {

    //title
    private TextView titleText;
    private RelativeLayout buyLine;
    private TextView buyText;
    /**
     * Backing list handed to BookAdapter; index 0 holds the Book and later entries hold LCObject
     * articles.
     */
    private List<Object> items = new ArrayList<>();
    //data
    private Book book;
    private BookAdapter adapter;
    private String bookId;
    /**
     * One-based page number sent to getBookAllArticles; onRefresh resets it to 1 and onLoadMore
     * increments it.
     */
    private int page = 1;
    private int perPage = 20;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    //=========================================================
    //                  share
    //=========================================================
    private UMShareAPI shareApi;


    /**
     * Called only after book is non-null, and it overwrites bookId with the book's own object id,
     * so later cloud calls always use the loaded book's id.
     */
    private void initData(){
        titleText = findViewById(R.id.title_text);

        bookId = book.getObjectId();
        setupViews();
    }

    private void checkBoughtBook(){
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // The cloud function's result is cast to boolean; a non-boolean result is caught and
        // printed, and an error (e != null) leaves the bar's visibility unchanged.
        CloudUtils.callFunction("checkDidBoughtBook", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if(e == null){
                    try {
                        boolean hasBought = (boolean)result;
                        if (!hasBought) {
                            buyLine.setVisibility(View.VISIBLE);
                        } else {
                            buyLine.setVisibility(View.GONE);
                        }
                    }catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示购买选项
     */
    private void showBuyOptions() {
        // Of the listener's callbacks, only the one-year purchase starts another screen, passing
        // the book as its string form under "book".
        BookPayDialog dialog = new BookPayDialog(this, book);
        dialog.setPayListener(new BookPayDialog.PayListener() {
            @Override
            public void onBuyYear() {
                // 购买一年
                startActivity(new Intent(BookInfoActivity.this, BookBuyDialog.class)
                    .putExtra("book", book.toString()));
            }

            @Override
            public void onBuyCollection(BookCollection collection) {
            }

            @Override
            public void onBuyAllSeries() {
            }
        });
        dialog.show();
    }

    /**
     * Anonymous users always see the buy bar; logged-in users see it only after the server reports
     * that they have not bought the book.
     */
    private void updateBuyState(){
        if (LCUser.getCurrentUser() != null){
            checkBoughtBook();
        } else {
            buyLine.setVisibility(View.VISIBLE);
        }
    }

    private void loadBook(){
        Map<String, Object> params = new HashMap<>();
        params.put("id", bookId);
        // The callback ignores e and acts only on a non-null book, so a failed fetch leaves the
        // screen without views.
        CloudUtils.callRpc("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, LCException e) {
                if(book != null){
                    BookInfoActivity.this.book = book;
                    initData();
                }
            }
        });
    }

    private void loadArticles(){
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("page", page);
        params.put("perPage", perPage);
        CloudUtils.callRpc("getBookAllArticles", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> avObjects, LCException e) {
                // An empty or failed response adds no articles. On page 1 the existing list is
                // kept, and the book is added if the list is still empty.
                if (e == null && avObjects != null && avObjects.size()>0){
                    // A successful first page rebuilds the list from scratch, with the book
                    // re-inserted at index 0 ahead of the articles, so a pull-to-refresh never
                    // duplicates rows.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                        items.add(0, book);
                    } else {
                        // Later pages append after the existing rows; for example, page 2 with
                        // perPage 20 requests the next batch and adds it behind the first 20
                        // articles.
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else if (page ==1){
                    refreshLayout.finishRefresh();
                    if (items.isEmpty()) {
                        items.add(0, book);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty or failed later page tells the refresh layout that no more data
                    // exists; page keeps its incremented value.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void setupViews(){
        buyLine = findViewById(R.id.buy_line);
        buyText = findViewById(R.id.buy_txt);
        // The bar advertises the one-year price formatted by AppUtils.formatPrice.
        buyText.setText("购买一年 • " + AppUtils.formatPrice(book.getPrice()));
        buyLine.setOnClickListener(v -> {
            // The purchase options open only when requireLogin returns true for this activity.
            if (AppUtils.requireLogin(BookInfoActivity.this)) {
                showBuyOptions();
            }
        });
        refreshLayout = findViewById(R.id.planSwipe);
        recyclerView = findViewById(R.id.planRecycle);
        refreshLayout.setOnLoadMoreListener(BookInfoActivity.this);
        refreshLayout.setOnRefreshListener(BookInfoActivity.this);
        recyclerView = findViewById(R.id.more_recycle);
        adapter = new BookAdapter(BookInfoActivity.this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(BookInfoActivity.this));
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which performs the first article load with page 1.
        refreshLayout.autoRefresh();
        // Runs after buyLine is assigned, since updateBuyState may change the bar's visibility.
        updateBuyState();
    }

    //=========================================================
    //                      share
    //=========================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the share API so that share flows started from this screen can
        // complete.
        if (shareApi != null)
            shareApi.onActivityResult(requestCode, resultCode, data);
    }


//=======================================================================
//                 OnClick
//=======================================================================

    public void onComeBackForFinish(View v) {
        finish();
    }


    //=======================================================================
    //                 Activity Life Cycle
    //=======================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        shareApi = UMShareAPI.get(this);
        // Both extras are read; in the branch below, a non-empty bookId wins over a parsed book.
        book = (Book) LCObject.parseLCObject(getIntent().getStringExtra("book"));
        bookId = getIntent().getStringExtra("bookId");
        // If neither extra yields data, initData never runs and the views stay unbound.
        if (!TextUtils.isEmpty(bookId)) {
            loadBook();
        } else if (book != null) {
            initData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // buyLine is null until setupViews has run, which may happen only after the asynchronous
        // book load, so early resumes skip the check.
        if(buyLine == null){
            return;
        }
        // Re-checking on every later resume refreshes the bar, for example after the user returns
        // from the purchase screen.
        updateBuyState();
    }

    private void showSuccessDialog(String text) {
        SuccessDialog successDialog = new SuccessDialog(BookInfoActivity.this, R.layout.createish_success_dialog, R.id.success_tick, R.id.mask_right,
                R.id.mask_left, R.id.tick_succ, text);
        successDialog.show();
        // The Handler is bound to the calling thread's looper, and it dismisses the dialog after
        // 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.dismiss();
            }
        }, 1500L);
    }

    // 加载更多
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is advanced before the request, so loadArticles sends the next page number.
        page ++;
        loadArticles();
    }

    // 下拉刷新
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes loadArticles take its rebuild branch.
        page = 1;
        loadArticles();
    }
}
