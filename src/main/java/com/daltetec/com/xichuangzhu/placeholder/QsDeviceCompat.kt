package com.daltetec.com.xichuangzhu.placeholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Device facts for the quick settings tiles: whether tiles exist, which system skin the
 * guide describes, and the settings screens the guide opens.
 */
object QsDeviceCompat {

    enum class Vendor { HYPER_OS, ORIGIN_OS, COLOR_OS, OTHER }

    /** Quick settings tiles (TileService) exist from Android 7.0. */
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    @JvmStatic
    fun detectVendor(): Vendor {
        val maker = (Build.MANUFACTURER ?: "").lowercase()
        val brand = (Build.BRAND ?: "").lowercase()
        return when {
            maker == "xiaomi" || brand == "xiaomi" || brand == "redmi" -> Vendor.HYPER_OS
            maker == "vivo" || brand == "vivo" || brand == "iqoo" -> Vendor.ORIGIN_OS
            maker == "oppo" || maker == "realme" || maker == "oneplus" ||
                brand == "oppo" || brand == "realme" || brand == "oneplus" -> Vendor.COLOR_OS
            else -> Vendor.OTHER
        }
    }

    /**
     * A tile opens a screen from the collapsed panel; the skins above allow that only with the
     * "display over other apps / pop up in background" permission, which is read here.
     */
    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Pulls down the quick settings panel, where tiles are added; false when the system refuses. */
    @JvmStatic
    fun openTileSettings(activity: Activity): Boolean {
        return try {
            @Suppress("WrongConstant")
            val service = activity.getSystemService("statusbar") ?: return false
            service.javaClass.getMethod("expandSettingsPanel").invoke(service)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Opens the permission screen of this app (the app's details page where the overlay page is missing). */
    @JvmStatic
    fun openPermissionSettings(activity: Activity) {
        val pkg = Uri.parse("package:" + activity.packageName)
        try {
            activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg))
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg))
            } catch (ignored: Exception) {
            }
        }
    }
}
