/*
 * Adapts a LeanCloud query for PoetryList objects into a coroutine that resumes with (objectId,
 * name) pairs. A null result list resumes with an empty list.
 */
package com.daltetec.com.xichuangzhu.glance.config

import cn.leancloud.LCException
import cn.leancloud.callback.FindCallback
import com.daltetec.com.xichuangzhu.model.PoetryList
import kotlin.coroutines.resume

class PoetryListFindCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<List<Pair<String, String>>>,
) : FindCallback<PoetryList>() {
    override fun done(results: MutableList<PoetryList>?, e: LCException?) {
        if (!continuation.isActive) return
        continuation.resume(
            (results ?: emptyList<PoetryList>()).mapNotNull { poetryList ->
                val objectId = poetryList.objectId ?: return@mapNotNull null
                // Entries with no objectId or a blank name are dropped, so every pair handed back
                // has an id and a non-blank name.
                val name = poetryList.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                objectId to name
            }
        )
    }
}
