/*
 * Custom-layout hook for the date picker's layout. It attaches the confirm and cancel click
 * handlers and the checkbox handler. It also lets WeightToggleListener re-weight the picker
 * columns through applyWeights, which delegates to the private setChildWeights.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.daltetec.com.xichuangzhu.R;

class PickerViewBinder implements CustomListener {

    final ProfilePickerPresenter presenter;

    PickerViewBinder(final ProfilePickerPresenter holder) {
        this.presenter = holder;
    }

    /**
     * Static bridge so other classes in the package can reach the private setChildWeights of a
     * given binder.
     */
    static void applyWeights(PickerViewBinder binder, View contentView, float timeWidth, float optionWidth) {
        binder.setChildWeights(contentView, timeWidth, optionWidth);
    }

    @Override
    public void customLayout(View v) {
        final View confirmTv = (TextView) v.findViewById(R.id.confirm);
        TextView cancelTv = v.findViewById(R.id.cancel);

        confirmTv.setOnClickListener(new ConfirmClickListener(this));
        cancelTv.setOnClickListener(new CancelClickListener(this));

        final CheckBox cb = v.findViewById(R.id.cb);
        // The listener keeps the inflated root v, because setChildWeights later looks up the
        // picker columns from it.
        cb.setOnCheckedChangeListener(new WeightToggleListener(this, v));
    }

    // 第一列与其余各列分别设置权重
    private void setChildWeights(View contentView, float timeWidth, float optionWidth) {
        // Every child of this container must carry LinearLayout.LayoutParams, or the casts fail.
        // The first child gets timeWidth and each later child gets optionWidth. With 0.8 and 1.1
        // and four children, the weights become 0.8, 1.1, 1.1, 1.1.
        ViewGroup pickerContainer = contentView.findViewById(R.id.topbar);
        View timeViews = pickerContainer.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeViews.getLayoutParams();
        params.weight = timeWidth;
        timeViews.setLayoutParams(params);
        for (int i = 1; i < pickerContainer.getChildCount(); i++) {
            View optionViews = pickerContainer.getChildAt(i);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) optionViews.getLayoutParams();
            params2.weight = optionWidth;
            optionViews.setLayoutParams(params2);
        }
    }
}
