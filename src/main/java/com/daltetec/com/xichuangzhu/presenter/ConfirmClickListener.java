/*
 * Confirm-button handler for the date layout; it delivers the current date selection to the caller
 * and then closes the picker along with its hosting sheet.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final PickerViewBinder binder;

    ConfirmClickListener(final PickerViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        // returnData comes first so the OnTimeSelectListener from initDatePicker can forward the
        // choice to PickerListener.onDateSelected before the picker closes.
        ProfilePickerPresenter.getDatePicker(this.binder.presenter).returnData();
        ProfilePickerPresenter.getDatePicker(this.binder.presenter).dismiss();

    }
}
