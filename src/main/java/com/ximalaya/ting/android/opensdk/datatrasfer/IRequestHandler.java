package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import okhttp3.Request;

/**
 * Builds the request of one Ximalaya open-API call and names the secret it is signed with.
 */
public interface IRequestHandler {
    Request getRequest() throws XimalayaException;

    String getAppSercet();
}
