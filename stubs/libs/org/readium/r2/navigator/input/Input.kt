// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): input events of the navigator.
package org.readium.r2.navigator.input

import android.graphics.PointF

/** Receives the taps, drags and keys on the navigator; answer true to consume the event. */
interface InputListener {
    fun onTap(event: TapEvent): Boolean = false
    fun onDrag(event: DragEvent): Boolean = false
    fun onKey(event: KeyEvent): Boolean = false
}

data class TapEvent(val point: PointF)

data class DragEvent(val type: Type, val start: PointF, val offset: PointF) {
    enum class Type { Start, Move, End }
}

data class KeyEvent(val type: Type, val key: Key, val modifiers: Set<InputModifier> = emptySet()) {
    enum class Type { Down, Up }

    data class Key(val code: Int) {
        companion object {
            val ArrowLeft = Key(android.view.KeyEvent.KEYCODE_DPAD_LEFT)
            val ArrowRight = Key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
            val Space = Key(android.view.KeyEvent.KEYCODE_SPACE)
        }
    }
}

sealed class InputModifier {
    object Alt : InputModifier()
    object Control : InputModifier()
    object Meta : InputModifier()
    object Shift : InputModifier()
}
