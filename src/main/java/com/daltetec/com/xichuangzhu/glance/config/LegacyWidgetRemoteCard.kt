/*
 * Sets the background color of a legacy poetry widget's card through RemoteViews. The white style
 * gets white, and other styles get the themed, opacity-aware color.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme

/** 旧版诗词小组件（RemoteViews）的卡片底色。 */
object LegacyWidgetRemoteCard {

    /** 卡片 [cardId] 按主题与不透明度上底色；白色样式始终用白底。 */
    @JvmStatic
    fun applyCardBackground(
        context: Context,
        views: RemoteViews,
        cardId: Int,
        collected: Boolean,
        style: WidgetStyleId,
        config: WidgetConfig,
        theme: ColorTheme,
    ) {
        val color = if (style == WidgetStyleId.LEGACY_P_WHITE) {
            android.graphics.Color.WHITE
        } else {
            LegacyWidgetInk.backgroundColor(theme, config)
        }
        // setBackgroundColor receives the full color including its alpha byte, unlike the split
        // filter-and-alpha path in LegacyWidgetLayout.
        views.setInt(cardId, "setBackgroundColor", color)
    }
}
