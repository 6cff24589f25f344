/*
 * Glance app widget that runs the shared catalog widget with the W_METRICS style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class MetricsWidget : CatalogGlanceAppWidget(WidgetStyleId.W_METRICS)
