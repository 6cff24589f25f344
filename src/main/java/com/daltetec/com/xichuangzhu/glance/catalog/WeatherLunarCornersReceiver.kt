package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherLunarCornersReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = LunarCornersWidget()

    override fun getAppWidget(): LunarCornersWidget = widget
}
