/*
 * Catalog receiver exposing BkStWidget, created once per receiver instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookSmallVinylReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkStWidget()
}
