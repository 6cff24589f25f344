/*
 * Bottom sheet listing the signed-in user's study plans that include one work, with the user's
 * study totals at the top and links to create or view plans. Plans are fetched in pages from a
 * cloud function into a shared list that the adapter reads. Page 1 is requested at construction,
 * and later pages when the list is scrolled to its end. Rows open a plan's detail screen, or, for
 * an unstudied entry, a check-in confirmation that marks the entry studied and flags a pending
 * sync. Most actions dismiss the sheet before starting the next screen.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.plan.CreatePlanActivity;
import com.daltetec.com.xichuangzhu.plan.DakaConfirmDialog;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPlanSheetDialog extends BottomSheetDialog {
    private RecyclerView planList;
    private List<StudyPlanWork> plans = new ArrayList<>();
    private Works work;
    private Context context;
    private TextView studiedCountView;
    private TextView continualDaysView;
    private TextView studyDaysView;
    private TextView moreView;
    private PlanAdapter adapter;
    /**
     * Set while a page request is in flight, so scrolling cannot start a second one.
     */
    private boolean loading = false;
    /**
     * 1-based page number sent to the server; it also decides whether a result replaces or extends
     * the list.
     */
    private int page = 1;
    private int pageSize = 10;
    private ImageView createPlanIcon;

    private void showDakaDialog(int pos, StudyPlanWork studyPlanWork) {
        // Attaches the sheet's work to the entry under the key "work" before the confirmation
        // dialog receives it.
        studyPlanWork.put("work", work);
        DakaConfirmDialog dialog = new DakaConfirmDialog(context, studyPlanWork);
        dialog.setOnConfirmListener(new DakaConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                studyPlanWork.setStudied(true);
                studyPlanWork.setStudiedAt();
                dialog.dismiss();
                DakaConfirmDialog.createShareDialog(context, studyPlanWork).show();
                AppConstants.pendingSync = true;
            }
        });
        dialog.show();
    }

    private void loadPlans() {
        // Signed-out users get no request at all, and loading stays false.
        if (!CommonUtils2.isLoggedIn()) {
            return;
        }
        loading = true;
        Map<String, Object> params = new HashMap<>();
        if (work == null) {
            return;
        }
        params.put("workId", work.getObjectId());
        params.put("page", page);
        params.put("perPage", pageSize);
        // Page 1 replaces the list; later pages are appended.
        CloudApi.callFunctionForList("getMyStudyPlansByWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> object, LCException e) {
                // Cleared first, so any outcome, an error included, allows the next
                // scroll-triggered load.
                loading = false;
                // A failed or empty response on a later page leaves the list and views as they
                // were; only on page 1 does it swap the list for the create-plan prompt in
                // moreView.
                if (e == null && object != null && object.size() > 0) {
                    if (page == 1) {
                        plans.clear();
                    }
                    plans.addAll(object);
                    adapter.notifyDataSetChanged();
                    planList.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                } else {
                    if (page == 1) {
                        planList.setVisibility(View.GONE);
                        moreView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public StudyPlanSheetDialog(@NonNull Context context, Works work) {
        super(context);
        this.context = context;
        this.work = work;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_study_plan_sheet, null);
        setContentView(view);
        //设置高度
        int height = (int) (CommonUtils2.getScreenHeight(context) * 0.5f);
        View parent = ((View) view.getParent());
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        params.height = height;

        parent.setLayoutParams(params);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setPeekHeight(height);
        // With the collapsed state skipped, dragging the sheet down hides it instead of stopping
        // at the collapsed state.
        behavior.setSkipCollapsed(true);

        studiedCountView = findViewById(R.id.tv_works_count);
        continualDaysView = findViewById(R.id.tv_continual_days);
        studyDaysView = findViewById(R.id.tv_study_days);
        // Totals come from fields on the current user; when nobody is signed in, the views keep
        // their layout text.
        LCObject lcUser = LCUser.getCurrentUser();
        if (lcUser != null) {
            studiedCountView.setText("" + lcUser.getInt("studiedWorksCount"));
            continualDaysView.setText("" + lcUser.getInt("continualStudyDays"));
            studyDaysView.setText("" + lcUser.getInt("studyDays"));
        }
        moreView = findViewById(R.id.tv_more_plans);
        // The last two characters of the prompt are made bold and primary-colored, so its text
        // must have at least two characters or setSpan throws.
        SpannableString spannableString = new SpannableString(moreView.getText());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                moreView.getText().length() - 2, moreView.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary)),
                moreView.getText().length() - 2, moreView.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreView.setText(spannableString);
        findViewById(R.id.plan_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyPlanSheetDialog.this.dismiss();
                context.startActivity(new Intent(context, MyPlanActivity.class));
            }
        });
        createPlanIcon = findViewById(R.id.create_plan);
        createPlanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreatePlan();

            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreatePlan();
            }
        });
        planList = findViewById(R.id.rv_plans);
        planList.addItemDecoration(new DividerDecoration(context,
                ScreenUtils.dpToPx(context, 15), LinearLayout.VERTICAL));
        planList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PlanAdapter();
        planList.setAdapter(adapter);
        // The next page is requested only when no load is running, the list cannot scroll further
        // down and every earlier page came back full. After a full page 1 of 10, size 10 >= 10*1,
        // so page 2 loads; if page 2 returns 4, size 14 < 20 and paging stops.
        planList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.e("scr--" + recyclerView.canScrollVertically(1));
                if (!loading && !recyclerView.canScrollVertically(1)
                        && plans.size() >= pageSize * page) {
                    // page is raised before the request and stays raised even when that page comes
                    // back empty; the size test then fails, which also stops further paging.
                    page++;
                    loadPlans();
                }
            }
        });
        // The first page loads only after the views and adapter exist, since the callback writes
        // to them.
        loadPlans();

    }

    /**
     * Without a work there is no id to pass, so only the dismissal happens.
     */
    private void openCreatePlan() {
        if (work != null) {
            context.startActivity(new Intent(context, CreatePlanActivity.class).putExtra("workId", work.getObjectId()));
        }
        StudyPlanSheetDialog.this.dismiss();
    }

    /**
     * Reads the outer plans list directly, so it must be notified after each change to that list.
     */
    private class PlanAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return plans.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            ((PlanViewHolder) holder).initData(pos);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.work_plan_item_v2, viewGroup, false));
        }
    }

    /**
     * Click listeners are bound once per holder and look up the entry by the holder's current
     * adapter position at click time, since a recycled holder shows different rows.
     */
    private class PlanViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView workTitleView;
        private TextView statusView;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_plan_name);
            workTitleView = itemView.findViewById(R.id.tv_primary_work_name);
            statusView = itemView.findViewById(R.id.tv_daka);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed before the detail screen is launched with the plan's
                    // string form under "studyPlan".
                    StudyPlanSheetDialog.this.dismiss();
                    StudyPlanWork planWork = plans.get(getAbsoluteAdapterPosition());
                    getContext().startActivity(new Intent(getContext(), PlanDetailActivity.class)
                            .putExtra("studyPlan", planWork.getStudyPlan().toString()));
                }
            });
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudyPlanSheetDialog.this.dismiss();
                    StudyPlanWork planWork = plans.get(getAbsoluteAdapterPosition());
                    // Entries already studied go to the plan detail; others open the check-in
                    // confirmation.
                    if (planWork.getStudied()) {
                        getContext().startActivity(new Intent(getContext(), PlanDetailActivity.class)
                                .putExtra("studyPlan", planWork.getStudyPlan().toString()));
                    } else {
                        showDakaDialog(getAbsoluteAdapterPosition(), planWork);
                    }

                }
            });
        }

        public void initData(int pos) {
            StudyPlanWork planWork = plans.get(pos);
            StudyPlan studyPlan = planWork.getStudyPlan();
            nameView.setText(studyPlan.getName());
            // Every row shows the sheet's own work title, not a title taken from the plan entry.
            workTitleView.setText(work.getTitle());
            // The selected state and the label both follow the studied flag, so a recycled holder
            // is reset either way.
            if (planWork.getStudied()) {
                statusView.setSelected(true);
                statusView.setText("已打卡");
            } else {
                statusView.setSelected(false);
                statusView.setText("打卡");
            }
        }
    }

}
