/*
 * Listener for one OssManager upload, holding the activity and the locally picked path for the
 * later steps. A failed upload dismisses the progress dialog and toasts the failure. A successful
 * one wraps the returned URL in an LCFile and saves it, continuing in SaveShareFileCallback.
 */
package com.daltetec.com.xichuangzhu.plan;

import cn.leancloud.LCFile;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

class ShareUploadCallback implements OssManager.UploadCallback {
    final PlanShareActivity activity;
    final String imageUrl;

    ShareUploadCallback(final PlanShareActivity activity, final String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public void upFail() {
        PlanShareActivity.getProgressDialog(activity).dismiss();
        ToastUtils.showMessage("图片审核不通过");
    }

    @Override
    public void upSucess(String url) {
        // The same file object is passed on so its object id can be read once the save completes.
        LCFile file = new LCFile("share.jpg", url, null);
        CloudApi.saveFile(file, new SaveShareFileCallback(this, file));
    }
}
