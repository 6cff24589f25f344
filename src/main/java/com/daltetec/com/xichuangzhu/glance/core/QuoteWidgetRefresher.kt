/*
 * Fetches one quote for each home-screen widget on the IO dispatcher and combines it with the
 * widget colour, background and text-size preferences into a snapshot. The snapshot is then saved
 * under that widget's id. If the fetch fails or returns no quote text, nothing is written and the
 * previously stored snapshot is returned instead.
 */
package com.daltetec.com.xichuangzhu.glance.core

import android.content.Context
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QuoteWidgetRefresher {

    suspend fun refreshAll(context: Context, appWidgetIds: IntArray) {
        // Widgets are refreshed one after another, and the snapshots they return are discarded.
        appWidgetIds.forEach { refreshOne(context, it) }
    }

    suspend fun refreshOne(context: Context, appWidgetId: Int): QuoteWidgetSnapshot = withContext(Dispatchers.IO) {
        val existing = QuoteWidgetSnapshotStore.load(context, appWidgetId)
        // Any Exception from the data source becomes null, so a failed fetch takes the fallback
        // branch below instead of propagating.
        val review = try {
            QuoteWidgetDataSource().getReview(context)
        } catch (e: Exception) {
            null
        }
        // Without a usable quote, keep the stored snapshot or fall back to the placeholder
        if (review == null || review.quote.isNullOrBlank()) {
            // The placeholder is returned but never saved, so the next refresh tries the fetch
            // again.
            return@withContext existing ?: QuoteWidgetSnapshot.placeholder()
        }

        // Blank parts are dropped before joining: dynasty "" with an author gives just the author,
        // while both present gives "dynasty · author".
        val authorLine = listOf(
            review.dynasty.orEmpty(),
            review.author.orEmpty()
        ).filter { it.isNotBlank() }.joinToString(" · ")

        // Null ids are stored as 0.
        val snapshot = QuoteWidgetSnapshot(
            quote = review.quote,
            authorLine = authorLine,
            workId = review.work_id ?: 0,
            reviewId = review.id ?: 0,
            updatedAt = System.currentTimeMillis(),
            textColor = AppPrefs.getDefaultedInt(context, "WIDGETCOLOR"),
            bgMode = AppPrefs.getDefaultedInt(context, "WIDGETBG"),
            textSizeSp = CommonUtils2.getWidgetSizeWithPadding(context, 0),
            source = "worker"
        )
        // The snapshot is saved before it is returned, so a later load for this widget sees it.
        QuoteWidgetSnapshotStore.save(context, appWidgetId, snapshot)
        return@withContext snapshot
    }
}
