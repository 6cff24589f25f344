/*
 * Shows a bottom sheet that opens fully expanded at the screen height minus the status bar, cannot
 * be dragged, and holds a MyPlanFrament that is given the plans passed in from outside. setPlans
 * must be called before the first onViewCreated, because that is the only point where the list
 * reaches the child fragment. After the fragment is recreated, this field starts out null and the
 * restored child is not given it again.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament;

import java.util.List;

public class ReplenishPlansSheet extends BottomSheetDialogFragment {
    private List<Object> plans;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The theme is a fixed resource id, and a tap outside the sheet dismisses it.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), 2132017685);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached, because the dialog adds it to its own sheet
        // container.
        return inflater.inflate(2131560523, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Each early return leaves the sheet at its default size and behavior.
        if (dialog == null) {
            return;
        }
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }

        View parent = (View) bottomSheet.getParent();
        // The parent can still report a height of 0 before its first layout pass, so the screen
        // height is used instead.
        int availableHeight = parent == null ? 0 : parent.getHeight();
        if (availableHeight <= 0) {
            availableHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // The status bar height is looked up by name in the platform resources. If the lookup
        // fails, the id is 0 and nothing is subtracted, so a 2400 px screen with a 96 px bar gives
        // a 2304 px sheet.
        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = statusBarResId > 0 ? getResources().getDimensionPixelSize(statusBarResId) : 0;

        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        // Math.max keeps the height from going negative if the status bar is taller than the
        // available space.
        params.height = Math.max(0, availableHeight - statusBarHeight);
        bottomSheet.setLayoutParams(params);
        bottomSheet.setClipToOutline(true);

        // The sheet's first child is stretched so the content fills the enlarged sheet rather than
        // wrapping.
        View content = bottomSheet.getChildCount() > 0 ? bottomSheet.getChildAt(0) : null;
        if (content != null) {
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(contentParams);
        }

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setFitToContents(true);
        // Skipping the collapsed state and asking for the expanded one makes the sheet open at
        // full height. With dragging turned off, it closes only through the buttons, an outside
        // tap or back.
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setDraggable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.replenish_back).setOnClickListener(this::closeSheet);
        view.findViewById(R.id.replenish_close).setOnClickListener(v -> dismiss());

        // The child fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            MyPlanFrament fragment = MyPlanFrament.newInstance("补打卡");
            fragment.setCachedPlans(plans);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.replenish_plan_container, fragment)
                    .commit();
        }
    }

    public void setPlans(List<Object> plans) {
        this.plans = plans;
    }

    private void closeSheet(View view) {
        dismiss();
    }
}
