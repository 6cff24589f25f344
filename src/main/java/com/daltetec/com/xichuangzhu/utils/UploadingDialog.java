package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

/**
 * The loading dialog shown while a file uploads (e.g. "正在上传..."); it cannot be cancelled.
 */
public class UploadingDialog extends LoadingDialog2 {

    public UploadingDialog(Context context, String message) {
        super(context, message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
