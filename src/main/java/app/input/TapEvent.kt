/*
 * Carries the point of one tap to InputListener.onTapEvent handlers.
 */
package app.input

import android.graphics.PointF

data class TapEvent(val point: PointF)
