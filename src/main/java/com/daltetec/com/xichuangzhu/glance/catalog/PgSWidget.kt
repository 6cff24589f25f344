/*
 * Glance app widget that runs the shared catalog widget with the PG_S style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PgSWidget : CatalogGlanceAppWidget(WidgetStyleId.PG_S)
