/*
 * Shows a bottom sheet with six choice rows and a cancel row. A choice sends its string resource's
 * text to the registered OnClickListener, and cancel dismisses the sheet.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

public class ShengMingBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {
    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottomsheet_shengming, container, false);
        context = getActivity();
        view.findViewById(R.id.lichun_tv).setOnClickListener(this);
        view.findViewById(R.id.yushui_tv).setOnClickListener(this);
        view.findViewById(R.id.jingzhe_tv).setOnClickListener(this);
        view.findViewById(R.id.qingming_tv).setOnClickListener(this);
        view.findViewById(R.id.xiaoman_tv).setOnClickListener(this);
        view.findViewById(R.id.mangzhong_tv).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A choice row does not dismiss the sheet; only cancel does. The text passed on is
        // resolved from resources at click time, so the listener gets display text, not a resource
        // id.
        switch (v.getId()) {
            case R.id.lichun_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.lichun));
                }
              break;
            case R.id.yushui_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.yushui));
                }
                break;
            case R.id.jingzhe_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.jingzhe));
                }
                break;
            case R.id.qingming_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.qingming));
                }
                break;
            case R.id.xiaoman_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.xiaoman));
                }
                break;
            case R.id.mangzhong_tv:
                if (onClickListener != null) {
                    onClickListener.onSelected(getResources().getString(R.string.mangzhong));
                }
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }


    /**
     * While this is null, choices are ignored and only cancel does anything.
     */
    OnClickListener onClickListener;

    public interface OnClickListener {
        void onSelected(String type);
    }

    /**
     * Can be set before or after the view is created, because onClick reads the field at click
     * time.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
