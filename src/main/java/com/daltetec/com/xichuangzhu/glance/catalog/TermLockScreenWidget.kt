package com.daltetec.com.xichuangzhu.glance.catalog

/** 锁屏小组件 */
class TermLockScreenWidget : CatalogGlanceAppWidget(WidgetStyleId.LS_TERM)
