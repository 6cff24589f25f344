/*
 * Link movement method that reacts only to taps on ClickableSpan text. Down and up events on a
 * span are consumed, and the span's onClick runs on up.
 */
package com.daltetec.com.xichuangzhu.textviewselected

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

internal object ClickOnlyLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Move, cancel and every other action return false without looking up spans.
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP -> {
            }
            else -> return false
        }

        // Maps the touch into layout coordinates by removing the padding and adding the scroll
        // offset.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return false

        // Touches above or below the laid-out text are left unhandled.
        if (y < 0 || y > layout.height) {
            return false
        }

        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // When several spans cover the offset, only the first one returned is clicked.
        val spans = buffer.getSpans(offset, offset, ClickableSpan::class.java)
        if (spans.isEmpty()) {
            return false
        }
        // Touches on a span are consumed; the click fires only on release
        when (event.action) {
            MotionEvent.ACTION_UP -> spans[0].onClick(widget)
        }
        return true
    }
}
