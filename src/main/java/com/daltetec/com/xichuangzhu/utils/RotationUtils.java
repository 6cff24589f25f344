/*
 * Reads the system auto-rotate setting and watches it for changes. Each change is reported to a
 * listener through a content observer that the caller must later unregister.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class RotationUtils {

    public interface RotationListener {
        void onRotationChanged(boolean isRotationOn);
    }

    public static boolean isAutoRotateOn(Context context) {
        try {
            // A stored value of 1 means auto-rotate is on; any other value means off.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            Log.w("RotationUtils", "No permission to read rotation setting");
            return true;
        }
    }

    /**
     * Returns the registered observer; the caller unregisters it with
     * getContentResolver().unregisterContentObserver when it no longer listens.
     */
    public static ContentObserver observeAutoRotate(Context context, RotationListener listener) {
        // The no-argument Handler binds to the calling thread's Looper. This method must therefore
        // run on a thread that has one, and onChange is delivered on that thread.
        ContentObserver rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Changes flagged as self-changes are not reported. Every other change re-reads
                // the setting and passes the fresh value to the listener.
                if (!selfChange) {
                    boolean enabled = isAutoRotateOn(context);
                    listener.onRotationChanged(enabled);
                }
            }
        };

        // Passing false means only changes to this exact setting URI are delivered, not changes to
        // descendant URIs.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false,
                rotationObserver
        );
        return rotationObserver;
    }
}
