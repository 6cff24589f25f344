/*
 * Catalog receiver that creates its own AudioMediumRecordWidget when the receiver is constructed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioDiscReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = AudioMediumRecordWidget()
}
