package com.youzan.mobile.growinganalytics

/**
 * Interface to indicate access to a network. Returns true when the network is treated as unavailable.
 */
fun interface OfflineMode {
    fun isOffline(): Boolean
}
