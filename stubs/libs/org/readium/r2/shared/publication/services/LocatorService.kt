// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): locates a share of the whole publication.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * The locator at a total progression (0..1) of the publication; the resources of the reading
 * order count as equal shares.
 */
suspend fun Publication.locateProgression(totalProgression: Double): Locator? {
    if (readingOrder.isEmpty() || totalProgression !in 0.0..1.0) return null
    val count = readingOrder.size
    val index = (totalProgression * count).toInt().coerceAtMost(count - 1)
    val progression = (totalProgression * count - index).coerceIn(0.0, 1.0)
    val link = readingOrder[index]
    return Locator(
        href = link.url(),
        mediaType = link.mediaType ?: MediaType.XHTML,
        title = link.title,
        locations = Locator.Locations(progression = progression, position = index + 1, totalProgression = totalProgression),
    )
}
