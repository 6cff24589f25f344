/*
 * Holds one Boolean for 1.6 seconds of wall-clock time. get returns null after expiry or after
 * clear.
 */
package com.daltetec.com.xichuangzhu.glance.player

/**
 * Short-lived cached boolean that expires 1.6 seconds after it is set.
 */
object PlayerStateCache {
    @Volatile
    private var cachedValue: Boolean? = null

    @Volatile
    private var expiresAt: Long = 0L

    fun clear() {
        cachedValue = null
        expiresAt = 0L
    }

    fun put(active: Boolean) {
        cachedValue = active
        expiresAt = System.currentTimeMillis() + 1_600L
    }

    fun get(): Boolean? {
        val v = cachedValue ?: return null
        // The comparison is strict, so a put at t=1000 can still be read at t=2600.
        if (System.currentTimeMillis() > expiresAt) {
            cachedValue = null
            return null
        }
        return v
    }
}
