package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherComboReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherComboWidget()

    override val glanceAppWidget: WeatherComboWidget = widget
}
