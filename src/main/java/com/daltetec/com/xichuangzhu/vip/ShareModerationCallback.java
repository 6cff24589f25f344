/*
 * Last step of the share-image review. It reads the cloud function's boolean answer and, when it
 * is true, calls onImageApproved on the originating activity with the image path. A false answer
 * or an error shows the failure toast instead, and in every case the activity's progress dialog is
 * then closed.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

 class ShareModerationCallback extends  FunctionCallback<Object> {

    final ShareSaveCallback shareSaveCallback;

    ShareModerationCallback(final ShareSaveCallback shareSaveCallback){
        this.shareSaveCallback = shareSaveCallback;
    }


    @Override
    public void done(Object result, LCException e) {
        if (e == null) {
            boolean passReview = ((Boolean) result).booleanValue();
            if (passReview) {
               shareSaveCallback.shareUploadListener.activity.onImageApproved(shareSaveCallback.shareUploadListener.imagePath);
            } else {
                ToastUtils.showMessage("图片审核不通过");


            }
        }else{
            ToastUtils.showMessage("图片审核不通过");

        }
        // Runs after onImageApproved returns, so the dialog is still showing while that hook runs.
        BaseShareActivity.getProgressDialog(shareSaveCallback.shareUploadListener.activity).dismiss();

    }
}
