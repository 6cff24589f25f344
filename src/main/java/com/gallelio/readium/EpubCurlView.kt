/*
 * Hosts the curl renderer and drives its frames. ensureAnimation creates a CurlPageRenderer sized
 * to the view and recreates it whenever the size changes; it returns null while the view has no
 * size. startAnimation sets a flag and requests frames. computeScroll then updates the renderer on
 * each frame, calls onFinished when a started animation stops, and keeps requesting frames while
 * it runs.
 */
package com.gallelio.readium

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.fenrerex.reader.animation.BitmapPageAnimation
import com.fenrerex.reader.animation.CurlPageRenderer
import com.fenrerex.reader.animation.PageAnimation

class EpubCurlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Invoked from computeScroll on the frame where a started animation stops.
     */
    var onFinished: (() -> Unit)? = null
    private var animation: CurlPageRenderer? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var isScrolling = false

    fun getCurlAnimation(): BitmapPageAnimation? {
        ensureAnimation()
        return animation
    }

    fun ensureAnimation(): CurlPageRenderer? {
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return null
        val current = animation
        // The renderer is reused only when the cached size matches; otherwise the old one is
        // released before it is replaced.
        if (current != null && viewWidth == w && viewHeight == h) return current
        current?.release()
        viewWidth = w
        viewHeight = h
        val created = CurlPageRenderer(w, h, this, CurlPageCallback())
        animation = created
        return created
    }

    fun startAnimation() {
        isScrolling = true
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        val animation = animation ?: return
        val wasAnimating = animation.isAnimating()
        animation.update()
        if (isScrolling && !animation.isAnimating()) {
            onFinished?.invoke()
        }
        isScrolling = animation.isAnimating()
        // Frames keep being requested while the renderer animates, plus one more on the frame it
        // stops.
        if (wasAnimating || animation.isAnimating()) {
            postInvalidateOnAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        animation?.release()
        animation?.cancel()
        animation = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        animation?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0 && (w != viewWidth || h != viewHeight)) {
            animation?.release()
            animation = null
            ensureAnimation()
        }
    }

    /**
     * Reports pages on both sides in every case and ignores the end notice; EpubCurlHost checks
     * page boundaries itself in canTurnPage.
     */
    private class CurlPageCallback : PageAnimation.AnimationListener {
        override fun hasPrevious(): Boolean = true
        override fun hasNext(): Boolean = true
        override fun onAnimationEnd() = Unit
    }
}
