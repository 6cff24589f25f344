/*
 * Runs a simulated page-curl turn over the EPUB navigator. A horizontal swipe or a direct
 * startCurl call copies the visible page into the curl renderer's bitmap, shows the curl view, and
 * asks the navigator to turn without its own animation. A Pending record is then polled every 16
 * ms until the navigator's locator differs from the starting one, and 48 ms later the curl frame
 * is drawn from the new page and animated. isAnimating and pendingCurl are shared by all paths and
 * block new turns until the finished callback, the timeout or detaching resets them, so
 * bindFinishedCallback must be called for a completed curl to reset.
 */
package com.gallelio.readium

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.fenrerex.reader.animation.PageAnimation
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator
import app.reader.prefs.ReaderPrefs
import com.daltetec.com.xichuangzhu.R
import kotlin.math.abs

class EpubCurlHost @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Snapshot of one turn: the locator before navigating, the direction, the curl's start point,
     * and the uptime used to time out the wait for the page change.
     */
    private data class Pending(
            val from: Locator,
            val next: Boolean,
            val startX: Float,
            val startY: Float,
            val startedAt: Long
    )

    /**
     * A swipe must travel farther than touch slop, and moves that arrive after the long-press
     * timeout since the down are ignored.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var touchStartTime = 0L
    /**
     * Set from startCurl until resetCurl; while true, onTouchEvent swallows touches and neither
     * interception nor startCurl begins another turn.
     */
    private var isAnimating = false
    /**
     * Non-null only while waiting for the navigator to leave the starting locator; it is cleared
     * when the frame is scheduled, on timeout, on reset or on detach.
     */
    private var pendingCurl: Pending? = null

    /**
     * Does nothing if the curl view is not yet in this layout, and then isAnimating is cleared
     * only by timeout or detach.
     */
    fun bindFinishedCallback() {
        val view = findCurlView() ?: return
        view.onFinished = { resetCurl() }
    }

    /**
     * A context that is not ReadiumEpubActivity counts as chrome hidden, because the safe call
     * yields null, which is not true.
     */
    private fun canCurl(): Boolean {
        if (!ReaderPrefs.isSimulatedMode(context)) return false
        return (context as? ReadiumEpubActivity)?.isChromeVisible() != true
    }

    /**
     * Only the down position and time are recorded. The first move whose horizontal travel beats
     * both touch slop and the vertical travel steals the gesture, if startCurl succeeds. Example:
     * down at x=500, move to x=460 with slop 24 gives dx=-40, so next=true and a leftward swipe
     * turns forward.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!canCurl() || isAnimating) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                touchStartY = ev.y
                touchStartTime = SystemClock.uptimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                if (SystemClock.uptimeMillis() - touchStartTime > longPressTimeout) return false
                val dx = ev.x - touchStartX
                val dy = ev.y - touchStartY
                if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    val next = dx < 0
                    return startCurl(next, touchStartX, touchStartY)
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Consumes every touch while a curl runs, so the page underneath does not react.
        if (isAnimating) return true
        return super.onTouchEvent(ev)
    }

    /**
     * Checks the pending turn at once; this is a no-op when nothing is pending.
     */
    fun retryPending() {
        val pending = pendingCurl ?: return
        tryStartCurl(pending)
    }

    /**
     * Runs the same check later on the content view's queue; nothing happens without a pending
     * turn or a content view.
     */
    fun schedulePendingStart() {
        val pending = pendingCurl ?: return
        findFallbackView()?.post { tryStartCurl(pending) }
    }

    /**
     * Returns false without side effects if any prerequisite is missing. The default start point
     * is the bottom-right corner for forward and the bottom-left corner for backward.
     */
    fun startCurl(
            next: Boolean,
            startX: Float? = null,
            startY: Float? = null
    ): Boolean {
        if (!canCurl() || isAnimating) return false
        if (!canTurnPage(next)) return false
        val navigator = getNavigatorFragment() ?: return false
        val curlView = findCurlView() ?: return false
        val animation = curlView.ensureAnimation() ?: return false
        val bitmap = animation.getBitmap() ?: return false
        val fromLocator = navigator.currentLocator.value
        val effectiveStartX = startX ?: if (next) width.toFloat() else 0f
        val effectiveStartY = startY ?: height.toFloat()

        // This must come before goForward or goBackward, so the bitmap holds the page being left.
        drawContentInto(bitmap)
        curlView.visibility = View.VISIBLE
        curlView.invalidate()

        isAnimating = true
        pendingCurl = Pending(
                from = fromLocator,
                next = next,
                startX = effectiveStartX,
                startY = effectiveStartY,
                startedAt = SystemClock.uptimeMillis()
        )
        if (next) {
            navigator.goForward(false)
        } else {
            navigator.goBackward(false)
        }
        // The first poll runs one frame (16 ms) later.
        postDelayed({ advanceCurl() }, 16L)
        return true
    }

    /**
     * Repeats every 16 ms until tryStartCurl succeeds. If the locator has not changed after
     * TOUCH_WINDOW_MS (700 ms), the turn is dropped and the curl view is hidden.
     */
    private fun advanceCurl() {
        val pending = pendingCurl ?: return
        if (tryStartCurl(pending)) return
        val elapsed = SystemClock.uptimeMillis() - pending.startedAt
        if (elapsed > TOUCH_WINDOW_MS) {
            pendingCurl = null
            resetCurl()
            return
        }
        postDelayed({ advanceCurl() }, 16L)
    }

    // Starts the curl frame once the navigator has left the locator the turn started from.
    private fun tryStartCurl(pending: Pending): Boolean {
        // The identity check returns true, which stops polling, once this turn was consumed or
        // replaced, so stale callbacks do nothing.
        if (pendingCurl !== pending) return true
        val navigator = getNavigatorFragment() ?: return false
        val locatorChanged = isLocatorChanged(pending.from, navigator.currentLocator.value)
        if (!locatorChanged) return false
        // Clearing the pending turn first turns later polls and retries for it into no-ops.
        pendingCurl = null
        postDelayed({ drawCurlFrame(pending) }, 48)
        return true
    }

    /**
     * Skipped if the turn was reset meanwhile. drawPage runs before the bitmap is refilled with
     * the now-current page, and start and end are both set to the touch point before the renderer
     * and the view's frame loop start.
     */
    private fun drawCurlFrame(pending: Pending) {
        if (!isAnimating) return
        val curlView = findCurlView() ?: return
        val animation = curlView.ensureAnimation() ?: return
        animation.drawPage()
        animation.getBitmap()?.let { bitmap ->
            drawContentInto(bitmap)
        }
        animation.setStart(pending.startX, pending.startY)
        animation.setDirection(
                if (pending.next) PageAnimation.Direction.NEXT else PageAnimation.Direction.PRE
        )
        animation.setEnd(pending.startX, pending.startY)
        animation.start()
        curlView.startAnimation()
    }

    /**
     * Both flags are reset here, from the curl view's finished callback and on timeout.
     */
    private fun resetCurl() {
        pendingCurl = null
        isAnimating = false
        findCurlView()?.visibility = View.INVISIBLE
    }

    /**
     * Example: the same href with progression going from 0.40 to 0.45 counts as changed.
     */
    private fun isLocatorChanged(from: Locator, to: Locator): Boolean {
        // A differing href string counts as a change. Otherwise a difference in locations.progression
        // or locations.totalProgression does.
        val sameHref = from.href.toString() == to.href.toString()
        if (!sameHref) return true
        val fromProg = from.locations.progression
        val toProg = to.locations.progression
        if (fromProg != toProg) return true
        return from.locations.totalProgression != to.locations.totalProgression
    }

    private fun canTurnPage(next: Boolean): Boolean {
        val navigator = getNavigatorFragment() ?: return false
        val publication = ReadiumSession.publication ?: return false
        val currentLocator = navigator.currentLocator.value
        val hrefs = publication.readingOrder
        // Each reading-order link's URL string is compared for exact equality with the locator's
        // href string.
        val currentIndex = hrefs.indexOfFirst {
            it.url().toString() == currentLocator.href.toString()
        }
        // Uses locations.progression, falling back to locations.totalProgression. When both are null
        // the turn is allowed either way.
        val progression = currentLocator.locations.progression
                ?: currentLocator.locations.totalProgression
        // Forward is allowed below 0.999 or when a later readingOrder entry exists, and backward above
        // 0.001 or past index 0. An unmatched index (-1) leaves only the progression test.
        return if (next) {
            (progression != null && progression < 0.999) ||
                    (currentIndex >= 0 && currentIndex < hrefs.size - 1) ||
                    progression == null
        } else {
            (progression != null && progression > 0.001) ||
                    (currentIndex > 0) ||
                    progression == null
        }
    }

    /**
     * Later draws paint over earlier ones: paper color first, then the background image if it is
     * visible and has a drawable, then the publication view or, failing that, the epub_content
     * view.
     */
    private fun drawContentInto(dest: Bitmap) {
        dest.eraseColor(getPaperColor())
        val canvas = Canvas(dest)
        val imageView = findPageImageView()
        if (imageView != null && imageView.visibility == View.VISIBLE && imageView.drawable != null) {
            imageView.draw(canvas)
        }
        val fragmentView = getFragmentView()
        if (fragmentView != null) {
            fragmentView.draw(canvas)
        } else {
            findFallbackView()?.draw(canvas)
        }
    }

    /**
     * Any throwable raised while reading publicationView is treated as having no view.
     */
    private fun getFragmentView(): View? {
        return try {
            getNavigatorFragment()?.publicationView
        } catch (_: Throwable) {
            null
        }
    }

    private fun getNavigatorFragment(): EpubNavigatorFragment? {
        return (context as? ReadiumEpubActivity)?.getNavigatorFragment()
    }

    private fun findPageImageView(): ImageView? {
        // Looked up in the whole activity window, not only among this host's children.
        return (context as? Activity)?.findViewById(R.id.background_image)
    }

    private fun findCurlView(): EpubCurlView? = findViewById(R.id.epub_curl_view)

    private fun findFallbackView(): View? = findViewById(R.id.epub_content)

    private fun getPaperColor(): Int {
        val bg = ReaderPrefs.getEpubPaper(context)
        return FontThemeMapper.parseColor(bg!!)
    }

    /**
     * Clearing both here makes queued advanceCurl and drawCurlFrame callbacks return early.
     */
    override fun onDetachedFromWindow() {
        pendingCurl = null
        isAnimating = false
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Upper bound on the wait for the navigator's locator to change after a turn is requested.
         */
        private const val TOUCH_WINDOW_MS = 700L
    }
}
