/*
 * Works out which work id a poetry widget click should open, and stores that choice per widget
 * through WidgetClickTargetStore. resolve first tries the stored work and review ids. When they
 * give nothing for a quote or poem widget, resolveCategory picks new content using the widget's
 * saved style and config. Quotes fall back to findFallbackReview at that point. Each successful
 * pick is saved back, so the next click reuses it, and the two save*Selection methods record a
 * chosen poem or quote directly.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.ReviewDao
import com.daltetec.com.xichuangzhu.glance.config.WidgetPoemPicker
import com.daltetec.com.xichuangzhu.glance.config.WidgetQuotePicker
import com.daltetec.com.xichuangzhu.glance.config.WidgetSourceOptions
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetDataSource
import com.daltetec.com.xichuangzhu.model.Review

/**
 * 解析小组件点击后应打开的作品 workId，并记录点击目标。
 */
object WidgetPoetryClickResolver {

    @JvmStatic
    fun savePoemSelection(context: Context, appWidgetId: Int, workId: Int) {
        // A poem target needs a positive workId, and it is written with reviewId 0 and empty
        // gallery fields, replacing any stored target.
        if (appWidgetId <= 0 || workId <= 0) return
        WidgetClickTargetStore.save(
            context,
            appWidgetId,
            WidgetClickTargetStore.Target(category = "poem", workId = workId),
        )
    }

    @JvmStatic
    fun saveQuoteSelection(context: Context, appWidgetId: Int, workId: Int, reviewId: Int) {
        // Only the widget id is checked here, so a zero workId or reviewId is stored as given.
        if (appWidgetId <= 0) return
        WidgetClickTargetStore.save(
            context,
            appWidgetId,
            WidgetClickTargetStore.Target(
                category = "quote",
                workId = workId,
                reviewId = reviewId,
            ),
        )
    }

    /**
     * 先按默认筛选取一条，再降级到备用列表首条，最后 QuoteWidgetDataSource。
     */
    fun findFallbackReview(context: Context): Review? {
        val db = ReviewDao(context)
        // Each tier swallows its own exceptions and moves on to the next, so the result is null
        // only when all three tiers fail or come back empty.
        try {
            db.findRandomByFilters("", "", "", "", null, null, null)?.let { return it }
        } catch (_: Exception) {
        }
        try {
            db.randomExcludingAuthor()?.firstOrNull()?.let { return it }
        } catch (_: Exception) {
        }
        return try {
            QuoteWidgetDataSource().getReview(context)
        } catch (_: Exception) {
            null
        }
    }

    fun resolveCategory(
        context: Context,
        appWidgetId: Int,
        category: String,
        stored: WidgetClickTargetStore.Target,
    ): Int {
        // The saved style is used only when its category matches the requested category. Otherwise
        // the code skips to the quote-only fallback below.
        val style = WidgetStyleStore.getWidgetStyle(context, appWidgetId)
        if (style != null && style.category == category) {
            val config = WidgetStyleStore.loadConfig(context, style, appWidgetId)
            when (category) {
                "poem" -> {
                    val poem = try {
                        // Picker exceptions count as no poem, so the method returns 0 instead of
                        // throwing.
                        WidgetPoemPicker.pickForWidget(context, config, appWidgetId, "poem")
                    } catch (_: Exception) {
                        null
                    } ?: return 0
                    if (poem.id <= 0) return 0
                    // copy keeps the stored gallery fields and sets reviewId to 0 for a poem
                    // target.
                    WidgetClickTargetStore.save(
                        context,
                        appWidgetId,
                        stored.copy(category = category, workId = poem.id, reviewId = 0),
                    )
                    return poem.id
                }
                else -> {
                    // Any category other than "poem" is handled as a quote here and saved under
                    // the "quote" category.
                    val qConfig = WidgetSourceOptions.applyResolvedSources(context, config)
                    // If the memory-based pick throws or returns null, findFallbackReview supplies
                    // a review. Only when both give nothing does the method return 0.
                    val review = try {
                        WidgetQuotePicker.pickWithMemory(context, qConfig, appWidgetId, "quote")
                    } catch (_: Exception) {
                        null
                    } ?: findFallbackReview(context) ?: return 0
                    val reviewId = review.id ?: 0
                    var workId = review.work_id ?: 0
                    // A review without its own work_id is resolved from its review id. For
                    // example, work_id null and id 7 calls resolveWorkId with workId 0 and
                    // reviewId 7.
                    if (workId <= 0 && reviewId > 0) {
                        workId = ContentWidgetGateActivity.resolveWorkId(context, appWidgetId, 0, reviewId)
                    }
                    if (workId <= 0) return 0
                    WidgetClickTargetStore.save(
                        context,
                        appWidgetId,
                        stored.copy(category = "quote", workId = workId, reviewId = reviewId),
                    )
                    return workId
                }
            }
        }
        // Without a matching style, poem requests stop here with 0. Quote requests still get a
        // fallback review, which is resolved and saved the same way as above.
        if (category != "quote") return 0
        val review = findFallbackReview(context) ?: return 0
        val reviewId = review.id ?: 0
        var workId = review.work_id ?: 0
        if (workId <= 0 && reviewId > 0) {
            workId = ContentWidgetGateActivity.resolveWorkId(context, appWidgetId, 0, reviewId)
        }
        if (workId <= 0) return 0
        WidgetClickTargetStore.save(
            context,
            appWidgetId,
            stored.copy(category = category, workId = workId, reviewId = reviewId),
        )
        return workId
    }

    /**
     * 优先已存 workId / reviewId；必要时按小组件当前内容类型补一条。
     */
    fun resolve(
        context: Context,
        appWidgetId: Int,
        category: String,
        stored: WidgetClickTargetStore.Target = WidgetClickTargetStore.load(context, appWidgetId),
    ): Int {
        // A blank category falls back to the stored category, so the stored target decides what to
        // resolve.
        val cat = category.ifBlank { stored.category }
        var workId =
            ContentWidgetGateActivity.resolveWorkId(context, appWidgetId, stored.workId, stored.reviewId)
        // A positive id derived from the stored ids is returned as is, and no new content is
        // picked.
        if (workId > 0) return workId
        // Only quote or poem widgets with a positive id get a new pick; everything else returns 0,
        // meaning no work to open.
        if (cat !in listOf("quote", "poem") || appWidgetId <= 0) return 0
        workId = resolveCategory(context, appWidgetId, cat, stored)
        return workId
    }
}
