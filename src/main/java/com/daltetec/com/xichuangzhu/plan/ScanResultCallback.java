/*
 * Finishes the upload chain by first dismissing the progress dialog. The picked image is shown as
 * the share background only when the scan returns Boolean true with no error; a false, non-boolean
 * or failed result shows the failure toast.
 */
package com.daltetec.com.xichuangzhu.plan;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

class ScanResultCallback extends FunctionCallback<Object> {
    final SaveShareFileCallback saveCallback;

    ScanResultCallback(final SaveShareFileCallback saveCallback) {
        super();
        this.saveCallback = saveCallback;
    }
    @Override
    public void done(Object result, LCException e) {
        PlanShareActivity.getProgressDialog(saveCallback.uploadCallback.activity).dismiss();
        if (e == null && result instanceof Boolean && ((boolean) (Boolean) result)) {
            // Loads imageUrl, the locally picked path kept since the pick, not the uploaded URL.
            ImageLoadUtils.loadImageSimple(saveCallback.uploadCallback.imageUrl, PlanShareActivity.getShareImage(saveCallback.uploadCallback.activity));
        } else {
            ToastUtils.showMessage("图片审核不通过");
        }
    }
}
