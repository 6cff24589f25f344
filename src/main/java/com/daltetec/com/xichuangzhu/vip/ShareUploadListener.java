/*
 * Receives the OssManager upload result for one image. On failure it closes the dialog and shows
 * the failure toast. On success it wraps the returned url in an LCFile named share.jpg and saves
 * it, handing off to ShareSaveCallback.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCFile;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

 class ShareUploadListener implements OssManager.UploadCallback{

    final   BaseShareActivity activity;
    final String imagePath;

    ShareUploadListener(final BaseShareActivity activity, final String imagePath){
        this.activity = activity;
        this.imagePath = imagePath;
    }
    @Override
    public void  upFail() {
        BaseShareActivity.getProgressDialog(activity).dismiss();
        ToastUtils.showMessage("图片审核不通过");
    }

    @Override
    public void  upSucess(String url) {
        // Saving this record gives it the objectId that ShareSaveCallback sends for review.
        final LCFile file = new LCFile("share.jpg", url,null );

        CloudApi.saveFile(file, new ShareSaveCallback(this,file));
    }
}
