// Stand-in for Baidu OCR SDK (not served here): an access token (never issued here).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
