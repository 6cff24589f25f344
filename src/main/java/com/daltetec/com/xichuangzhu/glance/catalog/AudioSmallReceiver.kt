/*
 * Catalog receiver exposing AuSWidget, created once per receiver instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioSmallReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AuSWidget()
}
