/*
 * Catalog widget receiver whose only job is supplying a PgSWidget as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class GallerySmallReceiver : CatalogGlanceReceiver() { override val glanceAppWidget = PgSWidget() }
