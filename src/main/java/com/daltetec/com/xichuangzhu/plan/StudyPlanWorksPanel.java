/*
 * Shows the works of one study plan as a paged RecyclerView list inside an inflated panel,
 * fetching 30 per page from cloud functions: unstudied works when listType is 0, studied works for
 * any other value. Loading goes through onError (reset to page 1, which the constructor also
 * calls) and onSuccess (next page). Each load's done handler merges results into the shared
 * studyPlanWorks list, which the adapter, the view holders, dragging, removal and reordering all
 * read or change. Edit mode swaps each row's check-in label for drag and remove handles and
 * disables the refresh control. Drags reorder only the local list, and reorderWorks later sends
 * showOrder values counted down from the first unstudied page's first item.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.gson.GsonObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.TaskCallback;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPlanWorksPanel extends TaskCallback {
    /**
     * Rows of every loaded page in display order. Only a non-empty page 1 clears it, so an empty
     * page 1 hides the list but leaves any older rows in memory.
     */
    private List<StudyPlanWork> studyPlanWorks = new ArrayList<>();
    private WorkListAdapter adapter;
    private TextView emptyView;
    private Context context;
    private final SmartRefreshLayout refreshLayout;
    private int listType;//0 未学 1 已学
    /**
     * showOrder of the first row of the first unstudied page, and reorderWorks counts down from
     * it. Only loadUnstudiedWorks sets it, so for the studied list it keeps its default of 0.
     */
    private int baseShowOrder;
    private View rootView;
    private LoadingDialog loadingDialog; // 加载动画
    private RecyclerView recyclerView;
    private StudyPlan studyPlan;//原作品计划
    /**
     * 1-based page sent to the server. onSuccess increments it before loading, onError resets it
     * to 1, and endFailedPage steps it back after a failed later page.
     */
    private int currentPage = 1; //分页查询 当前页码
    private int pageSize = 30;//分页查询 每页数量
    private boolean editMode;//是否在编辑模式
    private boolean subtitleHidden = false;

    /**
     * 构造方法
     * @param context
     * @param studyPlan 原来的学习计划
     * @param listType 未学 或 已学
     * @param subtitleHidden 是否隐藏副标题
     * @param refreshLayout 刷新控件
     * @param makeupMode 是否为补打模式
     */
    public StudyPlanWorksPanel(@NonNull Context context, StudyPlan studyPlan, int listType, boolean subtitleHidden, SmartRefreshLayout refreshLayout, boolean makeupMode) {
        this.context = context;
        this.makeupMode = makeupMode;
        this.studyPlan = studyPlan;
        this.listType = listType;
        this.subtitleHidden = subtitleHidden;
        loadingDialog = new LoadingDialog(context);
        // Inflated without a parent; the caller places the view from getRootView.
        rootView =  LayoutInflater.from(context).inflate(R.layout.list_study_panel, null);
        adapter = new WorkListAdapter();
        recyclerView = rootView.findViewById(R.id.rv_study_works);
        this.refreshLayout = refreshLayout;
        emptyView = rootView.findViewById(R.id.empty_view);
        // Tapping the empty view starts a pull refresh on the shared refresh control.
        emptyView.setOnClickListener(v -> {
            refreshLayout.autoRefresh();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setAdapter(adapter);
        // dragCallback is a field initializer, so it is already built when the constructor body
        // runs. Drags start only from the row handle through startDrag, since long-press drag is
        // turned off.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        LogUtils.e("plan+="+listType);
        // Only the unstudied list shows the loading dialog; both branches load page 1 through
        // onError.
        if(listType==0){
            loadingDialog.show();
            onError();//先查未学作品
        }else{
            onError();//已学
        }
    }

    public boolean makeupMode;

    private void loadUnstudiedWorks(){
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", currentPage);
        params.put("perPage", pageSize);
        // Text mode "2" adds tr=true to the request; any other mode leaves it out.
        if("2".equals(XichuangzhuApplication.getInstance().getTextMode())){
            params.put("tr", true);
        }
        CloudApi.callFunction("getUnstudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> result, LCException e) {
                // The dialog may not be showing, for example on a later page or in the studied
                // list, so it is dismissed only when visible.
                if ((loadingDialog != null && loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
                if (e != null) {
                    endFailedPage();
                    return;
                }
                // A null result is handled the same as an empty page.
                if (null == result || result.isEmpty()) {
                    //加载完毕
                    if(currentPage==1){//初始
                        // On an empty first page the list is hidden and the empty view shown. The
                        // view's text changes only when the plan's percent is above zero;
                        // otherwise it is left as it was.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if(studyPlan.getPercent()>0) {//已完成了
                            emptyView.setText("已完成学习");
                        }
                        refreshLayout.finishRefresh();//立刻完成此动作
                    }else {//加载更多
                        // An empty later page ends paging by setting the footer to no-more-data,
                        // which onStart clears again.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if(currentPage==1){//初始
                        // The first row of page 1 sets the base for reorderWorks. For example, a
                        // value of 50 here later gives rows the showOrder values 50, 49, 48 and so
                        // on.
                        baseShowOrder = result.get(0).getShowOrder();
                        refreshLayout.finishRefresh();//立刻完成此动作
                        // The list is cleared only after a successful non-empty first page, so a
                        // refresh replaces the old rows instead of appending to them.
                        studyPlanWorks.clear();
                    }else {//加载更多
                        refreshLayout.finishLoadMore();
                    }
                    studyPlanWorks.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Linear scan by objectId that skips null rows and returns NO_POSITION (-1) when nothing
     * matches. workId must be non-null, because equals is called on it.
     */
    private int indexOfWork(String workId) {
        for (int i = 0; i < studyPlanWorks.size(); i++) {
            StudyPlanWork w = studyPlanWorks.get(i);
            if (w == null) continue;
            if (workId.equals(w.getObjectId())) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Builds author《title》 when both are non-empty; for example, author A and title B give A《B》.
     * Otherwise it returns whichever one is present, or the fixed placeholder when neither is.
     */
    private static String formatWorkTitle(Works work) {
        String author = work.getAuthor();
        String title = work.getTitle();
        if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(title)) {
            return author + "《" + title + "》";
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(author)) {
            return author;
        }
        return "无标题";
    }

    /**
     * Untyped adapter over studyPlanWorks. Every row is created as a WorkViewHolder from one
     * layout, so the cast in onBindViewHolder holds.
     */
    class WorkListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (studyPlanWorks == null) {
                return 0;
            }
            return studyPlanWorks.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((WorkViewHolder) holder).initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WorkViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_study_work, parent, false));
        }
    }

    class WorkViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView statusView;//已学、未学的小标签
        private ImageView dragView;
        private ImageView removeView;

        public WorkViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.study_item_title);
            subtitleView = view.findViewById(R.id.study_item_sub_title);
            statusView = view.findViewById(R.id.study_item_status);
            dragView = view.findViewById(R.id.study_item_drag);
            removeView = view.findViewById(R.id.study_work_remove);
            // Ignored in edit mode. Builds the pager's id list from rows that have works, as local
            // work ids turned into strings, then shifts the position down by the number of
            // work-less rows above it. For example, row 3 with one such row above it opens pager
            // index 2. Any exception is swallowed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) return;
                    try {
                        ArrayList<String> workIds = new ArrayList<>();
                        for (StudyPlanWork work : studyPlanWorks) {
                            if(work.getWorks()==null) continue;
                            workIds.add(work.getWorks().getLocalWorkId()+"");
                        }
                        // The binding position can be NO_POSITION while a layout is pending, so it
                        // is range-checked before use.
                        int position = getBindingAdapterPosition();
                        if (position >= 0 && position < studyPlanWorks.size()) {
                            int skipped = 0;
                            for (int i = 0; i < position; i++) {
                                if (studyPlanWorks.get(i).getWorks() == null) skipped++;
                            }
                            IntentRouter.openPoetryPager(context, workIds, position - skipped, true, false);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Consumes every long press. In edit mode nothing more happens; otherwise a one-item
            // remove menu opens for a valid position.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (editMode) return true;
                    int position = getBindingAdapterPosition();
                    if (position >= 0 && position < studyPlanWorks.size()) {
                        showRemoveMenu(position);
                    }
                    return true;
                }
            });
        }

        /**
         * Rows whose item or works are null return early, leaving whatever the recycled view last
         * showed. Studied rows show the done label and the formatted study time. Unstudied rows
         * show the make-up or normal check-in text, plus either the placeholder or the subtitle,
         * depending on subtitleHidden.
         */
        public void initData(int position) {
            StudyPlanWork work = studyPlanWorks.get(position);
            if (work == null) {
                return;
            }
            Works w = work.getWorks();
            if (w == null) {
                return;
            }
            titleView.setText(formatWorkTitle(w));
            if(work.getStudied()){//已学
                statusView.setSelected(true);
                statusView.setText("已打卡");
                subtitleView.setText(DateTimeUtils.formatDayTime(work.getStudiedAt()));
            }else {//未学
                statusView.setSelected(false);
                if(makeupMode) statusView.setText("补打卡");
                else statusView.setText("打卡");
                if(subtitleHidden){
                    subtitleView.setText("……");
                }else{
                    subtitleView.setText(w.getSubTitle());
                }
            }
            // Edit mode hides the status label and shows the drag and remove handles. setEditMode
            // rebinds all rows so this is applied again.
            statusView.setVisibility(!editMode ? View.VISIBLE : View.GONE);
            dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            removeView.setVisibility(!editMode ? View.GONE : View.VISIBLE);

            // Captures the bound item; checkInWork finds its row again through indexOf before
            // refreshing it.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInWork(position, work);
                }
            });

            // Pressing the handle starts a drag at once. Returning false lets the touch event
            // carry on to other handlers.
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startDrag(WorkViewHolder.this);
                    }
                    return false;
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current position rather than the bound one, because dragging can
                    // move rows after binding.
                    int position = getBindingAdapterPosition();
                    if (position >= 0 && position < studyPlanWorks.size()) {
                        StudyPlanWork works = studyPlanWorks.get(position);
                        removeWork(works.getObjectId());
                    }
                }
            });
        }
    }

    public boolean hasWorks() {
        return studyPlanWorks.size() > 0;
    }

    /**
     * Returns a new list of the non-null works in display order, skipping null rows and rows
     * without works.
     */
    public List<Works> collectWorks() {
        List<Works> works = new ArrayList<>();
        for (StudyPlanWork item : studyPlanWorks) {
            Works w = item == null ? null : item.getWorks();
            if (w != null) {
                works.add(w);
            }
        }
        return works;
    }

    /**
     * Sends the in-memory order of the loaded pages only. With base 50 and 4 rows, the showOrder
     * values are 50, 49, 48, 47. The dialog closes whatever the outcome; on failure a message is
     * shown and page 1 is reloaded.
     */
    public void reorderWorks() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> studyPlanWorks1 = new ArrayList<>();
        for (int i = 0; i < studyPlanWorks.size(); i++) {
            StudyPlanWork item = studyPlanWorks.get(i);
            if (item != null) {
                // Null rows are skipped but still use up an index i. With base 50 and a null at
                // index 1, the rows at indices 0 and 2 get 50 and 48.
                Map<String, Object> work = new GsonObject();
                work.put("id", item.getObjectId());
                LogUtils.e("showOrder=="+baseShowOrder);
                work.put("showOrder", baseShowOrder - i);
                studyPlanWorks1.add(work);
            }
        }
        params.put("studyPlanWorks", studyPlanWorks1);

        CloudApi.callFunction("reorderStudyPlanWorks", params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> plans, LCException e) {
                loadingDialog.dismiss();
                // Errors are reported only while the activity is alive, so a finished screen gets
                // no toast or reload.
                if (e != null && AppUtils.isActivityAlive(context)) {
                    Toast.makeText(context, "排序失败", Toast.LENGTH_SHORT).show();
                    onError();
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Same paging flow as loadUnstudiedWorks, but against the studied-works function. Page 1 does
     * not set baseShowOrder, and the empty text changes only when the plan's studied count is
     * zero.
     */
    private void loadStudiedWorks(){
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", currentPage);
        params.put("perPage", pageSize);
        if("2".equals(XichuangzhuApplication.getInstance().getTextMode())){
            params.put("tr", true);
        }
        CloudApi.callFunction("getStudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> result, LCException e) {
                if ((loadingDialog != null && loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
                if (e != null) {
                    endFailedPage();
                    return;
                }
                if (null == result || result.isEmpty()) {
                    //加载完毕
                    if(currentPage==1){//初始
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if(studyPlan.getStudiedCount()==0) {
                            emptyView.setText("还没有学习");
                        }
                        refreshLayout.finishRefresh();//立刻完成此动作
                    }else {//加载更多
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if(currentPage==1){//初始
                        refreshLayout.finishRefresh();//立刻完成此动作
                        studyPlanWorks.clear();
                    }else {//加载更多
                        refreshLayout.finishLoadMore();
                    }
                    studyPlanWorks.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 切换编辑模式，编辑时禁用刷新控件
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if(editMode)
            refreshLayout.setEnabled(false);
        else
            refreshLayout.setEnabled(true);
        // Rebinds every row so the handles and status labels follow the new mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only unstudied rows read this flag, and the full rebind applies it.
     */
    public void setSubtitleHidden(boolean hidden) {
        this.subtitleHidden = hidden;
        adapter.notifyDataSetChanged();
    }

    /**
     * A null plan is ignored and the previous one kept. Later page loads and empty-state checks
     * use the plan set here.
     */
    public void setStudyPlan(StudyPlan plan) {
        if (plan != null) {
            this.studyPlan = plan;
        }
    }

    /**
     * 显示长按菜单，提供移除选项
     */
    private void showRemoveMenu(int position) {
        if (position < 0 || position >= studyPlanWorks.size()) return;
        StudyPlanWork item = studyPlanWorks.get(position);
        // The id is captured now, so the dialog removes this work even if positions change before
        // a choice is made.
        final String workId = item.getObjectId();
        DialogBuilders.createDialogBuilder(context)
                .setItems(new String[]{"移除作品"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < 0) return;
                        removeWork(workId);

                    }
                }).show();
    }

    /**
     * 执行打卡流程
     */
    private void checkInWork(int position, StudyPlanWork work) {
        // In make-up mode an unstudied row opens the make-up dialog and returns. A studied row, or
        // any row outside make-up mode, goes to the confirm dialog.
        if(makeupMode&&!work.getStudied()){//补打卡流程;已经打过卡的话，就不用补了直接显示就好了
            StudyCheckInDialog checkInDialog = new StudyCheckInDialog(context, work.getObjectId());
            checkInDialog.show();
            return;
        }

        DakaConfirmDialog dakaConfirmDialog = new DakaConfirmDialog(context, work, makeupMode);
        dakaConfirmDialog.setOnConfirmListener(new DakaConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {//确认是先打卡，然后分享战报
                // Confirming marks the item studied in place, refreshes its row if it is still
                // listed, shows the share dialog, sets the pending-sync flag and asks a hosting
                // detail activity to reload the plan.
                work.setStudied(true);//本地均更新下
                work.setStudiedAt();
                int index = studyPlanWorks.indexOf(work);
                if (index >= 0) adapter.notifyItemChanged(index);
                DakaConfirmDialog.createShareDialog(context, work).show();
                AppConstants.pendingSync = true;
                if (context instanceof PlanDetailActivity) {
                    ((PlanDetailActivity) context).reloadPlanFromServer();
                }
            }
        });
        dakaConfirmDialog.show();
    }

    /**
     * 远程移除计划中的作品
     */
    private void removeWork(final String workId) {
        // A null id does nothing. On success the row is found again by id rather than by position,
        // since the list may have changed during the call; if the row is gone, a full rebind is
        // done. A failure or a dead activity leaves the list untouched.
        if (workId == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanWorkId", workId);
        CloudApi.callFunction("removeWorkFromStudyPlan", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (!AppUtils.isActivityAlive(context)) return;
                if (e != null) return;
                int index = indexOfWork(workId);
                if (index >= 0) {
                    studyPlanWorks.remove(index);
                    adapter.notifyItemRemoved(index);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 拖拽排序（未学/已学两个列表共用）
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows move only up or down; a swipe flag of zero turns swiping off.
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The list changes before notifyItemMoved, but the holders' adapter positions still
            // hold the old source and target. For example, dragging row 2 onto row 1 removes index
            // 2, inserts it at 1 and then reports a move from 2 to 1. The server learns the new
            // order only through reorderWorks.
            studyPlanWorks.add(target.getAdapterPosition(), studyPlanWorks.remove(viewHolder.getAdapterPosition()));
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };
    private ItemTouchHelper itemTouchHelper;
    private void startDrag(WorkViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onStart() {
        // Clears the no-more-data state so that loading more works again after a list has ended.
        refreshLayout.setNoMoreData(false);
    }

    @Override
    public void onSuccess() {
        // Advances to the next page and loads it for this panel's list type.
        currentPage += 1;
        if(listType==0)
            loadUnstudiedWorks();
        else
            loadStudiedWorks();
    }

    @Override
    public void onError() {
        // Restarts at page 1; a non-empty result replaces the list.
        currentPage = 1;
        if(listType==0)
            loadUnstudiedWorks();
        else
            loadStudiedWorks();
    }

    /** A failed page ends the refresh or load as failed; a later page steps back so the next load asks again. */
    private void endFailedPage() {
        if (currentPage == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            // For example, a failed page 3 sets the counter back to 2, so the next onSuccess asks
            // for page 3 again.
            currentPage -= 1;
            refreshLayout.finishLoadMore(false);
        }
    }
}
