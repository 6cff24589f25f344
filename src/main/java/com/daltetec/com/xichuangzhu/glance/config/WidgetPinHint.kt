/*
 * Puts a widget style on the home screen, or explains how to add it by hand. pinWidget picks one
 * of three paths. If pinning is unsupported, it shows a manual dialog. If the default launcher is
 * in OEM_LAUNCHER_PACKAGES, it shows a dialog with a button to the home screen. Otherwise it
 * requests a pin whose callback targets WidgetPinResultReceiver, records pendingStyle, counts the
 * provider's widgets, schedules a main-thread check and opens the launcher. The check shows
 * WidgetPinFallbackActivity only if the style is still pending and no widget was added;
 * clearPendingPin or a newer pinWidget call cancels it.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

import com.daltetec.com.xichuangzhu.utils.ThemeHelper

object WidgetPinHint {

    /**
     * Set as the action of the pin callback intent built in createResultIntent.
     */
    const val WIDGET_PIN_SUCCESS_ACTION = "com.daltetec.com.xichuangzhu.action.WIDGET_PIN_SUCCESS"
    private const val SHOW_DELAY_MS = 700L
    /**
     * How long after the pin request the widget count is checked.
     */
    private const val CHECK_DELAY_MS = 4_000L

    /**
     * Key of the style awaiting confirmation, or null. The scheduled check acts only while this
     * still equals its own key, so clearing it or pinning another style voids an older check.
     */
    @Volatile
    private var pendingStyle: String? = null
    /**
     * The single queued check, kept so cancelPendingReset can remove it from the handler.
     */
    private var verifyRunnable: Runnable? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * True if the default resolution, or failing that any matching activity, passes isUsableHome.
     */
    private fun PackageManager.hasHomeActivity(intent: Intent): Boolean {
        val resolved = resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
        if (resolved != null && isUsableHome(resolved)) return true
        return queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .any { isUsableHome(it.activityInfo) }
    }

    private fun cancelPendingReset() {
        verifyRunnable?.let { handler.removeCallbacks(it) }
        verifyRunnable = null
    }

    /**
     * Tries launcher packages in order, default first. Each one gets a home intent pinned to its
     * package, and packages without a usable home activity are skipped. A launch exception moves
     * on to the next package. It shows a toast and returns false when no package is left or none
     * started.
     */
    private fun openHomeScreen(activity: Activity): Boolean {
        val pm = activity.packageManager
        val candidates = launcherPackages(activity)
        if (candidates.isEmpty()) {
            Toast.makeText(activity, "无法打开系统桌面，请手动返回桌面添加小组件", Toast.LENGTH_LONG).show()
            return false
        }
        for (packageName in candidates) {
            val intent = homeIntent().setPackage(packageName)
            if (!pm.hasHomeActivity(intent)) continue
            try {
                activity.startActivity(intent)
                return true
            } catch (_: ActivityNotFoundException) {
            } catch (_: SecurityException) {
            }
        }
        Toast.makeText(activity, "无法打开系统桌面，请手动返回桌面添加小组件", Toast.LENGTH_LONG).show()
        return false
    }

    private fun homeIntent(): Intent = Intent(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_HOME)
        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * A false return or an IllegalStateException both count as a refused request, and pinWidget
     * then falls back to the manual dialog.
     */
    private fun requestPin(
        appWidgetManager: AppWidgetManager,
        provider: ComponentName,
        callback: PendingIntent,
    ): Boolean = try {
        appWidgetManager.requestPinAppWidget(provider, null, callback)
    } catch (_: IllegalStateException) {
        false
    }

    @JvmStatic
    fun isOemLauncher(context: Context): Boolean {
        // Only the first entry of launcherPackages is compared; with no usable launcher the answer
        // is false.
        val defaultHome = defaultLauncherPackage(context) ?: return false
        return defaultHome in OEM_LAUNCHER_PACKAGES
    }

    /**
     * Rejects the Settings package and any activity whose name contains FallbackHome, so neither
     * counts as a launcher.
     */
    private fun isUsableHome(info: ActivityInfo): Boolean =
        info.packageName != "com.android.settings" &&
            !info.name.contains("FallbackHome", ignoreCase = true)

    @JvmStatic
    fun clearPendingPin() {
        cancelPendingReset()
        pendingStyle = null
    }

    private fun createResultIntent(appContext: Context, style: WidgetStyleId): PendingIntent {
        val intent = Intent(appContext, WidgetPinResultReceiver::class.java).apply {
            action = WIDGET_PIN_SUCCESS_ACTION
        }
        // Using style.ordinal as the request code gives each style its own PendingIntent.
        // FLAG_UPDATE_CURRENT updates that style's existing one instead of adding another.
        return PendingIntent.getBroadcast(
            appContext,
            style.ordinal,
            intent,
            ThemeHelper.pendingIntentFlags(
                PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )
    }

    @JvmStatic
    fun pinWidget(activity: AppCompatActivity, style: WidgetStyleId) {
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: run {
            Toast.makeText(activity, "该样式暂不可添加", Toast.LENGTH_SHORT).show()
            return
        }
        val appContext = activity.applicationContext
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        val provider = ComponentName(appContext, receiverClass)
        // The pin API exists only from API 26, and the launcher must also report support.
        val pinSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported

        if (!pinSupported) {
            showManualDialog(activity, style, goHomeAfter = false)
            return
        }

        // Drops any earlier check before choosing a path, so the manual-dialog paths also cancel
        // it.
        cancelPendingReset()
        val oemLauncher = isOemLauncher(activity)
        if (oemLauncher) {
            showManualDialog(activity, style, goHomeAfter = true)
            return
        }

        // Set before the request so the scheduled check recognises this attempt. The count taken
        // next is the baseline that check compares against.
        pendingStyle = style.key
        val widgetCountBefore = appWidgetManager.getAppWidgetIds(provider).size
        val callback = createResultIntent(appContext, style)

        if (!requestPin(appWidgetManager, provider, callback)) {
            pendingStyle = null
            showManualDialog(activity, style, goHomeAfter = false)
            return
        }

        Toast.makeText(activity, "请在桌面点击「添加」", Toast.LENGTH_LONG).show()
        // The check is queued even if openHomeScreen then fails to start a launcher.
        scheduleVerification(appContext, style, provider, widgetCountBefore)
        openHomeScreen(activity)
    }

    private fun defaultLauncherPackage(context: Context): String? =
        launcherPackages(context).firstOrNull()

    private fun launcherPackages(context: Context): List<String> {
        val pm = context.packageManager
        val intent = homeIntent()
        // An insertion-ordered set keeps the default launcher first and drops a package found
        // again by queryIntentActivities.
        val packages = linkedSetOf<String>()
        pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
            ?.takeIf { isUsableHome(it) }
            ?.let { packages += it.packageName }
        pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo }
            .filter(::isUsableHome)
            .forEach { packages += it.packageName }
        return packages.toList()
    }

    private fun scheduleVerification(
        appContext: Context,
        style: WidgetStyleId,
        provider: ComponentName,
        widgetCountBefore: Int,
    ) {
        val key = style.key
        // If no new widget of this provider appeared, fall back to the manual instructions screen.
        verifyRunnable = Runnable {
            // Cleared first, so a later cancelPendingReset has nothing stale to remove.
            verifyRunnable = null
            // Another pinWidget call or clearPendingPin changed the key, so this check is stale.
            if (pendingStyle != key) return@Runnable
            val after = AppWidgetManager.getInstance(appContext).getAppWidgetIds(provider).size
            pendingStyle = null
            // Example: with 2 widgets before the request and 2 after, nothing was added and the
            // fallback screen opens. With 3 after, it stays hidden.
            if (after <= widgetCountBefore) {
                WidgetPinFallbackActivity.show(appContext, style)
            }
        }
        handler.postDelayed(verifyRunnable!!, CHECK_DELAY_MS)
    }

    private fun showManualDialog(
        activity: AppCompatActivity,
        style: WidgetStyleId,
        goHomeAfter: Boolean,
    ) {
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle("请手动添加到桌面")
            .setMessage(pinHint(style, goHomeAfter))
        if (goHomeAfter) {
            builder.setPositiveButton("前往桌面") { _, _ ->
                openHomeScreen(activity)
            }
            builder.setNegativeButton("取消", null)
        } else {
            builder.setNeutralButton("知道了", null)
        }
        val dialog = builder.show()
        // Tints only the buttons this variant added, after show() has created them.
        if (goHomeAfter) {
            DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEGATIVE)
            DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_POSITIVE)
        } else {
            DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEUTRAL)
        }
    }

    /**
     * A true flag gives a numbered four-step list, otherwise a single sentence. Styles in the
     * "recommend" category get an extra paragraph appended.
     */
    fun pinHint(style: WidgetStyleId, forOplusLauncher: Boolean = false): String {
        val base = if (forOplusLauncher) {
            "1. 长按桌面空白处\n" +
                "2. 点「小部件」或「卡片」\n" +
                "3. 搜索「西窗烛」\n" +
                "4. 选择「${style.labelRes}」并添加"
        } else {
            "请长按桌面空白处，选择「小部件」或「微件」，搜索「西窗烛」，添加「${style.labelRes}」。"
        }
        return base + if (style.category == "recommend") "\n\n添加后点击小组件，选择场景并点「应用」。" else ""
    }

    /**
     * Default launcher packages that send pinWidget to the manual dialog with a home-screen button
     * instead of a pin request.
     */
    private val OEM_LAUNCHER_PACKAGES = setOf(
        "com.android.launcher",
        "com.oppo.launcher",
        "com.oplus.launcher",
        "com.oneplus.launcher",
        "net.oneplus.launcher",
        "com.coloros.launcher",
    )
}
