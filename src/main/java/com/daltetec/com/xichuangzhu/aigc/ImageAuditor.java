/*
 * Turns a local bitmap into a server-checked image URL through a chain of asynchronous steps. A
 * background thread shrinks the bitmap and writes a temporary JPEG, and the shared OssManager
 * uploads it. UploadHandler records the returned URL as an LCFile, then SaveResultCallback asks
 * the scanImage cloud function about that file, and only a true answer yields the URL. Each
 * outcome reaches the AuditCallback on the main thread through one Handler created at the start,
 * and the temporary file is deleted once the upload fails or the save finishes.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 图片预处理：按长边降采样 → 写临时 JPEG → 上传 OSS → LeanCloud LCFile 入库 → scanImage 自动审核 → 回传 URL。
 * 审核不通过时提示“图片审核不通过，请调整后再提交。”，上传失败时提示“图片上传失败，请重试”。
 */
public final class ImageAuditor {

    private ImageAuditor() {
    }

    public interface AuditCallback {
        /**
         * 审核通过后回调文件 URL。
         *
         * @param fileUrl 已入库的审核文件 URL
         */
        void onSuccess(String fileUrl);

        /**
         * 交由页面统一处理的失败/拒绝提示。
         *
         * @param message 用户可见的错误信息
         */
        void showError(String message);
    }

    /**
     * 压缩并审核本地图片，成功后通过主线程回调返回审核文件 URL。
     *
     * @param context 上下文
     * @param source  原始图片
     * @param cb      审核结果回调
     */
    public static void auditBitmap(Context context, Bitmap source, AuditCallback cb) {
        // Any null argument ends the call silently, without invoking either callback.
        if (context == null || source == null || cb == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File compressed = null;
            try {
                // The source bitmap is read on this worker thread, so the caller must not recycle
                // it before the work finishes.
                Bitmap scaled = downscale(source, 1200);
                compressed = File.createTempFile("aigc_audit_", ".jpg", context.getCacheDir());
                try (FileOutputStream fos = new FileOutputStream(compressed)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                // Only a copy made by downscale is recycled; the caller's own bitmap is left
                // intact.
                if (scaled != source) {
                    scaled.recycle();
                }
                uploadToOss(context, compressed, cb, main);
            } catch (Exception e) {
                if (compressed != null) {
                    //noinspection ResultOfMethodCallIgnored
                    compressed.delete();
                }
                main.post(() -> cb.showError(REJECTED_MESSAGE));
            }
        }).start();
    }

    private static Bitmap downscale(Bitmap src, int maxSide) {
        if (src == null || maxSide <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int longSide = Math.max(w, h);
        if (longSide <= maxSide) {
            return src;
        }
        // Example: a 4000×3000 image with maxSide 1200 gives scale 0.3 and a 1200×900 copy; an
        // image whose longer side is already 1200 or less is returned as is.
        float scale = maxSide / (float) longSide;
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(src, nw, nh, true);
    }

    /** 图片审核不通过时的用户提示 */
    public static final String REJECTED_MESSAGE = "图片审核不通过，请调整后再提交。";

    /**
     * 对已入库的 LCFile 以其 fileId 调用 scanImage 云函数检测。
     */
    static void scanUploadedFile(LCFile file, AuditCallback cb, Handler main) {
        runCloudScan(file, cb, main);
    }

    private static void runCloudScan(LCFile file, AuditCallback cb, Handler main) {
        String fileId = file.getObjectId();
        if (fileId == null || fileId.isEmpty()) {
            main.post(() -> cb.showError(REJECTED_MESSAGE));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        CloudApi.callFunction("scanImage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Only a Boolean true counts as a pass; an error, a null or non-Boolean result, or
                // false are all shown as a rejection.
                if (e != null || !(object instanceof Boolean) || !((Boolean) object)) {
                    main.post(() -> cb.showError(REJECTED_MESSAGE));
                    return;
                }
                // The URL is read from the saved LCFile, which was built from the address OSS
                // returned.
                String url = file.getUrl();
                if (url == null || url.trim().isEmpty()) {
                    main.post(() -> cb.showError("图片上传失败，请重试"));
                    return;
                }
                main.post(() -> cb.onSuccess(url.trim()));
            }
        });
    }

    private static void uploadToOss(Context context, File compressed, AuditCallback cb, Handler main) {
        OssManager oss = OssManager.getInstance();
        oss.init();
        // The listener is set before uploadImage is called, so the outcome of this upload is
        // delivered to this handler.
        oss.setUploadListener(new UploadHandler(compressed, main, cb));
        oss.uploadImage(compressed.getAbsolutePath());
    }

    static class UploadHandler implements OssManager.UploadCallback {
        final File compressed;
        final Handler main;
        final AuditCallback cb;

        UploadHandler(File compressed, Handler main, AuditCallback cb) {
            this.compressed = compressed;
            this.main = main;
            this.cb = cb;
        }

        @Override
        public void upFail() {
            //noinspection ResultOfMethodCallIgnored
            compressed.delete();
            main.post(() -> cb.showError("图片上传失败，请重试"));
        }

        @Override
        public void upSucess(String url) {
            // A random UUID in the name keeps the names of separate uploads distinct.
            LCFile file = new LCFile("aigc_ref_" + UUID.randomUUID() + ".jpg", url, null);
            CloudApi.saveFile(file, new SaveResultCallback(this, file));
        }

        class SaveResultCallback extends SaveCallback {
            final UploadHandler upload;
            final LCFile file;

            SaveResultCallback(UploadHandler upload, LCFile file) {
                this.upload = upload;
                this.file = file;
            }

            @Override
            public void done(LCException e) {
                //noinspection ResultOfMethodCallIgnored
                upload.compressed.delete();
                if (e != null) {
                    upload.main.post(() -> upload.cb.showError("图片上传失败，请重试"));
                    return;
                }
                scanUploadedFile(file, upload.cb, upload.main);
            }
        }
    }
}
