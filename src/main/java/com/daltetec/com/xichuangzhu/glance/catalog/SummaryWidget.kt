/*
 * Glance app widget that runs the shared catalog widget with the W_SUMMARY style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class SummaryWidget : CatalogGlanceAppWidget(WidgetStyleId.W_SUMMARY)
