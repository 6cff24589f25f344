/*
 * Registers the recommend-category style REC_S with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendSmallWidget : CatalogGlanceAppWidget(WidgetStyleId.REC_S)
