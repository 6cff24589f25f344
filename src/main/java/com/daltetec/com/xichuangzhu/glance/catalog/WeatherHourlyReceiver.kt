package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherHourlyWidget()

    override fun getAppWidget(): WeatherHourlyWidget = widget
}
