/*
 * A two-button confirmation dialog built from dialog_vip_confirm that the user cannot cancel any
 * other way. Each button first dismisses the dialog, then notifies the optional listener: cancel
 * calls close() and confirm calls onConfirm(). onCreate centres the window and sets its width to
 * the shorter screen side minus a 20dp margin on each side.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * @ Description 二次确认弹窗
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialogListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside taps do nothing, so the dialog ends only through the two
        // buttons.
        this.setCancelable(false);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_vip_confirm);
        TextView cancelView = findViewById(R.id.vip_confirm_cancel);
        TextView confirmView = findViewById(R.id.vip_confirm_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.close();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The shorter side keeps the width the same in portrait and landscape; for example, 1080
        // by 2340 px with 20dp equal to 60 px gives 1080 - 120 = 960 px.
        int width = Math.min(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        lp.width = width - ScreenUtils.dpToPx(getContext(), 20) * 2;
        window.setAttributes(lp);
    }

    public interface ConfirmDialogListener {
        void onConfirm();
        void close();
    }
}
