/*
 * Catalog widget receiver whose only job is supplying a PgMWidget as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class GalleryMediumReceiver : CatalogGlanceReceiver() { override val glanceAppWidget = PgMWidget() }
