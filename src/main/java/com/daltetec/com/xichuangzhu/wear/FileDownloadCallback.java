/*
 * Receives the result of a background file download requested by one wearable device. On error it
 * logs the message and sends it back to that device as a status message through the manager. On
 * success with non-null bytes it hands them to a SaveTempFileTask on a background scheduler, which
 * writes the file and sends it on.
 */
package com.daltetec.com.xichuangzhu.wear;

import android.util.Log;

import cn.leancloud.LCException;
import cn.leancloud.callback.GetDataCallback;

import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.fenrerex.reader.utils.SchedulerUtils;

class FileDownloadCallback extends GetDataCallback {
    /**
     * Package-private so SaveTempFileTask can reach the manager and the target device.
     */
    final HonorWearManager manager;
    final Device device;

    FileDownloadCallback(HonorWearManager manager, Device device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void done(final byte[] data, LCException e) {
        if (e != null) {
            Log.d(HonorWearManager.TAG, "loadFile err:" + e.getMessage());
            manager.sendStatusJson(device, e.getMessage());
        } else {
            Log.d(HonorWearManager.TAG, "loadFile success:" + data);
        }
        // A success that carries null data is logged, but nothing is sent to the device.
        if (e == null && data != null) {
            SchedulerUtils.execute(new SaveTempFileTask(this, data));
        }
    }
}
