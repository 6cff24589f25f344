package app.input

import org.readium.r2.navigator.input.DragEvent
import org.readium.r2.navigator.input.KeyEvent

/**
 * Dispatches input events to a chain of [InputListener]s.
 *
 * The first [InputListener] that returns true during one event's dispatch halts
 * the processing.
 */
class CompositeInputListener : InputListener {
    /**
     * Insertion order is dispatch order. Duplicates are kept, and removeListener drops only the
     * first match.
     */
    private val listeners = mutableListOf<InputListener>()

    fun addListener(listener: InputListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: InputListener) {
        listeners.remove(listener)
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        // An empty chain returns false. A listener must not add or remove listeners during
        // dispatch, or iteration throws ConcurrentModificationException.
        for (listener in listeners) {
            if (listener.onKeyEvent(event)) return true
        }
        return false
    }

    override fun onTapEvent(event: TapEvent): Boolean {
        for (listener in listeners) {
            if (listener.onTapEvent(event)) return true
        }
        return false
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        for (listener in listeners) {
            if (listener.onDragEvent(event)) return true
        }
        return false
    }
}
