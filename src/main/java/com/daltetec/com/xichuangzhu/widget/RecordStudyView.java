/*
 * Fills a record card with the signed-in user's study plans, fetched from a cloud function, or
 * shows an empty message instead. bindViews starts the fetch after the base class has bound its
 * views. The asynchronous callback then either renders plan rows into the container or hides it. A
 * header tap opens the plan list after a login check that can redirect.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordStudyView extends RecordBaseView {
    private LinearLayout container;
    public RecordStudyView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.record_study_layout;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.study_title);
    }

    @Override
    protected void onHeaderClick() {
        if(!CommonUtils2.checkLoginOrRedirect(getContext())) return;
        Intent intent = new Intent(getContext(), MyPlanActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * The container must be found before getData, which touches it on both the logged-out path and
     * the loaded path.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        LogUtils.log("RecordDailyView------");
        container = findViewById(R.id.study_container);
        getData();
    }

    private void getData() {
        // A logged-out user gets the empty state without a network call.
        if(!CommonUtils2.isLoggedIn()) {
            container.setVisibility(GONE);
            showMessage("还没有学习计划");
            return;
        }
        // Asks for page 1 with two plans per page.
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perPage", 2);
        CloudApi.callFunction("getStudyPlansByUser", map, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> list, LCException e) {
                // An error, a null list and an empty list all lead to the same empty state.
                if (null == e && null != list && list.size() > 0) {
                    renderPlans(list);
                } else {
                    container.setVisibility(GONE);
                    showMessage("还没有学习计划");
                }
            }
        });
    }

    /**
     * Rebuilds the container from scratch on each call. Only the last row gets the rounded card
     * background and the others get plain white. A one-pixel divider goes between rows but not
     * after the last, so two plans give plan, divider, plan (rounded). The parent is then asked to
     * lay out again because the card's height may have changed.
     */
    private void renderPlans(List<StudyPlan> plans) {
        container.removeAllViews();
        container.setVisibility(VISIBLE);
        for (int i = 0; i < plans.size(); i++) {
            StudyPlan plan = plans.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.plan_item_layout, null);
            if (i  == plans.size() - 1) {
                view.setBackground(getResources().getDrawable(R.drawable.white_card_bg_round));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView nameView = view.findViewById(R.id.planName);
            TextView progressCount = view.findViewById(R.id.progressCount);
            TextView progressDays = view.findViewById(R.id.progressDays);
            TextView finishPer = view.findViewById(R.id.finishPer);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            nameView.setText(plan.getName());
            progressCount.setText(plan.getStudiedCount() + "");
            progressDays.setText(plan.getStudyDays() + "");
            finishPer.setText(plan.getPercent() + "");
            progressBar.setProgress(plan.getPercent());

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The plan travels to the detail screen as its toString() text under the
                    // studyPlan extra.
                    getContext().startActivity(new Intent(getContext(), PlanDetailActivity.class).putExtra("studyPlan", plan.toString()));
                }
            });
            container.addView(view);
            if (i != plans.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.divider_color2));
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                container.addView(divider, divParams);
            }
        }
        requestParentLayout();
    }
}
