/*
 * Glance app widget that runs the shared catalog widget with the LS_AUTH style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class LsAuthWidget : CatalogGlanceAppWidget(WidgetStyleId.LS_AUTH)
