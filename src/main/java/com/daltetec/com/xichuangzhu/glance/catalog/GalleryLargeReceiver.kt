/*
 * Catalog widget receiver whose only job is supplying a PgLWidget as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class GalleryLargeReceiver : CatalogGlanceReceiver() { override val glanceAppWidget = PgLWidget() }
