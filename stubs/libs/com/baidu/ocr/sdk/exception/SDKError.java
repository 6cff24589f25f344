// Stand-in for Baidu OCR SDK (not served here): an SDK error.
package com.baidu.ocr.sdk.exception;

public class SDKError extends Exception {
    protected int errorCode;

    public SDKError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
