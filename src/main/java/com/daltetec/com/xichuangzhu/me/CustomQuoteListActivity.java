/*
 * Shows the current user's CustomQuote records whose workId is 0, newest first, 15 per page, in a
 * list with pull-to-refresh and scroll-to-load-more. Refresh sets pageIndex to 1 and load-more
 * increments it before calling loadData. loadData queries that page, and its callback either
 * replaces (page 1) or appends to the recmds list that the adapter also reads, then notifies the
 * adapter. Tapping a row opens QuotesAct with a Review built from that row. The toolbar's add
 * button opens AddQuoteActivity.
 */
package com.daltetec.com.xichuangzhu.me;

import com.valdafen.commonlib.api.CloudApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CustomQuoteListActivity extends MyBaseActivity {
    private PtrFrameLayout mPtrFrameLayout;
    private CustomQuoteAdapter customQuoteAdapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll.
     * Reassigning the field would leave the adapter showing the old list.
     */
    private List<LCObject> recmds = new ArrayList<>();
    /**
     * One-based page counter. loadData's callback reads this field rather than its argument, both
     * to choose replace versus append and to roll back a page that returned nothing.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private ListView recmdsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView appTitle = findViewById(R.id.tv_title_txt);
        appTitle.setText(getString(R.string.record));
        ImageButton addBtn = findViewById(R.id.btn_write_comment);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setImageResource(R.mipmap.frag_review_head_share_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomQuoteListActivity.this, AddQuoteActivity.class));
            }
        });

    }

    private void initViews() {
        recmdsListView = findViewById(R.id.list_view);
        recmdsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The quote string fills both quote fields of the Review. The "from" extra tells
                // QuotesAct which screen opened it.
                Review review = new Review();
                LCObject itemData = (LCObject) parent.getAdapter().getItem(position);
                review.setAuthor(itemData.getString("author"));
                review.setQuote(itemData.getString("quote"));
                review.setQuote_tr(itemData.getString("quote"));
                Intent intent = new Intent(CustomQuoteListActivity.this, QuotesAct.class);
                intent.putExtra("from", CustomQuoteListActivity.class.getSimpleName());
                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                startActivity(intent);
            }
        });

        customQuoteAdapter = new CustomQuoteAdapter(recmds);
        recmdsListView.setAdapter(customQuoteAdapter);

        // 下拉刷新
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms, even when the query returns
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recmdsListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 1;
                loadData(pageIndex, pageSize);
            }
        });

        // 上拉加载
        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The counter is advanced before loading, and the callback steps it back if that
                // page comes back empty or failed.
                ++pageIndex;
                loadData(pageIndex, pageSize);
            }
        });

        // First load on screen creation, with pageIndex still 1.
        loadData(pageIndex, pageSize);
    }

    private void loadData(int pIndex, int pSize) {

        final LCQuery<LCObject> query = LCQuery.getQuery("CustomQuote");
        // Tries the network first and falls back to cached results when the request fails.
        query.setCachePolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pSize);
        // Offset is (page - 1) × size. For example, page 3 with size 15 skips 30 rows and returns
        // rows 31 to 45.
        query.skip((pIndex - 1) * pSize);
        query.whereEqualTo("user", LCUser.getCurrentUser());
        query.whereEqualTo("workId", 0);
        query.orderByDescending("createdAt");
        // 渲染
        CloudApi.find(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // Error, null and empty results all land here. On page 1, only a successful empty
                // result clears the list; an error keeps the items already shown. On a later page,
                // the counter is stepped back, so page 3 coming back empty returns pageIndex to 2
                // and the next scroll asks for page 3 again. An empty result without an error
                // reports no more data.
                if (e != null || list == null || list.isEmpty()) {
                    if (pageIndex == 1) {
                        mPtrFrameLayout.refreshComplete();
                        if (e == null) {
                            recmds.clear();
                            customQuoteAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pageIndex--;
                    }
                    // A failed page leaves more to load, so the next scroll asks again.
                    loadMoreListViewContainer.loadMoreFinish(false, e != null);
                } else {
                    // Clearing only on page 1 lets a refresh replace the list while later pages
                    // append to it.
                    if (pageIndex == 1) {
                        mPtrFrameLayout.refreshComplete();
                        recmds.clear();
                    }
                    recmds.addAll(list);
                    customQuoteAdapter.notifyDataSetChanged();
                    // Any non-empty page reports more data, even one shorter than pageSize. The
                    // next scroll then fetches an empty page, and that ends loading.
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                }
            }
        });
    }

    /**
     * Divides pixels by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest whole number. For example, 100 px at density 3.0 gives 33.33 + 0.5,
     * which truncates to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding as px2dip but uses scaledDensity, which also includes the user's font-size
     * setting.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    /*********************************
     * 自定义摘录列表数据源对象
     */
    class CustomQuoteAdapter extends BaseAdapter {
        /**
         * The same list the activity fills, so getCount and getItem always reflect the latest page
         * loads.
         */
        private List data;

        public CustomQuoteAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, because the rows carry no stable numeric key
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecmdViewHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its two text views
            // in the tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_cust_quote_item, parent, false);
                holder = new RecmdViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecmdViewHolder) convertView.getTag();
            }
            LCObject itemData = (LCObject) data.get(position);
            holder.quote.setText(itemData.getString("quote"));
            holder.author.setText(itemData.getString("author"));
            return convertView;
        }

        /**
         * 避免重复获取控件
         */
        class RecmdViewHolder {
            TextView quote;
            TextView author;

            public RecmdViewHolder(View itemView) {
                quote = itemView.findViewById(R.id.tv_quote);
                author = itemView.findViewById(R.id.tv_author);
            }
        }

    }

}
