/*
 * Catalog receiver whose hosted Glance widget is AudioSmallGradientWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioSmallGradientReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AudioSmallGradientWidget()
}
