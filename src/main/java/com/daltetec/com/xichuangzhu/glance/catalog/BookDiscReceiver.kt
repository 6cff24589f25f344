/*
 * Catalog receiver exposing BkDWidget, created when the receiver is constructed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookDiscReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkDWidget()
}
