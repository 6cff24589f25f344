/*
 * Suspends on a share-image cloud function and turns its result into a list of LCObjects, empty on
 * any error.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.callback.FunctionCallback

import com.daltetec.com.xichuangzhu.model.ShareImage
import com.valdafen.commonlib.api.CloudApi

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Runs a share-image cloud function; resolves to LCObjects (empty on error). */
suspend fun rpcImages(name: String, params: HashMap<String, Any>): List<LCObject> {
    // Defaults the page size to 12 only when the caller left out limit; this writes into the
    // caller's map.
    if (!params.containsKey("limit")) params["limit"] = 12
    return suspendCancellableCoroutine { cont ->
        CloudApi.callFunction(name, params, object : FunctionCallback<List<ShareImage>>() {
            override fun done(objects: List<ShareImage>?, e: LCException?) {
                if (!cont.isActive) return
                val out = ArrayList<LCObject>()
                // Each ShareImage is cast to LCObject, and an error discards any objects that came
                // back.
                if (e == null) for (o in objects ?: emptyList()) out.add(o as LCObject)
                cont.resume(out)
            }
        })
    }
}
