// Stand-in for iFlytek MSC speech SDK (not served here): initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
