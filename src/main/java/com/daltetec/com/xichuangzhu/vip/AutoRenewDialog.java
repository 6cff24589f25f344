/*
 * Shows a non-cancelable, centered dialog built from a fixed layout with two buttons. Each button
 * dismisses the dialog first and then reports which one was pressed to an optional ActionListener.
 * The listener can be set at any time before a click, because it is only read when a button is
 * pressed.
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

public class AutoRenewDialog extends Dialog {

    private ActionListener listener;

    public AutoRenewDialog(@NonNull Context context) {
        super(context);
        // The back key and outside touches can't dismiss it, so the two buttons are the only way
        // out.
        setCancelable(false);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.gravity= Gravity.CENTER;
        // Using the shorter screen side keeps the width the same in landscape. For example, on a
        // 1080x1920 px screen where 20 dp is 60 px, the width is 1080 - 60*2 = 960 px.
        int screenWidth=Math.min(ScreenUtils.getScreenWidth(getContext()),ScreenUtils.getScreenHeight(getContext()));
        layoutParams.width=screenWidth-ScreenUtils.dipToPx(getContext(),20)*2;
        window.setAttributes(layoutParams);
    }

    private void initViews(){
        setContentView(R.layout.auto_dialog_layout);
        TextView close = findViewById(R.id.vip_close);
        TextView finish=findViewById(R.id.vip_finish);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional. Without one, the button only dismisses the dialog.
                if(listener!=null){
                    listener.close();
                }
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null){
                    listener.onConfirm();
                }
            }
        });
    }

    public interface ActionListener{
        void onConfirm();
        void close();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
