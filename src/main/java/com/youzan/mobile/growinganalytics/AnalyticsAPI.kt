package com.youzan.mobile.growinganalytics

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The analytics instances of the process. Errors reported to an instance are queued and written
 * to the log when flushed; no analytics server is called.
 */
class AnalyticsAPI {

    private val pendingErrors = CopyOnWriteArrayList<String>()

    init {
        instances.add(this)
    }

    fun reportError(e: Throwable?) {
        if (e != null) {
            pendingErrors.add(Log.getStackTraceString(e))
        }
    }

    fun flushError() {
        for (error in pendingErrors) {
            Log.e(LOG_TAG, "uncaught: $error")
            pendingErrors.remove(error)
        }
    }

    companion object {
        const val LOG_TAG = "GrowingAnalytics"

        private val instances = CopyOnWriteArrayList<AnalyticsAPI>()

        /** Debug logs are on when the log tag is enabled (adb shell setprop log.tag.GrowingAnalytics DEBUG). */
        @JvmStatic
        fun isDebug(): Boolean = Log.isLoggable(LOG_TAG, Log.DEBUG)

        internal fun allInstances(processor: InstanceProcessor) {
            for (instance in instances) {
                processor.process(instance)
            }
        }
    }
}
