/*
 * Shows the signed-in user's study plans in a paged list with pull-to-refresh and load-more.
 * Results come from the cloud function "getStudyPlansByUser". The shared `items` list backs the
 * adapter and holds a "head" string at index 0, followed by plan objects. `page` drives each
 * request: refresh resets it and load-more advances it. Rows can be dragged below the header to
 * reorder them, and `reorderPlans` then sends new showOrder values counted down from the first
 * plan's original value.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

import com.daltetec.com.xichuangzhu.utils.DividerDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.gson.GsonObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanListAdapter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cloud.CloudUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的计划页面
public class MyPlanFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private PlanListAdapter adapter;
    private LoadingDialog loadingDialog;
    private ItemTouchHelper itemTouchHelper;
    /**
     * 1-based page index: onRefresh sets it to 1 and onLoadMore increments it before
     * loadStudyPlans reads it, so page 1 replaces the list while later pages append to it.
     */
    private int page=1;
    private int pageSize=20;
    /**
     * Passed to the adapter's constructor and mutated in place here, so each change must be
     * followed by the matching adapter notify call.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The showOrder of the first plan on page 1, which reorderPlans uses as the top value when
     * renumbering.
     */
    private int firstShowOrder;
    //拖动排序，第一项（头部）不可拖动
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Position 0 is the "head" entry, so it gets no drag or swipe flags.
            if(viewHolder.getAdapterPosition()==0){
                return makeMovementFlags(0, 0);
            }

            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // A drop onto the header leaves the list unchanged, so no plan can move above the head
            // entry.
            if(target.getAdapterPosition()==0){
                return true;
            }
            // The data list is moved before notifying so it matches the adapter; dragging from
            // position 3 to 2 removes index 3 and inserts that plan at index 2.
            items.add(target.getAdapterPosition(), items.remove(viewHolder.getAdapterPosition()));
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());

            // Returning false means ItemTouchHelper does not call onMoved; the move has already
            // been applied above.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        }

        // Long-press dragging is off. Drags start only from the adapter's onDragStart callback.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

    };

    /** 拉取当前用户的学习统计字段 */
    private void fetchUserStats() {
        // With no signed-in user there is nothing to fetch.
        if (LCUser.getCurrentUser() == null) return;
        CloudUtils.fetchWithKeys(LCUser.getCurrentUser(),
                "studiedWorksCount,continualStudyDays,studyDays",
                new GetCallback<LCObject>() {
                    @Override
                    public void done(LCObject obj, LCException e) {
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_plan_frament, container, false);
        initViews();

        return rootView;
    }

    private void initViews(){
        loadingDialog=new LoadingDialog(getActivity());
        emptyText=rootView.findViewById(R.id.empty);
        emptyText.setText("暂无学习计划");
        refreshLayout = rootView.findViewById(R.id.planSwipe);
        recyclerView = rootView.findViewById(R.id.planRecycle);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new PlanListAdapter(getActivity(),items);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.HORIZONTAL,1));
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers onRefresh, which loads page 1 into the now-attached adapter.
        refreshLayout.autoRefresh();
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setListener(new PlanListAdapter.PlanActionListener() {
            @Override
            public void onDragStart(PlanListAdapter.PlanItemHolder holder) {
                itemTouchHelper.startDrag(holder);
            }
            //删除
            @Override
            public void onDeleteClick(int tag) {
                // tag is the adapter position; position 0 is the header string, so the tags
                // expected here are plan rows only.
                StudyPlan plan = (StudyPlan) items.get(tag);
                CloudUtils.delete(plan, new DeleteCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e==null){
                            // Removes by object rather than by index, then reports the removal at
                            // the original position.
                            items.remove(plan);
                            adapter.notifyItemRemoved(tag);
                            ToastUtils.show("删除成功");
                        }else {
                            ToastUtils.show(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page=page+1;
        loadStudyPlans();

    }

    public void loadStudyPlans() {


        Map<String, Object> params = new HashMap<>();
        params.put("page",page);
        params.put("perPage",pageSize);
        CloudUtils.callRpc("getStudyPlansByUser",params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> object, LCException e) {
                // An error, a null result and an empty page are all handled as "no data" in the
                // else branch.
                if(e==null&&object!=null&&object.size()>0){
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    if(page==1){
                        // Page 1 records the top showOrder, clears the list and re-adds the header
                        // placeholder before the plans are appended.
                        firstShowOrder=object.get(0).getShowOrder();
                        refreshLayout.finishRefresh();
                        items.clear();
                        items.add("head");
                    }else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(object);
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty first page swaps the list for the empty text; an empty later page
                    // ends load-more with no-more-data.
                    if(page==1){
                        refreshLayout.finishRefresh();
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);

                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    public boolean hasPlans(){
        // Counts the header too, so this turns true once any non-empty first page has loaded.
        return items.size()>0;
    }

    public void reorderPlans(){
        loadingDialog.show();
        Map<String,Object> params=new HashMap<>();
        List<Map<String,Object>> studyPlans=new ArrayList<>();

        for (int i = 0; i <items.size() ; i++) {
            Object object=items.get(i);
            // Only LCObject entries are sent, which skips the header string; i still counts it, so
            // the first plan at i=1 gets firstShowOrder.
            if(object instanceof LCObject){
                LCObject studyPlan=(LCObject)object;
                Map<String,Object> sortItem=new GsonObject();
                sortItem.put("id",studyPlan.getObjectId());
                LogUtils.log("showOrder=="+firstShowOrder);
                // With firstShowOrder=10 and three plans at indexes 1 to 3, the orders sent are
                // 10, 9 and 8, following the current on-screen order.
                sortItem.put("showOrder",firstShowOrder-(i-1));
                studyPlans.add(sortItem);
            }
        }
        params.put("studyPlans",studyPlans);
        CloudUtils.callRpc("reorderStudyPlans", params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> studyPlans, LCException e) {
                // The dialog is dismissed on both success and failure; the returned list is not
                // applied to items.
                loadingDialog.dismiss();
                if (e!=null){
                    ToastUtils.show(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page=1;
        // Stats and plans are requested independently; neither waits for the other.
        fetchUserStats();
        loadStudyPlans();
    }

    public void refreshPlans(){
        // refreshLayout is null until onCreateView has run, so calls made before then do nothing.
        if (refreshLayout!=null){
            items.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.autoRefresh();
        }
    }

    public void addPlanFromIntent(Intent intent){
        refreshLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // With nothing loaded there is no header yet, so a full reload is done instead of an
        // insert.
        if(items.size()==0){
            refreshLayout.autoRefresh();
        }else {
            // The extra "studyPlan" is parsed into a plan object and placed right under the header
            // at index 1.
            StudyPlan studyPlan= (StudyPlan) CloudUtils.parseAVObject(intent.getStringExtra("studyPlan"));
            items.add(1,studyPlan);
            adapter.notifyItemInserted(1);
            // Rows from position 1 on shift down by one, so they are rebound and their position
            // tags used by onDeleteClick are updated.
            adapter.notifyItemRangeChanged(1,items.size());
        }

    }

    public void setEditMode(boolean f){
       adapter.setEditMode(f);
       adapter.notifyDataSetChanged();
       // Pull-to-refresh and load-more are disabled while editing, so a reload cannot replace
       // items in the middle of a drag.
       if(f){
           refreshLayout.setEnabled(false);
       }else {
           refreshLayout.setEnabled(true);
       }
    }

}
