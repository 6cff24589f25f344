// Stand-in for Baidu OCR SDK (not served here): an OCR error.
package com.baidu.ocr.sdk.exception;

public class OCRError extends SDKError {
    /** ErrorCode.NETWORK_REQUEST_FAILED */
    public static final int NETWORK_REQUEST_FAILED = 283504;

    public OCRError(int errorCode, String message) {
        super(errorCode, message);
    }

    @Override
    public String toString() {
        return "OCRError{" + errorCode + ", " + getMessage() + "}";
    }
}
