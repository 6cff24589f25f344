package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context
import androidx.glance.GlanceId

/**
 * StyleWidgetLoader.load 在协程中执行的加载逻辑，尺寸相关参数均取默认值。
 */
internal fun loadStyleWidgetContent(
    context: Context,
    glanceId: GlanceId,
    style: WidgetStyleId,
): StyleWidgetContent = StyleWidgetLoader.loadForGlanceId(context, glanceId, style)
