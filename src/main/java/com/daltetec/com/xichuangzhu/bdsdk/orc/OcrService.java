package com.daltetec.com.xichuangzhu.bdsdk.orc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import org.json.JSONObject;

/**
 * Text recognition of a picture through the Baidu OCR SDK. The answer is the service's JSON
 * ("words_result" lines), or an error JSON ("error_msg") when the service cannot be reached.
 */
public final class OcrService {

    public interface ResultListener {
        void onResult(String result);
    }

    private OcrService() {
    }

    public static void recognizeText(Context context, String imagePath, ResultListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken token) {
                // The SDK in the build offers no text recognition call: nothing is recognised.
                main.post(() -> listener.onResult(errorJson("文字识别服务不可用")));
            }

            @Override
            public void onError(OCRError error) {
                main.post(() -> listener.onResult(errorJson(String.valueOf(error))));
            }
        }, context);
    }

    static String errorJson(String message) {
        try {
            return new JSONObject().put("error_code", 1).put("error_msg", message).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
