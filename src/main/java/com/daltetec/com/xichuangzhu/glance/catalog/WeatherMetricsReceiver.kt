package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherMetricsReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = MetricsWidget()

    override fun getAppWidget(): MetricsWidget = widget
}
