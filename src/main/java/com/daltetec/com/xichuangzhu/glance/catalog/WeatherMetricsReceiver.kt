package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherMetricsReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = MetricsWidget()

    override val glanceAppWidget: MetricsWidget = widget
}
