/*
 * Counts started activities through Application lifecycle callbacks and derives a foreground flag
 * from that count. When the count falls to zero, it clears the flag and calls
 * PlayerWidgetTicker.flushPendingRefresh so that deferred widget refreshes run. The flag reads
 * false until register has been called.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks whether any Activity is started, so widget refresh work can be
 * deferred while the app is in the foreground.
 */
object PlayerForegroundTracker {
    private val activeCount = AtomicInteger(0)

    @Volatile
    private var foreground = false

    @Volatile
    private var registered = false

    fun register(app: Application) {
        // Only the first call installs callbacks. Later calls return here, even when they pass a
        // different Application.
        if (registered) return
        registered = true
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: android.app.Activity) {
                // The flag flips only on the 0 to 1 transition. A second activity starting takes
                // the count to 2 and leaves the flag alone.
                if (activeCount.incrementAndGet() == 1) {
                    foreground = true
                }
            }

            override fun onActivityStopped(activity: android.app.Activity) {
                val left = activeCount.decrementAndGet()
                // Clamping keeps an unmatched stop from driving the count negative. For example,
                // an activity started before register stops: the count goes to -1 and is reset to
                // 0, so the next start reaches 1 and sets the flag again.
                if (left <= 0) {
                    activeCount.set(0)
                    foreground = false
                    PlayerWidgetTicker.flushPendingRefresh()
                }
            }

            override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: android.app.Activity) = Unit
            override fun onActivityPaused(activity: android.app.Activity) = Unit
            override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: android.app.Activity) = Unit
        })
    }

    val isForeground: Boolean
        get() = foreground
}
