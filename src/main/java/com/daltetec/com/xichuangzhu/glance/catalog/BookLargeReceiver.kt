/*
 * Catalog receiver whose hosted Glance widget is BkLWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookLargeReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkLWidget()
}
