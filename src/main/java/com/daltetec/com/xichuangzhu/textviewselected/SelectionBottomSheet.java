/*
 * A bottom-sheet dialog that shows a SelectionCiView filled with the string passed in. The
 * constructor builds the whole view, so the content is set before the dialog is ever shown.
 * onCreate adds nothing beyond the superclass.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class SelectionBottomSheet extends BottomSheetDialog {

    private String data;
    private SelectionCiView selectionView;
    private Context context;

    public SelectionBottomSheet(Context context, String data) {
        super(context, R.style.BottomSheetDialogTheme);
        this.context = context;
        this.data = data;
        setupView();
    }

    private void setupView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.react_select_bottom, null);
        setContentView(view);

        // The behavior is looked up from the content view's parent, which exists only after
        // setContentView above has run. The peek height is 500 dp converted to pixels, and the
        // view's loading top is 200 dp.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(ScreenUtils.dpToPx(context,500));

        selectionView = findViewById(R.id.select_selection_view);
        selectionView.setLoadingTop(ScreenUtils.dpToPx(context,200));
        selectionView.setData(data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
