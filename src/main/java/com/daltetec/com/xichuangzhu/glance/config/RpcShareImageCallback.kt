/*
 * Bridges a cloud callback that returns one ShareImage to a continuation supplied by the caller,
 * resuming it at most once.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback

import com.daltetec.com.xichuangzhu.model.ShareImage

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resolve a single-share-image cloud function → the result, or null on error. */
class RpcShareImageCallback(
    private val cont: CancellableContinuation<ShareImage?>,
) : FunctionCallback<ShareImage>() {
    override fun done(result: ShareImage?, e: LCException?) {
        if (!cont.isActive) return
        // Errors and absent results both resume with null, and late callbacks after cancellation
        // are dropped.
        cont.resume(if (e == null) result else null)
    }
}
