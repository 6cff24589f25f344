/*
 * Builds and shows a guide dialog that tells the user how to add this app's quick settings tiles
 * on the detected system skin. The message is assembled from string resources chosen by the vendor
 * value from QsDeviceCompat, with optional notes when a permission is missing or when QsTileStore
 * already records an enabled tile. Buttons hand off to QsDeviceCompat to open tile or permission
 * settings, and text colors are applied once the dialog is shown.
 */
package com.daltetec.com.xichuangzhu.placeholder

import android.app.Activity
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltetec.com.xichuangzhu.R

object QsGuideDialog {

    @JvmStatic
    fun showGuideDialog(activity: Activity) {
        // On unsupported devices nothing is shown and no vendor detection or string lookup
        // happens.
        if (!QsDeviceCompat.isSupported()) return

        val vendor = QsDeviceCompat.detectVendor()
        // Paragraphs are joined by blank lines in a fixed order: vendor title, intro, vendor
        // steps, then the permission warning and the already-added note, each appended only when
        // its check holds.
        val message = buildString {
            append(activity.getString(getVendorTitle(vendor)))
            append("\n\n")
            append(activity.getString(R.string.qs_guide_intro))
            append("\n\n")
            append(activity.getString(getVendorSteps(vendor)))
            if (!QsDeviceCompat.hasPermission(activity)) {
                append("\n\n")
                append(activity.getString(R.string.qs_guide_permission_warning))
            }
            if (QsTileStore.hasEnabledTile(activity)) {
                append("\n\n")
                append(activity.getString(R.string.qs_guide_already_added))
            }
        }

        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.qs_guide_title)
            .setMessage(message)
            .setPositiveButton(R.string.qs_guide_open_settings) { _, _ ->
                if (!QsDeviceCompat.openTileSettings(activity)) {
                    // openTileSettings reports failure by returning false, and only then is the
                    // long toast shown.
                    Toast.makeText(activity, R.string.qs_guide_open_settings_failed, Toast.LENGTH_LONG).show()
                }
            }
            .setNeutralButton(R.string.qs_guide_check_permission) { _, _ ->
                QsDeviceCompat.openPermissionSettings(activity)
            }
            .setNegativeButton(R.string.qs_guide_close, null)
            .create()

        // Colors are applied in the show listener because the title, message and button views are
        // found only once the dialog content has been set up on show.
        dialog.setOnShowListener {
            applyTextColors(activity, dialog)
        }

        dialog.show()
    }

    /**
     * Only the positive button gets the accent color; every other text uses the explanation color.
     * Each lookup uses a safe call, so a view that is not found is skipped.
     */
    private fun applyTextColors(activity: Activity, dialog: AlertDialog) {
        val textColor = ContextCompat.getColor(activity, R.color.word_explain_text)
        val accentColor = ContextCompat.getColor(activity, R.color.green_view)
        dialog.findViewById<TextView>(R.id.alertTitle)?.setTextColor(textColor)
        dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(textColor)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(accentColor)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(textColor)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(textColor)
    }

    /**
     * The when is exhaustive over Vendor, so adding a vendor will not compile until it gets a
     * title here.
     */
    private fun getVendorTitle(vendor: QsDeviceCompat.Vendor): Int {
        return when (vendor) {
            QsDeviceCompat.Vendor.HYPER_OS -> R.string.qs_guide_vendor_hyper_os
            QsDeviceCompat.Vendor.ORIGIN_OS -> R.string.qs_guide_vendor_origin_os
            QsDeviceCompat.Vendor.COLOR_OS -> R.string.qs_guide_vendor_coloros
            QsDeviceCompat.Vendor.OTHER -> R.string.qs_guide_vendor_other
        }
    }

    /**
     * Must cover the same vendors as getVendorTitle, so that the heading and the steps describe
     * the same skin.
     */
    private fun getVendorSteps(vendor: QsDeviceCompat.Vendor): Int {
        return when (vendor) {
            QsDeviceCompat.Vendor.HYPER_OS -> R.string.qs_guide_steps_hyper_os
            QsDeviceCompat.Vendor.ORIGIN_OS -> R.string.qs_guide_steps_origin_os
            QsDeviceCompat.Vendor.COLOR_OS -> R.string.qs_guide_steps_coloros
            QsDeviceCompat.Vendor.OTHER -> R.string.qs_guide_steps_other
        }
    }
}
