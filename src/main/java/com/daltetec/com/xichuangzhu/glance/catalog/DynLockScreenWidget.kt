package com.daltetec.com.xichuangzhu.glance.catalog

/** 锁屏小组件 */
class DynLockScreenWidget : CatalogGlanceAppWidget(WidgetStyleId.LS_DYN)
