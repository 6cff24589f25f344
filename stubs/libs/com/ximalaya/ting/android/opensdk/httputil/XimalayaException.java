// Stand-in for the Ximalaya OpenSDK (not served here): an SDK error.
package com.ximalaya.ting.android.opensdk.httputil;

public class XimalayaException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public XimalayaException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
