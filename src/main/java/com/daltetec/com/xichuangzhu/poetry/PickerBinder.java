/*
 * Supplies the time picker's custom layout and wires its controls. The confirm and cancel texts
 * get ConfirmClickListener and CancelClickListener, and the snap checkbox gets
 * WeightCheckedListener together with the picker view. Each listener reaches the picker through
 * the activity held here and CreateTopicActivity.getTimePicker, and setChildWeights resizes the
 * wheel columns for WeightCheckedListener.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.daltetec.com.xichuangzhu.R;

class PickerBinder implements CustomListener {
    final CreateTopicActivity activity;

    PickerBinder(CreateTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void customLayout(View view) {
        TextView confirmButton = view.findViewById(R.id.confirm_text);
        TextView cancelButton = view.findViewById(R.id.cancel_text);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        CheckBox checkBox = view.findViewById(R.id.cb_time_snap);
        checkBox.setOnCheckedChangeListener(new WeightCheckedListener(this, view));
    }

    // 辅助方法：设置子 View 的权重
    void setChildWeights(View pickerView, float firstWeight, float otherWeight) {
        // Gives the first wheel in the timepicker container firstWeight and every later one
        // otherWeight; each child must use LinearLayout.LayoutParams or the cast throws.
        ViewGroup wheelContainer = pickerView.findViewById(R.id.timepicker);
        View firstChildView = wheelContainer.getChildAt(0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstChildView.getLayoutParams();
        layoutParams.weight = firstWeight;
        firstChildView.setLayoutParams(layoutParams);
        for (int i = 1; i < wheelContainer.getChildCount(); i++) {
            View childView = wheelContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            params.weight = otherWeight;
            childView.setLayoutParams(params);
        }
    }
}
