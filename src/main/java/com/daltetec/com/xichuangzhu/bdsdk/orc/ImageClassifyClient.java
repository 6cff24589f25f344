package com.daltetec.com.xichuangzhu.bdsdk.orc;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Baidu image classification (animal, plant, general object). No classification server is
 * reachable from the app, so every request answers the service's error JSON (no "result").
 */
public final class ImageClassifyClient {
    private static final ImageClassifyClient INSTANCE = new ImageClassifyClient();

    private ImageClassifyClient() {
    }

    public static ImageClassifyClient getInstance() {
        return INSTANCE;
    }

    public JSONObject animalDetect(String imagePath, HashMap<String, String> options) {
        return unavailable();
    }

    public JSONObject plantDetect(String imagePath, HashMap<String, String> options) {
        return unavailable();
    }

    public JSONObject advancedGeneral(String imagePath, HashMap<String, String> options) {
        return unavailable();
    }

    private static JSONObject unavailable() {
        try {
            return new JSONObject(OcrService.errorJson("图像识别服务不可用"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
