/*
 * Cancel-button handler for the date layout; it closes the date picker without reporting a date,
 * and through the picker's dismiss listener it also closes the hosting sheet.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final PickerViewBinder binder;

    CancelClickListener(final PickerViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        ProfilePickerPresenter.getDatePicker(this.binder.presenter).dismiss();
    }
}
