package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherHourlyWidget()

    override val glanceAppWidget: WeatherHourlyWidget = widget
}
