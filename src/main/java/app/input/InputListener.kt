/*
 * Receives key, tap and drag events; each handler defaults to false, meaning not handled.
 */
package app.input

import org.readium.r2.navigator.input.DragEvent
import org.readium.r2.navigator.input.KeyEvent

interface InputListener {
    fun onKeyEvent(event: KeyEvent): Boolean = false

    fun onTapEvent(event: TapEvent): Boolean = false

    fun onDragEvent(event: DragEvent): Boolean = false
}
