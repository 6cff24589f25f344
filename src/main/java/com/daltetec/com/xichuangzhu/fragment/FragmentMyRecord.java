/*
 * Shows a fixed pull-to-refresh list of seven record sections, each one a separate widget.
 * initView sets up the SmartRefreshLayout with load-more turned off, gives the RecyclerView bottom
 * padding and attaches the adapter. A refresh sets the adapter again and closes the refresh
 * indicator a second later. RecordAdapter maps each position straight to a view type, so every
 * section gets its own holder from onCreateViewHolder, and binding adds no data.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.widget.RecordActiveView;
import com.daltetec.com.xichuangzhu.widget.RecordBookView;
import com.daltetec.com.xichuangzhu.widget.RecordCollectView;
import com.daltetec.com.xichuangzhu.widget.RecordDailyView;
import com.daltetec.com.xichuangzhu.widget.RecordGeneratorView;
import com.daltetec.com.xichuangzhu.widget.RecordPoetryListView;
import com.daltetec.com.xichuangzhu.widget.RecordStudyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Arrays;
import java.util.List;

public class FragmentMyRecord extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private List<String> tabTitles;
    private RecordAdapter recordAdapter;
    private SmartRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_records, container, false);
        tabTitles = Arrays.asList(getResources().getString(R.string.tab_daily_card), getResources().
                        getString(R.string.my_study_title), getResources().getString(R.string.my_study_title),
                getResources().getString(R.string.today_collect), getResources().getString(R.string.today_create1),
                getResources().getString(R.string.record_party), getResources().getString(R.string.record_poem), getResources().getString(R.string.tab_generator));
        initView();
        return rootView;

    }


    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // A zero finish duration means the footer's finished state shows with no delay; with the
        // lines below, the footer never triggers a load, and only the header's pull-to-refresh is
        // active.
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setFinishDuration(0));
        // Keeps the footer following the content once onRefresh has called
        // finishLoadMoreWithNoMoreData.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        // The call must be qualified: inside the anonymous listener, an unqualified onRefresh()
        // would resolve to the listener's own onRefresh(RefreshLayout) and fail to compile.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                FragmentMyRecord.this.onRefresh();
            }
        });

        recyclerView = rootView.findViewById(R.id.record_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 28dp of bottom padding with clipToPadding off lets the last section scroll clear of the
        // bottom edge, while rows still draw into the padding area during scrolling.
        int bottomPadding = DensityUtils.dp2px(getContext(), 28.0F);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
        recyclerView.setClipToPadding(false);
        recordAdapter = new FragmentMyRecord.RecordAdapter();
        // With a "tab" argument of 0 the list loads here; no adapter is set yet at this point, so
        // loadIfEmpty goes on to onRefresh. Missing arguments or any other tab value skip this
        // step, and bindAdapter below still attaches the adapter.
        if (getArguments() != null && getArguments().getInt("tab") == 0) {
            loadIfEmpty();
        }
        bindAdapter();
    }

    /**
     * 刷新
     */
    private void onRefresh() {
        // Handler() binds to the calling thread's looper, here the main thread, so the indicator
        // closes on the UI thread 1000 ms after the pull; the adapter below is set at once, not
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout == null) {
                    return;
                }
                refreshLayout.finishRefresh(true);
                // Marks that there is no more data, so the footer stays in its end state, which
                // fits load-more being disabled.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }, 1000);
        // Setting the adapter again makes RecyclerView lay out all seven sections afresh from the
        // adapter.
        recyclerView.setAdapter(recordAdapter);
    }

    public void bindAdapter() {
        recyclerView.setAdapter(recordAdapter);
    }



    /**
     * getItemCount fixes the list at seven rows, and getItemViewType returns the position, so
     * positions 0 to 6 map one-to-one to the seven cases in onCreateViewHolder; for example,
     * position 4 builds the poetry list view.
     */
    class RecordAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    RecordDailyView recordDailyView = new RecordDailyView(getContext());
                    viewHolder = (new RecordViewHolder(recordDailyView));
                    break;
                case 1:
                    RecordStudyView recordStudyView = new RecordStudyView(getContext());
                    viewHolder = (new RecordViewHolder(recordStudyView));
                    break;
                case 2:
                    RecordBookView recordBookView = new RecordBookView(getContext());
                    viewHolder = (new RecordViewHolder(recordBookView));
                    break;
                case 3:
                    RecordCollectView recordCollectView = new RecordCollectView(getContext());
                    viewHolder = (new RecordViewHolder(recordCollectView));
                    break;
                case 4:
                    RecordPoetryListView recordPoetryListView = new RecordPoetryListView(getContext());
                    viewHolder = (new RecordViewHolder(recordPoetryListView));
                    break;
                case 5:
                    RecordActiveView recordActiveView = new RecordActiveView(getContext());
                    viewHolder = (new RecordViewHolder(recordActiveView));
                    break;
                case 6:
                    RecordGeneratorView generatorView = new RecordGeneratorView(getContext());
                    viewHolder = (new RecordViewHolder(generatorView));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LogUtils.e("myrecord  onBindViewHolder");
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Refreshes only when the list exists and has no adapter; after initView has finished,
     * bindAdapter has set one, so later calls return without refreshing.
     */
    public void loadIfEmpty() {
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            onRefresh();
        }
    }
}
