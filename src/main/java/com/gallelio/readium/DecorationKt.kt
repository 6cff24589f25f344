/*
 * Converts a ReadiumHighlight into a navigator highlight Decoration that is active only when it
 * carries a non-empty note, and generates random UUID strings.
 */
package com.gallelio.readium

import org.readium.r2.navigator.Decoration
import java.util.UUID

fun ReadiumHighlight.toDecoration(): Decoration {
    return Decoration(
        id = id,
        locator = locator,
        style = Decoration.Style.Highlight(
            tint = tint,
            isActive = !note.isNullOrEmpty()
        )
    )
}

fun generateUuid(): String = UUID.randomUUID().toString()
