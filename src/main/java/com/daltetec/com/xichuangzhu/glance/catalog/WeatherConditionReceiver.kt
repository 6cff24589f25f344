package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherConditionReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherConditionWidget()

    override fun getAppWidget(): WeatherConditionWidget = widget
}
