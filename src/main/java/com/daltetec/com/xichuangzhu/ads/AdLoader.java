/*
 * Ad loader contract: load takes an ad id, container and listener, plus destroy.
 */
package com.daltetec.com.xichuangzhu.ads;

import android.view.ViewGroup;

public abstract class AdLoader {

    public abstract void load(String adId, ViewGroup container, AdListener listener);
    public abstract void destroy();
}
