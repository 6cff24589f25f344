/*
 * Runs the given suspending block once in the caller's coroutine.
 */
package com.gallelio.readium

internal suspend fun runLifecycleBlock(block: suspend () -> Unit) {
    block()
}
