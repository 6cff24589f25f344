/*
 * Shows the works of one study plan in a paged, refreshable list. When planType is 0 it loads
 * unstudied works through a cloud function; any other value loads studied works. Every row reads
 * from the shared works list, which the adapter, the drag callback and the click handlers all
 * change in place. page tracks the current page: reloadData and loadNextPage set it, and the load
 * callbacks finish the refresh layout to match. In edit mode each row shows drag and delete
 * handles; saveOrder then sends the current row order, numbered down from maxShowOrder.
 */
package com.daltetec.com.xichuangzhu.plan;

import com.daltetec.com.xichuangzhu.utils.DividerDecoration;

import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.daltetec.com.xichuangzhu.utils.AppState;
import com.daltetec.com.xichuangzhu.utils.BaseListView;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListView extends BaseListView {
    private View rootView;
    private RecyclerView recyclerView;
    private WorkAdapter adapter;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Backing list for the adapter, drag callback and row handlers. Entries may be null, and bind
     * and saveOrder skip those entries.
     */
    private List<StudyPlanWork> works = new ArrayList<>();
    private StudyPlan studyPlan;
    private int planType;
    private boolean hideSubtitle = false;
    private final SmartRefreshLayout refreshLayout;
    /**
     * Page index starting at 1. reloadData resets it to 1, loadNextPage increments it before the
     * request, and onLoadFailed steps it back when a later page fails.
     */
    private int page = 1;
    private int perPage = 30;
    /**
     * Set only from the first item of page 1 of unstudied works; otherwise it keeps its default of
     * 0. saveOrder numbers rows downward from it.
     */
    private int maxShowOrder;
    /**
     * Changed only through setEditMode. While true, row taps and long presses do nothing, and rows
     * show drag and delete handles instead of the check-in button.
     */
    private boolean editMode;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Builds the views, attaches the adapter and drag helper, then loads page 1 right away, so the
     * view starts filling as soon as it is built.
     */
    public PlanListView(@NonNull Context context, StudyPlan studyPlan, int planType, boolean hideSubtitle, final SmartRefreshLayout refreshLayout) {
        this.context = context;
        this.context = context;
        this.studyPlan = studyPlan;
        this.planType = planType;
        this.hideSubtitle = hideSubtitle;
        loadingDialog = new LoadingDialog(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        adapter = new WorkAdapter();
        recyclerView = rootView.findViewById(R.id.topic_rec_view);
        this.refreshLayout = refreshLayout;
        this.emptyView = rootView.findViewById(R.id.empty);
        // Tapping the empty text asks the refresh layout to start a refresh.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setAdapter(adapter);
        // dragCallback is already set here because field initializers run before the constructor
        // body. Long-press drag is off in the callback, so drags start only from the row handle
        // through startDrag.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        LogUtils.print("plan+="+planType);
        // Both branches load page 1; only the unstudied list shows the loading dialog first. Each
        // load callback dismisses the dialog only if it is showing.
        if (planType == 0) {
            loadingDialog.show();
            reloadData();
        } else {
            reloadData();
        }

    }

    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback(){

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
            // Removes the dragged entry and reinserts it at the target index. For example, [A,B,C]
            // with A dragged from 0 to 2 becomes [B,C] and then [B,C,A]. The new order stays local
            // until saveOrder sends it.
            works.add(target.getAdapterPosition(), works.remove(dragged.getAdapterPosition()));
            adapter.notifyItemMoved(dragged.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed. Swipe flags are 0, so swiping a row does
            // nothing.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

    };
    /**
     * Page 1 replaces the list and later pages append to it. A failed call is reported and leaves
     * the list as it is; a null result is handled the same as an empty one.
     */
    private void loadStudiedWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", page);
        params.put("perPage", perPage);
        // The extra tr=true parameter is sent only when the app's user type string equals "2".
        if ("2".equals(XichuangzhuApplication.getInstance().getUserType())){
            params.put("tr", true);
        }
        CloudApi.callFunction("getStudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> objects, LCException e) {
                // The dialog is dismissed before the result is checked, so it closes on success,
                // on an empty result and on an error.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (e != null) {
                    onLoadFailed(e);
                    return;
                }
                // An empty page 1 hides the list and shows the empty view. The text changes only
                // when nothing has been studied; otherwise the layout's text stays. An empty later
                // page marks the end of the data.
                if (objects == null || objects.isEmpty()) {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if (studyPlan.getStudiedCount() == 0) {
                            emptyView.setText("还没有学习");
                        }
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData(); // 没有更多数据
                    }
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // On page 1 the list is cleared before adding, so a refresh replaces the rows;
                    // later pages append.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                       works.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    works.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadUnstudiedWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", page);
        params.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getUserType())){
            params.put("tr", true);
        }
        CloudApi.callFunction("getUnstudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> objects, LCException e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (e != null) {
                    onLoadFailed(e);
                    return;
                }

                if (objects == null || objects.isEmpty()) {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // The empty view says learning is complete only when the plan's percent is
                        // above 0; otherwise the layout's text stays.
                        if (studyPlan.getPercent() > 0) {
                            emptyView.setText("已完成学习");
                        }
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData(); // 没有更多数据
                    }
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    if (page == 1) {
                        // The first item's showOrder on page 1 becomes the top number that
                        // saveOrder counts down from.
                        maxShowOrder = objects.get(0).getShowOrder();
                        refreshLayout.finishRefresh();
                        works.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    works.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Counts null entries too, so a list holding only nulls still reports true.
     */
    public boolean hasWorks() {
        return works.size() > 0;
    }

    /**
     * Each non-null entry at index i is sent with showOrder = maxShowOrder - i. For example, with
     * maxShowOrder 50 and three works, the orders are 50, 49 and 48. A null entry is skipped but
     * still uses up its index, which leaves a gap. On failure the error is shown as a toast and
     * the local order is kept.
     */
    public void saveOrder() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> mapList = new ArrayList<>();
        for(int i=0; i<works.size(); i++){
            StudyPlanWork work = works.get(i);
            if (work != null){
                GsonObject params1 = new GsonObject();
                params1.put("id", work.getObjectId());
                LogUtils.print("showOrder=="+maxShowOrder);
                // 按当前列表顺序，从最大序号开始依次递减
                params1.put("showOrder", maxShowOrder - i);
                mapList.add(params1);
            }
        }
        params.put("studyPlanWorks", mapList);
        CloudApi.callFunction("reorderStudyPlanWorks", params, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> objects, LCException e) {
                loadingDialog.dismiss();
                if (e != null) {
                    showError(e);
                }
            }
        });
    }

    /**
     * Rebinds every row. The flag only changes unstudied rows, whose subtitle turns into a
     * placeholder.
     */
    public void setHideSubtitle(boolean hideSubtitle) {
        this.hideSubtitle = hideSubtitle;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reloadData() {
        // Resetting to page 1 makes the load callback clear the list and finish a refresh rather
        // than a load-more.
        page = 1;
        if (planType == 0) {
            loadUnstudiedWorks();
        } else {
            loadStudiedWorks();
        }
    }

    @Override
    public void disableLoadMore() {
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void loadNextPage() {
        // The page is incremented before the request. If the request fails, onLoadFailed steps it
        // back so the same page is asked for again next time.
        page++;
        if (planType == 0) {
            loadUnstudiedWorks();
        } else {
            loadStudiedWorks();
        }
    }

    /**
     * Uses a single view type; the item count comes straight from works, nulls included.
     */
    class WorkAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return works == null ? 0 : works.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder creates only WorkViewHolder instances.
            WorkViewHolder holder = (WorkViewHolder) viewHolder;
            holder.bind(i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new WorkViewHolder(LayoutInflater.from(context).inflate(R.layout.plan_work_item, viewGroup, false));
        }
    }

    class WorkViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView dakaView;
        private ImageView dragView;
        private ImageView deleteView;

        public WorkViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.work_title);
            subtitleView = itemView.findViewById(R.id.work_sub_title);
            dakaView = itemView.findViewById(R.id.work_daka);
            dragView = itemView.findViewById(R.id.plan_drag);
            deleteView = itemView.findViewById(R.id.del_btn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) { return; }
                    ArrayList<String> ids = new ArrayList<>();
                    try {
                        int start = 0;
                        int pos = getAdapterPosition();
                        // Collects the local work id of every row that has a work. start becomes
                        // that row's index in ids, not in works. For example, with works [A, null,
                        // C], tapping C at position 2 gives ids [A, C] and start 1. Tapping a null
                        // row points start at the next work after it.
                        for (int j = 0; j < works.size(); j++) {
                            StudyPlanWork item = works.get(j);
                            if (j == pos) { start = ids.size(); }
                            if (item == null || item.getWorks() == null) { continue; }
                            ids.add("" + item.getWorks().getLocalWorkId());
                        }
                        // Any exception thrown while building the ids or opening the list is
                        // caught, and the tap then has no effect.
                        ActivityLauncher.openWorkList(context, ids, start, true, false);
                    } catch (Exception e) {

                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press in both modes; the delete dialog
                    // opens only outside edit mode.
                    if (editMode) { return true; }
                    getOuter().showDeleteDialog(getAdapterPosition());
                    return true;
                }
            });
        }

        /**
         * The check-in listener keeps the position passed here. The delete handle reads the
         * current adapter position when tapped instead.
         */
        public void bind(final int position) {
            final StudyPlanWork work = works.get(position);
            // Rows with a null entry or a null work are cleared and return here.
            if (work == null) { clearRow(); return; }
            final Works poetry = work.getWorks();
            if (poetry == null) { clearRow(); return; }
            titleView.setText(poetry.getTitle());

            // Studied rows show the formatted study time as the subtitle. Unstudied rows show the
            // poem's subtitle, or a placeholder when hideSubtitle is set.
            boolean studied = work.getStudied();
            if (studied) {
                dakaView.setSelected(true);
                dakaView.setText("已打卡");
                subtitleView.setText(DateTimeUtils.format(work.getStudiedAt()));
            } else {
                dakaView.setSelected(false);
                dakaView.setText("打卡");
                if (hideSubtitle) {
                    subtitleView.setText("……");
                } else {
                    subtitleView.setText(poetry.getSubTitle());
                }
            }
            // Edit mode swaps the check-in button for the drag and delete handles.
            dakaView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            dakaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDakaDialog(position, work);
                }
            });
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts on touch-down on the handle. Returning false leaves the event
                    // unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getOuter().startDrag(WorkViewHolder.this);
                    }
                    return false;
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the live adapter position, so the right row is removed even after rows
                    // above it were moved or removed.
                    getOuter().removeWork(getAdapterPosition());
                }
            });
        }

        /**
         * Empties the texts and hides the check-in button, so a recycled view keeps no old title
         * or check-in action.
         */
        private void clearRow() {
            titleView.setText("");
            subtitleView.setText("");
            dakaView.setOnClickListener(null);
            dakaView.setVisibility(View.GONE);
        }

        final PlanListView getOuter() {
            return PlanListView.this;
        }
    }

    /**
     * Offers a single remove option. Choosing it removes the row at the position captured when the
     * long press happened.
     */
    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(context)
            .setItems(new String[]{"移除作品"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeWork(position);
                }
            })
            .show();
    }

    /**
     * When confirmed, the entry is marked studied locally and its row is rebound. A second dialog
     * built from the updated entry is then shown, and AppState.planChanged is set. If the host is
     * a PlanDetailActivity, it is asked to reload the plan from the server.
     */
    private void showDakaDialog(final int position, final StudyPlanWork work) {
        DakaConfirmDialog dialog = new DakaConfirmDialog(context, work);
        dialog.setOnConfirmListener(new DakaConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                work.setStudied(true);
                work.setStudiedAt();
                adapter.notifyItemChanged(position);
                DakaConfirmDialog dialog1 = new DakaConfirmDialog(context, work);
                dialog1.show();
                AppState.planChanged = true;
                if (context instanceof PlanDetailActivity) {
                    ((PlanDetailActivity) context).reloadPlanFromServer();
                }
            }
        });
        dialog.show();
    }

    /**
     * The entry is read at call time and the server call runs first. The local list and adapter
     * change only when the call succeeds, at the same position.
     */
    private void removeWork(final int position) {
        final StudyPlanWork work = works.get(position);
        Map<String, Object> params = new HashMap<String, Object>(){{
            put("studyPlanWorkId", work.getObjectId());
        }};
        CloudApi.callFunction("removeWorkFromStudyPlan", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                // The row is removed locally once the call succeeds.
                if (e != null) {
                    showError(e);
                    return;
                }
                works.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
    }

    private void startDrag(WorkViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Shows the exception message as a short toast.
     */
    private void showError(LCException e) {
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A failed page 1 only ends the refresh as failed. A failed later page also steps page back;
     * for example, if page 3 fails, page returns to 2 and the next loadNextPage asks for 3 again.
     */
    private void onLoadFailed(LCException e) {
        if (page == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            page--;
            refreshLayout.finishLoadMore(false);
        }
        showError(e);
    }

    /**
     * The refresh layout is disabled while editing and enabled again afterward. Every row is
     * rebound so the handles and check-in buttons match the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

}
