/*
 * Handles saving the uploaded image as a cloud file. A save error dismisses the progress dialog
 * and shows the chain's failure toast. On success, the file's object id and the kind quote go to
 * the scanUserShareImage cloud function, whose answer is handled by ScanResultCallback.
 */
package com.daltetec.com.xichuangzhu.plan;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

class SaveShareFileCallback extends SaveCallback {
    final ShareUploadCallback uploadCallback;
    final LCFile file;

    SaveShareFileCallback(final ShareUploadCallback uploadCallback, final LCFile file) {
        super();
        this.uploadCallback = uploadCallback;
        this.file = file;
    }

    @Override
    public void done(LCException e) {
        if (e != null) {
            PlanShareActivity.getProgressDialog(uploadCallback.activity).dismiss();
            ToastUtils.showMessage("图片审核不通过");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("fileId", file.getObjectId());
            params.put("kind", "quote");
            CloudApi.callFunction("scanUserShareImage", params, new ScanResultCallback(this));
        }

    }
}
