/*
 * Glance app widget that runs the shared catalog widget with the PG_M style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PgMWidget : CatalogGlanceAppWidget(WidgetStyleId.PG_M)
