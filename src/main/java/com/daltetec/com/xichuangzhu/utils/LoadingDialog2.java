package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

/**
 * The loading dialog with a message under the spinner (e.g. "下载中...").
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context, String message) {
        super(context);
        setMessage(message);
    }

    public void setMessage(String message) {
        TextView tip = findViewById(R.id.tipTextView);
        if (tip != null) {
            tip.setText(message);
        }
    }
}
