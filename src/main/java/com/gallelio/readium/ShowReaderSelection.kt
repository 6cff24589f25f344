/*
 * Finds the selected text in order: the prefetched value, then the navigator's current selection
 * (retried once after 80 ms), then the page's window selection through JavaScript. A nonblank
 * result is stored on the activity with its time, hides the chrome and is passed to the delegate's
 * onEvent.
 */
package com.gallelio.readium

import android.os.SystemClock
import app.reader.prefs.ReaderBridge
import kotlinx.coroutines.delay
import org.readium.r2.navigator.SelectableNavigator

/**
 * Collects selected text from Readium selector/JS fallback and passes it to the reader delegate.
 */
internal suspend fun showReaderSelection(
    activity: ReadiumEpubActivity,
    prefetched: String?,
    selectable: SelectableNavigator
) {
    var sel = prefetched?.trim().orEmpty()
    if (sel.isBlank()) {
        sel = selectable.currentSelection()?.locator?.text?.highlight.orEmpty()
        if (sel.isBlank()) {
            delay(80)
            sel = selectable.currentSelection()?.locator?.text?.highlight.orEmpty()
        }
        if (sel.isBlank()) {
            // Errors from the script call are caught and become a null result.
            val js = runCatching {
                activity.getNavigatorFragment()
                    ?.evaluateJavascript("(function(){return window.getSelection?window.getSelection().toString():'';})();")
            }.getOrNull()
            sel = activity.parseJsString(js).orEmpty()
        }
    }
    if (sel.isBlank()) return
    val now = SystemClock.uptimeMillis()
    // Skips a repeat of the same text within 400 ms while a refresh is pending, e.g. 1000 then
    // 1300 ms.
    if (activity.isRefreshPending() && sel == activity.getSelectedText() && now - activity.getLastSelectionTime() < 400) return
    activity.setSelectedText(sel)
    activity.setLastSelectionTime(now)
    activity.setRefreshPending(true)
    activity.setChromeVisible(false)
    ReaderBridge.getDelegate()?.onEvent(activity, sel, activity.getChapterTitle())
}
