/*
 * Loads the poem or quote that a legacy widget shows and binds poem text into an inflated view. It
 * also provides layout-id and bookmark-state lookups keyed by style and config. Each loader first
 * asks the configured source pickers and then falls back to WidgetContentLoader, turning any
 * exception into null at both stages.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.dao.WorksDao
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetry.model.Works

object WidgetDataLoader {

    fun loadWorks(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    ): Works? {
        // Resolves the config's sources, picks a cached poem for this widget id and loads the full
        // Works by its id. An exception anywhere in this block yields null.
        val works = try {
            val resolved = WidgetSourceOptions.applyResolvedSources(context, config)
            // 未选出缓存诗词时直接返回 null，不再走兜底加载
            val picked = WidgetPoemPicker.pickCachedPoem(context, resolved, appWidgetId, "poem") ?: return null
            WorksDao(context).findWorkById(picked.id.toString())
        } catch (e: Exception) {
            null
        }
        // The fallback fetch runs only when the lookup above threw or findWorkById returned null.
        // If both fail, null is returned and the preview builder uses its sample text.
        return works
            ?: try {
                WidgetContentLoader.fetchPoemForWidget(context, style, appWidgetId)
            } catch (e: Exception) {
                null
            }
    }

    fun loadReview(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    ): Review? {
        // Same shape as loadWorks, but the quote picker's result is used directly, so a null pick
        // also falls through to WidgetContentLoader.
        val review = try {
            val resolved = WidgetSourceOptions.applyResolvedSources(context, config)
            WidgetQuotePicker.pickWithMemory(context, resolved, appWidgetId, "quote")
        } catch (e: Exception) {
            null
        }
        return review
            ?: try {
                WidgetContentLoader.fetchQuoteForWidget(context, style, appWidgetId)
            } catch (e: Exception) {
                null
            }
    }

    fun bindPoemViews(
        root: View,
        context: Context,
        config: WidgetConfig,
        works: Works?,
        content: String,
        title: String,
        author: String,
        titleSp: Float,
        authorSp: Float,
        bodySp: Float,
        primary: Int,
        secondary: Int,
        maxW: Int
    ) {
        // The poem's kind decides the body layout. Indented kinds get an indented body, and
        // centering applies only to non-indented kinds that isCenteredKind accepts.
        val kind = PoetryTextStyler.resolveKindCode(works?.kind, works?.kind_cn)
        val indentBody = PoetryTextStyler.isIndentedKind(kind)
        val centerAuTi = !indentBody && PoetryTextStyler.isCenteredKind(kind)
        LegacyWidgetRemoteText.fillTitleAuthor(root, context, config, title, author, titleSp, authorSp, primary, secondary, maxW)
        // legacy_au_ti is hidden after the title and author are filled, so it never shows in this
        // binding.
        root.findViewById<View>(R.id.legacy_au_ti)?.visibility = View.GONE
        LegacyWidgetRemoteText.fillBodyView(
            root, context, config, content, bodySp, primary, maxW,
            centerAuTi, indentBody,
        )
    }

    fun getPoemLayoutId(config: WidgetConfig): Int = LegacyWidgetChrome.poemLayoutOf(config)

    fun getReviewLayoutId(style: WidgetStyleId, config: WidgetConfig): Int = when (style) {
        // Only LEGACY_Q_1 uses the one-line layout; every other style gets the full layout.
        WidgetStyleId.LEGACY_Q_1 -> LegacyWidgetChrome.oneLayoutOf(config)
        else -> LegacyWidgetChrome.fullLayoutOf(config)
    }

    fun isPoemCollected(style: WidgetStyleId, config: WidgetConfig): Boolean = when (style) {
        WidgetStyleId.LEGACY_P_WHITE -> config.showShortcutSettings
        else -> config.showShortcutSettings
    }

    fun isQuoteCollected(style: WidgetStyleId, config: WidgetConfig): Boolean = when (style) {
        WidgetStyleId.LEGACY_Q_WHITE -> config.showShortcutSettings
        else -> config.showShortcutSettings
    }

}
