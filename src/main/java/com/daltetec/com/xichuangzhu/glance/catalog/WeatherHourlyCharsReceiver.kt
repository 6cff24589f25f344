package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyCharsReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherHourlyCharsWidget()

    override val glanceAppWidget: WeatherHourlyCharsWidget = widget
}
