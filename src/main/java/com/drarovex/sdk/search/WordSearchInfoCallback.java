package com.drarovex.sdk.search;

import com.drarovex.sdk.bean.WordSearchContentInfoBean;

/**
 * Result of a dictionary search: the response body, or an error code and message.
 */
public interface WordSearchInfoCallback {
    void onSuccess(WordSearchContentInfoBean contentBean);

    void onFailed(int errorCode, String message);
}
