/*
 * Wraps the PowerManager thermal-status calls, which require API level 29 (Q). The add method
 * returns its listener wrapper typed as Object, and the remove method takes that same object back.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.concurrent.Executor;

final class ThermalStatusHelper {

    private ThermalStatusHelper() {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    static Object addThermalListener(@NonNull PowerManager powerManager,
                                     @NonNull Executor executor,
                                     @NonNull ThermalStatusListener listener) {
        PowerManager.OnThermalStatusChangedListener wrapper =
                listener::onStatus;
        powerManager.addThermalStatusListener(executor, wrapper);
        return wrapper;
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    static int getThermalStatus(@NonNull PowerManager powerManager) {
        return powerManager.getCurrentThermalStatus();
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    static void removeThermalListener(@NonNull PowerManager powerManager, Object listener) {
        // Any other object, including null, is ignored rather than passed to PowerManager.
        if (listener instanceof PowerManager.OnThermalStatusChangedListener) {
            powerManager.removeThermalStatusListener(
                    (PowerManager.OnThermalStatusChangedListener) listener);
        }
    }

    interface ThermalStatusListener {
        void onStatus(int status);
    }
}
