package com.youzan.mobile.growinganalytics

/**
 * Run some processing with all of the AnalyticsAPIs known to the library.
 * Used to broadcast messages to each AnalyticsAPI in this package.
 */
internal interface InstanceProcessor {
    /**
     * ExceptionHandler passes implementations to AnalyticsAPI.allInstances to report and flush
     * errors.
     */
    fun process(analyticsAPI: AnalyticsAPI)
}
