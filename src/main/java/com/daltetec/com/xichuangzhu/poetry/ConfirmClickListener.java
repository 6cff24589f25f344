/*
 * When the picker's confirm text is tapped, calls returnData, which hands the selection to the
 * onTimeSelect callback set in initTimePicker, then dismisses the shared picker.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final PickerBinder binder;

    ConfirmClickListener(PickerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        CreateTopicActivity.getTimePicker(binder.activity).returnData();
        CreateTopicActivity.getTimePicker(binder.activity).dismiss();
    }
}
