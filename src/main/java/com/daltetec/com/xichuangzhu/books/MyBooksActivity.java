/*
 * Lists the books the current user has bought, paged through the getBooksByUser cloud function.
 * SmartRefreshLayout drives loading. Pull-to-refresh resets page to 1 and load-more increments it;
 * both then call loadBooks. Its reply either replaces the books list (page 1) or appends to it,
 * and BookListAdapter2 renders that list. An empty result hides the refresh layout and shows a
 * message instead. autoRefresh at startup triggers the first load.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyBooksActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView emptyView;
    private BookListAdapter2 adapter;

    /**
     * Given to BookListAdapter2 at construction. It is changed in place, and notifyDataSetChanged
     * is called after each change.
     */
    private List<Object> books = new ArrayList<>();
    /**
     * The page number is 1-based and is sent as page. pageSize is sent as perPage.
     */
    private int page = 1;
    private int pageSize = 20;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        titleView = findViewById(R.id.header_title_bar);
        titleView.setText(R.string.my_book);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setText("您还未购买书籍");
        initViews();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rvBook);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.rv_book);
        adapter = new BookListAdapter2(this, books);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts a refresh, which calls onRefresh and loads page 1.
        refreshLayout.autoRefresh();
    }

    private void loadBooks () {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("page", page);
        objectMap.put("perPage", pageSize);
        CloudApi.callFunction("getBooksByUser", objectMap, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> objects, LCException e) {
                // A non-empty reply counts as data even if the filtering below removes every
                // entry.
                if (e == null && objects != null && objects.size() > 0) {
                    Iterator<LCObject> iterator = objects.iterator();
                    while (iterator.hasNext()) {
                        LCObject next = iterator.next();
                        // Drops UserBook entries whose book is null, using the iterator so the
                        // list can be changed during the loop.
                        if (next instanceof UserBook && ((UserBook) next).getBook() == null) {
                            iterator.remove();
                            LogUtils.e("remove us book:" + next);
                        }
                    }
                    // Page 1 clears the list before appending, so a refresh replaces the rows;
                    // later pages append.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        books.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    books.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else {
                    // After an error or an empty reply, page 1 just stops the refresh animation.
                    // Any later page is marked as having no more data, which stops further
                    // load-more.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                // Runs after either branch. For example, a first refresh that returns nothing
                // shows the message and hides the list.
                if (books.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page ++;
        loadBooks();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadBooks();
    }
}
