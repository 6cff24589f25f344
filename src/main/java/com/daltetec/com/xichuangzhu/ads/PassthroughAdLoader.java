package com.daltetec.com.xichuangzhu.ads;

import android.view.ViewGroup;

/**
 * This loader never shows an ad, and destroy has nothing to release.
 */
public class PassthroughAdLoader extends AdLoader {
    // Loads no ad and reports failure to the listener right away.
    @Override
    public void load(String adId, ViewGroup container, AdListener listener) {
        // A null listener is allowed, and the call then does nothing.
        if (listener != null)
            listener.onAdFailed();
    }

    @Override
    public void destroy() {

    }
}
