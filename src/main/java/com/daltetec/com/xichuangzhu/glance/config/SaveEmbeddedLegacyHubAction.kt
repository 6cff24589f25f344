/*
 * Builds a per-style config map for the embedded legacy hub and passes it to the activity. Each
 * target style uses the activity's in-memory state, falling back to the stored legacy chrome
 * config, and blank source ids are filled in when the config has a source. Only the final apply
 * runs on Dispatchers.Main.immediate.
 */
package com.daltetec.com.xichuangzhu.glance.config

import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SaveEmbeddedLegacyHubAction(
    private val targets: List<WidgetStyleId>,
    private val activity: WidgetConfigActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A LinkedHashMap keeps the order of targets, and a repeated styleId overwrites its
        // earlier entry.
        val nextLegacy = LinkedHashMap<WidgetStyleId, WidgetConfig>()
        targets.forEach { styleId ->
            var cfg = WidgetConfigActivity.getStyleStates(activity)[styleId]
                ?: LegacyWidgetChrome.getStyleConfig(activity, styleId)
            if (WidgetSourceOptions.hasAnySource(cfg)) {
                // Resolve missing source ids; a failed lookup leaves them empty
                val sourceIds = if (cfg.sourceIds.isNotBlank()) {
                    cfg.sourceIds
                } else {
                    try {
                        WidgetSourceOptions.resolveSourceIds(activity, cfg)
                    } catch (e: Exception) {
                        ""
                    }
                }
                cfg = cfg.copy(sourceIds = sourceIds)
            }
            nextLegacy[styleId] = cfg
        }
        scope.launch(Dispatchers.Main.immediate) {
            WidgetConfigActivity.applyEmbeddedLegacyHub(activity, nextLegacy)
        }
    }
}
