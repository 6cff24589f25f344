package com.daltetec.com.xichuangzhu.wear;

import android.app.Activity;
import android.util.Log;

/**
 * Sync with a Huawei watch (LaunchInitializer.initWatch). The Huawei Wear Engine SDK it would talk to is
 * neither served nor a device here, so init finds no watch and does nothing more (see README, stand-ins).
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
