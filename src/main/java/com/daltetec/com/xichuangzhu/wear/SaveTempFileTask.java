/*
 * Runs off the main thread to write downloaded bytes to a temp file in the activity's external
 * cache directory. Once the file is fully written and closed, it hands the file to the manager's
 * sendFile for the device that requested it. An IOException is logged, and nothing is sent.
 */
package com.daltetec.com.xichuangzhu.wear;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveTempFileTask implements Runnable {
    private final FileDownloadCallback callback;
    private final byte[] data;

    SaveTempFileTask(FileDownloadCallback callback, byte[] data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // The file name is fixed, so each download overwrites the previous temp file.
            File tmp = new File(callback.manager.activity.getExternalCacheDir(), "weartemp");
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(data, 0, data.length);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when the write fails; that failure
                // then skips sendFile.
                fos.close();
            }
            callback.manager.sendFile(callback.device, tmp);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d(HonorWearManager.TAG, "loadFile err:" + ex.getMessage());
        }
    }
}
