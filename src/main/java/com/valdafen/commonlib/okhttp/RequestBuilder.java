package com.valdafen.commonlib.okhttp;

/**
 * Holds no state. newRequestBuilder returns a new instance on every call.
 */
public class RequestBuilder {

}
