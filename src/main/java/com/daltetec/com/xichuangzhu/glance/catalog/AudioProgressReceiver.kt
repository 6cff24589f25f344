/*
 * Catalog receiver exposing AudioLargeProgressWidget, created when the receiver is constructed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioProgressReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AudioLargeProgressWidget()
}
