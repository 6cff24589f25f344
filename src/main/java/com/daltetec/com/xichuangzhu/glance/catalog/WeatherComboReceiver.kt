package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherComboReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherComboWidget()

    override fun getAppWidget(): WeatherComboWidget = widget
}
