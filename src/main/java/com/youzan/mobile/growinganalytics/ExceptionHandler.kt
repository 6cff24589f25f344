/*
 * Installs itself as the process-wide uncaught exception handler and keeps whatever handler was
 * installed before it. On a crash it reports the throwable to every AnalyticsAPI instance, or only
 * if the filter accepts it when a filter is set. It then makes a second pass asking each instance
 * to flush errors, and finally passes the crash on to the previous handler. With no previous
 * handler, it kills the process itself. Constructing the object is what registers it, and init()
 * constructs at most one.
 */
package com.youzan.mobile.growinganalytics

import android.os.Process
import org.json.JSONException

internal class ExceptionHandler : Thread.UncaughtExceptionHandler {
    private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?
    private val SLEEP_TIMEOUT_MS = 400

    private var exceptionFilter: ExceptionFilter? = null

    /**
     * The old default must be read before replacing it; reversing these steps would store this
     * handler as its own successor.
     */
    init {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // `also` returns the non-null filter, so the `run` branch runs only when no filter is set,
        // and then every throwable is reported.
        exceptionFilter?.also { filter ->
            if (filter.filter(e)) {
                reportException(e)
            }
        }?:kotlin.run {
            reportException(e)
        }
        defaultExceptionHandler?.uncaughtException(t, e) ?: killProcessAndExit()
    }


    private fun reportException(e: Throwable?) {
        AnalyticsAPI.allInstances(object : InstanceProcessor {
            override fun process(analyticsAPI: AnalyticsAPI) {
                try {
                    analyticsAPI.reportError(e)
                    Logger.e("report exceptions.")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        // Flushing starts only after every instance has recorded the error in the first pass.
        AnalyticsAPI.allInstances(object : InstanceProcessor {
            override fun process(analyticsAPI: AnalyticsAPI) {
                analyticsAPI.flushError()
            }
        })
    }

    /**
     * Reached only when no earlier handler existed; it pauses 400 ms, then kills its own pid and
     * exits with status 10.
     */
    private fun killProcessAndExit() {
        try {
            Thread.sleep(SLEEP_TIMEOUT_MS.toLong())
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        }

        Process.killProcess(Process.myPid())
        System.exit(10)
    }

    companion object {

        private var sInstance: ExceptionHandler? = null

        @JvmStatic
        fun init() {
            if (sInstance == null) {
                synchronized(ExceptionHandler::class) {
                    if (sInstance == null) {
                        sInstance = ExceptionHandler()
                    }
                }
            }
        }
    }
}
