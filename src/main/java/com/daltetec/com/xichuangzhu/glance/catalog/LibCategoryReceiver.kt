/*
 * Catalog widget receiver whose only job is supplying a CatLockScreenWidget as its
 * glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class LibCategoryReceiver : CatalogGlanceReceiver() { override val glanceAppWidget = CatLockScreenWidget() }
