/*
 * Shows a store header followed by its products in a list with pull-to-refresh and load-more. A
 * refresh resets page to 1 and fetches the store info. Only when that succeeds does it replace the
 * list with the store and request the first page of products. Load-more raises page and appends
 * the next page of products. The products list is shared with the adapter, so every change is
 * followed by notifyDataSetChanged.
 */
package com.daltetec.com.xichuangzhu.market;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.BannerProductAdapter;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSubjectActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private BannerProductAdapter adapter;
    /**
     * Once loaded, index 0 holds the Store and later entries hold Product objects, which is why
     * the list is typed List<Object>.
     */
    private List<Object> products = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent to the product function; 1 marks a refresh and any higher value marks a
     * load-more.
     */
    private int page = 1;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_subject);
        loadingDialog = new LoadingDialog(this);
        titleView = findViewById(R.id.title_text);
        refreshLayout = this.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new BannerProductAdapter(this, products);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which starts the first load.
        refreshLayout.autoRefresh();
    }

    private void loadStoreInfo() {
        CloudApi.callRpcFunction("getGugongStoreInfo", null, new FunctionCallback<Store>() {
            @Override
            public void done(Store store, LCException e) {
                // On an error or a null store, the refresh ends and no products are requested.
                if (e != null || store == null) {
                    refreshLayout.finishRefresh();
                    return;
                }
                titleView.setText(store.getName());
                // The list is cleared only after a fresh store arrives, so a failed refresh leaves
                // the old list on screen.
                products.clear();
                products.add(store);
                adapter.notifyDataSetChanged();

                loadProducts();
            }
        });
    }

    private void loadProducts() {
        Map<String, Object> params = new HashMap<>();
        // The page is sent as a string, for example "2" for the second page.
        params.put("page", "" + page);
        CloudApi.callRpcFunction("getGugongProducts", params, new FunctionCallback<List<Product>>() {
            @Override
            public void done(List<Product> list, LCException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // An error, a null list or an empty list ends the current gesture: on page 1 the
                // refresh ends, and on a later page load-more is marked as having no more data.
                // For example, page 3 returning an empty list calls finishLoadMoreWithNoMoreData.
                if (e != null || list == null || list.size() <= 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }

                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                // New products are appended after the store and any earlier pages.
                products.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the request, so loadProducts sends the new value.
        page += 1;
        loadProducts();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting page to 1 makes loadProducts end a refresh rather than a load-more.
        page = 1;
        loadStoreInfo();
    }
}
