// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): turns taps on the side edges and arrow keys
// into page turns.
package org.readium.r2.navigator.util

import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.KeyEvent
import org.readium.r2.navigator.input.TapEvent

class DirectionalNavigationAdapter(
    private val navigator: OverflowableNavigator,
    private val minimumHorizontalEdgeSize: Double = 80.0,
    private val horizontalEdgeThresholdPercent: Double? = 0.3,
    private val animatedTransition: Boolean = false,
) : InputListener {

    override fun onTap(event: TapEvent): Boolean {
        val width = navigator.publicationView.width.toDouble()
        if (width <= 0) return false
        val edge = (horizontalEdgeThresholdPercent?.let { it * width } ?: minimumHorizontalEdgeSize)
            .coerceAtLeast(minimumHorizontalEdgeSize).coerceAtMost(width / 2)
        // The left edge always goes backward and the right edge forward here, while Readium's
        // adapter turns left or right following the reading progression.
        return when {
            event.point.x < edge -> navigator.goBackward(animatedTransition)
            event.point.x > width - edge -> navigator.goForward(animatedTransition)
            else -> false
        }
    }

    override fun onKey(event: KeyEvent): Boolean {
        if (event.type != KeyEvent.Type.Down || event.modifiers.isNotEmpty()) return false
        return when (event.key) {
            KeyEvent.Key.ArrowLeft -> navigator.goBackward(animatedTransition)
            KeyEvent.Key.ArrowRight, KeyEvent.Key.Space -> navigator.goForward(animatedTransition)
            else -> false
        }
    }
}
