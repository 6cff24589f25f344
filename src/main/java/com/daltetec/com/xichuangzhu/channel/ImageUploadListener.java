package com.daltetec.com.xichuangzhu.channel;

import cn.leancloud.LCFile;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.oss.OssManager;

import com.valdafen.commonlib.api.CloudApi;

/**
 * Bridges an OSS upload to a LeanCloud LCFile record whose objectId goes into the post.
 */
class ImageUploadListener implements OssManager.UploadCallback{
    final NormalWriteActivity activity;

    final String imagePath;
    final OssManager manager;

    ImageUploadListener(NormalWriteActivity activity, String imagePath, OssManager manager){
        this.activity = activity;
        this.imagePath = imagePath;
        this.manager = manager;
    }

    @Override
    public void upFail() {
        ToastUtils.show("上传失败，请重新上传");
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        // Resetting the counters and the chain index lets the user submit again.
        activity.uploadingCount = 0;
        activity.uploadIndex = 0;
        activity.uploadedImageIds.clear();
    }

    @Override
    public void upSucess(String imageUrl) {
        // ".gif" is used only when the local path ends in gif; everything else is saved as ".png".
        String postfix = imagePath.endsWith("gif") ? ".gif" : ".png";
        // 上传成功， 写入 LeanCloud 后台，写一个 LCFile 表，然后获取到该表的 objectId，附加到 createPost 上去
        final LCFile file = new LCFile("android_writing" + postfix, imageUrl, null);
        CloudApi.save(file, new ImageSaveCallback(new OssUploadCallback(activity, imagePath, manager), file));
    }

}
