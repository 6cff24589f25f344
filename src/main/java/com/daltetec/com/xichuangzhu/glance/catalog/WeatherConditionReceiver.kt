package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherConditionReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherConditionWidget()

    override val glanceAppWidget: WeatherConditionWidget = widget
}
