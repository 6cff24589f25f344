/*
 * Builds a display snapshot for each home-screen calendar widget and saves it per widget id.
 * refreshOne first waits, for at most about four seconds, until the shared calendar store has days
 * loaded, then picks the verse, author and hint from today's availability. Widget colour,
 * background and size preferences are read fresh on every call. Each saved snapshot becomes the
 * previous one on the next call, and the fallback branches reuse its text when today's entry is
 * missing.
 */
package com.daltetec.com.xichuangzhu.glance.calendar

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.poetrycalendar.CalendarDay
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarStore
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object CalendarWidgetRefresher {

    suspend fun refreshOne(context: Context, appWidgetId: Int): CalendarWidgetSnapshot =
        withContext(Dispatchers.IO) {
            // Loaded before waiting on the store, so the LOADING and fallback branches can reuse
            // the last saved text.
            val previous = CalendarWidgetSnapshotStore.loadSnapshot(context, appWidgetId)
            ensureStoreReady()

            val today = PoetryCalendarStore.getInstance().getToday()
            val dateLabel = CalendarDay.today().weekdayLabel
            val currentColor = AppPrefs.getDefaultedInt(context, "WIDGETCOLOR")
            val bgColor = AppPrefs.getDefaultedInt(context, "WIDGETBG")
            val imageSize = CommonUtils2.getWidgetSizeWithPadding(context, 0)
            // Only PUBLISHED builds purely from today's data; every other state borrows from
            // previous or uses placeholder strings.
            val snapshot = when (today.availability) {
                // If no earlier snapshot exists, the loading hint is shown on an otherwise empty
                // snapshot.
                PoetryCalendarStore.TodayAvailability.LOADING -> previous
                    ?: CalendarWidgetSnapshot.EMPTY.copy(
                        dateLabel = dateLabel,
                        statusHint = "加载中…"
                    )

                PoetryCalendarStore.TodayAvailability.PUBLISHED -> CalendarWidgetSnapshot(
                    dateLabel = dateLabel,
                    verse = today.quote.orEmpty().ifBlank { "今日日赏" },
                    authorLine = today.attribution.orEmpty(),
                    statusHint = "",
                    workId = today.post?.works?.localWorkId ?: 0,
                    updatedAt = System.currentTimeMillis(),
                    textColor = currentColor,
                    bgMode = bgColor,
                    textSizeSp = imageSize,
                    source = "app_sync"
                )

                PoetryCalendarStore.TodayAvailability.PENDING_BEFORE_PUBLISH -> CalendarWidgetSnapshot(
                    dateLabel = dateLabel,
                    verse = today.quote.orEmpty().ifBlank {
                        // With a blank quote and a previous verse "X", the widget keeps showing
                        // "X" under the pending hint.
                        previous?.verse ?: "今日日赏将于上午 9:00 呈现"
                    },
                    authorLine = today.attribution.orEmpty().ifBlank {
                        previous?.authorLine.orEmpty()
                    },
                    statusHint = "今日日赏将于上午 9:00 呈现",
                    workId = today.post?.works?.localWorkId ?: previous?.workId ?: 0,
                    updatedAt = System.currentTimeMillis(),
                    textColor = currentColor,
                    bgMode = bgColor,
                    textSizeSp = imageSize,
                    source = "fallback"
                )

                // A null availability is handled the same as a delay after publishing.
                PoetryCalendarStore.TodayAvailability.DELAYED_AFTER_PUBLISH, null -> CalendarWidgetSnapshot(
                    dateLabel = dateLabel,
                    verse = previous?.verse?.ifBlank { null } ?: "今日日赏准备中",
                    authorLine = previous?.authorLine.orEmpty(),
                    statusHint = "今日日赏准备中",
                    workId = previous?.workId ?: 0,
                    updatedAt = System.currentTimeMillis(),
                    textColor = currentColor,
                    bgMode = bgColor,
                    textSizeSp = imageSize,
                    source = "fallback"
                )
            }
            // Saved in every branch, including LOADING, so the next refresh sees this result as
            // previous.
            CalendarWidgetSnapshotStore.save(context, appWidgetId, snapshot)
            snapshot
        }

    /**
     * Widgets refresh one after another, and each one repeats the store readiness wait.
     */
    suspend fun refreshAll(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            refreshOne(context, widgetId)
        }
    }

    /**
     * Resumes right away when the store already has days; otherwise it resumes on the first store
     * update or after the timeout, whichever comes first.
     */
    private suspend fun ensureStoreReady() = suspendCancellableCoroutine<Unit> { continuation ->
        val store = PoetryCalendarStore.getInstance()
        val hasData = store.sortedDays.isNotEmpty()
        // A store that is not loading is asked to refresh, which may fill sortedDays at once.
        if (hasData || !store.isLoading()) {
            store.refreshIfStale()
            if (store.sortedDays.isNotEmpty()) {
                continuation.resume(Unit)
                return@suspendCancellableCoroutine
            }
        }
        // The listener is added before the second refreshIfStale, so an update fired during that
        // call is still seen.
        val listener = StoreUpdateListener(store, continuation)
        store.addListener(listener)
        store.refreshIfStale()
        continuation.invokeOnCancellation {
            store.removeListener(listener)
        }
        // Stop waiting for a store update after 4 seconds
        Handler(Looper.getMainLooper()).postDelayed(
            TimeoutResumer(store, listener, continuation),
            4_000
        )
    }

    class StoreUpdateListener(
        private val store: PoetryCalendarStore,
        private val continuation: CancellableContinuation<Unit>
    ) : PoetryCalendarStore.StoreListener {
        override fun onStoreUpdated() {
            // Removes itself first, so later updates do not try to resume the same continuation.
            store.removeListener(this)
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    private class TimeoutResumer(
        private val store: PoetryCalendarStore,
        private val listener: StoreUpdateListener,
        private val continuation: CancellableContinuation<Unit>
    ) : Runnable {
        override fun run() {
            store.removeListener(listener)
            // The isActive check skips the resume when the listener or a cancellation already
            // finished the wait.
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }
}
