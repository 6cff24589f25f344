// Stand-in for the Ximalaya OpenSDK (not served here): the Ximalaya servers are not called here: every
// request fails with 1001 (service unavailable).
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.util.Map;

import okhttp3.Request;

public class AccessTokenBaseCall {
    static final int UNAVAILABLE = 1001;
    static final String UNAVAILABLE_MESSAGE = "Ximalaya service is unavailable";

    public static String doSync(Request request, Map<String, String> params, String appSecret, String url)
            throws XimalayaException {
        throw new XimalayaException(UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }

    public static void doAsync(Request request, IHttpCallBack callBack, Map<String, String> params,
                               String appSecret, String url) {
        if (callBack != null) callBack.onFailure(UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }
}
