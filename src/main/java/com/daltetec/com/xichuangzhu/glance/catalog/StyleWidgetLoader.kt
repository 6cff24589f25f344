/*
 * Builds the content a home-screen widget style shows, then renders it into a bitmap sized for
 * that widget. loadContent reads the per-widget WidgetConfig and picks one builder by the style
 * category: calendar, gallery, library, quote/poem, weather/pw, book/audio, recommend, or a
 * label-only card. It then sizes a canvas from the family design size, the Glance size or the
 * host's option bounds, renders the face bitmap, and records a click target for the widget id. The
 * builders share the same color helpers (resolveChrome, buildChrome, buildDefaultChrome) and the
 * attribution and logo rules set by the config's attribution value. Many external reads are
 * wrapped in try/catch and fall back to sample or placeholder text when they throw.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import com.daltetec.com.xichuangzhu.glance.config.HeaderTextFormatter
import com.daltetec.com.xichuangzhu.glance.config.UniversalWidgetStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetBitmapRenderer
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfig
import com.daltetec.com.xichuangzhu.glance.config.WidgetEditOptions
import com.daltetec.com.xichuangzhu.glance.config.WidgetGalleryStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubFamily
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubPlayerSample
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubPreviewFactory
import com.daltetec.com.xichuangzhu.glance.config.WidgetManualGenStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetMetrics
import com.daltetec.com.xichuangzhu.glance.config.WidgetOpacity
import com.daltetec.com.xichuangzhu.glance.config.WidgetPoemPicker
import com.daltetec.com.xichuangzhu.glance.config.WidgetQuotePicker
import com.daltetec.com.xichuangzhu.glance.config.WidgetPwQuoteResolver
import com.daltetec.com.xichuangzhu.glance.config.WidgetSizeResolver
import com.daltetec.com.xichuangzhu.glance.config.WidgetSourceOptions
import com.daltetec.com.xichuangzhu.glance.config.WidgetStartupGate
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.glance.player.NowPlayingInfo
import com.daltetec.com.xichuangzhu.glance.player.PlayerStateCache
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetrycalendar.CalendarDay
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStore
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherDailyItem
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherHourlyItem
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherPreferences
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherStore
import com.daltetec.com.xichuangzhu.poetryweather.WeatherIconBinder
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Apart from the constant set below, this object keeps no state between calls. Every call reads
 * its inputs from the stores and singletons it calls.
 */
object StyleWidgetLoader {

    /** Categories whose card keeps the design aspect ratio when the card height is fixed. */
    private val fixedHeightStyles = setOf("quote", "poem", "gallery", "calendar", "pw")

    /**
     * Suspending entry point that runs loadForGlanceId on Dispatchers.Default with no size hints.
     * Canvas size then comes only from the host's option bounds or from the family design size.
     */
    suspend fun load(context: Context, glanceId: GlanceId, style: WidgetStyleId): StyleWidgetContent =
        withContext(Dispatchers.Default) {
            loadForGlanceId(context, glanceId, style)
        }

    /**
     * Resolves the app widget id behind [glanceId] (0 when that fails) and loads the content.
     */
    fun loadForGlanceId(
        context: Context,
        glanceId: GlanceId,
        style: WidgetStyleId,
        glanceWidthPx: Int = 0,
        glanceHeightPx: Int = 0,
        cachedWidthDp: Int = 0,
        cachedHeightDp: Int = 0,
        glanceRefreshTick: Long = 0L
    ): StyleWidgetContent {
        val appWidgetId = try {
            GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        } catch (_: Exception) {
            // An id of 0 turns off the id-based steps further on. Host bounds are skipped, the
            // manual switch stays hidden and no click target is saved, because each of those
            // checks for an id above 0.
            0
        }
        return loadContent(
            context,
            style,
            appWidgetId,
            glanceWidthPx,
            glanceHeightPx,
            cachedWidthDp,
            cachedHeightDp,
            glanceRefreshTick
        )
    }

    /**
     * Public entry for when the widget id is already known. It is also called again from the
     * recommend branch with the resolved style in place of the recommend style.
     */
    fun loadContent(
        context: Context,
        style: WidgetStyleId,
        appWidgetId: Int,
        glanceWidthPx: Int = 0,
        glanceHeightPx: Int = 0,
        cachedWidthDp: Int = 0,
        cachedHeightDp: Int = 0,
        glanceRefreshTick: Long = 0L
    ): StyleWidgetContent {
        // The config is loaded once here and handed to every builder. The fields read in this
        // method and inside a builder therefore come from the same load.
        val universalConfig = WidgetStyleStore.loadConfig(context, style, appWidgetId)
        // Picks the builder by category. quote and poem share one entry that branches again on
        // poem, and weather and pw share one that branches on pw.
        val textMaterial = when (style.category) {
            "calendar" -> buildCalendarContent(context, style, universalConfig, appWidgetId)
            "gallery" -> buildGalleryContent(context, style, universalConfig, appWidgetId)
            "library" -> buildLibraryContent(context, style, universalConfig, appWidgetId)
            "quote" -> buildQuoteContentFromReview(context, style, universalConfig, appWidgetId)
            "poem" -> buildQuoteContentFromReview(context, style, universalConfig, appWidgetId)
            "weather" -> buildWeatherContent(context, style, universalConfig, appWidgetId)
            "pw" -> buildWeatherContent(context, style, universalConfig, appWidgetId)
            "book" -> buildPlayerContent(context, style, universalConfig, appWidgetId)
            "audio" -> buildPlayerContent(context, style, universalConfig, appWidgetId)
            "recommend" -> {
                // A recommend card looks up the style stored for this widget id. If that style is
                // in the same hub family, the whole load is redone for it, so its canvas, bitmap
                // and click target are used, with sceneStyle set to the resolved style.
                val resolved = UniversalWidgetStore.styleOf(context, appWidgetId)
                if (resolved != null && WidgetHubFamily.familyOf(resolved) == WidgetHubFamily.familyOf(style)) {
                    // Same family: render the recommended style in place of the recommend card.
                    return loadContent(
                        context,
                        resolved,
                        appWidgetId,
                        glanceWidthPx,
                        glanceHeightPx,
                        cachedWidthDp,
                        cachedHeightDp,
                        glanceRefreshTick
                    ).copy(appWidgetId = appWidgetId, sceneStyle = resolved)
                } else {
                    // Otherwise the card shows its label on the fixed frostBlue palette at text
                    // size 18 with the logo on. The showShortcutSettings value of false is
                    // replaced by the config's value in the copy further down.
                    val chrome = ColorTheme.resolve("frostBlue")
                    StyleWidgetContent(
                        body = style.labelRes,
                        textColor = chrome.textColor,
                        secondaryColor = chrome.overlayColor,
                        bgColor = chrome.background,
                        textSizeSp = 18f,
                        appWidgetId = appWidgetId,
                        showLogo = true,
                        attribution = "showAll",
                        showShortcutSettings = false,
                        sceneStyle = null
                    )
                }
            }
            else -> {
                // Categories with no builder get a label-only card. resolveChrome always returns
                // the plain day/night chrome here, because the category is neither quote nor poem.
                val chrome = resolveChrome(context, style, universalConfig)
                StyleWidgetContent(
                    body = style.labelRes,
                    textColor = chrome.text,
                    secondaryColor = chrome.secondary,
                    bgColor = chrome.bg,
                    textSizeSp = resolveScale(style, universalConfig),
                    appWidgetId = appWidgetId
                )
            }
        }

        // The category and the fixed-card-height setting decide the size. buildCanvasSize gives
        // the order in which Glance, host and design sizes are tried.
        val canvas = buildCanvasSize(
            context = context,
            appWidgetId = appWidgetId,
            style = style,
            glanceWidthPx = glanceWidthPx,
            glanceHeightPx = glanceHeightPx,
            cachedWidthDp = cachedWidthDp,
            cachedHeightDp = cachedHeightDp,
            useFixedCardHeight = WidgetEditOptions.isFixedCardHeight(universalConfig.cardHeight)
        )

        // The face is rendered at the content size, not the outer size. Fixed-height cards thus
        // get a bitmap at the design aspect ratio, and the insets below center it.
        val bitmap = renderPreview(context, style, textMaterial, canvas.contentW, canvas.contentH)
        // Manual switching needs a style and frequency that support it, and also a widget id above
        // 0.
        val supportsManualGen = WidgetManualGenStore.supportsManualSwitch(style, universalConfig.updateFrequency)
        // A bitmap that is null, recycled or has a zero side is dropped. Book and audio cards
        // never show shortcut settings. Each inset is half the leftover space, so top equals
        // bottom and start equals end.
        val content = textMaterial.copy(
            faceBitmap = bitmap?.takeIf { !it.isRecycled && it.width > 0 && it.height > 0 },
            showShortcutSettings = style.category != "book" && style.category != "audio" &&
                universalConfig.showShortcutSettings,
            showManualSwitch = supportsManualGen && appWidgetId > 0,
            playerInsetTop = canvas.computeInsetY(),
            playerInsetBottom = canvas.computeInsetY(),
            playerInsetStart = canvas.computeInsetX(),
            playerInsetEnd = canvas.computeInsetX()
        )
        // The click target is saved from the finished copy, so it holds the same work, review and
        // gallery ids the widget displays.
        notifyContentUpdated(context, appWidgetId, style, content)
        return content
    }

    fun renderPreview(
        context: Context,
        style: WidgetStyleId,
        raw: StyleWidgetContent,
        contentW: Int,
        contentH: Int
    ): Bitmap? {
        // Any exception from the renderer yields null, which loadContent handles the same way as
        // an unusable bitmap.
        return try {
            WidgetBitmapRenderer.renderBitmap(context, style, raw, contentW, contentW, contentH, 0, 0, true)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Each read helper below calls one SpeechPlayer member and turns any exception into 0 or
     * false, so the player card can still be built.
     */
    private fun readCacheLimitBytes(): Int {
        return try {
            SpeechPlayer.instance().cacheLimit()
        } catch (_: Exception) {
            0
        }
    }

    private fun readIsPremium(): Boolean {
        // A non-null value in PlayerStateCache wins. SpeechPlayer is asked only when the cache
        // returns null.
        PlayerStateCache.get()?.let { return it }
        return try {
            SpeechPlayer.instance().isPremium
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns SpeechPlayer's maxQueue(), which buildPlayerContent stores as
     * playerCacheFailedCount.
     */
    private fun readFailedCount(): Int {
        return try {
            SpeechPlayer.instance().maxQueue()
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Returns SpeechPlayer's pendingCount(), which buildPlayerContent stores as
     * playerCacheWaitingCount.
     */
    private fun readWaitingCount(): Int {
        return try {
            SpeechPlayer.instance().pendingCount()
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Returns SpeechPlayer's retryCount, which buildPlayerContent stores as
     * playerCacheDownloadedBytes.
     */
    private fun readDownloadedBytes(): Int {
        return try {
            SpeechPlayer.instance().retryCount
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Builds the calendar card. A non-daily scope, or a manual switch that has generated at least
     * once, asks WidgetPoemPicker for a poem. If that gives nothing, or in the plain daily case,
     * today's entry from PoetryCalendarStore is used.
     */
    private fun buildCalendarContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        // refreshIfStale is called before getToday further down. A blank poemScope counts as
        // daily.
        PoetryCalendarStore.getInstance().refreshIfStale()
        val scope = universalConfig.poemScope.ifBlank { "daily" }
        // Both conditions are needed: a manual-switch frequency with no generation yet keeps the
        // daily entry.
        val manualGenerated = WidgetManualGenStore.isManualSwitch(universalConfig.updateFrequency) &&
            WidgetManualGenStore.getGenerationCount(context, appWidgetId) > 0
        if (scope != "daily" || manualGenerated) {
            // The config is narrowed to the one scope first, so filters left over from other
            // scopes do not restrict the pick.
            val picked = WidgetPoemPicker.pickForWidget(
                context,
                scopedConfig(universalConfig, scope),
                appWidgetId,
                "calendar"
            )
            if (picked != null) {
                return buildCalendarFromPoem(context, style, universalConfig, appWidgetId, picked)
            }
        }
        val today = PoetryCalendarStore.getInstance().getToday()
        val lunarDay = CalendarDay.today()
        val header = HeaderTextFormatter.formatLeadingLine(
            universalConfig.showLunar,
            lunarDay.month,
            lunarDay.day
        )
        // A blank or missing quote becomes one of two notices, chosen by whether today's entry is
        // still waiting for its publish time.
        val text = today.quote?.takeIf { it.isNotBlank() }
            ?: if (today.availability == PoetryCalendarStore.TodayAvailability.PENDING_BEFORE_PUBLISH) {
                "今日日赏将于上午 9:00 呈现"
            } else {
                "今日日赏准备中"
            }
        // The byline is split at the dot. The text before the last dot is the author and the text
        // after the first dot is the dynasty, so "A · B" gives author "A" and dynasty "B". With no
        // dot, the author is the whole trimmed byline and the dynasty is empty.
        val byline = today.attribution ?: ""
        val displayAttr = selectVisibleText(universalConfig, byline, byline.substringBeforeLast('·').trim())
        val dynasty = if (byline.contains('·')) byline.substringAfter('·').trim() else ""
        // Only the style key pc_v_l lays the text out vertically, split into phrases. Other keys
        // keep the text as one line.
        val isVertical = style.key == "pc_v_l"
        val chrome = buildChrome(context, style, universalConfig)
        val author = byline.substringBeforeLast('·').trim()
        // A missing post or works entry gives a work id of 0.
        val workId = today.post?.works?.localWorkId ?: 0

        // A blank font setting falls back to wygtfs here and in most builders; the gallery builder
        // uses syst instead.
        return StyleWidgetContent(
            title = header,
            body = text,
            meta = displayAttr,
            plainQuote = stripPunctuation(text),
            lines = if (isVertical) splitIntoPhrases(text) else listOf(text),
            workId = workId,
            textColor = chrome.text,
            secondaryColor = chrome.secondary,
            bgColor = chrome.bg,
            vertical = isVertical,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLunar = universalConfig.showLunar,
            showLogo = shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution,
            dynasty = dynasty,
            authorName = author,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" }
        )
    }

    /**
     * Same layout as the daily calendar but filled from a picked poem. The poem's title stands in
     * when its content is blank, and the work id and dynasty come from the poem.
     */
    private fun buildCalendarFromPoem(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int,
        poem: WidgetPoemPicker.Poem
    ): StyleWidgetContent {
        val lunarDay = CalendarDay.today()
        val header = HeaderTextFormatter.formatLeadingLine(
            universalConfig.showLunar,
            lunarDay.month,
            lunarDay.day
        )
        val text = poem.content.ifBlank { poem.title }
        val displayAttr = selectVisibleText(universalConfig, poem.formatByline(), poem.author)
        val isVertical = style.key == "pc_v_l"
        val chrome = buildChrome(context, style, universalConfig)

        return StyleWidgetContent(
            title = header,
            body = text,
            meta = displayAttr,
            plainQuote = stripPunctuation(text),
            lines = if (isVertical) splitIntoPhrases(text) else listOf(text),
            workId = poem.id,
            textColor = chrome.text,
            secondaryColor = chrome.secondary,
            bgColor = chrome.bg,
            vertical = isVertical,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLunar = universalConfig.showLunar,
            showLogo = shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution,
            dynasty = poem.dynasty,
            authorName = poem.author,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" }
        )
    }

    /** Narrows the source filters of [config] to the single calendar [scope]. */
    private fun scopedConfig(config: WidgetConfig, scope: String): WidgetConfig {
        // All source filters are first reset to their widest values, then the branch for the scope
        // restores only the filter it needs. Blank picks become sentinel strings such as
        // __all_study_plan__, so the narrowed field is never blank. sourceIds is kept only for
        // studyPlan, likes and poemList. "daily" or an unknown scope returns the fully reset
        // config.
        val base = config.copy(
            dynasty = "all",
            kind = "all",
            authorName = "",
            likesSource = "",
            poemListTitle = "",
            studyPlanTitle = "",
            sourceIds = ""
        )
        return when (scope) {
            "studyPlan" -> base.copy(
                studyPlanTitle = config.studyPlanTitle.ifBlank { "__all_study_plan__" },
                sourceIds = config.sourceIds
            )
            "author" -> base.copy(authorName = config.authorName)
            "kind" -> base.copy(kind = config.kind.ifBlank { "all" })
            "likes" -> base.copy(
                likesSource = config.likesSource.ifBlank { "__likes_none__" },
                sourceIds = config.sourceIds
            )
            "poemList" -> base.copy(
                poemListTitle = config.poemListTitle.ifBlank { "__all_poem_list__" },
                sourceIds = config.sourceIds
            )
            "dynasty" -> base.copy(dynasty = config.dynasty.ifBlank { "all" })
            else -> base
        }
    }

    /**
     * Builds the gallery card from the cached item for this widget. A store read that throws is
     * replaced by WidgetGalleryStore.emptyItem.
     */
    private fun buildGalleryContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        val chrome = buildChrome(context, style, universalConfig)
        val item = try {
            WidgetGalleryStore.getCachedItem(context, universalConfig, appWidgetId)
        } catch (_: Exception) {
            WidgetGalleryStore.emptyItem
        }
        val headerLine = WidgetEditOptions.combinedLabel(universalConfig.galleryCategory, universalConfig.galleryTag)
        // Without a picked image, blank texts fall back to the bundled sample.
        val useSample = item.id.isBlank()
        // A real item with a blank field shows nothing there. The sample, marked by a blank id,
        // fills each blank field from emptyItem.
        val title = item.workTitle.ifBlank { if (useSample) WidgetGalleryStore.emptyItem.workTitle else "" }
        val body = item.excerpt.ifBlank { if (useSample) WidgetGalleryStore.emptyItem.excerpt else "" }
        val attributionText = item.byline.ifBlank {
            if (useSample) WidgetGalleryStore.emptyItem.byline else ""
        }
        val textColor = universalConfig.textColor
        // A text color of 0 means none is stored, and then both colors stay 0. Otherwise the
        // secondary color is the same color at alpha 0.8, so 0xFF112233 becomes 0xCC112233.
        val secondaryColor = if (universalConfig.textColor != 0) universalConfig.textColor.withAlpha(0.8f) else 0

        // Only the background comes from buildChrome here; the text colors are the raw stored
        // values. A blank attribution mode counts as showAll.
        return StyleWidgetContent(
            title = title,
            subtitle = headerLine,
            body = body,
            meta = attributionText,
            textColor = textColor,
            secondaryColor = secondaryColor,
            bgColor = chrome.bg,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution.ifBlank { "showAll" },
            dynasty = item.dynasty,
            authorName = item.author,
            galleryBitmap = WidgetGalleryStore.coverBitmap(context, item),
            fontRaw = universalConfig.fontRaw.ifBlank { "syst" },
            galleryRaw = item.raw,
            itemId = item.id,
            galleryPlain = universalConfig.galleryStyle == "plain"
        )
    }

    private fun buildLibraryContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        // Each library key has a built-in name that config values may replace. ls_dyn prefers the
        // dynasty label and then libraryPayload, and ls_auth prefers authorName and then
        // libraryPayload. Every other key takes libraryPayload when it is non-blank.
        var libraryName = when (style.key) {
            "ls_cat" -> "经史子集"
            "ls_dyn" -> "唐"
            "ls_auth" -> "李商隐"
            "ls_term" -> currentSolarTerm()
            else -> "西窗烛"
        }
        // For ls_term with any solarFollow other than followToday, the last branch runs. A
        // non-blank libraryPayload then replaces the current term, while a blank one keeps it.
        if (style.key == "ls_term" && universalConfig.solarFollow == "followToday") {
            libraryName = currentSolarTerm()
        } else if (style.key == "ls_dyn") {
            val picked = WidgetEditOptions.dynastyLabel(universalConfig.dynasty).ifBlank { universalConfig.libraryPayload }
            if (picked.isNotBlank()) libraryName = picked
        } else if (style.key == "ls_auth") {
            val picked = universalConfig.authorName.ifBlank { universalConfig.libraryPayload }
            if (picked.isNotBlank()) libraryName = picked
        } else {
            val keyword = universalConfig.libraryPayload
            if (keyword.isNotBlank()) libraryName = keyword
        }
        // Library cards never show the logo, whatever the config says.
        val chrome = buildChrome(context, style, universalConfig)

        return StyleWidgetContent(
            title = "文库",
            body = libraryName,
            textColor = chrome.text,
            secondaryColor = chrome.secondary,
            bgColor = chrome.bg,
            accent = chrome.secondary,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = false,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" }
        )
    }

    /**
     * Builds the book or audio player card. It merges the stored item for this widget, live
     * now-playing data and an optional source pick, and now-playing data wins for title and
     * author.
     */
    private fun buildPlayerContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        val isBook = style.category == "book"
        val storeItem = if (isBook) {
            PlayerWidgetStore.pickBookItem(
                context,
                universalConfig.bookSource,
                appWidgetId,
                universalConfig.updateFrequency
            )
        } else {
            PlayerWidgetStore.pickItemForKind(
                context,
                "audio",
                appWidgetId,
                universalConfig.updateFrequency
            )
        }
        // With no stored item, refreshAll is called, but this load goes on with a null item and
        // the defaults below.
        if (storeItem == null) {
            PlayerWidgetStore.refreshAll(context)
        }
        // A source pick is described only for audio cards that have a configured audioSource and
        // no playing session. A throwing describePick counts as no pick.
        val audioPick = if (!isBook && universalConfig.audioSource.isNotBlank() && !NowPlayingInfo.hasPlayingSession()) {
            try {
                WidgetSourceOptions.describePick(context, universalConfig)
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        // Now-playing metadata first, then the picked source, then a built-in default.
        val titleAndAuthor = NowPlayingInfo.getTitleAndAuthor()
        val title = titleAndAuthor?.first?.takeIf { it.isNotBlank() }
            ?: audioPick?.titleName?.takeIf { it.isNotBlank() }
            ?: "静夜思"

        // The author has one more fallback than the title: the store item's subtitle cleaned by
        // normalizeTitle, tried before the built-in default.
        val author = titleAndAuthor?.second?.takeIf { it.isNotBlank() }
            ?: audioPick?.authorName?.takeIf { it.isNotBlank() }
            ?: normalizeTitle(storeItem?.subtitle)
            ?: "李白"

        val chrome = buildChrome(context, style, universalConfig)
        // The live cover is used only during a playing session and only when it is non-blank.
        // Otherwise the store item's cover is used, or an empty string.
        val coverUrl = if (NowPlayingInfo.hasPlayingSession()) {
            NowPlayingInfo.getCoverUrl(isBook).takeIf { it.isNotBlank() } ?: storeItem?.coverUrl.orEmpty()
        } else {
            storeItem?.coverUrl.orEmpty()
        }
        // Both the chosen cover URL and the stored item's URL go to prefetchUrls, with blanks
        // removed, before the chosen one is looked up below.
        PlayerWidgetCover.prefetchUrls(
            context,
            listOf(coverUrl, storeItem?.coverUrl.orEmpty()).filter { it.isNotBlank() }
        )
        val coverBitmap = if (coverUrl.isBlank()) {
            // Bundled sample cover when there is no cover URL.
            WidgetHubPlayerSample.getCover(context, isBook)
        } else {
            // A non-blank URL is first passed through toSizedCoverUrl, and the result is used for
            // the cover lookup.
            PlayerWidgetCover.getCover(
                context,
                PlayerWidgetStore.toSizedCoverUrl(coverUrl),
                isBook
            )
        }
        // The tag comes from the pick's kind name when there is one, else a fixed book or audio
        // label. Without a pick the click work id is 0.
        val typeTag = audioPick?.kindName?.takeIf { it.isNotBlank() } ?: if (isBook) "书籍" else "音频"
        val workIdForClick = audioPick?.workIdValue ?: 0

        // body and meta both carry the author. The player cache fields come from the read helpers
        // above, each 0 or false if its call throws.
        return StyleWidgetContent(
            title = title,
            subtitle = typeTag,
            body = author,
            meta = author,
            workId = workIdForClick,
            textColor = chrome.text,
            secondaryColor = chrome.secondary,
            bgColor = chrome.bg,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = shouldShowLogo(universalConfig),
            galleryBitmap = coverBitmap,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" },
            galleryRaw = storeItem?.id.orEmpty(),
            albumKind = storeItem?.albumKind ?: 0,
            opacity = universalConfig.opacity.ifBlank { "defaultOpacity" },
            playerStyle = WidgetEditOptions.resolveStoredTheme(context, universalConfig.playerStyle),
            playerBgMode = universalConfig.playerBgMode.ifBlank { "followApp" },
            playerBgIndex = universalConfig.playerBgIndex,
            playerIsPremium = readIsPremium(),
            playerCacheDownloadedBytes = readDownloadedBytes(),
            playerCacheWaitingCount = readWaitingCount(),
            playerCacheFailedCount = readFailedCount(),
            playerCacheLimitBytes = readCacheLimitBytes()
        )
    }

    /**
     * Poem-category card. A failed or empty pick uses WidgetPoemPicker's fallback poem, so poem is
     * never null below.
     */
    private fun buildQuoteContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        val targetKind = "poem"
        val poem = try {
            WidgetPoemPicker.pickForWidget(context, universalConfig, appWidgetId, targetKind)
                ?: WidgetPoemPicker.getFallbackPoem()
        } catch (e: Exception) {
            WidgetPoemPicker.getFallbackPoem()
        }

        val displayAttr = selectVisibleText(universalConfig, poem.formatByline(), poem.author)
        // p_v and p_vb are vertical with phrase lines. p_hb and p_vb are bordered, with the
        // blended accent from readWithEnd. p_vb is both.
        val shouldIndentLines = setOf("p_v", "p_vb").contains(style.key)
        val showEndMark = setOf("p_hb", "p_vb").contains(style.key)
        // resolveChrome gives the palette chrome only when the theme is not the default; otherwise
        // it gives the plain day/night chrome.
        val ruleColorIntent = resolveChrome(context, style, universalConfig)
        val body = poem.content

        // A blank title becomes a generic label and a blank kind becomes shi. Unbordered styles
        // get the Chrome default accent, because no Chrome here sets one.
        return StyleWidgetContent(
            title = poem.title.ifBlank { "诗词" },
            subtitle = displayAttr,
            body = body,
            meta = displayAttr,
            plainQuote = stripPunctuation(body),
            lines = if (shouldIndentLines) splitIntoPhrases(body) else listOf(body),
            workId = poem.id,
            textColor = ruleColorIntent.text,
            secondaryColor = ruleColorIntent.secondary,
            bgColor = ruleColorIntent.bg,
            vertical = shouldIndentLines,
            bordered = showEndMark,
            accentBorder = showEndMark,
            accent = if (showEndMark) readWithEnd(context, universalConfig, ruleColorIntent.bg) else ruleColorIntent.accent,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution,
            dynasty = poem.dynasty,
            authorName = poem.author,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" },
            authorWorksCount = poem.authorWorksCount,
            postsCount = poem.postsCount,
            workKind = poem.kind.ifBlank { "shi" }
        )
    }

    /**
     * Mixes background and foreground half and half with ColorUtils.blendARGB. White on black
     * gives 0xFF7F7F7F. The foreground comes from resolveTextColor, which ignores the stored text
     * color.
     */
    private fun readWithEnd(
        context: Context,
        universalConfig: WidgetConfig,
        bgColor: Int
    ): Int {
        val foreground = resolveTextColor(context, universalConfig)
        return androidx.core.graphics.ColorUtils.blendARGB(bgColor, foreground, 0.5f)
    }

    /**
     * Quote-category card built from a review; the poem category is passed straight to
     * buildQuoteContent. A fetch that fails or finds nothing leaves review null, and the card uses
     * a built-in quote with empty dynasty and author.
     */
    private fun buildQuoteContentFromReview(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        if (style.category == "poem") {
            return buildQuoteContent(context, style, universalConfig, appWidgetId)
        }
        val review = try {
            fetchReview(context, universalConfig, appWidgetId)
        } catch (_: Exception) {
            null
        }
        val quote = review?.quote?.takeIf { it.isNotBlank() } ?: "何当共剪西窗烛，却话巴山夜雨时。"
        val dynasty = review?.dynasty.orEmpty()
        val author = review?.author.orEmpty()
        // Dynasty and author are joined with " · " after blanks are dropped. An empty dynasty
        // gives just the author, and both empty give an empty string.
        val rawAttr = listOf(dynasty, author).filter { it.isNotBlank() }.joinToString(" · ")
        val displayAttr = selectVisibleText(universalConfig, rawAttr, author)
        // q_vs, q_vt and q_vf are vertical with phrase lines. q_vs, q_vt and q_h are bordered with
        // the blended accent.
        val shouldIndentLines = setOf("q_vs", "q_vt", "q_vf").contains(style.key)
        val showEndMark = setOf("q_vs", "q_vt", "q_h").contains(style.key)
        val ruleColorIntent = resolveChrome(context, style, universalConfig)

        return StyleWidgetContent(
            body = quote,
            meta = displayAttr,
            plainQuote = stripPunctuation(quote),
            lines = if (shouldIndentLines) splitIntoPhrases(quote) else listOf(quote),
            workId = review?.work_id ?: 0,
            reviewId = review?.id ?: 0,
            textColor = ruleColorIntent.text,
            secondaryColor = ruleColorIntent.secondary,
            bgColor = ruleColorIntent.bg,
            vertical = shouldIndentLines,
            bordered = showEndMark,
            accent = if (showEndMark) readWithEnd(context, universalConfig, ruleColorIntent.bg) else ruleColorIntent.accent,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution,
            dynasty = dynasty,
            authorName = author,
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" }
        )
    }

    /**
     * Resolves the configured sources first. If that changed sourceIds and the id is non-zero, the
     * validated config is saved so later loads start from it. With no pick, the fallback review
     * from WidgetPoetryClickResolver is returned.
     */
    private fun fetchReview(context: Context, universalConfig: WidgetConfig, appWidgetId: Int): Review? {
        val validated = WidgetSourceOptions.applyResolvedSources(context, universalConfig)
        if (validated.sourceIds != universalConfig.sourceIds && appWidgetId != 0) {
            WidgetStyleStore.saveWidgetConfig(context, appWidgetId, validated)
        }
        return WidgetQuotePicker.pickWithMemory(context, validated, appWidgetId, "quote")
            ?: WidgetPoetryClickResolver.findFallbackReview(context)
    }

    /**
     * Builds the plain weather cards and the pw poem-with-weather cards from the
     * PoetryWeatherStore snapshot. Each missing field becomes a dash placeholder or fixed text, so
     * the card always has something to show.
     */
    private fun buildWeatherContent(
        context: Context,
        style: WidgetStyleId,
        universalConfig: WidgetConfig,
        appWidgetId: Int
    ): StyleWidgetContent {
        PoetryWeatherStore.getInstance().initialize(context)
        // No weather refresh while the widget startup gate is closed.
        if (!WidgetStartupGate.isInStartupWindow() && !WidgetStartupGate.isQuietWindow()) {
            PoetryWeatherStore.getInstance().refreshDefault(false, false, true)
        }
        // The snapshot can be null, and every value read from it below has its own fallback.
        val snapshot = PoetryWeatherStore.getInstance().getSnapshot()
        // A city set in the config wins over the snapshot's city, which wins over a fixed default.
        val city = universalConfig.cityName.orEmpty().ifBlank { snapshot?.cityName ?: "上海市" }

        // Temperatures are truncated by toInt, not rounded: 23.7 becomes "23°" and -0.6 becomes
        // "0°".
        val temperatureValue = snapshot?.temperatureCelsius?.let { it.toInt().toString() + "°" } ?: "--°"
        val conditionLabel = snapshot?.conditionText?.takeIf { it.isNotBlank() } ?: "加载中"

        // Only pw cards ask WidgetPwQuoteResolver for a review, and a throw counts as no review.
        val weatherReview = if (style.category == "pw") {
            try {
                WidgetPwQuoteResolver.resolve(context, universalConfig, appWidgetId)
            } catch (_: Exception) {
                null
            }
        } else null

        // The quote comes first from the resolved review, then from the snapshot's quote, then
        // from a fixed line.
        val poemBody = weatherReview?.quote?.takeIf { it.isNotBlank() }
            ?: snapshot?.quote?.content?.takeIf { it.isNotBlank() }
            ?: "桃李春风一杯酒，江湖夜雨十年灯。"

        // With a review, the attribution is "dynasty · author" without blanks; otherwise it is the
        // snapshot's source line. A blank result becomes the fixed default attribution.
        val rawAttribution = if (weatherReview != null) {
            val dy = weatherReview.dynasty.orEmpty()
            val auth = weatherReview.author.orEmpty()
            listOf(dy, auth).filter { it.isNotBlank() }.joinToString(" · ")
        } else {
            snapshot?.quote?.sourceLine.orEmpty()
        }.ifBlank { "宋 · 黄庭坚" }

        // Without a review, dynasty and poet are cut from the attribution: the text before the
        // first dot and the text after the last dot. A line with no dot gives no dynasty and the
        // whole line as poet.
        val dynastyName = if (weatherReview != null) {
            weatherReview.dynasty.orEmpty()
        } else if (rawAttribution.contains('·')) {
            rawAttribution.substringBefore('·').trim()
        } else ""

        val poetName = if (weatherReview != null) {
            weatherReview.author.orEmpty()
        } else if (rawAttribution.contains('·')) {
            rawAttribution.substringAfterLast('·').trim()
        } else rawAttribution.trim()

        val displayAttribution = selectVisibleText(universalConfig, rawAttribution, poetName)

        val high = snapshot?.highCelsius?.toInt()?.toString() ?: "--"
        val low = snapshot?.lowCelsius?.toInt()?.toString() ?: "--"
        val highLowText = "$high° / $low°"

        // Hours, days and sunrise and sunset times use the snapshot's time zone when it names one,
        // else the device zone.
        val tz = snapshot?.timeZoneIdentifier?.takeIf { it.isNotBlank() }?.let { TimeZone.getTimeZone(it) }
            ?: TimeZone.getDefault()

        val upcomingHours = PoetryWeatherHourlyItem.nextHours(snapshot?.hourly, 6, tz)

        // When no day counts as upcoming in that zone, the whole daily list is used instead, and
        // at most seven days are kept.
        val upcomingDaysRaw = PoetryWeatherDailyItem.filterUpcoming(
            snapshot?.daily,
            tz
        ).ifEmpty { snapshot?.daily.orEmpty() }
        val upcomingDays = upcomingDaysRaw.take(7)

        val conditionFaceRes = WeatherIconBinder.iconResForState(
            snapshot?.weatherCode,
            snapshot?.isDay,
            snapshot?.symbolName
        )

        val hourlyFaceResList = buildList {
            for (h in upcomingHours) add(WeatherIconBinder.iconResForState(h.weatherCode, h.isDay, h.symbolName))
        }
        val calendarFaceResList = buildList {
            for (d in upcomingDays) add(WeatherIconBinder.iconResForState(d.weatherCode, true, d.symbolName))
        }

        // There are two hour-line formats. w_hourly_chars appends one character: the first of the
        // sunrise or sunset word, or else the first of the condition label (a fixed character when
        // that is blank). The other styles give label, two spaces and value, such as "16时  23°".
        val hourlyForecast = upcomingHours.map { item ->
            val hourLabel = item.hourLabel.orEmpty()
            val isSunTime = item.kind == "sunrise" || item.kind == "sunset"
            val tempValue = when (item.kind) {
                "sunrise" -> "日出"
                "sunset" -> "日落"
                else -> item.temperatureCelsius.toInt().toString() + "°"
            }
            if (style.key == "w_hourly_chars") {
                val forecastTail = if (isSunTime) {
                    tempValue.take(1)
                } else {
                    conditionLabel.take(1).ifBlank { "云" }
                }
                "$hourLabel $tempValue $forecastTail"
            } else {
                hourLabel + "  " + tempValue
            }
        }

        val weekForecast = upcomingDays.map { item ->
            val weekday = item.weekdayLabel.orEmpty()
            "$weekday ${item.lowCelsius.toInt()}°/${item.highCelsius.toInt()}°"
        }

        // Up to four metric lines, each skipped when its value is missing. Humidity is multiplied
        // by 100, so 0.63 gives "湿度 63%". When none is present, all four dashed lines are shown.
        val metricsLines = listOf(
            snapshot?.details?.apparentTemperatureCelsius?.let { "体感 ${it.toInt()}°" },
            snapshot?.details?.humidity?.let { "湿度 ${(100 * it.toDouble()).toInt()}%" },
            snapshot?.windScaleText?.takeIf { it.isNotBlank() }?.let { "风 $it" },
            snapshot?.aqiCategoryText?.takeIf { it.isNotBlank() }?.let { "空气 $it" }
        ).filterNotNull().ifEmpty {
            listOf("体感 --°", "湿度 --%", "风 --", "空气 --")
        }

        // Sunrise and sunset millis are formatted as HH:mm in the weather zone, and missing values
        // show --:--.
        val timeFmt = SimpleDateFormat("HH:mm", Locale.CHINA).apply { timeZone = tz }
        val sunriseTxt = snapshot?.details?.sunriseMillis?.let { timeFmt.format(Date(it.toLong())) } ?: "--:--"
        val sunsetTxt = snapshot?.details?.sunsetMillis?.let { timeFmt.format(Date(it.toLong())) } ?: "--:--"
        val sunriseSunsetText = "日出 $sunriseTxt\n日落 $sunsetTxt"

        var resolvedSubtitle = HeaderTextFormatter.defaultSubtitle()

        val poemSideBySide = style.key == "pw_v_l"
        val isPoem = style.category == "pw"
        val ruleColorIntent = buildChrome(context, style, universalConfig)

        // lines depends on the style. pw_v_l splits the poem into phrases, other pw keys keep it
        // whole, and each weather key picks its own list with fixed fallback lines when that list
        // is empty.
        val phrasePieces: List<String> = if (isPoem && poemSideBySide) {
            splitIntoPhrases(poemBody)
        } else if (isPoem) {
            listOf(poemBody)
        } else when (style.key) {
            "w_metrics" -> metricsLines
            "w_days" -> weekForecast.take(4).ifEmpty { listOf("今日  $low° / $high°") }
            "w_four" -> buildFourDayLines(upcomingDays, tz, low, high).ifEmpty { listOf("今日  $low° / $high°") }
            "w_hourly",
            "w_hourly_chars" -> hourlyForecast.take(6).ifEmpty {
                listOf("16时  $temperatureValue", "17时  $temperatureValue", "18时  $temperatureValue")
            }
            "w_combo",
            "w_week" -> hourlyForecast.take(6).ifEmpty {
                listOf("16时  $temperatureValue", "17时  $temperatureValue", "18时  $temperatureValue")
            }
            "w_sun" -> listOf(sunriseSunsetText)
            else -> listOf(conditionLabel)
        }

        // Day lines only for the combo/week variants.
        val dayForecastLines: List<String> = when (style.key) {
            "w_combo" -> weekForecast.take(5).ifEmpty {
                listOf("今日 $low°/$high°", "周一 $low°/$high°", "周二 $low°/$high°")
            }
            "w_week" -> weekForecast.take(7).ifEmpty {
                listOf("今日 $low°/$high°", "周一 $low°/$high°", "周二 $low°/$high°")
            }
            else -> emptyList()
        }

        // pw cards put the poem in title and body and the attribution in subtitle. Weather cards
        // use the condition, the high/low range and "city  temperature".
        val displayHeader = if (isPoem) poemBody else conditionLabel
        val displayCopy = if (isPoem) displayAttribution else highLowText
        val displayQuote = if (isPoem) poemBody else ("$city  $temperatureValue")

        // meta keeps the default subtitle only for w_lunar_stack and w_lunar_corners. pw uses the
        // attribution, w_sun the sunrise/sunset pair, and other weather keys the range.
        if (isPoem) {
            resolvedSubtitle = displayAttribution
        } else if (style.key == "w_sun") {
            resolvedSubtitle = sunriseSunsetText
        } else if (!setOf("w_lunar_stack", "w_lunar_corners").contains(style.key)) {
            resolvedSubtitle = highLowText
        }

        // Logo, dynasty and author are set only for pw cards. The work id prefers the review's,
        // then the snapshot quote's, then 0.
        return StyleWidgetContent(
            title = displayHeader,
            subtitle = displayCopy,
            body = displayQuote,
            meta = resolvedSubtitle,
            tempText = temperatureValue,
            conditionText = conditionLabel,
            cityName = city,
            rangeText = highLowText,
            plainQuote = stripPunctuation(poemBody),
            lines = phrasePieces,
            secondaryLines = dayForecastLines,
            weatherIcon = conditionFaceRes,
            hourlyIcons = hourlyFaceResList,
            dailyIcons = calendarFaceResList,
            workId = weatherReview?.work_id ?: snapshot?.quote?.workId ?: 0,
            textColor = ruleColorIntent.text,
            secondaryColor = ruleColorIntent.secondary,
            bgColor = ruleColorIntent.bg,
            vertical = poemSideBySide,
            textSizeSp = resolveScale(style, universalConfig),
            appWidgetId = appWidgetId,
            showLogo = isPoem && shouldShowLogo(universalConfig),
            attribution = universalConfig.attribution,
            dynasty = if (isPoem) dynastyName else "",
            authorName = if (isPoem) poetName else "",
            fontRaw = universalConfig.fontRaw.ifBlank { "wygtfs" }
        )
    }

    /** Up to four day lines: "今日" for the first, then the month and day of each following entry. */
    private fun buildFourDayLines(
        dayItems: List<PoetryWeatherDailyItem>,
        zone: TimeZone,
        low: String,
        high: String
    ): List<String> {
        // Only the first four entries are used, and the first is always labelled as today whatever
        // its date.
        val days = dayItems.take(4)
        if (days.isEmpty()) return emptyList()
        return days.mapIndexed { index, item ->
            (if (index == 0) "今日" else formatMonthDay(item.dateMillis, zone, index)) +
                " " + item.lowCelsius.toInt() + "°/" + item.highCelsius.toInt() + "°"
        }.ifEmpty { listOf("今日  $low° / $high°") }
    }

    /**
     * Uses the entry's own date when it is positive; otherwise it takes today in the zone plus
     * offset days. Index 2 with no date on 30 January gives 02月01日.
     */
    private fun formatMonthDay(dateMillis: Long?, zone: TimeZone, offset: Int): String {
        val calendar = Calendar.getInstance(zone)
        if (dateMillis != null && dateMillis > 0L) {
            calendar.timeInMillis = dateMillis
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, offset)
        }
        return String.format(
            Locale.CHINA,
            "%02d月%02d日",
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * Splits at Chinese and ASCII sentence punctuation, drops whitespace and empty pieces, and
     * keeps at most six. The default quote "何当共剪西窗烛，却话巴山夜雨时。" gives two phrases. Text with no
     * usable piece, including empty text, comes back as a one-element list of itself.
     */
    private fun splitIntoPhrases(text: String): List<String> {
        val delims = "，。；？！、,.;?!"
        val pieces = mutableListOf<String>()
        var buf = StringBuilder()
        for (ch in text) {
            if (ch in delims) {
                val part = buf.toString().trim()
                if (part.isNotEmpty()) pieces.add(part)
                buf.setLength(0)
            } else if (!ch.isWhitespace()) {
                buf.append(ch)
            }
        }
        val tail = buf.toString().trim()
        if (tail.isNotEmpty()) pieces.add(tail)
        if (pieces.isEmpty()) return listOf(text)
        val maxCount = 6
        return pieces.take(maxCount)
    }

    /**
     * Outer is the space given to the widget and content is the rendered face inside it. The
     * insets center the content: outer 600 and content 400 give 100 per side, and content larger
     * than outer gives 0.
     */
    private data class WidgetCanvasPx(
        val outerW: Int,
        val outerH: Int,
        val contentW: Int,
        val contentH: Int
    ) {
        fun computeInsetX(): Int = ((outerW - contentW) / 2).coerceAtLeast(0)

        fun computeInsetY(): Int = ((outerH - contentH) / 2).coerceAtLeast(0)
    }

    /**
     * Text, secondary text and background colors, plus an accent. No builder here passes an
     * accent, so every Chrome built in this object carries the default one.
     */
    private data class Chrome(val text: Int, val secondary: Int, val bg: Int, val accent: Int = 0xFFA01217.toInt())

    private fun buildCanvasSize(
        context: Context,
        appWidgetId: Int,
        style: WidgetStyleId,
        glanceWidthPx: Int = 0,
        glanceHeightPx: Int = 0,
        cachedWidthDp: Int = 0,
        cachedHeightDp: Int = 0,
        useFixedCardHeight: Boolean = false
    ): WidgetCanvasPx {
        /**
         * Design pixels are the family's design dp times density, at least 1. At density 3, a 150
         * dp height gives 450 px.
         */
        val designHint = WidgetHubFamily.familyOf(style)
        val density = context.resources.displayMetrics.density
        val designWidthPx = (designHint.widthDp * density).toInt().coerceAtLeast(1)
        val designHeightPx = (designHint.heightDp * density).toInt().coerceAtLeast(1)

        return when (style.category) {
            // Player and weather cards always render at the family design size.
            "book", "audio" -> {
                val w = designWidthPx
                val h = designHeightPx
                WidgetCanvasPx(w, h, w, h)
            }
            "weather" -> {
                val w = designWidthPx
                val h = designHeightPx
                WidgetCanvasPx(w, h, w, h)
            }
            else -> {
                // For the remaining categories, including pw, host bounds or cached dp are turned
                // into pixels. A Glance size counts only when both sides are positive.
                val stableDp = resolveStableWidgetSize(context, appWidgetId, style, density, cachedWidthDp, cachedHeightDp)
                val glanceCandidate = if (glanceWidthPx > 0 && glanceHeightPx > 0) glanceWidthPx to glanceHeightPx else null
                // The content keeps the design ratio by using the smaller of the two scale
                // factors. Design 300×150 px in a 600×400 widget gives scale 2, content 600×300,
                // and a vertical inset of 50 px per side.
                if (useFixedCardHeight && fixedHeightStyles.contains(style.category)) {
                    // Fill the widget bounds, fitting the content at the design aspect ratio.
                    val chosen = glanceCandidate ?: stableDp ?: (designWidthPx to designHeightPx)
                    var targetW = chosen.first
                    var targetH = chosen.second
                    val scale = minOf(targetW.toFloat() / designWidthPx, targetH.toFloat() / designHeightPx)
                    val contentW = (designWidthPx * scale).toInt().coerceAtLeast(1)
                    val contentH = (designHeightPx * scale).toInt().coerceAtLeast(1)
                    WidgetCanvasPx(targetW, targetH, contentW, contentH)
                } else {
                    // Only MEDIUM family styles go through the check in chooseWidgetSize. The
                    // others take the Glance size, then the host size, then the design size.
                    val chosen = if (designHint == WidgetHubFamily.MEDIUM) {
                        chooseWidgetSize(density, glanceCandidate, stableDp, designWidthPx, designHeightPx)
                    } else {
                        glanceCandidate ?: stableDp ?: (designWidthPx to designHeightPx)
                    }
                    WidgetCanvasPx(chosen.first, chosen.second, chosen.first, chosen.second)
                }
            }
        }
    }

    // Prefers the stable size over an unusually tall glance reading when the stable height is small.
    private fun chooseWidgetSize(density: Float, glance: Pair<Int, Int>?, stable: Pair<Int, Int>?, designW: Int, designH: Int): Pair<Int, Int> {
        // At density 2.75 the reference height is 302 px. A stable height up to 347 px counts as
        // small, and a Glance height above 407 px counts as abnormal. Glance 500 with stable 340
        // returns stable, while glance 500 with stable 360 returns glance.
        val minStableHeightPx = (110f * density).toInt()
        val stableTinyFallback = stable == null || stable.second <= minStableHeightPx * 115 / 100
        val glanceLooksAbnormal = glance != null && glance.second > minStableHeightPx * 135 / 100
        return when {
            glance != null && stable != null -> if (glanceLooksAbnormal && stableTinyFallback) stable else glance
            glance != null -> glance
            stable != null -> stable
            else -> designW to designH
        }
    }

    private fun resolveStableWidgetSize(
        context: Context,
        appWidgetId: Int,
        style: WidgetStyleId,
        density: Float,
        cachedWidthDp: Int,
        cachedHeightDp: Int
    ): Pair<Int, Int>? {
        // Host option bounds for the style's family are tried first, and only for ids above 0. An
        // exception or a zero bound falls through to the cached dp; with neither, null lets the
        // caller use another source.
        if (appWidgetId > 0) {
            try {
                val manager = AppWidgetManager.getInstance(context)
                val options = manager.getAppWidgetOptions(appWidgetId)
                val family = WidgetHubFamily.familyOf(style)
                val wDp = WidgetSizeResolver.widthBound(options, family)
                val hDp = WidgetSizeResolver.heightBound(options, family)
                if (wDp > 0 && hDp > 0) {
                    val wPx = (wDp * density).toInt().coerceAtLeast(1)
                    val hPx = (hDp * density).toInt().coerceAtLeast(1)
                    return wPx to hPx
                }
            } catch (_: Exception) {
            }
        }
        if (cachedWidthDp > 0 && cachedHeightDp > 0) {
            return (cachedWidthDp * density).toInt().coerceAtLeast(1) to
                (cachedHeightDp * density).toInt().coerceAtLeast(1)
        }
        return null
    }

    /** Quote and poem cards with a non-default theme use the palette; everything else the plain chrome. */
    private fun resolveChrome(context: Context, style: WidgetStyleId, universalConfig: WidgetConfig): Chrome {
        // && binds tighter than ||, so the plain chrome is used when the category is neither quote
        // nor poem, or when the theme is the default.
        if (style.category != "quote" && style.category != "poem" ||
            WidgetEditOptions.isDefaultTheme(universalConfig.themeRaw)
        ) {
            return buildDefaultChrome(context, universalConfig)
        }
        return buildChrome(context, style, universalConfig)
    }

    private fun buildDefaultChrome(context: Context, universalConfig: WidgetConfig): Chrome {
        // Dark is chosen for the dark appearance, or for followSystem while the system is in night
        // mode. Any other appearance value means light.
        val isNight = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val useDark = universalConfig.appearance == "dark" || (universalConfig.appearance == "followSystem" && isNight)
        val fallbackText = if (useDark) 0xFFFFFFFF.toInt() else 0xFF1C1B1F.toInt()
        // A stored text color of 0 means none. The secondary color is the text color at alpha
        // 0.55, so 0xFF1C1B1F gives 0x8C1C1B1F.
        val textColor = universalConfig.textColor.takeIf { it != 0 } ?: fallbackText
        val bg = WidgetOpacity.getOpacityColor(universalConfig.opacity, useDark)
        return Chrome(
            text = textColor,
            secondary = textColor.withAlpha(0.55f),
            bg = bg
        )
    }

    private fun buildChrome(context: Context, style: WidgetStyleId, universalConfig: WidgetConfig): Chrome {
        // The palette key is chosen in this order. An explicit theme is used when not following
        // the app. When following the app, a custom hex from the weather preferences is used, else
        // the app's effective theme. Otherwise the style's preview palette is used. A blank key at
        // any step becomes frostBlue.
        val paletteKey = when {
            !universalConfig.isFollowingApp && universalConfig.themeRaw.isNotBlank() ->
                universalConfig.themeRaw
            universalConfig.isFollowingApp -> {
                // Custom theme if set, else the app theme.
                val customHex = PoetryWeatherPreferences.getCustomThemeHex(context)
                if (customHex != null) ColorTheme.encodeCustom(customHex) else PoetryWeatherPreferences
                    .getEffectiveTheme(context).key
            }
            else -> {
                val previewKey = WidgetHubPreviewFactory.paletteName(style)
                previewKey.ifBlank { "frostBlue" }
            }
        }.ifBlank { "frostBlue" }
        val chrome = ColorTheme.resolve(paletteKey)
        // A stored text color overrides the palette text, and its 55% alpha form replaces the
        // palette overlay. The palette background passes through the opacity setting.
        val storedTextColor = universalConfig.textColor.takeIf { it != 0 }
        val bgFinal = WidgetOpacity.getThemeOpacityColor(universalConfig.opacity, chrome.background)
        return Chrome(
            text = storedTextColor ?: chrome.textColor,
            secondary = storedTextColor?.withAlpha(0.55f) ?: chrome.overlayColor,
            bg = bgFinal
        )
    }

    /**
     * For a non-default theme, returns the palette's text color, with a blank theme read as
     * frostBlue. Otherwise it makes the same day/night choice as buildDefaultChrome, without the
     * stored color.
     */
    private fun resolveTextColor(context: Context, universalConfig: WidgetConfig): Int {
        if (!WidgetEditOptions.isDefaultTheme(universalConfig.themeRaw)) {
            val chrome = ColorTheme.resolve(universalConfig.themeRaw.ifBlank { "frostBlue" })
            return chrome.textColor
        }
        val isNight = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val useDark = universalConfig.appearance == "dark" || (universalConfig.appearance == "followSystem" && isNight)
        return if (useDark) 0xFFFFFFFF.toInt() else 0xFF1C1B1F.toInt()
    }

    private fun resolveScale(style: WidgetStyleId, universalConfig: WidgetConfig): Float {
        // Library cards pass true to computeTextSize; all other categories pass false.
        return universalConfig.computeTextSize(style.category == "library")
    }

    private fun shouldShowLogo(universalConfig: WidgetConfig): Boolean {
        // The logo shows only when the config enables it and the attribution mode is showAll,
        // logoDynastyAuthor or logoOnly.
        return universalConfig.showLogo && setOf("showAll", "logoDynastyAuthor", "logoOnly").contains(universalConfig.attribution)
    }

    private fun selectVisibleText(universalConfig: WidgetConfig, line: String, name: String): String {
        // hidden and logoOnly hide the text, authorOnly and showAll show only the name, and any
        // other mode, such as logoDynastyAuthor, shows the full line.
        return when (universalConfig.attribution) {
            "hidden", "logoOnly" -> ""
            "authorOnly" -> name
            "showAll" -> name
            else -> line
        }
    }

    private fun notifyContentUpdated(
        context: Context,
        appWidgetId: Int,
        style: WidgetStyleId,
        content: StyleWidgetContent
    ) {
        // Saves what a tap should open. Nothing is saved for ids of 0 or less, for a gallery card
        // with no raw value, for a quote card with neither review nor work id, or for library,
        // book, audio and other unlisted categories.
        if (appWidgetId <= 0) return
        if (style.category == "gallery" && content.galleryRaw.isNullOrBlank()) return
        if (style.category == "quote" && content.reviewId <= 0 && content.workId <= 0) return
        when (style.category) {
            "gallery", "calendar", "pw", "poem", "quote", "weather" -> Unit
            else -> return
        }
        WidgetClickTargetStore.save(
            context,
            appWidgetId,
            WidgetClickTargetStore.Target(
                style.category,
                content.workId,
                content.reviewId,
                content.galleryRaw,
                content.itemId
            )
        )
    }

    private fun normalizeTitle(raw: String?): String? {
        // Returns null for blank input. A value starting with 集 keeps the text after its first dot
        // unless that is blank or still starts with 集. So "集 · X" gives "X", and "集X" gives null,
        // because substringAfter returns the whole string when there is no dot.
        val value = raw?.trim().orEmpty()
        if (value.isBlank()) return null
        if (value.startsWith("集")) {
            val stripped = value.substringAfter('·').trim()
            return stripped.takeIf { it.isNotBlank() && !it.startsWith("集") }
        }
        return value
    }

    private fun Int.withAlpha(alpha: Float): Int {
        // Sets the alpha byte to alpha × 255, truncated and clamped to 0..255, and keeps RGB; 0.8
        // gives 0xCC.
        val a = (alpha * 255).toInt().coerceIn(0, 255)
        return (a shl 24) or (this and 0x00FFFFFF)
    }

    private fun currentSolarTerm(): String {
        // Uses the device's default time zone, unlike the weather code, which may use the
        // snapshot's zone.
        val calendar = Calendar.getInstance()
        // The date becomes month × 100 + day of month, with the month counted from 1. The
        // first threshold above that number wins, and anything from 1222 on is 冬至.
        val value = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)
        // 10 March gives 310, which is below 321, so the result is 惊蛰. 25 December gives 1225 and
        // reaches the final branch.
        return when {
            value < 105 -> "冬至"
            value < 120 -> "小寒"
            value < 204 -> "大寒"
            value < 219 -> "立春"
            value < 306 -> "雨水"
            value < 321 -> "惊蛰"
            value < 405 -> "春分"
            value < 420 -> "清明"
            value < 506 -> "谷雨"
            value < 521 -> "立夏"
            value < 606 -> "小满"
            value < 621 -> "芒种"
            value < 707 -> "夏至"
            value < 723 -> "小暑"
            value < 808 -> "大暑"
            value < 823 -> "立秋"
            value < 908 -> "处暑"
            value < 923 -> "白露"
            value < 1008 -> "秋分"
            value < 1023 -> "寒露"
            value < 1107 -> "霜降"
            value < 1122 -> "立冬"
            value < 1207 -> "小雪"
            value < 1222 -> "大雪"
            else -> "冬至"
        }
    }

    private fun stripPunctuation(fullQuote: String): String {
        // Removes whitespace and the listed punctuation and quote marks. The default quote becomes
        // its fourteen characters without the comma and full stop.
        val punctuationToRemove = "，。；？！、,.;?!\"「」『』"
        return fullQuote.filterNot { it.isWhitespace() || punctuationToRemove.indexOf(it) >= 0 }
    }
}
