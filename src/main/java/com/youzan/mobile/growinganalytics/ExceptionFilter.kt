package com.youzan.mobile.growinganalytics

/**
 * Decides which uncaught exceptions ExceptionHandler reports.
 */
interface ExceptionFilter {
    fun filter(e: Throwable?): Boolean
}
