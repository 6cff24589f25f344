/*
 * Callbacks by which an ad loader reports load, failure and close.
 */
package com.daltetec.com.xichuangzhu.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();
}
