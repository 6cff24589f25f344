/*
 * Glance app widget that runs the shared catalog widget with the PG_L style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PgLWidget : CatalogGlanceAppWidget(WidgetStyleId.PG_L)
