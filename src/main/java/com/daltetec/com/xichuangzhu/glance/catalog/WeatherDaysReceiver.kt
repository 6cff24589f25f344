package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherDaysReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherDaysWidget()

    override val glanceAppWidget: WeatherDaysWidget = widget
}
