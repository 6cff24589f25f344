package com.gallelio.readium

import app.reader.prefs.ReaderBridge
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits briefly for the page text, then hands the current work to the reader delegate.
 */
internal suspend fun playCurrentWork(
    activity: ReadiumEpubActivity,
    workId: Ref.ObjectRef<String?>,
    chapterIndex: Int,
    bookTitle: String
) {
    // Waits at most 1200 ms for the page text; a timeout or null falls back to empty text.
    val pageText = withTimeoutOrNull(1200) { fetchPageText(activity) } ?: ""
    // A blank work id is taken from the page text and written back through the Ref, so the caller
    // sees it.
    if (workId.element.isNullOrBlank()) workId.element = ReaderBridge.extractFragment(pageText, null)
    activity.setChapterTitle(workId.element)
    // A negative chapter index is sent as 0.
    // Delegate.onRequest(activity, workId, bookId, hasBought, pageContent, chapterNumber, projectName)
    ReaderBridge.getDelegate()?.onRequest(
        activity,
        workId.element,
        activity.getBookId(),
        activity.hasBought(),
        pageText,
        chapterIndex.coerceAtLeast(0),
        bookTitle
    )
    activity.refreshChrome()
}
