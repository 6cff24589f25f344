/*
 * Static log helpers that send messages to Android Log under AnalyticsAPI.LOG_TAG, prefixed by an
 * optional bracketed label.
 */
package com.youzan.mobile.growinganalytics

import android.os.Handler
import android.os.Looper
import android.util.Log

class Logger {
    companion object {
        /**
         * A null label adds no prefix; label "net" gives "[net] ".
         */
        private fun getTitle(title: String?) = if (title == null) "" else "[$title] "
        fun e(log: String?) {
            e(null, log)
        }

        fun d(log: String?) {
            d(null, log)
        }

        fun i(log: String?) {
            i(null, log)
        }

        /**
         * A null log writes only the prefix, never the text "null".
         */
        fun e(label: String? = null, log: String?) {
            Log.e(AnalyticsAPI.LOG_TAG, "${getTitle(label)}${log ?: ""}")
        }

        fun d(label: String? = null, log: String?) {
            // Debug lines appear only in debug mode and are posted to the main looper, so they are
            // written later, in main-thread order.
            if (AnalyticsAPI.isDebug()) {
                Handler(Looper.getMainLooper()).post {
                    Log.d(AnalyticsAPI.LOG_TAG, "${getTitle(label)}${log ?: ""}")
                }
            }
        }

        fun i(label: String? = null, log: String?) {
            Log.e(AnalyticsAPI.LOG_TAG, "${getTitle(label)}${log ?: ""}")
        }
    }
}
