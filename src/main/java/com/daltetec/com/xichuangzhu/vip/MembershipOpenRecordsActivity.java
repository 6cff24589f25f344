/*
 * Shows the signed-in user's name, avatar and subtitle above a paged list of expense records whose
 * kind is "membership", each shown as a month count and a creation time. Refresh and load-more
 * both call loadRecords with a target size. It fetches pages of the "getExpenseRecords" cloud
 * function one after another, keeping matching records in loadedRecords, until the target is
 * reached, the server runs short or the page cap is hit. applyRecords then copies a prefix of that
 * buffer into displayedRecords, which the adapter reads. refreshCount works as a generation token,
 * so callbacks belonging to an earlier refresh are ignored.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 开通记录：展示开通月数 + 开通时间，
 * 只保留 kind 为 membership 的记录。
 */
public class MembershipOpenRecordsActivity extends XCZBaseFragmentActivity
        implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Used both as the perPage request size and as the amount each load-more adds to the display
     * target.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Once page exceeds this, fetching stops, so one refresh generation makes at most 30 requests.
     */
    private static final int MAX_PAGES = 30;

    /**
     * Always a prefix of loadedRecords; the adapter binds from this list only.
     */
    private final List<ExpenseRecord> displayedRecords = new ArrayList<>();
    /**
     * Membership records fetched in the current generation; because filtering happens client-side,
     * this can hold more records than are displayed.
     */
    private final List<ExpenseRecord> loadedRecords = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecordAdapter adapter;
    /**
     * Bumped on every refresh; requests carry the value they started with and abort when it no
     * longer matches.
     */
    private int refreshCount;
    /**
     * Next 1-based server page to request, reset to 1 on refresh.
     */
    private int page = 1;
    /**
     * Set once the server returns a page shorter than PAGE_SIZE.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_open_records);

        showUserInfo();

        emptyView = findViewById(R.id.recordEmpty);
        refreshLayout = findViewById(R.id.recordRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerView recyclerView = findViewById(R.id.recordRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);

        // Triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh();
    }

    private void showUserInfo() {
        CircleImageView avatar = findViewById(R.id.recordAvatar);
        TextView nameText = findViewById(R.id.recordName);
        TextView subText = findViewById(R.id.recordSubtitle);
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            nameText.setText("游客");
            subText.setText(VipIntroBaseActivity.describeMembership(null));
            ImageLoadUtils.loadImageSimple("http://cdn.example/c3b740afe0edc90abe7e.png", avatar);
            return;
        }
        String username = user.getUsername();
        nameText.setText(TextUtils.isEmpty(username) ? "游客" : username);
        subText.setText(VipIntroBaseActivity.describeMembership(user));
        // Any exception while resolving the avatar URL falls back to the default image instead of
        // leaving the view blank.
        try {
            ImageLoadUtils.loadImageSimple(
                    CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200),
                    avatar);
        } catch (Exception e) {
            ImageLoadUtils.loadImageSimple("http://cdn.example/c3b740afe0edc90abe7e.png", avatar);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Invalidates any fetch chain still in flight from an earlier refresh or load-more.
        refreshCount++;
        refreshLayout.setNoMoreData(false);
        loadedRecords.clear();
        page = 1;
        noMoreData = false;
        // The first screen targets one page, i.e. 15 records.
        loadRecords(refreshCount, PAGE_SIZE, true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raises the target by one page over what is shown, e.g. 15 shown gives a target of 30,
        // possibly served from records already buffered.
        loadRecords(refreshCount, displayedRecords.size() + PAGE_SIZE, false);
    }

    private void loadRecords(final int requestCount, final int targetSize, final boolean refresh) {
        if (requestCount != refreshCount) return;
        // Fetching stops here, e.g. a target of 30 is met once the buffer holds 30 records, or
        // earlier if the server ran out or 30 pages were read.
        if (loadedRecords.size() >= targetSize || noMoreData || page > MAX_PAGES) {
            applyRecords(requestCount, targetSize, refresh);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("perPage", String.valueOf(PAGE_SIZE));
        CloudApi.callFunction(
                "getExpenseRecords",
                params,
                new FunctionCallback<List<ExpenseRecord>>() {
                    @Override
                    public void done(List<ExpenseRecord> result, LCException error) {
                        // Drops results from a superseded generation and avoids touching views of
                        // a closing activity.
                        if (requestCount != refreshCount || isFinishing()) return;
                        // On failure, the buffer and page number are kept, so a retry requests the
                        // same page again; the empty view and toast appear only when a refresh has
                        // nothing to show.
                        if (error != null || result == null) {
                            if (refresh && loadedRecords.isEmpty()) {
                                refreshLayout.finishRefresh(false);
                                emptyView.setVisibility(View.VISIBLE);
                                ToastUtils.showMessage("网络错误");
                            } else if (refresh) {
                                refreshLayout.finishRefresh(false);
                            } else {
                                refreshLayout.finishLoadMore(false);
                            }
                            return;
                        }
                        if (result.isEmpty() || result.size() < PAGE_SIZE) {
                            noMoreData = true;
                        }
                        // A full page may add fewer than 15 records after filtering, so the
                        // recursion below keeps fetching until the target is met.
                        for (ExpenseRecord record : result) {
                            if (record == null) continue;
                            if ("membership".equals(record.getKind())) {
                                loadedRecords.add(record);
                            }
                        }
                        // Example: with a target of 15, page 1 yields 6 matches and page 2 yields
                        // 10, giving 16; the next call stops, shows 15 and keeps one for the next
                        // load-more.
                        page++;
                        loadRecords(requestCount, targetSize, refresh);
                    }
                });
    }

    private void applyRecords(int requestCount, int targetSize, boolean refresh) {
        if (requestCount != refreshCount) return;
        // Clamps to what was actually loaded when the server ran out before the target.
        int visibleSize = Math.min(targetSize, loadedRecords.size());
        displayedRecords.clear();
        displayedRecords.addAll(loadedRecords.subList(0, visibleSize));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(displayedRecords.isEmpty() ? View.VISIBLE : View.GONE);
        // End-of-data is reported only when the server is exhausted and every buffered record is
        // shown; in the 16-loaded, 15-shown case load-more stays enabled.
        boolean hasNoMore = noMoreData && displayedRecords.size() >= loadedRecords.size();
        if (refresh) {
            refreshLayout.finishRefresh();
            // The no-more flag is set after finishing the refresh, because onRefresh cleared it
            // before fetching.
            refreshLayout.setNoMoreData(hasNoMore);
        } else if (hasNoMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    static String formatMonths(int months) {
        // Zero or negative month counts render as a dash.
        if (months <= 0) return "—";
        return months + "个月";
    }

    static String formatDate(Date date) {
        if (date == null) return "—";
        // A new formatter is built on each call, using the device's default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

        @NonNull
        @Override
        public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_membership_open_record, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
            // Positions index displayedRecords, which matches getItemCount.
            ExpenseRecord record = displayedRecords.get(position);
            holder.monthText.setText(formatMonths(record.getMonths()));
            holder.dateText.setText(formatDate(record.getCreatedAt()));
        }

        @Override
        public int getItemCount() {
            return displayedRecords.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            final TextView monthText;
            final TextView dateText;

            RecordViewHolder(@NonNull View itemView) {
                super(itemView);
                monthText = itemView.findViewById(R.id.recordMonth);
                dateText = itemView.findViewById(R.id.recordDate);
            }
        }
    }
}
