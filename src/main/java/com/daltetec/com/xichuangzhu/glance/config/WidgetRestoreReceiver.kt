/*
 * After boot, user unlock or package replacement, reschedules periodic widget refresh and redraws
 * all widgets. goAsync keeps the broadcast alive while the work runs through WidgetFacePublisher,
 * and finally releases it on every path.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.daltetec.com.xichuangzhu.glance.refresh.WidgetRefreshScheduler

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

/**
 * 开机、解锁、应用覆盖升级后恢复桌面小组件与刷新计划。
 */
class WidgetRestoreReceiver : BroadcastReceiver() {

    private companion object {
        const val LOG_TAG = "WidgetRestore"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_USER_UNLOCKED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            return
        }
        // The PendingResult must be finished once, which the finally block does even when refresh
        // throws.
        val pending = goAsync()
        val app = context.applicationContext
        WidgetFacePublisher.submitTask {
            try {
                WidgetRefreshScheduler.schedulePeriodicRefresh(app)
                // Blocks the task's thread until refreshAll completes.
                runBlocking {
                    StyleWidgetDesktopRefresh.refreshAll(app)
                }
                // 等待主线程完成刷新，最多 8 秒
                val latch = CountDownLatch(1)
                // The inner post queues behind messages already queued when it runs, so the latch
                // opens only after refreshAllWidgets and those messages finish.
                Handler(Looper.getMainLooper()).post {
                    AppWidgetRefresher.refreshAllWidgets(app)
                    Handler(Looper.getMainLooper()).post { latch.countDown() }
                }
                // A timeout returns false, which is ignored, so the broadcast is finished after at
                // most eight seconds of waiting.
                latch.await(8, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Log.w(LOG_TAG, "restore after $action failed", e)
            } finally {
                try {
                    // Guarded because finishing an already finished result throws
                    // IllegalStateException.
                    pending.finish()
                } catch (e: IllegalStateException) {
                    Log.w(LOG_TAG, "restore broadcast already finished", e)
                }
            }
        }
    }
}
