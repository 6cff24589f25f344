/*
 * Handles the date layout's checkbox. Each change flips the date picker's lunar-calendar flag,
 * whatever the new checked state is, and then re-weights the picker columns through
 * PickerViewBinder.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.view.View;
import android.widget.CompoundButton;

class WeightToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PickerViewBinder binder;
    final View contentView;

    WeightToggleListener(final PickerViewBinder binder, final View contentView) {
        this.binder = binder;
        this.contentView = contentView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 切换时间选择器的显示模式并调整各列宽度
        ProfilePickerPresenter.getDatePicker(binder.presenter).setLunarCalendar(!ProfilePickerPresenter.getDatePicker(binder.presenter).isLunarCalendar());

        // The first column always gets 0.8. The other columns get 1.0 when checked and 1.1 when
        // unchecked, so unchecking with three columns gives 0.8, 1.1, 1.1.
        float x = 0.8f;
        float y;
        if (isChecked) {
            y = 1.0f;
        } else {
            y = 1.1f;
        }
        PickerViewBinder.applyWeights(binder, this.contentView, x, y);
    }
}
