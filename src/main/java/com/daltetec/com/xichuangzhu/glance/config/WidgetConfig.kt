package com.daltetec.com.xichuangzhu.glance.config

/**
 * Per-widget configuration.
 */
data class WidgetConfig(
    val followApp: Boolean = true,
    val textColor: Int = 0,
    val bgMode: Int = 0,
    val textSizeSp: Float = 18f,
    val cityName: String = "",
    val libraryTitle: String = "",
    val libraryPayload: String = "",
    val showLunar: Boolean = false,
    val themeRaw: String = "",
    val dynasty: String = "all",
    val kind: String = "all",
    val authorName: String = "",
    val likesSource: String = "",
    val poemListTitle: String = "",
    val studyPlanTitle: String = "",
    val fontRaw: String = "wygtfs",
    val textSizeKey: String = "standard",
    val opacity: String = "defaultOpacity",
    val cardHeight: String = "fixed",
    val appearance: String = "followSystem",
    val attribution: String = "showAll",
    val updateFrequency: String = "unlimited",
    val contentSource: String = "defaultQuotes",
    val galleryCategory: String = "all",
    val galleryTag: String = "",
    val galleryStyle: String = "card",
    val libraryKind: String = "xuanji",
    val solarFollow: String = "followToday",
    val sourceIds: String = "",
    val poemScope: String = "daily",
    val showShortcutSettings: Boolean = true,
    val bookSource: String = "myBooks",
    val playerStyle: String = "followApp",
    val playerBgMode: String = "followApp",
    val playerBgIndex: Int = -1,
    val audioSource: String = "",
    val showLogo: Boolean = true,
) {
    /** True when themeRaw is "followApp", or blank with the followApp flag set. */
    val isFollowingApp: Boolean
        get() = themeRaw == "followApp" || (themeRaw.isBlank() && followApp)

    /** Theme raw value used for rendering; "followApp" when following the app. */
    val effectiveTheme: String get() = if (isFollowingApp) "followApp" else themeRaw

    /** Text size for the selected textSizeKey; [library] selects the library variant. */
    fun computeTextSize(library: Boolean = false): Float =
        WidgetEditOptions.textSizeValue(textSizeKey, library)

    /** Extra line spacing (sp) of the legacy widgets: lines are 1.5 times the configured text size. */
    fun spacing(): Float = computeTextSize() * (WidgetMetrics.LINE_SPACING_1_5 - 1f)
}
