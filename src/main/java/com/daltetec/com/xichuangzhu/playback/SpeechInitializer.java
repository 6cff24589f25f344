/*
 * Starts the iFlytek speech engine on one background thread and reports the outcome to callers on
 * the main thread. A state guarded by LOCK moves from IDLE to INITIALIZING, then to READY or
 * FAILED. Callers that arrive while a start is running queue their callbacks in pendingCallbacks;
 * initEngine drains that queue and runs the callbacks on the main looper, after notifying
 * SpeechPlayer on success. initIfNeeded will not start from IDLE until the privacy preference is
 * set, while scheduleInit forces a start after a delay. A null context or a call from another
 * process fails at once.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SpeechInitializer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Delay before the forced start in scheduleInit: 3500 ms.
     */
    private static final long INIT_DELAY_MS = 3500L;

    /**
     * One thread, so starts never run in parallel; it runs one step below normal priority.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "xf-speech-init");
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    });
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Guards state and pendingCallbacks; callbacks themselves always run outside it, on
     * MAIN_HANDLER.
     */
    private static final Object LOCK = new Object();
    // Callbacks waiting for the running initialization to finish
    private static final List<PendingCallback> pendingCallbacks = new ArrayList<>();

    private static int state = STATE_IDLE;

    private SpeechInitializer() {
    }

    public static boolean isReady() {
        synchronized (LOCK) {
            return state == STATE_READY;
        }
    }

    /**
     * Runs on EXECUTOR. Success needs a usable msc directory and a non-null SpeechUtility; any
     * Throwable, including errors, counts as failure instead of escaping the thread.
     */
    private static void initEngine(Context context) {
        boolean ok = false;
        try {
            final File mscDir = getMscDir(context);
            if (mscDir == null) {
                LogUtils.log("xf speech init: msc dir unavailable");
            } else {
                configureLogging(context);
                SpeechUtility speechUtility = SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
                Setting.setShowLog(false);
                if (speechUtility != null) {
                    ok = true;
                }
            }
        } catch (Throwable e) {
            LogUtils.log("xf speech init failed: " + e);
        }
        final boolean initOk = ok;
        final List<PendingCallback> callbacks;
        // The queue is copied and cleared under the lock, so callbacks run without holding it, and
        // callers arriving later see READY at once or start a retry after FAILED.
        synchronized (LOCK) {
            state = ok ? STATE_READY : STATE_FAILED;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        // SpeechPlayer.onSpeechReady runs before the queued success callbacks; on failure only the
        // failure callbacks run.
        MAIN_HANDLER.post(() -> {
            if (initOk) {
                SpeechPlayer.onSpeechReady();
            }
            for (int i = 0; i < callbacks.size(); i++) {
                PendingCallback callback = callbacks.get(i);
                if (initOk) {
                    if (callback.onSuccess != null) {
                        callback.onSuccess.run();
                    }
                } else if (callback.onFailure != null) {
                    callback.onFailure.run();
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        if (runnable != null) {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void configureLogging(Context context) {
        final File mscDir = getMscDir(context);
        if (mscDir == null) {
            return;
        }
        Setting.setLogPath(mscDir.getAbsolutePath());
        Setting.setSaveTestLog(false);
    }

    private static boolean isPrivacyShown(Context context) {
        return AppPrefs.getBoolean2(context, "PRIVACY_SHOW");
    }

    /**
     * Uses the external files dir "msc" first, else "msc" under internal files. Returns null for a
     * null context, a directory that cannot be made, or a path that exists as a file.
     */
    private static File getMscDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir("msc");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "msc");
        }
        // mkdirs also returns false when the directory appeared meanwhile, so isDirectory is
        // checked before giving up.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        return dir.isDirectory() ? dir : null;
    }

    public static void initIfNeeded(Context context, Runnable onSuccess, Runnable onFailure) {
        initInternal(context, onSuccess, onFailure, false);
    }

    // force skips the privacy check for the first initialization
    private static void initInternal(Context context, Runnable onSuccess, Runnable onFailure, boolean force) {
        // These early failures are posted, never queued, and do not change state.
        if (context == null) {
            postToMain(onFailure);
            return;
        }
        Context appContext = context.getApplicationContext();
        if (!XichuangzhuApplication.isMainProcess(appContext)) {
            postToMain(onFailure);
            return;
        }

        boolean shouldStartInit = false;
        synchronized (LOCK) {
            // When already ready, success is posted right away and onFailure is dropped.
            if (state == STATE_READY) {
                if (onSuccess != null) {
                    MAIN_HANDLER.post(onSuccess);
                }
                return;
            }

            // The privacy check applies only in IDLE: after FAILED a call retries without it.
            if (!force && state == STATE_IDLE && !isPrivacyShown(appContext)) {
                postToMain(onFailure);
                return;
            }

            // Callbacks are queued before the INITIALIZING check, so a caller joining a running
            // start is notified with the others; a caller with no callbacks is not queued.
            if (onSuccess != null || onFailure != null) {
                pendingCallbacks.add(new PendingCallback(onSuccess, onFailure));
            }
            if (state == STATE_INITIALIZING) {
                return;
            }
            // Set inside the lock, so only one caller submits the job for each start.
            state = STATE_INITIALIZING;
            shouldStartInit = true;
        }

        if (shouldStartInit) {
            EXECUTOR.execute(() -> initEngine(appContext));
        }
    }

    /**
     * Logging is set up at once; the forced start has no callbacks and does nothing if the engine
     * is ready by then.
     */
    public static void scheduleInit(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        configureLogging(appContext);
        MAIN_HANDLER.postDelayed(() -> initInternal(appContext, null, null, true), INIT_DELAY_MS);
    }

    private static final class PendingCallback {
        final Runnable onSuccess;
        final Runnable onFailure;

        PendingCallback(Runnable onSuccess, Runnable onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }
    }
}
