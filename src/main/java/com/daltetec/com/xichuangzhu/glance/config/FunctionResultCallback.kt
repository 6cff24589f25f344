/*
 * Bridges a LeanCloud cloud-function callback into a coroutine, resuming the suspended caller with
 * the result, or with null on any error.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback
import kotlin.coroutines.resume

class FunctionResultCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<Any?>,
) : FunctionCallback<Any?>() {
    override fun done(result: Any?, e: LCException?) {
        // Skips resuming a continuation that is cancelled or already completed, since resuming it
        // again would throw.
        if (!continuation.isActive) return
        if (e != null) {
            continuation.resume(null)
            return
        }
        continuation.resume(result)
    }
}
