/*
 * Hands out strictly increasing Longs, starting one above the wall-clock milliseconds at the time
 * the object is first initialized.
 */
package com.daltetec.com.xichuangzhu.glance.player

import java.util.concurrent.atomic.AtomicLong

object SequenceCounter {
    private val counter = AtomicLong(System.currentTimeMillis())

    fun next(): Long = counter.incrementAndGet()
}
