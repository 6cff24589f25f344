/*
 * Shows a user's studied works on their home page as a list loaded page by page from the
 * getStudyWorkRecordsByUser cloud function. The host must be MyHomePageActivity: its user and
 * mutual-follow flag decide whether the records may be shown, and its SmartRefreshLayout is the
 * one each load finishes. The userId argument must be set before onCreate. The public
 * refreshRecords and loadNextPage restart or continue paging. Page 1 replaces records and later
 * pages append to them, and the adapter reads that list directly.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习记录
 **/
public class StudyRecordFragment extends Fragment {

    private String userId;
    private LCUser currentUser;
    private View rootView;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;

    private RecordAdapter adapter;
    private int page = 1;
    private int perPage = 30;
    private List<StudyPlanWork> records = new ArrayList<>();
    /**
     * Set by refreshVisibility; when false, refresh and load-more finish at once without any
     * request.
     */
    private boolean canShowRecords;

    /**
     * A showState of 0 allows the records and starts loading the current page; any other value
     * hides the list and shows the hint XczUser gives for that state.
     */
    private void refreshVisibility(boolean followedEachOther) {
        int showState = XczUser.checkCanShow(currentUser, XczUser.KEY_STUDY_PRIVACY, followedEachOther);
        LogUtils.e("showState=="+showState);
        if (showState == 0) {
            canShowRecords = true;
            loadRecords();
        } else {
            canShowRecords = false;
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(XczUser.getHintTxt(showState));
        }
    }

    private void initView() {
        // The refresh layout belongs to the host activity; this fragment only finishes its refresh
        // and load-more.
        refreshLayout = ((MyHomePageActivity)getActivity()).refreshLayout;

        emptyView = rootView.findViewById(R.id.emptyView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new RecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by a divider; 20dp is converted to pixels before being passed to
        // DividerDecoration.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), ScreenUtils.dpToPx(getActivity(), 20.0f), 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends userId, the current page and perPage (30) as they are; the page counter is changed
     * only by loadNextPage, refreshRecords and a failed later page, which steps it back.
     */
    private void loadRecords() {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("page", page);
        param.put("perPage", perPage);
        CloudApi.callFunction("getStudyWorkRecordsByUser", param, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> list, LCException e) {
                // An error keeps the shown list so the user can retry; an empty list shows the
                // empty view on page 1 and ends paging on later pages.
                if (e != null) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        // Steps the page back so the next load-more asks for the same page again:
                        // a failed page 3 leaves page at 2, and the next loadNextPage requests 3.
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Page 1 clears the old rows before adding, so a refresh replaces the list
                    // instead of appending to it.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        records.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                    } else {
                        // An empty later page tells the layout that no more data is left; the list
                        // keeps its rows.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * When records are hidden, the footer is told there is nothing more, so it stops asking to
     * load.
     */
    public void loadNextPage() {
        if (!canShowRecords) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            page++;
            loadRecords();
        }
    }

    public void refreshRecords() {
        if (!canShowRecords) {
            refreshLayout.finishRefresh();
        } else {
            // Starting over at page 1 makes the callback clear the old rows.
            page = 1;
            loadRecords();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's user must be read before refreshVisibility, and initView must run first
        // because refreshVisibility touches the views.
        currentUser = ((MyHomePageActivity)getActivity()).user;
        rootView = inflater.inflate(R.layout.layout_study_record_fragment, container, false);
        initView();
        refreshVisibility(((MyHomePageActivity)getActivity()).followedEachOther);
        return rootView;
    }

    // 列表适配器
    private class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Reads the fragment's records list, so changes show only after notifyDataSetChanged.
            return records.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            viewHolder.initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_study_record_item, parent, false));
        }
    }

    // 学习记录
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private TextView planNameView;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            planNameView = itemView.findViewById(R.id.plan_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudyPlanWork work = records.get(getAdapterPosition());
                    if (work != null && work.getWorks() != null) {
                        Intent intent;
                        // The TRANS_LAYOUT preference picks the detail screen: 2 opens
                        // PoetryDetSecActivity and any other value opens PoetryDetailAct; a record
                        // without works does nothing on click.
                        if (AppPrefs.getDefaultedInt(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        // The detail screen gets a from tag set to FragmentLibrary's simple name,
                        // and the works as text under the Works class's simple name.
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), work.getWorks().toString());
                        startActivity(intent);
                    }
                }
            });
        }

        public void initData(int position) {
            StudyPlanWork work = records.get(position);
            Works works = work.getWorks();
            // The title reads as author 《title》, or is empty when the record has no works.
            titleView.setText(works == null ? "" : works.getAuthor() + " 《" + works.getTitle() + "》");
            // The studied time is formatted by DateTimeUtils.formatChineseDate.
            dateView.setText(DateTimeUtils.formatChineseDate(work.getStudiedAt()));
            // The plan name is inside try, so a record whose plan can't be read still shows its
            // title and date; the plan name view is then cleared.
            try {
                planNameView.setText(work.getStudyPlan().getName());
            } catch (Exception e) {
                planNameView.setText("");
                e.printStackTrace();
            }
        }
    }
}
