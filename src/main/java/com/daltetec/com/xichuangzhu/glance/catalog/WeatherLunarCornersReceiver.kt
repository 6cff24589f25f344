package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherLunarCornersReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = LunarCornersWidget()

    override val glanceAppWidget: LunarCornersWidget = widget
}
