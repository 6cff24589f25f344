/*
 * Highlights a table-of-contents target by passing one Decoration with id "search" to the reader
 * fragment's search highlighting, and does nothing when no reader fragment is available.
 */
package com.gallelio.readium

import org.readium.r2.navigator.Decoration
import org.readium.r2.shared.publication.Locator

/** 以 id 为 search 的 Decoration 高亮目录选中的位置 */
internal suspend fun ReadiumEpubActivity.applyTocHighlight(locator: Locator) {
    val frag = getReaderFragment()
    if (frag != null) {
        val deco =
            Decoration(
                id = "search",
                locator = locator,
                style = Decoration.Style.Highlight(tint = 0x66FF9800, isActive = true),
            )
        frag.applySearch(listOf(deco))
    }
}
