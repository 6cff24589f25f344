/*
 * Holds the single currently open book as process-wide mutable state: its id, path, parsed
 * Publication, navigator factory and a one-shot pending locator string. isOpen checks whether the
 * session already matches a requested book.
 */
package com.gallelio.readium

import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.shared.publication.Publication

object ReadiumSession {
    var bookId: String? = null
    var filePath: String? = null
    var publication: Publication? = null
    var navigatorFactory: EpubNavigatorFactory? = null
    var pendingLocator: String? = null

    /**
     * The publication is closed quietly, with close errors ignored; pendingLocator is not reset
     * here and survives close.
     */
    fun close() {
        try {
            publication?.close()
        } catch (_: Exception) {
        }
        bookId = null
        filePath = null
        publication = null
        navigatorFactory = null
    }

    fun isOpen(bookId: String?, filePath: String?): Boolean {
        return this.bookId == bookId
            && this.filePath == filePath
            && publication != null
            && navigatorFactory != null
    }

    fun consumePendingLocator(): String? {
        val locator = pendingLocator
        pendingLocator = null
        // The value is cleared before it is returned, so a second call gives null, and an empty
        // string also counts as no locator.
        return locator?.takeIf { it.isNotEmpty() }
    }
}
