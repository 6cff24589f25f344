package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherLunarStackReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = LunarStackWidget()

    override fun getAppWidget(): LunarStackWidget = widget
}
