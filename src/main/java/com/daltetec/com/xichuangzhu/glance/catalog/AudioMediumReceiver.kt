/*
 * Catalog receiver exposing AudioMediumWidget, created once per receiver instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioMediumReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AudioMediumWidget()
}
