/*
 * Catalog receiver whose hosted Glance widget is AuStWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioSmallVinylReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AuStWidget()
}
