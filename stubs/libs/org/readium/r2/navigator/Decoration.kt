// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): a mark drawn over a located text (highlight, underline).
package org.readium.r2.navigator

import org.readium.r2.shared.publication.Locator

data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Map<String, Any> = emptyMap(),
) {
    interface Style {
        data class Highlight(val tint: Int? = null, val isActive: Boolean = false) : Style
        data class Underline(val tint: Int? = null, val isActive: Boolean = false) : Style
    }
}

/** A navigator that draws decorations, by named group. */
interface DecorableNavigator {
    suspend fun applyDecorations(decorations: List<Decoration>, group: String)
}
