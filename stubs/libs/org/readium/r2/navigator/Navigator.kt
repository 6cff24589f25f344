// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): what a navigator can do.
package org.readium.r2.navigator

import android.graphics.RectF
import android.view.View
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

interface Navigator {
    val publication: Publication
    val currentLocator: StateFlow<Locator>

    fun go(locator: Locator, animated: Boolean = false): Boolean
    fun go(link: Link, animated: Boolean = false): Boolean
}

interface VisualNavigator : Navigator {
    val publicationView: View

    fun addInputListener(listener: InputListener)
    fun removeInputListener(listener: InputListener)
}

/** A navigator whose content overflows into pages or a scroll. */
interface OverflowableNavigator : VisualNavigator {
    fun goForward(animated: Boolean = false): Boolean
    fun goBackward(animated: Boolean = false): Boolean
}

/** The text the user selected, with its location. */
data class Selection(val locator: Locator, val rect: RectF?)

interface SelectableNavigator : Navigator {
    suspend fun currentSelection(): Selection?
    fun clearSelection()
}
