// Stand-in for iFlytek MSC speech SDK (not served here): error codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The speech component (service) is not installed or not available. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
