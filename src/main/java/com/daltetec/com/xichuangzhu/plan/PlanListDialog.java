/*
 * Shows the signed-in user's study plans in a bottom sheet, loads more pages as the list is
 * scrolled to its end, and adds the given work to the plan that is tapped. The constructor runs
 * initViews, which sets up the list and adapter and fetches page 1. The scroll listener and
 * loadPlans share page and loading so only one page is fetched at a time into plans, and the
 * adapter reads that list directly. A row tap calls addWorkToPlan, and the create button passes
 * the work id on to CreatePlanActivity.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListDialog extends BottomSheetDialog {
    private Context context;
    private TextView createButton;
    private RecyclerView recyclerView;
    private PlanAdapter adapter;
    /**
     * Backing list read directly by the adapter; page 1 results replace it and later pages append
     * to it.
     */
    private List<StudyPlan> plans = new ArrayList<>();
    /**
     * Set while a request is in flight so the scroll listener does not start a second fetch.
     */
    private boolean loading = false;
    /**
     * One-based page number sent to the server; the scroll listener raises it and a failed later
     * page lowers it again.
     */
    private int page = 1;
    private int perPage = 10;

    private String workId;
    public PlanListDialog(@NonNull Context context, String workId) {
        super(context);
        this.context = context;
        this.workId = workId;
        initViews();
    }

    /**
     * Sends this dialog's work id and the object id of the plan at the given row to
     * addWorkToStudyPlan. Success toasts and closes the sheet; failure keeps it open and toasts
     * the ErrorMessageUtils text, which falls back to the retry string.
     */
    private void addWorkToPlan(int index) {
        final com.daltetec.com.xichuangzhu.model.StudyPlan studyPlan = plans.get(index);
        CloudApi.callRpc("addWorkToStudyPlan", new HashMap<String, Object>() {{
            put("workId", workId);
            put("studyPlanId", studyPlan.getObjectId());
        }}, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("添加成功");
                    dismiss();

                } else {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(getContext(), e, R.string.action_failed_retry));
                }

            }
        });
    }

    private void loadPlans() {
        // A logged-out user gets no request, so the list stays empty and loading stays false.
        if (!CommonUtils2.isLoggedIn()) return;
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        CloudApi.callRpc("getStudyPlansByUser", params, new FunctionCallback<List<com.daltetec.com.xichuangzhu.model.StudyPlan>>() {
            @Override
            public void done(List<com.daltetec.com.xichuangzhu.model.StudyPlan> result, LCException e) {
                loading = false;
                // An empty page leaves the list unchanged, so the size check in the scroll
                // listener fails and paging stops.
                if (e == null && result != null) {
                    if (result.size() > 0) {
                        if (page == 1) {
                            plans.clear();
                        }
                        plans.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                } else if (e != null) {
                    // Undoes the scroll listener's increment so the same page is requested on the
                    // next scroll to the end; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(getContext(), e, R.string.action_failed_retry));
                }
            }
        });
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.plan_list_dialog_layout, null);
        setContentView(contentView);
        // The parent of the inflated view is the sheet container that BottomSheetDialog supplies,
        // so this lookup must come after setContentView.
        View bottomSheet = (View) contentView.getParent();
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(ScreenUtils.dpToPx(context, 300.0F)); // 初始展开高度为300dp
        createButton = findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePlanActivity();
            }
        });
        recyclerView = findViewById(R.id.list_view);
        recyclerView.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(context, 15.0F), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PlanAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LogUtils.e("scr--" + rv.canScrollVertically(1));
                // Fetches the next page only when idle, at the bottom, and every page so far came
                // back full. With perPage 10, page 1 returning 10 rows gives 10 >= 10, so page 2
                // is requested. If page 2 returns 4 rows, 14 >= 20 fails and paging stops.
                if (!loading && !rv.canScrollVertically(1)
                        && plans.size() >= perPage * page) {
                    page++;
                    loadPlans();
                }

            }
        });
        loadPlans();
    }

    private void openCreatePlanActivity() {
        // The work id travels under the workId extra, and the sheet closes once the activity is
        // started.
        context.startActivity(new Intent(context, CreatePlanActivity.class).putExtra("workId", workId));
        dismiss();
    }


    /**
     * Binds rows straight from the dialog's plans list, so every change to that list needs a
     * notify call.
     */
    private class PlanAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return plans.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PlanViewHolder) holder).initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.plan_list_item_layout, parent, false));
        }
    }

    private class PlanViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView countText;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            countText = itemView.findViewById(R.id.count_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWorkToPlan(getAdapterPosition());
                }
            });
        }

        public void initData(int index) {
            com.daltetec.com.xichuangzhu.model.StudyPlan plan = plans.get(index);
            titleText.setText(plan.getName());
            // Shows the plan name, then its works count followed by a unit suffix.
            countText.setText(plan.getWorksCount() + " 首");
        }
    }
}
