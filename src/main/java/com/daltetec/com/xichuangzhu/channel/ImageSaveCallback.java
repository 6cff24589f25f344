/*
 * Reacts to saving one uploaded image's file record during a sequential multi-image upload, using
 * progress kept on the activity: a success records the file id and moves on, and a failure resets
 * progress.
 */
package com.daltetec.com.xichuangzhu.channel;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

class ImageSaveCallback extends SaveCallback {
    final LCFile file;
    final OssUploadCallback uploadCallback;

    ImageSaveCallback(OssUploadCallback uploadCallback, LCFile file) {
        this.uploadCallback = uploadCallback;
        this.file = file;
    }

    @Override
    public void done(LCException e) {
        if (e == null) {
            uploadCallback.activity.uploadedImageIds.add(this.file.getObjectId());
            uploadCallback.activity.uploadIndex++;
            // With 3 paths, the third success sets the index to 3, so the post is published with
            // all ids and the index is reset for the next post.
            if (uploadCallback.activity.uploadIndex == uploadCallback.activity.uploadImagePaths.size()) {
                uploadCallback.activity.publishPost(uploadCallback.activity.uploadedImageIds);
                uploadCallback.activity.uploadIndex = 0;
            } else {
                uploadCallback.manager.uploadImage(uploadCallback.activity.uploadImagePaths.get(uploadCallback.activity.uploadIndex));
            }
        } else {
            ToastUtils.showToast("上传失败，请重新上传");
            if (uploadCallback.activity.loadingDialog != null) {
                uploadCallback.activity.loadingDialog.dismiss();
            }
            // Clearing both index and ids lets a retry start again from the first image.
            uploadCallback.activity.uploadIndex = 0;
            uploadCallback.activity.uploadedImageIds.clear();
        }
    }
}
