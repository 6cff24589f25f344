/*
 * Catalog widget receiver whose only job is supplying an LsAuthWidget as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class LibAuthorReceiver : CatalogGlanceReceiver() { override val glanceAppWidget = LsAuthWidget() }
