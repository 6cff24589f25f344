/*
 * Catalog receiver whose hosted Glance widget is BkPWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookProgressReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkPWidget()
}
