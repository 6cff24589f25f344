package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyCharsReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherHourlyCharsWidget()

    override fun getAppWidget(): WeatherHourlyCharsWidget = widget
}
