/*
 * Shows the signed-in user's study plans in a paged pull-to-refresh list, lets the user drag rows
 * to reorder them or delete them, and sends the new order to a cloud function. The page field
 * drives loadPlans: onRefresh resets it to 1 and onLoadMore increments it. A page-1 result
 * replaces the list, puts a "head" marker at index 0 and records the first plan's showOrder; later
 * pages append. The plans list is shared by the adapter, the drag callback, the delete handler and
 * saveOrder. Cloud callbacks return early once the fragment is detached and otherwise hand their
 * result to the UI thread.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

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
import com.daltetec.com.xichuangzhu.plan.StudyPlanAdapter;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlanFrament extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * One-based number of the page that the next loadPlans call requests.
     */
    private int page=1;
    private int perPage=20;
    private SmartRefreshLayout refreshLayout;
    /**
     * Index 0 holds the "head" string once a first page has loaded, and every later entry is a
     * plan; the adapter is built on this same list.
     */
    private List<Object> plans = new ArrayList<>();
    private StudyPlanAdapter adapter;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private String type="";
    /**
     * Show order of the first plan on page 1, which saveOrder uses as the base when it numbers the
     * reordered rows.
     */
    private int showOrder;
    private ItemTouchHelper itemTouchHelper;
    private List<Object> cachedPlans;

    /**
     * Stores type in the arguments, where onCreateView reads it for the adapter's action text.
     */
    public static MyPlanFrament newInstance(String type) {
        MyPlanFrament fragment = new MyPlanFrament();
        Bundle args = new Bundle();
        args.putString("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the user's three study-count fields, and returns without a request when no user is
     * signed in.
     */
    private void loadUserStats() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        CloudApi.fetchObject(LCUser.getCurrentUser(), "studiedWorksCount,continualStudyDays,studyDays", new GetCallback<LCObject>() {
            @Override
            public void done(LCObject avObject, LCException avException) {
            }
        });
    }
    /**
     * Allows only up and down drags and no swipes, and pins row 0 so the header cannot move.
     */
    ItemTouchHelper.Callback itemTouchCallback=new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            //判断是否为第一个item
            if(viewHolder.getBindingAdapterPosition()==0){
                //不可拖动
                return makeMovementFlags(0,0);
            }else {
                //可以拖动
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,0);
            }
        }

        // Drags start only when the adapter reports onDragStart, which calls startDrag.
        @Override
        public boolean isLongPressDragEnabled() {
            //不可长按拖动
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();
            // Rejects any move that touches the header row or falls outside the list, so the
            // remove and add below always stay in range.
            if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION
                    || fromPosition == 0 || toPosition == 0
                    || fromPosition < 0 || toPosition < 0
                    || fromPosition >= plans.size()
                    || toPosition >= plans.size()) return false;
            // Moving from 3 to 1 takes out the item at 3 and inserts it at 1, so the old items at
            // 1 and 2 shift down to 2 and 3.
            plans.add(toPosition, plans.remove(fromPosition));
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }
    };

    /**
     * Needs rootView already inflated and type already read, because it looks up views and passes
     * type to the adapter.
     */
    private void initView() {
        loadingDialog=new LoadingDialog(getActivity());
        emptyView=rootView.findViewById(R.id.empty_view);
        emptyView.setText("暂无学习计划");
        refreshLayout=rootView.findViewById(R.id.refreshLayout);
        recyclerView=rootView.findViewById(R.id.re_view);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        adapter = new StudyPlanAdapter(getActivity(),plans);
        adapter.setActionText(type);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                0,1));
        recyclerView.setAdapter(adapter);

        // When a cache was set, it is shown at once and page is reset to 1, so the load that
        // follows replaces it with a fresh first page.
        if (cachedPlans != null && !cachedPlans.isEmpty()) {
            plans.addAll(cachedPlans);
            adapter.notifyDataSetChanged();
            page = 1;
            loadUserStats();
            loadPlans();
        } else {
            // autoRefresh triggers onRefresh, which loads page 1.
            refreshLayout.autoRefresh();
        }

        itemTouchHelper=new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setListener(new StudyPlanAdapter.PlanActionListener() {
            @Override
            public void onDragStart(StudyPlanAdapter.PlanViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onItemRemove(int position) {
                // The position comes from the adapter and is assumed to point at a StudyPlan
                // rather than the header string.
                StudyPlan studyPlan = (StudyPlan) plans.get(position);
                CloudApi.deleteObject(studyPlan, new DeleteCallback() {
                    private void handleDeleteResult(LCException e,StudyPlan studyPlan) {
                        if (e == null) {
                            // The index is looked up again because the list may have been
                            // reordered or reloaded while the delete was in flight; if the plan is
                            // gone, no row is removed.
                            int currentPosition = plans.indexOf(studyPlan);
                            if (currentPosition >= 0) {
                                plans.remove(currentPosition);
                                adapter.notifyItemRemoved(currentPosition);
                            }
                            ToastUtils.showMessage("删除成功");
                        } else {
                            ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(getContext(), e, R.string.mypage_nick_fail));
                        }
                    }

                    @Override
                    public void done(LCException e) {
                        // Skips the result once the fragment is detached, since the toast and
                        // requireActivity need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        requireActivity().runOnUiThread(() -> handleDeleteResult(e, studyPlan));
                    }
                });
            }
        });
    }

    /**
     * The header row counts too, so this is true once any first page has loaded.
     */
    public boolean hasPlans()
    {
        return plans.size()>0;
    }

    /**
     * Sends every plan's id with a new show order to reorderStudyPlans, showing the loading dialog
     * until the call returns either way.
     */
    public void saveOrder(){
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> plansList=new ArrayList<>();
        for (int i = 0; i < plans.size(); i++) {
            Object o = plans.get(i);
            // Skips the header string at index 0, along with any other entry that is not an
            // LCObject.
            if (!(o instanceof LCObject)) {
                continue;
            }
            Map<String, Object> plan = new GsonObject();
            plan.put("id", ((LCObject) o).getObjectId());
            LogUtils.log("showOrder=="+showOrder);
            // With showOrder 10, the row at i=1 gets 10 and the row at i=2 gets 9, so the top plan
            // keeps the highest value and each lower row gets one less.
            plan.put("showOrder", showOrder - (i - 1));
            plansList.add(plan);
        }
        params.put("studyPlans",plansList);
        CloudApi.callFunction("reorderStudyPlans", params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> StudyPlans, LCException e) {
                loadingDialog.dismiss();
                if (e != null && isAdded()) {
                    requireActivity().runOnUiThread(() -> ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(getContext(), e, R.string.mypage_nick_fail)));
                }
            }
        });

    }
    /**
     * Pull-to-refresh is turned off while editing, so no reload replaces the list during a drag or
     * a delete.
     */
    public void setEditMode(boolean enable){
        adapter.setEditMode(enable);
        adapter.notifyDataSetChanged();
        if(enable)
        {
            refreshLayout.setEnabled(false);
        }
        else {
            refreshLayout.setEnabled(true);
        }
    }
    /**
     * Null or empty input keeps the earlier cache; it takes effect only if it is set before
     * initView runs.
     */
    public void setCachedPlans(List<Object> plans) {
        if (plans == null || plans.isEmpty()) {
            return;
        }
        cachedPlans = new ArrayList<>(plans);
    }
    /**
     * A shallow copy that includes the header string at index 0.
     */
    public List<Object> getPlansCopy() {
        return new ArrayList<>(plans);
    }
    public void onPlanAdded(Intent data) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // An empty list has no header yet, so a full refresh builds it instead of an insert.
        if(plans.size()==0)
        {
            refreshLayout.autoRefresh();
            return;
        }
        StudyPlan studyPlan= (StudyPlan) CloudApi.parseObject(data.getStringExtra("studyPlan"));
        // The new plan goes at index 1, just below the header.
        plans.add(1,studyPlan);
        adapter.notifyItemInserted(1);
        // Rebinds the rows below the insert, since all of their positions have shifted by one.
        adapter.notifyItemRangeChanged(1, plans.size());
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_my_plan,container,false);
        if(getArguments()!=null)
        {
            // type has to be read before initView because the adapter's action text comes from it.
            type=getArguments().getString("type");
        }
        initView();
        return rootView;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadPlans();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page=1;
        loadUserStats();
        loadPlans();
    }
    /**
     * Does nothing before the view exists, when refreshLayout is still null.
     */
    public void clearPlans() {
        if (refreshLayout == null) {
            return;
        }
        plans.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshLayout.autoRefresh();
    }
    public void loadPlans(){
        Map<String, Object> params = new HashMap<>();
        params.put("page",page);
        params.put("perPage",perPage);
        CloudApi.callFunction("getStudyPlansByUser", params, new FunctionCallback<List<StudyPlan>>() {
            private void handlePlansResult(List<StudyPlan> StudyPlans, LCException e) {
                // A failed call and an empty result are handled the same way.
                if (e == null && StudyPlans != null && StudyPlans.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if(page==1)
                    {
                        // showOrder is taken from the first plan of page 1, which saveOrder uses
                        // as its base.
                        showOrder=StudyPlans.get(0).getShowOrder();
                        refreshLayout.finishRefresh();
                        plans.clear();
                        plans.add("head");
                    }
                    else {
                        refreshLayout.finishLoadMore();
                    }
                    plans.addAll(StudyPlans);
                    adapter.notifyDataSetChanged();
                } else {
                    if(page==1)
                    {
                        refreshLayout.finishRefresh();
                        // The empty view appears only when nothing is shown, so cached plans stay
                        // visible after a failed first load.
                        if (plans.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // On a later page, no results stop further load-more requests.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }

            @Override
            public void done(List<StudyPlan> StudyPlans, LCException e) {
                if (!isAdded()) {
                    return;
                }
                requireActivity().runOnUiThread(() -> handlePlansResult(StudyPlans, e));
            }
        });

    }


}
