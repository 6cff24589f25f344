/*
 * Chooses the quote for a widget by config.contentSource. "library" draws from the whole library,
 * "likedWorks" and "likedQuotes" draw from the matching liked source, and any other value follows
 * the current poetry-weather snapshot. The weather and fallback paths store the chosen review id
 * in WidgetFrequencyMemory under a per-widget memory key and an update slot key. A later call with
 * the same keys returns the stored review if it still loads.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.ReviewDao
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetDataSource
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherStore

object WidgetPwQuoteResolver {

    fun resolve(context: Context, config: WidgetConfig, appWidgetId: Int = 0): Review? =
        when (config.contentSource) {
            "library" -> loadLibraryQuote(context, config, appWidgetId)
            "likedWorks" ->
                loadLikedQuote(context, config, "likedWorks", appWidgetId)
            "likedQuotes" ->
                loadLikedQuote(context, config, "likedQuotes", appWidgetId)
            else -> loadWeatherQuote(context, config, appWidgetId)
        }

    /**
     * 诗词库模式：不沿用小部件里的朝代、类型、作者等筛选，在整个诗词库中抽取。
     */
    private fun loadLibraryQuote(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int,
    ): Review? {
        // Resets every filter and sourceIds, so both the pick and the fallback fingerprint ignore
        // the widget's own filters. If the picker finds nothing, the fallback path runs with this
        // same cleared config.
        val fullLibrary = config.copy(
            dynasty = "all",
            kind = "all",
            authorName = "",
            likesSource = "",
            poemListTitle = "",
            studyPlanTitle = "",
            sourceIds = "",
        )
        return WidgetQuotePicker.pickForWidget(context, fullLibrary, appWidgetId, "pw")
            ?: loadFallbackQuote(context, fullLibrary, appWidgetId)
    }

    private fun loadLikedQuote(
        context: Context,
        config: WidgetConfig,
        likesSource: String,
        appWidgetId: Int,
    ): Review? {
        // Clears study plan and poem list so the liked source is the only source left before
        // sources are resolved.
        val cleared = config.copy(
            likesSource = likesSource,
            poemListTitle = "",
            studyPlanTitle = "",
        )
        val likedSourceSlot = WidgetSourceOptions.applyResolvedSources(context, cleared)
        return WidgetQuotePicker.pickWithMemory(context, likedSourceSlot, appWidgetId, "pw")
    }

    private fun loadWeatherQuote(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int,
    ): Review? {
        // When consumeForce reports a pending forced refresh for this widget and source, the
        // snapshot is skipped. A fallback pick is made instead that tries to avoid the previous
        // id.
        if (WidgetManualGenStore.consumeForce(context, appWidgetId, config.contentSource)) {
            return loadFallbackQuote(context, config, appWidgetId, forceNew = true)
        }
        // Any failure reading the snapshot, or a missing or non-positive quote id, returns null
        // rather than falling back.
        val snapshotQuoteId = runCatching {
            PoetryWeatherStore.getInstance().snapshot?.quote?.quoteId ?: 0
        }.getOrDefault(0)
        if (snapshotQuoteId <= 0) {
            return null
        }
        val configToken = WidgetUpdateSlot.configFingerprint(config)
        val weatherToken = "$configToken\u0001weather"
        val slotKey = WidgetUpdateSlot.slotKeyForWidget(
            context, appWidgetId, config.contentSource, weatherToken,
        )
        val memoryKey = WidgetFrequencyMemory.buildKey("pw", appWidgetId, weatherToken)
        val reviewDao = ReviewDao(context)
        // A stored id for this slot wins if its review still loads. Otherwise the snapshot quote
        // is loaded, and its id is stored when positive.
        WidgetFrequencyMemory.readIdForToken(context, memoryKey, slotKey)?.let { cachedId ->
            runCatching { reviewDao.findReviewById(cachedId.toString()) }.getOrNull()?.let {
                return it
            }
        }
        val picked = runCatching {
            reviewDao.findReviewById(snapshotQuoteId.toString())?.also { found ->
                val foundId = found.id ?: 0
                if (foundId > 0) {
                    WidgetFrequencyMemory.saveId(context, memoryKey, slotKey, foundId)
                }
            }
        }.getOrNull()
        return picked
    }

    private fun loadFallbackQuote(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int,
        forceNew: Boolean = false,
    ): Review? {
        val configToken = WidgetUpdateSlot.configFingerprint(config)
        val fallbackToken = "$configToken\u0001fallback"
        val slotKey = WidgetUpdateSlot.slotKeyForWidget(
            context, appWidgetId, config.contentSource, fallbackToken,
        )
        val memoryKey = WidgetFrequencyMemory.buildKey("pw", appWidgetId, fallbackToken)
        val reviewDao = ReviewDao(context)
        val cachedId = WidgetFrequencyMemory.readIdForToken(context, memoryKey, slotKey)
        if (!forceNew && cachedId != null) {
            runCatching { reviewDao.findReviewById(cachedId.toString()) }.getOrNull()?.let {
                return it
            }
        }
        // Returns null if the data source throws or returns nothing. When forcing, the previous id
        // comes from this slot or, failing that, from the memory key alone. A repeat of that id
        // triggers one more draw, which may still return the same quote.
        var picked = runCatching { QuoteWidgetDataSource().getReview(context) }.getOrNull() ?: return null
        val previousId = if (forceNew) {
            cachedId ?: WidgetFrequencyMemory.readId(context, memoryKey)
        } else {
            null
        }
        if (previousId != null && picked.id == previousId) {
            runCatching { QuoteWidgetDataSource().getReview(context) }.getOrNull()?.let { alternate ->
                picked = alternate
            }
        }
        // Only positive ids are remembered.
        if ((picked.id ?: 0) > 0) {
            WidgetFrequencyMemory.saveId(context, memoryKey, slotKey, picked.id)
        }
        return picked
    }
}
