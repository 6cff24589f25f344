/*
 * Catalog receiver whose hosted Glance widget is AudioLargeWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioLargeReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AudioLargeWidget()
}
