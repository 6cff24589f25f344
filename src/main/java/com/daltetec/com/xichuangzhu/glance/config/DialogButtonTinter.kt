/*
 * Sets the text colour of one AlertDialog button to the dialog_button_ink colour. If the dialog is
 * already showing it applies the colour at once; otherwise it waits for the dialog's show
 * listener, which replaces any listener already set.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.DialogInterface
import android.content.res.ColorStateList
import androidx.appcompat.app.AlertDialog
import com.daltetec.com.xichuangzhu.R

object DialogButtonTinter {

    @JvmStatic
    fun tintNeutralButton(dialog: AlertDialog) {
        tintButton(dialog, DialogInterface.BUTTON_NEUTRAL)
    }

    @JvmStatic
    fun tintButton(dialog: AlertDialog, which: Int) {
        val ink = ColorStateList.valueOf(
            dialog.context.getColor(R.color.dialog_button_ink),
        )
        val apply = Runnable {
            dialog.getButton(which)?.setTextColor(ink)
        }
        if (dialog.isShowing) {
            // Applies the colour now, then posts a second pass to run after pending UI work. It
            // posts to the decor view when the button lookup returns null.
            apply.run()
            (dialog.getButton(which) ?: dialog.window?.decorView)?.post(apply)
        } else {
            dialog.setOnShowListener {
                apply.run()
                dialog.getButton(which)?.post(apply)
            }
        }
    }
}
