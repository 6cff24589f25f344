/*
 * Loads the poem or quote shown by a widget. It builds the widget's config for its style from
 * WidgetConfigProvider, with sources resolved by WidgetSourceOptions, and hands it to
 * WidgetPoemPicker or WidgetQuotePicker under the tags "poem" and "quote". The legacy and
 * per-style entry points pass appWidgetId 0 and forceNew false. It also produces a one-line label
 * naming the first active filter of the legacy poem or quote config.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.WorksDao
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetry.model.Works

object WidgetContentLoader {

    @JvmStatic
    fun fetchLegacyPoem(context: Context): Works? =
        fetchPoemForWidget(context, WidgetStyleId.LEGACY_P, 0)

    @JvmStatic
    fun fetchPoemForStyle(context: Context, style: WidgetStyleId): Works? =
        fetchPoemForWidget(context, style, 0)

    @JvmStatic
    fun fetchPoemForWidget(context: Context, style: WidgetStyleId, appWidgetId: Int): Works? =
        fetchPoem(context, style, appWidgetId, forceNew = false)

    @JvmStatic
    fun fetchPoem(context: Context, style: WidgetStyleId, appWidgetId: Int, forceNew: Boolean): Works? {
        val config = poemConfig(context, style)
        // Returns null when the picker has no poem for this config and widget.
        val poem = WidgetPoemPicker.pickCachedPoem(context, config, appWidgetId, "poem", forceNew)
            ?: return null
        // For LEGACY_P_WHITE, the picked poem becomes a Works directly. Every other style reloads
        // the full record by id through WorksDao, which may return null.
        if (style == WidgetStyleId.LEGACY_P_WHITE) {
            return toWorks(poem)
        }
        return WorksDao(context).findWorkById(poem.id.toString())
    }

    @JvmStatic
    fun fetchLegacyQuote(context: Context): Review? =
        fetchQuoteForWidget(context, WidgetStyleId.LEGACY_Q, 0)

    @JvmStatic
    fun fetchQuoteForStyle(context: Context, style: WidgetStyleId): Review? =
        fetchQuoteForWidget(context, style, 0)

    @JvmStatic
    fun fetchQuoteForWidget(context: Context, style: WidgetStyleId, appWidgetId: Int): Review? =
        fetchQuote(context, style, appWidgetId, forceNew = false)

    @JvmStatic
    fun fetchQuote(context: Context, style: WidgetStyleId, appWidgetId: Int, forceNew: Boolean): Review? {
        val config = quoteConfig(context, style)
        return WidgetQuotePicker.pickWithMemory(context, config, appWidgetId, "quote", forceNew)
    }

    @JvmStatic
    fun describePoemFilters(context: Context): String =
        firstActiveFilter(poemConfig(context, WidgetStyleId.LEGACY_P))

    @JvmStatic
    fun describeQuoteFilters(context: Context): String =
        firstActiveFilter(quoteConfig(context, WidgetStyleId.LEGACY_Q))

    /**
     * Checks the filters in the order study plan, poem list, likes, author, dynasty, and returns
     * the first whose display text is not "全部". If none is set, it returns the kind's display
     * text, whatever it is. Example: with both author and dynasty set, the result is the author
     * text.
     */
    private fun firstActiveFilter(config: WidgetConfig): String {
        WidgetMultiSelect.displayText(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)
            .takeIf { it != "全部" }
            ?.let { return it }
        WidgetMultiSelect.displayText(WidgetEditField.POEM_LIST, config.poemListTitle)
            .takeIf { it != "全部" }
            ?.let { return it }
        WidgetMultiSelect.displayText(WidgetEditField.LIKES, config.likesSource)
            .takeIf { it != "全部" }
            ?.let { return it }
        WidgetMultiSelect.displayText(WidgetEditField.AUTHOR, config.authorName)
            .takeIf { it != "全部" }
            ?.let { return it }
        WidgetMultiSelect.displayText(WidgetEditField.DYNASTY, config.dynasty)
            .takeIf { it != "全部" }
            ?.let { return it }
        return WidgetMultiSelect.displayText(WidgetEditField.KIND, config.kind)
    }

    private fun poemConfig(context: Context, style: WidgetStyleId): WidgetConfig =
        WidgetSourceOptions.applyResolvedSources(
            context,
            WidgetConfigProvider.configFor(context, style),
        )

    private fun quoteConfig(context: Context, style: WidgetStyleId): WidgetConfig =
        WidgetSourceOptions.applyResolvedSources(
            context,
            WidgetConfigProvider.configFor(context, style),
        )

    /**
     * Copies the picker's poem into a Works. The same title and content fill both the plain and
     * the Tr fields, and postsCount is stored under its own key.
     */
    private fun toWorks(poem: WidgetPoemPicker.Poem): Works =
        Works().apply {
            title = poem.title
            setTitleTr(poem.title)
            author = poem.author
            dynasty = poem.dynasty
            content = poem.content
            setContentTr(poem.content)
            kind = poem.kind
            localWorkId = poem.id
            setAuthorWorks(poem.authorWorksCount.toString())
            put("postsCount", poem.postsCount)
        }
}
