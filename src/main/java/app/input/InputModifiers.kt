/*
 * Maps an Android key event's Alt, Ctrl, Meta and Shift states to Readium input modifiers.
 */
package app.input

import android.view.KeyEvent
import org.readium.r2.navigator.input.InputModifier

/**
 * Returns an empty set when no modifier is pressed.
 */
fun modifiers(event: KeyEvent): Set<InputModifier> = event.collectModifiers()

private fun KeyEvent.collectModifiers(): Set<InputModifier> = buildSet {
    if (isAltPressed) add(InputModifier.Alt)
    if (isCtrlPressed) add(InputModifier.Control)
    if (isMetaPressed) add(InputModifier.Meta)
    if (isShiftPressed) add(InputModifier.Shift)
}
