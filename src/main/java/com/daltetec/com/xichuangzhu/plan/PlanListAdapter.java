/*
 * Lists the user's study plans below a summary header and offers an edit mode that swaps each
 * row's arrow for a drag handle and a delete button. Position 0 always binds as the header from
 * the current LCUser's counters. Every later position casts its element of plans to StudyPlan, so
 * plans must hold a placeholder at index 0 and StudyPlan objects after it. Drag starts and delete
 * clicks are only forwarded to a caller-set PlanActionListener, because the adapter itself
 * reorders and removes nothing. Outside edit mode, row clicks open PlanDetailActivity.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

public class PlanListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> plans;
    private final int TYPE_HEAD = 0;
    private final int TYPE_ITEM = 1;
    /**
     * This flag is read at bind time and at click time. Rows already on screen keep their old
     * controls until they are rebound after setEditMode.
     */
    private boolean editMode;
    PlanActionListener listener;

    public PlanListAdapter(Context context, List<Object> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public int getItemCount() {
        // Both branches give plans.size(), because the header occupies index 0 of plans rather
        // than being added on top. For example, a placeholder plus three plans gives 4 rows.
        return plans.size() == 0 ? 0 : plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlanHeadHolder) {
            ((PlanHeadHolder) holder).bindHead();
        } else {
            ((PlanItemHolder) holder).bindPlan(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is handed to getItemViewType as if it were a position. Because TYPE_HEAD is 0
        // and TYPE_ITEM is 1, viewType 0 yields a header and 1 yields an item, so both constants
        // must keep these values.
        if (getItemViewType(viewType) == TYPE_HEAD) {
            return new PlanHeadHolder(LayoutInflater.from(context).inflate(R.layout.plan_head_layout, parent, false));
        }
        return new PlanItemHolder(LayoutInflater.from(context).inflate(R.layout.plan_item_layout, parent, false));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(PlanActionListener listener) {
        this.listener = listener;
    }

    class PlanHeadHolder extends RecyclerView.ViewHolder {
        private TextView sizeView;
        private TextView daysView;
        private TextView totalView;
        private ImageView shareView;

        public PlanHeadHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.head_size);
            daysView = itemView.findViewById(R.id.head_days);
            totalView = itemView.findViewById(R.id.head_total);
            shareView = itemView.findViewById(R.id.plan_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Lollipop on, PlanShareActivity opens with a scene transition, which
                    // requires context to be an Activity; older versions start it without one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(new Intent(context, PlanShareActivity.class),
                                ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else {
                        context.startActivity(new Intent(context, PlanShareActivity.class));
                    }
                }
            });
        }

        public void bindHead() {
            // With no logged-in user, the header views keep whatever text they already hold.
            LCObject user = LCUser.getCurrentUser();
            if (user == null) {
                return;
            }
            // Concatenating with "" turns each integer counter into its decimal text.
            sizeView.setText("" + user.getInt("studiedWorksCount"));
            daysView.setText("" + user.getInt("continualStudyDays"));
            totalView.setText("" + user.getInt("studyDays"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is a header, regardless of what plans holds at index 0.
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    public interface PlanActionListener {
        void onDragStart(PlanItemHolder holder);

        void onDeleteClick(int position);
    }

    public class PlanItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView sizeView;
        private TextView daysView;
        private TextView prosView;
        private ProgressBar progressBar;
        private ImageView dragView;
        private ImageView arrowView;
        private ImageView deleteView;

        public PlanItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.plan_name);
            sizeView = itemView.findViewById(R.id.plan_size);
            daysView = itemView.findViewById(R.id.plan_days);
            prosView = itemView.findViewById(R.id.plan_pros);
            progressBar = itemView.findViewById(R.id.plan_progress);
            dragView = itemView.findViewById(R.id.plan_drag);
            arrowView = itemView.findViewById(R.id.plan_arr);
            deleteView = itemView.findViewById(R.id.del_btn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps do nothing in edit mode. Otherwise the plan at the current position
                    // is passed on as its toString() text under "studyPlan".
                    if (editMode) {
                        return;
                    }
                    StudyPlan plan = (StudyPlan) plans.get(getAdapterPosition());
                    context.startActivity(new Intent(context, PlanDetailActivity.class)
                            .putExtra("studyPlan", plan.toString()));
                }
            });
        }

        public void bindPlan(int position) {
            StudyPlan plan = (StudyPlan) plans.get(position);
            nameView.setText(plan.getName());
            sizeView.setText("" + plan.getStudiedCount());
            daysView.setText("" + plan.getStudyDays());
            prosView.setText("" + plan.getPercent());
            // getPercent feeds both the label and the bar, and ProgressBar clamps values outside
            // its range.
            progressBar.setProgress(plan.getPercent());
            dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // These listeners are reattached on every bind so that they refer to this holder. The
            // touch listener reports only ACTION_DOWN and returns false, leaving the event for
            // other handlers.
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The field is copied to a local first, so the null check and the call use
                        // the same reference.
                        PlanActionListener actionListener = listener;
                        if (actionListener != null) {
                            actionListener.onDragStart(PlanItemHolder.this);
                        }
                    }
                    return false;
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlanActionListener actionListener = listener;
                    if (actionListener != null) {
                        // The holder's adapter position matches the index into plans, because the
                        // header is part of that list.
                        actionListener.onDeleteClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
