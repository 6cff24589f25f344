/*
 * Lists one kind of wallet record in a pull-to-refresh list, picking the kind from the "type"
 * extra. Both refresh and load-more dispatch on type to one of four loaders. Each loader calls a
 * cloud function with the current page and merges the reply into the shared records list that the
 * adapter displays. The page counter is shared state: onRefresh resets it to 1, onLoadMore
 * advances it before the call, and the loaders use it to decide whether to replace or append rows
 * and which spinner to finish. Type 4 reuses the expense loader but keeps only membership entries,
 * skipping server pages that hold none.
 */
package com.daltetec.com.xichuangzhu.vip;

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
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyRecordActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Record kind from the intent, 0 to 4; it selects both the title and the loader, and any other
     * value leaves the title unset and falls to the recharge loader.
     */
    private int type;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecordAdapter adapter;
    /**
     * Same list instance the adapter was built with, so the loaders change it in place and then
     * notify the adapter; it is never reassigned.
     */
    private List<LCObject> records = new ArrayList<>();
    /**
     * One-based page number sent to the server; it names the page most recently requested, and is
     * stepped back on a failed load-more.
     */
    private int page = 1;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);
        type = getIntent().getIntExtra("type", 0);
        titleView = findViewById(R.id.title);
        switch (type) {
            case 0: // 收入记录
                titleView.setText("收入记录");
                break;
            case 1: // 支出记录
                titleView.setText("支出记录");
                break;
            case 2: // 提现记录
                titleView.setText("提现记录");
                break;
            case 3: // 充值记录
                titleView.setText("充值记录");
                break;
            case 4: // 开通记录
                titleView.setText("开通记录");
                break;
        }
        emptyView = findViewById(R.id.empty_view);
        // Tapping the empty placeholder brings the list back and starts a refresh, which goes
        // through onRefresh and reloads page 1; refreshLayout is read only at click time, after it
        // has been assigned below.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.autoRefresh();
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.record_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, CommonUtils2.dip2px(this, 15.0F), 1));
        adapter = new RecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        // Starts the first load through onRefresh rather than calling a loader directly, so the
        // spinner shows while page 1 is fetched.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advanced before the request so the loader asks for the next page; endFailedPage undoes
        // this if the call fails.
        page++;
        switch (type) {
            case 0: // 收入记录
                loadIncomeRecords();
                break;
            case 1: // 支出记录
            case 4: // 开通记录
                loadExpenseRecords();
                break;
            case 2: // 提现记录
                loadWithdrawRecords();
                break;
            case 3: // 充值记录
            default:
                loadRechargeRecords();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the loader replace the list instead of appending to it.
        page = 1;
        switch (type) {
            case 0: // 收入记录
                loadIncomeRecords();
                break;
            case 1: // 支出记录
            case 4: // 开通记录
                loadExpenseRecords();
                break;
            case 2: // 提现记录
                loadWithdrawRecords();
                break;
            case 3: // 充值记录
            default:
                loadRechargeRecords();
                break;
        }
    }

    // A failed first page ends the refresh; a failed later page steps back so the next scroll asks again.
    private void endFailedPage() {
        if (page == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            page--;
            refreshLayout.finishLoadMore(false);
        }
    }

    // 加载收入记录
    private void loadIncomeRecords() {
        Map map = new HashMap();
        // The page goes as a string, e.g. page 3 is sent as "3".
        map.put("page", page + "");
        CloudApi.callRpcFunction("getIncomeRecords", map,
                new FunctionCallback<List<IncomeRecord>>() {
                    @Override
                    public void done(List<IncomeRecord> incomeRecords, LCException e) {
                        // On error the shown rows stay as they are; endFailedPage only settles the
                        // spinner and the page counter.
                        if (e != null) {
                            endFailedPage();
                            return;
                        }
                        // A null list and an empty list are handled the same way.
                        if (incomeRecords != null && incomeRecords.size() != 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Page 1 replaces whatever is shown and ends the refresh spinner;
                            // later pages append and end the load-more spinner.
                            if (page == 1) {
                                records.clear();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            records.addAll(incomeRecords);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page swaps the list for the empty placeholder; an
                            // empty later page keeps the rows and tells the layout there is
                            // nothing more to load.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    // 加载支出记录
    private void loadExpenseRecords() {
        Map map = new HashMap();
        map.put("page", page + "");
        CloudApi.callRpcFunction("getExpenseRecords", map,
                new FunctionCallback<List<ExpenseRecord>>() {
                    @Override
                    public void done(List<ExpenseRecord> expenseRecords, LCException e) {
                        if (e != null) {
                            endFailedPage();
                            return;
                        }
                        // 开通记录只保留会员类型的支出
                        if (type == 4) {
                            // A null reply stays null and falls to the empty branch. A server
                            // page with no membership entries is skipped and the next page is
                            // requested.
                            if (expenseRecords != null) {
                                List<ExpenseRecord> membershipRecords = new ArrayList<>();
                                for (ExpenseRecord expenseRecord : expenseRecords) {
                                    // Null entries and entries of any other kind are dropped.
                                    if (expenseRecord != null && "membership".equals(expenseRecord.getKind())) {
                                        membershipRecords.add(expenseRecord);
                                    }
                                }
                                // Only a non-empty server page with no membership entries is
                                // skipped; an empty server page falls through to the empty branch
                                // and ends paging.
                                if (membershipRecords.isEmpty() && expenseRecords.size() != 0) {
                                    if (page == 1) {
                                        // Clears the rows of any earlier load and ends the refresh
                                        // spinner, since the follow-up request runs as a later
                                        // page and finishes the load-more spinner instead.
                                        records.clear();
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                    }
                                    // Example: page 1 returns 10 entries, none of kind membership,
                                    // so the list is cleared, page becomes 2 and the request
                                    // repeats; if page 2 holds 1 membership entry, it is appended
                                    // and the load-more spinner finishes. Requests continue this
                                    // way until a page yields membership entries, comes back empty
                                    // or null, or fails.
                                    page++;
                                    loadExpenseRecords();
                                    return;
                                }
                                expenseRecords = membershipRecords;
                            }
                        }
                        // For type 4 this list now holds only membership entries.
                        if (expenseRecords != null && expenseRecords.size() != 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            if (page == 1) {
                                records.clear();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            records.addAll(expenseRecords);
                            adapter.notifyDataSetChanged();
                        } else {
                            // records.isEmpty() covers type 4 when every earlier page was skipped:
                            // page is then above 1 but nothing is shown, so the empty placeholder
                            // appears instead of a no-more-data footer.
                            if (page == 1 || records.isEmpty()) {
                                refreshLayout.finishRefresh();
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    // 加载提现记录
    private void loadWithdrawRecords() {
        // Same flow as the income loader, but rows arrive as plain LCObjects.
        Map map = new HashMap();
        map.put("page", page + "");
        CloudApi.callRpcFunction("getWithdrawRecords", map,
                new FunctionCallback<List<LCObject>>() {
                    @Override
                    public void done(List<LCObject> withdrawRecords, LCException e) {
                        if (e != null) {
                            endFailedPage();
                            return;
                        }
                        if (withdrawRecords != null && withdrawRecords.size() != 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            if (page == 1) {
                                records.clear();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            records.addAll(withdrawRecords);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    // 加载充值记录
    private void loadRechargeRecords() {
        // Same flow as the income loader; it also serves type 3 and any unrecognised type.
        Map map = new HashMap();
        map.put("page", page + "");
        CloudApi.callRpcFunction("getRechargeRecords", map,
                new FunctionCallback<List<RechargeRecord>>() {
                    @Override
                    public void done(List<RechargeRecord> rechargeRecords, LCException e) {
                        if (e != null) {
                            endFailedPage();
                            return;
                        }
                        if (rechargeRecords != null && rechargeRecords.size() != 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            if (page == 1) {
                                records.clear();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            records.addAll(rechargeRecords);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }
}
