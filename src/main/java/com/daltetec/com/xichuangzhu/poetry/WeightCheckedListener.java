/*
 * Each change of the picker's checkbox flips the lunar-calendar mode regardless of isChecked, then
 * reweights the wheels: the first gets 0.8, the others 1.0 when checked and 1.1 when not.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;
import android.widget.CompoundButton;

class WeightCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final PickerBinder binder;

    WeightCheckedListener(PickerBinder binder, View view) {
        this.binder = binder;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CreateTopicActivity.getTimePicker(binder.activity).setLunarCalendar(!CreateTopicActivity.getTimePicker(binder.activity).isLunarCalendar());
        binder.setChildWeights(view, 0.8f, isChecked ? 1.0f : 1.1f);
    }
}
