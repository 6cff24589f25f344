/*
 * Dismisses the activity's shared time picker without returning a date when the picker's cancel
 * text is tapped.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PickerBinder binder;

    CancelClickListener(PickerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        CreateTopicActivity.getTimePicker(binder.activity).dismiss();
    }
}
