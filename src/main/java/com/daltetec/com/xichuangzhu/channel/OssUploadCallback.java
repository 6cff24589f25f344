/*
 * Receives the result of uploading one image to object storage. On success it saves a file record
 * pointing at the returned key and passes completion to ImageSaveCallback. On failure it stops and
 * resets the activity's upload progress.
 */
package com.daltetec.com.xichuangzhu.channel;

import cn.leancloud.LCFile;

import cloud.CloudUtils;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.oss.OssManager;

class OssUploadCallback implements OssManager.UploadCallback {
    final NormalWriteActivity activity;
    final String imagePath;
    final OssManager manager;

    OssUploadCallback(NormalWriteActivity activity, String imagePath, OssManager manager) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.manager = manager;
    }

    @Override
    public void upFail() {
        ToastUtils.showToast("上传失败，请重新上传");
        if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
        activity.uploadIndex = 0;
        activity.uploadedImageIds.clear();
    }

    @Override
    public void upSucess(String key) {
        // Only a path ending in gif keeps .gif, and any other image is named .png.
        String extension = imagePath.endsWith("gif") ? ".gif" : ".png";
        LCFile file = new LCFile("android_writing" + extension, key, null);
        CloudUtils.save(file, new ImageSaveCallback(this, file));
    }
}
