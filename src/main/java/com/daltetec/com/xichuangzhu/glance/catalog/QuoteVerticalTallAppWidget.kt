/*
 * Catalog Glance widget locked to style Q_VT, with no added behaviour.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalTallAppWidget : CatalogGlanceAppWidget(WidgetStyleId.Q_VT)
