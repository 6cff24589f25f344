/*
 * Wraps the callback-based categories cloud call in a suspending function that resumes once with
 * the returned list.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback

import com.daltetec.com.xichuangzhu.model.ShareImageCategory
import com.valdafen.commonlib.api.CloudApi

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Calls the categories cloud function; a null result resolves to an empty list. */
suspend fun rpcCategories(): List<ShareImageCategory> = suspendCancellableCoroutine { cont ->
    CloudApi.callFunction("getShareImageCategories", HashMap(), object : FunctionCallback<List<ShareImageCategory>>() {
        override fun done(objects: List<ShareImageCategory>?, e: LCException?) {
            // Nothing is delivered once the caller's coroutine is cancelled or already resumed.
            if (!cont.isActive) return
            // The exception is never consulted, so a failed call yields an empty list.
            cont.resume(objects ?: emptyList())
        }
    })
}
