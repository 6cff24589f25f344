package com.daltetec.com.xichuangzhu.ads;

import android.view.ViewGroup;

public class CachingAdLoader extends AdLoader {
    /**
     * Holds the listener from the latest load call. destroy does not clear it.
     */
    private AdListener listener;

    // Keeps the listener, loads no ad and reports failure right away.
    @Override
    public void load(String adId, ViewGroup container, AdListener listener) {
        this.listener = listener;
        // A null listener is stored as null, and nothing is reported.
        if (this.listener != null) {
            this.listener.onAdFailed();
        }
    }

    @Override
    public void destroy() {

    }
}
