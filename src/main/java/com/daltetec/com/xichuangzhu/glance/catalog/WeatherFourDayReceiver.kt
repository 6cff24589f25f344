package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherFourDayReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = WeatherFourDaysWidget()

    override val glanceAppWidget: WeatherFourDaysWidget = widget
}
