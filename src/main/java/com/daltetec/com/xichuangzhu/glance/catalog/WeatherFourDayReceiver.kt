package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherFourDayReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = WeatherFourDaysWidget()

    override fun getAppWidget(): WeatherFourDaysWidget = widget
}
