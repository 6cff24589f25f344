/*
 * Catalog receiver exposing BkSgWidget, created when the receiver is constructed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BookSmallGradientReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = BkSgWidget()
}
