/*
 * Base for share screens whose image must be uploaded and reviewed before use. uploadAndReview
 * shows a loading dialog, and the upload callbacks close it on every outcome. onImageApproved is
 * called only when the review passes.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.valdafen.commonlib.oss.OssManager;

public class BaseShareActivity extends XCZBaseFragmentActivity {

    private LoadingDialog2 progressDialog;

    static LoadingDialog2 getProgressDialog(BaseShareActivity activity) {
        return activity.progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here, so uploadAndReview must not run before onCreate.
        progressDialog = new LoadingDialog2(this, "图片审核中");
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void  onImageApproved(String imagePath){

    }

    // Uploads the image, then has it reviewed before onImageApproved is called
    protected void uploadAndReview(final String imagePath) {
        progressDialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setUploadListener(new ShareUploadListener(this,imagePath));
        ossManager.uploadImage(imagePath);
    }






}
