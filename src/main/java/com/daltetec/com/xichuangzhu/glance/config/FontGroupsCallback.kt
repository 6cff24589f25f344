/*
 * Takes the cloud function's font-group list and caches it in FontManager, keyed by objectId, when
 * the list is non-empty. It then reconciles the widget font files and posts whether anything
 * changed to the main thread.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback
import com.daltetec.com.xichuangzhu.model.FontGroup
import com.daltetec.com.xichuangzhu.utils.FontManager
import java.util.LinkedHashMap

class FontGroupsCallback(
    private val context: Context,
    private val onDone: (Boolean) -> Unit
) : FunctionCallback<List<FontGroup>>() {
    override fun done(fontGroups: List<FontGroup>?, e: LCException?) {
        if (!fontGroups.isNullOrEmpty()) {
            // LinkedHashMap keeps the server's group order in the cache.
            val groupMap = LinkedHashMap<String, FontGroup>()
            for (group in fontGroups) {
                groupMap[group.objectId] = group
            }
            FontManager.fontGroups = groupMap
        }
        val changed = WidgetOnlineFont.updateFontFiles(context, fontGroups)
        WidgetOnlineFont.mainHandler.post { onDone(changed) }
    }
}
