/*
 * Lists the user's study plans under one header row of study totals. Index 0 of the list given to
 * the constructor stands for the header and the rest are StudyPlan objects, so each plan row binds
 * from the same index it has in the list. Edit mode shows a drag handle and remove button and
 * turns off row clicks; those two actions are reported through PlanActionListener. actionText
 * decides whether a row click opens a picker dialog or the plan detail screen.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;

import java.util.List;

/**
 * 打卡计划列表数据
 **/
public class StudyPlanAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean editMode;
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    /**
     * Held by reference as passed in; the header takes index 0, so row positions and list indices
     * are the same.
     */
    private List<Object> plans;

    /**
     * Receives drag starts and remove taps; each call is skipped while the listener is null.
     */
    PlanActionListener listener;
    public interface PlanActionListener {
        void onDragStart(PlanViewHolder holder);
        void onItemRemove(int position);
    }
    private String actionText = "";

    public StudyPlanAdapter(Context context, List<Object> studyPlans) {
        this.context = context;
        this.plans = studyPlans;
    }

    public void setListener(PlanActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; rows show the new mode when they are next bound, while clicks read the
     * flag at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        // The count includes the header slot, so an empty list shows no rows at all, not even the
        // header.
        return plans.size() == 0 ? 0 : plans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a plan.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public void setActionText(String text) {
        this.actionText = text;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).initData();
        } else {
            PlanViewHolder viewHolder = (PlanViewHolder) holder;
            viewHolder.initData(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is passed where a position is expected; since TYPE_HEADER is 0 and TYPE_ITEM is
        // 1, getItemViewType turns 0 into the header type and 1 into the item type, the same as
        // the type given.
        if (getItemViewType(viewType) == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_plan_header, parent, false));
        }
        return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_plan_item, parent, false));
    }

    // 计划
    public class PlanViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView studiedCountView;
        private TextView studyDaysView;
        private TextView percentView;
        private ProgressBar progressBar;
        private ImageView dragHandle;
        private ImageView arrowView;
        private ImageView removeButton;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            studiedCountView = itemView.findViewById(R.id.studiedCount);
            studyDaysView = itemView.findViewById(R.id.studyDays);
            percentView = itemView.findViewById(R.id.percent);
            progressBar = itemView.findViewById(R.id.progressBar);
            dragHandle = itemView.findViewById(R.id.arrow_hold);
            arrowView = itemView.findViewById(R.id.arrow_right);
            removeButton = itemView.findViewById(R.id.button_drop);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) { // 列表编辑状态，点击无效
                        return;
                    }
                    // Ignores a click on a row that has no adapter position or lies past the end
                    // of the list.
                    if (plans == null || getAdapterPosition() == RecyclerView.NO_POSITION || getAdapterPosition() >= plans.size()) {
                        return;
                    }
                    StudyPlan studyPlan = (StudyPlan) plans.get(getAdapterPosition());
                    // With the 补打卡 action a picker dialog opens for this plan; otherwise the
                    // detail screen gets the plan as its toString text under the studyPlan key.
                    if ("补打卡".equals(actionText)) {
                        new StudyPlanPickerDialog(context, studyPlan).show();
                    } else {
                        context.startActivity(new Intent(context, PlanDetailActivity.class).putExtra("studyPlan", studyPlan.toString()));
                    }
                }
            });
        }


        public void initData(int position) {
            if (plans == null || position >= plans.size()) {
                return;
            }
            StudyPlan studyPlan = (StudyPlan) plans.get(position);
            nameView.setText(studyPlan.getName());
            studiedCountView.setText(studyPlan.getStudiedCount()+"");
            studyDaysView.setText(studyPlan.getStudyDays()+"");
            percentView.setText(studyPlan.getPercent()+"");
            // The percent sets both the label and the progress bar.
            progressBar.setProgress(studyPlan.getPercent());

            dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            removeButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The listeners are set again on every bind and replace the old ones; returning false
            // passes the touch on to the handle's normal handling.
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                        listener.onDragStart(PlanViewHolder.this);
                    }
                    return false;
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the current adapter position; the listener does the removing.
                        listener.onItemRemove(getAdapterPosition());
                    }
                }
            });
        }
    }

    // 头布局
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView studiedWorksView;
        private TextView continualDaysView;
        private TextView studyDaysView;
        private ImageView shareButton;

        public HeaderViewHolder(@NonNull View view) {
            super(view);
            studiedWorksView = view.findViewById(R.id.studied_count);
            continualDaysView = view.findViewById(R.id.continual_days);
            studyDaysView = view.findViewById(R.id.study_days);
            shareButton = view.findViewById(R.id.share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PlanShareActivity.class);
                    // The scene transition casts context to Activity, so this button needs the
                    // adapter to be built with an Activity context.
                    context.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation((Activity)context).toBundle());
                }
            });
        }

        /**
         * Shows the locally cached user totals without a refresh; with no logged-in user the views
         * keep their previous text.
         */
        public void initData() {
            LCObject user = LCUser.getCurrentUser();
            if (user == null) {
                return;
            }
            studiedWorksView.setText("" + user.getInt("studiedWorksCount"));
            continualDaysView.setText("" + user.getInt("continualStudyDays"));
            studyDaysView.setText("" + user.getInt("studyDays"));
            shareButton.setColorFilter(context.getResources().getColor(R.color.text_black_gray_five), PorterDuff.Mode.SRC_IN);
        }
    }

}
