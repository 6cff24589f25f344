/*
 * Catalog receiver exposing BkMWidget, created once per receiver instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookMediumReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkMWidget()
}
