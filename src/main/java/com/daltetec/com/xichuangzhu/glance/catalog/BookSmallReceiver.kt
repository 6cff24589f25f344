/*
 * Catalog receiver whose hosted Glance widget is BkSWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookSmallReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkSWidget()
}
