package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherDaysReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherDaysWidget()

    override fun getAppWidget(): WeatherDaysWidget = widget
}
