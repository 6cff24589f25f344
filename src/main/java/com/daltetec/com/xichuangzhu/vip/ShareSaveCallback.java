/*
 * Middle step of the review chain. Once the uploaded file record is saved, it calls the
 * scanUserShareImage cloud function with the file's objectId and a kind, and
 * ShareModerationCallback handles the answer. The dialog stays open until that answer arrives,
 * while a save error closes it at once and shows the failure toast.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

 class ShareSaveCallback extends SaveCallback {

    final ShareUploadListener shareUploadListener;
    final LCFile file;

    ShareSaveCallback(final ShareUploadListener shareUploadListener, final LCFile file){
        this.shareUploadListener = shareUploadListener;
        this.file = file;
    }


    @Override
    public void  done(LCException e) {
        if (e == null) {
            Map<String,Object> params =  new HashMap<>();
            params.put("fileId",file.getObjectId());
            // Images from ExcerptShareActivity are sent as "quote"; those from any other share
            // activity are sent as "work".
            params.put("kind",shareUploadListener.activity instanceof ExcerptShareActivity ? "quote":"work");
            CloudApi.callFunction("scanUserShareImage",   params,new ShareModerationCallback(this));
        }else{
            BaseShareActivity.getProgressDialog(shareUploadListener.activity).dismiss();
            ToastUtils.showMessage("图片审核不通过");
        }


    }
}
