/*
 * Shows a bottom sheet with four reminder buttons. Each button passes a fixed int to the optional
 * listener and then closes the sheet.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

public class NotifySettingBottomSheet extends BaseFullBottomSheetFragment {

    public interface OnSelectListener {
        void onSelected(int minutes);
    }

    /**
     * Package-private and may be null. It is set through setOnSelectListener before the buttons
     * are tapped.
     */
    OnSelectListener onSelectListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_notify_time, container, false);
        View mins30 = view.findViewById(R.id.mins30);
        View hour1 = view.findViewById(R.id.hour1);
        View hour2 = view.findViewById(R.id.hour2);
        View hour3 = view.findViewById(R.id.hour3);

        // The buttons pass 0, 1, 2 and 3 in the order mins30, hour1, hour2, hour3. The int is that
        // position, not a count of minutes.
        mins30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectListener != null) {
                    onSelectListener.onSelected(0);
                }
                // Dismiss runs even when no listener is set, so every tap closes the sheet.
                dismiss();
            }
        });
        hour1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectListener != null) {
                    onSelectListener.onSelected(1);
                }
                dismiss();
            }
        });
        hour2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectListener != null) {
                    onSelectListener.onSelected(2);
                }
                dismiss();
            }
        });
        hour3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectListener != null) {
                    onSelectListener.onSelected(3);
                }
                dismiss();
            }
        });

        return view;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
