/*
 * Calls any cloud function by name and suspends until its untyped result arrives, giving null on
 * error.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback

import com.valdafen.commonlib.api.CloudApi

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun rpcRaw(name: String, params: Map<String, Any>): Any? = suspendCancellableCoroutine { cont ->
    CloudApi.callFunction(name, params, object : FunctionCallback<Any>() {
        override fun done(result: Any?, e: LCException?) {
            if (!cont.isActive) return
            // A null return is ambiguous: it means either an error or a genuinely null result.
            cont.resume(if (e == null) result else null)
        }
    })
}
