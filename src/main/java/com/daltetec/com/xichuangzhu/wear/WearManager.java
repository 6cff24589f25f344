package com.daltetec.com.xichuangzhu.wear;

import android.app.Activity;
import android.util.Log;

/**
 * Sync with a Huawei watch (LaunchInitializer.initWatch). Without the Huawei Wear Engine SDK, init
 * finds no watch and only logs that.
 */
public class WearManager {

    static final String TAG = "WearManager";

    Activity activity;

    public WearManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        Log.i(TAG, "no Huawei wearable: Wear Engine is not available");
    }
}
