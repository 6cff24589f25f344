/*
 * Warns the user when a pinned widget is not detected, through a high-priority reminder
 * notification plus a toast, and shows the style's pin hint in a dialog. show() posts both and
 * puts the style key into the launch intent. onCreate cancels that notification and maps the key
 * back to a style, finishing at once if the key is unknown. Closing the dialog finishes the
 * activity, and onDestroy detaches that listener before dismissing so teardown does not call
 * finish again. Resources and configuration changes are routed through LocaleHelper.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

import com.daltetec.com.xichuangzhu.utils.LocaleHelper
import com.daltetec.com.xichuangzhu.utils.ThemeHelper

/**
 * 未检测到小组件时的提示。
 */
class WidgetPinFallbackActivity : AppCompatActivity() {

    companion object {
        private const val CHANNEL_ID = "widget_pin_hint"
        private const val NOTIFICATION_ID = 30657
        private const val STYLE_EXTRA_KEY = "style_key"

        /**
         * Runs only on API 26 and later, and only when the channel is missing, so an existing
         * channel keeps whatever importance it already has.
         */
        private fun ensureNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            if (nm.getNotificationChannel(CHANNEL_ID) != null) return
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "小组件添加提示",
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            )
        }

        fun show(context: Context, style: WidgetStyleId) {
            val appContext = context.applicationContext
            val activityIntent = Intent(appContext, WidgetPinFallbackActivity::class.java)
                .apply {
                    // NEW_TASK is needed because the start comes from the application context, and
                    // CLEAR_TOP removes activities stacked above an existing instance.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra(STYLE_EXTRA_KEY, style.key)
                }
            // Any exception while creating the channel, pending intent or notification is
            // swallowed so the toast below is still shown.
            try {
                ensureNotificationChannel(appContext)
                // Using the ordinal as request code keeps one PendingIntent per style, and
                // FLAG_UPDATE_CURRENT refreshes its extras when the same style is shown again.
                val pendingIntent = PendingIntent.getActivity(
                    appContext,
                    style.ordinal,
                    activityIntent,
                    ThemeHelper.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT),
                )
                val hint =
                    WidgetPinHint.pinHint(style) + "\n\n若已添加成功，可忽略此提示。"
                val notification = NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_calendar)
                    .setContentTitle("未检测到小组件")
                    .setContentText(hint)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(hint))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(pendingIntent, true)
                    .build()
                // The fixed id means a later call replaces an earlier notification, even for
                // another style.
                NotificationManagerCompat.from(appContext).notify(NOTIFICATION_ID, notification)
            } catch (_: Exception) {
            }
            Toast.makeText(
                appContext,
                "未检测到小组件，请长按桌面手动添加",
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    /**
     * Kept so onDestroy can detach the dismiss listener and close a still-visible dialog.
     */
    private var dialog: AlertDialog? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    /**
     * Locale is reapplied on every access, not only once at creation.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        LocaleHelper.applyTo(res)
        return res
    }

    /**
     * The stored config is updated before super handles the change, and the resources are
     * refreshed afterwards.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LocaleHelper.updateConfig(newConfig)
        super.onConfigurationChanged(newConfig)
        LocaleHelper.applyTo(super.getResources())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelled explicitly because auto-cancel covers only a tap, not a launch through the
        // full-screen intent.
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID)

        // A missing extra becomes an empty string, which then falls into the same unknown-key path
        // and finishes.
        val styleKey = intent.getStringExtra(STYLE_EXTRA_KEY).orEmpty()
        val style = WidgetStyleId.findByKey(styleKey) ?: run {
            finish()
            return
        }

        val hint =
            WidgetPinHint.pinHint(style) + "\n\n若已添加成功，可忽略此提示。"

        val created = MaterialAlertDialogBuilder(this)
            .setTitle("未检测到小组件")
            .setMessage(hint)
            .setNeutralButton("知道了") { _, _ -> finish() }
            .setOnDismissListener { if (!isFinishing && !isDestroyed) finish() }
            .setCancelable(true)
            .show()
        DialogButtonTinter.tintNeutralButton(created)
        dialog = created
    }

    override fun onDestroy() {
        // Detached first so dismissing during destroy does not trigger finish again.
        dialog?.setOnDismissListener(null)
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
        super.onDestroy()
    }
}
