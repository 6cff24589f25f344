package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback
import com.daltetec.com.xichuangzhu.model.ShareImage
import com.daltetec.com.xichuangzhu.model.ShareImageTag
import com.valdafen.commonlib.api.CloudApi
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object WidgetGalleryStore {

    suspend fun rpcShareImage(objectId: String): ShareImage =
        suspendCancellableCoroutine { cont ->
            CloudApi.call(
                "getShareImageById",
                hashMapOf("id" to objectId),
                object : FunctionCallback<ShareImage>() {
                    override fun done(img: ShareImage?, e: LCException?) {
                        // A result that arrives after the caller was cancelled is dropped.
                        if (!cont.isActive) return
                        // The error is not checked: a null result, as on failure, yields a blank
                        // ShareImage instead of an exception.
                        cont.resume(img ?: ShareImage())
                    }
                },
            )
        }

    suspend fun rpcTags(categoryId: String): List<ShareImageTag> =
        suspendCancellableCoroutine { cont ->
            CloudApi.call(
                "getShareImageTagsByCategory",
                hashMapOf("categoryId" to categoryId),
                object : FunctionCallback<List<ShareImageTag>>() {
                    override fun done(objects: List<ShareImageTag>?, e: LCException?) {
                        if (!cont.isActive) return
                        // A null list, as on failure, becomes an empty list.
                        cont.resume(objects.orEmpty())
                    }
                },
            )
        }
}
