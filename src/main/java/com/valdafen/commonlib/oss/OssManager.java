/*
 * Uploads local image, audio and video files to Alibaba Cloud OSS under random names and reports
 * the resulting url to one shared listener. init must run first, with context already set, because
 * it builds the client that every upload uses and wires request signing to a LeanCloud cloud
 * function. Each upload asks OSS to call back the app server once the object is stored, then reads
 * the url from that server's reply.
 */
package com.valdafen.commonlib.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;

import android.content.Context;

import cn.leancloud.LCCloud;
import cn.leancloud.LCUser;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OssManager {
    /**
     * Keeps only the task of the latest upload, since each upload method overwrites it.
     */
    OSSAsyncTask uploadTask;
    /**
     * The holder class creates the instance when getInstance first touches it, and JVM class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final OssManager instance = new OssManager();
    }

    public static OssManager getInstance() {
        return SingletonHolder.instance;
    }

    private OSS ossClient;

    /**
     * A single listener serves all three upload kinds. Setting a new one replaces the old one, and
     * with none set, results are dropped.
     */
    private UploadCallback uploadListener;

    public interface UploadCallback {
        void upSucess(String url);

        void upFail();
    }

    private OssManager() {
    }

    /**
     * Builds the client only on the first call and returns the singleton so calls can chain, as in
     * OssManager.getInstance().init().uploadImage(path).
     */
    public OssManager init() {
        if (ossClient == null) {
            // Signatures are produced by a cloud function instead of local keys
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    Map<String,Object> hashMap = new HashMap<>();
                    hashMap.put("content",content);
                    // Blocks the calling thread until the cloud function answers with the
                    // signature for content. If the function emits no value, the empty string is
                    // returned as the signature.
                    String ai = LCCloud.<String>callFunctionInBackground("getAliOSSSignature",hashMap).blockingFirst("");
                    return ai;
                }
            };
            ossClient = new OSSClient(context, ENDPOINT, credentialProvider);
        }
        return SingletonHolder.instance;
    }

    /**
     * Must be assigned before init, which passes it to the OSSClient constructor.
     */
    public static Context context ;

    /** Where files are uploaded; the system property xichuangzhu.upload.url points it elsewhere. */
    public static String ENDPOINT = System.getProperty("xichuangzhu.upload.url", "https://oss-accelerate.aliyuncs.com");

    /** The upload callback; the same system property points it at the stand-in's file store. */
    static final String CALLBACK_URL = System.getProperty("xichuangzhu.upload.url", "http://app-server.example") + "/alioss/putCallback";

    public void setUploadListener(UploadCallback uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void uploadImage(String localImagePath) {
        // The object key is a random UUID plus ".jpg", so repeated uploads of the same file get
        // distinct keys.
        PutObjectRequest request = new PutObjectRequest("demo-static", UUID.randomUUID() + ".jpg", localImagePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        // After storing the object, OSS posts callbackBody to callbackUrl, filling each ${...}
        // placeholder from the stored object, and hands the server's reply back to the app.
        request.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", CALLBACK_URL);
            put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");

        }});
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String, String> metaMap = new HashMap<>();
        metaMap.put("x-oss-meta-device", "android");
        // The user id tag is added only when a LeanCloud user is signed in, while the device tag
        // is set on every upload.
        if (LCUser.getCurrentUser() != null) {
            metaMap.put("x-oss-meta-user-id", LCUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(metaMap);
        request.setMetadata(metadata);
        // ossClient is set only in init, so init must have run before this call.
        uploadTask = ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only a client-side exception is printed and a service exception is not logged,
                // but both lead to upFail.
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upFail();
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // This is the app server's reply to the OSS callback. If it is not JSON or has no
                // "url" key, the listener still gets upSucess, with an empty string.
                String res = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject json = new JSONObject(res);
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upSucess(url);
                }
            }
        });
    }

    public void uploadAudio(String localAudioPath) {
        // Same flow as uploadImage, but with ".mp3" keys and the same callback template, image
        // fields included.
        PutObjectRequest request = new PutObjectRequest("demo-static", UUID.randomUUID() + ".mp3", localAudioPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        request.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", CALLBACK_URL);
            put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");

        }});
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String, String> metaMap = new HashMap<>();
        metaMap.put("x-oss-meta-device", "android");
        if (LCUser.getCurrentUser() != null) {
            metaMap.put("x-oss-meta-user-id", LCUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(metaMap);
        request.setMetadata(metadata);
        uploadTask = ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upFail();
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String res = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject json = new JSONObject(res);
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upSucess(url);
                }
            }
        });
    }

    public void uploadVideo(String localVideoPath) {
        // Same flow as uploadImage, but with ".mp4" keys. Results reach the same listener as image
        // and audio uploads and carry only the url.
        PutObjectRequest request = new PutObjectRequest("demo-static", UUID.randomUUID() + ".mp4", localVideoPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        request.setCallbackParam(new HashMap<String, String>() {{
            put("callbackUrl", CALLBACK_URL);
            put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");

        }});
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String, String> metaMap = new HashMap<>();
        metaMap.put("x-oss-meta-device", "android");
        if (LCUser.getCurrentUser() != null) {
            metaMap.put("x-oss-meta-user-id", LCUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(metaMap);
        request.setMetadata(metadata);
        uploadTask = ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upFail();
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String res = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject json = new JSONObject(res);
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uploadListener != null) {
                    uploadListener.upSucess(url);
                }
            }
        });
    }
}
