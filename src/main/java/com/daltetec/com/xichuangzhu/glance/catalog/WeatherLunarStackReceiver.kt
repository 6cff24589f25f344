package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherLunarStackReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = LunarStackWidget()

    override val glanceAppWidget: LunarStackWidget = widget
}
