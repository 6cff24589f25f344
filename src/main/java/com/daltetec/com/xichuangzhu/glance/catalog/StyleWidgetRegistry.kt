/*
 * Maps each WidgetStyleId to two things: a lambda that builds the Glance widget for that style,
 * and the receiver class that hosts it. Callers look up in either direction: from a style to a new
 * widget or its receiver class, or back from a receiver's class name to its style. Both tables are
 * filled once when the object initialises and are only read after that. A new style needs an entry
 * in each map; a style missing from one map gives null from the lookups, or is skipped when
 * widgets are listed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

/** 样式 ↔ Glance 组件与接收器 */
object StyleWidgetRegistry {
    /**
     * Holds factories rather than instances, so every call to createWidget, or every invocation of
     * a lambda from listWidgets, gets a new widget object instead of a shared one. listWidgets
     * orders its result by the enum, not by this map, so the order of the entries here has no
     * effect on it.
     */
    private val widgetFactories: Map<WidgetStyleId, () -> CatalogGlanceAppWidget> = mapOf(
        WidgetStyleId.REC_S to { RecommendSmallWidget() },
        WidgetStyleId.REC_M to { RecommendMediumAppWidget() },
        WidgetStyleId.REC_L to { RecommendLargeAppWidget() },
        WidgetStyleId.Q_S to { QuoteSmallAppWidget() },
        WidgetStyleId.Q_M to { QuoteMediumAppWidget() },
        WidgetStyleId.Q_VS to { QuoteVerticalShortAppWidget() },
        WidgetStyleId.Q_VT to { QuoteVerticalTallAppWidget() },
        WidgetStyleId.Q_VF to { QuoteVerticalFramelessAppWidget() },
        WidgetStyleId.Q_H to { QuoteHorizontalAppWidget() },
        WidgetStyleId.P_D to { CatalogStyleDAppWidget() },
        WidgetStyleId.P_C to { CatalogStyleCAppWidget() },
        WidgetStyleId.P_V to { CatalogStyleVAppWidget() },
        WidgetStyleId.P_HB to { CatalogStyleHbAppWidget() },
        WidgetStyleId.P_VB to { CatalogStyleVbAppWidget() },
        WidgetStyleId.PC_H_S to { PcHSWidget() },
        WidgetStyleId.PC_H_M to { PcHMWidget() },
        WidgetStyleId.PC_H_L to { PcHLWidget() },
        WidgetStyleId.PC_V_L to { PcVLWidget() },
        WidgetStyleId.PG_S to { PgSWidget() },
        WidgetStyleId.PG_M to { PgMWidget() },
        WidgetStyleId.PG_L to { PgLWidget() },
        WidgetStyleId.LS_CAT to { CatLockScreenWidget() },
        WidgetStyleId.LS_DYN to { DynLockScreenWidget() },
        WidgetStyleId.LS_AUTH to { LsAuthWidget() },
        WidgetStyleId.LS_TERM to { TermLockScreenWidget() },
        WidgetStyleId.PW_H_S to { PwSmallAppWidget() },
        WidgetStyleId.PW_H_M to { CatalogStylePwHMAppWidget() },
        WidgetStyleId.PW_H_L to { CatalogStylePwHLAppWidget() },
        WidgetStyleId.PW_V_L to { PwVerticalAppWidget() },
        WidgetStyleId.W_COND to { WeatherConditionWidget() },
        WidgetStyleId.W_DAYS to { WeatherDaysWidget() },
        WidgetStyleId.W_METRICS to { MetricsWidget() },
        WidgetStyleId.W_SUMMARY to { SummaryWidget() },
        WidgetStyleId.W_SUN to { SunWidget() },
        WidgetStyleId.W_HOURLY to { WeatherHourlyWidget() },
        WidgetStyleId.W_FOUR to { WeatherFourDaysWidget() },
        WidgetStyleId.W_HOURLY_CHARS to { WeatherHourlyCharsWidget() },
        WidgetStyleId.W_LUNAR_STACK to { LunarStackWidget() },
        WidgetStyleId.W_LUNAR_CORNERS to { LunarCornersWidget() },
        WidgetStyleId.W_COMBO to { WeatherComboWidget() },
        WidgetStyleId.W_WEEK to { WeekWidget() },
        WidgetStyleId.BK_S to { BkSWidget() },
        WidgetStyleId.BK_SG to { BkSgWidget() },
        WidgetStyleId.BK_ST to { BkStWidget() },
        WidgetStyleId.BK_M to { BkMWidget() },
        WidgetStyleId.BK_D to { BkDWidget() },
        WidgetStyleId.BK_L to { BkLWidget() },
        WidgetStyleId.BK_P to { BkPWidget() },
        WidgetStyleId.AU_S to { AuSWidget() },
        WidgetStyleId.AU_SG to { AudioSmallGradientWidget() },
        WidgetStyleId.AU_ST to { AuStWidget() },
        WidgetStyleId.AU_M to { AudioMediumWidget() },
        WidgetStyleId.AU_D to { AudioMediumRecordWidget() },
        WidgetStyleId.AU_L to { AudioLargeWidget() },
        WidgetStyleId.AU_P to { AudioLargeProgressWidget() },
    )

    /**
     * Receiver classes keyed by style. findStyleByClassName scans this map in insertion order,
     * which mapOf preserves, and stops at the first match. If two styles ever named the same
     * receiver class, the one listed earlier here would be the only one that can be found.
     */
    private val receiverByStyle: Map<WidgetStyleId, Class<out CatalogGlanceReceiver>> = mapOf(
        WidgetStyleId.REC_S to RecommendSmallReceiver::class.java,
        WidgetStyleId.REC_M to RecommendMediumReceiver::class.java,
        WidgetStyleId.REC_L to RecommendLargeReceiver::class.java,
        WidgetStyleId.Q_S to QuoteSmallReceiver::class.java,
        WidgetStyleId.Q_M to QuoteMediumReceiver::class.java,
        WidgetStyleId.Q_VS to QuoteVerticalShortReceiver::class.java,
        WidgetStyleId.Q_VT to QuoteVerticalTallReceiver::class.java,
        WidgetStyleId.Q_VF to QuoteVerticalFramelessReceiver::class.java,
        WidgetStyleId.Q_H to QuoteHorizontalReceiver::class.java,
        WidgetStyleId.P_D to PoemDefaultReceiver::class.java,
        WidgetStyleId.P_C to PoemCenteredReceiver::class.java,
        WidgetStyleId.P_V to PoemVerticalReceiver::class.java,
        WidgetStyleId.P_HB to PoemHorizontalBorderedReceiver::class.java,
        WidgetStyleId.P_VB to PoemVerticalBorderedReceiver::class.java,
        WidgetStyleId.PC_H_S to CalendarSmallReceiver::class.java,
        WidgetStyleId.PC_H_M to CalendarMediumReceiver::class.java,
        WidgetStyleId.PC_H_L to CalendarLargeReceiver::class.java,
        WidgetStyleId.PC_V_L to CalendarVerticalReceiver::class.java,
        WidgetStyleId.PG_S to GallerySmallReceiver::class.java,
        WidgetStyleId.PG_M to GalleryMediumReceiver::class.java,
        WidgetStyleId.PG_L to GalleryLargeReceiver::class.java,
        WidgetStyleId.LS_CAT to LibCategoryReceiver::class.java,
        WidgetStyleId.LS_DYN to LibDynastyReceiver::class.java,
        WidgetStyleId.LS_AUTH to LibAuthorReceiver::class.java,
        WidgetStyleId.LS_TERM to LibSolarTermReceiver::class.java,
        WidgetStyleId.PW_H_S to PwSmallReceiver::class.java,
        WidgetStyleId.PW_H_M to PwMediumReceiver::class.java,
        WidgetStyleId.PW_H_L to PwLargeReceiver::class.java,
        WidgetStyleId.PW_V_L to PwVerticalReceiver::class.java,
        WidgetStyleId.W_COND to WeatherConditionReceiver::class.java,
        WidgetStyleId.W_DAYS to WeatherDaysReceiver::class.java,
        WidgetStyleId.W_METRICS to WeatherMetricsReceiver::class.java,
        WidgetStyleId.W_SUMMARY to WeatherSummaryReceiver::class.java,
        WidgetStyleId.W_SUN to WeatherSunReceiver::class.java,
        WidgetStyleId.W_HOURLY to WeatherHourlyReceiver::class.java,
        WidgetStyleId.W_FOUR to WeatherFourDayReceiver::class.java,
        WidgetStyleId.W_HOURLY_CHARS to WeatherHourlyCharsReceiver::class.java,
        WidgetStyleId.W_LUNAR_STACK to WeatherLunarStackReceiver::class.java,
        WidgetStyleId.W_LUNAR_CORNERS to WeatherLunarCornersReceiver::class.java,
        WidgetStyleId.W_COMBO to WeatherComboReceiver::class.java,
        WidgetStyleId.W_WEEK to WeatherWeekReceiver::class.java,
        WidgetStyleId.BK_S to BookSmallReceiver::class.java,
        WidgetStyleId.BK_M to BookMediumReceiver::class.java,
        WidgetStyleId.BK_L to BookLargeReceiver::class.java,
        WidgetStyleId.AU_S to AudioSmallReceiver::class.java,
        WidgetStyleId.AU_M to AudioMediumReceiver::class.java,
        WidgetStyleId.AU_L to AudioLargeReceiver::class.java,
        WidgetStyleId.BK_D to BookDiscReceiver::class.java,
        WidgetStyleId.AU_D to AudioDiscReceiver::class.java,
        WidgetStyleId.BK_P to BookProgressReceiver::class.java,
        WidgetStyleId.AU_P to AudioProgressReceiver::class.java,
        WidgetStyleId.BK_SG to BookSmallGradientReceiver::class.java,
        WidgetStyleId.AU_SG to AudioSmallGradientReceiver::class.java,
        WidgetStyleId.BK_ST to BookSmallVinylReceiver::class.java,
        WidgetStyleId.AU_ST to AudioSmallVinylReceiver::class.java,
    )

    /**
     * Walks WidgetStyleId.entries in enum declaration order and looks up each style in
     * widgetFactories. mapNotNull drops any style without a factory instead of failing. The result
     * holds the lambdas themselves, so no widget is built until a caller invokes one.
     */
    fun listWidgets(): List<() -> CatalogGlanceAppWidget> =
        WidgetStyleId.entries.mapNotNull { widgetFactories[it] }

    /**
     * Direct map lookup; a style with no receiver entry gives null.
     */
    fun getReceiverClass(style: WidgetStyleId): Class<out CatalogGlanceReceiver>? =
        receiverByStyle[style]

    fun findStyleByClassName(className: String?): WidgetStyleId? {
        // Rejects null, empty and whitespace-only names before the scan, so such input returns
        // null without being compared.
        if (className.isNullOrBlank()) return null
        // Compares against Class.name, which is the package-qualified binary name, not the simple
        // name. A bare name such as "BookSmallReceiver" therefore matches nothing and gives null.
        // The search is linear over all entries and returns the style key of the matching
        // receiver.
        return receiverByStyle.entries.firstOrNull { it.value.name == className }?.key
    }

    /**
     * Invokes the stored factory, so each call builds a separate widget instance. When the style
     * has no factory, the safe call skips the invocation and the result is null, with nothing
     * built.
     */
    fun createWidget(style: WidgetStyleId): CatalogGlanceAppWidget? =
        widgetFactories[style]?.invoke()
}
