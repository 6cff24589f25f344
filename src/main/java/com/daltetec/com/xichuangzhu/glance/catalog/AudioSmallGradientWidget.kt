/*
 * Registers the audio-category style AU_SG with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioSmallGradientWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_SG)
